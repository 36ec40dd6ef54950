// Stand-in for the company's common.lib.utils module: hides the system navigation bar of an
// activity's window.
package common.lib.utils;

import android.app.Activity;
import android.view.View;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static void hideNavigationBar(Activity activity) {
        hideNavigationBar(activity, true);
    }

    /** @param immersive keep the bar hidden after the user swipes it in (sticky immersive mode) */
    public static void hideNavigationBar(Activity activity, boolean immersive) {
        if (activity == null) return;
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (immersive) flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
