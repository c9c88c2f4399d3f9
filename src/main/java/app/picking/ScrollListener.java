package app.picking;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.SceltaCaricoActivity;

import app.almelio.ScanListFragment;

/**
 * Scroll listener shared by several screens; type picks the target cast, so type and target must
 * match.
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {

    public final int type;

    public final Object target;

    public ScrollListener(int type, Object target) {
        super();
        this.type = type;
        this.target = target;
    }

    @Override // k0.ScrollListenerBase
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.type) {
            case 0:
                int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                PrelievoFragment prelievoFragment = (PrelievoFragment) this.target;
                // Pull-to-refresh is allowed only while the first row is visible, so dragging down
                // mid-list scrolls instead of refreshing.
                if (firstVisible == 0) {
                    prelievoFragment.swipeRefresh.setEnabled(true);
                    return;
                } else {
                    prelievoFragment.swipeRefresh.setEnabled(false);
                    return;
                }
            case 1:
                k0.ScrollBarState scrollBarState = (k0.ScrollBarState) this.target;
                int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                int verticalRange = scrollBarState.recyclerView.computeVerticalScrollRange();
                int height = scrollBarState.viewHeight;
                int minimumRange = scrollBarState.minimumRange;
                // A bar shows only when content exceeds the view and the view is at least
                // minimumRange long.
                boolean showVertical = verticalRange - height > 0 && height >= minimumRange;
                scrollBarState.showVertical = showVertical;
                int horizontalRange = scrollBarState.recyclerView.computeHorizontalScrollRange();
                int width = scrollBarState.viewWidth;
                boolean showHorizontal = horizontalRange - width > 0 && width >= minimumRange;
                scrollBarState.showHorizontal = showHorizontal;
                if (showVertical || showHorizontal) {
                    if (showVertical) {
                        float floatHeight = height;
                        // Thumb centre maps the view's middle onto the track: height 400, range
                        // 1600, offset 400 gives (200+400)*400/1600 = 150.
                        scrollBarState.verticalThumbCenter = (int) (((floatHeight / 2.0f) + verticalOffset) * floatHeight / verticalRange);
                        // Thumb size scales with the visible fraction, capped at the view size:
                        // 400*400/1600 = 100.
                        scrollBarState.verticalThumbSize = Math.min(height, (height * height) / verticalRange);
                    }
                    if (showHorizontal) {
                        float floatWidth = width;
                        scrollBarState.horizontalThumbCenter = (int) (((floatWidth / 2.0f) + horizontalOffset) * floatWidth / horizontalRange);
                        scrollBarState.horizontalThumbSize = Math.min(width, (width * width) / horizontalRange);
                    }
                    int state = scrollBarState.state;
                    // Only states 0 and 1 are moved to 1; any other state is left to finish on its
                    // own.
                    if (state == 0 || state == 1) {
                        scrollBarState.setState(1);
                        return;
                    }
                    return;
                }
                // With no bar to show, the state falls back to 0 only if it isn't already there.
                if (scrollBarState.state != 0) {
                    scrollBarState.setState(0);
                    return;
                }
                return;
            case 2:
                ActivityAddImeiBarcode activityAddImeiBarcode = (ActivityAddImeiBarcode) this.target;
                // The scroll-to-top button is enabled only when the first row is visible.
                activityAddImeiBarcode.scrollTopButton.setEnabled(((LinearLayoutManager) activityAddImeiBarcode.recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0);
                return;
            case 3:
                int firstVisible2 = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                ScanListFragment scanListFragment = (ScanListFragment) this.target;
                if (firstVisible2 == 0) {
                    scanListFragment.swipeRefresh.setEnabled(true);
                    return;
                } else {
                    scanListFragment.swipeRefresh.setEnabled(false);
                    return;
                }
            default:
                int firstVisible3 = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                SceltaCaricoActivity sceltaCaricoActivity = (SceltaCaricoActivity) this.target;
                if (firstVisible3 == 0) {
                    sceltaCaricoActivity.swipeRefresh.setEnabled(true);
                    return;
                } else {
                    sceltaCaricoActivity.swipeRefresh.setEnabled(false);
                    return;
                }
        }
    }
}
