/*
 * Shows a fixed list of settings rows, each a label with a right-hand value, and acts on taps by
 * list position. buildSettings fills the rows once in onCreate from the private "UserInfo"
 * preferences and the PremiumFeaturesData singleton. The colour, font and theme dialogs opened
 * from taps write the Background, Font and Theme keys back into those same preferences. The shop
 * and billing callbacks patch rows 1 and 2 of the adapter's list in place and ask it to redraw.
 * The row order in buildSettings, the positions in onListItemClick and the indexes 1 and 2 in the
 * callbacks must be changed together.
 */
package com.belvelor.secret;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.belvelor.secret.UI.AnswersPopupUI;
import com.belvelor.secret.UI.ShopPopupUI;
import com.belvelor.secret.UI.adapter.SettingsArrayAdapter;
import com.belvelor.secret.UI.model.SettingsModel;
import com.belvelor.secret.billing.BillingUIListener;
import com.belvelor.secret.controller.listeners.ShopTimeTokenUIListener;
import com.belvelor.secret.data.PremiumFeaturesData;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends ListActivity implements ShopTimeTokenUIListener, BillingUIListener {

    /**
     * Assigned at the end of onCreate; the click listeners and Runnables below use it as the
     * Context for preferences and toasts, so they rely on onCreate having already run.
     */
    private SettingsActivity activity;

    /**
     * Builds eleven rows in display order: 0 gender, 1 the getLastSyncTime value, 2 remaining
     * seconds, 3 shop, 4 qna, 5 invite, 6 review, 7 theme, 8 font size, 9 background, 10 version.
     */
    private List<SettingsModel> buildSettings() {

        Resources resources = getResources();
        List<SettingsModel> settings = new ArrayList<>();
        // Same preferences file the dialogs below write to; a missing Gender key yields the
        // default "Unknown".
        final SharedPreferences SP = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String gender = SP.getString("Gender", "Unknown");

        String maleString = resources.getString(R.string.male);
        String femaleString = resources.getString(R.string.female);
        String foreignerString = resources.getString(R.string.foreigner);

        // Only the exact strings "male" and "female" get their own labels; anything else,
        // including the "Unknown" default, is shown with the foreigner label.
        String genderLabel = gender.equals("male") ? maleString : gender.equals("female") ? femaleString : foreignerString;
        settings.add(new SettingsModel(resources.getString(R.string.setting_gender), genderLabel));
        // Row 1 shows getLastSyncTime as a plain number; onRefresh and onPurchaseFailed later
        // rewrite this same row by index.
        settings.add(new SettingsModel(resources.getString(R.string.setting_point), String.valueOf(PremiumFeaturesData.getInstance().getLastSyncTime())));

        // End of the timed period in epoch milliseconds, start plus duration, with 1000L keeping
        // the product in long arithmetic.
        long endTime = PremiumFeaturesData.getInstance().getStartTime() + PremiumFeaturesData.getInstance().getDurationSeconds() * 1000L;
        // Whole seconds left, truncated; e.g. a duration of 3600 s with 600000 ms already elapsed
        // since start gives (3600000 − 600000) / 1000 = 3000.
        Long remainingTimeInSeconds = (endTime - System.currentTimeMillis()) / 1000;
        // Once the end has passed the difference is negative, so the row shows 0 instead of a
        // negative count.
        remainingTimeInSeconds = remainingTimeInSeconds < 0 ? 0 : remainingTimeInSeconds;
        settings.add(new SettingsModel(resources.getString(R.string.setting_time), String.valueOf(remainingTimeInSeconds)));

        settings.add(new SettingsModel(resources.getString(R.string.setting_shop), resources.getString(R.string.setting_shop_go)));
        settings.add(new SettingsModel(resources.getString(R.string.setting_qna), ""));
        settings.add(new SettingsModel(resources.getString(R.string.setting_invite), ""));
        settings.add(new SettingsModel(resources.getString(R.string.setting_review), "" ));
        settings.add(new SettingsModel(resources.getString(R.string.setting_theme), ""));
        settings.add(new SettingsModel(resources.getString(R.string.setting_font_size), ""));
        settings.add(new SettingsModel(resources.getString(R.string.setting_background), ""));
        settings.add(new SettingsModel(resources.getString(R.string.setting_version), "1.0-alpha"));
        return settings;
    }

    /**
     * Sends a plain-text ACTION_SEND through the system chooser so the user picks the receiving
     * app; subject and body go in as the standard extras and title heads the chooser.
     */
    private void shareText(String subject, String body, String title) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(sharingIntent, title));
    }


    /**
     * Opens a colour wheel dialog; only the ok button stores anything, so picking a colour and
     * then cancelling leaves the saved background unchanged.
     */
    private void showColorPicker() {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(1)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Stores the chosen colour int under "Background"; commit writes
                        // synchronously on this thread and its boolean result is not checked.
                        SharedPreferences SP = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor SPE = SP.edit();
                        SPE.putInt("Background", selectedColor);
                        SPE.commit();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Shows the font size dialog from R.layout.font_dialog and stores the choice as a string when
     * its button is pressed; if nothing is checked the dialog closes without writing.
     */
    private void showFontSizeDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.font_dialog);
        dialog.setTitle("Font Size");
        dialog.setCancelable(true);


        final RadioButton one = (RadioButton) dialog.findViewById(R.id.one);
        final RadioButton two = (RadioButton) dialog.findViewById(R.id.two);
        final RadioButton three = (RadioButton) dialog.findViewById(R.id.three);
        final RadioButton four = (RadioButton) dialog.findViewById(R.id.four);
        final RadioButton five = (RadioButton) dialog.findViewById(R.id.five);
        final RadioButton six = (RadioButton) dialog.findViewById(R.id.six);
        final RadioButton seven = (RadioButton) dialog.findViewById(R.id.seven);

        Button btn = (Button) dialog.findViewById(R.id.font_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Options one to seven map to the strings "-1" through "5", e.g. the fourth button
                // stores "2". Each check is separate, so if more than one button were checked the
                // last matching commit would be the value left.
                if (one.isChecked()) {
                    SharedPreferences SP = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor SPE = SP.edit();
                    SPE.putString("Font", "-1");
                    SPE.commit();
                }
                if (two.isChecked()) {
                    SharedPreferences SP = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor SPE = SP.edit();
                    SPE.putString("Font", "0");
                    SPE.commit();
                }
                if (three.isChecked()) {
                    SharedPreferences SP = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor SPE = SP.edit();
                    SPE.putString("Font", "1");
                    SPE.commit();
                }
                if (four.isChecked()) {
                    SharedPreferences SP = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor SPE = SP.edit();
                    SPE.putString("Font", "2");
                    SPE.commit();
                }
                if (five.isChecked()) {
                    SharedPreferences SP = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor SPE = SP.edit();
                    SPE.putString("Font", "3");
                    SPE.commit();
                }
                if (six.isChecked()) {
                    SharedPreferences SP = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor SPE = SP.edit();
                    SPE.putString("Font", "4");
                    SPE.commit();
                }
                if (seven.isChecked()) {
                    SharedPreferences SP = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor SPE = SP.edit();
                    SPE.putString("Font", "5");
                    SPE.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same pattern as the font dialog, with four options stored under "Theme" as "Red", "Yellow",
     * "Blue" or "Green"; with none checked nothing is written and the dialog still closes.
     */
    private void showThemeDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.theme_dialog);
        dialog.setTitle("Theme");
        dialog.setCancelable(true);


        final RadioButton red = (RadioButton) dialog.findViewById(R.id.red);
        final RadioButton yellow = (RadioButton) dialog.findViewById(R.id.yellow);
        final RadioButton blue = (RadioButton) dialog.findViewById(R.id.blue);
        final RadioButton green = (RadioButton) dialog.findViewById(R.id.green);

        Button btn = (Button) dialog.findViewById(R.id.theme_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (red.isChecked()) {
                    SharedPreferences SP = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor SPE = SP.edit();
                    SPE.putString("Theme", "Red");
                    SPE.commit();
                }
                if (yellow.isChecked()) {
                    SharedPreferences SP = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor SPE = SP.edit();
                    SPE.putString("Theme", "Yellow");
                    SPE.commit();
                }
                if (blue.isChecked()) {
                    SharedPreferences SP = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor SPE = SP.edit();
                    SPE.putString("Theme", "Blue");
                    SPE.commit();
                }
                if (green.isChecked()) {
                    SharedPreferences SP = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor SPE = SP.edit();
                    SPE.putString("Theme", "Green");
                    SPE.commit();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onRefresh() {
        // Relies on the SettingsArrayAdapter set in onCreate. Row 1 is updated in its existing
        // model and notifyDataSetChanged makes the list redraw it, without rebuilding the rows.
        SettingsArrayAdapter arrayAdapter = (SettingsArrayAdapter) getListAdapter();
        long pointBalance = PremiumFeaturesData.getInstance().getLastSyncTime();
        arrayAdapter.getSettings().get(1).setRightText(String.valueOf(pointBalance));
        arrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPurchaseSuccess() {
        // runOnUiThread lets this callback arrive on any thread while the toast is shown from the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Insufficient Points. Buy Points First", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPurchaseFailed() {
        // Recomputes remaining seconds exactly as buildSettings does and writes rows 1 and 2, all
        // on the UI thread where adapter changes and notifyDataSetChanged have to happen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long pointBalance = PremiumFeaturesData.getInstance().getLastSyncTime();

                long endTime = PremiumFeaturesData.getInstance().getStartTime() + PremiumFeaturesData.getInstance().getDurationSeconds() * 1000L;
                Long remainingTimeInSeconds = (endTime - System.currentTimeMillis()) / 1000;
                remainingTimeInSeconds = remainingTimeInSeconds < 0 ? 0 : remainingTimeInSeconds;
                System.out.println(remainingTimeInSeconds);
                System.out.println(pointBalance);
                SettingsArrayAdapter arrayAdapter = (SettingsArrayAdapter) getListAdapter();
                arrayAdapter.getSettings().get(1).setRightText(String.valueOf(pointBalance));
                arrayAdapter.getSettings().get(2).setRightText(String.valueOf(remainingTimeInSeconds));
                arrayAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter receives its rows only here; later changes go through the adapter's own
        // list, as in onRefresh.
        setListAdapter(new SettingsArrayAdapter(this, buildSettings()));
        activity = this;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions follow the row order in buildSettings; rows 0 to 2, 6 and 10 have no case, so
        // tapping them does nothing here.
        switch (position) {
            case 9: {
                showColorPicker();
                break;
            }
            case 8: {
                showFontSizeDialog();
                break;
            }
            case 7: {
                showThemeDialog();
                break;
            }
            case 3: {
                new ShopPopupUI(this).show();
                break;
            }
            case 4:
                new AnswersPopupUI(this).show();
                break;
            case 5:
                shareText("낯선이와의비밀", "https://play.google.com/store/apps/details?id=com.belvelor.secret", "친구초대");
                break;
        }
    }
}
