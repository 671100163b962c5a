/*
 * Shows a shop popup listing three time-ticket products and four point packs read from
 * PremiumFeaturesConfigData, and turns button clicks into purchases through two controllers.
 * show() must run first: it inflates the layout, dims MenuActivity's frame while the popup is
 * open, and then calls initViews to fill labels and wire buttons. Each product is picked by its
 * position in its map's key set, so a label and its button refer to the same entry only while that
 * map keeps its iteration order between show and click.
 */
package com.belvelor.secret.UI;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.belvelor.secret.AppMetadata;
import com.belvelor.secret.MenuActivity;
import com.belvelor.secret.R;
import com.belvelor.secret.SettingsActivity;
import com.belvelor.secret.controller.ShopPointsController;
import com.belvelor.secret.controller.ShopTimeTokenController;
import com.belvelor.secret.data.PremiumFeaturesConfigData;
import com.belvelor.secret.data.PremiumFeaturesData;
import com.belvelor.secret.service.response.premium.ServiceConfigResponse;
import com.eltetec.offerwall.core.OfferwallUtils;

import java.util.Map;

public class ShopPopupUI implements View.OnClickListener {
    Activity activity;

    /**
     * Holds this instance so the anonymous close listener and onClick can reach popupWindow.
     */
    private ShopPopupUI self;
    private View popupView;
    private Button closeButton;
    private Button timeTicketButton1;
    private Button timeTicketButton2;
    private Button timeTicketButton3;
    private Button shopPointsButton1;
    private Button shopPointsButton2;
    private Button shopPointsButton3;
    private Button shopPointsButton4;
    /**
     * Null until show() runs; onClick and the close listener dereference it.
     */
    private PopupWindow popupWindow;
    private TextView timeTokenText1;
    private TextView timeTokenText2;
    private TextView timeTokenText3;
    private TextView shopPointsText1;
    private TextView shopPointsText2;
    private TextView shopPointsText3;
    private TextView shopPointsText4;
    private TextView pointsValueText;

    public ShopPopupUI(Activity activity) {
        this.activity = activity;
        self = this;
    }

    /**
     * Needs popupView from show(); it reads the time-token map by indexes 0 to 2 and the points
     * map by 0 to 3, so fewer than three or four entries throws ArrayIndexOutOfBoundsException.
     */
    private void initViews() {
        timeTicketButton1 = (Button) popupView.findViewById(R.id.time_ticket_1);
        timeTicketButton2 = (Button) popupView.findViewById(R.id.time_ticket_2);
        timeTicketButton3 = (Button) popupView.findViewById(R.id.time_ticket_3);

        shopPointsButton1 = (Button) popupView.findViewById(R.id.shop_points_1);
        shopPointsButton2 = (Button) popupView.findViewById(R.id.shop_points_2);
        shopPointsButton3 = (Button) popupView.findViewById(R.id.shop_points_3);
        shopPointsButton4 = (Button) popupView.findViewById(R.id.shop_points_4);

        timeTokenText1 = (TextView) popupView.findViewById(R.id.time_token_text_view_1);
        timeTokenText2 = (TextView) popupView.findViewById(R.id.time_token_text_view_2);
        timeTokenText3 = (TextView) popupView.findViewById(R.id.time_token_text_view_3);

        shopPointsText1 = (TextView) popupView.findViewById(R.id.shop_points_text_view_1);
        shopPointsText2 = (TextView) popupView.findViewById(R.id.shop_points_text_view_2);
        shopPointsText3 = (TextView) popupView.findViewById(R.id.shop_points_text_view_3);
        shopPointsText4 = (TextView) popupView.findViewById(R.id.shop_points_text_view_4);

        timeTicketButton1.setOnClickListener(self);
        timeTicketButton2.setOnClickListener(self);
        timeTicketButton3.setOnClickListener(self);
        shopPointsButton1.setOnClickListener(self);
        shopPointsButton2.setOnClickListener(self);
        shopPointsButton3.setOnClickListener(self);
        shopPointsButton4.setOnClickListener(self);

        Resources res = activity.getResources();

        Map<String, ServiceConfigResponse.TimeTokenConfig> timeToken = PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs();

        // Label text is the time_ticket string, " : ", then the product description of the entry
        // at that position in the key set.
        timeTokenText1.setText(res.getString(R.string.time_ticket) + " : "
                + timeToken.get(timeToken.keySet().toArray()[0]).getProductDescription());
        timeTokenText2.setText(res.getString(R.string.time_ticket) + " : "
                + timeToken.get(timeToken.keySet().toArray()[1]).getProductDescription());
        timeTokenText3.setText(res.getString(R.string.time_ticket) + " : "
                + timeToken.get(timeToken.keySet().toArray()[2]).getProductDescription());

        // The points price is cast to int and formatted; for example, pointsRequired 1500 becomes
        // formatNumber(1500) followed by the point string.
        timeTicketButton1.setText(OfferwallUtils.formatNumber((int) timeToken.get(timeToken.keySet().toArray()[0]).getPointsRequired())
                + res.getString(R.string.point));
        timeTicketButton2.setText(OfferwallUtils.formatNumber((int) timeToken.get(timeToken.keySet().toArray()[1]).getPointsRequired())
                + res.getString(R.string.point));
        timeTicketButton3.setText(OfferwallUtils.formatNumber((int) timeToken.get(timeToken.keySet().toArray()[2]).getPointsRequired())
                + res.getString(R.string.point));

        Map<String, ServiceConfigResponse.PointsConfig> pointsConfigs = PremiumFeaturesConfigData.getInstance().getPointsConfigs();
        // For an entry whose points are 500, the label reads the shop_product_first string, then
        // "500", then the point string.
        shopPointsText1.setText(res.getString(R.string.shop_product_first)
                + pointsConfigs.get(pointsConfigs.keySet().toArray()[0]).getPoints() + res.getString(R.string.point));
        shopPointsText2.setText(res.getString(R.string.shop_product_first)
                + pointsConfigs.get(pointsConfigs.keySet().toArray()[1]).getPoints() + res.getString(R.string.point));
        shopPointsText3.setText(res.getString(R.string.shop_product_first)
                + pointsConfigs.get(pointsConfigs.keySet().toArray()[2]).getPoints() + res.getString(R.string.point));
        shopPointsText4.setText(res.getString(R.string.shop_product_first)
                + pointsConfigs.get(pointsConfigs.keySet().toArray()[3]).getPoints() + res.getString(R.string.point));

        // For a price of 4.99 the button reads AppMetadata.currencySymbol followed by " 4.99".
        shopPointsButton1.setText(AppMetadata.currencySymbol + " " + pointsConfigs.get(pointsConfigs.keySet().toArray()[0]).getPrice());
        shopPointsButton2.setText(AppMetadata.currencySymbol + " " + pointsConfigs.get(pointsConfigs.keySet().toArray()[1]).getPrice());
        shopPointsButton3.setText(AppMetadata.currencySymbol + " " + pointsConfigs.get(pointsConfigs.keySet().toArray()[2]).getPrice());
        shopPointsButton4.setText(AppMetadata.currencySymbol + " " + pointsConfigs.get(pointsConfigs.keySet().toArray()[3]).getPrice());
    }

