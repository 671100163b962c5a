package window;

import android.view.WindowManager;

public final class WindowLayoutHelper {

    /**
     * Copies the given mode into the params field unchanged, without range checking; null params
     * throw NullPointerException.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams,
                                                    int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
