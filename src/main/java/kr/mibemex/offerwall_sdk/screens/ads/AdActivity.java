/*
 * Hosts the offerwall. On creation it colours the status bar and action bar from the saved style
 * colours, tints the title text, and puts an AdTabFragment into the content view.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import kr.mibemex.offerwall_sdk.IveOfferwallStyle;
import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.util.ResourceUtils;

/**
 * 오퍼월 화면: 저장된 스타일을 적용하고 AdTabFragment 를 띄움
 */
public class AdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists from API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ResourceUtils.getStyleColor(this, IveOfferwallStyle.Color.STATUS_BAR));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ResourceUtils.getStyleColor(this, IveOfferwallStyle.Color.TOOL_BAR_BG)));
            // The span covers the whole title, from 0 to its length, so every character gets the
            // toolbar text colour.
            SpannableString title = new SpannableString(getString(R.string.kr_mibemex_offerwall_sdk_title));
            title.setSpan(new ForegroundColorSpan(ResourceUtils.getStyleColor(this, IveOfferwallStyle.Color.TOOL_BAR_TEXT)),
                    0, title.length(), 0);
            actionBar.setTitle(title);
        }

        // Only on first creation; after a recreation the fragment manager brings back the existing
        // fragment, and adding another would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AdTabFragment.newInstance(""))
                    .commit();
        }
    }
}
