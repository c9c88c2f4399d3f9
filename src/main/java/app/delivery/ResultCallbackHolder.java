package app.delivery;

import app.adapter.MultiTypeAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;

import java.util.Collections;

/**
 * Drag callback of the DDT list: moving a row changes the delivery order.
 */
public final class ResultCallbackHolder extends ItemTouchHelper.Callback {
    public final MultiTypeAdapter handler;
    public ResultCallbackHolder(MultiTypeAdapter handler) {
        this.handler = handler;
    }

    // A row is dragged up or down to change the delivery order; a horizontal swipe changes the
    // screen mode (SceltaDTTVettori.handleSwipe), not the helper.
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    // Each step over a neighbour swaps the two rows and tells the server: mode 3 puts the dragged
    // movement above the passed one, mode 2 below it.
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        Movement moved = MovementRegistry.movements.get(from);
        Movement passed = MovementRegistry.movements.get(to);
        Collections.swap(MovementRegistry.movements, from, to);
        handler.notifyItemMoved(from, to);
        ((SceltaDTTVettori) handler.host).setOrder(moved.id, to < from ? 3 : 2, passed.id);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
