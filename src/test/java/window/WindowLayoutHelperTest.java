/*
 * Runs under Robolectric so a real WindowManager.LayoutParams exists, and checks that
 * WindowLayoutHelper.setLayoutInDisplayCutoutMode writes the short-edges mode into its
 * layoutInDisplayCutoutMode field.
 */
package window;

import static org.junit.Assert.assertEquals;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowLayoutHelperTest {
    @Test
    public void setsTheCutoutMode() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        WindowLayoutHelper.setLayoutInDisplayCutoutMode(params,
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);
    }
}
