/*
 * Shows one offer, passed in by Intent extras, as an activity styled from the design JSON in
 * shared preferences, and drives a two-step flow through a single action button. On a tap with the
 * join label, if the target package is absent, it builds a tracking URL, posts it on an IO thread
 * and, on success, records the event locally and opens the returned link. Once the label reads 확인,
 * a tap checks the install again and posts a reward callback. Both requests share
 * requestDisposable, report every outcome through showAlert and ask OhcChargeAdapter.instance to
 * refresh the list.
 */
package com.zalnomex.ohccharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class EventDialog extends AppCompatActivity {

    TextView titleView, manualView, typeView, priceView;
    ImageView imageView;
    Button closeButton, actionButton;
    SharedPreferences adPrefs;
    /**
     * Set in onCreate from Intent extras or the adInfo preferences; each one defaults to an empty
     * string when it is missing.
     */
    String eventName, eventId, adsPackage, memberId, advrLinkUrl, buttonText, position, price, adId, androidId, eventType, eventTypeName;
    String etc2, etc3;
    DbHelper dbHelper;
    Context context;
    DesignData design;
    GradientDrawable priceBackground;
    /**
     * Holds the most recently started request subscription, from either request method; onDestroy
     * disposes whichever one it holds at that time.
     */
    Disposable requestDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // 메인 화면으로 부터 데이터 받기
        final String image, explain, manual;
        Intent intent = getIntent();

        // Every extra falls back to an empty string, so the later replaceAll, equals and URL
        // building never see null.
        eventName = intent.getStringExtra("eventName") == null ? "" : intent.getStringExtra("eventName");
        eventId = intent.getStringExtra("eId") == null ? "" : intent.getStringExtra("eId");
        image = intent.getStringExtra("image") == null ? "" : intent.getStringExtra("image");
        price = intent.getStringExtra("price") == null ? "" : intent.getStringExtra("price");
        manual = intent.getStringExtra("manual") == null ? "" : intent.getStringExtra("manual");
        explain = intent.getStringExtra("explain") == null ? "" : intent.getStringExtra("explain");
        buttonText = intent.getStringExtra("eventBtn") == null ? "" : intent.getStringExtra("eventBtn");                      // 이벤트 버튼 텍스트 참여 or 확인
        advrLinkUrl = intent.getStringExtra("advr_link_url") == null ? "" : intent.getStringExtra("advr_link_url");           // CPI 광고 API 호출 주소
        position = intent.getStringExtra("position") == null ? "" : intent.getStringExtra("position");
        adsPackage = intent.getStringExtra("ads_package") == null ? "" : intent.getStringExtra("ads_package");                // CPI 인 경우 광고 App 패키지명
        eventType = intent.getStringExtra("event_type") == null ? "" : intent.getStringExtra("event_type");
        eventTypeName = intent.getStringExtra("event_type_name") == null ? "" : intent.getStringExtra("event_type_name");

        adPrefs = getSharedPreferences("adInfo", Context.MODE_PRIVATE);
        memberId = adPrefs.getString("mId", "");
        etc2 = adPrefs.getString("etc2", "");
        etc3 = adPrefs.getString("etc3", "");
        adId = adPrefs.getString("ADID", "");
        androidId = adPrefs.getString("andId", "");
        // onCreate and both button handlers read colors from design, so the design JSON must
        // already be stored: with the empty default, Gson yields null and the first design field
        // access fails.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("design", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = pref.getString("design", "");
        design = gson.fromJson(json, DesignData.class);

        // 상태바 숨기기
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dbHelper = new DbHelper(getApplicationContext());
        setContentView(R.layout.c);

        // 다이얼로그 레이아웃 가로 값 맞추기
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        int deviceWidth = dm.widthPixels;
        params.width = deviceWidth;

        // 리소스 매치
        titleView = (TextView) findViewById(R.id.l);
        titleView.setText(eventName);
        manualView = (TextView) findViewById(R.id.B);
        typeView = (TextView) findViewById(R.id.m);

        imageView = (ImageView) findViewById(R.id.o);
        actionButton = (Button) findViewById(R.id.y);
        closeButton = (Button) findViewById(R.id.g);
        priceView = (TextView) findViewById(R.id.F);

        actionButton.setText(buttonText);
        typeView.setText(eventTypeName);

        Glide.with(this)
                .load(image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(1.0F)
                .into(imageView);

        // Line breaks are stripped, so a value such as "1,000\n원" shows on one line as "1,000원";
        // onConfirmClicked shows this cleaned value again.
        price = price.replaceAll("\n","");
        priceView.setText(price);
        priceView.setTextColor(Color.parseColor(design.d));
        // The cast needs a shape (GradientDrawable) background on the price view. The drawable is
        // kept in a field so onConfirmClicked can restore the stroke. The stroke is 5 px wide, and
        // corners are rounded to 30 px only when design.q is longer than two characters.
        priceBackground = (GradientDrawable)  priceView.getBackground();
        priceBackground.setStroke(5, Color.parseColor(""+design.d));
        if(design.q.length() > 2)
            priceBackground.setCornerRadius(30);

        manualView.setText(manual);
        manualView.setMovementMethod(new ScrollingMovementMethod());

        // Button 색상 변경
        actionButton.setTextColor(Color.parseColor(design.b));
        closeButton.setTextColor(Color.parseColor(design.b));

        // These calls recolor the buttons' shape backgrounds in place, and the same casts assume
        // GradientDrawable backgrounds in the layout.
        GradientDrawable actionDrawable = (GradientDrawable) actionButton.getBackground();
        actionDrawable.setColor(Color.parseColor(design.a));
        GradientDrawable closeDrawable = (GradientDrawable) closeButton.getBackground();
        closeDrawable.setColor(Color.parseColor(design.a));

        // This must run after the setColor calls above: setBackgroundColor replaces the shape
        // drawable with a flat color, so the confirm state overrides the design color.
        if(buttonText.equals("확인")) {          // 확인 버튼인 경우 초록 버튼
            actionButton.setBackgroundColor(Color.parseColor("#27AE60"));
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch uses the button's current text rather than the buttonText field, so
                // once onConfirmClicked relabels the button to 참여, the next tap runs
                // onJoinClicked.
                String label = actionButton.getText().toString();
                if(label.equals("확인")) {
                    onConfirmClicked();
                } else {
                    onJoinClicked();
                }


            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes the activity; onDestroy then disposes any pending request.
                finish();
            }
        });
    }

    /**
     * Posts the tracking URL built by onJoinClicked on the IO scheduler and handles the JSON reply
     * on the main thread. Only resultCode E00 opens a link; E05/E15, E06, E07 and any other code
     * each go to error_event with their own alert.
     */
    private void requestEventUrl(String url) {
        HashMap map = new HashMap<>();
        // fetchEventUrl fills this same map on the IO thread and returns it, so the consumer gets
        // this object with its result entry set, or set to null when the request failed.
        requestDisposable = Observable.fromCallable(() -> fetchEventUrl(url, map))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<HashMap<String, String>>() {
            @Override
            public void accept(HashMap<String, String> map) throws Exception {
                Gson gson = new Gson();

                // Concatenation turns a null result into the text "null", which is why the test
                // below checks the map entry itself.
                String resultVal = map.get("result") + "";

                if(map.get("result") == null || resultVal.equals("")) {
                    showAlert("네트워크 오류가 발생하였습니다. 네트워크 상태 확인 후 다시 확인버튼을 눌러주세요.");
                } else {
                    // A body that is not a JSON object makes Gson throw here; RxJava then passes
                    // the exception to the error consumer, which shows the network alert.
                    LinkedHashMap resultMap = gson.fromJson(resultVal, LinkedHashMap.class);
                    // A reply without resultCode gives "null" and falls through to the generic
                    // error branch.
                    String resultCode = resultMap.get("resultCode") + "";

                    if(resultCode.equals("E00")) {
                        String advrUrl = resultMap.get("url") + "";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advrUrl));

                        // CPI Type 인 경우 CPI DB 에 이벤트 등록, INQUIRY DB 에도 같이 등록
                        if(eventType.contains("CPI")) {
                            dbHelper.insertEvent("cpi_event", eventId, "");
                        }
                        dbHelper.insertEvent("inquiry_event", eventId, eventName);

                        startActivity(intent);
                        // The activity finishes right after launching the link, so only the error
                        // branches leave it open with an alert.
                        finish();
                    } else if(resultCode.equals("E05") || resultCode.equals("E15")) {
                        DbHelper db = new DbHelper(getApplicationContext());
                        db.insertEvent("error_event", eventId, "");
                        showAlert("이미 참여하셨거나, 이벤트 참여 대상자가 아닙니다");
                    } else if(resultCode.equals("E06")) {
                        dbHelper.insertEvent("error_event", eventId, "");
                        showAlert("전체 가입수량을 초과하였습니다");
                    } else if(resultCode.equals("E07")) {
                        dbHelper.insertEvent("error_event", eventId, "");
                        showAlert("금일 광고수량 모두 소진되어, 익일 00시 01분부터 참여 가능합니다");
                    } else {
                        dbHelper.insertEvent("error_event", eventId, "");
                        showAlert("에러로 인해 참여 되지 못했습니다.");
                    }

                    // This runs for every parsed reply, success or error, after the database
                    // writes above.
                    OhcChargeAdapter.instance.refreshViews();
                    // The subscription is disposed only after a parsed response; on a network
                    // error it is left as is until the dialog is destroyed.
                    requestDisposable.dispose();
                }
            }
        }, throwable -> showAlert("네트워크 오류가 발생하였습니다. 네트워크 상태 확인 후 다시 확인버튼을 눌러주세요."))
        ;
    }

    /**
     * Posts the reward callback built by onConfirmClicked in the same way as requestEventUrl. Only
     * E00 writes a cpi_result row; E05/E15 means the reward was already paid, and any other code
     * means failure. In every case the activity stays open and shows an alert.
     */
    private void requestReward(String url) {

        HashMap map = new HashMap<>();
        requestDisposable = Observable.fromCallable(() -> fetchReward(url, map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HashMap<String, String>>() {
                    @Override
                    public void accept(HashMap<String, String> map) throws Exception {
                        Gson gson = new Gson();
                        String resultVal = map.get("result") + "";

                        if(map.get("result") == null || resultVal.equals("")) {
                            showAlert("네트워크 오류가 발생하였습니다. 네트워크 상태 확인 후 다시 확인버튼을 눌러주세요.");
                        } else {
                            LinkedHashMap resultMap = gson.fromJson(resultVal, LinkedHashMap.class);
                            String resultCode = resultMap.get("resultCode") + "";
                            if(resultCode.equals("E00")) {
                                DbHelper db = new DbHelper(getApplicationContext());
                                db.insertEvent("cpi_result", eventId, "");

                                showAlert("리워드 지급되었습니다.");
                            } else if(resultCode.equals("E05") || resultCode.equals("E15")) {
                                showAlert("리워드가 지급된 이벤트입니다.");
                            } else {
                                showAlert("리워드 지급에 실패하였습니다. 고객센터에 문의 부탁드립니다.");
                            }
                            OhcChargeAdapter.instance.refreshViews();
                            requestDisposable.dispose();
                        }
                    }
                }, throwable -> showAlert("네트워크 오류가 발생하였습니다. 네트워크 상태 확인 후 다시 확인버튼을 눌러주세요."))
        ;
    }

    @Override
    protected void onDestroy() {
        // A response that arrives after the dialog is closed is dropped.
        if (requestDisposable != null) requestDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Runs on the IO thread. postForm returns null for a non-200 status or an I/O error, and that
     * null is stored as the result entry rather than thrown.
     */
    private static HashMap<String, String> fetchReward(String url, HashMap map) throws Exception {
        HttpConnection httpConnection = new HttpConnection();
        map.put("result", httpConnection.postForm(url, null));

        return map;
    }

    /**
     * Sends the same request as fetchReward; both send an empty form body because no ContentValues
     * are passed.
     */
    private static HashMap<String, String> fetchEventUrl(String url, HashMap map) throws Exception {
        HttpConnection httpConnection = new HttpConnection();
        map.put("result", httpConnection.postForm(url, null));

        return map;
    }

    /**
     * Reached when the label reads 확인; the reward URL carries only eId, mId and adId. If the
     * package is missing, the cpi_event row for this event is deleted. The label, price text,
     * stroke and button color are then reset to 참여 and the design colors, which returns the dialog
     * to the join state.
     */
    public void onConfirmClicked() {
        // 해당 앱이 설치되어 있다면 리워드 요청
        Cpi cpi = new Cpi();
        boolean installed = cpi.isInstalled(this, adsPackage);

        if(installed) {
            requestReward("https://api.rewards.example/charge/commit/callback.do?eId=" + eventId + "&mId=" + memberId + "&adId=" + adId);
        } else {
            // 설치 되지 않은 상태라면 alert 메시지 보이기
            dbHelper.deleteEvent("cpi_event", eventId);
            OhcChargeAdapter.instance.refreshViews();
            showAlert("해당 이벤트 어플이 다운되지 않았습니다. 어플 다운 후 다시 시도해 주세요.");

            actionButton.setText("참여");
            priceView.setText(price);
            priceView.setTextColor(Color.parseColor(design.d));
            priceBackground.setStroke(5, Color.parseColor(design.d+""));
            actionButton.setBackgroundColor(Color.parseColor(design.a));
        }
    }

    /**
     * Joining is allowed only while adsPackage is not installed. The call URL appends eId, mId,
     * adId and ver to advrLinkUrl: for example, eventId 7 and memberId m1 give
     * ?eId=7&mId=m1&adId=... before the etc block.
     */
    public void onJoinClicked() {
        Cpi cpi = new Cpi();
        boolean installed = cpi.isInstalled(this, adsPackage);
        // 설치 되었는지?
        if (!installed) {
            // 미설치 시 적용
            String callUrl = advrLinkUrl + "?eId=" + eventId +"&mId=" + memberId + "&adId=" + adId + "&ver=" + getAppVersion(context);

            // etc1 관련 플래그 예 = true, 아니오 = false
            if (design.p.equals("true")) {
                // With design.p equal to "true", the etc1, etc2 and etc3 slots get androidId, etc2
                // and etc3; otherwise the same three values shift to etc2, etc3 and androidId.
                callUrl += "&etc1=" + androidId + "&etc2=" + etc2 + "&etc3=" + etc3;
            } else {
                callUrl += "&etc1=" + etc2 + "&etc2=" + etc3 + "&etc3=" + androidId;
            }

            // 광고 주소 CALL
            requestEventUrl(callUrl);

        } else {
            showAlert("해당 이벤트 어플이 설치되어 있어서 참여하실 수 없습니다.");
        }
    }
    /**
     * Reads versionName of this app's own package. If the lookup fails, the method returns null,
     * which the call URL then carries as the text "null".
     */
    public String getAppVersion(Context context) {
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Builds the alert on the activity context; the empty positive-button handler relies on
     * AlertDialog dismissing itself when a button is pressed.
     */
    public void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("예",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
