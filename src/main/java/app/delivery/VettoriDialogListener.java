/*
 * Carries out the dialog button answers of the movement screen, with the action code fixed at
 * construction choosing what to do. Depending on the code it clears or fully selects the shared
 * MovementRegistry list, launches SegnalaActivity, finishes the screen, sends the transfer
 * request, or continues through the screen's validateAndProceed or confirmAndSend. Code 2 can open
 * a second dialog that routes back here with code 3 or on to DialogConfirmListener, so one
 * confirmation may chain into another before the work runs.
 */
package app.delivery;

import requests.JsonRequest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;
import com.melraren.oasispunta.MelmetroVettori.SegnalaActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.picking.DialogConfirmListener;
import app.almelio.AppUtils;
import app.recycler.RecyclerAdapter;

public final class VettoriDialogListener implements DialogInterface.OnClickListener {
    public final int action;

    public final SceltaDTTVettori vettori;

    public VettoriDialogListener(SceltaDTTVettori vettori, int action) {
        this.action = action;
        this.vettori = vettori;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                // Clears the shared list, then redraws it and lets the screen refresh its buttons
                // for the empty list.
                MovementRegistry.movements.clear();
                vettori.movementAdapter.notifyDataSetChanged();
                vettori.updateButtons();
                return;
            case 1: {
                String selectedIds = SceltaDTTVettori.getSelectedIds();
                Intent intent = new Intent(vettori.currentActivity, SegnalaActivity.class);
                // The selected ids travel under the ListaMov extra key, and the activity is
                // started through the screen's scannerLauncher.
                intent.putExtra(MovementRegistry.movementListExtra, selectedIds);
                vettori.scannerLauncher.launch(intent);
                return;
            }
            case 2:
                dialogInterface.dismiss();
                if (vettori.mode == 1) {
                    // The grouping prompt applies only in mode 1 with exactly one movement
                    // selected; every other case goes straight to validateAndProceed.
                    if (MovementRegistry.countSelected() == 1) {
                        String clientName = MovementRegistry.getSelected().clientName;
                        String postalCode = MovementRegistry.getSelected().postalCode;
                        String address = MovementRegistry.getSelected().address;
                        String city = MovementRegistry.getSelected().city;
                        String province = MovementRegistry.getSelected().province;
                        String company = MovementRegistry.getSelected().company;
                        ArrayList sameDestination = new ArrayList();
                        Iterator<Movement> iterator = MovementRegistry.movements.iterator();
                        while (iterator.hasNext()) {
                            Movement next = iterator.next();
                            // All six destination fields must match; the selected movement matches
                            // itself, so the group always includes it.
                            if (next.clientName.equals(clientName) && next.postalCode.equals(postalCode) && next.address.equals(address) && next.city.equals(city) && next.province.equals(province) && next.company.equals(company)) {
                                sameDestination.add(next);
                            }
                        }
                        // Example: the selected movement plus two others with the same client and
                        // address give a size of 3, so the prompt shows [3]; a size of 1 means no
                        // other match.
                        if (sameDestination.size() > 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(vettori.rootLayout.getContext());
                            builder.setCancelable(false);
                            builder.setMessage("Sono presenti più consegne per lo stesso cliente/destinazione [" + sameDestination.size() + "], vuoi consegnare tutto?");
                            // NO still proceeds with the single selection through code 3, while SI
                            // passes the whole group to DialogConfirmListener with action 5.
                            builder.setNegativeButton("NO", new VettoriDialogListener(vettori, 3));
                            builder.setPositiveButton("SI", new DialogConfirmListener(vettori, 5, sameDestination));
                            builder.show();
                            return;
                        }
                    }
                    vettori.validateAndProceed();
                    return;
                }
                vettori.validateAndProceed();
                return;
            case 3: {
                int defaultMode = SceltaDTTVettori.DEFAULT_MODE;
                vettori.validateAndProceed();
                return;
            }
            case 4:
                vettori.finish();
                return;
            case 5: {
                int defaultMode = SceltaDTTVettori.DEFAULT_MODE;
                // The ids are checked again here, so an empty selection stops before any request
                // is built.
                if (TextUtils.isEmpty(SceltaDTTVettori.getSelectedIds())) {
                    AppUtils.showMessage(vettori.rootLayout, "Nessun movimento selezionato", 0, android.R.color.holo_red_dark);
                    return;
                }
                // The ids string follows mmrMovId in the query, with the screen's deviceAddress
                // and operatorName as host and operator.
                String url = AppUtils.buildUrl(vettori, "/AndroidMelmetroVettori.svc/Trasferisci?&HostName=" + vettori.deviceAddress + "&Operatore=" + vettori.operatorName + "&mmrMovId=" + SceltaDTTVettori.getSelectedIds());
                // Two VettoriCallback instances, codes 6 and 7, are given to the request as its
                // listeners.
                JsonRequest request = new JsonRequest(url, new VettoriCallback(vettori, 6), new VettoriCallback(vettori, 7));
                request.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(request, vettori);
                return;
            }
            case 6: {
                dialogInterface.dismiss();
                int defaultMode = SceltaDTTVettori.DEFAULT_MODE;
                vettori.confirmAndSend();
                return;
            }
            default:
                // Any other code selects every movement, redraws the list and then calls
                // sendStateChange.
                RecyclerAdapter adapter = vettori.movementAdapter;
                Iterator<Movement> iterator2 = MovementRegistry.movements.iterator();
                while (iterator2.hasNext()) {
                    iterator2.next().selected = true;
                }
                adapter.notifyDataSetChanged();
                vettori.sendStateChange();
                return;
        }
    }
}
