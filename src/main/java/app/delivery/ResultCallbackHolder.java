package app.delivery;

import app.adapter.MultiTypeAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts with position -1 so no adapter row is bound yet.
 */
public final class ResultCallbackHolder extends ItemTouchHelper.Callback {
    public final MultiTypeAdapter handler;
    public ResultCallbackHolder(MultiTypeAdapter handler) {
        this.handler = handler;
    }

    // The movement rows are neither dragged nor swiped through the helper: a horizontal swipe
    // changes the screen mode (SceltaDTTVettori.handleSwipe) and the order is changed from the
    // row's context menu.
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
