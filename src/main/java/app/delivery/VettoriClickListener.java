/*
 * Routes the clicks of the movement screen to actions on the SceltaDTTVettori it holds, with the
 * branch chosen by the action code given at construction. Most codes first play a fade-in on the
 * clicked view, then either act at once (reload, search, clear, open details) or open a
 * confirmation dialog whose SI button passes the real work to a VettoriDialogListener or
 * DialogConfirmListener. The screen's mode field drives several branches: codes 2 and 3 set it to
 * 0 and 1, and codes 7, 9 and the default branch read it to choose between modes 0, 1 and 2. The
 * selection is read from MovementRegistry's shared movements list.
 */
package app.delivery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;
import com.melraren.oasispunta.MelmetroVettori.VettoriArticoliMovimento;

import java.util.ArrayList;
import java.util.Iterator;

import app.picking.DialogConfirmListener;
import app.picking.DismissDialogListener;
import app.almelio.AppUtils;

public final class VettoriClickListener implements View.OnClickListener {
    /**
     * Screen whose views, mode and list this listener reads and changes; codes 0 and 1 also use it
     * as the dialog Context.
     */
    public final SceltaDTTVettori vettori;

    /**
     * Chooses the branch in onClick: codes 0 to 9 are handled explicitly, and any other value
     * falls to the default branch.
     */
    public final int action;

