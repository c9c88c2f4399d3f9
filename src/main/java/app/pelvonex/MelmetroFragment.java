/*
 * Shows the rows of the selected movements in one of two modes, chosen by whether
 * AppConfig.currentUser reads exactly MELMETRO PREBOLLE. loadRows sends the matching request, and
 * RowsLoadListener hands a non-empty JSON array to one of two methods. showArticleRows fills the
 * static RowCache.rows with ArticleRow2 items; showLotRows fills AppState.bufferedItems with
 * ArticleRow items. Both rebuild the adapter on every reply, and in both the pending switch keeps
 * only rows whose quantity differs from the stock quantity. onViewCreated must run before any
 * load, because the reply handlers read the views it stores.
 */
package app.pelvonex;

import app.core.AppConfig;
import requests.JsonRequest;
import app.adapter.MultiViewAdapter;
import app.handlers.SearchWatcher;
import app.picking.CheckChangedListener;
import app.melmetro.AppState;
import app.almelio.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing the rows of the selected movements.
 */
public class MelmetroFragment extends app.base.BaseFragment {

    /**
     * Assigned in onViewCreated. These fields are null until then, and the request callbacks
     * depend on them.
     */
    public Context context;
    public View rootView;
    public TabbedActivity activity;
    public TextInputEditText searchField;
    public SwitchMaterial onlyPendingSwitch;

    // Views
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    // -------------------------------------------------------------------------
    // Row display
    // -------------------------------------------------------------------------

    public static void showLotRows(final MelmetroFragment frag, final JSONArray jArray)
            throws JSONException {
        // Clearing first makes each reply replace the previous lots instead of adding to them.
        AppState.bufferedItems.clear();
        for (int i = 0; i < jArray.length(); i++) {
            final JSONObject obj = jArray.getJSONObject(i);
            AppState.bufferedItems.add(parseLot(obj));
        }
        // Requires activity.preBookingFragment to be set. The label counts every parsed lot,
        // before the pending filter is applied.
        final TextView totalLotsText = frag.activity.preBookingFragment.totalLotsText;
        ArrayList items = AppState.bufferedItems;
        // Example: with 5 lots, 2 of them pending, and the switch checked, the label shows 5 while
        // the list holds 2.
        totalLotsText.setText("Numero Lotti Totali: " + items.size());
        final RecyclerView recyclerView = frag.recyclerView;
        final Context context = frag.context;
        if (frag.onlyPendingSwitch.isChecked()) {
            final ArrayList filtered = new ArrayList<>();
            for (final ArticleRow row : (ArrayList<ArticleRow>) items) {
                // This is an exact double comparison. Quantity 3.0 against stock 3.0 is dropped;
                // 3.0 against 2.5 is kept.
                if (row.quantity != row.stockQty) {
                    filtered.add(row);
                }
            }
            items = filtered;
        }
        final TabbedActivity activity = frag.activity;
        // Uses view type 3. Context, data and activity are set on the adapter's fields rather than
        // through the constructor used for article rows.
        final MultiViewAdapter adapter = new MultiViewAdapter(3);
        new ArrayList<>();
        adapter.context = context;
        adapter.data = items;
        adapter.extra = activity;
        recyclerView.setAdapter(adapter);
    }

    public static void showArticleRows(final MelmetroFragment frag, final JSONArray jArray)
            throws JSONException {
        // RowCache.rows is static, so clearing it also changes any adapter that was handed this
        // same list.
        RowCache.rows.clear();
        for (int i = 0; i < jArray.length(); i++) {
            final JSONObject obj = jArray.getJSONObject(i);
            // Passing an empty lottone makes each row take its lot from mmrLottoTes.
            RowCache.rows.add(parseArticleRow(obj, ""));
        }
        // With the switch off, filterPending returns RowCache.rows itself. The adapter then holds
        // the shared cache list, not a copy.
        frag.recyclerView.setAdapter(
                new MultiViewAdapter(
                        frag.context, frag.filterPending(RowCache.rows), frag.activity));
    }

