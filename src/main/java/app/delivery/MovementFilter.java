/*
 * Predicate over Movement objects whose rule is picked by the constructor argument: action 0 keeps
 * items flagged contextSelected, and any other value keeps items not flagged selected.
 */
package app.delivery;

import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;

import java.util.function.Predicate;

public final class MovementFilter implements Predicate {
    public final int action;

    public MovementFilter (int action) {
        this.action = action;
    }

    @Override
    public final boolean test (Object item) {
        // Items are cast to Movement, so testing an object of any other type throws
        // ClassCastException.
        switch (action) {
            default:
                {
                    int defaultMode = SceltaDTTVettori.DEFAULT_MODE;
                    return !((Movement) item).selected;
                }

            case 0:
                {
                    int defaultMode = SceltaDTTVettori.DEFAULT_MODE;
                    return ((Movement) item).contextSelected;
                }
        }
    }
}
