package app.transfer;

import app.core.AppConfig;
import requests.JsonRequest;
import app.picking.MelmetroState;

import android.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.almelio.AppUtils;
import app.handlers.DialogClickHandler;

/**
 * Click handler shared by the three transfer buttons; the action code picks the branch: 0 back, 1
 * confirm, any other value close transfer.
 */
public final class ButtonClickListener2 implements View.OnClickListener {
    public final int action;
    public final TransferFragment2 fragment;
    public ButtonClickListener2(TransferFragment2 fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: { // Back Button
                fragment.backButton.startAnimation(AnimationUtils.loadAnimation(fragment.context, android.R.anim.fade_in));
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
                builder.setMessage("Sicuro di voler tornare indietro? I progressi non saranno cancellati.");
                builder.setPositiveButton("SI", new DialogClickHandler(20, this));
                builder.setNeutralButton("NO", null);
                builder.show();
                break;
            }
            case 1: { // Confirm Button
                fragment.confirmButton.startAnimation(AnimationUtils.loadAnimation(fragment.context, android.R.anim.fade_in));
                // Confirm only starts a melmetro when the selected warehouse has articles; an empty
                // list shows an error and changes no state.
                if(AppState.articles.size() > 0) {
                    // With XSPUPRBO set to "1" a Bolle printer must be chosen; the prompt entry
                    // still selected in the spinner, or an empty list, counts as no choice.
                    Object printer = fragment.printerSpinner.getSelectedItem();
                    if(AppConfig.getConfig("XSPUPRBO").equals("1") && (printer == null || printer.equals(MelmetroState.printerSelectPrompt))) {
                        AppUtils.showMessage(fragment.rootView, "Errore. Stampante Bolle non selezionata.", 0, android.R.color.holo_red_dark);
                    }
                    else {
                        // commitMelmetro(0) runs before navigating so the codes ID, the last printer
                        // and the dirty flag are stored first, and navigateTo reads the dirty flag
                        // set here.
                        fragment.commitMelmetro(0);
                        fragment.lockControls(); // Lock the controls while the melmetro is running.
                        // The saved index lets the fragment restore the spinner and relock the
                        // controls when it is rebuilt.
                        AppState.selectedIndex = fragment.warehouseSpinner.getSelectedItemPosition(); // Save Spinner Index, so we can restore it.
                        if(AppState.dirty)
                            AppUtils.currentActivity.selectTab(2);
                        else
                            AppUtils.currentActivity.selectTab(1);
                    }
                }
                else {
                    AppUtils.showMessage(fragment.rootView, "Errore. Non sono presenti ordini su questo magazzino [" + fragment.warehouseSpinner.getSelectedItem().toString() + "]", 0, android.R.color.holo_red_dark);
                }
                break;
            }
            default: { // Close Transfer Button
                fragment.closeTransferButton.startAnimation(AnimationUtils.loadAnimation(fragment.context, android.R.anim.fade_in));
                // Sums imeiCount across all articles; closing is refused when the total is zero.
                int imeis = 0; // Counter used to check if at least one imei has been done.
                for(Article article : AppState.articles) {
                    // imeiCount must be a decimal integer string; any other text throws
                    // NumberFormatException out of the click.
                    imeis += Integer.parseInt(article.readQuantity);
                    // Types "1" and "3" always need imeiCount equal to requiredImeis, compared as
                    // strings, so "05" and "5" count as different.
                    if(article.imeiStatus.equals("1") || article.imeiStatus.equals("3")) {
                        if(!article.readQuantity.equals(article.total)) {
                            AppUtils.showMessage(fragment.rootView, "Errore. Imei incompleti su articolo [" + article.description + "]", 0, android.R.color.holo_red_dark);
                            return;
                        }
                    }
                    else if(article.imeiStatus.equals("0")) {
                        // Type "0" is checked only when requiredImeis is not "0"; any other type
                        // is never checked.
                        if(!article.total.equals("0")) {
                            if(!article.readQuantity.equals(article.total)) {
                                AppUtils.showMessage(fragment.rootView, "Errore. Imei incompleti su articolo [" + article.description + "]", 0, android.R.color.holo_red_dark);
                                return;
                            }
                        }
                    }
                }
                if(imeis > 0) {
                    // Disabled before the request so a second tap cannot send a second close while
                    // the first is pending.
                    fragment.closeTransferButton.setEnabled(false);
                    fragment.closeTransferButton.setAlpha(0.4f); // Make the button look disabled
                    String magSorg = AppUtils.getPreferences(AppUtils.currentActivity).getString("Magazzino", "");
                    String magDest = TransferFragment.selectedWarehouseCode();
                    String macAddress = AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", "");
                    String username = AppUtils.getPreferences(AppUtils.currentActivity).getString("Username", "");
                    // Values are concatenated without URL encoding, so a '&' or space in a
                    // preference value changes the query.
                    String _url = "/AndroidMelmetroTrasferimenti.svc/PalmProc_OrdM" + "?" + "&Modo=1&MagSorg=" + magSorg + "&MagDest=" + magDest + "&Operatore=" + username + "&Hostname=" + macAddress;
                    // ResponseHandler code 3 handles success and code 4 handles errors; closing
                    // uses the long retry policy.
                    JsonRequest request = new JsonRequest(AppUtils.buildUrl(fragment.getActivity(), _url), new ResponseHandler(fragment, 3), new ResponseHandler(fragment, 4));
                    request.retryPolicy = AppUtils.longRetryPolicy;
                    AppUtils.enqueue(request, fragment.getActivity());
                }
                else {
                    AppUtils.showMessage(fragment.rootView, "Errore. Non puoi chiudere una melmetro vuota.", 0, android.R.color.holo_red_dark);
                }
                break;
            }
        }
    }
}
