/*
 * Shows the picking rows of the current movement in a filterable list and reloads them from the
 * VisSpunte service. onViewCreated binds the views and wires the listeners, then checks the radio
 * chosen by the XSPUDEFL setting, which calls loadSpunte through FilterCheckListener. The
 * request's reply goes to VisSpunteCallback, which rebuilds articles with parseRow and calls
 * refreshList to filter, optionally group and set a new ArticleAdapter. articles is the shared
 * store: each reply replaces it, while search text and grouping only change what is shown.
 */
package app.picking;

import app.core.AppConfig;
import requests.JsonRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import app.adapter.ArticleAdapter;
import app.handlers.StringUtils;
import app.almelio.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrelievoFragment extends app.base.BaseFragment {
    public View rootView;
    public TabbedActivity activity;
    public ImageView barcodeButton;
    public MaterialRadioButton allRadio;
    public MaterialRadioButton openRadio;
    public MaterialRadioButton closedRadio;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public SwitchMaterial switchAutoTab;
    public LinearLayout bottomBar;
    public TextInputEditText searchField;
    public ImageView clearButton;
    public GridLayout layoutTop;
    public GridLayout layoutBottom;
    public ImageView toggleIcon;
    public TextInputEditText codeField;
    /**
     * Raw StockItem rows from the last VisSpunte reply, filled by VisSpunteCallback. refreshList
     * reads this list and, when grouping, writes summed weights back into its items.
     */
    public final ArrayList articles = new ArrayList();

    /**
     * Builds the adapter from articles in three steps: it filters by the search text, then shows
     * the rows either as they are or merged by equal idMov, and finally stops the refresh spinner.
     */
    public static void refreshList(PrelievoFragment prelievoFragment, boolean grouped) {
        String filter = prelievoFragment.searchField.getText().toString();
        new ArrayList();
        ArrayList items = prelievoFragment.articles;
        // Matching is a case-insensitive substring test on the trimmed client name, address and
        // client code. For example, the text "abc" becomes "ABC" and keeps a row whose code is "
        // xabc1 ". An empty field keeps every row.
        if (!TextUtils.isEmpty(filter)) {
            if (!TextUtils.isEmpty(filter)) {
                String needle = filter.toUpperCase();
                ArrayList filtered = new ArrayList();
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    StockItem stockItem = (StockItem) it.next();
                    String name = stockItem.clientName.trim().toUpperCase();
                    String address = stockItem.address.trim().toUpperCase();
                    String code = stockItem.clientCode.trim().toUpperCase();
                    if (name.contains(needle) || address.contains(needle) || code.contains(needle)) {
                        filtered.add(stockItem);
                    }
                }
                items = filtered;
            }
        }
        // Grouping reuses the StockItem objects held in articles, so it overwrites their netWeight
        // and grossWeight. The first row of each idMov resets both from totalWeight and
        // totalVolume before later rows add to them, so repeated calls do not keep accumulating.
        if (grouped) {
            RecyclerView recyclerView = prelievoFragment.recyclerView;
            ArrayList groupedItems = new ArrayList();
            Iterator it2 = items.iterator();
            while (it2.hasNext()) {
                StockItem stockItem2 = (StockItem) it2.next();
                Iterator it3 = groupedItems.iterator();
                boolean found = false;
                // Sum the quantities of rows sharing the same movement id
                while (it3.hasNext()) {
                    StockItem stockItem3 = (StockItem) it3.next();
                    // Example: rows with idMov A, B, A and totalWeight 2, 3, 5 give two entries, A
                    // with netWeight 7 and B with 3. grossWeight sums totalVolume the same way,
                    // and entries keep the order in which each idMov first appears.
                    if (stockItem3.idMov.equals(stockItem2.idMov)) {
                        stockItem3.netWeight = Double.valueOf(stockItem3.netWeight.doubleValue() + stockItem2.totalWeight.doubleValue());
                        stockItem3.grossWeight = Double.valueOf(stockItem3.grossWeight.doubleValue() + stockItem2.totalVolume.doubleValue());
                        found = true;
                    }
                }
                if (!found) {
                    groupedItems.add(stockItem2);
                    stockItem2.netWeight = stockItem2.totalWeight;
                    stockItem2.grossWeight = stockItem2.totalVolume;
                }
            }
            recyclerView.setAdapter(new ArticleAdapter(groupedItems, prelievoFragment.rootView.getContext(), prelievoFragment.activity, grouped));
        } else {
            // When the list is ungrouped and the search is empty, the adapter gets the articles
            // list itself, not a filtered copy.
            prelievoFragment.recyclerView.setAdapter(new ArticleAdapter(items, prelievoFragment.rootView.getContext(), prelievoFragment.activity, grouped));
        }
        prelievoFragment.swipeRefresh.setRefreshing(false);
    }

    /**
     * Turns one element of the VisSpunte array into a StockItem. Numeric fields arrive as text
     * with a comma decimal, so "12,5" is parsed as 12.5. A missing key reads as "", and parsing
     * that throws NumberFormatException, which is not a JSONException.
     */
    public static StockItem parseRow(JSONArray jsonArray, int index) throws JSONException {
        JSONObject jsonObject = jsonArray.getJSONObject(index);
        String artCodice = jsonObject.optString("artCodice");
        String artMarchio = jsonObject.optString("artMarchio");
        String codArticolo = jsonObject.optString("CodArticolo");
        String descrizione = jsonObject.optString("Descrizione");
        double sprQtaMov = Double.parseDouble(jsonObject.optString("sprQtaMov").replace(',', '.'));
        double qtaLettaTot = Double.parseDouble(jsonObject.optString("QtaLettaTot").replace(',', '.'));
        String sprNRiga = jsonObject.optString("sprNRiga");
        String rifNMov = jsonObject.optString("RifNMov");
        double residuoTot = Double.parseDouble(jsonObject.optString("ResiduoTot").replace(',', '.'));
        jsonObject.optString("sprFlagAgg");
        jsonObject.optString("mmrIdRifAux");
        double spdQuantita = Double.parseDouble(jsonObject.optString("spdQuantita").replace(',', '.'));
        jsonObject.optString("spdPallet");
        // The pack count is parsed as a whole number with no comma replacement, so a value such as
        // "3,0" throws.
        int spdNColli = Integer.parseInt(jsonObject.optString("spdNColli"));
        String spdNProgressivo = jsonObject.optString("spdNProgressivo");
        double qtaLettaTotArt = Double.parseDouble(jsonObject.optString("QtaLettaTotArt").replace(',', '.'));
        // Only asfCodice is trimmed; every other string is passed on as received.
        String asfCodice = jsonObject.optString("asfCodice").trim();
        String asfDescrizione = jsonObject.optString("asfDescrizione");
        jsonObject.optString("asfPrelievo");
        jsonObject.optString("lspIdRifAux");
        String artCodiceUnico = jsonObject.optString("artCodiceUnico");
        String mmrLottoTes = jsonObject.optString("mmrLottoTes");
        String lspPalletAtt = jsonObject.optString("lspPalletAtt");
        return new StockItem(artCodice, artMarchio, codArticolo, descrizione, sprQtaMov, qtaLettaTot, sprNRiga, rifNMov, residuoTot, spdQuantita, spdNColli, spdNProgressivo, qtaLettaTotArt, asfCodice, asfDescrizione, artCodiceUnico, mmrLottoTes, "", "", lspPalletAtt, "");
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // Every view must be bound before any listener is attached or any radio is checked.
        // Checking a radio fires FilterCheckListener at once, and that path uses swipeRefresh,
        // codeField and the activity.
        this.rootView = view;
        this.activity = (TabbedActivity) getActivity();
        this.barcodeButton = (ImageView) this.rootView.findViewById(R.id.barcode_button);
        this.searchField = (TextInputEditText) this.rootView.findViewById(R.id.search_field);
        this.allRadio = (MaterialRadioButton) this.rootView.findViewById(R.id.all_radio);
        this.openRadio = (MaterialRadioButton) this.rootView.findViewById(R.id.open_radio);
        this.closedRadio = (MaterialRadioButton) this.rootView.findViewById(R.id.closed_radio);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler);
        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipe_refresh);
        this.switchAutoTab = (SwitchMaterial) this.rootView.findViewById(R.id.auto_tab_switch);
        this.layoutTop = (GridLayout) this.rootView.findViewById(R.id.layout_top);
        this.layoutBottom = (GridLayout) this.rootView.findViewById(R.id.layout_bottom);
        this.toggleIcon = (ImageView) this.rootView.findViewById(R.id.toggle_icon);
        this.codeField = (TextInputEditText) this.rootView.findViewById(R.id.barcode_field);
        this.clearButton = (ImageView) this.rootView.findViewById(R.id.clear_button);
        this.bottomBar = (LinearLayout) this.rootView.findViewById(R.id.bottom_bar);
        // The compact layout hides the top grid and the bottom bar, shows the bottom grid, and
        // removes the bar's margins so it takes no space.
        if (MelmetroState.compactLayout) {
            this.layoutTop.setVisibility(View.GONE);
            this.layoutBottom.setVisibility(View.VISIBLE);
            this.bottomBar.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) this.bottomBar.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
        // The type codes select behaviour. SearchCallback 3 serves only as the refresh listener.
        // FilterCheckListener 0, 1 and 2 belong to the all, closed and open radios, and 3 belongs
        // to the grouping switch.
        this.swipeRefresh.setOnRefreshListener(new SearchCallback(this, 3));
        this.allRadio.setOnCheckedChangeListener(new FilterCheckListener(this, 0));
        this.closedRadio.setOnCheckedChangeListener(new FilterCheckListener(this, 1));
        this.openRadio.setOnCheckedChangeListener(new FilterCheckListener(this, 2));
        this.switchAutoTab.setOnCheckedChangeListener(new FilterCheckListener(this, 3));
        this.searchField.addTextChangedListener(new MelmetroTextWatcher(this, 1));
        this.searchField.setOnKeyListener(new MelmetroKeyListener(this, 1));
        this.barcodeButton.setOnClickListener(new MelmetroClickListener(this, 2));
        // Pull-to-refresh stays enabled only while the first row is visible.
        this.recyclerView.addOnScrollListener(new ScrollListener(0, this));
        this.layoutBottom.setOnClickListener(new MelmetroClickListener(this, 0));
        // In the compact layout this check already starts a load in open mode. setChecked notifies
        // only when the state changes, so XSPUDEFL "1" adds no second request, while "0" or "2"
        // start another.
        if (MelmetroState.compactLayout) {
            this.openRadio.setChecked(true);
        }
        this.codeField.setOnKeyListener(new MelmetroKeyListener(this, 0));
        this.clearButton.setOnClickListener(new MelmetroClickListener(this, 1));
        this.codeField.addTextChangedListener(new MelmetroTextWatcher(this, 0));
        // Each case checks a radio and so triggers the first load. Any other value checks nothing,
        // which leaves getSelectedMode returning null and starts no load until a filter is picked.
        String defaultMode = AppConfig.getConfig("XSPUDEFL");
        switch (defaultMode) {
            case "0":
                this.allRadio.setChecked(true);
                break;
            case "1":
                this.openRadio.setChecked(true);
                break;
            case "2":
                this.closedRadio.setChecked(true);
                break;
        }
        // The saved AutoTabArticoli preference sets the picking fragment's toggle switch, and when
        // it is true the activity moves to tab 2.
        boolean autoTab = AppUtils.getPreferences(this.activity).getBoolean("AutoTabArticoli", false);
        AppUtils.currentActivity.pickingFragment.toggleSwitch.setChecked(autoTab);
        if (autoTab) {
            this.activity.selectTab(2);
        }
    }

    /**
     * Reads the radios in the order all, open, closed and returns the code of the first checked
     * one; these are the codes loadSpunte sends as Modo. Returns null when none is checked.
     */
    public final String getSelectedMode() {
        if (this.allRadio.isChecked()) {
            return "0";
        }
        if (this.openRadio.isChecked()) {
            return "1";
        }
        if (this.closedRadio.isChecked()) {
            return "2";
        }
        return null;
    }

    // Switches between the open and closed filters and updates the icon
    public final void toggleOpenClosed() {
        if (this.openRadio.isChecked()) {
            this.toggleIcon.setImageResource(2131165487);
            // setChecked fires that radio's FilterCheckListener, so toggling also reloads the list
            // in the new mode.
            this.closedRadio.setChecked(true);
        } else {
            this.toggleIcon.setImageResource(2131165486);
            this.openRadio.setChecked(true);
        }
    }

    /**
     * Requests the rows for MelmetroState.prelievo.id in the given mode and turns on the spinner,
     * which refreshList turns off. For id 42 and mode "1" the path is
     * /AndroidMelmetroPrelievo.svc/VisSpunte?IdMov=42&OrderByClause=<saved clause>&Modo=1, which
     * AppUtils.buildUrl makes into the full URL.
     */
    public final void loadSpunte(String mode, boolean forceGrouping, boolean grouped) {
        this.swipeRefresh.setRefreshing(true);
        this.codeField.requestFocus();
        String value = MelmetroState.getValue("OrderByClause");
        StringBuilder sb = new StringBuilder("/AndroidMelmetroPrelievo.svc/VisSpunte?IdMov=");
        StringUtils.appendAll(sb, MelmetroState.prelievo.id, "&OrderByClause=", value, "&Modo=");
        String path = sb.append(mode).toString();
        String url = AppUtils.buildUrl(this.activity, path);
        // With forceGrouping true, the reply groups by the grouped flag; with false, it follows
        // the switch as it stands when the reply arrives. Failures go to SearchCallback type 2,
        // which shows the VisSpunte error.
        VisSpunteCallback visSpunteCallback = new VisSpunteCallback(this, forceGrouping, grouped);
        JsonRequest jsonRequest = new JsonRequest(url, visSpunteCallback, new SearchCallback(this, 2));
        TabbedActivity tabbedActivity = this.activity;
        jsonRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonRequest, tabbedActivity);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Inflates the view without attaching it; the fragment framework attaches the returned
        // view.
        return layoutInflater.inflate(R.layout.fragment_prelievo, viewGroup, false);
    }
}
