/*
 * Shows the results for the chosen movements in a grouped or an extended view. onViewCreated binds
 * the views, derives viewMode from settings, lets configuration lock the grouping switch, attaches
 * listeners and presets the mode radio. refreshData then picks one of two service calls, whose
 * responses arrive in VisResponseCallback with codes 0 and 2. rebuildAdapter merges mappings into
 * entries, filters them by the search text and builds an ArticleAdapter, grouped by idMov when the
 * switch is on, before stopping the refresh indicator.
 */
package app.melmetro;

import app.core.AppConfig;
import com.android.volley.Response;
import requests.JsonRequest;
import app.picking.ButtonKeyListener;
import app.picking.CheckChangedListener;
import app.picking.StockItem;

import app.adapter.ArticleAdapter;
import app.positioning.RadioChangeListener;
import app.almelio.AppUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;

public class MelmetroLocazioniFragment extends app.base.BaseFragment {
    //Elementi
    public RecyclerView resultList;

    public SwipeRefreshLayout refreshLayout;

    public com.google.android.material.switchmaterial.SwitchMaterial groupingSwitch;

    public com.google.android.material.radiobutton.MaterialRadioButton radioMode0;
    public com.google.android.material.radiobutton.MaterialRadioButton radioMode1;
    public com.google.android.material.radiobutton.MaterialRadioButton radioMode2;

    public RadioGroup modeGroup;

    public com.google.android.material.textfield.TextInputEditText codeInput;
    public com.google.android.material.textfield.TextInputEditText searchInput;

    public android.widget.ImageView clearCodeButton;
    public android.widget.ImageView clearSearchButton;

    //Dati
    public final ArrayList entries = new ArrayList();
    public final ArrayList mappings = new ArrayList();
    public int viewMode;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflates without attaching; the returned view is not where onViewCreated looks up its
        // widgets.
        View rootView = inflater.inflate(R.layout.fragment_art_locazioni_a, container, false);

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        TabbedActivity activity = AppUtils.currentActivity;
        // Widgets are looked up in the current activity's messageLayout rather than in the view
        // passed in, so that layout must hold these ids or the fields end up null.
        final View rootView = activity.messageLayout;

