/*
 * Caches the four text views of an article row, which MultiTypeAdapter view type 0 assigns right
 * after creating the holder.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemHolder extends RecyclerView.ViewHolder {
    public TextView actionView;
    public TextView codeText;
    public TextView descText;
    public TextView detailText;

    public ItemHolder(View view) {
        super(view);
    }
}
