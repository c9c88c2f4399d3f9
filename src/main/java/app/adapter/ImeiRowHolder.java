/*
 * View holder whose three fields ImeiScanContext.onCreateViewHolder fills right after inflating
 * the row; they are null before that.
 */
package app.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of an IMEI or barcode row of ImeiScanContext: the code, the delete button (rowView) and
 * the row layout (detailsLayout), which is hidden once the code is deleted on the server.
 */
public final class ImeiRowHolder extends RecyclerView.ViewHolder {
    public TextView codeText;
    public View rowView;
    public LinearLayout detailsLayout;

    public ImeiRowHolder(View view) {
        super(view);
    }
}
