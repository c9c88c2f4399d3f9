/*
 * Follows the same flow as SystemBarsApi26, but each bar's colour comes from
 * getScrimWithEnforcedContrast, which is transparent while nightMode is undefined. The system's
 * own contrast protection is then turned on for the navigation bar only. adjustLayout uses the
 * short-edge cutout mode.
 */
package edgetoedge;

import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import windowing.DrawableLoader;

/**
 * Edge to edge on API 29: transparent bars whose contrast the system keeps.
 */
public class SystemBarsApi29 implements DrawableLoader {
    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
                      boolean statusBarIsDark, boolean navigationBarIsDark) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // With nightMode undefined, as in every BarStyle, both bars become Color.TRANSPARENT.
        window.setStatusBarColor(statusBarStyle.getScrimWithEnforcedContrast(statusBarIsDark));
        window.setNavigationBarColor(navigationBarStyle.getScrimWithEnforcedContrast(navigationBarIsDark));
        // Status bar contrast stays off, so that bar is fully transparent, and only the icon
        // appearance keeps it legible.
        window.setStatusBarContrastEnforced(false);
        // True while the navigation style's nightMode is undefined, in which case the system draws
        // its own contrast scrim behind the navigation bar.
        window.setNavigationBarContrastEnforced(navigationBarStyle.nightMode == Configuration.UI_MODE_NIGHT_UNDEFINED);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
        controller.setAppearanceLightStatusBars(!statusBarIsDark);
        controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
    }

    @Override
    public void adjustLayout(Window window) {
        // The same short-edge cutout mode as SystemBarsApi28.
        window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
