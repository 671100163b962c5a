package com.belvelor.secret.upload;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Picks a picture to send; the result comes back to the activity's onActivityResult with REQUEST_GALLERY.
 */
public class Attachment {
    public static final int REQUEST_GALLERY = 3;

    private final Activity activity;

    public Attachment(Activity activity) {
        this.activity = activity;
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }
}
