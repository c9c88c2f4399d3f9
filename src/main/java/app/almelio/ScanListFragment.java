/*
 * Shows a summary list of articles, loaded from one of three services chosen by the current user's
 * text, and filters it by search text. reloadSummary builds the URL and queues a JsonRequest whose
 * success and error handlers are SummaryCallback kinds 6 and 7. filterItems flattens
 * AppUtils.carichi, merges rows by long code and keeps those matching the query. showItems then
 * applies the switch filter, except for CANTIERI. The static helpers queue further requests for
 * locations, IMEI checks and IMEI lists. parseRows attaches parsed rows to the groups in
 * Selection.entries with the same movement id.
 */
package app.almelio;

import app.core.AppConfig;
import requests.JsonRequest;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.ErrorCodeListener;
import app.melmetro.DetailRow;
import app.base.BaseFragment;
import app.core.Article;
import app.core.Carico;
import app.core.ImeiStock;
import app.adapter.MainListAdapter;
import app.handlers.ActionClickListener;
import app.handlers.SearchWatcher;
import app.picking.CheckChangedListener;
import app.picking.ScrollListener;
import app.selection.ArticleGroup;
import app.selection.Selection;
import backorder.BackOrderState;

public class ScanListFragment extends BaseFragment {
    public TabbedActivity activity;
    public View rootView;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public SwitchMaterial showAllSwitch;
    public ProgressBar progressBar;
    public TextInputEditText searchInput;
    public ImageView clearButton;

    public final ArrayList<DetailRow> items = new ArrayList<>();
    /** CANTIERI: lets a melmetro whose quantities are all 0 be saved. */
    public android.widget.CheckBox zeroQtyCheck;

    /**
     * attachToRoot is false, so the inflated view is returned without being added to container
     * here.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scanlist, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Throws ClassCastException if the host activity is not a TabbedActivity.
        activity = (TabbedActivity) getActivity();

        rootView = getView();
        searchInput = rootView.findViewById(R.id.searchInput);
        clearButton = rootView.findViewById(R.id.clearButton);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        showAllSwitch = view.findViewById(R.id.showAllSwitch);
        progressBar = view.findViewById(R.id.progressBar);
        zeroQtyCheck = view.findViewById(R.id.zeroQtyCheck);
        // Compares the user text exactly and case-sensitively, so the zero-quantity box appears
        // only for "CANTIERI".
        zeroQtyCheck.setVisibility(AppConfig.currentUser.getText().equals("CANTIERI") ? View.VISIBLE : View.GONE);

        // Setting listeners
        swipeRefresh.setOnRefreshListener(new SummaryCallback(this, 4));

        // Each listener gets a numeric kind that selects its behaviour; swipe refresh uses
        // SummaryCallback kind 4.
        showAllSwitch.setOnCheckedChangeListener(new CheckChangedListener(5, this));

        searchInput.addTextChangedListener(new SearchWatcher(13, this));

        clearButton.setOnClickListener(new ActionClickListener(15, this));

        recyclerView.addOnScrollListener(new ScrollListener(3, this));

        // Starts the first load as soon as the views are bound.
        reloadSummary();
    }

    /**
     * Shows the progress bar, builds the summary URL for the current user and queues the request;
     * the list is filled later by the response handler.
     */
    public final void reloadSummary() {
        // Call the API to reload the summary
        progressBar.setVisibility(View.VISIBLE);
        String _Magazzino;
        int _Mode = 0;
        // Removes the old adapter so stale rows aren't shown while the request runs.
        recyclerView.setAdapter(null);

        SharedPreferences prefs = AppUtils.getPreferences(rootView.getContext());
        // With no saved warehouse, an empty Magazzino value is sent.
        _Magazzino = prefs.getString("Magazzino", "");

        // Mode is 2 while the switch is checked, otherwise 0.
        if (showAllSwitch.isChecked()) {
            _Mode = 2;
        }

        String url;

        // "MELMETRO IN ENTRATA" sends only the movement id. "CANTIERI" sends the pipe-joined
        // selection, the warehouse and the mode. Any other user goes to the back-order service and
        // needs BackOrderState.selectedSupplier to be set.
        if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA")) {
            url = AppUtils.buildUrl(activity, "/AndroidMelmetro.svc/GetRiepilogo?&mmrMovId=" + AppUtils.getMovId());
        } else if (AppConfig.currentUser.getText().equals("CANTIERI")) {
            url = AppUtils.buildUrl(activity, "/AndroidMelmetroCantieri.svc/GetRiepilogo?&Movimenti=" + Selection.joinWithPipes() + "&Magazzino=" + _Magazzino + "&Mode=" + _Mode);
        } else {
            url = AppUtils.buildUrl(activity, "/AndroidBackOrder.svc/GetRiepilogo?&CodFornitore=" + BackOrderState.selectedSupplier.code + "&Magazzino=" + _Magazzino + "&Mode=" + _Mode);
        }


