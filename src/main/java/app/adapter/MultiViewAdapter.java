/*
 * Serves six row kinds through one RecyclerView adapter, chosen once by the final viewType:
 * RigaPrelievo (0), ListSelection (1), ArticleRow2 (2), ArticleRow (3), LabelHolder (4) and, for
 * any other value, CreazioneCausaleItem. Each constructor fixes viewType and fills the loosely
 * typed fields context, data and extra. Their meaning depends on the kind: for kind 2, data holds
 * the Context and extra the rows, while every other kind keeps its rows in data. getItemCount,
 * onCreateViewHolder and onBindViewHolder switch on the same value, so a holder built for one kind
 * is always bound as that kind. Clicks go to MultiClickListener, ItemClickListener2 or
 * ConfirmListener along with this adapter and the bound element or holder.
 */
package app.adapter;

import app.core.AppConfig;
import app.picking.LabelHolder;
import app.picking.ListSelection;
import app.picking.MultiClickListener;
import app.picking.RigaPrelievo;
import app.positioning.CreazioneCausaleItem;
import app.melmetro.AppState;
import app.melmetro.CaricoItem;
import app.pelvonex.ArticleRow;
import app.pelvonex.ArticleRow2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.ListaDiPrelievoClasses.ActivityVettore;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;
import com.melraren.oasispunta.ShowArticoliActivity;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;
import java.util.List;

import app.recycler.RecyclerAdapter;

public final class MultiViewAdapter extends RecyclerAdapter {
    /**
     * Activity used for inflation and animations. Kind 0 casts it to ShowArticoliActivity, kind 1
     * to SceltaListaPrelievoActivity and kind 4 to TabbedActivity, so any other activity throws
     * ClassCastException there.
     */
    public Context context;
    /**
     * Row list for every kind except 2, where it holds the Context that kind 2 inflates from.
     */
    public Object data;
    /**
     * Row list for kind 2; the other constructors store an ActivityVettore or a RecyclerView here,
     * which this class never reads back.
     */
    public Object extra;
    /**
     * Fixed at construction; every switch below uses it, so one adapter never mixes row kinds.
     */
    public final int viewType;

    /**
     * Leaves context and data null, while kinds 0 and the default read both, so they must be
     * assigned through the public fields before the RecyclerView asks for items.
     */
    public MultiViewAdapter(int viewType) {
        super();
        this.viewType = viewType;
    }

    /**
     * Only kind 2 counts extra; every other kind casts data to ArrayList, so data must already be
     * that list and non-null.
     */
    @Override
    public final int getItemCount() {
        switch (viewType) {
            case 0:
                return ((ArrayList) data).size();
            case 1:
                return ((ArrayList) data).size();
            case 2:
                return ((List) extra).size();
            case 3:
                return ((ArrayList) data).size();
            case 4:
                return ((ArrayList) data).size();
            default:
                return ((ArrayList) data).size();
        }
    }

