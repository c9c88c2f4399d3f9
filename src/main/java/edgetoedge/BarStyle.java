/*
 * Holds the two scrim colours of a bar and the dark-mode test. getScrim picks a colour by the
 * theme flag, while getScrimWithEnforcedContrast, used by the API 29+ set-up, returns transparent
 * instead. nightMode is fixed in the constructor, so every instance takes that transparent branch.
 */
package edgetoedge;

import android.content.res.Configuration;
import android.graphics.Color;

import functions.BooleanResolver;

/**
 * Colours of one system bar in edge-to-edge mode (androidx.activity SystemBarStyle.auto): the
 * scrim used on light and on dark themes, the theme being told by darkModeDetector.
 */
public final class BarStyle {
    public final int lightScrim;
    public final int darkScrim;
    /**
     * Always UI_MODE_NIGHT_UNDEFINED; no constructor argument sets it.
     */
    public final int nightMode;
    /**
     * Given Resources, returns a Boolean; BarStyleDefaults supplies the night-mode version.
     */
    public final BooleanResolver darkModeDetector;

    public BarStyle(int lightScrim, int darkScrim, BooleanResolver darkModeDetector) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.nightMode = Configuration.UI_MODE_NIGHT_UNDEFINED;
        this.darkModeDetector = darkModeDetector;
    }

    /**
     * true gives darkScrim; false gives lightScrim.
     */
    public int getScrim(boolean isDark) {
        return isDark ? darkScrim : lightScrim;
    }

    /** With the theme left to the system, the bar stays transparent and the system keeps it readable. */
    public int getScrimWithEnforcedContrast(boolean isDark) {
        // True for every instance, since nightMode is assigned only in the constructor.
        if (nightMode == Configuration.UI_MODE_NIGHT_UNDEFINED) {
            return Color.TRANSPARENT;
        }
        return getScrim(isDark);
    }
}