    /**
     * Each call inflates a fresh layout and creates a new PopupWindow, replacing the references
     * kept from any earlier call.
     */
    public void show() {

        LinearLayout viewgroup = (LinearLayout) activity.findViewById(R.id.shop_popup);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.shop, viewgroup);
        // Passing true makes the popup focusable, so it takes key input while shown.
        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // Centred in the window and shifted 50 pixels down.
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 50);

        // The dismiss listener clears the dim for every dismiss() call, whether from the close
        // button or after a purchase click.
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (activity instanceof MenuActivity) {
                    ((MenuActivity) activity).frameContainer.getForeground().setAlpha(0);
                }
            }
        });

        // Dims the menu behind the popup by setting the foreground drawable to 120 of 255 alpha;
        // other activities get no dim.
        if (activity instanceof MenuActivity) {
            ((MenuActivity) activity).frameContainer.getForeground().setAlpha(120);
        }

        closeButton = (Button) popupView.findViewById(R.id.close_shop_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                self.popupWindow.dismiss();

            }
        });

        pointsValueText = (TextView) popupView.findViewById(R.id.points_value);
        // Shows "P " followed by PremiumFeaturesData's getLastSyncTime() value.
        pointsValueText.setText("P " + PremiumFeaturesData.getInstance().getLastSyncTime());

        // Runs last because it looks up views inside popupView, which exists only after inflation
        // above.
        initViews();

    }

    @Override
    public void onClick(View v) {
        String productId;
        // New controllers are created on every click, including clicks that buy nothing.
        ShopTimeTokenController shopTimeTokenController = new ShopTimeTokenController();
        ShopPointsController shopPointsController = new ShopPointsController(activity);
        Map<String, ServiceConfigResponse.PointsConfig> shopPoints = PremiumFeaturesConfigData.getInstance().getPointsConfigs();

        // Purchase results are routed to the host activity when it is a MenuActivity or
        // SettingsActivity; any other host leaves both controllers without a UI listener.
        if (activity instanceof MenuActivity) {
            shopTimeTokenController.setUiListener((MenuActivity) activity);

            shopPointsController.setUiListener((MenuActivity) activity);
        } else if (activity instanceof SettingsActivity) {
            shopTimeTokenController.setUiListener((SettingsActivity) activity);
            shopPointsController.setUiListener((SettingsActivity) activity);
        }

        switch (v.getId()) {
            case R.id.shop_points_1:
                // Point packs are bought by the Google Play product id stored in the config entry.
                productId = shopPoints.get(shopPoints.keySet().toArray()[0]).getGooglePlayProductId();
                shopPointsController.purchaseProduct(productId, activity);
                break;

            case R.id.shop_points_2:

                productId = shopPoints.get(shopPoints.keySet().toArray()[1]).getGooglePlayProductId();
                shopPointsController.purchaseProduct(productId, activity);
                break;

            case R.id.shop_points_3:
                productId = shopPoints.get(shopPoints.keySet().toArray()[2]).getGooglePlayProductId();
                shopPointsController.purchaseProduct(productId, activity);
                break;

            case R.id.shop_points_4:
                productId = shopPoints.get(shopPoints.keySet().toArray()[3]).getGooglePlayProductId();
                shopPointsController.purchaseProduct(productId, activity);
                break;

            case R.id.time_ticket_1:
                // Time tickets pass the map key itself, cast to String, rather than a field of the
                // config value.
                shopTimeTokenController.buyTimeToken((String) PremiumFeaturesConfigData
                        .getInstance()
                        .getTimeTokenConfigs()
                        .keySet()
                        .toArray()[0]);

                break;

            case R.id.time_ticket_2:
                shopTimeTokenController.buyTimeToken((String) PremiumFeaturesConfigData
                        .getInstance()
                        .getTimeTokenConfigs()
                        .keySet()
                        .toArray()[1]);

                break;

            case R.id.time_ticket_3:
                shopTimeTokenController.buyTimeToken((String) PremiumFeaturesConfigData
                        .getInstance()
                        .getTimeTokenConfigs()
                        .keySet()
                        .toArray()[2]);

                break;

        }

        // Every click reaching this method closes the popup, including an id no case matches, so
        // purchases continue with the popup already gone.
        self.popupWindow.dismiss();
    }

}
