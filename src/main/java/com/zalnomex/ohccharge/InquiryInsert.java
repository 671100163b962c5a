/*
 * Collects a name, email, phone number and message for one inquiry event and submits them to the
 * inquiry server. onCreate reads the event name and id from the launching intent, the user ids
 * from the adInfo preferences and the colours from the design preferences, then wires the submit
 * button. The submit handler validates the fields, builds a query-string URL and passes it to
 * requestInquiry. requestInquiry posts that URL through sendRequest on an IO thread and handles
 * the reply on the main thread. The reply decides which dialog showMessage displays, and a
 * completed inquiry also deletes the event from the local inquiry_event table.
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
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.HashMap;

public class InquiryInsert extends AppCompatActivity {

    TextView titleView;
    EditText emailInput, nameInput, phoneInput, contentInput;
    Button submitButton;
    TextView versionView;
    private Toolbar toolbar;
    /**
     * Holds the current request subscription, which is replaced on every submit and disposed once
     * a non-empty reply has been handled.
     */
    Disposable disposable;

    DesignData design;

    SharedPreferences prefs;
    /**
     * The preference values are loaded in onCreate, and the form values are overwritten on every
     * submit press.
     */
    String mId = "", andId = "", adId = "", etc2 = "", userName="", email="", phone="", content="";
    String eventName, eventId;

    public static InquiryInsert instance;

    private void requestInquiry(String url){
        //배경처리 옵저버블
        HashMap result = new HashMap();

        // fromCallable defers sendRequest until subscription, so the network call runs on the IO
        // scheduler rather than on the main thread.
        disposable = Observable.fromCallable(() -> {
                    return sendRequest(url, result);
                })
                .subscribeOn(Schedulers.io()) //스케쥴러를 주입한다.
                .observeOn(AndroidSchedulers.mainThread()) //안드로이드 메인 스케쥴러를 의미한다. 메인 스레드에서 작업을 하는 스케쥴러. 요청 결과를 main 스레드에서 구독 받는다.
                .subscribe(new Consumer<HashMap<String, String>>() {
                    @Override
                    public void accept(HashMap<String, String> stringStringHashMap) throws Exception {

                        Gson gson = new Gson();
                        String res = "";
                        // Appending an empty string turns a missing entry into the text null, so
                        // only a reply that is itself empty takes the network-error branch.
                        res = stringStringHashMap.get("result")+"";

                        DbHelper dbHelper = new DbHelper(getApplicationContext());

                        // This branch leaves the screen open so the user can press submit again,
                        // and the new press replaces the subscription.
                        if(res.equals("")){
                            showMessage("네트워크 오류가 발생하였습니다. 네트워크 상태 확인 후 다시 확인버튼을 눌러주세요.");
                        }else{
                            // Replies are matched by substring. One containing E00 removes the row
                            // for eventId, so the event drops out of the list the next time
                            // InquiryDialog opens. E05 gets the daily-limit message, and any other
                            // reply gets a generic retry message.
                            if(res.indexOf("E00") != -1){ //삭제할 이벤트인 경우
                                showMessage("문의가 완료 되었습니다.");
                                dbHelper.deleteEvent("inquiry_event", eventId);
                            }else if(res.indexOf("E05") != -1){
                                showMessage("동일 이벤트는 1일 3회로 문의하기가 제한됩니다.");
                            }else{
                                showMessage("오류가 발생했습니다. 잠시 후 다시 시도해 주세요.");
                            }
                            disposable.dispose();
                        }

                    }
                });

    }

    private static HashMap<String, String> sendRequest(String url, HashMap result) throws Exception {
        HttpConnection httpConnection = new HttpConnection();
        // Posts to the full URL with a null form body, so every parameter travels in the query
        // string built by the submit handler. Any exception propagates into the Observable.
        String res = httpConnection.postForm(url, null);

        result.put("result", res);

        return result;
    }

    /**
     * Returns the installed versionName, or null if the package lookup fails, which onCreate then
     * shows as the text null.
     */
    public String getAppVersion(Context context){
        String appVersion = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    public void showMessage(final String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the completion and daily-limit messages close the screen on OK. They are
                // matched by exact text, so they must stay identical to the strings passed in
                // requestInquiry, while validation messages keep the form open.
                if(message.equals("동일 이벤트는 1일 3회로 문의하기가 제한됩니다.") || message.equals("문의가 완료 되었습니다.")){
                    finish();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.g);
        instance = this;

        prefs = getSharedPreferences("adInfo", Context.MODE_PRIVATE);
        mId = prefs.getString("mId", "");
        etc2 = prefs.getString("etc2", "");
        adId = prefs.getString("ADID", "");
        andId = prefs.getString("andId", "");

        // This local prefs shadows the field, so the field still holds the adInfo preferences.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("design", Context.MODE_PRIVATE);
        String designJson = prefs.getString("design", "");
        Gson gson = new Gson();
        design = gson.fromJson(designJson, DesignData.class);

        Intent intent = getIntent();
        eventName = intent.getStringExtra("eventName");
        // eventName and eId arrive from InquiryAdapter.startInquiry, and eventId is both sent to
        // the server and used to delete the local row.
        eventId = intent.getStringExtra("eId");
        titleView = (TextView)findViewById(R.id.k);

        TextView titleTextView = (TextView)findViewById(R.id.t);
        titleTextView.setTextColor(Color.parseColor(design.m));

        ImageView backButtonImageView = (ImageView) findViewById(R.id.a);
        backButtonImageView.setColorFilter(Color.parseColor(design.m));

        backButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        toolbar =(Toolbar)findViewById(R.id.u);
        toolbar.setBackgroundColor(Color.parseColor(design.l));

        submitButton = (Button)findViewById(R.id.x);

        titleView.setText(eventName);

        nameInput = (EditText) findViewById(R.id.U);
        emailInput = (EditText) findViewById(R.id.j);
        phoneInput = (EditText) findViewById(R.id.E);
        contentInput = (EditText) findViewById(R.id.h);

        versionView = (TextView) findViewById(R.id.S);

        // The watcher inserts dashes as the user types, and the submit handler strips them before
        // checking the length.
        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        String version = "OHC Ver."+getAppVersion(this);
        versionView.setText(version);

        //버튼 디자인 적용
        submitButton.setTextColor(Color.parseColor(design.b));

        // Requires the button background to be a GradientDrawable, which is filled with design.a
        // while the label uses design.b.
        GradientDrawable shape_submitButton = (GradientDrawable)submitButton.getBackground();
        shape_submitButton.setColor(Color.parseColor(design.a));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    userName = nameInput.getText().toString();
                    email = emailInput.getText().toString();
                    phone = phoneInput.getText().toString();
                    content = contentInput.getText().toString();

                    // A formatted entry such as 123-4567-8901 becomes 12345678901, which passes
                    // the 11-character check.
                    if(!phone.equals("")){
                        phone = phone.replaceAll("-", "");
                    }

                    // Checks run in the order phone, name, content, email. Each failing check
                    // shows its message and returns before any URL is built, and an empty phone
                    // fails here first.
                    if(phone.length()!=11){
                        showMessage("휴대폰번호는 11자리입니다.");
                        return;
                    }

                    if(userName.equals("")){
                        showMessage("이름을 입력해 주세요.");
                        return;
                    }

                    if(content.equals("")){
                        showMessage("문의내용을 입력해 주세요.");
                        return;
                    }

                    // The email check only looks for an @ character.
                    if(email.contains("@") == false){
                        showMessage("이메일 주소를 올바르게 입력해 주세요.");
                    }else{
                        String queryUrl = "https://inquiry.example/charge/api/qnaInsert.do?eId="+eventId;
                        queryUrl += "&mId="+mId;
                        // A design.p equal to the text true sends the andId preference as uId, and
                        // any other value sends etc2.
                        if(design.p.equals("true")){
                            queryUrl += "&uId="+andId;
                        }else{
                            queryUrl += "&uId="+etc2;
                        }
                        // Only userName, email and content are URL-encoded as UTF-8, while the ids
                        // and the digits-only phone are appended as they are.
                        queryUrl += "&userName="+URLEncoder.encode(userName, "UTF-8");
                        queryUrl += "&adId="+adId;
                        queryUrl += "&email="+URLEncoder.encode(email, "UTF-8");
                        queryUrl += "&content="+URLEncoder.encode(content, "UTF-8");
                        queryUrl += "&mdn="+phone;

                        requestInquiry(queryUrl);
                    }
                }catch (Exception e){

                }
            }
        });
    }
}
