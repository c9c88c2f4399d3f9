/*
 * Handles every button tap on the repositioning screen through one listener class: the kind number
 * given at construction picks the action. Most actions first play a fade-in on a button of the
 * owning RepositioningFragment2, then call into that fragment or edit its fields. All state read
 * or changed, such as the input fields, the selected item and the location lock flag, lives on the
 * fragment, so one instance per button can share it.
 */
package app.positioning;

import app.core.AppConfig;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.R;

import app.almelio.AppUtils;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Fixed per instance and chooses the branch in onClick; any value not listed falls to the
     * quantity decrement in default.
     */
    public final int kind;
    public final RepositioningFragment2 owner;

    public ActionClickListener(RepositioningFragment2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        RepositioningFragment2 owner = this.owner;
        switch(this.kind) {
            case 11 :
                owner.btnConfirm.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), android.R.anim.fade_in));
                if (owner.selectedItem != null) {
                    owner.selectedItem = null;
                }
                // Clears the selection first so the location check runs with no article chosen;
                // the empty string and true are passed on unchanged.
                RepositioningFragment2.checkArticleLocation(owner, "", true);
                break;
            case 10 :
                owner.btnDeleteRow.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), android.R.anim.fade_in));
                owner.searchLot(owner.lotInput.getText().toString());
                break;
            case 9 :
                owner.btnAddRow.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), android.R.anim.fade_in));
                // Each scan button passes its own number to startScanner: 41 here, and 30 and 29
                // for the other two.
                RepositioningFragment2.startScanner(owner, 41);
                break;
            case 8 :
                owner.btnClear.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), android.R.anim.fade_in));
                // Flips the lock flag and shows the matching icon: when the flag is true after the
                // tap ic_unlock is shown, and when it is false ic_lock is shown.
                boolean z = !owner.locationFixed;
                owner.locationFixed = z;
                if (z) {
                    owner.btnClear.setImageResource(R.drawable.ic_unlock);
                    break;
                } else {
                    owner.btnClear.setImageResource(R.drawable.ic_lock);
                    break;
                }
            case 7 :
                RepositioningFragment2.performAction(owner);
                break;
            case 6 :
                owner.btnNextLocation.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), android.R.anim.fade_in));
                RepositioningFragment2.startScanner(owner, 30);
                break;
            case 5 :
                owner.btnPrevLocation.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), android.R.anim.fade_in));
                owner.searchArticles(owner.articleInput.getText().toString(), "");
                break;
            case 4 :
                owner.articleInput.setText("");
                break;
            case 3 :
                owner.btnArticleScan.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), android.R.anim.fade_in));
                RepositioningFragment2.startScanner(owner, 29);
                break;
            case 2 :
                owner.btnLocationScan.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), android.R.anim.fade_in));
                // Only the location text goes through normalizeCode before searching; lot and
                // article text go to their searches as typed.
                owner.searchLocation(AppUtils.normalizeCode(owner.locationInput.getText().toString()));
                break;
            case 1 :
                owner.lotInput.setText("");
                break;
            case 13 :
                owner.btnNextArticle.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), android.R.anim.fade_in));
                // Parses the quantity text and adds one, so "2" becomes 3.0 and is written back
                // through formatAmount; the text must parse as a double or parseDouble throws.
                owner.quantityInput.setText(AppConfig.formatAmount(Double.parseDouble(owner.quantityInput.getText().toString()) + 1.0d));
                break;
            case 12 :
                owner.btnSearch.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), android.R.anim.fade_in));
                RepositioningFragment2.updateDispatchLocation(owner);
                break;
            case 0 :
                owner.locationInput.setText("");
                owner.locationInput.setEnabled(true);
                break;
            default:
                owner.btnPrevArticle.startAnimation(AnimationUtils.loadAnimation(owner.getActivity(), android.R.anim.fade_in));
                double qty = Double.parseDouble(owner.quantityInput.getText().toString());
                // Decrements only when the value is above 1: 3 becomes 2, while 1 or 0.5 stays as
                // it is.
                if (qty > 1.0d) {
                    owner.quantityInput.setText(AppConfig.formatAmount(qty - 1.0d));
                    break;
                }
                break;
        }
    }
}
