/*
 * setUp lets content draw behind the bars, colours each bar with its style's scrim for the given
 * theme and sets the icon contrast. adjustLayout does nothing, so cutout handling starts with the
 * API 28 subclass.
 */
package edgetoedge;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import windowing.DrawableLoader;

/**
 * Edge to edge on API 26-27: coloured scrims and light or dark bar icons.
 */
public class SystemBarsApi26 implements DrawableLoader {
    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
                      boolean statusBarIsDark, boolean navigationBarIsDark) {
        // Content is laid out under the bars, so the scrims are what keep the bar icons readable.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(statusBarStyle.getScrim(statusBarIsDark));
        window.setNavigationBarColor(navigationBarStyle.getScrim(navigationBarIsDark));
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
        // A light appearance means dark icons, used when the bar is not dark; a dark bar gets
        // light icons.
        controller.setAppearanceLightStatusBars(!statusBarIsDark);
        controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
    }

    @Override
    public void adjustLayout(Window window) {
    }
}
