/*
 * Loads the premium config through a PremiumServiceController. When onConfigLoaded fires, it wires
 * the close buttons, the balance, a countdown of the time token and the free-charge buttons, then
 * inflates one row per points product and per time-token product. Each buy or swap button hands
 * its product to a controller whose UI listener is the host MenuActivity or SettingsActivity, then
 * stops the timer and dismisses. The countdown runs on a Timer that every exit path, onStop
 * included, cancels. The free-charge buttons forward to the OnRewardListener given through
 * setRewardListener.
 */
package com.belvelor.secret.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belvelor.secret.AppMetadata;
import com.belvelor.secret.MenuActivity;
import com.belvelor.secret.OnRewardListener;
import com.belvelor.secret.R;
import com.belvelor.secret.SettingsActivity;
import com.belvelor.secret.billing.BillingUIListener;
import com.belvelor.secret.controller.PremiumServiceController;
import com.belvelor.secret.controller.ShopPointsController;
import com.belvelor.secret.controller.ShopTimeTokenController;
import com.belvelor.secret.controller.listeners.PremiumServiceUIListener;
import com.belvelor.secret.controller.listeners.ShopTimeTokenUIListener;
import com.belvelor.secret.data.PremiumFeaturesConfigData;
import com.belvelor.secret.data.PremiumFeaturesData;
import com.belvelor.secret.service.response.premium.ServiceConfigResponse;
import com.eltetec.offerwall.core.OfferwallUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shop for buying points through in-app billing and for swapping points for time tokens. The item
 * rows are built only after the premium config has loaded. The context must be an
 * Activity.
 */
public class ShopDialog extends Dialog implements View.OnClickListener, PremiumServiceUIListener {

    private Activity activity;
    /**
     * May be null, in which case the free row and every free-charge button do nothing. It is read
     * at click time, so it may be set after show.
     */
    private OnRewardListener rewardListener;

    /**
     * Null until onConfigLoaded runs, which is why cancelTimer checks it: onStop can arrive before
     * the config has loaded.
     */
    private TimeTokenTask timeTokenTask = null;
    private Timer timer = null;
    private TableLayout shopItemsTable;
    private TableLayout ticketItemsTable;
    private TextView pointText;
    private TextView timeValueText;

    public ShopDialog(Context context, int theme) {
        super(context, theme);
        this.activity = (Activity) context;
    }

    /**
     * Unlike the radius picker's task, this one updates only the countdown; the balance label
     * keeps the value set in onConfigLoaded.
     */
    private class TimeTokenTask extends TimerTask {

