/*
 * Shows the transfer screen, where the user picks a destination warehouse among the current
 * company's other warehouses and, when XSPUPRBO is "1", a Bolle printer fetched from the server.
 * The user then confirms and later closes the melmetro. Articles in AppState.articles are shown
 * once per code through updateItemList, and commitMelmetro builds AppState.codesId from those
 * pending items. lockControls and resetMelmetro switch between the running and idle states, and
 * AppState.busy follows that switch. AppState.selectedIndex carries the running state across view
 * recreation: any value other than -1 restores the spinner and locks the controls in
 * onViewCreated.
 */
package app.transfer;

import app.core.AppConfig;
import requests.JsonRequest;
import app.handlers.SpinnerItemListener;
import app.handlers.SpinnerSelectListener;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment;
import app.errors.ErrorListener;
import app.model.ArticleChoice;
import app.almelio.AppUtils;
import com.melraren.oasispunta.R;
import app.adapter.MultiTypeAdapter;

import java.util.ArrayList;
import androidx.appcompat.app.AppCompatActivity;

public class TransferFragment2 extends BaseFragment {
    public View rootView;
    public TextView warehouseLabel;
    public Button confirmButton;
    public Button closeTransferButton;
    public Spinner warehouseSpinner;

    public Spinner printerSpinner;
    public LinearLayout printerLayout;