    public VettoriClickListener(SceltaDTTVettori vettori, int action) {
        this.action = action;
        this.vettori = vettori;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                Context context = vettori.rootLayout.getContext();
                ArrayList<String> arrayList = AppUtils.pendingItems;
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                // A transfer needs at least one selected movement; with none, an error message is
                // shown and no dialog opens.
                if (MovementRegistry.countSelected() == 0) {
                    AppUtils.showMessage(vettori.rootLayout, "Errore. Nessun movimento Selezionato.", 0, android.R.color.holo_red_dark);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(vettori);
                builder.setMessage("Sicuro di voler trasferire i movimenti selezionati?");
                // SI runs VettoriDialogListener code 5, which checks the selected ids again and
                // sends the transfer request.
                builder.setPositiveButton("SI", new VettoriDialogListener(vettori, 5));
                builder.setNegativeButton("NO", null);
                builder.show();
                return;
            }
            case 1: {
                Context context = vettori.rootLayout.getContext();
                ArrayList<String> arrayList = AppUtils.pendingItems;
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                AlertDialog.Builder builder = new AlertDialog.Builder(vettori);
                builder.setMessage("Sicuro di voler uscire?");
                // SI runs code 4, which finishes the screen.
                builder.setPositiveButton("SI", new VettoriDialogListener(vettori, 4));
                builder.setNegativeButton("NO", null);
                builder.show();
                return;
            }
            case 2: {
                Context context = vettori.rootLayout.getContext();
                ArrayList<String> arrayList = AppUtils.pendingItems;
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                // Reloads with both arguments "-1", then sets mode 0, which codes 7, 9 and the
                // default branch read later.
                vettori.loadMovements("-1", "-1");
                vettori.mainButton.setText("PRELEVA");
                vettori.mode = 0;
                return;
            }
            case 3: {
                Context context = vettori.rootLayout.getContext();
                ArrayList<String> arrayList = AppUtils.pendingItems;
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                // Same as code 2 but with arguments "0", the CONSEGNA label and mode 1.
                vettori.loadMovements("0", "0");
                vettori.mainButton.setText("CONSEGNA");
                vettori.mode = 1;
                return;
            }
            case 4: {
                Context context = vettori.rootLayout.getContext();
                ArrayList<String> arrayList = AppUtils.pendingItems;
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                vettori.showDetails();
                return;
            }
            // Unlike the other codes, the scanner start and the field clear below play no
            // animation.
            case 5:
                SceltaDTTVettori.startScanner(vettori);
                return;
            case 6:
                vettori.searchField.getText().clear();
                return;
            case 7: {
                Context context = vettori.rootLayout.getContext();
                ArrayList<String> arrayList = AppUtils.pendingItems;
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                // In mode 2 this button only shows the selected movement's details; getSelected
                // returns null when nothing is selected, so the null check skips that case.
                if (vettori.mode == 2) {
                    if (MovementRegistry.getSelected() != null) {
                        vettori.showMovementDetails(MovementRegistry.getSelected());
                    }
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(vettori.rootLayout.getContext());
                // Not cancelable, so the dialog closes only through NO or SI.
                builder.setCancelable(false);
                int i = vettori.mode;
                // Mode 0 asks to pick up everything and mode 1 asks to confirm delivery; in any
                // other mode the dialog opens with no message, only the buttons.
                if (i != 0) {
                    if (i == 1) {
                        builder.setMessage("Vuoi Confermare la consegna per i documenti selezionati?");
                    }
                } else {
                    builder.setMessage("Vuoi prelevare tutti i documenti?");
                }
                builder.setNegativeButton("NO", new DismissDialogListener(11));
                // SI goes to VettoriDialogListener code 2, which in mode 1 may first offer to
                // deliver every movement for the same destination.
                builder.setPositiveButton("SI", new VettoriDialogListener(vettori, 2));
                builder.show();
                return;
            }
            case 8: {
                Context context = vettori.rootLayout.getContext();
                ArrayList<String> arrayList = AppUtils.pendingItems;
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                vettori.searchMovement(vettori.searchField.getText().toString(), false);
                return;
            }
            case 9: {
                Context context = vettori.rootLayout.getContext();
                ArrayList<String> arrayList = AppUtils.pendingItems;
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                int i2 = vettori.mode;
                // Mode 2 confirms cancelling the delivery, mode 0 confirms clearing the list and
                // mode 1 confirms reporting the selection; other modes do nothing.
                if (i2 == 2) {
                    // Here the selection is checked through the id string from getSelectedIds, and
                    // an empty string counts as nothing selected.
                    String selectedIds = SceltaDTTVettori.getSelectedIds();
                    if (TextUtils.isEmpty(selectedIds)) {
                        AppUtils.showMessage(vettori.rootLayout, "Nessun movimento selezionato", 0, android.R.color.holo_red_dark);
                        return;
                    }
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(vettori.rootLayout.getContext());
                    builder2.setCancelable(false);
                    builder2.setMessage("Vuoi Confermare l'annullamento della consegna per i documenti selezionati?");
                    builder2.setNegativeButton("NO", new DismissDialogListener(10));
                    // The id string read before the dialog opened is handed to the listener
                    // together with action 4.
                    builder2.setPositiveButton("SI", new DialogConfirmListener(vettori, 4, selectedIds));
                    builder2.show();
                    return;
                } else if (i2 == 0) {
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(vettori.rootLayout.getContext());
                    builder3.setMessage("Pulire la lista dei movimenti?");
                    // SI runs code 0, which empties the shared list and refreshes the buttons.
                    builder3.setPositiveButton("SI", new VettoriDialogListener(vettori, 0));
                    builder3.setNegativeButton("NO", null);
                    builder3.show();
                    return;
                } else if (i2 != 1) {
                    return;
                } else {
                    // Mode 1 checks the selection by counting flags instead of reading the id
                    // string.
                    if (MovementRegistry.countSelected() == 0) {
                        AppUtils.showMessage(vettori.rootLayout, "Nessun movimento selezionato", 0, android.R.color.holo_red_dark);
                        return;
                    }
                    AlertDialog.Builder builder4 = new AlertDialog.Builder(vettori.rootLayout.getContext());
                    builder4.setMessage("Sicuro di voler segnalare i movimenti selezionati?");
                    // SI runs code 1, which opens SegnalaActivity with the selected ids.
                    builder4.setPositiveButton("SI", new VettoriDialogListener(vettori, 1));
                    builder4.setNegativeButton("NO", null);
                    builder4.show();
                    return;
                }
            }
            default: {
                Context context = vettori.rootLayout.getContext();
                ArrayList<String> arrayList = AppUtils.pendingItems;
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                // Mode 2 opens the article list of the first selected movement and passes its id
                // as MovID; nothing happens if none is selected.
                if (vettori.mode == 2) {
                    Movement selected = MovementRegistry.getSelected();
                    if (selected != null) {
                        Intent intent = new Intent(vettori, VettoriArticoliMovimento.class);
                        intent.putExtra("MovID", selected.id);
                        vettori.startActivity(intent);
                    }
                } else {
                    // Other modes clear every selected flag and redraw the list.
                    Iterator<Movement> iterator = MovementRegistry.movements.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().selected = false;
                    }
                    vettori.movementAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }
}
