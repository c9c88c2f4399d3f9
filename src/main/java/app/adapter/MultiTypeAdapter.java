/*
 * Drives one RecyclerView with one of four row styles, fixed by viewType at construction. Type 0
 * shows ArticleRecord entries, 1 DeliveryTarget entries, 2 Movement entries from the static
 * MovementRegistry.movements list, and any other value ArrivalItem entries. getItemCount,
 * onCreateViewHolder and onBindViewHolder each switch on the same viewType, so the holder class
 * created always matches the cast used in binding. data holds the row list for every type except
 * 2. host is the activity, cast to the screen class each type expects, used for inflation in most
 * types and for the context menu in type 2.
 */
package app.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.delivery.DeliveryTarget;
import app.delivery.Movement;
import app.delivery.MovementRegistry;
import app.handlers.StringUtils;
import app.picking.MultiClickListener;
import app.melmetro.ArticleRecord;
import app.almelio.AppUtils;
import app.transfer.ArrivalItem;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.ActivityBarcodeNoArt;
import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;
import com.melraren.oasispunta.MelmetroVettori.VettoriArticoliMovimento;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;
import app.recycler.RecyclerAdapter;
import app.util.BitUtils;

public final class MultiTypeAdapter extends RecyclerAdapter {

    /**
     * Cast to ActivityBarcodeNoArt for type 0, to VettoriArticoliMovimento for type 1 and to
     * SceltaDTTVettori when binding type 2, so a host of another class throws ClassCastException
     * there. The default type inflates from it as a plain context.
     */
    public AppCompatActivity host;
    // the row list; for view type 2 it holds the activity used to inflate rows
    public Object data;
    /**
     * Final, so an adapter's row style never changes after construction.
     */
    public final int viewType;


