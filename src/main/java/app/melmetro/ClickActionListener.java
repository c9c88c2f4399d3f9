/*
 * Handles clicks for the buttons of an ArrivalCheckFragment with one listener class, choosing the
 * behaviour by the integer action fixed at construction. Most branches play a fade-in animation
 * and then either edit the owner's input fields directly or call back into the owner to validate,
 * search, clear the form or start a scanner. Action 1 routes its confirmation through
 * DialogClickHandler, which receives this listener and so can reach the owner.
 */
package app.melmetro;

import app.core.AppConfig;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.ActivityAddImeiBarcode;

import app.handlers.DialogClickHandler;
import app.almelio.AppUtils;
import app.almelio.ScanType;

public final class ClickActionListener implements View.OnClickListener {
    public ClickActionListener(ArrivalCheckFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    public final int action;
    public final ArrivalCheckFragment owner;

    @Override
    public final void onClick(View view) {
        // Codes 0 to 13 have their own branches; any other value falls to the default, which
        // starts the scanner with code 24.
        switch (action) {
            case 0:
                owner.confirmButton.startAnimation(AnimationUtils.loadAnimation(owner.rootView.getContext(), android.R.anim.fade_in));

                owner.validateQuantity();
                break;
            case 1:
                ArrivalCheckFragment owner2 = this.owner;

                owner2.locationButton.startAnimation(AnimationUtils.loadAnimation(owner2.rootView.getContext(), android.R.anim.fade_in));

                AlertDialog.Builder builder = new AlertDialog.Builder(owner2.rootView.getContext());

                // Reads currentItem.articleCode, so an item must be loaded before this button is
                // pressed.
                builder.setMessage("Vuoi davvero azzerare TUTTE le letture dell'articolo " + owner2.currentItem.articleCode.trim() + " ?");

                // A null listener on NO only dismisses the dialog.
                builder.setNeutralButton("NO", null);

                builder.setPositiveButton("SI", new DialogClickHandler(8, this));

                builder.show();
                break;
            case 2:
                owner.increaseButton.startAnimation(AnimationUtils.loadAnimation(owner.rootView.getContext(), android.R.anim.fade_in));

                // Steps the quantity up by one only while the field is enabled, e.g. "2" becomes 3
                // formatted by AppConfig.formatAmount; the text must parse as a double or
                // parseDouble throws.
                if (owner.quantityInput.isEnabled()) {
                    double amount = Double.parseDouble(owner.quantityInput.getText().toString());

                    amount += 1;

                    owner.quantityInput.setText(AppConfig.formatAmount(amount));

                    owner.quantityInput.requestFocus();
                }


                break;
            case 3:

                owner.decreaseButton.startAnimation(AnimationUtils.loadAnimation(owner.rootView.getContext(), android.R.anim.fade_in));

                if (owner.quantityInput.isEnabled()) {
                    double amount2 = Double.parseDouble(owner.quantityInput.getText().toString());

                    amount2 -= 1;

                    // The decrement is applied only if the result stays at zero or above: "1"
                    // becomes 0, but at "0" the result -1 is discarded and the text is left as is.
                    if (amount2 > -1) {
                        owner.quantityInput.setText(AppConfig.formatAmount(amount2));

                        owner.quantityInput.requestFocus();
                    }
                }


                break;
            case 4:

                owner.barcodeButton.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), android.R.anim.fade_in));

                Intent intent2 = new Intent(owner.getActivity(), ActivityAddImeiBarcode.class);

                // The article code is passed both untrimmed and trimmed, under two separate extra
                // keys.
                intent2.putExtra("BarcodeOrImeiString", ScanType.Barcode);

                intent2.putExtra("artImeiToAdd", owner.currentItem.articleCode);
                intent2.putExtra("artLungoImei", owner.currentItem.articleCode.trim());

                String scanState = AppUtils.currentScan;
                // Resets the shared AppUtils.currentScan before launching; the result comes back
                // to the owner with request code 6.
                if (scanState != null) {
                    AppUtils.currentScan = null;
                }

                owner.startActivityForResult(intent2, 6);
                break;
            case 5:

                view.startAnimation(AnimationUtils.loadAnimation(owner.rootView.getContext(), android.R.anim.fade_in));

                int current = Integer.parseInt(owner.labelCountInput.getText().toString());

                current -= 1;

                // Keeps the label count at one or more: from "1" the decrement to 0 is discarded.
                if (current > 0) {
                    owner.labelCountInput.setText(String.valueOf(current));
                }

                break;

            case 6:

                view.startAnimation(AnimationUtils.loadAnimation(owner.rootView.getContext(), android.R.anim.fade_in));

                int current2 = Integer.parseInt(owner.labelCountInput.getText().toString());

                // Increments have no upper limit.
                current2 += 1;

                owner.labelCountInput.setText(String.valueOf(current2));
                break;
            case 7:
                owner.locationInput.getText().clear();
                break;
            case 8:
                ArrivalCheckFragment owner3 = this.owner;

                view.startAnimation(AnimationUtils.loadAnimation(owner3.rootView.getContext(), android.R.anim.fade_in));

                owner3.searchBySupplierCode(owner3.locationInput.getText().toString());
                break;
            case 9:
                ArrivalCheckFragment owner4 = this.owner;

                view.startAnimation(AnimationUtils.loadAnimation(owner4.rootView.getContext(), android.R.anim.fade_in));

                ArrivalCheckFragment.startScanner(owner4, 47);
                break;
            case 10:
                owner.articleInput.setText("");
                break;
            case 11:
                owner.clearArticleButton.startAnimation(AnimationUtils.loadAnimation(owner.rootView.getContext(), android.R.anim.fade_in));

                // Searches by the typed article code with empty secondary arguments and -1, the
                // same call EnterKeyListener makes in mode 2.
                owner.searchByCode(owner.articleInput.getText().toString(), "", "", -1);
                break;
            case 12:
                owner.lotsButton.startAnimation(AnimationUtils.loadAnimation(owner.rootView.getContext(), android.R.anim.fade_in));

                owner.clearForm();
                break;
            case 13:
                owner.articleImage.startAnimation(AnimationUtils.loadAnimation(owner.rootView.getContext(), android.R.anim.fade_in));

                ArrivalCheckFragment.startScanner(owner, 23);
                break;
            default:
                owner.closeButton.startAnimation(AnimationUtils.loadAnimation(owner.rootView.getContext(), android.R.anim.fade_in));

                ArrivalCheckFragment.startScanner(owner, 24);
                break;
        }
    }
}
