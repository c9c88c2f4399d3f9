/*
 * Inherits setUp from SystemBarsApi26 and changes only adjustLayout.
 */
package edgetoedge;

import android.view.Window;
import android.view.WindowManager;

/**
 * Edge to edge on API 28: as API 26, and the content also goes under the display cutout.
 */
public class SystemBarsApi28 extends SystemBarsApi26 {
    @Override
    public void adjustLayout(Window window) {
        // Changes the window's attribute object in place, letting content extend into cutouts on
        // the short edges.
        window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
