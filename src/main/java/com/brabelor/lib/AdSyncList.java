/*
 * Shows the offer list screen and reports which listed packages are installed. onCreate closes the
 * screen if the advertising id in the intent differs from the one saved in the default
 * preferences. The first onResume runs checkPackages("61"), and later resumes call reload, which
 * fills an AdAdapter on the RecyclerView. The adapter calls back through HolderInterface: setCpi
 * registers a click, checkAgeLimitAndStartDetail may ask the user to confirm, and startDetailWeb
 * opens FreePangPang with the intent data passed along. Both close buttons and the back key call
 * checkPackages(null), which finishes the screen, and initLayout styles the toolbar from
 * application meta-data.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brabelor.R;
import com.brabelor.http.HttpManager;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.AdSyncApiService;
import com.brabelor.http.api.BaseResult;
import com.brabelor.http.api.ResAdList;
import com.brabelor.http.api.ResGetPackages;
import com.brabelor.http.util.DialogUtil;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdSyncList extends Activity implements HolderInterface {

    private static final String BASE_URL = "base_url";

    /**
     * Advertising id from the intent. It is sent with the CPI, getPackages and setPackages calls,
     * and it must match the saved preference or onCreate finishes the screen.
     */
    private String mAdId;

    private boolean mIsVideoView = false;

    /**
     * Sent with getAdList, and used in the CPI call and the detail screen intent.
     */
    private String mPartnerId;
    private String mPubIdx;

    /**
     * The cs URL from the latest ad list response, passed to the adapter together with the holder
     * listener.
     */
    private String mCsUrl;

    private int mVunglePoint;

    private String mUid;
    /**
     * The device id encrypted with AES_Util. It stays null if encryption throws.
     */
    private String mDkey;

    private RelativeLayout mRootView;

    private AdAdapter mAdAdapter;
    private RecyclerView mRvAdList;

    /**
     * True until the first onResume. It decides between a package check followed by a reload, and
     * a plain reload.
     */
    private boolean mIsStart = true;
    /**
     * Six-digit hex form of the toolbar colour, passed to the detail screen. It is null when no
     * title_bar_color meta-data is set.
     */
    private String mTitleColor;
    private int mAdNo;

    /**
     * Back does not close the screen directly. Every path of checkPackages(null) ends in finish(),
     * after the install flags are reported if the server answered.
     */
    @Override
    public void onBackPressed() {
        checkPackages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity is marked to finish, but the setup below still runs in this call.
        if(savedInstanceState != null){
            finish();
        }

        setContentView(R.layout.as2_sdk_ad_list);

        mRootView = (RelativeLayout) findViewById(R.id.root_layout);

        initLayout();
        mAdId = getIntent().getStringExtra("com.brabelor.advertising_id");

        // If the intent's id is missing or differs from the value saved under pref_key_adver_id,
        // equals returns false, so a long toast is shown and the activity finishes.
        SharedPreferences nowPref = PreferenceManager.getDefaultSharedPreferences(this);
        String savedPref = nowPref.getString("pref_key_adver_id", "");
        if( !savedPref.equals( mAdId)) {
            Toast.makeText(this, "속성변경으로 광고가 종료됩니다", Toast.LENGTH_LONG).show();
            finish();
        }

        this.mPartnerId = getIntent().getStringExtra("com.brabelor.partner_no");
        this.mUid = getIntent().getStringExtra("com.brabelor.uid_num");
        this.mPubIdx = getIntent().getStringExtra("com.brabelor.pub_idx");

        String dkey = getIntent().getStringExtra("com.brabelor.device_id");
        // An encryption failure is only logged.
        try {
            this.mDkey = AES_Util.encrypt(dkey);
        } catch(Exception e){
            e.printStackTrace();
        }

        BrabelorSession.setIsStartedAdList(false);
    }

    @Override
    protected void onDestroy() {
        // mRvAdList is cleared here. reload looks it up again if a list response arrives later.
        mRvAdList = null;
        BrabelorSession.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume reports installed packages, and that call reloads the list when it
        // completes. Later resumes, such as returning from the detail screen, only refresh the
        // list.
        if(mIsStart){
            checkPackages("61");
            mIsStart = false;
        } else {
            reload();
        }
    }

    @Override
    public void setCpi(AdItem item){
        AdSyncApiService service = HttpManager.getInstance().getApiService();
        Call<BaseResult> call = service.setCpi(String.valueOf(item.getAdNo()), mUid,  mPartnerId, getIntent().getStringExtra("com.brabelor.device_id"), mAdId);
        call.enqueue(new retrofit2.Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                BaseResult baseResult = response.body();
                if(baseResult == null){
                    // A missing body, such as from an HTTP error, is routed to onFailure, so it
                    // also continues to the detail page.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                LogUtil.d("set cpi API Res = " + baseResult.getResult());
                if(!baseResult.getResult() && baseResult.getResultCode() < 3000){
                    LogUtil.e("Set CPI API Failed : " + baseResult.getResultMesg());
                    Utils.showErrorToast(AdSyncList.this, baseResult);
                } else {
                    checkAgeLimitAndStartDetail(item);
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                LogUtil.e("set cpi API Failed : " + t.getMessage());
                checkAgeLimitAndStartDetail(item);
            }
        });
    }

    /**
     * When the item's ageLimit is above 0, the item's alert message is shown first. Only the
     * confirming button opens the detail, because no action is passed for the other button.
     */
    private void checkAgeLimitAndStartDetail(final AdItem item) {
        if(item.getAgeLimit() > 0){
            DialogUtil.getInstance(AdSyncList.this).showMessageConfirm(item.getAlertMsg(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDetailWeb(item.getDetailUrl(), item.getAdNo());
                }
            }, null);

        } else {
            startDetailWeb(item.getDetailUrl(), item.getAdNo());
        }
    }

    @Override
    public void startDetailWeb(String cpiUrl, int adNo){

        if(!isConnectedNetwork()){
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Intent intent = new Intent(AdSyncList.this, FreePangPang.class);
        intent.putExtra("com.brabelor.det_url", cpiUrl);
        intent.putExtra("com.brabelor.cust_id", getIntent().getStringExtra("com.brabelor.cust_id"));
        intent.putExtra("com.brabelor.pub_idx", mPubIdx);
        intent.putExtra("com.brabelor.uid_num", mUid);
        intent.putExtra("com.brabelor.title", getIntent().getStringExtra("com.brabelor.title"));
        intent.putExtra("com.brabelor.ad_no", adNo);
        intent.putExtra("com.brabelor.title_color", mTitleColor);
        intent.putExtra("com.brabelor.test", getIntent().getBooleanExtra("com.brabelor.test", false));
        startActivity(intent);
    }

    /**
     * Chains two calls. getPackages returns a package list and a packageNum, and
     * checkInstallPackage turns the list into install flags that setPackages sends back. When the
     * chain completes, a null target finishes the activity and any other target reloads the list.
     * A network failure of getPackages always finishes, whatever the target.
     */
    private void checkPackages(final String target){

        final AdSyncApiService service = HttpManager.getInstance().getApiService();

        Call<ResGetPackages> call = service.getPackages(mUid, mAdId, target);
        call.enqueue(new Callback<ResGetPackages>() {
            @Override
            public void onResponse(Call<ResGetPackages> call, Response<ResGetPackages> response) {
                final ResGetPackages resGetPackages = response.body();
                if(resGetPackages == null){
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                if(!resGetPackages.getResult()){
                    LogUtil.e("get packages API Failed : " + resGetPackages.getResultMesg());
                    Utils.showErrorToast(AdSyncList.this, resGetPackages);
                    finish();
                }

                String checkedPackages = checkInstallPackage(resGetPackages.getData());

                Call<BaseResult> call2 = service.setPackages(resGetPackages.getPackageNum(), mUid, mAdId, checkedPackages);

                call2.enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        LogUtil.d("set packages success");
                        // Both callbacks of setPackages take the same branch, so its result does
                        // not change what happens next.
                        if(target == null){
                            finish();
                        } else {
                            reload();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        LogUtil.e("set packages API Failed : " + t.getMessage());
                        if(target == null){
                            finish();
                        } else {
                            reload();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResGetPackages> call, Throwable t) {
                LogUtil.e("get packages API Failed : " + t.getMessage());
                finish();
            }
        });
    }

    /**
     * Needs a Wi-Fi or mobile connection, otherwise it shows a toast and finishes. The first
     * successful response creates the adapter, and later ones replace its data and call
     * notifyDataSetChanged. A result of false or a failed call only shows a toast, so the current
     * list stays on screen.
     */
    private void reload() {
        if (!isConnectedNetwork()) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        AdSyncApiService service = HttpManager.getInstance().getApiService();
        Call<ResAdList> call = service.getAdList(mPartnerId, mUid, mPubIdx);
        call.enqueue(new Callback<ResAdList>() {
            @Override
            public void onResponse(Call<ResAdList> call, Response<ResAdList> response) {
                ResAdList resAdList = response.body();
                if(resAdList == null){
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                if(!resAdList.getResult()){
                    LogUtil.e("Get AdList API Error : " + resAdList.getResultMesg());
                    Utils.showErrorToast(AdSyncList.this, resAdList);
                    return;
                }

                if(mRvAdList == null) mRvAdList = (RecyclerView) findViewById(R.id.as2_sdk_ad_list);

                if (mAdAdapter == null) {

                    mAdAdapter = new AdAdapter(AdSyncList.this, resAdList.getAdList(), resAdList.getBannerList(),
                            resAdList.getCompleteList(), resAdList.getSavePoint(), resAdList.getPointName());

                    mRvAdList.setAdapter(mAdAdapter);

                } else {
                    mAdAdapter.setData(resAdList.getAdList(), resAdList.getBannerList(),
                            resAdList.getCompleteList(), resAdList.getSavePoint(), resAdList.getPointName());
                    mAdAdapter.notifyDataSetChanged();
                }
                mCsUrl = resAdList.getCsUrl();
                // The listener is set again after every response so the adapter always has the
                // latest cs URL.
                mAdAdapter.setHolderListener(AdSyncList.this, mCsUrl);
            }

            @Override
            public void onFailure(Call<ResAdList> call, Throwable t) {
                LogUtil.e("get AdList API Fail : " + t.getMessage());
                Toast.makeText(AdSyncList.this, R.string.err_network, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Binds the toolbar title, list layout manager and both close buttons, then applies optional
     * meta-data styling. Each meta-data value is applied only when it is nonzero.
     */
    private void initLayout() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.a2_sdk_toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.as2_sdk_title);
        toolbarTitle.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        toolbarTitle.setText(getIntent().getStringExtra("com.brabelor.title"));
        mRvAdList = (RecyclerView) findViewById(R.id.as2_sdk_ad_list);
        mRvAdList.setLayoutManager(new LinearLayoutManager(this));
        final ImageView close = (ImageView) findViewById(R.id.as2_sdk_close);
        final ImageView closeLeft = (ImageView) findViewById(R.id.as2_sdk_close_l);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPackages(null);
            }
        });

        closeLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                checkPackages(null);
            }
        });

        // Bundle.getInt returns 0 for a missing key, so 0 means "not configured" in the checks
        // below. getString returns null for a missing title_close_pos, which is why closePos is
        // null-checked.
        String closePos = "R";
        int titleBarColor = 0;
        int titleFontColor = 0;
        int titleFontSize = 0;
        int titleCloseMargin = 0;
        int titleCloseWidth = 0;
        int titleCloseHeight = 0;
        int titleHeight = 0;
        try{
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            titleBarColor = appInfo.metaData.getInt( "title_bar_color");
            titleFontColor = appInfo.metaData.getInt("title_color");
            titleFontSize = appInfo.metaData.getInt("title_size");
            closePos = appInfo.metaData.getString("title_close_pos");
            titleCloseMargin = appInfo.metaData.getInt("title_close_margin");
            titleCloseWidth = appInfo.metaData.getInt("title_close_width");
            titleCloseHeight = appInfo.metaData.getInt("title_close_height");
            titleHeight = appInfo.metaData.getInt( "title_height");
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        if(titleBarColor != 0) {
            toolbar.setBackgroundColor(titleBarColor);
            // Keeps the low 24 bits. For example, 0xFF3366CC becomes "3366CC".
            mTitleColor = String.format("%06X", (0xFFFFFF & titleBarColor));
        }

        if(titleFontColor != 0) {
            toolbarTitle.setTextColor(titleFontColor);
        }

        if(titleFontSize != 0) {
            // The meta-data size is read as dp.
            toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);
        }

        ImageView closeView = close;
        // Only "L" switches to the left button. Any other value keeps the right one.
        if(closePos != null && closePos.equals("L")){
            close.setVisibility(View.INVISIBLE);
            closeLeft.setVisibility(View.VISIBLE);
            closeView = closeLeft;
        }

        ViewGroup.MarginLayoutParams closeLp;
        float fallbackRatio = 1f;
        // Width divided by height of a custom close image. For example, a 60×30 bitmap gives 2.0.
        // The ratio stays 1 when no custom image id is set.
        if(BrabelorSession.mCloseBtnId > 0) {
            BitmapDrawable d = (BitmapDrawable) getResources().getDrawable( BrabelorSession.mCloseBtnId);
            fallbackRatio = (new Float(d.getBitmap().getWidth())/new Float(d.getBitmap().getHeight()));
            closeView.setImageResource(BrabelorSession.mCloseBtnId);
        }
        closeLp = (Toolbar.LayoutParams) closeView.getLayoutParams();
        if(titleCloseMargin != 0) {
            int marginSize = Utils.dpToPx(titleCloseMargin);
            // Margin applied only on the left and right, converted from dp.
            closeLp.setMargins( marginSize,0, marginSize, 0);
            closeView.setLayoutParams( closeLp);
        }

        if(titleHeight != 0) {
            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            lp.height = Utils.dpToPx(titleHeight);
            toolbar.requestLayout();
        }

        // The larger of the configured width and height is used, and the other is derived from
        // fallbackRatio. For example, width 40, height 0 and ratio 2 give a height of 20 dp. When
        // the two are equal, the height wins: 30 and 30 with ratio 2 give a width of 60.
        if ((titleCloseWidth != 0) || (titleCloseHeight != 0)) {
            int width = 0;
            int height = 0;
            if(titleCloseWidth > titleCloseHeight) {
                width = titleCloseWidth;
                height = (int)((float)width/fallbackRatio);
            } else {
                height = titleCloseHeight;
                width = (int)((float)height*fallbackRatio);
            }
            closeView.getLayoutParams().width = Utils.dpToPx( width);
            closeView.getLayoutParams().height = Utils.dpToPx( height);
        }
    }

    /**
     * Builds one character per entry, in list order: "1" if the package is found, "0" if not. For
     * example, [a, b, c] with only b installed gives "010". A null list gives an empty string.
     */
    private String checkInstallPackage(List<String> packageList) {

        if (packageList == null) return "";

        String installed = "";

        PackageManager pm = getPackageManager();

        for (String pkg : packageList) {
            try {
                pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                installed += "1";
            } catch (PackageManager.NameNotFoundException e) {
                installed += "0";
            }
        }

        return installed;
    }

    /**
     * Only Wi-Fi and mobile networks count. Other active network types read as not connected.
     */
    private boolean isConnectedNetwork(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return ( networkInfo != null
                && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) );
    }
}