        @Override
        public void run() {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // remaining seconds of the time token
                    long currentTime = System.currentTimeMillis();
                    long elapsedTime = currentTime - PremiumFeaturesData.getInstance().getStartTime();
                    // Example: a 300 s token started 299,400 ms ago gives 600 / 1000 = 0 seconds
                    // shown.
                    long remainingTime = (PremiumFeaturesData.getInstance().getDurationSeconds() * 1000L - elapsedTime) / 1000L;
                    PremiumFeaturesData.getInstance().getLastSyncTime();
                    if (remainingTime < 0) {
                        cancelTimer();
                        remainingTime = 0;
                    }

                    timeValueText.setText(" " + Long.toString(remainingTime));
                }
            });
        }
    }

    /**
     * Needs both tables, which onConfigLoaded finds just before calling this. Rows are inflated
     * with a null parent, so each table applies its default layout params on addView.
     */
    private void buildShopItems() {

        Resources resources = activity.getResources();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fixed first row labelled 200 points; its button asks the reward listener for an ad
        // instead of starting a purchase.
        final View shopItem = inflater.inflate(R.layout.shop_item, null);
        ((TextView) shopItem.findViewById(R.id.item_text_view)).setText("200" + resources.getString(R.string.point));
        ((TextView) shopItem.findViewById(R.id.item_price_text_view)).setText("무료");
        shopItem.findViewById(R.id.item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rewardListener != null) {
                    rewardListener.onBrabelorAdsRequested();
                }
            }
        });
        shopItemsTable.addView(shopItem);

        View lineItem = inflater.inflate(R.layout.list_line, null);
        shopItemsTable.addView(lineItem);

        // One row per points config, in the map's iteration order, each followed by a divider.
        // getPoints is a String, and Integer.parseInt throws NumberFormatException unless it is a
        // decimal integer.
        for (final Map.Entry<String, ServiceConfigResponse.PointsConfig> item : PremiumFeaturesConfigData.getInstance().getPointsConfigs().entrySet()) {

            View shopItem1 = inflater.inflate(R.layout.shop_item, null);

            ((TextView) shopItem1.findViewById(R.id.item_text_view)).setText(resources.getString(R.string.shop_product_first) + OfferwallUtils.formatNumber(Integer.parseInt(item.getValue().getPoints())) + resources.getString(R.string.point));
            ((TextView) shopItem1.findViewById(R.id.item_price_text_view)).setText(AppMetadata.currencySymbol + " " + item.getValue().getPrice());

            ImageView buyButton = (ImageView) shopItem1.findViewById(R.id.item_button);
            buyButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shop_bt_buy));

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Buys this entry's Google Play product id. The controller's listener is the
                    // host activity when it is a MenuActivity or SettingsActivity, and none
                    // otherwise.
                    ShopPointsController controller = new ShopPointsController(activity);
                    controller.purchaseProduct(item.getValue().getGooglePlayProductId(), activity);
                    BillingUIListener delegate = null;
                    if (activity instanceof MenuActivity) {
                        delegate = (MenuActivity)activity;
                        controller.setUiListener(delegate);
                    } else if (activity instanceof SettingsActivity) {
                        delegate = (SettingsActivity)activity;
                        controller.setUiListener(delegate);
                    }
                    // The shop closes right away, so any purchase result goes to the host activity
                    // rather than to this dialog.
                    cancelTimer();
                    dismiss();
                }
            });
            shopItemsTable.addView(shopItem1);

            View lineItem1 = inflater.inflate(R.layout.list_line, null);
            shopItemsTable.addView(lineItem1);
        }

        // Time-token rows go into the separate ticket table. The map key is stored as the button
        // tag, and the click reads it back from the tag to name the token to buy.
        for (final Map.Entry<String, ServiceConfigResponse.TimeTokenConfig> item : PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs().entrySet()) {

            View shopItem2 = inflater.inflate(R.layout.shop_item, null);
            ((TextView) shopItem2.findViewById(R.id.item_text_view)).setText(resources.getString(R.string.time_ticket) + " " + item.getValue().getProductDescription() + " 전환");
            ((TextView) shopItem2.findViewById(R.id.item_price_text_view)).setText(OfferwallUtils.formatNumber((int) item.getValue().getPointsRequired()) + "P");

            ImageView buyButton = (ImageView) shopItem2.findViewById(R.id.item_button);
            buyButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.shop_bt_change));

            buyButton.setTag(item.getKey());
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopTimeTokenController controller = new ShopTimeTokenController();
                    ShopTimeTokenUIListener delegate = null;
                    if (activity instanceof MenuActivity) {
                        delegate = (MenuActivity)activity;
                        controller.setUiListener(delegate);
                    } else if (activity instanceof SettingsActivity) {
                        delegate = (SettingsActivity)activity;
                        controller.setUiListener(delegate);
                    }
                    controller.buyTimeToken((String)v.getTag());
                    cancelTimer();
                    dismiss();
                }
            });
            ticketItemsTable.addView(shopItem2);

            View lineItem2 = inflater.inflate(R.layout.list_line, null);
            ticketItemsTable.addView(lineItem2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shop);

        // Until onConfigLoaded runs, the content has no rows and the close views have no
        // listeners; the back key still closes the dialog because it stays cancelable.
        PremiumServiceController controller = new PremiumServiceController();
        controller.setUiListener(this);
        controller.loadConfig();
        controller.checkAvailability();
    }

    public void setRewardListener(OnRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public void onAvailabilityLoaded() {

    }

    /**
     * The dialog is filled in and made interactive once the config has loaded.
     */
    @Override
    public void onConfigLoaded() {

        findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimer();
                dismiss();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimer();
                dismiss();
            }
        });

        // The balance is formatted once here; the ticks refresh only the countdown.
        pointText = (TextView) findViewById(R.id.point);
        timeValueText = (TextView) findViewById(R.id.time_value);
        pointText.setText(OfferwallUtils.formatNumber((int)PremiumFeaturesData.getInstance().getLastSyncTime()));

        timeTokenTask = new TimeTokenTask();
        // First tick after 100 ms, then every 1000 ms. It stops through cancelTimer on every close
        // path, onStop included.
        timer = new Timer();
        timer.schedule(timeTokenTask, 100, 1000);

        shopItemsTable = (TableLayout)findViewById(R.id.shop_items);
        ticketItemsTable = (TableLayout)findViewById(R.id.shop_items_ticket);

        // Each of the six free-charge views calls a different reward-listener method; with no
        // listener set, they do nothing.
        findViewById(R.id.free_charge1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) {
                    rewardListener.onBrabelorAdsRequested();
                }
            }
        });
        findViewById(R.id.free_charge2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) {
                    rewardListener.onOhcChargeRequested();
                }
            }
        });
        findViewById(R.id.free_charge3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) {
                    rewardListener.onNasWallRequested();
                }
            }
        });
        findViewById(R.id.free_charge4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) {
                    rewardListener.onEltetecRequested();
                }
            }
        });
        findViewById(R.id.free_charge5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) {
                    rewardListener.onIveOfferwallRequested();
                }
            }
        });
        findViewById(R.id.free_charge6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) {
                    rewardListener.onFlexAdsRequested();
                }
            }
        });

        // Runs last, after both tables have been found.
        buildShopItems();
    }

    @Override
    public void onClick(View v) {

        // Both controllers are built on every click and given the host activity as listener. The
        // pressed view's id then picks a product by its position in the keySet array:
        // time_ticket_2 buys the second time-token key in iteration order, and shop_points_4 the
        // fourth points key.
        ShopTimeTokenController shopTimeTokenController = new ShopTimeTokenController();
        ShopPointsController shopPointsController = new ShopPointsController(activity);
        Map<String, ServiceConfigResponse.PointsConfig> itemDetails = PremiumFeaturesConfigData.getInstance().getPointsConfigs();
        Object productId;

        BillingUIListener delegate = null;
        if (activity instanceof MenuActivity) {
            shopTimeTokenController.setUiListener((MenuActivity)activity);
            delegate = (MenuActivity)activity;
            shopPointsController.setUiListener(delegate);
        } else if (activity instanceof SettingsActivity) {
            shopTimeTokenController.setUiListener((SettingsActivity)activity);
            delegate = (SettingsActivity)activity;
            shopPointsController.setUiListener(delegate);
        }

        switch (v.getId()) {

            case R.id.time_ticket_1:
                productId = PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs().keySet().toArray()[0];
                shopTimeTokenController.buyTimeToken((String)productId);
                break;
            case R.id.time_ticket_2:

                productId = PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs().keySet().toArray()[1];
                shopTimeTokenController.buyTimeToken((String)productId);
                break;
            case R.id.time_ticket_3:

                productId = PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs().keySet().toArray()[2];
                shopTimeTokenController.buyTimeToken((String)productId);
                break;

            case R.id.shop_points_1:

                productId = itemDetails.keySet().toArray()[0];
                shopPointsController.purchaseProduct(itemDetails.get(productId).getGooglePlayProductId(), activity);
                break;
            case R.id.shop_points_2:

                productId = itemDetails.keySet().toArray()[1];
                shopPointsController.purchaseProduct(itemDetails.get(productId).getGooglePlayProductId(), activity);
                break;
            case R.id.shop_points_3:

                productId = itemDetails.keySet().toArray()[2];
                shopPointsController.purchaseProduct(itemDetails.get(productId).getGooglePlayProductId(), activity);
                break;
            case R.id.shop_points_4:

                productId = itemDetails.keySet().toArray()[3];
                shopPointsController.purchaseProduct(itemDetails.get(productId).getGooglePlayProductId(), activity);
                break;
        }

        // Any click, including one whose id matches no case, closes the shop.
        cancelTimer();
        dismiss();
    }

    /**
     * The activity also dismisses the shop when it opens a free-charge offerwall.
     */
    @Override
    protected void onStop() {
        // Cancelled before super so the tick stops however the dialog goes away, the back key
        // included.
        cancelTimer();
        super.onStop();
    }

    private void cancelTimer() {

        // The task and the timer are assigned together, so checking the task covers both.
        if (timeTokenTask != null) {
            timeTokenTask.cancel();
            timer.cancel();
        }
    }

}