        JsonRequest jsonObjectRequest = new JsonRequest(
                url,
                new SummaryCallback(this, 6),
                new SummaryCallback(this, 7)
        );

        jsonObjectRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonObjectRequest, activity);
    }

    /**
     * Lowercases the query with the default locale. An empty query matches every article, because
     * contains("") is true.
     */
    public final void filterItems(String query) {
        query = query.toLowerCase();
        String groupCode;
        String longCode;

        ArrayList<Article> filteredArticles = new ArrayList<>();

        // mergeItems sums into new Article copies, so the articles held in AppUtils.carichi keep
        // their own totals.
        for (Article art : mergeItems(collectAllItems())) {
            groupCode = art.groupCode.toLowerCase();
            longCode = art.longCode.toLowerCase();

            // Checks group code, long code, description, commercial code and category description
            // in that order; the first match adds the article, so each one is added at most once.
            if (groupCode.contains(query)) {
                filteredArticles.add(art);
            } else if (longCode.contains(query)) {
                filteredArticles.add(art);
            } else if(art.description.toLowerCase().contains(query)) {
                filteredArticles.add(art);
            } else if(art.commercialCode.toLowerCase().contains(query)) {
                filteredArticles.add(art);
            } else if(art.mchDescription.toLowerCase().contains(query)) {
                filteredArticles.add(art);
            }
        }

        showItems(filteredArticles);
    }

    /**
     * Sets a new layout manager and adapter on each call and ends the refresh and progress
     * indicators.
     */
    public final void showItems(java.util.List<Article> items) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        if (AppConfig.currentUser.getText().equals("CANTIERI")) {
            recyclerView.setAdapter(new MainListAdapter(items));
        } else {
            boolean isChecked = showAllSwitch.isChecked();
            ArrayList<Article> filtered = new ArrayList<>();

            for (Article art : items) {
                if (isChecked) {
                    // With the switch on, a row whose done and total differ is kept at once; this
                    // is an exact double comparison.
                    if (art.done != art.total) {
                        filtered.add(art);
                        continue;
                    }

                    // Quantities match: keep the row only if one of its IMEI stocks doesn't
                    for (ImeiStock is : AppUtils.imeiStocks) {
                        // Rows whose quantities match are kept only if an IMEI stock for the same
                        // code has reads different from expected, and either some reads or
                        // imeiStatus 1. E.g. total 5, done 5, stock 2 of 3 is kept; 0 of 3 with
                        // imeiStatus 0 is dropped.
                        if (art.code.equals(is.articleCode)) {
                            if (is.readCount != is.expectedCount && (is.readCount > 0 || art.imeiStatus == 1)) {
                                filtered.add(art);
                                break;
                            }
                        }
                    }
                    // Skips the unconditional add below, so matched rows that failed the IMEI test
                    // are left out.
                    continue;
                }

                filtered.add(art);
            }

            recyclerView.setAdapter(new MainListAdapter(filtered));
        }

        swipeRefresh.setRefreshing(false);
        // INVISIBLE hides the bar but keeps its layout space.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks for the locations of every article (artCodice=*) in the current movement and warehouse.
     * Success goes to SummaryCallback kind 5; errors go to ErrorCodeListener kind 12.
     */
    public static void loadLocations(ScanListFragment self) {
        // Requests the locations of the current movements
        SharedPreferences prefs = AppUtils.getPreferences(self.rootView.getContext());
        String _Magazzino = prefs.getString("Magazzino", "");

        String url = AppUtils.buildUrl(self.activity, "/AndroidMelmetroEntrataLocazioni.svc/GetLocazioni?IdMov=" + AppUtils.getMovId() + "&artCodice=*&Magazzino=" + _Magazzino);

        JsonRequest jsonObjectRequest = new JsonRequest(
                url,
                new SummaryCallback(self, 5),
                new ErrorCodeListener(12)
        );

        jsonObjectRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonObjectRequest, self.activity);
    }

    /**
     * Parses the records from API response
     * and finds the groups with the same movement in the entries list,
     * then adds the record as an Article to each of them.
     * @param jsonArray JsonArray containing the record set
     */
    public static void parseRows(ScanListFragment self, JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {

            // A missing key makes getString throw JSONException; non-integer IMEI flags throw
            // NumberFormatException instead.
            JSONObject obj = (JSONObject) jsonArray.get(i);
            String mmrId = obj.getString("mmrId");
            String movId = obj.getString("mmrMovId");
            String nRiga = obj.getString("mmrNRiga");
            String artCodice = obj.getString("mmrArticolo");
            String artCodLungo = obj.getString("mmrCodLungo");
            String artDescrittivo = obj.getString("mmrDescrizione");
            String artCodCommerciale = obj.getString("artCodCommerciale");
            String mchDescrizione = obj.getString("mchDescrizione");
            String artPrincipale = obj.getString("pvrArticoloPrincipale");
            // Comma decimals are converted before parsing, e.g. "2,5" becomes 2.5.
            double mmrQuantita = Double.parseDouble(obj.getString("mmrQuantita").replace(",", "."));
            double mmrQtaFS = Double.parseDouble(obj.getString("mmrQtaFStock").replace(",", "."));
            int artImeiE = Integer.parseInt(obj.getString("artImeiE"));
            int artImeiU = Integer.parseInt(obj.getString("artImeiU"));

            // The order matches mergeItems' copy: mmrQuantita becomes total, mmrQtaFStock becomes
            // done, and the group code is left empty.
            Article art = new Article(
                    mmrQuantita,
                    mmrQtaFS,
                    artCodice,
                    artCodLungo,
                    artDescrittivo,
                    artCodCommerciale,
                    mchDescrizione,
                    movId,
                    "",
                    mmrId,
                    artImeiE,
                    artImeiU,
                    nRiga,
                    artPrincipale);

            // The same Article instance goes into every group with a matching id, and a row with
            // no matching group is dropped.
            for (ArticleGroup agroup: Selection.entries) {
                if (agroup.id.equals(movId)) {

                    agroup.articles.add(art);
                }
            }
        }
    }

    /**
     * Asks the IMEI check service about the current movement; SummaryCallback kinds 2 and 3 handle
     * success and error.
     */
    public static void checkImei(ScanListFragment self) {

        String url = AppUtils.buildUrl(self.activity, "/AndroidMelmetro.svc/CheckImeiProc?&ElencoMovId=" + AppUtils.getMovId());

        JsonRequest jsonObjectRequest = new JsonRequest(
                url,
                new SummaryCallback(self, 2),
                new SummaryCallback(self, 3)
        );

        jsonObjectRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonObjectRequest, self.activity);
    }

    /**
     * Joins the selection with commas, whereas reloadSummary joins it with pipes; SummaryCallback
     * kinds 0 and 1 handle the reply.
     */
    public static void loadImeis(ScanListFragment self) {

        String url = AppUtils.buildUrl(self.activity, "/AndroidMelmetroCantieri.svc/GetImei?&ElencoMovId=" + Selection.joinWithCommas());

        JsonRequest jsonObjectRequest = new JsonRequest(
                url,
                new SummaryCallback(self, 0),
                new SummaryCallback(self, 1)
        );

        jsonObjectRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonObjectRequest, self.activity);
    }

    /**
     * Aggregates articles, to avoid duplicates in lists.
     * Articles are aggregated by long code.
     * @param existingList List of articles to aggregate.
     * @return Aggregated list.
     */
    public static ArrayList<Article> mergeItems(ArrayList<Article> existingList) {
        // Merge articles from multiple carichi

        ArrayList<Article> articles = new ArrayList<>();
        Article toAdd;

        // The output never holds two rows with the same long code, so the inner loop finds at most
        // one match. E.g. X(total 3, done 1) and X(total 2, done 2) become one X with total 5 and
        // done 3.
        for (Article art : existingList) {
            boolean found = false;

            for (Article art2 : articles) {
                if (art2.longCode.equals(art.longCode)) {        // Need to merge rows with the same code
                    art2.total += art.total;
                    art2.done += art.done;
                    art2.scanCount += art.scanCount;
                    found = true;
                }
            }

            if (!found) {
                // The copy drops the row number and main-article fields, passing empty strings.
                // scanCount is set separately because the constructor does not take it.
                toAdd = new Article(art.total, art.done, art.code, art.longCode, art.description, art.commercialCode, art.mchDescription, art.groupId, art.groupCode, art.rowId, art.imeiStatus, art.imeiMode, "", "");
                toAdd.scanCount = art.scanCount;
                articles.add(toAdd);
            }

        }

        return articles;
    }

    /**
     * Flattens every carico in order; the list holds the same Article references, not copies.
     */
    public static ArrayList<Article> collectAllItems() {
        ArrayList<Article> items = new ArrayList<>();

        for (Carico carico : AppUtils.carichi) {
            for (Article art : carico.articles) {
                items.add(art);
            }
        }

        return items;
    }

    /** Shows the rows whose codes or descriptions contain the text (SearchWatcher kind 13). */
    public final void search(String text) {
        filterItems(text);
    }

    /** Shows every row again once the search text is deleted. */
    public final void showAll() {
        // Still goes through showItems, so the switch filter applies even with empty text.
        filterItems("");
    }
}