    public TextView emptyView;
    public Button backButton;
    public RecyclerView itemsList;
    public Switch transferSwitch;
    public SwipeRefreshLayout refreshLayout;
    public AppCompatActivity context;
    /**
     * Prints the Bolla for idMov when XSPUPRBO is "1"; otherwise it closes the melmetro straight
     * away with commitMelmetro(1).
     */
    public static void printLabel(TransferFragment2 fragment, String idMov) {
        if (AppConfig.getConfig("XSPUPRBO").equals("1")) {
            Object selectedPrinter = fragment.printerSpinner.getSelectedItem();
            // With no printer selected the method returns after the message, sending no request
            // and leaving the melmetro open.
            if (selectedPrinter == null) {
                AppUtils.showMessage(fragment.rootView, "Nessuna stampante selezionata.", 0, android.R.color.holo_red_dark);
                return;
            }
            // Only the printer name and the username are URI-encoded; idMov and the MAC address go
            // into the query as given.
            String printer = Uri.encode(selectedPrinter.toString());
            String macAddress = AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", "");
            String username = Uri.encode(AppUtils.getPreferences(AppUtils.currentActivity).getString("Username", ""));
            String _url = "/AndroidMelmetroTrasferimenti.svc/PrintBolla" + "?" + "&Stampante=" + printer + "&IdMov=" + idMov + "&Operatore=" + username + "&Hostname=" + macAddress;
            JsonRequest request = new JsonRequest(AppUtils.buildUrl(fragment.getActivity(), _url), new ResponseHandler(fragment, 5), new ResponseHandler(fragment, 0));
            // This request uses the normal retry policy, while the close-transfer request in
            // ButtonClickListener2 uses longRetryPolicy.
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, fragment.getActivity());
        }
        else
            fragment.commitMelmetro(1);
    }

    /**
     * Undoes lockControls: confirm, warehouse spinner and printer spinner are enabled again, close
     * is disabled and busy is cleared. With flag true the summary list is reloaded and
     * selectedIndex is kept. With flag false selectedIndex becomes -1, so the next onViewCreated
     * neither restores the spinner nor locks the controls.
     */
    public static void resetMelmetro(TransferFragment2 fragment, boolean flag) {
        fragment.confirmButton.setEnabled(true);
        fragment.warehouseSpinner.setEnabled(true);
        fragment.confirmButton.setAlpha(1.0f);
        fragment.closeTransferButton.setAlpha(0.4f);
        fragment.closeTransferButton.setEnabled(false);
        AppState.busy = false;
        fragment.printerSpinner.setEnabled(true);
        if(flag) {
            AppUtils.currentActivity.transferListFragment.loadSummary("");
        }
        else
            AppState.selectedIndex = -1;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) { return layoutInflater.inflate(R.layout.fragment_transfer_layout_2, viewGroup, false); }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        // The key matches onSaveInstanceState, so a recreated view gets back the index of a
        // melmetro that was still running.
        if(savedInstanceState != null) {
            AppState.selectedIndex = savedInstanceState.getInt("IndexOldMagazzino");
        }
        rootView = getView();
        warehouseLabel = rootView.findViewById(R.id.fragment_transferLayout2_warehouseLabel);
        backButton = rootView.findViewById(R.id.fragment_transferLayout2_backButton);
        confirmButton = rootView.findViewById(R.id.fragment_transferLayout2_confirmButton);
        warehouseSpinner = rootView.findViewById(R.id.fragment_transferLayout2_warehouseSpinner);
        itemsList = rootView.findViewById(R.id.fragment_transferLayout2_transferBox);
        emptyView = rootView.findViewById(R.id.fragment_transferLayout2_emptyView);
        refreshLayout = rootView.findViewById(R.id.fragment_transferLayout2_refreshLayout);
        closeTransferButton = rootView.findViewById(R.id.fragment_transferLayout2_closeTransferButton);
        printerSpinner = rootView.findViewById(R.id.fragment_transferLayout2_printerSpinner);
        printerLayout = rootView.findViewById(R.id.fragment_transferLayout2_printerLayout);
        transferSwitch = rootView.findViewById(R.id.fragment_transferLayout2_transferSwitch);
        context = (AppCompatActivity) getActivity(); // Get the hosting activity instance. Used to create Adapter and Dialogs.
        // Set GUI Elements:
        warehouseLabel.setText("Magazzino: " + AppUtils.getWarehouse(AppUtils.currentActivity));
        itemsList.setLayoutManager(new LinearLayoutManager(context));
        // Close stays disabled until lockControls runs, so it can only be used after Confirm or a
        // restored running state.
        closeTransferButton.setAlpha(0.4f);
        closeTransferButton.setEnabled(false);
        // Create warehouse spinner adapter and populate spinner.
        ArrayList<String> warehouses = new ArrayList<>();
        // Keeps warehouses of the stored company and skips the stored source warehouse. For
        // example, with company warehouses 01, 02 and 03 and Magazzino 01, the spinner lists the
        // names of 02 and 03, and positions refer to that filtered list.
        String dbAzienda = AppUtils.getPreferences(AppUtils.currentActivity).getString("DbAzienda", "");
        String magazzino = AppUtils.getPreferences(AppUtils.currentActivity).getString("Magazzino", "");
        for(ArticleChoice choice : AppUtils.companies) {
            if(choice.companyDb.equals(dbAzienda)) {
                if(!choice.warehouseCode.equals(magazzino))
                    warehouses.add(choice.warehouseName);
            }
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, warehouses);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        warehouseSpinner.setAdapter(spinnerArrayAdapter);
        // Check if we had an old warehouse spinner position, and restore it.
        if(AppState.selectedIndex != -1) {
            // The restored position is only correct if the filtered warehouse list has the same
            // order as when the index was saved.
            warehouseSpinner.setSelection(AppState.selectedIndex);
            lockControls();
        }
        // Set onClick Listeners
        backButton.setOnClickListener(new ButtonClickListener2(this, 0));
        confirmButton.setOnClickListener(new ButtonClickListener2(this, 1));
        warehouseSpinner.setOnItemSelectedListener(new SpinnerSelectListener(2));
        refreshLayout.setOnRefreshListener(new ErrorListener(11));
        closeTransferButton.setOnClickListener(new ButtonClickListener2(this, 2));
        printerSpinner.setOnItemSelectedListener(new SpinnerItemListener(2, this));
        // Check if we need to fetch printers too.
        if(AppConfig.getConfig("XSPUPRBO").equals("1")) {
            String _url = "/AndroidMelmetroPrelievo.svc/GetStampanti" + "?" + "Mode=1";
            JsonRequest request = new JsonRequest(AppUtils.buildUrl(context, _url), new ResponseHandler(this, 1), new ResponseHandler(this, 2));
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, context);
            printerLayout.setVisibility(View.VISIBLE);
        }
        else
            printerLayout.setVisibility(View.GONE);
    }


    /**
     * Merges AppState.articles into pendingItems by code, keeping the first entry for each code;
     * the list is rebuilt from the articles loaded last.
     */
    public final void updateItemList() {
        // The list is emptied first, so calling this again rebuilds it instead of appending. For
        // example, articles with codes A, B, A give two items, A and B, with A taken from the
        // first article.
        AppState.pendingItems.clear();
        if(AppState.articles.size() > 0) {
            emptyView.setVisibility(View.GONE); // Hide the 'empty' placeholder if there are articles.
            for(Article newArt : AppState.articles) { // Iterate the Transfer
                boolean exists = false; // Marker for articles already present in the pending list.
                for(ArrivalItem pendingArt : AppState.pendingItems) { // Iterate the Pending List
                    if(pendingArt.code.equals(newArt.code)) { // Check if the same code is present in the pending list.
                        exists = true;
                        break;
                    }
                }
                if(!exists) {
                    ArrivalItem item = new ArrivalItem();
                    item.code = newArt.code;
                    item.name = newArt.name;
                    item.quantity = newArt.quantity;
                    item.note = newArt.note;
                    AppState.pendingItems.add(item);
                }
            }
            // Set and Initialize adapter.
            MultiTypeAdapter adapter = new MultiTypeAdapter(3);
            // The adapter holds the same list object that the next call clears and refills.
            adapter.data = AppState.pendingItems;
            adapter.host = (AppCompatActivity) getActivity();
            itemsList.setAdapter(adapter);
        }
        else { // No articles: show the 'empty' placeholder.
            // A null adapter removes rows left over from an earlier load.
            itemsList.setAdapter(null);
            emptyView.setVisibility(View.VISIBLE);
        }
        // Stop the refresh animation.
        AppUtils.currentActivity.transferHeaderFragment.refreshLayout.setRefreshing(false);
    }

    // Lock the warehouse and printer choice while the melmetro is running.
    public final void lockControls() {
        confirmButton.setEnabled(false);
        warehouseSpinner.setEnabled(false);
        confirmButton.setAlpha(0.4f);
        closeTransferButton.setAlpha(1.0f);
        closeTransferButton.setEnabled(true);
        // The busy flag is set together with the lock and cleared only in resetMelmetro.
        AppState.busy = true;
        printerSpinner.setEnabled(false);
    }

    public final void commitMelmetro(int mode) { // 0 = Conferma, 1 = Chiudi
        // Duplicates are dropped in first-seen order, so codesId lists each code once.
        ArrayList<String> articlesCodeSet = new ArrayList<>();
        for(ArrivalItem item : AppState.pendingItems) {
            if(!articlesCodeSet.contains(item.code)) {
                articlesCodeSet.add(item.code);
            }
        }
        // The joined codes ID, e.g. codes A1, B2, A1 give "A1|B2|".
        AppState.codesId = "";
        // Join the article codes, each followed by '|'.
        for(String s : articlesCodeSet)
            AppState.codesId += s + "|";

        // Mode 0 saves the printer and reads the switch. Mode 1 clears the articles. Any other
        // value only rebuilds codesId.
        if(mode == 0) {
            // Save the selected Bolle printer as the last one used.
            if(AppConfig.getConfig("XSPUPRBO").equals("1"))
                AppUtils.getPreferences(context).edit().putString("LastBollePrinter", printerSpinner.getSelectedItem().toString()).commit();
            AppUtils.showMessage(rootView, "Inizio Melmetro Da Trasferimenti Confermata. Log Inizializzati su ID: [" + AppState.codesId + "]", 0, android.R.color.holo_green_dark);
            // rootView is cast to LinearLayout, so the layout's root view must be a LinearLayout
            // for this call to work.
            AppUtils.closeKeyboard(getActivity(), context, (LinearLayout) rootView);
            // ButtonClickListener2 reads this right after commitMelmetro(0) to choose tab 2 when
            // the switch is on and tab 1 when it is off.
            AppState.dirty = transferSwitch.isChecked();
        }
        else if(mode == 1) {
            // With the list empty, a later Confirm shows the no-orders error until articles are
            // loaded again.
            AppState.articles.clear(); // Melmetro closed: clear the articles.
            AppUtils.showMessage(rootView, "Chiusura Ordine Confermata. ID: [" + AppState.codesId + "]", 0, android.R.color.holo_green_dark);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the index that onViewCreated reads back, with -1 meaning no melmetro was running.
        outState.putInt("IndexOldMagazzino", AppState.selectedIndex);
    }
}
