/*
 * Keeps a swipe-to-refresh control from firing mid-list: on each scroll it enables the control
 * only when the first visible row is position 0. Type 0 expects a PrelievoFragment, 2 an
 * ActivityAddImeiBarcode, 3 a ScanListFragment, and any other type a SceltaCaricoActivity. The
 * target must match its type, or the cast throws ClassCastException.
 */
package app.picking;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.SceltaCaricoActivity;

import app.almelio.ScanListFragment;

public final class ScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Decides both the cast applied to target and which screen's refresh control is toggled.
     */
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
                // Requires a LinearLayoutManager. An empty list reports no visible position (-1),
                // so pull-to-refresh turns off until rows appear.
                int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                PrelievoFragment prelievoFragment = (PrelievoFragment) this.target;
                if (firstVisible == 0) {
                    prelievoFragment.swipeRefresh.setEnabled(true);
                    return;
                } else {
                    prelievoFragment.swipeRefresh.setEnabled(false);
                    return;
                }
            case 2:
                // This case reads the activity's own recyclerView instead of the one passed in.
                ActivityAddImeiBarcode activityAddImeiBarcode = (ActivityAddImeiBarcode) this.target;
                // Pull-to-refresh is enabled only when the first row is visible.
                activityAddImeiBarcode.refreshLayout.setEnabled(((LinearLayoutManager) activityAddImeiBarcode.recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0);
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
