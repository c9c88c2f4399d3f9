package app.delivery;

import app.adapter.MultiTypeAdapter;
import recycler.ViewRecycler;

/**
 * Starts with position -1 so no adapter row is bound yet.
 */
public final class ResultCallbackHolder extends ViewRecycler {
    public final MultiTypeAdapter handler;
    public ResultCallbackHolder(MultiTypeAdapter handler) {
        position = -1;
        this.handler = handler;
    }
}
