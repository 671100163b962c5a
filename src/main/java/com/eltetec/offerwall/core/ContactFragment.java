/*
 * Collects a contact request in a form screen and passes it to ContactViewModel for submission.
 * The fragment reads its OfferData from arguments or saved state, binds and styles its views,
 * wires click handlers, then asks the view model for the selectable app list and observes its
 * results. Both picker dialogs report back through one shared listener. A picked image is checked
 * for type and size and copied to a local file, and that file's path is sent with the form.
 * Validation builds the ContactForm that submission reads, and success, errors and cancel each
 * close the hosting DialogHost.
 */
package com.eltetec.offerwall.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.eltetec.offerwall.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ContactFragment extends Fragment {

    /**
     * Created in bindViews, so any call that uses it must run after bindViews in onViewCreated.
     */
    private ContactViewModel viewModel;
    /**
     * Set only when the attached context implements DialogHost. When it stays null, closing and
     * the loading dialog are skipped.
     */
    private DialogHost host;
    private Context context;
    private OfferData contactArgs;
    /**
     * Built by validateInput when every check passes and read by submitContact, so it is only
     * filled after a successful validation.
     */
    private ContactForm contactRequest;

    private AppCompatTextView contentTitleText;
    private AppCompatTextView warningTitleText;

    private AppCompatTextView contactTypeText;
    private AppCompatTextView contactAdText;
    private AppCompatTextView contactImageText;

    private FrameLayout contactTypeLayout;
    private FrameLayout contactAdLayout;
    private FrameLayout contactImageLayout;

    private AppCompatTextView check1Text;
    private AppCompatTextView check2Text;
    private AppCompatTextView check3Text;

    /**
     * Stays null until the view model delivers a non-empty list. While it is null, the app picker
     * shows a toast instead of a dialog.
     */
    private List<ContactApp> contactAds;
    /**
     * Path of the local copy of the attached image. Empty or null means no attachment, so the
     * image row opens the gallery picker rather than the remove prompt.
     */
    private String imagePath;
    /**
     * Key of the chosen app, sent with the form. It is reset to empty at the start of every app
     * selection callback.
     */
    private String adId;

    private AppCompatEditText nameEdit;
    private AppCompatEditText phoneEdit;
    private AppCompatEditText emailEdit;
    private AppCompatEditText contentEdit;

    private AppCompatCheckBox termCheckBox;

    private CardView registerCard;
    private CardView cancelCard;

    private AppCompatTextView registerText;
    private AppCompatTextView versionText;

    /**
     * Shared by both picker dialogs: the app picker reports through the ContactApp overload and
     * the type picker through the String overload.
     */
    private final AdSelectListener adSelectListener = new AdSelectListener() {
        @Override
        public void onSelected(ContactApp contactApp) {
            // Cleared first, so a selection without a name or key drops any earlier key, while the
            // label keeps its previous text.
            adId = "";
            if (contactApp != null
                    && !TextUtils.isEmpty(contactApp.getAppName())
                    && !TextUtils.isEmpty(contactApp.getAppKey())) {
                contactAdText.setText(contactApp.getAppName());
                setBlackText(contactAdText);
                adId = contactApp.getAppKey();
            }
        }

        @Override
        public void onSelected(String type) {
            // An empty type is ignored and the placeholder label stays, so validateInput still
            // reports that no type was chosen.
            if (!TextUtils.isEmpty(type)) {
                contactTypeText.setText(type);
                setBlackText(contactTypeText);
            }
        }
    };

    /**
     * Stores the offer data under OfferData.TAG in the arguments, where onCreate reads it back.
     */
    public static ContactFragment newInstance(OfferData offerData) {
        ContactFragment f = new ContactFragment();
        Bundle args = new Bundle();
        args.putSerializable(OfferData.TAG, offerData);
        f.setArguments(args);
        return f;
    }

    /**
     * For content URIs the extension comes from the resolver's MIME type. For any other scheme it
     * is taken from the path, so a file path ending in .png gives png.
     */
    public static String getFileExtension(Context context, Uri uri) {
        String imagePath = "";
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            imagePath = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            imagePath = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }
        return imagePath;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Saved state, when present, replaces the value onCreate took from the arguments.
        if (savedInstanceState != null) {
            contactArgs = (OfferData) savedInstanceState.getSerializable(OfferData.TAG);
        }
        return inflater.inflate(R.layout.eltetec_fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the views and view model must exist before texts, theme, listeners and
        // observers use them.
        bindViews(view);
        setupTexts();
        setClickListeners();
        loadContactInfo();
        observeViewModel();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for toasts, dialogs, colors and the view model, which all use this stored context.
        this.context = context;
        if (context instanceof DialogHost) {
            this.host = (DialogHost) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contactArgs = (OfferData) getArguments().getSerializable(OfferData.TAG);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contactArgs != null) {
            outState.putSerializable(OfferData.TAG, contactArgs);
        }
    }

    private void bindViews(View v) {
        contentTitleText = v.findViewById(R.id.eltetec_text_content_title);
        warningTitleText = v.findViewById(R.id.eltetec_text_waring_title);

        check1Text = v.findViewById(R.id.eltetec_text_check1);
        check2Text = v.findViewById(R.id.eltetec_text_check2);
        check3Text = v.findViewById(R.id.eltetec_text_check3);

        contactTypeLayout = v.findViewById(R.id.eltetec_layout_contact_type);
        contactAdLayout = v.findViewById(R.id.eltetec_layout_contact_ad);
        contactImageLayout = v.findViewById(R.id.eltetec_layout_contact_image);

        contactTypeText = v.findViewById(R.id.eltetec_text_contact_type);
        contactAdText = v.findViewById(R.id.eltetec_text_contact_ad);
        contactImageText = v.findViewById(R.id.eltetec_text_contact_image);

        nameEdit = v.findViewById(R.id.eltetec_edit_contact_name);
        phoneEdit = v.findViewById(R.id.eltetec_edit_contact_phone);
        emailEdit = v.findViewById(R.id.eltetec_edit_contact_email);
        contentEdit = v.findViewById(R.id.eltetec_edit_contact_content);

        termCheckBox = v.findViewById(R.id.eltetec_check_contact_term);

        cancelCard = v.findViewById(R.id.eltetec_contact_cancel);
        registerCard = v.findViewById(R.id.eltetec_contact_reg);
        registerText = v.findViewById(R.id.eltetec_contact_reg_text);
        versionText = v.findViewById(R.id.eltetec_offerwall_version);
        // Built here rather than in onCreate, so each newly created view gets its own instance.
        viewModel = new ContactViewModel(context);
    }

    private void setupTexts() {
        String contact = getString(R.string.eltetec_offerwall_contact_content1);
        String warning = getString(R.string.eltetec_offerwall_contact_warning);

        // The flags overload of Html.fromHtml exists from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentTitleText.setText(Html.fromHtml(contact, Html.FROM_HTML_MODE_LEGACY));
            warningTitleText.setText(Html.fromHtml(warning, Html.FROM_HTML_MODE_LEGACY));
        } else {
            contentTitleText.setText(Html.fromHtml(contact));
            warningTitleText.setText(Html.fromHtml(warning));
        }

        setPoweredByText();
        applyTheme();
    }

    private void setClickListeners() {
        contactTypeLayout.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View view) {
                // Opened with no app list and the shared listener, unlike the app picker below,
                // which passes contactAds.
                Dialog dialog = DialogUtils.createContactDialog(context, null, adSelectListener);
                dialog.show();
            }
        });

        contactAdLayout.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View view) {
                if (contactAds == null) {
                    MessageDialogs.makeShortToast(context, R.string.eltetec_not_found_contact_ad).show();
                } else {
                    Dialog dialog = DialogUtils.createContactDialog(context, contactAds, adSelectListener);
                    dialog.show();
                }
            }
        });

        contactImageLayout.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View view) {
                // With no attachment a gallery pick is launched; otherwise the user is asked
                // whether to remove the current one.
                if (TextUtils.isEmpty(imagePath)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    imagePickLauncher.launch(intent);
                } else {
                    // An image is already attached: ask whether to remove it
                    DialogUtils.createConfirmCancelDialog(
                            context,
                            getString(R.string.eltetec_offerwall_contact_image_delete),
                            (dialog, which) -> {
                                dialog.dismiss();
                                // Removal only clears the stored path and resets the label to its
                                // gray placeholder.
                                imagePath = null;
                                contactImageText.setText(R.string.eltetec_offerwall_contact_image);
                                setGrayText(contactImageText);
                            }, (dialog, which) -> {
                                dialog.dismiss();
                            }
                    ).show();
                }
            }
        });

        cancelCard.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View view) {
                closeHost();
            }
        });

        registerCard.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View view) {
                // validateInput must run first because it builds contactRequest, which
                // submitContact sends.
                if (validateInput()) {
                    submitContact();
                }
            }
        });
    }

    /**
     * Registered as a field initializer, so registration happens while the fragment is being
     * constructed, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> imagePickLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onImagePicked
    );

    /**
     * Cancelled picks and results without a URI are ignored, leaving any current attachment
     * unchanged.
     */
    private void onImagePicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null && result.getData().getData() != null) {
                Uri uri = result.getData().getData();
                String extension = getFileExtension(context, uri);
                // A rejected extension returns before the size, name or copy steps, so the
                // previous attachment stays.
                if (!isImageType(extension)) {
                    MessageDialogs.makeShortToast(context, R.string.eltetec_offerwall_image_mine_type_error).show();
                    return;
                }

                // Attachments are limited to 5,120,000 bytes
                Long fileSize = getFileSize(context, uri);
                // When no size row is found getFileSize returns 0, which passes. A 5,200,000-byte
                // image is rejected.
                if (fileSize > (5 * 1024 * 1000)) {
                    MessageDialogs.makeShortToast(context, R.string.eltetec_offerwall_image_file_size_over).show();
                    return;
                }

                String fileName = getFileName(context, uri);
                // Falls back to the URI path when the provider gives no display name.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = uri.getPath();
                }
                contactImageText.setText(fileName);
                setBlackText(contactImageText);
                imagePath = copyToTempFile(context, result.getData().getData());
            }
        }
    }

    private void loadContactInfo() {
        if (viewModel != null) {
            // Results arrive through getAppList, which observeViewModel watches.
            viewModel.requestAppList(context, contactArgs);
        }
    }

    private void submitContact() {
        if (viewModel != null) {
            // imagePath is null or empty when nothing is attached.
            viewModel.requestRegistration(context, contactArgs, contactRequest, imagePath);
        }
    }

    private void observeViewModel() {
        // Tied to the view lifecycle, so observers are dropped when the view is destroyed and
        // added again on the next onViewCreated.
        viewModel.getAppList().observe(getViewLifecycleOwner(), this::onAdsLoaded);
        viewModel.getRegSuccess().observe(getViewLifecycleOwner(), this::onContactComplete);
        viewModel.getError().observe(getViewLifecycleOwner(), this::onSubmitResult);
        viewModel.getLoading().observe(getViewLifecycleOwner(), this::updateLoading);
    }

    private void setPoweredByText() {
        // Inserts this library's BuildConfig version name into the format string.
        String powerText = getString(R.string.eltetec_powered_by, BuildConfig.VERSION_NAME);
        versionText.setText(powerText);
    }

    private void applyTheme() {
        // A zero theme color means no brand color is set, so the layout's default styling stays.
        if (OfferwallUtils.getThemeColorOrZero(contactArgs) == 0) {
            return;
        }

        int brandColor = OfferwallUtils.getThemeColor(contactArgs.getViewInfo());

        applyTint(check1Text, brandColor);
        applyTint(check2Text, brandColor);
        applyTint(check3Text, brandColor);

        registerCard.setCardBackgroundColor(brandColor);
        // In dark mode the register label switches to the black color resource, drawn on the
        // brand-colored card.
        if (OfferwallUtils.isDarkMode(context)) {
            registerText.setTextColor(ContextCompat.getColor(context, R.color.eltetec_offerwall_kb_black_color));
        }
    }

    private void applyTint(AppCompatTextView textView, int color) {
        // Tinting failures are printed and skipped, so one view cannot stop the theme from
        // reaching the others.
        try {
            TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onContactComplete(Boolean isReg) {
        // The Boolean value is not inspected, so any emission is treated as completion.
        MessageDialogs.makeShortToast(context, R.string.eltetec_offerwall_contact_complete).show();
        closeHost();
    }

    private void onSubmitResult(OfferError error) {
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            MessageDialogs.makeShortToast(context, error.getMessage()).show();
        }
        // The host closes after every error, whether or not a message was shown.
        closeHost();
    }

    private void onAdsLoaded(List<ContactApp> apps) {
        // A null or empty list is ignored, so contactAds keeps its earlier value.
        if (apps != null && apps.size() > 0) {
            contactAds = apps;
        }
    }

    private void updateLoading(Boolean isLoading) {
        if (host == null) {
            return;
        }

        // Shows or dismisses the host's dialog as the loading flag changes.
        if (isLoading) {
            OfferwallUtils.showSafely(host.getDialog());
        } else {
            OfferwallUtils.dismissSafely(host.getDialog());
        }
    }

    private boolean validateInput() {
        // Zero means no problem was found. Otherwise it holds the string resource of the first
        // failed check, because the else-if chain stops at the first match.
        int alert = 0;

        // A label that still shows its placeholder text means nothing was chosen. An app is
        // required only when the type label equals the second type string.
        if (TextUtils.equals(contactTypeText.getText().toString(), getString(R.string.eltetec_offerwall_contact_type1))) {
            alert = R.string.eltetec_please_select_type;
        } else if (TextUtils.equals(contactAdText.getText().toString(), getString(R.string.eltetec_offerwall_contact_ad))
                && TextUtils.equals(contactTypeText.getText().toString(), getString(R.string.eltetec_offerwall_contact_type2))) {
            alert = R.string.eltetec_please_select_ad;
        } else if (nameEdit.getText() == null || TextUtils.isEmpty(nameEdit.getText().toString())) {
            alert = R.string.eltetec_please_insert_name;
        } else if (phoneEdit.getText() == null || TextUtils.isEmpty(phoneEdit.getText().toString())) {
            alert = R.string.eltetec_please_insert_phone;
        } else if (emailEdit.getText() == null || TextUtils.isEmpty(emailEdit.getText().toString())) {
            alert = R.string.eltetec_please_insert_email;
        } else if (contentEdit.getText() == null || TextUtils.isEmpty(contentEdit.getText().toString())) {
            alert = R.string.eltetec_please_insert_question;
        } else if (!termCheckBox.isChecked()) {
            alert = R.string.eltetec_please_agree_term;
        }

        // Only the first problem is reported, and the form is not built when a check fails.
        if (alert != 0) {
            MessageDialogs.makeShortToast(context, alert).show();
            return false;
        }

        // adId may be empty here when the chosen type did not require an app.
        contactRequest = new ContactForm(
                contactTypeText.getText().toString(),
                adId,
                nameEdit.getText().toString(),
                phoneEdit.getText().toString(),
                emailEdit.getText().toString(),
                contentEdit.getText().toString()
        );
        return true;
    }

    private boolean isImageType(String type) {
        // Matching is exact, so only all-lowercase or all-uppercase png, jpg and jpeg pass; a
        // mixed-case value such as Png is rejected.
        return TextUtils.equals(type, "PNG")
                || TextUtils.equals(type, "JPG")
                || TextUtils.equals(type, "JPEG")
                || TextUtils.equals(type, "png")
                || TextUtils.equals(type, "jpg")
                || TextUtils.equals(type, "jpeg");
    }

    // Copies the picked content into the app's data directory and returns the copy's path
    public String copyToTempFile(Context context, Uri sourceUri) {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }

        // Every call writes to the same path in the app's data directory, so a new pick overwrites
        // the previous copy.
        File file = new File(context.getApplicationInfo().dataDir + File.separator + "temp_file");

        try {
            InputStream inputStream = contentResolver.openInputStream(sourceUri);
            if (inputStream == null) {
                return null;
            }
            OutputStream outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1,024-byte chunks until read reports no more data.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }

            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            // Any read or write failure returns null instead of a path.
            return null;
        }
        return file.getAbsolutePath();
    }

    private void closeHost() {
        if (host != null) {
            host.close();
        }
    }

    public static String getFileName(Context context, Uri imageUri) {
        String fileName = "";
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return "";
        }
        Cursor cursor = contentResolver.query(imageUri, null, null, null, null);
        // Only the first row is read; with no row the empty default is returned.
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            fileName = cursor.getString(index);
            cursor.close();
        }
        return fileName;
    }

    public static Long getFileSize(Context context, Uri imageUri) {
        long size = 0;
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return 0L;
        }
        Cursor cursor = contentResolver.query(imageUri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Reads the SIZE column of the first row; with no row the size stays 0.
            int index = cursor.getColumnIndex(OpenableColumns.SIZE);
            size = cursor.getLong(index);
            cursor.close();
        }
        return size;
    }

    /**
     * Black marks a chosen value; setGrayText restores the placeholder color.
     */
    private void setBlackText(AppCompatTextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, R.color.eltetec_black));
    }

    private void setGrayText(AppCompatTextView textView) {
        textView.setTextColor(ContextCompat.getColor(context, R.color.eltetec_offerwall_gray_04));
    }
}