    // -------------------------------------------------------------------------
    // View setup
    // -------------------------------------------------------------------------

    @Override
    public final void onViewCreated(final View rootView, final Bundle savedInstanceState) {
        this.context = rootView.getContext();
        this.rootView = rootView;
        // The host activity must be a TabbedActivity, or this cast throws.
        this.activity = (TabbedActivity) this.getActivity();

        this.searchField        = rootView.findViewById(R.id.searchField);
        this.onlyPendingSwitch  = rootView.findViewById(R.id.onlyPendingSwitch);
        this.recyclerView       = rootView.findViewById(R.id.recyclerView);
        this.refreshLayout      = rootView.findViewById(R.id.swipeRefreshLayout);

        // Orientation 1 is vertical, and the layout is not reversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, 1, false));

        // Swipe-to-refresh calls loadRows again through the same listener class that handles the
        // reply.
        this.refreshLayout.setOnRefreshListener(new RowsLoadListener(this));

        this.onlyPendingSwitch.setOnCheckedChangeListener(
                new CheckChangedListener(3, this));

        this.searchField.addTextChangedListener(
                new SearchWatcher(7, this));

        // The first load starts only after every view field is assigned, since the reply handlers
        // use rootView, recyclerView, refreshLayout and the switch.
        this.loadRows();
    }