        resultList = (RecyclerView) rootView.findViewById(R.id.resultList1);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout1);

        groupingSwitch = (SwitchMaterial) rootView.findViewById(R.id.groupingSwitch1);

        radioMode0 = (MaterialRadioButton) rootView.findViewById(R.id.radioMode0);
        radioMode1 = (MaterialRadioButton) rootView.findViewById(R.id.radioMode1);
        radioMode2 = (MaterialRadioButton) rootView.findViewById(R.id.radioMode2);

        modeGroup = (RadioGroup) rootView.findViewById(R.id.modeGroup);

        searchInput = (TextInputEditText) rootView.findViewById(R.id.searchInput);
        clearSearchButton = (ImageView) rootView.findViewById(R.id.clearSearchButton);

        codeInput = (TextInputEditText) rootView.findViewById(R.id.codeInput);
        clearCodeButton = (ImageView) rootView.findViewById(R.id.clearCodeButton);

        //DisplayMode
        if (AppState.getSetting("FlagLocazione").equals("1")
                && AppState.displayMode == 2
                && AppState.getSetting("DefModoVis").equals("2")) {
            viewMode = 2;
        } else {
            viewMode = 1;
        }

        //Configurazioni
        if (AppConfig.getConfig("XSPURAGG").equals("1")) { //Pulsante visualizzazione fisso su aggregata
            groupingSwitch.setChecked(true);

            groupingSwitch.setEnabled(false);
        } else {
            groupingSwitch.setEnabled(true);
        }
        if (AppConfig.getConfig("XSPULOTT").equals("1")) { //Pulsante visualizzazione fisso su estesa
            groupingSwitch.setChecked(false);

            groupingSwitch.setEnabled(false);
        }

        //Eventi
        refreshLayout.setOnRefreshListener(new VisResponseCallback(this, 1));//Refresh

        modeGroup.setOnCheckedChangeListener(new RadioChangeListener(1, this));//ModeGroup

        groupingSwitch.setOnCheckedChangeListener(new CheckChangedListener(1, this));//Switch Vista

        searchInput.addTextChangedListener(new SearchTextWatcher2(this, 0));//Barra ricerca

        clearSearchButton.setOnClickListener(new ClearClickListener(this, 0));

        codeInput.setOnKeyListener(new ButtonKeyListener(4, this));//Barra Inserimento

        clearCodeButton.setOnClickListener(new ClearClickListener(this, 1));

        codeInput.addTextChangedListener(new SearchTextWatcher2(this, 1));

        //Preset
        switch (AppConfig.getConfig("XSPUDEFA")) {
            case "0": radioMode0.setChecked(true); break;
            case "1": radioMode1.setChecked(true); break;
            case "2": radioMode2.setChecked(true); break;
        }

        //Stato Checkbox
        final boolean autoSwitch = AppUtils.getPreferences(AppUtils.currentActivity).getBoolean("AutoTabArticoli", false);

        TabbedActivity activity2 = AppUtils.currentActivity;
        activity2.loadFragment.packingSwitch.setChecked(autoSwitch);

        if (autoSwitch) {
            AppUtils.currentActivity.selectTab(2);//Cambia automaticamente tab
        }
    }


    /**
     * The first checked radio wins; null when none is checked.
     */
    public final String getSelectedMode() {
        if (radioMode0.isChecked()) return "0";
        if (radioMode1.isChecked()) return "1";
        if (radioMode2.isChecked()) return "2";

        return null;
    }

    public final void refreshData() {
        // The list is emptied and the refresh indicator started before the mode check, so both
        // take effect even when no request is sent.
        codeInput.requestFocus();

        resultList.setAdapter(null);

        refreshLayout.setRefreshing(true);

        final String mode = getSelectedMode();

        if (TextUtils.isEmpty(mode)) {
            return;
        }

        // viewMode 2 or radio mode 2 requests the VisLczArrivo data; mappings are cleared first so
        // rows from an earlier load are not merged again by rebuildAdapter. Any other mode goes to
        // loadSpunte.
        if (viewMode == 2 || mode.equals("2")) {
            mappings.clear();

            // IdMov carries the chosen ids joined by pipes, e.g. "12|15".
            String url = "/AndroidMelmetroEntrataLocazioni.svc/VisLczArrivo" + "?IdMov=" + AppState.joinChosenIds();

            url = AppUtils.buildUrl(getActivity(), url);

            JsonRequest request = new JsonRequest(url,
                    new VisResponseCallback(this, 0),
                    new app.errors.ErrorListener(8));

            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, getActivity());
        } else {
            loadSpunte();
        }
    }

    public final void loadSpunte() {
        // Besides the ids, sends the OrderByClause setting (empty if unset) and the selected radio
        // mode.
        String url = "/AndroidMelmetroEntrataLocazioni.svc/VisSpunte" + "?IdMov=" + AppState.joinChosenIds() +
                "&OrderByClause=" + AppState.getSetting("OrderByClause") + "&Modo=" + getSelectedMode();

        url = AppUtils.buildUrl(getActivity(), url);

        JsonRequest request = new JsonRequest(url,
                new VisResponseCallback(this, 2),
                new app.errors.ErrorListener(7));

        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, getActivity());
    }

    public static void rebuildAdapter(final MelmetroLocazioniFragment fragment) { //Adapter
        final ArrayList mappings = fragment.mappings;
        final ArrayList entries = fragment.entries;

        // Each entry gets the value of every mapping whose trimmed key equals its trimmed idMov,
        // appended to its existing rows; the nested scan costs entries times mappings comparisons.
        if (mappings.size() > 0) {
            for (int i = 0; i < entries.size(); i++) {
                for (int j = 0; j < mappings.size(); j++) {
                    if (((ItemMapping) mappings.get(j)).key.trim().equals(((StockItem) entries.get(i)).idMov.trim())) {
                        ((StockItem) entries.get(i)).rows.add(((ItemMapping) mappings.get(j)).value);
                    }
                }
            }
        }

        final String query = fragment.searchInput.getText().toString();

        ArrayList visible = new ArrayList();

        //Filtro
        if (!TextUtils.isEmpty(query)) {
            if (!TextUtils.isEmpty(query)) {
                final String currentFilter = query.toUpperCase();

                ArrayList stockItems = new ArrayList();

                for (int i = 0; i < entries.size(); i++) {
                    String filtered = ((StockItem) entries.get(i)).clientName.trim().toUpperCase();
                    String filtered2 = ((StockItem) entries.get(i)).address.trim().toUpperCase();
                    String filtered3 = ((StockItem) entries.get(i)).clientCode.trim().toUpperCase();

                    if (filtered.contains(currentFilter) || filtered2.contains(currentFilter) || filtered3.contains(currentFilter)) {
                        stockItems.add(entries.get(i));
                    }
                }

                visible = stockItems;
            }
        } else {
            // Without a query, visible is the entries list itself, and with one it holds the same
            // StockItem objects, so the grouping below writes into entries.
            visible = entries;
        }


        fragment.resultList.setAdapter(null);

        // Grouping keeps the first item of each idMov and resets its netWeight, grossWeight and
        // volume from totalWeight, total and weight; each later item with that idMov adds its
        // weight to volume and its totalWeight to netWeight. E.g. weights 2 and 3 with
        // totalWeights 10 and 5 give volume 5 and netWeight 15, while grossWeight keeps the first
        // item's total.
        if (fragment.groupingSwitch.isChecked()) { //Raggruppato
            final RecyclerView resultList = fragment.resultList;

            ArrayList groupedList = new ArrayList();

            for (int i = 0; i < visible.size(); i++) {
                boolean isDuplicate = false;

                for (StockItem cls : (ArrayList<StockItem>) groupedList) {
                    if (cls.idMov.equals(((StockItem) visible.get(i)).idMov)) {
                        cls.volume += ((StockItem) visible.get(i)).weight;
                        cls.netWeight += ((StockItem) visible.get(i)).totalWeight;

                        isDuplicate = true;
                    }
                }

                if (!isDuplicate) {
                    groupedList.add(visible.get(i));
                    ((StockItem) visible.get(i)).netWeight = ((StockItem) visible.get(i)).totalWeight;
                    ((StockItem) visible.get(i)).grossWeight = ((StockItem) visible.get(i)).total;
                    ((StockItem) visible.get(i)).volume = ((StockItem) visible.get(i)).weight;
                }
            }

            ArticleAdapter adapter2 = new ArticleAdapter(groupedList,
                    AppUtils.currentActivity.messageLayout.getContext(),
                    AppUtils.currentActivity,
                    fragment.groupingSwitch.isChecked());

            resultList.setAdapter(adapter2);
        } else { //Estesa
            final RecyclerView resultList = fragment.resultList;

            ArticleAdapter adapter = new ArticleAdapter(visible,
                    AppUtils.currentActivity.messageLayout.getContext(),
                    AppUtils.currentActivity,
                    fragment.groupingSwitch.isChecked());

            resultList.setAdapter(adapter);
        }


        // Stops the indicator that refreshData started.
        fragment.refreshLayout.setRefreshing(false);
    }
}
