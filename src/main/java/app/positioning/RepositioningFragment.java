/*
 * Shows a list loaded from the repositioning JSON service in a swipe-to-refresh RecyclerView.
 * onViewCreated binds the views and wires the search field, search icon, filter radio group and
 * refresh gesture to listeners that hold this fragment. loadByFilter maps the checked radio button
 * to a mode, and loadItems requests the matching list, passing StockState.filter as the IdMov
 * parameter, with ArticlesListCallback receiving the reply.
 */
package app.positioning;

import requests.JsonRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;

import app.handlers.ActionClickListener;
import app.handlers.SearchWatcher;
import app.handlers.StringUtils;
import app.almelio.AppUtils;
import androidx.appcompat.app.AppCompatActivity;

public class RepositioningFragment extends app.base.BaseFragment {
    /**
     * Taken from the current activity's messageLayout, not from this fragment's layout.
     */
    public LinearLayout summaryPanel;

    public TextInputEditText searchField;
    public ImageView searchIcon;
    public RadioGroup filterGroup;
    public MaterialRadioButton radioTransfer;
    public MaterialRadioButton radioAll;
    public MaterialRadioButton radioReturn;
    public RecyclerView resultList;
    public SwipeRefreshLayout refreshLayout;

    public AppCompatActivity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // parent, not this call.
        return inflater.inflate(R.layout.fragment_reposition, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        GridLayout toolbar = view.findViewById(R.id.LytActionBar);
        GridLayout panelRows = view.findViewById(R.id.LytButtonPanel);
        searchField = view.findViewById(R.id.LAbToolbar);
        searchIcon = view.findViewById(R.id.IVSearchPence);
        radioTransfer = view.findViewById(R.id.RbPencePhar);
        radioReturn = view.findViewById(R.id.RbPenceWhar);
        radioAll = view.findViewById(R.id.RbPenceAll);
        refreshLayout = view.findViewById(R.id.SrlPence);
        resultList = view.findViewById(R.id.RvOrdRep);
        filterGroup = view.findViewById(R.id.RgDepositi);
        summaryPanel = AppUtils.currentActivity.messageLayout;

        hostActivity = (AppCompatActivity) getActivity();
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchField.addTextChangedListener(new SearchWatcher(5, this));
        searchIcon.setOnClickListener(new ActionClickListener(1, this));
        filterGroup.setOnCheckedChangeListener(new RadioChangeListener(0, this));
        refreshLayout.setOnRefreshListener(new ArticlesListCallback(this));
    }

    /**
     * Each checked button starts a load: transfer gives "T", all gives "", and return gives "R".
     * When none is checked, nothing is loaded.
     */
    public void loadByFilter() {
        if(radioTransfer.isChecked()) loadItems("T");
        if(radioAll.isChecked()) loadItems("");
        if(radioReturn.isChecked()) loadItems("R");
    }

    public void loadItems(String mode) {
        // Clearing the adapter first removes the old rows while the new request is pending.
        resultList.setAdapter(null);
        String warehouse = AppUtils.getPreferences(getActivity()).getString("Magazzino", "");
        StringBuilder rel = StringUtils.buildPrefix("/AndroidMelmetroRiposizionamento.svc/VisLczPartenza?Mode=", mode, "&IdMov=");
        // For "T" or "R" the departure endpoint is used with Mode set, as in
        // VisLczPartenza?Mode=T&IdMov=, followed by the filter and the OrderByClause part that
        // finishMessage adds.
        String item = StringUtils.finishMessage(rel, StockState.filter,"&OrderByClause=");
        // an empty mode lists the arrival locations instead of the departure ones
        if(TextUtils.isEmpty(mode)) {
            // The arrival path carries no Mode parameter, only IdMov and the order clause.
            rel = new StringBuilder("/AndroidMelmetroRiposizionamento.svc/VisLczArrivo?IdMov=");
            item = StringUtils.finishMessage(rel, StockState.filter,"&OrderByClause=");
        }
        String url = AppUtils.buildUrl(AppUtils.currentActivity, item);
        // The first callback is built with the warehouse read from preferences under "Magazzino"
        // (empty if unset), the second with the fragment alone; the request uses the shared retry
        // policy and the current activity's queue.
        JsonRequest request = new JsonRequest(url, new ArticlesListCallback(this, warehouse), new ArticlesListCallback(this));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, AppUtils.currentActivity);
    }

}
