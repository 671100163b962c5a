/*
 * Builds the offerwall's dialogs in two styles: platform AlertDialogs from a dark- or light-themed
 * builder whose buttons are recolored on show, and layout-based Dialogs whose confirm and cancel
 * cards are wired by setupConfirmButtons. Layout dialogs call createLayoutDialog first, then
 * setupConfirmButtons, then fill in titles, so the content view exists before any findViewById. No
 * method here calls show, so callers must show the returned dialog themselves.
 * measureListViewHeight gives the filter lists their full content height, and the contact dialog
 * maps a tapped row back to a listener.
 */
package com.eltetec.offerwall.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.eltetec.offerwall.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * All members are static and the class keeps no state, so each dialog it builds is independent of
 * the others.
 */
public class DialogUtils {


    /**
     * Coloring is deferred to the show listener because the AlertDialog buttons cannot be reached
     * through getButton until the dialog has been created.
     */
    public static AlertDialog createDialog(final Context context, AlertDialog.Builder builder){
        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(dialogInterface -> applyButtonColors(dialog, context, dialogInterface));

        return dialog;
    }

    /**
     * Not cancelable, so back presses and outside taps leave it open and the caller must dismiss
     * it when the work ends. The transparent window background shows only the progress layout,
     * without the default dialog frame.
     */
    public static Dialog createProgressDialog(Context context){
        Dialog dialog = createLayoutDialog(context, R.layout.eltetec_progress);
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }

