/*
 * Turns the photo extra into an image URI and passes it to the shared image loader with the app's
 * display options, which fills the full-screen ImageView in the background. The tap listener is
 * set before the extra is checked.
 */
package com.belvelor.secret.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvelor.secret.AppApplication;
import com.belvelor.secret.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Shows one chat picture full screen. Extra "photo": the picture's name (an object id saved as
 * files/<id>.jpg), a file path or a URL. A tap closes it.
 */
public class FullScreenImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);
        ImageView imageView = (ImageView) findViewById(R.id.fullscreen_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String photo = getIntent().getExtras() != null ? getIntent().getExtras().getString("photo") : null;
        if (photo == null) {
            finish();
            return;
        }
        String uri;
        if (photo.contains("://")) {
            uri = photo;
        } else if (photo.startsWith("/")) {
            uri = "file://" + photo;
        } else {
            uri = "file://" + new File(getFilesDir(), photo + ".jpg").getPath();
        }
        ImageLoader.getInstance().displayImage(uri, imageView, AppApplication.displayImageOptions);
    }
}
