/*
 * Inherits the transparent bars of SystemBarsApi29 and widens only the cutout mode.
 */
package edgetoedge;

import android.view.Window;
import android.view.WindowManager;

/**
 * Edge to edge from API 30: as API 29, with the content under every display cutout.
 */
public class SystemBarsApi30 extends SystemBarsApi29 {
    @Override
    public void adjustLayout(Window window) {
        // ALWAYS lets content extend into cutouts on any edge, not just the short ones.
        window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