    public static Dialog createLayoutDialog(Context context, int layoutId){
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layoutId);
        return dialog;
    }

    /**
     * A title of 0 means no title and a negativeText of 0 means no negative button, while message
     * is a string resource id. setCancelable(false) leaves the buttons as the only way to close
     * it.
     */
    public static Dialog createTwoButtonDialog(Context context, int title, int message,
                                               int positiveText, DialogInterface.OnClickListener onPositive,
                                               int negativeText, DialogInterface.OnClickListener onNegative){

        AlertDialog.Builder builder = createBuilder(context);
        if(title != 0) builder.setTitle(title);

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, onPositive);

        if(negativeText != 0) builder.setNegativeButton(negativeText, onNegative);

        return createDialog(context, builder);
    }

    /**
     * conditionStart keeps only the first conditionStart DateFilter values, so 2 keeps the first
     * two. A value of 0 or below keeps all of them, and a value above the number of values makes
     * subList throw. selectedDate and selectedCondition are the rows chosen when the dialog opens.
     */
    public static Dialog createTicketSearchDialog(Context context, int conditionStart, int selectedDate, int selectedCondition,
                                                  OfferData offerData, int titleTextId, final int confirmTextId, final FilterCallbacks filterCallback){

        final Dialog dlg = createLayoutDialog(context, R.layout.eltetec_ticket_search_dialog);

        final AppCompatTextView title = dlg.findViewById(R.id.eltetec_title);
        title.setText(titleTextId);

        List<DateFilter> dateFilters;
        if(conditionStart <= 0) {
            dateFilters = Arrays.asList(DateFilter.values());
        }else{
            dateFilters = Arrays.asList(DateFilter.values()).subList(0, conditionStart);
        }

        ListView dateList = dlg.findViewById(R.id.eltetec_list_date);
        final FilterAdapter filterAdapter = new FilterAdapter<>(context, offerData, dateFilters, selectedDate); // 날짜 선택 가능 어댑터
        dateList.setAdapter(filterAdapter);

        // Runs after setAdapter because the measurement reads the adapter. It fixes the list
        // height so that every row is shown.
        measureListViewHeight(dateList);

        List<ConditionFilter> conditionFilters = Arrays.asList(ConditionFilter.values());

        ListView conditionList = dlg.findViewById(R.id.eltetec_list_condition);
        final FilterAdapter conditionAdapter = new FilterAdapter<>(context, offerData, conditionFilters, selectedCondition);
        conditionList.setAdapter(conditionAdapter);

        measureListViewHeight(conditionList);

        setupConfirmButtons(dlg, offerData, R.string.eltetec_offerwall_ticket_history_search_cancel, confirmTextId, new DialogCallback() {
            @Override
            public void onCancel() {
                filterCallback.onCancel();
            }

            @Override
            public void onConfirm() {
                // Positions are read at confirm time, so they reflect the rows the user picked
                // after opening, not the initial selectedDate and selectedCondition.
                int date = filterAdapter.getSelectedPosition();
                int condition = conditionAdapter.getSelectedPosition();

                filterCallback.onSearch(date, condition);
            }
        });

        return dlg;
    }

    /**
     * Same as createTwoButtonDialog, but the message is a String, so text built at runtime can be
     * shown.
     */
    public static Dialog createMessageDialog(Context context, int title, String message,
                                             int positiveText, DialogInterface.OnClickListener onPositive,
                                             int negativeText, DialogInterface.OnClickListener onNegative){
        AlertDialog.Builder builder = createBuilder(context);

        if(title != 0) builder.setTitle(title);

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, onPositive);
        if(negativeText != 0) builder.setNegativeButton(negativeText, onNegative);

        return createDialog(context, builder);
    }

    public static Dialog createPermissionDialog(Context context, DialogInterface.OnClickListener onAgree, DialogInterface.OnClickListener onRefuse){
        return createTwoButtonDialog(context,
                0,
                R.string.eltetec_offerwall_permission_dialog,
                R.string.eltetec_offerwall_dialog_agree,
                onAgree,
                R.string.eltetec_offerwall_dialog_refusal,
                onRefuse);
    }


    /**
     * Passing 0 as cancelTextId hides the cancel button, and a null callback makes confirm only
     * dismiss, which leaves a one-button notice.
     */
    public static Dialog createAuthDialogById(Context context, OfferData offerData, int messageId){
        String message = context.getString(messageId);
        return buildAuthDialog(context, offerData, 0, R.string.eltetec_offerwall_dialog_confirm, message, null);
    }

    public static Dialog createAuthDialogByText(Context context, OfferData offerData, String text){
        return buildAuthDialog(context, offerData, 0, R.string.eltetec_offerwall_dialog_confirm, text, null);
    }

    public static Dialog createCouponExchangeDialog(final Context context, final OfferData offerData, final int cancelTextId, final int confirmTextId, final String phoneNumber, final DialogCallback callback){
        final Dialog dlg = createLayoutDialog(context, R.layout.eltetec_ticket_mobile_coupon_exchange_dialog);

        DialogUtils.setupConfirmButtons(dlg, offerData, cancelTextId, confirmTextId, new DialogCallback() {
            @Override
            public void onCancel() {
                if(callback != null) callback.onCancel();
            }

            @Override
            public void onConfirm() {
                if(callback != null) callback.onConfirm();
            }
        });

        AppCompatTextView title = dlg.findViewById(R.id.eltetec_title);

        // A null or empty phoneNumber leaves the title as the layout defines it. Otherwise the
        // number is formatted under the rules of the default locale's country.
        if(!TextUtils.isEmpty(phoneNumber)){
            String nationCode = Locale.getDefault().getCountry();
            String formattedNumber = PhoneNumberUtils.formatNumber(phoneNumber, nationCode);
            title.setText(formattedNumber);
        }

        return dlg;
    }

    /**
     * Cancel routes to onUpdateListAction.onOpen and confirm routes to onClose. A tap on the term
     * card, which is made visible and tinted with the theme color, routes to onRefresh.
     */
    public static Dialog createTermsAuthDialog(Context context, OfferData offerData, final ListActions onUpdateListAction){
        Dialog dlg = createLayoutDialog(context, R.layout.eltetec_ticket_auth_dialog);

        setupConfirmButtons(dlg, offerData, R.string.eltetec_offerwall_ticket_history_search_cancel, R.string.eltetec_offerwall_ticket_auth_term_ok, new DialogCallback() {
            @Override
            public void onCancel() {
                onUpdateListAction.onOpen();
            }

            @Override
            public void onConfirm() {
                onUpdateListAction.onClose();
            }
        });

        CardView term = dlg.findViewById(R.id.eltetec_term);
        term.setVisibility(View.VISIBLE);

        int themeColor = OfferwallUtils.getThemeColorOrDefault(offerData);

        term.setCardBackgroundColor(themeColor);
        term.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                onUpdateListAction.onRefresh();
            }
        });

        return dlg;
    }

    /**
     * Passing 0 as negativeText omits the negative button, so only confirm remains.
     */
    public static Dialog createSingleButtonDialog(Context context, String message, DialogInterface.OnClickListener onPositive){
        return createMessageDialog(context,
                0,
                message,
                R.string.eltetec_offerwall_dialog_confirm,
                onPositive,
                0,
                null);
    }

    /**
     * Unlike the other builders, it has no title and uses fixed confirm and cancel labels.
     */
    public static Dialog createConfirmCancelDialog(Context context, String message, DialogInterface.OnClickListener onConfirm, DialogInterface.OnClickListener onCancel){
        AlertDialog.Builder builder = createBuilder(context);

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.eltetec_offerwall_dialog_confirm, onConfirm);
        builder.setNegativeButton(R.string.eltetec_offerwall_dialog_cancel, onCancel);

        return createDialog(context, builder);
    }

    /**
     * Built directly rather than through setupConfirmButtons, so the window keeps its default
     * background and size.
     */
    public static Dialog createContactDialog(Context context, List<ContactApp> contacts, final AdSelectListener listener){
        final Dialog dlg = new Dialog(context);
        dlg.setContentView(R.layout.eltetec_contact_dialog);

        ListView listView = dlg.findViewById(R.id.eltetec_list);
        listView.setAdapter(new ContactAdapter(context, contacts));
        listView.setOnItemClickListener((parent, view, position, id) -> onContactSelected(dlg, listener, parent, view, position, id));

        return dlg;
    }

    /**
     * Colors are set only when both the positive and the negative button are found. Otherwise the
     * buttons keep the theme's colors.
     */
    private static void applyButtonColors(AlertDialog dialog, Context context, DialogInterface dialogInterface){
        if(dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null &&
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(context, R.color.eltetec_black));

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(context, R.color.eltetec_black));
        }
    }

    /**
     * The layout must hold eltetec_confirm, eltetec_cancel, eltetec_cancel_text and
     * eltetec_confirm_text, or this throws a NullPointerException. Both buttons dismiss before
     * calling back, so the callback runs with the dialog already closing.
     */
    public static void setupConfirmButtons(final Dialog dlg, OfferData offerData, int cancelTextId, int confirmTextId, final DialogCallback callback){
        final CardView confirm = dlg.findViewById(R.id.eltetec_confirm);
        final View cancel = dlg.findViewById(R.id.eltetec_cancel);

        AppCompatTextView cancelText = dlg.findViewById(R.id.eltetec_cancel_text);
        final AppCompatTextView confirmText = dlg.findViewById(R.id.eltetec_confirm_text);

        // A cancelTextId of 0 hides the whole cancel view rather than showing empty text, and
        // cancelText is then left untouched.
        if(cancelTextId == 0){
            cancel.setVisibility(View.GONE);
        }else{
            cancelText.setText(cancelTextId);
        }

        confirmText.setText(confirmTextId);

        // The confirm card takes the offer's theme color, or the default that
        // getThemeColorOrDefault falls back to.
        int themeColor = OfferwallUtils.getThemeColorOrDefault(offerData);

        confirm.setCardBackgroundColor(themeColor);

        cancel.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                dlg.dismiss();
                if(callback != null) callback.onCancel();
            }
        });

        confirm.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                dlg.dismiss();
                if(callback != null)callback.onConfirm();
            }
        });

        // Window settings come last, after the content view is set. MATCH_PARENT stretches the
        // dialog across the screen width, and WRAP_CONTENT keeps its height to the layout.
        if(dlg.getWindow() != null){
            dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Dismisses before checking the tap, so the dialog closes even when no contact can be read. A
     * name-only contact goes to the listener as its app name String, and any other contact goes as
     * the ContactApp itself.
     */
    private static void onContactSelected(Dialog dlg, AdSelectListener listener, AdapterView<?> adapterView, View view, int position, long id){
        dlg.dismiss();

        if(adapterView == null || adapterView.getAdapter() == null) return;

        ContactApp contact = (ContactApp) adapterView.getAdapter().getItem(position);
        if(contact == null) return;

        if(contact.isNameOnly()){
            listener.onSelected(contact.getAppName());
        }else{
            listener.onSelected(contact);
        }
    }

    /**
     * Measures each row at an unspecified size, sums the heights and adds one divider between each
     * pair of rows. For example, 3 rows of 48px with a 2px divider give 144 + 2 * 2 = 148. Does
     * nothing when the list has no adapter.
     */
    public static void measureListViewHeight(ListView listView){
        Adapter listAdapter = listView.getAdapter();
        if(listAdapter == null) return;
        int totalHeight = 0;
        for(int i = 0; i < listAdapter.getCount(); i++){
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private static AlertDialog.Builder createBuilder(Context context){
        // Dark mode picks the dark alert theme and anything else picks the light one, in both
        // branches below.
        boolean isDarkMode = OfferwallUtils.isDarkMode(context);

        // API 22 and up use the device default alert themes; below that the older theme constants.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ?
                new AlertDialog.Builder(context, isDarkMode ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert) :
                new AlertDialog.Builder(context, isDarkMode ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }

    /**
     * cancelTextId 0 hides the cancel button. The message goes into the layout's title view. The
     * wrapper checks for null, so callback may be null.
     */
    public static Dialog buildAuthDialog(Context context, OfferData offerData,
                                         int cancelTextId, int confirmTextId, String message, final DialogCallback callback){
        final Dialog dlg = createLayoutDialog(context, R.layout.eltetec_ticket_auth_dialog);

        DialogUtils.setupConfirmButtons(dlg, offerData, cancelTextId, confirmTextId, new DialogCallback() {
            @Override
            public void onCancel() {
                if(callback != null) callback.onCancel();
            }

            @Override
            public void onConfirm() {
                if(callback != null) callback.onConfirm();
            }
        });

        AppCompatTextView title = dlg.findViewById(R.id.eltetec_title);
        title.setText(message);

        return dlg;
    }
}
