/*
 * Public entry point of the offerwall library, kept as one shared instance. init() must run first:
 * it stores the site code and app name, creates the OfferData session, and reads battery state
 * into that session once. Every later call works on that session. The setters change its view
 * options, and the start methods and getEltetecOfferwallView() reset or adjust those options and
 * then pick an activity or an embedded view from the stored page id. The embedded view is kept so
 * that destroyView() and refreshOfferwall() can act on it afterwards.
 */
package com.eltetec.offerwall;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;

import com.eltetec.offerwall.core.AdPointLoader;
import com.eltetec.offerwall.core.BaseOfferScreen;
import com.eltetec.offerwall.core.CategoryOfferScreen;
import com.eltetec.offerwall.core.LezhinOfferScreen;
import com.eltetec.offerwall.core.AppListStore;
import com.eltetec.offerwall.core.ConfirmFlow;
import com.eltetec.offerwall.core.MessageDialogs;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.CustomColorOfferScreen;
import com.eltetec.offerwall.core.KbPayOfferScreen;
import com.eltetec.offerwall.core.IbkOfferScreen;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.PermissionCallback;
import com.eltetec.offerwall.core.ScreenUtils;
import com.eltetec.offerwall.core.SupportType;
import com.eltetec.offerwall.core.FanPlusOfferwallView;
import com.eltetec.offerwall.core.HanaOfferwallView;
import com.eltetec.offerwall.core.ComicoOfferwallView;
import com.eltetec.offerwall.core.TheSsenOfferwallView;
import com.eltetec.offerwall.ui.base.OfferwallBaseView;
import com.eltetec.offerwall.ui.common.impl.EltetecCloseImpl;
import com.eltetec.offerwall.ui.contact.EltetecContactActivity;
import com.eltetec.offerwall.ui.contact.EltetecContactLandscapeActivity;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultDetailActivity;
import com.eltetec.offerwall.ui.custom.basic_category.EltetecCategoryActivity;
import com.eltetec.offerwall.ui.custom.comico.EltetecComicoActivity;
import com.eltetec.offerwall.ui.custom.fanplus.EltetecFanPlusActivity;
import com.eltetec.offerwall.ui.custom.hana.EltetecHanaActivity;
import com.eltetec.offerwall.ui.custom.ibk.EltetecIBKActivity;
import com.eltetec.offerwall.ui.custom.kbpay.EltetecKbPayActivity;
import com.eltetec.offerwall.ui.custom.lezhin.EltetecLezhinActivity;
import com.eltetec.offerwall.ui.custom.lpoint.EltetecLpointActivity;
import com.eltetec.offerwall.ui.custom.thessen.EltetecTheSsenActivity;
import com.eltetec.offerwall.ui.custom.wezuro.EltetecWezuroActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketTermActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketTermActivity;
import com.eltetec.offerwall.util.point.impl.EltetecAdPointImpl;
import com.eltetec.offerwall.util.point.model.EltetecAdPointInfo;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Holds the session and the last embedded view as instance state, so callers normally reach it
 * through getInstance() so that init, the setters and the launch methods all share one session.
 */
public class EltetecOfferwall {
	/**
	 * AUTO, LIGHT and DARK are the values setDarkMode() accepts. The *_TYPE values are offerwall
	 * layout types, and the CATEGORY_* values are menu categories. The three groups reuse numbers
	 * (DARK, BAR_PREMIUM_TYPE and CATEGORY_CPA are all 2), so each value only has meaning with the
	 * setter it is passed to.
	 */
	public static final int AUTO = 0;
	public static final int BAR_PREMIUM_TYPE = 2;
	public static final int BAR_TYPE = 1;
	public static final int CATEGORY_CPA = 2;
	public static final int CATEGORY_CPS = 4;
	public static final int CATEGORY_FINANCE = 1;
	public static final int CATEGORY_SOCIAL = 3;
	public static final int DARK = 2;
	public static final int LIGHT = 1;
	public static final int PREMIUM_TYPE = 3;

