/*
 * Routes clicks from the header fragment's buttons according to a mode number fixed at
 * construction. Mode 0 clears the search box, and mode 1 undoes a destination choice. Modes 2 and
 * 3 ask for confirmation in a dialog whose "SI" button hands off to DialogClickListener. Any other
 * mode either switches to the article tab or saves the movement on the server. The save path
 * disables the action buttons and enqueues a JsonRequest; ResponseHandler modes 0 and 1 handle the
 * reply. Shared state such as the chosen causale, destination and movement id lives in static
 * Registry fields.
 */
package app.handlers;

import requests.JsonRequest;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import app.almelio.AppUtils;

public final class ButtonClickListener implements View.OnClickListener {

    /**
     * Picks the branch onClick runs; every value other than 0 to 3 falls into the default save
     * branch.
     */
    public final int mode;
    public final CausaleHeaderFragment activity;

    public ButtonClickListener(CausaleHeaderFragment activity2, int mode2) {
        this.mode = mode2;
        this.activity = activity2;
    }

    @Override
    public final void onClick(View v) {
        CausaleHeaderFragment fragment = activity;
        switch (mode) {
            case 0: {
                fragment.searchInput.getText().clear();
                return;
            }
            case 1: {
                fragment.destinationSearch.setText("");
                fragment.destinationSearch.setEnabled(true);
                fragment.causaleSpinner.setEnabled(true);
                // Clearing the shared destination means the default branch later prints an empty
                // second bracket, and the search field is unlocked again for a new choice.
                Registry.selectedDestination = null;
                return;
            }
            case 2: {
                final Animation animation = AnimationUtils.loadAnimation(
                        fragment.tabbedActivity,
                        android.R.anim.fade_in);
                // The fade-in plays on the clicked button itself, just before the dialog opens.
                v.startAnimation(animation);
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.tabbedActivity);
                builder.setMessage("Vuoi Sospendere il lavoro?");
                // A null listener on the neutral button just dismisses the dialog without any
                // action.
                builder.setNeutralButton("NO",null);
                builder.setPositiveButton("SI",
                        new DialogClickListener(fragment, 1));
                builder.show();
                return;
            }
            case 3: {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.tabbedActivity);
                builder.setMessage("Vuoi Chiudere la melmetro e azzerare il lavoro?");
                builder.setNeutralButton("NO",null);
                builder.setPositiveButton("SI",
                        new DialogClickListener(fragment,0));
                builder.show();
                return;
            }
            default: {
                // With no movement id it moves to the article tab instead of saving;
                // selectedCausale must be set here or the message line throws, and with no
                // destination chosen the second bracket is empty.
                if (TextUtils.isEmpty(Registry.movementId)) {
                    fragment.tabbedActivity.selectTab(1);
                    fragment.resultsContainer.setVisibility(LinearLayout.GONE);
                    fragment.destinationSpinner.setEnabled(false);
                    AppUtils.showMessage(fragment.messageLayout, "Pronto per la lettura degli articoli! ["
                            + Registry.selectedCausale.code + "] [" + (Registry.selectedDestination == null ? "" : Registry.selectedDestination.code) + "]", 0, android.R.color.holo_green_dark);
                    return;
                }
                // Dimming and disabling the buttons keeps a second save from being sent while one
                // is pending. ResponseHandler calls restoreButtons on a non-zero result, a parse
                // error or a request error; on success the activity simply finishes.
                fragment.confirmButton.setText("ATTENDERE...");
                fragment.confirmButton.setAlpha((float) 0.4);
                fragment.suspendButton.setAlpha((float) 0.4);
                fragment.closeButton.setAlpha((float) 0.4);
                fragment.confirmButton.setEnabled(false);
                fragment.suspendButton.setEnabled(false);
                fragment.closeButton.setEnabled(false);
                fragment.searchInput.setEnabled(false);
                // The movement id is appended to the query as it is, with no encoding.
                String url = "/AndroidMelmetroCreaMov.svc/SalvaMov?&MovID=" + Registry.movementId;
                String addressService = AppUtils.buildUrl(fragment.tabbedActivity, url);
                JsonRequest stringRequest = new JsonRequest(addressService,
                        new ResponseHandler(fragment, 0),
                        new ResponseHandler(fragment,1));
                // Every request in these handlers uses the shared retry policy from AppUtils.
                stringRequest.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(stringRequest, fragment.tabbedActivity);
            }
        }
    }

}
