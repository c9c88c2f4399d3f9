/*
 * Shows a searchable article summary list, with a differences-only switch and pull-to-refresh, for
 * the warehouse stored in preferences and the one chosen in the header's spinner. onViewCreated
 * binds the views and their listeners. loadSummary turns on both spinners and queues a
 * GetRiepilogoORDM request; success goes to ArticleAliasCallback and failure to
 * RefreshOrErrorListener. filterArticles and mergeDuplicates work on the shared AppState.articles
 * list, and both requests get the destination code through selectedWarehouseCode.
 */
package app.transfer;

import app.almelio.AppUtils;
import requests.JsonRequest;
import app.handlers.ArticleAliasCallback;

import app.handlers.ActionClickListener;

import app.handlers.SearchWatcher;

import app.handlers.StringUtils;

import app.picking.CheckChangedListener;

import app.melmetro.MelmetroKeyListener;

import app.adapter.MainListAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.GradientColors;

import com.melraren.oasispunta.R;

import app.base.BaseFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Iterator;


import app.model.ArticleChoice;


public class TransferFragment extends BaseFragment {

    public TextInputEditText searchInput;
    public ImageView clearButton;
    public RecyclerView resultsList;
    public LinearLayout rootLayout;
    public SwitchMaterial differencesOnlySwitch;
    public SwipeRefreshLayout refreshLayout;
    public View rootView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated without attaching to the container, since the fragment framework
        // adds the returned view itself.
        return inflater.inflate(2131427486, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The views are kept in fields because the listeners created here read them later; for
        // example, RefreshOrErrorListener shows its messages on rootView.
        rootView = view;
        searchInput = rootView.findViewById(R.id.search_input);
        clearButton = rootView.findViewById(R.id.close_icon);
        resultsList = rootView.findViewById(R.id.listViewRow);
        refreshLayout = rootView.findViewById(R.id.riepilogo_swipe_refresh_layout);
        differencesOnlySwitch = rootView.findViewById(R.id.switch_differencies);
        rootLayout = rootView.findViewById(R.id.llRootLayout);

        // A RecyclerView shows nothing until it has a layout manager, so one is set before any
        // adapter arrives.
        resultsList.setLayoutManager(new LinearLayoutManager(getContext()));

        refreshLayout.setOnRefreshListener(new RefreshOrErrorListener(this, 0));

        searchInput.addTextChangedListener(new SearchWatcher(11, this));

        clearButton.setOnClickListener(new ActionClickListener(6, this));

        differencesOnlySwitch.setOnCheckedChangeListener(new CheckChangedListener(4, this));

        rootLayout.setOnKeyListener(new MelmetroKeyListener(1));
    }

    public static void addFiltered(boolean differencesOnly, ArrayList filtered, Article it) {
        if (differencesOnly) {
            // The quantity strings are compared as text. So "3" and "3" are dropped, while "3" and
            // "2" are kept, and so are "3" and "03".
            if (!it.quantity.equals(it.readQuantity))
                filtered.add(it);
        } else {
            filtered.add(it);
        }
    }

    /**
     * Filters the full articles list by search text and differencesOnly flag.
     */
    public static void filterArticles(TransferFragment self, String filter, boolean differencesOnly) {
        ArrayList filtered = new ArrayList();
        // The filter is upper-cased once. Descriptions are upper-cased per article, but alternate
        // and long codes are matched as stored, so a code containing lowercase letters never
        // matches.
        String filterUpper = filter.toUpperCase();
        Iterator it = AppState.articles.iterator();
        while (it.hasNext()) {
            Article art = (Article) it.next();
            // The else-if chain stops at the first field that matches, so each article is added at
            // most once. An empty filter matches every article, because contains("") is true.
            if (art.description.toUpperCase().contains(filterUpper)) {
                addFiltered(differencesOnly, filtered, art);
            } else if (art.extraDescription.toUpperCase().contains(filterUpper)) {
                addFiltered(differencesOnly, filtered, art);
            } else if (art.alternateCode.contains(filterUpper)) {
                addFiltered(differencesOnly, filtered, art);
            } else if (art.longCode.contains(filterUpper)) {
                addFiltered(differencesOnly, filtered, art);
            }
        }
        // A new adapter replaces the list contents on each call instead of updating the old one.
        self.resultsList.setAdapter(new MainListAdapter(filtered));
    }

