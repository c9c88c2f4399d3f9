/*
 * The oldest fallback: the bars' look comes from the system's translucent flags, so the styles and
 * the dark flags play no part here, and adjustLayout does nothing.
 */
package edgetoedge;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;

import windowing.DrawableLoader;

/**
 * Edge to edge below API 26: translucent system bars.
 */
public class SystemBarsLegacy implements DrawableLoader {
    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
                      boolean statusBarIsDark, boolean navigationBarIsDark) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // With the translucent flags, the system draws its own semi-transparent background under
        // each bar while content runs beneath it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    public void adjustLayout(Window window) {
    }
}