    // -------------------------------------------------------------------------
    // Layout inflation
    // -------------------------------------------------------------------------

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        return inflater.inflate(R.layout.frag_melmetro, container, false);
    }

    // -------------------------------------------------------------------------
    // Filtering
    // -------------------------------------------------------------------------

    /**
     * When the switch is checked, keeps only rows whose quantity differs
     * from the stock quantity.
     */
    public final List filterPending(final ArrayList list) {
        // When unchecked, the same list object is returned, not a copy. When checked, a new list
        // is built.
        if (this.onlyPendingSwitch.isChecked()) {
            final ArrayList filtered = new ArrayList();
            for (final Object row : list) {
                // Every element must be an ArticleRow2; any other type throws ClassCastException.
                final ArticleRow2 row2 = (ArticleRow2) row;
                if (row2.quantity != row2.stockQty) {
                    filtered.add(row2);
                }
            }
            return filtered;
        }
        return list;
    }

    // -------------------------------------------------------------------------
    // Loading
    // -------------------------------------------------------------------------

    /**
     * Requests the rows of the selected movements; also called on swipe refresh.
     */
    public final void loadRows() {
        final String method;
        // Requires an exact match on the user label. Any other label, including one that only
        // contains it, takes the lot endpoint.
        if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
            // Prebolle mode asks GetArticoli for the selected movements, with an empty article
            // code, Mode 0 and an empty lot. Lot mode asks GetRighe by movement id.
            method = "/AndroidMelmetroPrebolle.svc/GetArticoli?Movimenti="
                    + AppState.selectedNames() + "&artCodice=&Mode=0&Lotto=";
        } else {
            method = "/AndroidMelmetroUscitaLotti.svc/GetRighe?IdMov=" + AppState.selectedNames();
        }
        final String url = AppUtils.buildUrl(this.context, method);

        // Success and error are handled by two separate RowsLoadListener instances. Both hold this
        // fragment, so either path updates the same views.
        final JsonRequest call = new JsonRequest(url, new RowsLoadListener(this), new RowsLoadListener(this));
        call.retryPolicy = AppUtils.retryPolicy;
        // The request uses the shared AppUtils.retryPolicy. Its reply arrives later on
        // RowsLoadListener, not in this method.
        AppUtils.enqueue(call, this.context);
    }

    // -------------------------------------------------------------------------
    // Static parsing helpers
    // -------------------------------------------------------------------------

    /**
     * Parses a lot row.
     */
    public static ArticleRow parseLot(final JSONObject obj) throws JSONException {
        final String mmrMovId       = obj.getString("mmrMovId");
        final String mmrArticolo    = obj.getString("mmrArticolo");
        final String mmrCodLungo    = obj.getString("mmrCodLungo");
        final String mmrLotto       = obj.getString("mmrLottoTes");
        // Comma decimals are accepted by swapping the comma for a dot, so "12,5" parses as 12.5.
        // Other non-numeric text throws NumberFormatException, not JSONException.
        final double mmrQtaFStock   = Double.parseDouble(obj.getString("mmrQtaFStock").replace(',', '.'));
        final double mmrQuantita    = Double.parseDouble(obj.getString("mmrQuantita").replace(',', '.'));
        final String mmrNumero      = obj.getString("mmrNRiga");
        final String mchDescrizione = obj.getString("mchDescrizione");
        final String artCodComm     = obj.getString("artCodCommerciale");
        // Every key read above must be present. A missing key makes getString throw JSONException,
        // and the whole reply then ends in the parsing-error message.
        final String mmrKey         = obj.getString("Caratteristiche");

        // Code, lot and row number are trimmed. Movement id, description, commercial code and
        // Caratteristiche are kept as sent.
        final String mmrCodLungoT = mmrCodLungo.trim();
        final String mmrLottoT    = mmrLotto.trim();
        final String mmrNumeroT   = mmrNumero.trim();

        final ArticleRow row = new ArticleRow();
        row.movementId      = mmrMovId;
        row.code            = mmrCodLungoT;
        row.lot             = mmrLottoT;
        row.stockQty        = mmrQtaFStock;
        row.quantity        = mmrQuantita;
        row.rowNumber       = mmrNumeroT;
        row.description     = mchDescrizione;
        row.commercialCode  = artCodComm;
        row.subtitle        = mmrKey;
        // Example: quantity 3 against stock 5 gives a difference of -2.
        row.difference      = mmrQuantita - mmrQtaFStock;
        return row;
    }

    /**
     * Parses an article row; the lot is read from the object when lottone is empty.
     */
    public static ArticleRow2 parseArticleRow(final JSONObject obj, final String lottone) throws JSONException {
        final String mmrArticolo    = obj.getString("mmrArticolo");
        // The long code is stored untrimmed. The ArticleFragment callers shown trim it when they
        // use it.
        final String mmrCodLungo    = obj.getString("mmrCodLungo");
        final double mmrQtaFStock   = Double.parseDouble(obj.getString("mmrQtaFStock").replace(',', '.'));
        final double mmrQuantita    = Double.parseDouble(obj.getString("mmrQuantita").replace(',', '.'));
        final double mmrDifferenza  = mmrQuantita - mmrQtaFStock;
        final String mchDescrizione = obj.getString("mchDescrizione");
        final String artCodComm     = obj.getString("artCodCommerciale");
        final String artDescrizione = obj.getString("artDescrizione");
        final String artDescrBreve  = obj.getString("artDescrBreve");
        // A non-empty lottone overrides the JSON lot: lottone L1 gives lot L1 whatever mmrLottoTes
        // holds. With an empty lottone, mmrLottoTes must be present.
        final String mmrLotto = lottone.isEmpty() ? obj.getString("mmrLottoTes") : lottone;
        // getInt also accepts a numeric string, but throws JSONException when the value is missing
        // or non-numeric.
        final int    artImeiU       = obj.getInt("artImeiU");

        final ArticleRow2 row = new ArticleRow2();
        row.article            = mmrArticolo;
        row.longCode           = mmrCodLungo;
        row.stockQty           = mmrQtaFStock;
        row.quantity           = mmrQuantita;
        row.description        = mchDescrizione;
        row.commercialCode     = artCodComm;
        row.articleDescription = artDescrizione;
        row.shortDescription   = artDescrBreve;
        row.difference         = mmrDifferenza;
        row.lot                = mmrLotto;
        row.imeiCount          = artImeiU;
        return row;
    }
}
