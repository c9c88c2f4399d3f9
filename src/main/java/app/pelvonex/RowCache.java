package app.pelvonex;

import java.util.ArrayList;

/** Cached article rows. */
public abstract class RowCache {
    /** Rows cache */
    public static final ArrayList rows = new ArrayList<>();
}