    /**
     * Merges duplicate articles (same code), summing quantity, read quantity and total.
     */
    public static ArrayList mergeDuplicates(TransferFragment self) {
        ArrayList result = new ArrayList();
        Iterator outer = AppState.articles.iterator();
        while (outer.hasNext()) {
            // Articles keep their order of first appearance, and each later article with the same
            // code is summed into the first one kept.
            Article candidate = (Article) outer.next();
            Iterator inner = result.iterator();
            boolean merged = false;
            while (inner.hasNext()) {
                Article existing = (Article) inner.next();
                if (existing.code.equals(candidate.code)) {
                    // All three fields must parse as integers or Integer.parseInt throws. Example:
                    // two entries with code A and quantities "2" and "3" leave one entry with
                    // quantity "5".
                    int candidateQty = Integer.parseInt(candidate.quantity);
                    int existingQty = Integer.parseInt(existing.quantity);
                    int candidatePack = Integer.parseInt(candidate.readQuantity);
                    int existingPack = Integer.parseInt(existing.readQuantity);
                    int candidateTot = Integer.parseInt(candidate.total);
                    int existingTot = Integer.parseInt(existing.total);
                    // The kept entry is the same object held in AppState.articles, so the sums are
                    // also written into that shared list.
                    existing.quantity = String.valueOf(candidateQty + existingQty);
                    existing.readQuantity = String.valueOf(candidatePack + existingPack);
                    existing.total = String.valueOf(candidateTot + existingTot);
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                result.add(candidate);
            }
        }
        return result;
    }

    /**
     * Returns the destination warehouse code matching the selected spinner item.
     */
    public static String selectedWarehouseCode() {
        // Scans companies in order and returns the warehouse code of the first entry whose name
        // equals the spinner's selected text. If none matches it returns an empty string, which
        // both callers send as MagDest unchanged.
        Iterator it = AppUtils.companies.iterator();
        while (it.hasNext()) {
            ArticleChoice line = (ArticleChoice) it.next();
            if (line.warehouseName.equals(AppUtils.currentActivity.transferHeaderFragment.warehouseSpinner.getSelectedItem().toString())) {
                return line.warehouseCode;
            }
        }
        return "";
    }

    public static void loadAlias(TransferFragment self, String magSorg, String pageOffset) {
        String mac = AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", "");
        String operator = AppUtils.getPreferences(AppUtils.currentActivity).getString("Username", "");

        // The query carries the given source, the destination code, the stored username as
        // Operatore and the stored MacAddress as Hostname, each appended as given.
        String endpoint = StringUtils.builderOf("/AndroidMelmetroTrasferimenti.svc/GetAlias?&MagSorg=", magSorg, "&MagDest=")
                .append(selectedWarehouseCode()).append("&Operatore=").append(operator)
                .append("&Hostname=").append(mac).toString();

        String url = AppUtils.buildUrl(self.getHostActivity(), endpoint);
        // Success goes to GradientColors with this fragment and the page offset. Failure goes to
        // RefreshOrErrorListener mode 2, which reports a LoadAlias error and stops both spinners.
        JsonRequest request = new JsonRequest(
                url,
                new GradientColors(self, 12, pageOffset),
                new RefreshOrErrorListener(self, 2)
        );
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, self.getHostActivity());
    }

    /**
     * Loads the ORDM summary list from the server.
     */
    public final void loadSummary(String filterText) {
        // Both spinners are turned on before the request, and RefreshOrErrorListener mode 1 turns
        // them off on failure.
        refreshLayout.setRefreshing(true);
        AppUtils.currentActivity.transferHeaderFragment.refreshLayout.setRefreshing(true);

        // Unset preferences default to empty strings, which go into the query as they are.
        String magSorg = AppUtils.getPreferences(AppUtils.currentActivity).getString("Magazzino", "");
        String mac = AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", "");
        String username = AppUtils.getPreferences(AppUtils.currentActivity).getString("Username", "");

        String endpoint = StringUtils.builderOf("/AndroidMelmetroTrasferimenti.svc/GetRiepilogoORDM?&MagSorg=", magSorg, "&MagDest=")
                .append(selectedWarehouseCode()).append("&Operatore=").append(username)
                .append("&Hostname=").append(mac).toString();

        String url = AppUtils.buildUrl(getHostActivity(), endpoint);
        JsonRequest request = new JsonRequest(
                url,
                new ArticleAliasCallback(this, magSorg, filterText, 7),
                new RefreshOrErrorListener(this, 1)
        );
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this.getHostActivity());
    }
}
