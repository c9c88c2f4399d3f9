/*
 * Declares the two steps of an edge-to-edge setup: setUp applies the bar styles and dark flags to
 * a window and a view, and adjustLayout works on the window alone.
 */
package windowing;

import android.view.View;
import android.view.Window;

import edgetoedge.BarStyle;

/**
 * Draws an activity edge to edge: the system bars get the given styles and the content goes
 * under them; one implementation per API level (edgetoedge.SystemBars*).
 */
public interface DrawableLoader {
    void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
               boolean statusBarIsDark, boolean navigationBarIsDark);

    void adjustLayout(Window window);
}
