/*
 * Two packed ARGB ints, computed once when the class loads.
 */
package edgetoedge;

import android.graphics.Color;

/**
 * Default scrims of the navigation bar in edge-to-edge mode (androidx.activity EdgeToEdge):
 * translucent white on light themes, translucent dark grey on dark themes.
 */
public final class ScrimColors {
    /**
     * Alpha 0xe6 is 230 of 255, about 90% opaque white.
     */
    public static final int lightScrim = Color.argb(0xe6, 0xFF, 0xFF, 0xFF);
    /**
     * Alpha 0x80 is 128 of 255, so grey 0x1b drawn half opaque.
     */
    public static final int darkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b);

    private ScrimColors() {
    }
}
