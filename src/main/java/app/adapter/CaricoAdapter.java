/*
 * Backs a RecyclerView with one of two row lists, chosen by the constructor. The carico
 * constructor takes (context, list, origin, host) and the group constructor (context, list, host,
 * origin), so the argument order alone decides which list is set. getItemCount and
 * onBindViewHolder check groups first and fall back to carichi. On the selection screen a tap
 * flips the item's own selected or checked flag, so the choice lives in the model objects and
 * survives rebinding.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.R;

import java.util.ArrayList;

import app.core.Carico;
import app.recycler.RecyclerAdapter;
import app.selection.ArticleGroup;

/**
 * The carichi of MELMETRO IN ENTRATA (Carico rows) or the orders of CANTIERI (ArticleGroup rows).
 * On the selection screen (origin "SceltaCarico") a tap toggles the row's tick; on the header tab
 * of the melmetro (origin "Testata") the rows are only shown.
 */
public final class CaricoAdapter extends RecyclerAdapter {
    public final Context context;
    /** The screen that shows the list (SceltaCaricoActivity on the selection screen). */
    public final Activity host;
    /**
     * Compared exactly with "SceltaCarico"; any other value, such as "Testata", binds rows without
     * a click listener. It must not be null, since isSelectionScreen calls equals on it.
     */
    public final String origin;
    /** Carico rows; null for a group list. */
    public ArrayList carichi;
    /** ArticleGroup rows; null for a carico list. */
    public ArrayList groups;

    public CaricoAdapter(Context context, ArrayList carichi, String origin, Activity host) {
        this.context = context;
        this.carichi = carichi;
        this.origin = origin;
        this.host = host;
    }

    public CaricoAdapter(Context context, ArrayList groups, Activity host, String origin) {
        this.context = context;
        this.groups = groups;
        this.origin = origin;
        this.host = host;
    }

    /**
     * Called by CheckToggleListener kind 1, which no row binds: what it requested is not in the
     * code, so it does nothing.
     */
    public static void requestLabel(CaricoAdapter adapter, String code) {
    }

    public final boolean isSelectionScreen() {
        return origin.equals("SceltaCarico");
    }

    @Override
    public final int getItemCount() {
        // The list passed to the constructor must be non-null, or counting throws.
        return groups != null ? groups.size() : carichi.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final CaricoHolder holder = (CaricoHolder) viewHolder;
        if (groups != null) {
            ArticleGroup group = (ArticleGroup) groups.get(position);
            holder.titleText.setText(group.code);
            holder.detailText.setText(group.dateString);
            holder.clientText.setText(group.clientName);
            // The tick is set on every bind, not only on tap, because holders are recycled; a
            // reused row would otherwise keep the tick of the item it showed before.
            holder.checkLayout.setVisibility(group.checked ? View.VISIBLE : View.GONE);
            if (isSelectionScreen()) {
                holder.rowView.setOnClickListener(new CheckToggleListener(this, group, holder));
            }
        } else {
            final Carico carico = (Carico) carichi.get(position);
            holder.titleText.setText(carico.number);
            holder.detailText.setText(carico.reference);
            holder.clientText.setText(carico.description);
            holder.checkLayout.setVisibility(carico.selected ? View.VISIBLE : View.GONE);
            if (isSelectionScreen()) {
                // The listener captures this carico and this holder. It updates the flag first and
                // then the tick, so a later rebind shows the same state.
                holder.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        carico.selected = !carico.selected;
                        holder.checkLayout.setVisibility(carico.selected ? View.VISIBLE : View.GONE);
                        v.startAnimation(AnimationUtils.loadAnimation(context, 2130771992));
                    }
                });
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row's layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.item_carico_row, parent, false);
        CaricoHolder holder = new CaricoHolder(view);
        holder.rowView = (LinearLayout) view.findViewById(R.id.carico_row);
        holder.checkLayout = (LinearLayout) view.findViewById(R.id.carico_check);
        holder.titleText = (TextView) view.findViewById(R.id.carico_title);
        holder.detailText = (TextView) view.findViewById(R.id.carico_detail);
        holder.clientText = (TextView) view.findViewById(R.id.carico_client);
        return holder;
    }
}
