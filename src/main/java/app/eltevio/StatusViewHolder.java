/*
 * Holds the title and value text views of one status row.
 */
package app.eltevio;

import android.widget.TextView;

public final class StatusViewHolder {
    public TextView titleView;
    public TextView valueView;
}
