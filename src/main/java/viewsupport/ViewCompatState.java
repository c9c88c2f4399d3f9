/*
 * Holds a single shared static map whose entries drop out once their key is no longer strongly
 * reachable.
 */
package viewsupport;

import java.util.WeakHashMap;

/**
 * Per-view state kept by the view helpers (androidx ViewCompat's sViewPropertyAnimatorMap).
 */
public final class ViewCompatState {
    public static final WeakHashMap viewMap = new WeakHashMap();

    private ViewCompatState() {
    }
}