    /**
     * Sets only the type, so host and data must be assigned before the first layout; every type
     * reads at least one of them.
     */
    public MultiTypeAdapter(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            default:
                return ((ArrayList) this.data).size();
            case 1:
                return ((ArrayList) this.data).size();
            // Type 2 ignores data for counting and reads the static MovementRegistry list instead.
            case 2:
                return MovementRegistry.movements.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StringBuilder stringBuilder;
        int visibility;
        switch (this.viewType) {
            case 0:
                ItemHolder itemHolder = (ItemHolder) viewHolder;
                ArticleRecord articleRecord = (ArticleRecord) ((ArrayList) this.data).get(position);
                // Codes pass through AppUtils.normalizeCode before display. The raw uniqueCode is
                // what gets shown below, while only its normalised form decides visibility.
                itemHolder.codeText.setText(AppUtils.normalizeCode(articleRecord.articleCode));
                itemHolder.descText.setText(articleRecord.brand);
                itemHolder.detailText.setText(articleRecord.description);
                // The unique code view is hidden when the code is empty after normalisation; a
                // recycled holder is made visible again when the code is present.
                if (TextUtils.isEmpty(AppUtils.normalizeCode(articleRecord.uniqueCode))) {
                    itemHolder.actionView.setVisibility(View.GONE);
                } else {
                    itemHolder.actionView.setVisibility(View.VISIBLE);
                    itemHolder.actionView.setText(articleRecord.uniqueCode);
                }
                viewHolder.itemView.setOnClickListener(new MultiClickListener(this, 7, articleRecord));
                return;
            case 1:
                TripleTextHolder tripleTextHolder = (TripleTextHolder) viewHolder;
                // The index is taken from the holder instead of the parameter; the default type
                // does the same.
                position = tripleTextHolder.getPosition();
                DeliveryTarget deliveryTarget = (DeliveryTarget) ((ArrayList) this.data).get(position);
                stringBuilder = new StringBuilder();
                // The primary line is built through the StringUtils helpers from the code, " (",
                // the city and ")".
                StringUtils.appendTo(deliveryTarget.code, stringBuilder, " (");
                tripleTextHolder.primaryText.setText(StringUtils.appendAndBuild(deliveryTarget.city, stringBuilder, ")"));
                tripleTextHolder.secondaryText.setText(deliveryTarget.address + " - " + deliveryTarget.name);
                tripleTextHolder.tertiaryText.setText(deliveryTarget.company);
                return;
            case 2:
                break;
            default:
                TripleTextHolder doubleTextHolder = (TripleTextHolder) viewHolder;
                ArrivalItem transferRow = (ArrivalItem) ((ArrayList) this.data).get(doubleTextHolder.getPosition());
                // The label is the untrimmed name when it has non-blank text, else the trimmed
                // code, followed by " (", the quantity and ")". For example, a name of three
                // spaces with code " A7 " picks "A7".
                doubleTextHolder.primaryText.setText(StringUtils.finishMessage(BitUtils.joinToBuilder(TextUtils.isEmpty(transferRow.name.trim()) ? transferRow.code.trim() : transferRow.name, " ("), transferRow.quantity, ")"));
                doubleTextHolder.secondaryText.setText(transferRow.note);
                return;
        }
        // Only type 2 reaches here, through the break in its case.
        DetailedHolder holder = (DetailedHolder) viewHolder;
        Movement movement = (Movement) MovementRegistry.movements.get(holder.getPosition());
        // Marked not recyclable, so RecyclerView keeps this holder out of its recycled-view pool.
        holder.setIsRecyclable(false);
        holder.titleView.setText(movement.number + " - " + movement.date + " - " + movement.reference);
        holder.codeView.setText(movement.clientName);
        holder.dateView.setText(StringUtils.appendAndBuild(movement.province, new StringBuilder().append(movement.city).append(" ("), ")"));
        String statusText;
        // A non-empty note replaces the state label and turns the label text red. An empty or null
        // note falls through to the state codes: for example, state "-1" gives " DA PRELEVARE "
        // and any unlisted state gives " N/D ".
        if (!TextUtils.isEmpty(movement.note)) {
            holder.quantityView.setTextColor(Color.RED);
            statusText = movement.note;
        } else {
            // state must not be null, because both this string switch and the equals calls below
            // throw NullPointerException on null.
            String stateCode = movement.state;
            switch (stateCode) {
                case "0":
                    statusText = " DA CONSEGNARE ";
                    break;
                case "1":
                    statusText = " CONSEGNATO ";
                    break;
                case "2":
                    statusText = " TRASFERITO ";
                    break;
                case "-1":
                    statusText = " DA PRELEVARE ";
                    break;
                default:
                    statusText = " N/D ";
                    break;
            }
        }
        holder.quantityView.setText(statusText);
        ((SceltaDTTVettori) this.host).registerForContextMenu(holder.itemView);
        // The extra row with extraInfo appears only for states "1" and "2" and is hidden for every
        // other state.
        if (movement.state.equals("1") || movement.state.equals("2")) {
            holder.rowLayout.setVisibility(View.VISIBLE);
            holder.noteView.setText(movement.extraInfo);
        } else {
            holder.rowLayout.setVisibility(View.GONE);
        }
        holder.itemView.setOnLongClickListener(new ConsumeLongClickListener());
        holder.itemView.setOnClickListener(new MultiClickListener(this, 9, movement));
        holder.itemView.setOnTouchListener(new PopupTouchListener(0, this));
        // The extra view gets its own MultiClickListener, built from the movement and the holder
        // rather than from the adapter and a code.
        holder.extraView.setOnClickListener(new MultiClickListener(movement, holder));
        ImageView imageView = holder.iconView;
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        if (movement.hasIcon) {
            visibility = 0;
        } else {
            visibility = 8;
        }
        imageView.setVisibility(visibility);
        String stateCode = movement.state;
        // Label colours follow the state. For example, state "1" with movement.holder equal to 3
        // gives a green background, and with any other holder a grey one. Every listed state uses
        // white text; an unlisted state gets a white background with black text.
        switch (stateCode) {
            case "0":
                holder.quantityView.setBackgroundColor(Color.rgb(255, 150, 0));
                holder.quantityView.setTextColor(Color.WHITE);
                break;
            case "1":
                if (movement.holder == 3) {
                    holder.quantityView.setBackgroundColor(Color.rgb(0, 170, 0));
                    holder.quantityView.setTextColor(Color.WHITE);
                } else {
                    holder.quantityView.setBackgroundColor(Color.rgb(102, 102, 102));
                    holder.quantityView.setTextColor(Color.WHITE);
                }
                break;
            case "2":
                holder.quantityView.setBackgroundColor(Color.rgb(150, 0, 255));
                holder.quantityView.setTextColor(Color.WHITE);
                break;
            case "-1":
                holder.quantityView.setBackgroundColor(Color.RED);
                holder.quantityView.setTextColor(Color.WHITE);
                break;
            default:
                holder.quantityView.setBackgroundColor(Color.WHITE);
                holder.quantityView.setTextColor(Color.BLACK);
                break;
        }
    }

