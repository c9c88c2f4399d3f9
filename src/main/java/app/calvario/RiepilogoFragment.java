/*
 * Shows a summary of article rows in a RecyclerView, with pull-to-refresh and a switch used by
 * aggregateRows to drop rows whose read quantity equals the requested one. loadRiepilogo builds
 * the LoadRiepilogo query from the session codes and stored preferences, then queues it with
 * GradientColors and RefreshErrorListener as its listeners. The static helpers work on the rows
 * list: aggregateRows merges rows per code and warehouse, sumRowsByCode totals one code across
 * warehouses, and parseRow turns one JSON object into a row. onViewCreated must run first, since
 * the helpers and loadRiepilogo read the views it binds.
 */
package app.calvario;

import requests.JsonRequest;
import app.picking.CheckChangedListener;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.BaseFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.GradientColors;
import app.handlers.StringUtils;
import app.almelio.AppUtils;
import androidx.appcompat.app.AppCompatActivity;

public class RiepilogoFragment extends BaseFragment {

    /**
     * Holds RigaRiepilogo objects, which the static helpers both read and modify when they add
     * totals into them.
     */
    public final ArrayList rows = new ArrayList();
    public View rootView;
    public AppCompatActivity activity;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public SwitchMaterial pendingOnlySwitch;
    public TextInputEditText codeInput;

    // Sums rows sharing code and warehouse; with the switch on, keeps only rows not fully read.
    public static ArrayList aggregateRows(RiepilogoFragment fragment) {
        boolean pendingOnly = fragment.pendingOnlySwitch.isChecked();
        ArrayList aggregated = new ArrayList();
        // Each row merges into the first kept row with the same trimmed, case-insensitive code and
        // an exactly equal warehouse. The sums go into that kept object, which is itself an
        // element of rows. Example: "ab"/W1 (requested 2, read 1) and "AB "/W1 (requested 3, read
        // 3) become one row with requested 5 and read 4, flagged 1 if either row was.
        Iterator rowIterator = fragment.rows.iterator();
        while (rowIterator.hasNext()) {
            RigaRiepilogo row = (RigaRiepilogo) rowIterator.next();
            boolean found = false;
            Iterator aggregatedIterator = aggregated.iterator();
            while (aggregatedIterator.hasNext()) {
                RigaRiepilogo existing = (RigaRiepilogo) aggregatedIterator.next();
                if (existing.codice.trim().equalsIgnoreCase(row.codice.trim())) {
                    if (existing.warehouse.equals(row.warehouse)) {
                        existing.quantityRequested += row.quantityRequested;
                        existing.quantityRead += row.quantityRead;
                        existing.quantityDone += row.quantityDone;
                        if (row.flagged == 1) {
                            existing.flagged = 1;
                        }
                        found = true;
                    }
                }
            }
            if (!found) {
                aggregated.add(row);
            }
        }
        // The filter runs after merging, so each code is judged on its totals: requested 5 with
        // read 4 stays, requested 5 with read 5 is dropped.
        if (pendingOnly) {
            ArrayList filtered = new ArrayList();
            Iterator filteredIterator = aggregated.iterator();
            while (filteredIterator.hasNext()) {
                RigaRiepilogo row = (RigaRiepilogo) filteredIterator.next();
                if (row.quantityRead != row.quantityRequested) {
                    filtered.add(row);
                }
            }
            aggregated = filtered;
        }
        return aggregated;
    }

    /**
     * Adds every row whose trimmed code matches case-insensitively into the first match, across
     * all warehouses, and returns that row. The first row object is changed in place, and the
     * result is null when no row matches.
     */
    public static RigaRiepilogo sumRowsByCode(RiepilogoFragment fragment, String code) {
        RigaRiepilogo first = null;
        Iterator rowIterator = fragment.rows.iterator();
        while (rowIterator.hasNext()) {
            RigaRiepilogo row = (RigaRiepilogo) rowIterator.next();
            if (row.codice.trim().equalsIgnoreCase(code.trim())) {
                if (first == null) {
                    first = row;
                } else {
                    first.quantityRequested += row.quantityRequested;
                    first.quantityRead += row.quantityRead;
                    first.quantityDone += row.quantityDone;
                    if (row.flagged == 1) {
                        first.flagged = 1;
                    }
                }
            }
        }
        return first;
    }

    /**
     * One article row of the selected movements, as CheckArt and LoadRiepilogo give it: requested,
     * reserved and checked quantities, IMEIs read, IMEI rule (-1/0/1), shelf, IMEI length, maximum
     * quantity and warehouse.
     */
    public static RigaRiepilogo parseRow(JSONObject obj) throws JSONException {
        // getString throws JSONException when any of these keys is missing, and the constructor
        // throws NumberFormatException on non-numeric quantity strings; only Alias is optional,
        // defaulting to "".
        RigaRiepilogo row = new RigaRiepilogo(obj.getString("mmrArticolo"), obj.getString("mmrCodLungo"), obj.getString("mmrDescrizione"),
                obj.getString("artCodCommerciale"), obj.getString("mmrQuantita"), obj.getString("mmrQtaRiservata"),
                obj.getString("mmrQtaFStock"), obj.getString("CountImei"), obj.getString("artImeiU"), obj.getString("Scaffale"),
                obj.getString("LunghezzaImei"), obj.getString("QtaMassima"), obj.getString("Magazzino"), obj.getString("Operatore"));
        row.alias = obj.optString("Alias", "");
        return row;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        this.activity = (AppCompatActivity) getActivity();
        this.rootView = view;
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        this.codeInput = (TextInputEditText) this.rootView.findViewById(R.id.edt_quantita_riep);
        this.refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipeRefreshLayout);
        this.pendingOnlySwitch = (SwitchMaterial) this.rootView.findViewById(R.id.swt_mostra_solo_da_fare);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);
        // The same listener class also handles request errors in loadRiepilogo.
        this.refreshLayout.setOnRefreshListener(new RefreshErrorListener(this));
        this.pendingOnlySwitch.setOnCheckedChangeListener(new CheckChangedListener(2, this));
    }

    public final void loadRiepilogo(String code) {
        // The session codes, joined with commas, are sent as IdMov, and every value is appended
        // exactly as stored.
        String codes = ImeiSession.joinImeiCodes();
        String warehouse = AppUtils.getPreferences(this.activity).getString("Magazzino", "");
        String macAddress = AppUtils.getPreferences(this.activity).getString("MacAddress", "");
        StringBuilder sb = new StringBuilder("/AndroidMelmetroUscita.svc/LoadRiepilogo?&IdMov=");
        sb.append(codes);
        sb.append("&Operatore=");
        sb.append(AppUtils.getPreferences(this.activity).getString("Username", ""));
        sb.append("&Hostname=");
        sb.append(macAddress);
        sb.append("&Magazzino=");
        sb.append(warehouse);
        sb.append("&Mode=");
        sb.append(StringUtils.modeToString(ImeiSession.operationMode));
        String url = sb.toString();
        // A non-empty code narrows the request to one article and shows no spinner; a null or
        // empty code reloads everything and turns the spinner on.
        if (!TextUtils.isEmpty(code)) {
            url = url + "&artCodice=" + code;
        } else {
            this.refreshLayout.setRefreshing(true);
        }
        String url2 = AppUtils.buildUrl(this.activity, url);
        JsonRequest request = new JsonRequest(url2, new GradientColors(this, 11, code), new RefreshErrorListener(this));
        // The app-wide retry policy from AppUtils is attached before the request is queued.
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this.activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_riepilogo, viewGroup, false);
    }
}
