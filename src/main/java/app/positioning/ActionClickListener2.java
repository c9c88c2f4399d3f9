/*
 * Routes clicks from the positioning screen's buttons to actions on the shared
 * PositioningFragment, with one listener per button and the integer mode choosing the action. Most
 * modes first play the platform fade-in animation on a fragment button. They then run a fragment
 * search with an input field's text, open the scanner with a request code, or change fields
 * directly. Modes 0, 3, 7 and 9 only clear or reset fields, without animating, and any mode
 * outside 0 to 12 decrements the quantity field.
 */
package app.positioning;

import app.core.AppConfig;
import app.almelio.AppUtils;
import android.view.View;
import android.view.animation.AnimationUtils;


public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Chooses the branch in onClick and is fixed at construction, so one instance serves one
     * button.
     */
    public final int mode;
    public final PositioningFragment activity;

    public ActionClickListener2(PositioningFragment fragment, int mode) {
        this.mode = mode;
        this.activity = fragment;
    }

    @Override
    public final void onClick(View view) {
        PositioningFragment fragment = this.activity;
        switch(this.mode) {
            case 0: {
                // Clearing and re-enabling the location field undoes the lock that a successful
                // shelf lookup in ResponseHandler applies by disabling it.
                fragment.locationInput.setText("");
                fragment.locationInput.setEnabled(true);
                return;
            }
            case 1: {
                fragment.searchArticleButton.startAnimation(AnimationUtils.loadAnimation(fragment.getHostActivity(), android.R.anim.fade_in));
                // The typed location goes through AppUtils.normalizeCode before the search, as on
                // the Enter key path in SearchKeyListener.
                fragment.searchLocation(AppUtils.normalizeCode(fragment.locationInput.getText().toString()));
                return;
            }
            case 2: {
                fragment.searchLotButton.startAnimation(AnimationUtils.loadAnimation(fragment.getHostActivity(), android.R.anim.fade_in));
                PositioningFragment.openScanner(fragment, 29);
                return;
            }
            case 3: {
                fragment.articleSearchInput.setText("");
                return;
            }
            case 4: {
                fragment.locationSearchButton.startAnimation(AnimationUtils.loadAnimation(fragment.getHostActivity(), android.R.anim.fade_in));
                // The empty second argument matches the Enter key path in SearchKeyListener, so
                // button and keyboard article searches make the same call.
                fragment.searchArticle(fragment.articleSearchInput.getText().toString(), "");
                return;
            }
            case 5: {
                fragment.locationScanButton.startAnimation(AnimationUtils.loadAnimation(fragment.getHostActivity(), android.R.anim.fade_in));
                PositioningFragment.openScanner(fragment, 30);
                return;
            }
            case 6: {
                fragment.scanButton.startAnimation(AnimationUtils.loadAnimation(fragment.getHostActivity(), android.R.anim.fade_in));
                PositioningFragment.confirmArrival(fragment);
                return;
            }
            case 7: {
                PositioningFragment.resetForm(fragment);
                return;
            }
            case 8: {
                fragment.confirmButton.startAnimation(AnimationUtils.loadAnimation(fragment.getHostActivity(), android.R.anim.fade_in));
                // The icon follows the value before the toggle: if fast mode was off it is now on
                // and gets the first image, otherwise the second.
                boolean wasFastMode = fragment.fastMode;
                fragment.fastMode = !wasFastMode;
                if(!wasFastMode) {
                    fragment.confirmButton.setImageResource(2131165388);
                    return;
                }

                fragment.confirmButton.setImageResource(2131165408);
                return;
            }
            case 9: {
                fragment.lotSearchInput.getText().clear();
                return;
            }
            case 10: {
                fragment.increaseButton.startAnimation(AnimationUtils.loadAnimation(fragment.getHostActivity(), android.R.anim.fade_in));
                fragment.searchLot(fragment.lotSearchInput.getText().toString());
                return;
            }
            case 11: {
                fragment.decreaseButton.startAnimation(AnimationUtils.loadAnimation(fragment.getHostActivity(), android.R.anim.fade_in));
                PositioningFragment.openScanner(fragment, 42);
                return;
            }
            case 12: {
                fragment.clearLotButton.startAnimation(AnimationUtils.loadAnimation(fragment.getHostActivity(), android.R.anim.fade_in));
                // Adds one to the current quantity, so 2.5 becomes 3.5, formatted back through
                // AppConfig.formatAmount. Double.parseDouble throws NumberFormatException if the
                // field holds non-numeric text.
                double quantity = Double.parseDouble(fragment.quantityInput.getText().toString()) + 1.0;
                fragment.quantityInput.setText(AppConfig.formatAmount(quantity));
                return;
            }
        }

        fragment.clearArticleButton.startAnimation(AnimationUtils.loadAnimation(fragment.getHostActivity(), android.R.anim.fade_in));
        // Decrements only while the value is above 1.0: 3 becomes 2 and 1.5 becomes 0.5, while 1
        // or less is left as is, so this button never takes the value to zero or below.
        double quantity = Double.parseDouble(fragment.quantityInput.getText().toString());
        if(quantity > 1.0) {
            fragment.quantityInput.setText(AppConfig.formatAmount(quantity - 1.0));
        }
    }
}
