/*
 * Non-cancelable prompt whose OK view and shop button both open a ShopDialog on the same activity
 * and then dismiss this one; the two close views only dismiss.
 */
package com.belvelor.secret.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belvelor.secret.R;

public class SuggestShopDialog extends Dialog {

    /**
     * The constructor casts the context, so it must be an Activity. The shop opens on it and
     * therefore stays up after this dialog closes.
     */
    private Activity activity;
    public SuggestShopDialog(Context context, int theme) {
        super(context, theme);
        this.activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sugget_shop);
        setCancelable(false);

        findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.okLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No reward listener is set on the new shop, so its free-charge buttons do nothing
                // when opened from here.
                ShopDialog dialog = new ShopDialog(activity, R.style.PopupDialog);
                dialog.show();

                dismiss();
            }
        });

        findViewById(R.id.shop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopDialog dialog = new ShopDialog(activity, R.style.PopupDialog);
                dialog.show();

                dismiss();
            }
        });
    }

}