	/**
	 * Null until init() runs. Most public methods check it through OfferwallUtils.isInitialized()
	 * and do nothing, or show a toast, before then. It is also put into every launch Intent under
	 * OfferData.TAG.
	 */
	private OfferData session;
	/**
	 * Created lazily by getInstance() and kept for the life of the process.
	 */
	private static EltetecOfferwall instance;
	/**
	 * Set only by getEltetecOfferwallView(), and replaced on each call. destroyView() and
	 * refreshOfferwall() act on whichever view was created last.
	 */
	private OfferwallBaseView offerwallView;

	// 모든 HTTPS 연결에 플랫폼 기본 인증서 검증을 사용하는 SSL 컨텍스트를 설정합니다.
	@SuppressLint("TrulyRandom")
	public void handleSSLHandshake() {
		try {

			// Calling init with a null KeyStore makes the factory use the platform's default trust
			// store. The resulting trust managers back the SSLContext built below.
			TrustManagerFactory trustManagerFactory =
					TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);

			SSLContext sslcontext = SSLContext.getInstance("SSL");
			sslcontext.init(null, trustManagerFactory.getTrustManagers(), new java.security.SecureRandom());
			// Replaces the default factory for every HttpsURLConnection in the process that does
			// not set its own. If any step above throws, the empty catch leaves the previous
			// default in place.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());

		} catch (Exception e) {
		}
	}

	public EltetecOfferwall() {
	}

	/**
	 * Not synchronized. The first caller creates the instance, and later calls return that same
	 * object.
	 */
	public static EltetecOfferwall getInstance() {
		if (instance == null) {
			instance = new EltetecOfferwall();
		}
		return instance;
	}	
	/**
	 * Must run before the setters and launch methods. Calling it again overwrites the stored
	 * codes, builds a fresh session (discarding options set on the old one) and registers the
	 * battery receiver again.
	 */
	public void init(Context context, String siteCode, String appName) {
		AppListStore.getInstance().setSiteCode(context, siteCode);
		AppListStore.getInstance().setAppName(context, appName);

		// The receiver is registered before the session is created. Its onReceive only writes into
		// the session when session is non-null at the moment the broadcast arrives.
		registerBatteryReceiver(context);
		session = new OfferData(siteCode,appName);

		// The SSL setup runs only below API 25 (N_MR1). On newer releases the process keeps the
		// platform's default socket factory.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1) {
			try {
				handleSSLHandshake();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

	}

    /**
     * Any exception from registerReceiver is printed and swallowed, so init continues and the
     * session simply gets no battery data.
     */
    private void registerBatteryReceiver(Context context) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			context.registerReceiver(batteryReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Runs once per registration. ACTION_BATTERY_CHANGED is a sticky broadcast, so the current
	  * state is delivered right after registering. The receiver then unregisters itself after
	  * handling it.
	  */
	 private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			if(intent == null || intent.getAction() == null) {
				return;
			}
            try {
                if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // Missing extras fall back to 0, false or null. A missing value therefore
                    // shows up as 0, false or null in the summary string rather than failing.
                    int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0); //배터리 건강 상태 정보를 반환합니다.
                    int icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);//배터리 아이콘에 대한 정보를 반환합니다.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);//배터리의 현재 수준을 반환합니다.
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);//전원 공급 방법을 반환합니다.
                    boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);//배터리 장착 여부를 반환합니다.
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);//배터리의 최대 레벨을 반환합니다.
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);//배터리의 충전 상태를 반환합니다.
                    String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);//사용중인 배터리 기술정보를 반환합니다.
                    int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);//배터리의 온도를 반환합니다.
                    int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);//배터리의 현재 전압을 반환합니다.

                    // Builds one comma-separated key:value summary. For example, level 80, scale
                    // 100 and plugged 2 produce
                    // "...,level:80,plugged:USB,present:true,scale:100,...". The technology part
                    // appears as "null" when that extra is absent.
                    StringBuilder builder = new StringBuilder();
                    builder.append("health:");
                    builder.append(health);

                    builder.append(",icon:");
                    builder.append(icon_small);

                    builder.append(",level:");
                    builder.append(level);

                    builder.append(",plugged:");
                    builder.append(getPluggedName(plugged));

                    builder.append(",present:");
                    builder.append(present);

                    builder.append(",scale:");
                    builder.append(scale);

                    builder.append(",status:");
                    builder.append(status);

                    builder.append(",technology:");
                    builder.append(technology);

                    builder.append(",temperature:");
                    builder.append(temp);

                    builder.append(",voltage:");
                    builder.append(voltage);

                    // Only the summary, the plugged name and the present flag (as "true"/"false")
                    // are stored. The other values exist only inside the summary string.
                    if(session != null) {
                        session.setBattery(builder.toString());
                        session.setPlugged(getPluggedName(plugged));
                        session.setPresent(String.valueOf(present));
                    }

                }
                // Runs for any non-null action, matched or not, so the receiver handles at most
                // one broadcast per registration. A failed unregister lands in the catch below.
                context.unregisterReceiver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps the BatteryManager plug codes 1 (AC) and 2 (USB) to names. Every other value, including
     * 0 for not plugged and 4 for wireless, becomes "Unknown".
     */
    private String getPluggedName(int plugged) {
		if(plugged == 1) {
			return "AC";
		} else if(plugged == 2) {
			return  "USB";
		} else {
			return  "Unknown";
		}
	}



	/**
	 * Acts only on the view made by the most recent getEltetecOfferwallView call. If no view was
	 * created, nothing happens.
	 */
	public void destroyView() {
		if(offerwallView != null) {
			offerwallView.destroy();
		}
	}

	/**
	 * Does nothing until getEltetecOfferwallView() has created a view.
	 */
	public void refreshOfferwall() {
		if(offerwallView != null) {
			offerwallView.refresh();
		}
	}

	/**
	 * Opens the full-screen offerwall for the stored page id. Unknown ids fall back to
	 * EltetecDefaultActivity.
	 */
	public void startEltetecOfferwallActivity(Context context) {
		// Before init() this only shows a toast and launches nothing.
		if(!OfferwallUtils.isInitialized(session)){
			OfferwallUtils.showNotFoundToast(context);
			return;
		}
		// Order matters. The reset runs first, so the device-specific flags applied next override
		// it. Options set through the setters, such as landscape or ad detail, can be overwritten
		// by both steps.
		resetSettingsState();
		applyDeviceStateFlags(context);
		// Marks the session as full-screen, so the launched screen receives a session flagged as
		// not embedded.
		session.getViewInfo().setEmbeddedView(false);
		Intent intent;
		// Vendor page ids that share a screen fall through to the same case. For example, all
		// three KB-style ids open the same activity.
		final String pageId = AppListStore.getInstance().getPageId(context);
		switch (pageId) {
			case ScreenUtils.VENDOR_ID_LPOINT:
				intent = new Intent(context, EltetecLpointActivity.class);
				break;
			case ScreenUtils.VENDOR_ID_HANA:
				intent = new Intent(context, EltetecHanaActivity.class);
				break;
			case ScreenUtils.VENDOR_ID_KBPAY:
			case ScreenUtils.VENDOR_ID_KBPAY_2:
			case ScreenUtils.VENDOR_ID_KBPAY_3:
				intent = new Intent(context, EltetecKbPayActivity.class);
				break;
			case ScreenUtils.VENDOR_ID_IBK:
			case ScreenUtils.VENDOR_ID_IBK_2:
				intent = new Intent(context, EltetecIBKActivity.class);
				break;
			case ScreenUtils.VENDOR_ID_DAILY_FUNDING:
			case ScreenUtils.VENDOR_ID_DAILY_FUNDING_2:
			case ScreenUtils.VENDOR_ID_FINNQ:
				intent = new Intent(context, EltetecCategoryActivity.class);
				break;
			case ScreenUtils.VENDOR_ID_THESSEN:
				intent = new Intent(context, EltetecTheSsenActivity.class);
				break;
			case ScreenUtils.VENDOR_ID_LEZHIN:
				intent = new Intent(context, EltetecLezhinActivity.class);
				break;
			case ScreenUtils.VENDOR_ID_COMICO:
				intent = new Intent(context, EltetecComicoActivity.class);
				break;
			case ScreenUtils.VENDOR_ID_FANPLUS:
			case ScreenUtils.VENDOR_ID_FANPLUS_2:
				intent = new Intent(context, EltetecFanPlusActivity.class);
				break;
			// Ticket pages open the terms screen until the store records agreement, and after that
			// open the ticket list directly.
			case ScreenUtils.VENDOR_ID_TICKET:
			case ScreenUtils.VENDOR_ID_TICKET_2:
				if(AppListStore.getInstance().isTermsAgreed(context)) {
					intent = new Intent(context, EltetecDefaultTicketActivity.class);
				} else {
					intent = new Intent(context, EltetecDefaultTicketTermActivity.class);
				}
				break;
			case ScreenUtils.VENDOR_ID_KT_TICKET:
				if(AppListStore.getInstance().isTermsAgreed(context)) {
					intent = new Intent(context, EltetecKtTicketActivity.class);
				} else {
					intent = new Intent(context, EltetecKtTicketTermActivity.class);
				}
				break;
			case ScreenUtils.VENDOR_ID_WEZURO:
				intent = new Intent(context, EltetecWezuroActivity.class);
				break;
			default:
				intent = new Intent(context, EltetecDefaultActivity.class);
				break;
		}
		// The session travels to the new activity inside the Intent, so the activity works from
		// what the session held at this point. Changes made later on this object do not reach an
		// activity that is already running.
		intent.putExtra(OfferData.TAG, session);
		// NEW_TASK lets any Context start the activity, including an Application or Service
		// context, not only an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Returns null and calls closeImpl.onClose() when init() has not run or the session is
	 * restricted. Otherwise it builds the embedded view for the stored page id, keeps it in
	 * offerwallView, and returns the View from createView(closeImpl).
	 */
	public View getEltetecOfferwallView(FragmentActivity mActivity, EltetecCloseImpl closeImpl) {
		if (!OfferwallUtils.isInitialized(session)) {
			OfferwallUtils.showNotFoundToast(mActivity);
			closeImpl.onClose();
			return null;
		}

		// Unlike the full-screen path, a restricted session gets no embedded view at all. The
		// caller is told to close instead.
		if (session.getViewInfo().isRestricted()) {
			closeImpl.onClose();
			return null;
		}

		// Only the IBK ids apply the device flags on this path. Every other embedded screen gets
		// just this reset.
		resetSettingsState();
		session.getViewInfo().setEmbeddedView(true);
		final String pageId = AppListStore.getInstance().getPageId(mActivity);
		switch (pageId) {
			case ScreenUtils.VENDOR_ID_HANA:
				offerwallView = new HanaOfferwallView(mActivity, session);
				break;
			case ScreenUtils.VENDOR_ID_LPOINT:
				offerwallView = new BaseOfferScreen(mActivity, session);
				break;
			case ScreenUtils.VENDOR_ID_DAILY_FUNDING:
			case ScreenUtils.VENDOR_ID_DAILY_FUNDING_2:
			case ScreenUtils.VENDOR_ID_FINNQ:
				offerwallView = new CategoryOfferScreen(mActivity, session);
				break;
			case ScreenUtils.VENDOR_ID_KBPAY:
			case ScreenUtils.VENDOR_ID_KBPAY_2:
			case ScreenUtils.VENDOR_ID_KBPAY_3:
				offerwallView = new KbPayOfferScreen(mActivity, session);
				break;
			case ScreenUtils.VENDOR_ID_IBK:
			case ScreenUtils.VENDOR_ID_IBK_2:
				applyDeviceStateFlags(mActivity);
				offerwallView = new IbkOfferScreen(mActivity, session);
				break;
			case ScreenUtils.VENDOR_ID_LEZHIN:
				offerwallView = new LezhinOfferScreen(mActivity, session);
				break;
			case ScreenUtils.VENDOR_ID_THESSEN:
				offerwallView = new TheSsenOfferwallView(mActivity, session);
				break;
			case ScreenUtils.VENDOR_ID_COMICO:
				offerwallView = new ComicoOfferwallView(mActivity, session);
				break;
			case ScreenUtils.VENDOR_ID_FANPLUS:
			case ScreenUtils.VENDOR_ID_FANPLUS_2:
				offerwallView = new FanPlusOfferwallView(mActivity, session);
				break;
			case ScreenUtils.VENDOR_ID_WEZURO:
				offerwallView = new CustomColorOfferScreen(mActivity, session);
				break;
			default:
				// Unknown page ids and the LPOINT id both use BaseOfferScreen.
				offerwallView = new BaseOfferScreen(mActivity, session);
				break;
		}

		return offerwallView.createView(closeImpl);
	}


	/**
	 * This setter and the ones below write into the session's view info only after init(). Calls
	 * made earlier are silently dropped, and calls made later can still be overwritten by the
	 * reset and device steps when a screen is opened.
	 */
	public void setOfferwallType(int offerwallType) {
		if(OfferwallUtils.isInitialized(session)){
			session.getViewInfo().setOfferwallType(offerwallType);
		}
	}

	public void setOfferwallTitle(String offerwallTitle) {
		if(OfferwallUtils.isInitialized(session)){
			session.getViewInfo().setTitle(offerwallTitle);
		}
	}

	public void setOfferwallThemeColor(String offerwallThemeColor) {
		if(OfferwallUtils.isInitialized(session)){
			session.getViewInfo().setColor(offerwallThemeColor);
		}
	}

	public void setDisableCPS(boolean disableCPS) {
		if(OfferwallUtils.isInitialized(session)){
			session.getViewInfo().setDisableCPS(disableCPS);
		}
	}

	public void setDisableTermsPopup(boolean disableTermsPopup) {
		if(OfferwallUtils.isInitialized(session)){
			session.getViewInfo().setDisableTermsPopup(disableTermsPopup);
		}
	}

	public void setEnableTab(boolean enableTab) {
		if(OfferwallUtils.isInitialized(session)){
			session.getViewInfo().setEnableTab(enableTab);
		}
	}

	public void setEnableScrollTopButton(boolean enableScrollTopButton) {
		if(OfferwallUtils.isInitialized(session)){
			session.getViewInfo().setEnableScrollTopButton(enableScrollTopButton);
		}
	}

	public void setAdDetail(boolean showAdDetail) {
		if(OfferwallUtils.isInitialized(session)){
			session.getViewInfo().setShowAdDetail(showAdDetail);
		}
	}

	/**
	 * Only AUTO (0), LIGHT (1) and DARK (2) are stored. Any other value leaves the current setting
	 * unchanged.
	 */
	public void setDarkMode(int darkMode) {
		if(!OfferwallUtils.isInitialized(session)) {
			return;
		}
		switch (darkMode) {
			case LIGHT:
				session.getViewInfo().setDarkMode(LIGHT);
				break;
			case AUTO:
				session.getViewInfo().setDarkMode(AUTO);
				break;
			case DARK:
				session.getViewInfo().setDarkMode(DARK);
				break;
		}
	}

	public void setOfferwallUnity(boolean isUnity) {
		if(!OfferwallUtils.isInitialized(session)) {
			return;
		}
		session.getViewInfo().setUnity(isUnity);
	}

	public void setOrientationLandscape(boolean isLandscape) {
		if(!OfferwallUtils.isInitialized(session)) {
			return;
		}
		session.getViewInfo().setLandscape(isLandscape);
	}

	/**
	 * Checks only for a null session, not OfferwallUtils.isInitialized(), and stores the category
	 * on the session itself rather than in its view info.
	 */
	public void setOfferwallCategory(final int category) {
		if(session != null) {
			session.setMenuCategory(category);
		}
	}

	/**
	 * The detail screen opens only after ConfirmFlow reports the permission as granted. The app
	 * key and the direct-detail flag tell that screen which offer to show. A denial shows a toast
	 * and opens nothing.
	 */
	private void openDetailDirectly(final Context context, final String appKey) {
		ConfirmFlow permissionManager = new ConfirmFlow();
		permissionManager.checkPermission(context, session, new PermissionCallback() {
			@Override
			public void onGranted() {
				Intent intent = new Intent(context, EltetecDefaultDetailActivity.class);
				intent.putExtra(OfferData.TAG, session);
				intent.putExtra("ELTETEC_OFFERWALL_APP_KEY", appKey);
				intent.putExtra("ELTETEC_OFFERWALL_DIRECT_DETAIL", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onDenied() {
				MessageDialogs.makeShortToast(context, R.string.eltetec_offerwall_permission_dialog_finish).show();
			}
		});
	}


	/**
	 * When the view mode is anything other than 1, this resets landscape to off and ad detail to
	 * on. The blocked check then runs independently, so a blocked session ends with ad detail off
	 * even right after being set to on.
	 */
	private void resetSettingsState() {
		if(session.getViewInfo().getMode() != 1) {
			session.getViewInfo().setLandscape(false);
			session.getViewInfo().setShowAdDetail(true);
		}
		if(session.getViewInfo().isAdDetailBlocked()) {
			session.getViewInfo().setShowAdDetail(false);
		}
		// Runs last, so the night mode is captured on the first reset regardless of what the
		// branches above changed.
		initNightMode();
	}

	// 기기 종류에 따라 오퍼월 표시 옵션을 조정합니다.
	private void applyDeviceStateFlags(final Context context) {
		// The checks run in a fixed order and the first match returns. A device that satisfies
		// several checks gets only the first branch's settings. The bar branch, unlike the others,
		// leaves the setup level untouched.
		if(ScreenUtils.isBarDefaultDevice(context)
				|| ScreenUtils.isBarCategoryDevice(context)
				|| ScreenUtils.isBarWideDevice(context)
				|| ScreenUtils.isBarTabDevice(context)) {
			session.getViewInfo().setLandscape(false);
			session.getViewInfo().setShowAdDetail(true);
			session.getViewInfo().setEnableTab(true);
			session.getViewInfo().setDisableCPS(false);
			session.getViewInfo().setOfferwallType(BAR_PREMIUM_TYPE);
			return;
		}

		// Both portrait variants set setup level 2. After that, initNightMode() skips capturing
		// the system night mode on later resets.
		if(ScreenUtils.isPortraitDevice(context)) {
			session.getViewInfo().setLandscape(false);
			session.getViewInfo().setShowAdDetail(true);
			session.getViewInfo().setDeviceOption(true);
			session.getViewInfo().setSetupLevel(2);
			return;
		}

		if(ScreenUtils.isPortraitCompactDevice(context)) {
			session.getViewInfo().setLandscape(false);
			session.getViewInfo().setShowAdDetail(true);
			session.getViewInfo().setDeviceOption(false);
			session.getViewInfo().setSetupLevel(2);
			return;
		}

		if(ScreenUtils.isPortraitBarDevice(context)) {
			session.getViewInfo().setLandscape(false);
			session.getViewInfo().setShowAdDetail(true);
			session.getViewInfo().setDeviceOption(true);
			session.getViewInfo().setOfferwallType(BAR_PREMIUM_TYPE);
			return;
		}

		// Premium-light devices are forced to the light theme with tabs on and the premium layout.
		// They then fall through to the setup level 2 assignment at the end.
		if(ScreenUtils.isPremiumLightDevice(context)) {
			session.getViewInfo().setLandscape(false);
			session.getViewInfo().setShowAdDetail(true);
			session.getViewInfo().setDeviceOption(false);
			session.getViewInfo().setDarkMode(LIGHT);
			session.getViewInfo().setEnableTab(true);
			session.getViewInfo().setOfferwallType(PREMIUM_TYPE);
		} else if(session.getViewInfo().isRestricted()) {
			if(session.getViewInfo().isAdDetailBlocked()) {
				session.getViewInfo().setShowAdDetail(false);
			}
		} else {
			// Devices matching no check and sessions that are not restricted keep their options
			// and setup level as they are.
			return;
		}
		session.getViewInfo().setSetupLevel(2);
	}

	/**
	 * Records the app-wide AppCompat night mode once. Level 0 captures it and moves to 1. Levels 1
	 * and 2 skip it, so a later change to the default night mode is not picked up again.
	 */
	private void initNightMode() {
		if(session.getViewInfo().getSetupLevel() < 1) {
			session.getViewInfo()
					.setSystemNightMode(AppCompatDelegate.getDefaultNightMode());
			session.getViewInfo().setSetupLevel(1);
		}
	}


	/**
	 * Unlike the offerwall launch, this neither resets options nor applies device flags. It goes
	 * straight through the permission flow and opens a contact screen.
	 */
	public void startEltetecContactActivity(final Context context) {
		if (!OfferwallUtils.isInitialized(session)) {
			OfferwallUtils.showNotFoundToast(context);
			return;
		}
		session.getViewInfo().setEmbeddedView(false);
		ConfirmFlow permissionManager = new ConfirmFlow();
		permissionManager.checkPermission(context, session, new PermissionCallback() {
			@Override
			public void onGranted() {
				Intent oneIntent;

				// The landscape or portrait contact screen is chosen from the session's
				// orientation at the time permission is granted.
				if(OfferwallUtils.isLandscapeOrientation(session)) {
					oneIntent = new Intent(context, EltetecContactLandscapeActivity.class);
				} else {
					oneIntent = new Intent(context, EltetecContactActivity.class);
				}
				// The support type travels as its ordinal, so the receiving screen must map the
				// int back through the same SupportType order.
				oneIntent.putExtra("ELTETEC_OFFERWALL_CONTACT_TYPE", SupportType.contact.ordinal());
				oneIntent.putExtra("ELTETEC_OFFERWALL_CONTACT_TITLE", context.getString(R.string.eltetec_offerwall_contact_title));
				oneIntent.putExtra("ELTETEC_OFFERWALL_DIRECT_CONTACT", true);
				oneIntent.putExtra("ELTETEC_OFFERWALL_CONTACT_REQ_SET", true);
				oneIntent.putExtra(OfferData.TAG, session);
				oneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(oneIntent);
			}

			@Override
			public void onDenied() {
				MessageDialogs.makeShortToast(context, R.string.eltetec_offerwall_permission_dialog_finish).show();
			}
		});
	}

	/**
	 * Requires init(). An empty or null app key shows a toast instead of opening the permission
	 * flow.
	 */
	public void startEltetecOfferwallDetailActivity(final Context context, final String appKey) {
		if (!OfferwallUtils.isInitialized(session)) {
			OfferwallUtils.showNotFoundToast(context);
			return;
		}
		session.getViewInfo().setEmbeddedView(false);
		if(!TextUtils.isEmpty(appKey)) {
			openDetailDirectly(context, appKey);
		} else {
			MessageDialogs.makeShortToast(context
					, R.string.eltetec_offerwall_appkey_not_found).show();
		}
	}

	/**
	 * Returns without calling the callback when the callback is null or appKey is empty. On
	 * devices outside the listed types, the callback receives an empty EltetecAdPointInfo right
	 * away and nothing is loaded.
	 */
	public void getAdPoint(Context context, final String appKey, final EltetecAdPointImpl eltetecAdPointImpl) {
		if(eltetecAdPointImpl == null || TextUtils.isEmpty(appKey)) {
			return;
		}
		// Points are loaded only for these four device checks. The list is not the same as the bar
		// list in applyDeviceStateFlags: it includes premium-light devices and leaves out bar-wide
		// devices, so a bar-wide device gets the empty result.
		if(ScreenUtils.isBarDefaultDevice(context)
				|| ScreenUtils.isBarCategoryDevice(context)
				|| ScreenUtils.isPremiumLightDevice(context)
				|| ScreenUtils.isBarTabDevice(context)) {
			// A new loader is created per call and reports to the given callback. No state is kept
			// on this object between calls.
			AdPointLoader adPointLoader = new AdPointLoader(context, appKey, eltetecAdPointImpl);
			adPointLoader.load();
		} else {
			// The callback runs synchronously on the caller's thread with a default-constructed
			// info object.
			eltetecAdPointImpl.onReceivePoint(new EltetecAdPointInfo());
		}
	}


}