    /**
     * Each case inflates a different layout with attachToRoot false and looks up the holder's
     * views once. The default case leaves tertiaryText unset, because its binding uses only the
     * first two texts, and it hides two sections of that layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view;
        LinearLayout linearLayout1;
        ItemHolder itemHolder;
        LinearLayout linearLayout2;
        TripleTextHolder tripleTextHolder;
        TripleTextHolder doubleTextHolder;
        switch (this.viewType) {
            default:
                view = LayoutInflater.from(this.host).inflate(2131427500, parent, false);
                doubleTextHolder = new TripleTextHolder(view);
                doubleTextHolder.primaryText = (TextView) view.findViewById(2131231934);
                doubleTextHolder.secondaryText = (TextView) view.findViewById(2131231789);
                linearLayout2 = (LinearLayout) view.findViewById(2131230754);
                linearLayout1 = (LinearLayout) view.findViewById(2131230751);
                linearLayout2.setVisibility(View.GONE);
                linearLayout1.setVisibility(View.GONE);
                return doubleTextHolder;
            case 0:
                itemHolder = new ItemHolder(LayoutInflater.from((ActivityBarcodeNoArt) this.host).inflate(2131427491, parent, false));
                itemHolder.codeText = (TextView) itemHolder.itemView.findViewById(2131231772);
                itemHolder.descText = (TextView) itemHolder.itemView.findViewById(2131231860);
                itemHolder.detailText = (TextView) itemHolder.itemView.findViewById(2131231874);
                itemHolder.actionView = (TextView) itemHolder.itemView.findViewById(2131231770);
                return itemHolder;
            case 1:
                // Type 1 reuses ArticoliAdapter's row layout and view ids, mapping its name, code
                // and lot views to the three texts.
                view = LayoutInflater.from((VettoriArticoliMovimento) this.host).inflate(2131427490, parent, false);
                tripleTextHolder = new TripleTextHolder(view);
                tripleTextHolder.primaryText = (TextView) view.findViewById(2131231590);
                tripleTextHolder.secondaryText = (TextView) view.findViewById(2131231875);
                tripleTextHolder.tertiaryText = (TextView) view.findViewById(2131231587);
                return tripleTextHolder;
            case 2:
                break;
        }
        // Type 2 inflates from data, which must then be the SceltaDTTVettori activity, not a list.
        DetailedHolder detailedHolder = new DetailedHolder(LayoutInflater.from((SceltaDTTVettori) this.data).inflate(2131427502, parent, false));
        detailedHolder.titleView = (TextView) detailedHolder.itemView.findViewById(2131231934);
        detailedHolder.codeView = (TextView) detailedHolder.itemView.findViewById(2131231768);
        detailedHolder.dateView = (TextView) detailedHolder.itemView.findViewById(2131231802);
        detailedHolder.quantityView = (TextView) detailedHolder.itemView.findViewById(2131231995);
        detailedHolder.iconView = (ImageView) detailedHolder.itemView.findViewById(2131231402);
        detailedHolder.noteView = (TextView) detailedHolder.itemView.findViewById(2131231891);
        detailedHolder.rowLayout = (LinearLayout) detailedHolder.itemView.findViewById(2131230767);
        detailedHolder.extraView = (TextView) detailedHolder.itemView.findViewById(2131231890);
        return detailedHolder;
    }

    /**
     * Builds a type 0 adapter over article records, with the given activity serving as host.
     */
    public MultiTypeAdapter(ArrayList data, ActivityBarcodeNoArt host) {
        this.viewType = 0;
        new ArrayList<>();
        this.data = data;
        this.host = host;
    }
}
