/*
 * Shows a splash screen with a black status bar for three seconds, then opens MenuActivity and
 * finishes itself so Back does not return here. When a permission result arrives, it moves on the
 * same way if both GET_ACCOUNTS and READ_PHONE_STATE are held. Otherwise it asks for both again
 * with request code 100.
 */
package com.belvelor.secret;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class IntroActivity extends AppCompatActivity {
    /**
     * True only when both permissions are held. Below API 23 permissions are granted at install
     * time, so it returns true.
     */
    protected boolean hasRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0 이상부터는 런타임 체크 필요
            return checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        } else {
            // 6.0 미만은 모두 승인된 것으로 간주
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);

        Window window = getWindow();
        // Translucency has to be cleared and bar-background drawing enabled for setStatusBarColor
        // to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.black));

        // Handler() binds to the looper of the calling thread, here the UI thread, so the start
        // and finish run there 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(IntroActivity.this, MenuActivity.class));
                finish();
            }
        }, 3000);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the live permission state instead of reading grantResults.
        if (hasRequiredPermissions()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(IntroActivity.this, MenuActivity.class));
                    finish();
                }
            }, 3000);
        } else {
            // Below API 23 the check above already returned true, so this guard only meets the API
            // level requestPermissions needs. The result comes back to this same method, so a
            // refusal leads to another request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 퍼미션 요청
                requestPermissions(new String[]{
                                Manifest.permission.GET_ACCOUNTS,
                                Manifest.permission.READ_PHONE_STATE},
                        100);
            }
        }

    }
}