    /**
     * Casts the holder to the type built for the same viewType in onCreateViewHolder and takes the
     * element at position from data or, for kind 2, from extra.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        int vType = viewType;

        // Riferimento ad un item generico:
        RecyclerView.ViewHolder ibvh = viewHolder;

        switch (vType) {

            case 0:

                CardHolder cvh = ((CardHolder)ibvh);

                // Elements must be RigaPrelievo; the description is trimmed, so a null one throws.
                RigaPrelievo rigaPrelievo = (RigaPrelievo)((ArrayList) data).get(position);

                TextView textView = ((TextView)cvh.titleView);
                String row = rigaPrelievo.description.trim();
                textView.setText(row);

                // In "MELMETRO CARICHI" the grid is hidden. Nothing here shows it again on a
                // recycled holder.
                if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
                    cvh.gridView.setVisibility(View.GONE);
                }

                // The whole container answers clicks with a MultiClickListener built from 8 and
                // the bound row.
                MultiClickListener listener = new MultiClickListener(this, 8, rigaPrelievo);
                ((LinearLayout)cvh.container).setOnClickListener(listener);

                break;

            case 1:

                PrelievoHolder ph = ((PrelievoHolder)ibvh);

                // Holders of this kind are kept out of reuse, so visibilities set only one way
                // below, such as groupLayout and siteCodeLayout, never reach another list entry.
                ph.setIsRecyclable(false);

                // Each bind replays the row animation, loaded through a cast to
                // SceltaListaPrelievoActivity.
                Animation rowAnimation = AnimationUtils.loadAnimation(((Context)((SceltaListaPrelievoActivity)this.context)), 2130771992);
                ((LinearLayout)ph.rowLayout).startAnimation(rowAnimation);

                // Reads the entry by getAdapterPosition instead of the position argument. While no
                // position is known it returns RecyclerView.NO_POSITION (-1), and get then throws.
                ListSelection listaSelezionata = ((ArrayList<ListSelection>)this.data).get(ph.getAdapterPosition());
                String listName = listaSelezionata.name;

                TextView textViewNomeLista = ph.nameText;
                textViewNomeLista.setText(listName);

                // An empty number falls back to altNumber, e.g. "" and "42" show "42"; the site
                // code below falls back to altSiteCode the same way.
                String numeroLista = listaSelezionata.number;
                if (android.text.TextUtils.isEmpty(numeroLista)) {
                    numeroLista = listaSelezionata.altNumber;
                }

                ph.numberText.setText(numeroLista);

                String group = listaSelezionata.group;
                if (android.text.TextUtils.isEmpty(group)) {
                    ph.groupLayout.setVisibility(View.GONE);
                } else {
                    ph.groupText.setText(group);
                }

                ImageView arrowImageView = ph.detailsImage;
                int state = listaSelezionata.state;

                // A positive state shows the details arrow; zero or negative hides it.
                if (state > 0) {
                    arrowImageView.setVisibility(View.VISIBLE);
                } else {
                    arrowImageView.setVisibility(View.GONE);
                }

                String siteCode = listaSelezionata.siteCode;
                if (android.text.TextUtils.isEmpty(siteCode)) {
                    siteCode = listaSelezionata.altSiteCode;
                }

                // With G_SPEM "1" the site code always shows and the name gets the list code in
                // brackets, e.g. "Ordine" becomes "Ordine (L7)". The percentage and preparation
                // rules then apply. Without it, the site code shows only when non-empty, and both
                // percentage and preparation stay hidden.
                boolean spem = AppConfig.getConfig("G_SPEM").equals("1");
                TextView siteCodeText = ph.siteCodeText;
                LinearLayout siteCodeLayout = ph.siteCodeLayout;
                TextView preparationText = ph.preparationText;
                TextView percentageText = ph.percentageText;

                if (spem) {

                    siteCodeLayout.setVisibility(View.VISIBLE);
                    siteCodeText.setText(siteCode);

                    String origin = textViewNomeLista.getText().toString();
                    String list_code = " ("+ listaSelezionata.listCode +")";
                    textViewNomeLista.setText(origin+list_code);

                    // The percentage is compared as a string, so only exactly "0" hides it.
                    if (listaSelezionata.percentage.equals("0")) {
                        percentageText.setVisibility(View.GONE);
                    } else {
                        percentageText.setVisibility(View.VISIBLE);
                    }

                    // State 2 is checked after the percentage, so it wins: the percentage is
                    // hidden and the preparation text shown even when the percentage is non-zero.
                    if (state == 2) {
                        percentageText.setVisibility(View.GONE);
                        preparationText.setVisibility(View.VISIBLE);
                    } else {
                        preparationText.setVisibility(View.GONE);
                    }

                } else {

                    if (!android.text.TextUtils.isEmpty(siteCode)) {
                        siteCodeLayout.setVisibility(View.VISIBLE);
                        siteCodeText.setText(siteCode);
                    }

                    percentageText.setVisibility(View.GONE);
                    preparationText.setVisibility(View.GONE);

                }

                boolean selected = listaSelezionata.checked;
                ImageView statusImage = ph.statusImage;
                ImageView selectionImage = ph.selectionImage;

                // A checked entry reveals statusImage under G_SPEM "1" and selectionImage
                // otherwise. Both images get the same animation either way, including the one left
                // hidden.
                if (selected) {

                    if (AppConfig.getConfig("G_SPEM").equals("1")) {
                        statusImage.setVisibility(View.VISIBLE);
                    } else {
                        selectionImage.setVisibility(View.VISIBLE);
                    }

                    selectionImage.startAnimation(AnimationUtils.loadAnimation(((Context)((SceltaListaPrelievoActivity)this.context)), 17432576));
                    statusImage.startAnimation(AnimationUtils.loadAnimation(((Context)((SceltaListaPrelievoActivity)this.context)), 17432576));

                } else {

                    if (AppConfig.getConfig("G_SPEM").equals("1")) {
                        statusImage.setVisibility(View.GONE);
                    } else {
                        selectionImage.setVisibility(View.GONE);
                    }

                }

                // Listener per tutta la riga
                ph.rowLayout.setOnClickListener(new ItemClickListener2(this, listaSelezionata, ph, 3));
                // The selection image gets its own MultiClickListener built from 12 and the
                // holder, not the ListSelection entry.
                ImageView imageCheck = ph.selectionImage;
                imageCheck.setOnClickListener(new MultiClickListener(this, 12, ph));
                break;

            case 2:

                RigaHolder rh = ((RigaHolder) viewHolder);

                // Kind 2 rows come from extra and must be ArticleRow2.
                ArticleRow2 articleRow = (ArticleRow2) ((List) extra).get(position);

                String rowText = articleRow.description;
                rh.descriptionText.setText(rowText);

                // Adds " / " and the trimmed shortDescription when it is non-empty, e.g. "A100"
                // and " Rosso" give "A100 / Rosso". An empty one adds nothing, and a null one
                // throws.
                String rowCode = articleRow.longCode.trim();
                String variantSuffix = articleRow.shortDescription;
                if (variantSuffix.isEmpty()) {
                    variantSuffix = "";
                } else {
                    variantSuffix = " / " + variantSuffix.trim();
                }

                (rh.codeText).setText(rowCode+variantSuffix);

                // The labels line joins commercialCode and articleDescription with " - ".
                rowText = articleRow.commercialCode+" - "+articleRow.articleDescription;
                rh.labelsText.setText(rowText);

                rowText = AppConfig.formatAmount(articleRow.quantity);
                rh.quantityText.setText(rowText);

                rowText = AppConfig.formatAmount(articleRow.stockQty);
                rh.expectedQuantityText.setText(rowText);

                rowText = AppConfig.formatAmount(articleRow.difference);
                rh.extraQuantityText.setText(rowText);

                // Config XSPUQTAP "0" hides both the quantity and the extra quantity blocks of
                // this row.
                if (AppConfig.getConfig("XSPUQTAP").equals("0")) {
                    rh.quantityLayout.setVisibility(View.GONE);
                    rh.extraQuantityLayout.setVisibility(View.GONE);
                }

                // Only when XSPUSBAR is "0" does the row get a MultiClickListener built from 14
                // and the row.
                if (AppConfig.getConfig("XSPUSBAR").equals("0"))
                    rh.a.setOnClickListener(new MultiClickListener(this, 14, articleRow));

                // A lot that is empty or equal to "00000000" hides the date block; any other value
                // is shown in it.
                rowCode = articleRow.lot;
                if (!rowCode.isEmpty() && !rowCode.equals("00000000")) {
                    rh.dateText.setText(rowCode);
                    rh.dateLayout.setVisibility(View.VISIBLE);
                } else
                    rh.dateLayout.setVisibility(View.GONE);

                break;

            case 3:

                MovimentoHolder mh = ((MovimentoHolder) viewHolder);
                // Kind 3 rows must be ArticleRow; description, code and subtitle go into the text
                // views unchanged.
                ArticleRow articleRowMov = (ArticleRow)((ArrayList) this.data).get(position);
                String rigo1 = articleRowMov.description;
                mh.descriptionText.setText(rigo1);
                String rigo2 = articleRowMov.code;
                mh.codeText.setText(rigo2);
                String rigo3 = articleRowMov.subtitle;
                mh.locationText.setText(rigo3);
                String rigo4 = AppConfig.formatAmount(articleRowMov.stockQty);
                mh.totalQuantityText.setText(rigo4);
                String rigo5 = AppConfig.formatAmount(articleRowMov.difference);
                mh.groupQuantityText.setText(rigo5);

                // The labels line joins commercialCode and lot with " - ".
                String rigo6 = articleRowMov.commercialCode+" - "+ articleRowMov.lot;
                mh.labelsText.setText(rigo6);

                // Looks for the first CaricoItem in AppState.selectedItems whose id equals
                // movementId, since both paths break. A blank title shows "-", and no match leaves
                // the reference empty, giving "Rif. Mov. " alone.
                String riferimento = "";
                String movementPrefix = "Rif. Mov. ";

                for (CaricoItem voceCarico : (Iterable<CaricoItem>) AppState.selectedItems) {

                    if (voceCarico.id.equals(articleRowMov.movementId)) {

                        riferimento = voceCarico.title;

                        if (android.text.TextUtils.isEmpty(riferimento.trim())) {
                            riferimento = "-";
                            break;
                        }

                        break;

                    }

                }

                String rigo7 =  movementPrefix + riferimento;
                mh.referenceText.setText(rigo7);
                String rigo8 = "Riga: "+articleRowMov.rowNumber;
                mh.rowText.setText(rigo8);
                String rigo9 = AppConfig.formatAmount(articleRowMov.quantity);
                mh.quantityText.setText(rigo9);

                // The whole row gets ConfirmListener with 0 and the edit icon gets one with 1,
                // both carrying the same ArticleRow.
                ConfirmListener confirmListener = new ConfirmListener(this, articleRowMov, 0);
                View itemView = mh.a;
                itemView.setOnClickListener(confirmListener);

                ConfirmListener editListener = new ConfirmListener(this, articleRowMov, 1);
                ImageView editImage = mh.editImage;
                editImage.setOnClickListener(editListener);
                break;

            case 4:

                TabHolder th = ((TabHolder) viewHolder);
                // Kind 4 rows must be LabelHolder; description, code and note fill the title, code
                // and type views.
                LabelHolder lh0 = (LabelHolder) ((ArrayList) this.data).get(position);

                String etich1 = lh0.description;
                th.titleText.setText(etich1);

                String etich2 = lh0.code;
                th.codeText.setText(etich2);

                String etich3 = lh0.note;
                th.typeText.setText(etich3);

                // The whole row answers clicks with a MultiClickListener built from 16 and the
                // label.
                MultiClickListener lPage = new MultiClickListener(this, 16, lh0);
                th.a.setOnClickListener(lPage);

                break;

            default:

                DetailViewHolder dvh = ((DetailViewHolder)ibvh);

                // Any viewType outside 0 to 4 lands here, and its rows must be
                // CreazioneCausaleItem.
                CreazioneCausaleItem creazioneCausaleItem = (CreazioneCausaleItem)((ArrayList) data).get(position);

                TextView desc = ((TextView)dvh.descriptionText);
                String str1 = creazioneCausaleItem.description;
                desc.setText(str1);

                TextView articolCod = dvh.codeText;
                String str2 = creazioneCausaleItem.code;
                articolCod.setText(str2);

                TextView location = dvh.locationText;
                String str3 = creazioneCausaleItem.location;
                location.setText(str3);

                String hint = "";

                // isLowering is checked first, so a lowering item reads "Abbassamento" whatever
                // massive holds. Otherwise massive "1" gives "Massivo" and anything else
                // "Posizionamento".
                if (creazioneCausaleItem.isLowering()) {
                    hint = "Abbassamento";
                } else if (creazioneCausaleItem.massive.equals("1")) {
                    hint = "Massivo";
                } else {
                    hint = "Posizionamento";
                }

                TextView typeView = dvh.typeText;
                typeView.setText(hint);

                TextView quantityView = dvh.quantityText;
                LinearLayout moveLayout = dvh.moveLayout;
                LinearLayout quantityLayout = dvh.quantityLayout;
                // Only lowerings show the "from --> to" move and a quantity line, built from the
                // formatAmount quantity in brackets followed by itemDescription. Other items hide
                // both blocks explicitly, so each bind sets them either way.
                if (creazioneCausaleItem.isLowering()) {

                    moveLayout.setVisibility(View.VISIBLE);
                    quantityLayout.setVisibility(View.VISIBLE);
                    String str = creazioneCausaleItem.fromLocation + " --> " + creazioneCausaleItem.toLocation;
                    dvh.moveText.setText(str);
                    quantityView.setText("(" + AppConfig.formatAmount(creazioneCausaleItem.quantity) + ") " + creazioneCausaleItem.itemDescription);

                } else {
                    moveLayout.setVisibility(View.GONE);
                    quantityLayout.setVisibility(View.GONE);
                }

                // The whole item answers clicks with a MultiClickListener built from 17 and the
                // item.
                MultiClickListener listener0 = new MultiClickListener(this, 17, creazioneCausaleItem);
                ((View) dvh.itemView).setOnClickListener(listener0);

                break;

        }

    }

    /**
     * Inflates one layout per kind and caches its child views in the matching holder type.
     * onBindViewHolder casts to that same type, so the two switches must stay in step.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {

            case 0:

                // Throws ClassCastException unless context is a ShowArticoliActivity.
                ShowArticoliActivity act = (ShowArticoliActivity)this.context;
                LayoutInflater inflater = LayoutInflater.from((Context) act);
                viewHolder = new CardHolder (

                        inflater.inflate(2131427496, parent, false)

                );

                CardHolder cdh = ((CardHolder)viewHolder);

                cdh.container = ((LinearLayout)cdh.itemView.findViewById(2131230812));
                cdh.titleView = ((TextView)cdh.itemView.findViewById(2131231045));
                cdh.gridView = ((GridLayout)cdh.itemView.findViewById(2131230806));

                break;

            case 1:

                // Kind 1 inflates through a cast to SceltaListaPrelievoActivity, which the bind
                // step also needs for its animations.
                SceltaListaPrelievoActivity spa = (SceltaListaPrelievoActivity)this.context;
                LayoutInflater mInflater = LayoutInflater.from((Context)spa);
                viewHolder = new PrelievoHolder (
                        mInflater.inflate(2131427504, parent, false)
                );

                PrelievoHolder ph = ((PrelievoHolder)viewHolder);
                TextView nameText = ph.a.findViewById(2131231817);
                ph.nameText = nameText;
                TextView numberText = ph.a.findViewById(2131231786);
                ph.numberText = numberText;
                LinearLayout rowLayout = ph.a.findViewById(2131230813);
                ph.rowLayout = rowLayout;
                ImageView selectionImage = ph.a.findViewById(2131231169);
                ph.selectionImage = selectionImage;
                TextView siteCodeText = ph.a.findViewById(2131231799);
                ph.siteCodeText = siteCodeText;
                LinearLayout siteCodeLayout = ph.a.findViewById(2131230750);
                ph.siteCodeLayout = siteCodeLayout;
                ImageView statusImage = ph.a.findViewById(2131231235);
                ph.statusImage = statusImage;
                ImageView detailsImage = ph.a.findViewById(2131230859);
                ph.detailsImage = detailsImage;
                LinearLayout groupLayout = ph.a.findViewById(2131230772);
                ph.groupLayout = groupLayout;
                TextView groupText = ph.a.findViewById(2131231982);
                ph.groupText = groupText;
                TextView percentageText = ph.a.findViewById(2131230857);
                ph.percentageText = percentageText;
                TextView preparationText = ph.a.findViewById(2131230860);
                ph.preparationText = preparationText;

                break;

            case 2:

                // Inflates from data, which holds a Context rather than rows for this kind.
                viewHolder = new RigaHolder (
                        LayoutInflater.from((Context)this.data)
                                .inflate(2131427495, parent, false)
                );

                RigaHolder rh = (RigaHolder)viewHolder;
                TextView descrizione_articolo = rh.a.findViewById(2131231862);
                rh.descriptionText = descrizione_articolo;
                TextView varianti_articolo = rh.a.findViewById(2131231744);
                rh.codeText = varianti_articolo;
                TextView qta_prevista = rh.a.findViewById(2131231876);
                rh.labelsText = qta_prevista;

                TextView prezzoFormattato = rh.a.findViewById(2131231899);
                rh.quantityText = prezzoFormattato;
                TextView qtaImpegnataFormattata = rh.a.findViewById(2131231912);
                rh.expectedQuantityText = qtaImpegnataFormattata;
                TextView qtaViaggiFormattata = rh.a.findViewById(2131231909);
                rh.extraQuantityText = qtaViaggiFormattata;
                LinearLayout table_qtaCont = rh.a.findViewById(2131231422);
                rh.quantityLayout = table_qtaCont;
                LinearLayout table_taraCont = rh.a.findViewById(2131231423);
                rh.extraQuantityLayout = table_taraCont;

                GridLayout lottoLocaList = rh.a.findViewById(2131231421);
                rh.dateLayout = lottoLocaList;
                TextView lotto_loca = rh.a.findViewById(2131231845);
                rh.dateText = lotto_loca;

                break;

            case 3:

                // Kind 3 needs only a plain Context, so any activity stored in context works.
                Context ctx = (Context)this.context;
                LayoutInflater movInflater = LayoutInflater.from(ctx);
                viewHolder = new MovimentoHolder (
                        movInflater.inflate(2131427493, parent, false)
                );

                MovimentoHolder mh = (MovimentoHolder)viewHolder;
                TextView movDescription = mh.a.findViewById(2131231864);
                mh.descriptionText = movDescription;
                TextView movCode = mh.a.findViewById(2131231745);
                mh.codeText = movCode;
                TextView movLabels = mh.a.findViewById(2131231878);
                mh.labelsText = movLabels;
                TextView movReference = mh.a.findViewById(2131231937);
                mh.referenceText = movReference;

                TextView movLocation = mh.a.findViewById(2131232000);
                mh.locationText = movLocation;
                TextView movTotal = mh.a.findViewById(2131231901);
                mh.totalQuantityText = movTotal;
                TextView movGroupQuantity = mh.a.findViewById(2131231914);
                mh.groupQuantityText = movGroupQuantity;
                TextView movQuantity = mh.a.findViewById(2131231911);
                mh.quantityText = movQuantity;

                ImageView movEditImage = mh.a.findViewById(2131231123);
                mh.editImage = movEditImage;
                TextView movRow = mh.a.findViewById(2131231942);
                mh.rowText = movRow;

                break;

            case 4:

                // Throws ClassCastException unless context is a TabbedActivity.
                TabbedActivity ta = (TabbedActivity)this.context;
                LayoutInflater mInflater2 = LayoutInflater.from((Context)ta);
                viewHolder = new TabHolder (
                        mInflater2.inflate(2131427510, parent, false)
                );

                TabHolder th = (TabHolder)viewHolder;
                TextView tabTitle = th.a.findViewById(2131231836);
                th.titleText = tabTitle;
                TextView tabType = th.a.findViewById(2131231931);
                th.typeText = tabType;
                TextView tabCode = th.a.findViewById(2131231778);
                th.codeText = tabCode;
                break;

            default:

                // Inflates from context with no activity cast, so any Context works. Being the
                // last case, it needs no break.
                LayoutInflater mCorpo = LayoutInflater.from(this.context);

                viewHolder = new DetailViewHolder (

                        mCorpo.inflate(2131427508, parent, false)

                );

                DetailViewHolder dvh = ((DetailViewHolder)viewHolder);
                TextView causaleDescription = dvh.itemView.findViewById(2131231818);
                dvh.descriptionText = causaleDescription;
                TextView causaleCode = dvh.itemView.findViewById(2131231814);
                dvh.codeText = causaleCode;
                TextView causaleLocation = dvh.itemView.findViewById(2131231993);
                dvh.locationText = causaleLocation;
                TextView causaleType = dvh.itemView.findViewById(2131231978);
                dvh.typeText = causaleType;
                TextView causaleMove = dvh.itemView.findViewById(2131231951);
                dvh.moveText = causaleMove;
                LinearLayout causaleMoveLayout = dvh.itemView.findViewById(2131231426);
                dvh.moveLayout = causaleMoveLayout;
                LinearLayout causaleQuantityLayout = dvh.itemView.findViewById(2131231420);
                dvh.quantityLayout = causaleQuantityLayout;
                TextView causaleQuantity = dvh.itemView.findViewById(2131231803);
                dvh.quantityText = causaleQuantity;

            }

        return viewHolder;

    }

    /**
     * Kind 2 keeps the Context for inflation in data, the rows in extra and the TabbedActivity in
     * context.
     */
    public MultiViewAdapter(Context context, List lettoListLog, TabbedActivity activity) {
        viewType = 2;
        List lettoListLog1 = new ArrayList();
        this.data = context;
        this.extra = lettoListLog;
        this.context = activity;
    }

    /**
     * Kind 4 keeps its rows in data; the ActivityVettore goes to extra and is not read by this
     * class.
     */
    public MultiViewAdapter(TabbedActivity activity, ActivityVettore adapter, ArrayList list) {
        viewType = 4;
        context = activity;
        extra = adapter;
        this.data = list;
    }

    /**
     * Kind 1 keeps the ListSelection entries in data and the RecyclerView in extra; the activity
     * in context drives inflation and animations.
     */
    public MultiViewAdapter(SceltaListaPrelievoActivity activity, ArrayList list, RecyclerView rv) {

        viewType = 1;

        List lettoListLog =  new ArrayList();

        context = activity;
        data = list;
        extra = rv;

    }

}
