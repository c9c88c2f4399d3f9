/*
 * Lists the rows of the current movement in a RecyclerView and narrows them with a search field.
 * loadRows asks the server for the rows of Registry.movementId, and a RowsLoadCallback, used both
 * as the success and error listener and as the swipe-refresh listener, handles the reply.
 * filterRows rebuilds the adapter from allRows each time it is called.
 */
package app.handlers;

import requests.JsonRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import app.adapter.MainListAdapter;
import app.almelio.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchListFragment extends app.base.BaseFragment {
    public View rootView;
    public TextInputEditText searchInput;
    public RecyclerView rowsView;
    public SwipeRefreshLayout refreshLayout;
    public ImageView clearButton;
    /**
     * The full, unfiltered rows that filterRows reads on every call.
     */
    public ArrayList allRows;

    /**
     * An empty query shows allRows itself, not a copy; otherwise a row is kept when its
     * description or code contains the query ignoring case, so "ab" matches "Tabella" as "TABELLA"
     * contains "AB".
     */
    public static void filterRows(SearchListFragment searchListFragment, String query) {
        searchListFragment.getClass();
        ArrayList<Row> filtered = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            filtered = searchListFragment.allRows;
        } else {
            Iterator<Row> it = searchListFragment.allRows.iterator();
            while (it.hasNext()) {
                Row next = it.next();
                if (next.description.toUpperCase().contains(query.toUpperCase())) {
                    filtered.add(next);
                } else if (next.code.toUpperCase().contains(query.toUpperCase())) {
                    filtered.add(next);
                } else if (next.code.toUpperCase().contains(query.toUpperCase())) {
                    filtered.add(next);
                }
            }
        }
        // A new adapter replaces the old one on every call, so the list is fully redrawn with each
        // filter.
        searchListFragment.rowsView.setAdapter(new MainListAdapter(filtered));
    }

    @Override // app.base.BaseFragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.pick_articles_layout, viewGroup, false);
    }

    @Override // app.base.BaseFragment
    public final void onViewCreated(View view, Bundle bundle) {
        this.rootView = view;
        this.searchInput = (TextInputEditText) view.findViewById(R.id.search_input);
        this.rowsView = (RecyclerView) view.findViewById(R.id.items_list_view);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        this.clearButton = (ImageView) view.findViewById(R.id.icon_clear_search_input);
        ArrayList items = AppUtils.items;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        this.rowsView.setLayoutManager(linearLayoutManager);
        // setHasFixedSize tells the RecyclerView that adapter changes do not resize it, which
        // saves a layout pass.
        this.rowsView.setHasFixedSize(true);
        this.refreshLayout.setOnRefreshListener(new RowsLoadCallback(this));
        this.searchInput.addTextChangedListener(new SearchWatcher(0, this));
        // Mode 0 of ActionClickListener clears searchInput, and that clear fires the text
        // listeners on the field, SearchWatcher included.
        this.clearButton.setOnClickListener(new ActionClickListener(0, this));
    }

    public final void loadRows() {
        // The movement id is appended directly, so an id of 42 gives
        // "/AndroidMelmetroCreaMov.svc/LoadRighe?&MovID=42".
        String path = "/AndroidMelmetroCreaMov.svc/LoadRighe?&MovID=" + Registry.movementId;
        String url = AppUtils.buildUrl(AppUtils.currentActivity, path);
        // Two separate RowsLoadCallback instances serve as the response and error listeners.
        JsonRequest request = new JsonRequest(url, new RowsLoadCallback(this), new RowsLoadCallback(this));
        TabbedActivity tabbedActivity = AppUtils.currentActivity;
        // The shared retry policy must be set before enqueue, because the queue takes the request
        // as it is at that moment.
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, tabbedActivity);
    }
}
