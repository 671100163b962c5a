package com.belvelor.secret;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brabelor.lib.BrabelorSession;
import com.github.bassaer.chatmessageview.models.Message;
import com.github.bassaer.chatmessageview.models.User;
import com.github.bassaer.chatmessageview.utils.OnLoadingListener;
import com.github.bassaer.chatmessageview.views.ChatView;
import com.google.android.material.navigation.NavigationView;
import com.ixvofen.naswall.NASWall;
import com.zalnomex.ohccharge.OhcChargeActivity;
import com.eltetec.offerwall.EltetecOfferwall;
import com.belvelor.secret.UI.AudioPopupListener;
import com.belvelor.secret.UI.AudioPopupUI;
import com.belvelor.secret.UI.ChatFragmentsPagerAdapter;
import com.belvelor.secret.UI.FullScreenImage;
import com.belvelor.secret.UI.LoginDialog;
import com.belvelor.secret.UI.OtpDialog;
import com.belvelor.secret.UI.RChatViewPager;
import com.belvelor.secret.UI.dialog.AnswerDialog;
import com.belvelor.secret.UI.dialog.FilterDistanceDialog;
import com.belvelor.secret.UI.dialog.FilterGenderDialog;
import com.belvelor.secret.UI.dialog.FilterRadiusDialog;
import com.belvelor.secret.UI.dialog.QuestionDialog;
import com.belvelor.secret.UI.dialog.ShopDialog;
import com.belvelor.secret.billing.BillingManager;
import com.belvelor.secret.billing.BillingUIListener;
import com.belvelor.secret.controller.ChatManagementController;
import com.belvelor.secret.controller.LoginController;
import com.belvelor.secret.controller.PremiumServiceController;
import com.belvelor.secret.controller.StartupController;
import com.belvelor.secret.controller.listeners.ChatManagementUIListener;
import com.belvelor.secret.controller.listeners.LoginListener;
import com.belvelor.secret.controller.listeners.OtpListener;
import com.belvelor.secret.controller.listeners.PremiumServiceUIListener;
import com.belvelor.secret.controller.listeners.ShopTimeTokenUIListener;
import com.belvelor.secret.data.LocationData;
import com.belvelor.secret.data.PremiumFeaturesConfigData;
import com.belvelor.secret.data.PremiumFeaturesData;
import com.belvelor.secret.location.GPSTracker;
import com.belvelor.secret.service.HeaderUtil;
import com.belvelor.secret.service.handler.login.StartupResponseListener;
import com.belvelor.secret.service.response.login.OtpResponse;
import com.belvelor.secret.service.response.premium.ServiceConfigResponse;
import com.belvelor.secret.upload.Attachment;
import com.belvelor.secret.upload.DownloadAudioTask;
import com.belvelor.secret.upload.DownloadTask;
import com.belvelor.secret.upload.UploadAudioTask;
import com.belvelor.secret.upload.UploadTask;
import com.belvelor.secret.utils.LocationUtils;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.belvelor.secret.xmpp.LocalBinder;
import com.belvelor.secret.xmpp.XMPPService;
import com.belvelor.secret.xmpp.model.ChatMessage;
import com.belvelor.secret.xmpp.model.XMPPUIListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import kr.mibemex.offerwall_sdk.IveOfferwall;

import net.torleza.sdk.FlexTools;

/**
 * Main screen that owns the chat pager, filter icons, shop and offerwall entry points, login flow
 * and the XMPPService binding. Most chat state it reads and writes lives in static fields of
 * AppMetadata, so callbacks from background threads and from the UI share one copy.
 */
public class MenuActivity extends AppCompatActivity implements
        ChatManagementUIListener,
        XMPPUIListener,
        StartupResponseListener,
        View.OnClickListener,
        ShopTimeTokenUIListener,
        BillingUIListener,
        LoginListener,
        NavigationView.OnNavigationItemSelectedListener,
        AudioPopupListener,
        OnRewardListener,
        OnLoadingListener{
    // 'Stranger'라는 이름을 가진 상대방 User 객체
    static User strangerUser = new User(1, "Stranger", null);
    // 'me'라는 이름을 가진 본인 User 객체
    static User meUser = new User(0, "me", null);
    /**
     * Set only in onResume after login; other code reads PremiumFeaturesData.getInstance()
     * directly.
     */
    PremiumFeaturesData premiumFeatures;
    // 현재 서비스 바인딩 상태를 나타내는 Boolean 변수
    private boolean serviceBound;
    // 메시지 전송과 같은 XMPP 관련 작업 처리를 위한 서비스 객체
    public XMPPService xmppService;
    /**
     * 이 변수는 MenuActivity의 인스턴스를 직접 참조하는 데 사용됩니다.
     * 리스너 등록 및 대화 상자 생성 시 사용됩니다.
     */
    private MenuActivity mainActivity;
    // 사용자 포인트를 표시하는 TextView
    private TextView pointText;
    // Android 애플리케이션의 리소스에 접근하기 위한 Resources 객체
    private Resources resources;
    // 네비게이션에서 사용자 포인트를 표시하는 TextView
    private TextView navPointText;
    // 사용자 타임 토큰을 표시하는 TextView
    private TextView timeTicketText;
    // 네비게이션에서 사용자 타임 토큰을 표시하는 TextView
    private TextView navTimeTicketText;
    // QnA 대화 상자
    private Dialog qnaDialog;
    // 상점 다이얼로그
    private ShopDialog shopDialog;
    // 로딩 레이아웃을 담고 있는 LinearLayout
    private LinearLayout loadingLayout;
    // 갤러리에서 사진을 추가하는 버튼
    private ImageButton galleryButton;
    // 사진 버튼
    private ImageButton photoButton;
    // 음성을 보내는 버튼
    private ImageButton audioButton;
    // 성별 필터링 아이콘 이미지
    private ImageView genderImage;
    // 네비게이션 헤더의 성별 이미지
    private ImageView navGenderImage;
    // 반경 필터링 아이콘 이미지
    private ImageView radiusImage;
    // 거리 필터링 아이콘 이미지
    private ImageView distanceImage;
    /**
     * Every drawer callback (onNavigationItemSelected, onClick, clickEvent) ends by closing the
     * drawer bound here, so it must be bound before any of them can run.
     */
    public FrameLayout frameContainer;
    @BindView(R.id.drawer_layout)
    protected DrawerLayout mDrawerLayout;
    //첫 로그인 시 표시되는 안내 레이아웃
    @BindView(R.id.dimLayout)
    protected LinearLayout mDimLayout;
    // 사진/음성 전송 버튼 레이아웃이 숨겨져 있는지 나타내는 변수
    private boolean revealItemsHidden = true;
    // 채팅 화면을 담고 있는 LinearLayout
    private LinearLayout conversationLayout;
    // 사용자 채팅 기능을 제어하기 위한 ChatView
    private ChatView chatView;
    // 사진/음성 전송 버튼이 있는 레이아웃
    private LinearLayout revealItemsLayout;
    // 채팅 방에 연결 버튼
    public Button connectButton;
    // ViewPager
    private RChatViewPager viewPager = null;
    // ChatFragmentsPagerAdapter
    private ChatFragmentsPagerAdapter pagerAdapter = null;
    // 로그인 상태를 확인하는 변수
    private boolean loggedIn = false;
    // 보유 포인트와 타임 토큰 표시를 갱신하는 타이머
    private Timer timeTokenTimer;
    // 뒤로가기 버튼 누르기 대기 시간 (3초)
    private final long backPressIntervalMs = 3000;
    // 마지막 뒤로가기 버튼 누르기 시간
    private long lastBackPressTime = 0;


    /**
     * 애플리케이션 패키지의 각 서명에 대해 SHA 해시값을 계산하는 메서드 (계산 결과는 사용하지 않음)
     * 1. 애플리케이션의 패키지 정보를 가져옴
     * 2. 패키지 정보에서 서명 정보를 가져옴
     * 3. 각 서명에 대해 SHA 해시값을 계산
     * 4. 예외는 무시
     */
    private void checkSignatures() {
        // Any failure here is swallowed, so onCreate always carries on whether or not package info
        // or the digest can be obtained.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    /**
     * SharedPreferences에서 사용자가 선택한 테마 정보를 가져와서 애플리케이션의 테마를 설정하는 메서드
     * 1. SharedPreferences에서 테마 정보를 가져옴
     * 2. 테마 정보에 따라 애플리케이션의 테마 변경
     */
    private void applyTheme() {
        // 'UserInfo' 이름의 SharedPreferences에서 테마 정보를 가져옵니다.
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // A missing key falls back to "Red", so a fresh install gets the red theme. A value that
        // matches none of the four names leaves the manifest theme in place.
        String theme = sharedPreferences.getString("Theme", "Red");

        // SharedPreferences에서 가져온 테마 정보에 따라 애플리케이션의 테마를 설정합니다.
        if (theme.equals("Red")) {
            // setTheme only takes effect on views inflated afterwards, which is why onCreate calls
            // applyTheme before setContentView.
            setTheme(R.style.AppThemeRed);
        }
        if (theme.equals("Yellow")) {
            setTheme(R.style.AppThemeYellow);
        }
        if (theme.equals("Blue")) {
            setTheme(R.style.AppThemeBlue);
        }
        if (theme.equals("Green")) {
            setTheme(R.style.AppThemeGreen);
        }
    }

    /**
     * 애플리케이션에서 공유할 텍스트를 처리하는 메서드
     *
     * @param subject 공유할 텍스트의 제목
     * @param text    공유할 텍스트의 내용
     * @param title   공유 선택 화면의 제목
     * 1. Intent.ACTION_SEND 액션을 가진 인텐트 생성
     * 2. 공유할 텍스트의 타입과 내용 설정
     * 3. 시스템에게 처리할 수 있는 앱을 선택하는 공유 리스트를 표시
     */
    private void shareText(String subject, String text, String title) {
        // The chooser makes the system show a picker even when the user has set a default app for
        // text/plain.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 상점 다이얼로그를 표시하는 메서드
     * 1. 새로운 ShopDialog 객체를 생성
     * 2. 보상 처리 리스너 설정
     * 3. ShopDialog 표시
     */
    private void showShopDialog() {
        // A new dialog is built on every call and the field holds the newest one. The offerwall
        // callbacks dismiss whatever the field holds at that moment.
        shopDialog = new ShopDialog(this, R.style.PopupDialog);
        shopDialog.setRewardListener(this);
        shopDialog.show();
    }

    /**
     * 저장된 SharedPreferences에서 토큰을 가져와 반환하는 메서드
     *
     * @return 저장된 토큰 문자열
     * 1. SharedPreferences에서 토큰 정보를 가져옴
     * 2. 토큰 정보가 없을 경우 빈 문자열 반환
     */
    private String getToken() {
        // 'UserInfo' 이름의 SharedPreferences에서 토큰 정보를 가져옵니다.
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // "Token" 키로 저장된 토큰 값을 가져옵니다. 값이 없는 경우 기본값으로 빈 문자열을 사용합니다.
        String token = sharedPreferences.getString("Token", "");
        // Returns an empty string, not null, when no token has been stored, so callers can pass it
        // on without a null check.
        return token;
    }

    /**
     * revealItemsLayout가 보이는 경우 가리고(setVisibility(View.GONE)) revealItemsHidden을 true로 되돌리는 함수
     */
    private void hideRevealItems() {
        // Setting revealItemsHidden back to true here keeps toggleRevealItems in step, so the next
        // toggle shows the layout again.
        if (revealItemsLayout.getVisibility() == View.VISIBLE) {
            revealItemsLayout.setVisibility(View.GONE);
            revealItemsHidden = true;
        }
    }

    /**
     * 앱 시작 시, 로그인 프로세스를 관리하는 메서드
     * 1. 로컬 저장소에서 사용자 성별 정보 가져옴
     * 2. LoginController 초기화
     * 3. 성별 정보가 없는 경우, 사용자가 기존 사용자인지 확인
     * 4. 확인에 실패하면 OTP 다이얼로그 표시
     */
    private void startLogin() {
        // "UserInfo" SharedPreferences에서 사용자 성별 정보를 가져옴
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // With no stored gender the default is an empty string, and that empty string is what
        // selects the check-existing-user branch below.
        String genderValue = sharedPreferences.getString("Gender", "");
        // One controller serves both branches. In the first branch its listener is swapped
        // part-way through, so the final registerUser result reaches this activity's
        // onLoginSuccess and onLoginError.
        final LoginController controller = new LoginController(this);
        if (genderValue.isEmpty()) {
            // 성별 정보가 없는 경우, 사용자가 기존 사용자인지 확인
            controller.setLoginListener(new LoginListener() {
                @Override
                public void onLoginSuccess() {
                    // Point the listener back at the activity before registering, otherwise the
                    // registration result would re-enter this anonymous listener and repeat the
                    // register step.
                    controller.setLoginListener(MenuActivity.this);
                    // genderValue is still empty here, because this branch is only reached when no
                    // gender was stored.
                    controller.registerUser(genderValue, null, null);
                }

                @Override
                public void onLoginError(String error) {
                    //기존 사용자 확인에 실패한 경우 OtpDialog 호출
                    OtpDialog otpDialog = new OtpDialog(MenuActivity.this, R.style.PopupDialog);
                    otpDialog.setListener(new OtpListener() {
                        @Override
                        public void onOtpFailed() {
                            // If the OTP step fails, the activity closes instead of staying on a
                            // screen with no login.
                            MenuActivity.this.finish();
                        }

                        @Override
                        public void onOtpResponse(OtpResponse response, String phoneNumber) {
                            // if OTP is successful, provide credentials to login dialog.
                            if (response.getOtpToken() != null) {
                                LoginDialog loginDialog = new LoginDialog(MenuActivity.this, R.style.PopupDialog);
                                loginDialog.setOtpToken(response.getOtpToken());
                                loginDialog.setPhoneNumber(phoneNumber);
                                loginDialog.show();
                            }
                        }
                    });
                    otpDialog.show();
                }
            });
            // checkUserExists reports through the anonymous listener above: success goes on to
            // registration and an error opens the OTP dialog.
            controller.checkUserExists();
        } else {
            // 성별이 설정되어 있는 경우 바로 등록 진행
            controller.setLoginListener(this);
            controller.registerUser(genderValue, null, null);
        }
    }

    /**
     * 사용자가 텍스트 메시지를 보내는 메서드
     * 1. 채팅 상대가 있으면 Message 객체와 ChatMessage 객체 생성
     * 2. XMPP 클라이언트를 통해 메시지 보내기
     * 3. ChatView에서 메시지를 표시
     * 4. 채팅 상대가 없으면 상태가 "disconnected" 또는 "waiting"인 경우에만 입력란을 비움
     */
    private void sendMessage() {
        // Sending needs a partner other than the placeholder value "NONE", which onPageSelected
        // stores each time the chat page is recycled.
        if (AppMetadata.partnerJid != null && AppMetadata.partnerJid != "NONE") {
            // 입력한 텍스트가 비어있는 경우 처리
            if (chatView.getInputText().equals("")) {
                return;
            }
            // 새 메시지 생성
            Message message;
            message = new Message.Builder()
                    .setUser(meUser)
                    .setRight(true)
                    .setText(chatView.getInputText())
                    .hideIcon(true)
                    .build();
            // XMPP 클라이언트를 사용하여 ChatMessage 전송
            ChatMessage chatMessage = new ChatMessage(chatView.getInputText(), "text");
            // The text goes over XMPP under type "text" before it is drawn locally, so the bubble
            // appears whether or not the send succeeds.
            XMPPService.client.sendMessage(chatMessage, AppMetadata.partnerJid);
            // ChatView에 메시지 표시
            chatView.send(message);
        } else if (AppMetadata.chatState == null
                || (!AppMetadata.chatState.equals("disconnected") && !AppMetadata.chatState.equals("waiting"))) {
            // With no partner, the input is cleared only in the "disconnected" or "waiting"
            // states. In any other state, or when the state is null, the typed text stays in the
            // box.
            return;
        }
        // 입력란 초기화
        chatView.setInputText("");
    }

    /**
     * 채팅 화면의 각 필터 아이콘의 visibility 설정(가시성 처리)을 위한 메서드
     * 1. 거리 설정
     *      "random"인 경우: 30km, 50km 아이콘 모두 숨김
     *      "30"인 경우: 30km 아이콘 표시, 50km 아이콘 숨김
     *      "50"인 경우: 50km 아이콘 표시, 30km 아이콘 숨김
     * 2. 성별 설정
     *      "random"인 경우: 남성, 여성, 외국인 관련 요소 모두 숨김
     *      "male"인 경우: 남성 관련 요소 표시, 여성 및 외국인 관련 요소 숨김
     *      "female"인 경우: 여성 관련 요소 표시, 남성 및 외국인 관련 요소 숨김
     *      "foreigner"인 경우: 외국인 관련 요소 표시, 남성 및 여성 관련 요소 숨김
     * 3. 프리미엄 기능 비활성화된 경우의 추가 처리:
     *      거리 및 성별에 대해 필요한 포인트 수 계산
     *      필요한 포인트가 보유 포인트보다 많으면 모든 아이콘을 숨기고 필터를 "random"으로 되돌림
     */
    public void updateVisibilityByConfig() {
        // 거리 설정에 따른 가시성 처리
        if (AppMetadata.distanceFilter.equals("random")) {
            // The distance filter only has icons for "30" and "50". Any other value leaves both
            // icons as they already were.
            chatView.distance30FilterIcon.setVisibility(View.GONE);
            chatView.distance50FilterIcon.setVisibility(View.GONE);
        } else if (AppMetadata.distanceFilter.equals("30")) {
            chatView.distance30FilterIcon.setVisibility(View.VISIBLE);
            chatView.distance50FilterIcon.setVisibility(View.GONE);
        } else if (AppMetadata.distanceFilter.equals("50")) {
            chatView.distance50FilterIcon.setVisibility(View.VISIBLE);
            chatView.distance30FilterIcon.setVisibility(View.GONE);
        }
        // 성별 설정에 따른 가시성 처리
        if (AppMetadata.genderFilter.equals("random")) {
            chatView.maleFilterIcon.setVisibility(View.GONE);   // 남성 관련 요소 숨김
            chatView.femaleFilterIcon.setVisibility(View.GONE);  // 여성 관련 요소 숨김
            chatView.foreignerFilterIcon.setVisibility(View.GONE);   // 외국인 관련 요소 숨김
        } else if (AppMetadata.genderFilter.equals("male")) {
            chatView.maleFilterIcon.setVisibility(View.VISIBLE);   // 남성 관련 요소 표시
            chatView.femaleFilterIcon.setVisibility(View.GONE);   // 여성 관련 요소 숨김
            chatView.foreignerFilterIcon.setVisibility(View.GONE);   // 외국인 관련 요소 숨김
        } else if (AppMetadata.genderFilter.equals("female")) {
            chatView.maleFilterIcon.setVisibility(View.GONE);   // 남성 관련 요소 숨김
            chatView.femaleFilterIcon.setVisibility(View.VISIBLE);   // 여성 관련 요소 표시
            chatView.foreignerFilterIcon.setVisibility(View.GONE);   // 외국인 관련 요소 숨김
        } else if (AppMetadata.genderFilter.equals("foreigner")) {
            chatView.maleFilterIcon.setVisibility(View.GONE);   // 남성 관련 요소 숨김
            chatView.femaleFilterIcon.setVisibility(View.GONE);   // 여성 관련 요소 숨김
            chatView.foreignerFilterIcon.setVisibility(View.VISIBLE);   // 외국인 관련 요소 표시
        }

        // The point check below applies only to users without active premium. Premium users keep
        // whatever filters they chose.
        if (!PremiumFeaturesData.getInstance().isActive()) {
            // 프리미엄 기능이 비활성화된 경우 필요한 포인트를 합산
            long distance = 0;
            // 거리 설정에 대한 처리
            if (!AppMetadata.distanceFilter.equals("random")) {
                // The configured distance products are matched by their product description
                // against the filter string, so a filter of "30" must equal a description of "30"
                // exactly. If nothing matches, that filter adds nothing to the total.
                for (ServiceConfigResponse.DistanceConfig config : PremiumFeaturesConfigData.getInstance().getDistanceConfigs().values()) {
                    if (config.getProductDescription().equals(AppMetadata.distanceFilter)) {
                        distance += config.getPointsRequired();
                        break;  // 설정을 찾았으므로 루프 종료
                    }
                }
            }
            // 성별 설정에 대한 처리
            if (!AppMetadata.genderFilter.equals("random")) {
                for (ServiceConfigResponse.GenderConfig config : PremiumFeaturesConfigData.getInstance().getGenderConfigs().values()) {
                    if (config.getProductDescription().equals(AppMetadata.genderFilter)) {
                        // The gender cost is added to the same running total as the distance cost.
                        // For example, 10 for distance plus 20 for gender gives 30.
                        distance += config.getPointsRequired();
                        break;  // 설정을 찾았으므로 루프 종료
                    }
                }
            }
            // A total of 0 means both filters are free or "random", so nothing is reset.
            if (distance > 0) {
                // 필요한 포인트가 보유 포인트보다 많으면 필터를 해제
                if (distance > PremiumFeaturesData.getInstance().getLastSyncTime()) {
                    chatView.distance50FilterIcon.setVisibility(View.GONE);
                    chatView.distance30FilterIcon.setVisibility(View.GONE);
                    chatView.maleFilterIcon.setVisibility(View.GONE);   // 남성 관련 요소 숨김
                    chatView.femaleFilterIcon.setVisibility(View.GONE);  // 여성 관련 요소 숨김
                    chatView.foreignerFilterIcon.setVisibility(View.GONE);   // 외국인 관련 요소 숨김
                    AppMetadata.genderFilter = "random";
                    AppMetadata.distanceFilter = "random";
                }
            }
        }
    }

    /**
     * BrabelorAds 관련 기능을 실행하는 메서드
     * 1. BrabelorAds 리스트 표시
     * 2. 상점 다이얼로그 닫기
     */
    @Override
    public void onBrabelorAdsRequested() {
        // Each offerwall handler opens its SDK screen first and then dismisses the shop dialog, if
        // there is one, so the user lands on the offerwall.
        BrabelorSession.showAdsyncList(this);
        if (shopDialog != null) {
            shopDialog.dismiss();
        }
    }

    /**
     * 시작 요청 플래그를 설정하고 StartupController를 실행하는 메서드
     */
    @Override
    public void onStartupRequested() {
        // This flag decides whether onConnected and onDisconnected re-enable the connect button.
        // It must be set before the controller starts.
        AppMetadata.startupRequested = true;
        new StartupController(this).start();
    }

    /**
     * 채팅 화면을 대기 상태로 전환하는 메서드
     */
    @Override
    public void onChatManagementAction() {
        // Any chat-management action sends the chat screen back to the waiting state.
        showWaitingState();
    }

    /**
     * 채팅 화면에 대한 상태를 "waiting"으로 변경
     */
    @Override
    public void showWaitingState() {
        // The state is set on the calling thread before the UI work is posted, so sendMessage and
        // onClick see "waiting" immediately.
        AppMetadata.chatState = "waiting";
        // UI 스레드에서 실행해야 하므로 runOnUiThread 메서드 사용
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ChatView 초기화
                chatView.clear();
                // 이미지 표시를 위한 클릭 리스너 설정
                chatView.setOnBubbleClickListener(new Message.OnBubbleClickListener() {
                    @Override
                    public void onClick(Message message) {
                        // Only picture bubbles respond to a tap; text and audio bubbles do
                        // nothing.
                        if (message.getType().equals(Message.Type.PICTURE)) {
                            // Launch full screen image activity
                            Intent intent = new Intent(MenuActivity.this, FullScreenImage.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("photo", message.getPicture());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
                // Visibility 설정 업데이트
                updateVisibilityByConfig();
            }
        });
    }

    /**
     * 상대방이 보낸 오디오 파일을 채팅 화면에 표시하는 메서드
     * 1. 파일 경로로 오디오 타입 Message 객체 생성
     * 2. ChatView에 수신 메시지로 추가
     */
    public void showReceivedAudio(String filePath) {
        // Builds the message as an incoming audio bubble from the partner, pointing at the local
        // file path.
        Message message;
        message = new Message.Builder()
                .setRight(false)
                .setUser(strangerUser)
                .setAudio(Uri.fromFile(new File(filePath)))
                .setType(Message.Type.AUDIO)
                .hideIcon(true)
                .build();
        // Incoming messages go through chatView.receive and outgoing ones through chatView.send. This
        // method uses the incoming path.
        chatView.receive(message);
    }

    /**
     * 채팅 메시지를 수신했을 때 처리 메서드
     * 1. UI 업데이트를 위해 runOnUiThread 사용
     * 2. Message 객체 생성
     * 3. 수신한 메시지를 채팅 뷰에 추가
     * 4. 채팅 뷰 스크롤을 마지막으로 이동
     */
    @Override
    public void onTextReceived(final String text) {
        // UI 업데이트를 위해 runOnUiThread 사용
        runOnUiThread(new Runnable() {
            // Text arrives on the XMPP thread, so the view is only touched inside runOnUiThread.
            @Override
            public void run() {
                // Message 객체 생성
                Message message;
                message = new Message.Builder()
                        .setUser(strangerUser) // 사용자 정보 설정
                        .setRight(false)
                        .setText(text) // 메시지 내용 설정
                        .hideIcon(true)
                        .build();
                chatView.receive(message); // 수신한 메시지를 채팅 뷰에 추가
                // 채팅 뷰 스크롤을 마지막으로 이동
                chatView.scrollToEnd();
            }
        });
    }

    /**
     * 이미지 메시지를 채팅 화면에 표시하는 메서드
     * 1. 본인이 보낸 경우 본인 메시지로 추가
     * 2. 상대방이 보낸 경우 로컬 파일 경로와 함께 수신 메시지로 추가
     */
    public void showPicture(String fileName, boolean fromSelf) {
        Message message;
        // A partner's file name is checked first, so it cannot resolve outside getFilesDir() once
        // ".jpg" is added, for example through "../". The user's own files skip the check because
        // this activity named them with a UUID.
        if (!fromSelf && !isInsideFilesDir(fileName)) {
            return;
        }
        if (fromSelf) {
            message = new Message.Builder()
                    .setRight(true)
                    .setUser(meUser)
                    .setPicture(fileName)
                    .setType(Message.Type.PICTURE)
                    .hideIcon(true)
                    .build();
            chatView.send(message);
        } else {
            // Incoming pictures also carry the local path getFilesDir()/name.jpg, which matches
            // the path isInsideFilesDir checks and where the download is expected to land.
            message = new Message.Builder()
                    .setRight(false)
                    .setUser(strangerUser)
                    .setPicture(fileName)
                    .setType(Message.Type.PICTURE)
                    .setPicturePath(getFilesDir() + "/" + fileName + ".jpg")
                    .hideIcon(true)
                    .build();
            chatView.receive(message);
        }
    }

    /**
     * 'onOhcChargeRequested()' 메서드
     * => OHC 충전 화면을 띄워주는 메서드
     * 1.Intent를 사용하여 OhcChargeActivity로 이동하는 Intent를 생성
     * 2.Intent와 함께 미디어 ID, 사용자 토큰, 콜백 URL을 전달
     * 3.생성한 Intent로 해당 액티비티를 시작
     * 4.상점 다이얼로그가 표시되어 있다면 dismiss() 메서드 호출
     */
    @Override
    public void onOhcChargeRequested() {
        // OhcChargeActivity reads the values it needs from the extras "mId", "etc2" and "etc3".
        // The user token goes in "etc2" so the charge can be credited to this user.
        Intent intent = new Intent(this, OhcChargeActivity.class);

        // 필수 속성
        intent.putExtra("mId", "YOUR_OHC_MEDIA_ID");
        intent.putExtra("etc2", getToken());                               // 서버에 등록된 유저구분 값(토큰 값 삽입)
        intent.putExtra("etc3", "http://charge-callback.example/point/ohc"); // CallBack URL

        startActivity(intent);

        if (shopDialog != null) {
            shopDialog.dismiss();
        }
    }

    /**
     * revealItemsLayout 표시 여부를 토글하는 메서드
     * 1. visibility 상태를 토글
     * 2. visibility 상태 변경에 따른 처리
     */
    public void toggleRevealItems() {
        // True means the layout is currently hidden, so this branch shows it.
        if (revealItemsHidden) {
            revealItemsLayout.setVisibility(View.VISIBLE);
            revealItemsHidden = false;
        } else {
            revealItemsLayout.setVisibility(View.GONE);
            revealItemsHidden = true;
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * 위치 정보 공유를 요청하는 대화 상자를 표시하는 메서드
     * 1. 사용자에게 대화 상자를 표시
     * 2. 사용자가 "수락" 버튼을 선택한 경우,
     *      -> GPSTracker 객체를 사용하여 위치 정보를 얻음 -> 얻은 위치 정보를 상대에게 전송
     * 3. 사용자가 "거부" 버튼을 선택한 경우,
     *      -> 요청 거부를 상대에게 전송 함
     * 4. 대화 상자 빌드 및 표시
     */
    public void showLocationDialog(Activity activity, String prompt, CharSequence content) {
        // The dialog is built on the activity passed in, but the GPS tracker uses mainActivity, so
        // both must be alive when the user taps a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (prompt != null) {
            builder.setTitle(prompt);
        }
        builder.setMessage(content);
        builder.setPositiveButton(resources.getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The location is read only when the user taps accept, so it is never collected
                // before the user agrees.
                GPSTracker gpsTracker = new GPSTracker(mainActivity);
                if (gpsTracker.canGetLocation()) {
                    double latitude = gpsTracker.getLatitude();
                    double longitude = gpsTracker.getLongitude();
                    // A latitude of exactly 0 is taken as "no fix". In that case a localized
                    // refusal is sent instead of coordinates.
                    if (latitude != 0) {
                        // saves location data
                        LocationData.getInstance().setLatitude(latitude);
                        LocationData.getInstance().setLongitude(longitude);
                        // sends location info
                        ChatMessage chatMessage = new ChatMessage(String.valueOf(latitude) + "," + String.valueOf(longitude), "location");
                        XMPPService.client.sendMessage(chatMessage, AppMetadata.partnerJid);
                    } else {
                        // sends location denial text message
                        ChatMessage chatMessage = new ChatMessage(resources.getString(R.string.declined), "location");
                        XMPPService.client.sendMessage(chatMessage, AppMetadata.partnerJid);
                    }
                    dialog.cancel();
                } else {
                    // Without a location provider the dialog stays open and the settings prompt
                    // appears, so the user can enable location and tap accept again.
                    gpsTracker.showSettingsAlert();
                }
            }
        });
        builder.setNegativeButton(resources.getString(R.string.decline), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 전송할 메시지 설정
                String message = "declined";
                ChatMessage chatMessage = new ChatMessage(message, "location");
                // 메시지 전송
                XMPPService.client.sendMessage(chatMessage, AppMetadata.partnerJid);
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * StartupController가 성공적으로 시작되었을 때 성공 메시지를 출력하는 메서드
     */
    @Override
    public void onStartupSuccess() {
        System.out.println("Startup Completed");
    }

    /**
     * onNasWallRequested() 메서드
     * => 나스 월 광고 표시를 위한 요청을 처리하는 메서드
     * 1. hasPermissions() 메서드로 권한이 있는지 확인
     * 2. 권한이 없고 Android 6 (Marshmallow) 이상이면 권한을 요청
     */
    @Override
    public void onNasWallRequested() {
        // NASWall needs both permissions checked by hasPermissions. Without them, the permissions
        // are requested and the wall is not opened in this call, so the user has to ask again once
        // they are granted.
        if (hasPermissions()) {
            NASWall.init(this, false);
            NASWall.open(this, getToken());
            if (shopDialog != null) {
                shopDialog.dismiss();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE},100);
            }
        }
    }

    /**
     * GET_ACCOUNTS, READ_PHONE_STATE 권한이 부여 되어 있는지 확인하는 함수
     * 권한이 부여 되어 있는 경우(또는 Android 6 미만인 경우) true, 부여 되어 있지 않은 경우 false 반환
     */
    protected boolean hasPermissions() {
        // Starts as true because below Android 6 permissions are granted at install time.
        boolean canGetDeviceID = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            canGetDeviceID = checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS)
                    ==PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                    ==PackageManager.PERMISSION_GRANTED;
        }
        return canGetDeviceID;
    }

    @Override
    public void onStartupFailure() {

    }

    @Override
    public void onPurchaseSuccess() {
    }

    /**
     * onEltetecRequested() 메서드
     * => 핀크럭스 광고 표시를 위한 요청을 처리하는 메서드
     * 1. 핀크럭스 SDK 초기화: EltetecOfferwall.getInstance().init()를 사용하여 핀크럭스 SDK를 초기화
     * 2. 핀크럭스 Activity 생성: startEltetecOfferwallActivity()
     * 3. 표시했던 상점 다이얼로그 닫기
     */
    @Override
    public void onEltetecRequested() {
        // The offerwall is initialised with the user token on every request, before the activity
        // is started.
        EltetecOfferwall.getInstance().init(this, "YOUR_ELTETEC_PUBKEY", getToken());
        EltetecOfferwall.getInstance().startEltetecOfferwallActivity(this);
        if (shopDialog != null) {
            shopDialog.dismiss();
        }
    }

    /**
     * 상대방이 보낸 이미지 파일을 다운로드하는 메서드
     */
    @Override
    public void onImageDownloadRequested(String fileName) {
        // Downloads requested by the partner are refused when the name would resolve outside the
        // files directory.
        if (!isInsideFilesDir(fileName)) {
            return;
        }
        new DownloadTask(this, false).execute(fileName, AppMetadata.partnerJid);
    }

    /**
     * 수신한 이미지 파일 이름이 앱의 files 디렉터리 안을 가리키는지 확인하는 메서드
     */
    private boolean isInsideFilesDir(String fileName) {
        try {
            // The trailing separator stops a sibling directory such as "files2" from passing the
            // prefix test.
            String base = getFilesDir().getCanonicalPath() + File.separator;
            // The name is resolved exactly as it will be stored, with ".jpg" added, and then made
            // canonical so any "..", ".", or symlinks are followed before the prefix comparison.
            return new File(getFilesDir(), fileName + ".jpg").getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If the path cannot be resolved, the name is treated as outside the directory.
            return false;
        }
    }

    /**
     * 로그인 성공 후 실행되는 작업들을 정의한 메서드
     * 1. 로그인 상태 변경: loggedIn 변수를 true로 변경하여 로그인 상태를 저장.
     * 2. 채팅 상태를 대기 상태로 전환.
     * 3. XMPPService 바인딩.
     * 4. Time Ticket 관리 시작: 타이머를 사용하여 Time Ticket 정보를 주기적으로 업데이트.
     * 5. 첫 로그인 시 안내 레이아웃 표시.
     * 6. 네비게이션 성별 이미지 설정: 사용자의 성별에 따라 네비게이션 성별 이미지를 설정.
     * 7. BrabelorSession 초기화: Brabelor 광고 세션을 초기화하고 사용자 ID를 설정.
     */
    @Override
    public void onLoginSuccess() {
        // 로그인 상태 변경
        loggedIn = true;
        // The waiting screen is shown before the service is bound, so the UI is ready before XMPP
        // callbacks arrive.
        showWaitingState();
        // XMPPService 바인딩
        bindXmppService();
        // 타임 토큰 관리 시작
        if (timeTokenTimer != null) {
            timeTokenTimer.cancel();
        }
        timeTokenTimer = new Timer();
        // It refreshes the points and time display every second, starting 100 ms after login,
        // until the next login or onDestroy cancels it.
        timeTokenTimer.schedule(new TimeTokenTask(), 100, 1000);
        // 첫 로그인 여부 확인
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String firstLogin = sharedPreferences.getString("FirstLogin", "");
        // An empty value means the onboarding overlay has never been shown. Any non-empty value
        // stored after that keeps it hidden on later logins.
        if (firstLogin.equals("")) {
            // 첫 로그인 시 안내 레이아웃 표시 및 처리
            sharedPreferences.edit().putString("FirstLogin", "k").commit();
            mDimLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.dimCloseLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDimLayout.setVisibility(View.GONE);
                }
            });
        }
        // 네비게이션 성별 이미지 설정
        if (this.navGenderImage != null) {
            SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            String gender = sp.getString("Gender", "Unknown");
            // Any stored gender other than "male" or "female", including the "Unknown" default,
            // gets the foreigner image.
            if (gender.equals("male")) {
                this.navGenderImage.setBackground(this.resources.getDrawable(R.drawable.boy_01));
            } else if (gender.equals("female")) {
                this.navGenderImage.setBackground(this.resources.getDrawable(R.drawable.girl_01));
            } else {
                this.navGenderImage.setBackground(this.resources.getDrawable(R.drawable.foreigner_01));
            }
        }
        // BrabelorSession 초기화 및 사용자 ID 설정
        BrabelorSession.init(this);
        // Brabelor is keyed by the same stored token the other offerwalls use.
        BrabelorSession.setUserId(getToken());
    }

    /**
     * 보유 포인트와 남은 타임 토큰 시간을 화면에 갱신하는 메서드
     */
    @Override
    public void onPurchaseFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Remaining seconds equal start (in ms) plus duration (in s) times 1000, minus
                // now, divided by 1000. For example, a start 60 000 ms ago with a 300 s duration
                // leaves 240 s.
                long remainingTime = (PremiumFeaturesData.getInstance().getStartTime()
                        + PremiumFeaturesData.getInstance().getDurationSeconds() * 1000L
                        - System.currentTimeMillis()) / 1000L;
                long remainingPoint = PremiumFeaturesData.getInstance().getLastSyncTime();
                // Once the token has expired the display stops at 0 instead of going negative.
                long shownTime = remainingTime < 0 ? 0 : remainingTime;
                // The (int) cast truncates a point value above Integer.MAX_VALUE.
                pointText.setText(OfferwallUtils.formatNumber((int) remainingPoint));
                timeTicketText.setText(Long.toString(shownTime));
            }
        });
    }


    @Override
    public void onIveOfferwallRequested() {
        // The Ive offerwall is keyed by the stored user token.
        IveOfferwall.openActivity(this, new IveOfferwall.UserData(getToken()));
        if (shopDialog != null) {
            shopDialog.dismiss();
        }
    }

    /**
     * 연결이 끊겼을 때 호출 되는 메서드
     * 1. 상태를 "disconnected"로 설정
     * 2. UI 스레드에서 연결이 끊겼음을 사용자에게 알리는 동작 수행
     */
    @Override
    public void onDisconnected() {
        // 연결 상태를 disconnected로 설정
        AppMetadata.chatState = "disconnected";
        // UI 스레드에서 동작 수행
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 연결이 끊겼다는 시스템 메시지를 생성하고 UI에 표시
                Message message = new Message.Builder()
                        .setStatus(true)
                        .setText(resources.getString(R.string.disconnected))
                        .build();
                chatView.send(message);
                // 연결 버튼을 활성화하여 다시 연결할 수 있도록 함
                if (AppMetadata.startupRequested) {
                    connectButton.setEnabled(true);
                }
                // A spare page is added before paging is enabled, so there is a page to swipe to
                // when looking for a new partner.
                ensureConversationPage();
                viewPager.setPagingEnabled(true);
            }
        });
    }

    /**
     * 상대방의 위치 정보를 받았을 때 거리를 표시하는 메서드
     * 1. 자신의 위치 정보 가져옴
     * 2. 상대방과의 거리 계산
     * 3. 사용자에게 거리 표시
     * 4. 프리미엄 기능 업데이트
     */
    @Override
    public void onPartnerLocationReceived(final double latitude, final double longitude) {
        // A latitude of exactly 0 means the partner did not send a usable location, so no dialog
        // is shown.
        if (latitude != 0) {
            // UI 스레드에서 동작 수행
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 대화 상자 빌더 사용하여 대화 상자 설정
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
                    // 자신의 위치 정보 가져오기
                    double myLatitude = LocationData.getInstance().getLatitude();
                    double myLongitude = LocationData.getInstance().getLongitude();
                    // 거리 계산
                    double distanceInKm = LocationUtils.distance(
                            myLatitude,
                            myLongitude,
                            latitude,
                            longitude);
                    // 거리 정보를 포함한 대화 상자 설정
                    dialogBuilder.setTitle(resources.getString(R.string.confirm_distance_check));
                    dialogBuilder.setMessage(resources.getString(R.string.confirm_distance_check_stranger) +
                            distanceInKm +
                            resources.getString(R.string.confirm_distance_check_km))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    // 대화 상자 생성 및 표시
                    AlertDialog dialogBox = dialogBuilder.create();
                    dialogBox.show();
                    // 프리미엄 기능 업데이트
                    if (!PremiumFeaturesData.getInstance().isActive()) {
                        // For non-premium users the distance-check cost is taken from the stored
                        // value, but only while it is above 0. A cost larger than the balance can
                        // push it below 0.
                        if (PremiumFeaturesData.getInstance().getLastSyncTime() > 0) {
                            PremiumFeaturesData.getInstance().setLastSyncTime(
                                    PremiumFeaturesData.getInstance().getLastSyncTime() -
                                            PremiumFeaturesConfigData.getInstance().getConfirmDistanceConfig().getPointsRequired());
                        }
                    }
                    // The server is told about the distance check with our own coordinates, not
                    // the partner's.
                    PremiumServiceController controller = new PremiumServiceController();
                    controller.confirmDistance(
                            myLatitude,
                            myLongitude);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * onDeclined() 메서드
     * => 상대방이 위치 공유를 거절했음을 알리는 대화 상자를 생성하고 표시
     * 1. 대화 상자 빌더 생성 및 설정, 표시
     * 2. 사용 가능 여부 확인
     */
    @Override
    public void onDeclined() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MenuActivity.this);
                dialogBuilder.setTitle(resources.getString(R.string.confirm_declined));
                dialogBuilder.setMessage(resources.getString(R.string.confirm_declined_desc));
                dialogBuilder.setPositiveButton(resources.getString(R.string.ok), null);
                dialogBuilder.show();
                // Checks availability
                PremiumServiceController controller = new PremiumServiceController();
                // After a refusal, availability is checked again so the premium state is
                // refreshed.
                controller.checkAvailability();
            }
        });
    }

    /**
     * 거리 확인 요청을 받았을 때 호출되는 메서드
     * => UI 스레드에서 위치 요청 다이얼로그를 표시.
     */
    @Override
    public void onConfirmDistanceRequested() {
        // 위치 요청 다이얼로그 표시
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLocationDialog(mainActivity, resources.getString(R.string.confirm_distance), resources.getString(R.string.confirm_distance_desc));
            }
        });

    }

    /**
     * 오디오 다운로드 기능을 처리하는 메서드
     * 1. 비동기 작업으로 오디오 다운로드 수행
     * 2. 다운로드 할 오디오 파일 이름과 상대방 ID를 DownloadAudioTask에 전달
     */
    @Override
    public void onAudioDownloadRequested(String objectId) {
        // 비동기 작업으로 오디오 다운로드 수행
        new DownloadAudioTask(this).execute(objectId, AppMetadata.partnerJid);
    }

    /**
     * Torleza 광고 리스트를 표시하는 메서드
     * 1. Torleza 광고 리스트 표시: FlexTools.FlexAdList()를 사용하여 광고 리스트를 표시
     * 2. shopDialog가 null이 아닌 경우 dismiss()를 호출하여 다이얼로그를 닫음
     */
    @Override
    public void onFlexAdsRequested() {
        // The Flex ad list is opened with the user token.
        FlexTools.FlexAdList(this, null, getToken(), "SENSOR");
        if (shopDialog != null)
            shopDialog.dismiss();
    }

    /**
     * 채팅 방에 대한 연결이 성공적으로 이루어졌을 때 호출되는 메서드
     * 1. UI 업데이트를 위해 runOnUiThread()를 사용.
     * 2. 채팅 뷰 초기화: ChatView를 초기화.
     * 3. 로딩 레이아웃 숨기기: 로딩 레이아웃을 숨김.
     * 4. 연결 성공 메시지 표시: 연결 성공 메시지를 채팅 뷰에 표시.
     * 5. 시작 요청이 된 경우 연결 버튼 활성화.
     * 6. 채팅 페이지 스크롤 활성화: 채팅 페이지의 스크롤을 활성화.
     * 7. PremiumServiceController를 사용하여 사용 가능 여부 확인.
     */
    @Override
    public void onConnected() {
        // UI 업데이트를 위해 runOnUiThread 사용
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ChatView 초기화
                chatView.clear();
                // 로딩 레이아웃 숨기기
                loadingLayout.setVisibility(View.GONE);
                // 연결 성공 메시지 생성 및 채팅 뷰에 추가
                Message message = new Message.Builder()
                        .setStatus(true)
                        .setText(resources.getString(R.string.connected))
                        .build();
                // The bubble listener is set again after chatView.clear() resets the view, so tapping
                // a picture still opens it full screen.
                chatView.setOnBubbleClickListener(new Message.OnBubbleClickListener() {
                    @Override
                    public void onClick(Message message) {
                        if (message.getType().equals(Message.Type.PICTURE)) {
                            // Launch full screen image activity
                            Intent intent = new Intent(MenuActivity.this, FullScreenImage.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("photo", message.getPicture());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
                chatView.send(message);
                // 연결 버튼 활성화
                if (AppMetadata.startupRequested) {
                    mainActivity.connectButton.setEnabled(true);
                }
                // 채팅 페이지 스크롤 활성화
                viewPager.setPagingEnabled(true);

                // A spare page is kept ready while connected, so the user can swipe to a new
                // partner.
                ensureConversationPage();
            }
        });
        // 연결 상태를 connected로 설정
        AppMetadata.chatState = "connected";
        // 사용 가능 여부 확인
        PremiumServiceController controller = new PremiumServiceController();
        controller.checkAvailability();
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false means the tapped menu item is not shown as selected. The drawer simply
        // closes.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * 녹음한 오디오를 전송하는 메서드
     * 1. Message 객체 생성 후 채팅 뷰에 표시
     * 2. UploadAudioTask로 업로드
     */
    @Override
    public void onAudioReady(Uri audioUri) {
        Message message = new Message.Builder()
                .setUser(meUser)
                .setRight(true)
                .setAudio(audioUri)
                .setType(Message.Type.AUDIO)
                .hideIcon(true)
                .build();
        // The bubble is shown before the upload starts. UploadAudioTask gets the message and the
        // view, which it can use to update the bubble.
        chatView.send(message);
        new UploadAudioTask(this, message, chatView).execute(audioUri.getPath());
    }

    /**
     * 로그인 중 오류가 발생했을 때 호출되는 메서드
     * 1. 로그인 오류 메시지 표시
     * 2. 로그인 시작 메서드 호출
     */
    @Override
    public void onLoginError(String message) {
        // A null error is ignored, so only errors with a message retry the login.
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            // Each error with a message restarts the whole login flow, so repeated failures keep
            // looping through the toast and startLogin.
            startLogin();
        }
    }

    /**
     * @OnClick => ButterKnife 에서 제공하는 어노테이션으로 'ButterKnife.bind(this)' 호출 시 클릭 리스너가 연결된다.
     */
    @OnClick({R.id.cartShop, R.id.filterLayout, R.id.timeTicket, R.id.title, R.id.naviLayout})
    protected void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.naviLayout:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            // Every shop-related header element opens the same shop dialog.
            case R.id.cartShop:
            case R.id.timeTicket:
            case R.id.filterLayout:
            case R.id.title:
                showShopDialog();
        }
    }

    /**
     * 사용자가 선택한 이미지를 가져와서 처리하는 메서드
     * 1. 이미지 리사이징: 이미지의 크기가 너무 크다면 너비 320pixel에 맞게 리사이징
     * 2. 로컬 저장소에 이미지 저장
     * 3. 업로드 태스크 실행
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        // Only the gallery request reads a picked image. Any other result leaves bitmap null, so
        // nothing below runs.
        if (requestCode == Attachment.REQUEST_GALLERY) {
            try {
                // data can be null when the picker is cancelled. The resulting exception is
                // swallowed here and bitmap stays null.
                bitmap = MediaStore.Images.Media.getBitmap(
                        MenuActivity.this.getApplicationContext().getContentResolver(),
                        data.getData());
            } catch (Exception e) {
            }
        }

        if (bitmap != null) {
            System.out.println(bitmap.getByteCount());
            // The random UUID name is also what lets showPicture skip the directory check for the
            // user's own pictures.
            String fileName = UUID.randomUUID().toString() + ".jpg";

            try {
                // Images over 1 000 000 bytes of pixel data are scaled to 320 px wide, keeping the
                // aspect ratio. For example, 4000×3000 becomes 320×240.
                if (bitmap.getByteCount() > 1000000) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 320, Math.round(320 / ((float) bitmap.getWidth() / (float) bitmap.getHeight())), false);
                }
                System.out.println(bitmap.getByteCount());
                // A very tall image can still be over the limit after scaling; it is then rejected
                // with a dialog instead of being uploaded.
                if (bitmap.getByteCount() > 1000000) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle("Large Image");
                    dialogBuilder.setMessage("Please upload smaller size image");
                    dialogBuilder.setPositiveButton("OK", null);
                    dialogBuilder.show();
                } else {
                    File f = new File(this.getFilesDir(), fileName);
                    FileOutputStream fo = new FileOutputStream(f);
                    // The upload task is started straight after compress returns, because it reads
                    // the saved file by name from getFilesDir().
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                    new UploadTask(this).execute(fileName);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 뒤로 가기 버튼 누를 때 이벤트 처리하는 메서드
     * 1. 현재 시간을 얻어옴
     * 2. 마지막으로 뒤로 가기 버튼을 누른 시간과 비교하여 3초 내에 다시 누를 경우 앱 종료
     * 3. 그렇지 않으면, 다시 한번 뒤로 가기 버튼을 누를 시 앱이 종료된다는 Toast 메시지 출력
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        long gap = currentTime - lastBackPressTime;

        // The app exits only on a second press within 3000 ms of the first. A negative gap, from
        // the clock moving backwards, counts as a first press.
        if (0 <= gap && backPressIntervalMs >= gap) {
            super.onBackPressed();
        } else {
            lastBackPressTime = currentTime;
            Toast.makeText(getApplicationContext(), "뒤로가기 버튼 한번 더 누르시면 앱이 종료됩니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * View 클릭 이벤트 수신하는 메서드
     * 1. 클릭이 되었을 경우 사진/오디오 선택 Button 을 감추는 함수
     * 2. 클릭된 버튼에 따라 작업 수행
     * 3. 네비게이션 드로어 항목인 경우 드로어를 닫음
     */
    @Override
    public void onClick(View view) {
        // Any click hides the attachment row first, even clicks that are ignored below.
        hideRevealItems();
        //갤러리 버튼 처리 로직
        final Attachment attachment = new Attachment(this);
        Dialog dialog;
        switch (view.getId()) {
            case R.id.gallery_img_btn:
                // Attachments and audio are only offered once a partner is connected.
                if (AppMetadata.chatState.equals("connected")) {
                    attachment.openGallery();
                }
                return;
            case R.id.audio_img_btn:
                if (AppMetadata.chatState.equals("connected")) {
                    AudioPopupUI audioUI = new AudioPopupUI(this);
                    audioUI.show();
                }
                return;
            case R.id.gender:
                // Cases that return here skip the drawer close at the end, because these views
                // live in the chat page, not in the drawer.
                dialog = new FilterGenderDialog(mainActivity, R.style.PopupDialog);
                dialog.show();
                return;
            case R.id.radius:
                dialog = new FilterRadiusDialog(mainActivity, R.style.PopupDialog);
                dialog.show();
                return;
            case R.id.distacne:
                dialog = new FilterDistanceDialog(mainActivity, R.style.PopupDialog);
                dialog.show();
                return;
            case R.id.drawer_point:
                showShopDialog();
                break;
            case R.id.drawer_invite:
                shareText("\ub0af\uc120\uc774\uc640\uc758\ube44\ubc00", "https://play.google.com/store/apps/details?id=" + getPackageName(), "친구초대");
                break;
            case R.id.drawer_review:
                final String appName = getPackageName();
                try {
                    // The store app is tried first, and the browser page is the fallback when no
                    // activity handles market URIs.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }
                break;
            case R.id.drawer_qna:
                // The field keeps only the newest QnA dialog, and the close listeners dismiss that
                // one.
                qnaDialog = new Dialog(this, R.style.PopupDialog);
                qnaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                qnaDialog.setContentView(R.layout.dialog_qna);

                qnaDialog.findViewById(R.id.closeLayout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                qnaDialog.dismiss();
                            }
                        });

                qnaDialog.findViewById(R.id.close).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                qnaDialog.dismiss();
                            }
                        });

                qnaDialog.findViewById(R.id.qnaRegi).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                qnaDialog.dismiss();
                                QuestionDialog qDialog = new QuestionDialog(MenuActivity.this, R.style.PopupDialog);
                                qDialog.show();
                            }
                        });

                qnaDialog.findViewById(R.id.qnaList).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                qnaDialog.dismiss();
                                AnswerDialog adialog = new AnswerDialog(MenuActivity.this, R.style.PopupDialog);
                                adialog.show();
                            }
                        });
                qnaDialog.show();
                break;
            case R.id.drawer_version:
                Toast.makeText(getApplicationContext(), "최신 버전입니다.", Toast.LENGTH_LONG).show();
                break;
            // Unknown views return early, so the drawer is only closed for drawer items.
            default:
                return;
        }
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * 애플리케이션 시작 시, 사용자 인터페이스를 초기화하고 필요한 설정을 수행하는 코드
     * @param bundle 사용자 인터페이스를 저장하고 복원하는 데 사용되는 Bundle 객체
     * 1. 테마 적용, 상태바 설정, 액티비티의 레이아웃 설정
     * 2. 버터 나이프를 초기화 하고 mainActivity를 현재 액티비티로 설정
     * 3. 툴바를 초기화 및 숨김
     * 4. 네비게이션 드로어 설정하고 네비게이션 드로어에 아이템 선택 리스너 설정
     * 5. 헤더 뷰 초기화 및 설정
     * 6. 사용자 성별에 따라 성별 이미지 변경
     * 7. 채팅 화면 및 ViewPager 설정
     * 8. 버전 확인 및 권한 확인
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // The theme must be applied before super.onCreate and setContentView, or the views are
        // inflated with the default theme.
        applyTheme();
        checkSignatures();

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;

        // 상태바 배경색을 바꾸기 위해 반투명 상태바 플래그를 지우고 시스템 바 배경 그리기 플래그를 추가
        Window w = getWindow();
        // The translucent flag has to be cleared and the system-bar flag added, or
        // setStatusBarColor has no effect.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(getResources().getColor(R.color.black));

        super.onCreate(bundle);
        // 액티비티의 레이아웃 설정
        setContentView(R.layout.activity_main);
        // ButterKnife.bind must follow setContentView, so that mDrawerLayout, mDimLayout and the
        // @OnClick targets exist.
        ButterKnife.bind(this);
        mainActivity = this;
        // 툴바 초기화 및 설정
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 툴바 숨김
        toolbar.setVisibility(View.GONE);
        // 네비게이션 드로어 설정
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // 네비게이션 드로어에 아이템 선택 리스너 설정
        navigationView.setNavigationItemSelectedListener(this);
        // 메뉴 아이템의 아이콘 색상 설정
        navigationView.setItemIconTintList(null);
        // 헤더 뷰 초기화 및 설정
        View header = navigationView.inflateHeaderView(R.layout.nav_header_main);
        this.navPointText = (TextView) header.findViewById(R.id.point);
        this.navTimeTicketText = (TextView) header.findViewById(R.id.timeTicket);
        this.navGenderImage = (ImageView) header.findViewById(R.id.gender);
        header.findViewById(R.id.drawer_point).setOnClickListener(this);
        header.findViewById(R.id.drawer_invite).setOnClickListener(this);
        header.findViewById(R.id.drawer_review).setOnClickListener(this);
        header.findViewById(R.id.drawer_qna).setOnClickListener(this);
        header.findViewById(R.id.drawer_version).setOnClickListener(this);
        // resources must be set before the gender image below and the User rebuilding that follow,
        // since both read from it.
        this.resources = this.getResources();
        // 사용자 성별에 따라 성별 이미지 변경
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String gender = sp.getString("Gender", "Unknown");
        if(gender.equals("male")) {
            this.navGenderImage.setBackground(this.resources.getDrawable(R.drawable.boy_01));
        } else if(gender.equals("female")) {
            this.navGenderImage.setBackground(this.resources.getDrawable(R.drawable.girl_01));
        } else {
            this.navGenderImage.setBackground(this.resources.getDrawable(R.drawable.foreigner_01));
        }
        // 다국어 처리를 위한 사용자 정보 설정
        strangerUser = new User(1, resources.getString(R.string.stranger), null);
        meUser = new User(0, resources.getString(R.string.me), null);
        // 결제 매니저 초기화
        BillingManager.connect(this);
        // 앱 메타데이터 초기화
        AppMetadata.setHeaders(this);
        // ViewPager 및 PagerAdapter 초기화
        pagerAdapter = new ChatFragmentsPagerAdapter();
        viewPager = (RChatViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        // The first chat page is inflated by hand and added to the adapter, so chatView refers to
        // page 0.
        conversationLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.conversation_view, null);
        chatView = (ChatView) conversationLayout.findViewById(R.id.chat_view);
        chatView.setOnLoadingListener(this);
        //메세지 전송시 이벤트
        chatView.setOnClickSendButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        //메세지 전송 Layout (사진/음성 전송) 포함 이벤트
        chatView.setOnClickOptionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatView.hideKeyboard();
                toggleRevealItems();  //사진/음성 전송 버튼이 있는 레이아웃을 토글한다.
            }
        });
        //사진이미지 클릭시 이벤트 처리
        chatView.setOnBubbleClickListener(new Message.OnBubbleClickListener() {
            @Override
            public void onClick(Message message) {
                if (message.getType().equals(Message.Type.PICTURE)) {
                    // Launch full screen image activity
                    Intent intent = new Intent(MenuActivity.this, FullScreenImage.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("photo", message.getPicture());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        //글씨크기조절
        chatView.setTextSize(getFontSize());
        //배경조절
        chatView.setBackgroundColor(getBackgroundColor());

        EditText editText = (EditText)chatView.findViewById(R.id.message_edit_text);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        sendMessage();
                        return true;
                    default:
                        return false;
                }
            }
        });
        //메세지 전송화면 viewPager
        pagerAdapter.addPage(conversationLayout);
        pagerAdapter.notifyDataSetChanged();

        timeTicketText = (TextView) findViewById(R.id.timeTicket);
        pointText = (TextView) findViewById(R.id.point);
        // Login starts before the page listener and connect button are set up. Its callbacks post
        // to the UI thread, so they run after onCreate finishes.
        startLogin();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
            @Override
            public void onPageSelected(int position) {
                // Swiping forward deletes the page left behind, so the page the user is now on
                // becomes index 0 and the adapter never grows past two pages.
                if (position > 0) {
                    if (pagerAdapter.getPage(position - 1) != null)
                        pagerAdapter.removePage(viewPager, position - 1);
                }
                // Every view reference and listener is bound again, because the old page and its
                // ChatView have been thrown away.
                conversationLayout = (LinearLayout) pagerAdapter.getPage(0);
                chatView = (ChatView) conversationLayout.findViewById(R.id.chat_view);
                //메세지 전송시 이벤트
                chatView.setOnClickSendButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage();
                    }
                });
                //메세지 전송 Layout (사진/음성 전송) 포함 이벤트
                chatView.setOnClickOptionButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatView.hideKeyboard();
                        toggleRevealItems();  //사진/음성 전송 버튼이 있는 레이아웃을 토글한다.
                    }
                });
                //사진이미지 클릭시 이벤트 처리
                chatView.setOnBubbleClickListener(new Message.OnBubbleClickListener() {
                    @Override
                    public void onClick(Message message) {
                        if (message.getType().equals(Message.Type.PICTURE)) {
                            // Launch full screen image activity
                            Intent intent = new Intent(MenuActivity.this, FullScreenImage.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("photo", message.getPicture());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
                //글씨크기조절
                chatView.setTextSize(getFontSize());
                //배경조절
                chatView.setBackgroundColor(getBackgroundColor());

                //음성 & 사진 전송 버튼 포함 LayOut
                revealItemsLayout = (LinearLayout) conversationLayout.findViewById(R.id.reveal_items);
                revealItemsLayout.setVisibility(View.GONE);
                loadingLayout = (LinearLayout) conversationLayout.findViewById(R.id.loadingLayout);
                // Each new page starts in the loading state until onConnected hides it.
                loadingLayout.setVisibility(View.VISIBLE);
                Animation rotate = AnimationUtils.loadAnimation(MenuActivity.this, R.anim.rotate);
                conversationLayout.findViewById(R.id.progress).setAnimation(rotate);
                //사진/음성 전송 버튼
                galleryButton = (ImageButton) conversationLayout.findViewById(R.id.gallery_img_btn);
                photoButton = (ImageButton) conversationLayout.findViewById(R.id.photo_img_btn);
                audioButton = (ImageButton) conversationLayout.findViewById(R.id.audio_img_btn);
                //필터 이미지
                genderImage = (ImageView) conversationLayout.findViewById(R.id.gender);
                genderImage.setOnClickListener(mainActivity);
                radiusImage = (ImageView)conversationLayout.findViewById(R.id.radius);
                radiusImage.setOnClickListener(mainActivity);
                distanceImage = (ImageView)conversationLayout.findViewById(R.id.distacne);
                distanceImage.setOnClickListener(mainActivity);

                galleryButton.setOnClickListener(mainActivity);
                photoButton.setOnClickListener(mainActivity);
                audioButton.setOnClickListener(mainActivity);
                viewPager.setPagingEnabled(true);

                ChatManagementController controller = new ChatManagementController();
                controller.setUiListener(mainActivity);
                // Before looking for a new partner, the old one is sent a "disconnected" message
                // carrying our user token.
                if (AppMetadata.partnerJid != null) {
                    ChatMessage chatMessage = new ChatMessage(HeaderUtil.headers.get("user_token"), "disconnected");
                    XMPPService.client.sendMessage(chatMessage, AppMetadata.partnerJid);
                }
                // "NONE" marks that there is no partner. sendMessage refuses to send while it is
                // set.
                AppMetadata.partnerJid = "NONE";

                EditText editText = (EditText)chatView.findViewById(R.id.message_edit_text);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        switch (actionId) {
                            case EditorInfo.IME_ACTION_SEND:
                                sendMessage();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                // The filters are checked against the points before connecting, so an unaffordable
                // filter is reset to "random" before it is sent.
                updateVisibilityByConfig();
                controller.connectWithPremiumFeatures(AppMetadata.distanceFilter, AppMetadata.genderFilter);
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The connect button starts disabled. It is enabled only through onConnected or
        // onDisconnected once startup has been requested.
        setupConnectButton();

        //음성 & 사진 전송 버튼 포함 LayOut
        revealItemsLayout = (LinearLayout) conversationLayout.findViewById(R.id.reveal_items);
        revealItemsLayout.setVisibility(View.GONE);
        loadingLayout = (LinearLayout) conversationLayout.findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        conversationLayout.findViewById(R.id.progress).setAnimation(rotate);

        //사진/음성 전송 버튼
        galleryButton = (ImageButton) conversationLayout.findViewById(R.id.gallery_img_btn);
        photoButton = (ImageButton) conversationLayout.findViewById(R.id.photo_img_btn);
        audioButton = (ImageButton) conversationLayout.findViewById(R.id.audio_img_btn);
        galleryButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        //필터 이미지
        genderImage = (ImageView) conversationLayout.findViewById(R.id.gender);
        genderImage.setOnClickListener(this);
        radiusImage = (ImageView)conversationLayout.findViewById(R.id.radius);
        radiusImage.setOnClickListener(this);
        distanceImage = (ImageView)conversationLayout.findViewById(R.id.distacne);
        distanceImage.setOnClickListener(this);

        // 버전확인 및 권한설정
        if (currentApiVersion >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.GET_ACCOUNTS,  // 계정정보 읽기
                        Manifest.permission.READ_PHONE_STATE,  // 전화 상태 읽기
                        Manifest.permission.READ_MEDIA_IMAGES  // 미디어 이미지 읽기
                }, 100);
            }
        } else if (currentApiVersion >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.GET_ACCOUNTS,  // 계정정보 읽기
                        Manifest.permission.READ_PHONE_STATE,  // 전화 상태 읽기
                        Manifest.permission.WRITE_EXTERNAL_STORAGE  // 외부 저장소 쓰기
                }, 100);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 500) {
            // 요청이 중단되면 grantResults가 비어 있을 수 있다
            int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            if (requestCode == 500 && grantResults.length > 0 && result == PackageManager.PERMISSION_GRANTED) {
                AudioPopupUI audioPopupUI = new AudioPopupUI(this);
                audioPopupUI.show();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //배경조절
        chatView.setBackgroundColor(getBackgroundColor());
        //글씨크기조절
        chatView.setTextSize(getFontSize());
    }

    @Override
    protected void onResume() {
        applyTheme();
        // Availability is checked only after login, because the controller depends on the login
        // session.
        if (loggedIn) {
            premiumFeatures = PremiumFeaturesData.getInstance();
            PremiumServiceController controller = new PremiumServiceController();
            controller.setUiListener(new PremiumServiceUIListener() {
                @Override
                public void onAvailabilityLoaded() {

                }

                @Override
                public void onConfigLoaded() {

                }
            });
            controller.checkAvailability();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 타임 토큰 타이머 종료
        if (timeTokenTimer != null) {
            timeTokenTimer.cancel();
        }
        super.onDestroy();
    }

    // 페이지가 하나 이하이면 새 채팅 페이지를 추가
    public void ensureConversationPage() {
        // Keeps at least two pages, so the user always has a next page to swipe to.
        if (pagerAdapter.getCount() <= 1) {
            LinearLayout convoLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.conversation_view, null);
            pagerAdapter.addPage(convoLayout);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * XMPPService에 바인딩하는 메서드
     * 1. XMPPService에 바인딩하기 위한 Intent 생성
     * 2. bindService() 메서드를 사용하여 XMPPService와 serviceConnection 객체를 연결
     */
    void bindXmppService() {
        // XMPPService 바인딩 시작
        Intent intent = new Intent(this, XMPPService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. This is called once per login
        // success.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /** XMPPService 연결 상태 관리
     * 1. onServiceConnected() -> XMPPService와의 연결이 성공할 때 호출 되며, 클라이언트의 UI 리스너를 이 액티비티로 설정
     * 2. onServiceDisconnected() -> XMPPService와의 연결이 해제 될 때 호출 됨
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            xmppService = (XMPPService) ((LocalBinder) iBinder).getReference();
            // XMPP callbacks reach this activity only after this line runs. Anything the client
            // receives before that is not seen by this activity.
            XMPPService.client.uiListener = mainActivity;
            serviceBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            xmppService = null;
            serviceBound = false;
        }
    };
    /**
     * Application's background color style setting
     * @return int
     * Background color setting
     */
    public int getBackgroundColor() {
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Returns 1 when no background has been saved.
        int color = sp.getInt("Background", 1);
        return color;
    }

    /**
     * Application's font size setting
     * @return int
     * 3 * (saved font level) + 12
     */
    public int getFontSize() {
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String sValue = sp.getString("Font", "0");

        // Font level 0 gives 12, 1 gives 15, and 2 gives 18. A stored value that is not a number
        // throws NumberFormatException.
        return  3*Integer.valueOf(sValue) + 12;
    }

    /**
     * 채팅 방에 연결 버튼이 클릭 되는 경우를 처리하는 메서드
     * 1. 연결 버튼 초기화 및 비활성화
     * 2. 버튼 클릭 이벤트 설정
     * 3. 기존 상대가 있으면 연결 종료 메시지 전송 후 새로 연결
     * 4. 연결 버튼 비활성화
     */
    public void setupConnectButton() {
        connectButton = (Button) findViewById(R.id.connect_button);
        // The button stays disabled until onConnected or onDisconnected enables it, which stops a
        // second connect while one is in progress.
        connectButton.setEnabled(false);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ChatManagementController controller = new ChatManagementController();
                controller.setUiListener(mainActivity);
                // If a partner exists, or the value is still the "NONE" marker, the end-chat
                // message is sent before connecting anew.
                if (AppMetadata.partnerJid != null) {
                    ChatMessage chatMessage = new ChatMessage(HeaderUtil.headers.get("user_token"), "disconnected");
                    XMPPService.client.sendMessage(chatMessage, AppMetadata.partnerJid);
                }
                // This connect passes null for both filters, unlike the page swipe, which passes
                // the current distance and gender filters.
                controller.connect(null, null);
                mainActivity.connectButton.setEnabled(false);
            }
        });
    }

    /**
     * 이미지 다운로드를 처리하는 메서드
     * 1. DownloadTask 클래스를 사용하여 비동기적으로 이미지 다운로드를 수행
     * 2. 파일 이름과 상대방 ID를 매개변수로 전달
     */
    public void downloadImage(String fileName) {
        // true marks the user's own picture, as opposed to the false used for pictures the partner
        // sent.
        new DownloadTask(this, true).execute(fileName, AppMetadata.partnerJid);
    }

    /**
     * 1초마다 실행되어 보유 포인트와 남은 타임 토큰 시간을 화면에 갱신하는 TimerTask
     */
    private class TimeTokenTask extends TimerTask {
        /**
         * Runs on the Timer thread, so all view updates are posted to the UI thread.
         */
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calculate Time Token
                    long endTime = PremiumFeaturesData.getInstance().getStartTime() + PremiumFeaturesData.getInstance().getDurationSeconds() * 1000L;
                    long duration = endTime - System.currentTimeMillis();
                    long remainingTime = duration / 1000;
                    long remainingPoint = PremiumFeaturesData.getInstance().getLastSyncTime();
                    // The drawer header views may not exist, so they are null-checked. pointText
                    // and timeTicketText are assumed to be bound.
                    if (navPointText != null)
                        navPointText.setText(Long.toString(remainingPoint));
                    // After expiry the remaining time stays at 0. Integer division rounds toward
                    // zero, so 999 ms left shows as 0.
                    if (remainingTime < 0) {
                        remainingTime = 0;
                    }

                    pointText.setText(OfferwallUtils.formatNumber((int)remainingPoint));
                    timeTicketText.setText(Long.toString(remainingTime));
                    if (navTimeTicketText != null)
                        navTimeTicketText.setText(Long.toString(remainingTime));
                }
            });
        }
    }
}
