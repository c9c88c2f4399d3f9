/*
 * Handles taps on the ArticleFragment controls, choosing the behaviour from the action code given
 * at construction. Each branch first plays a fade-in animation, then acts on the owner. The two
 * scanner branches start a scan with code 53 or 52. Two branches step the quantity field by one,
 * and one opens the IMEI screen for the selected article. The rest clear the selection, reset a
 * reading, send the quantity or run a search. The reset and search branches read
 * AppConfig.currentUser at click time, so the prebolle or lot path follows that label's text when
 * the tap happens.
 */
package app.pelvonex;

import app.core.AppConfig;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.handlers.DialogClickHandler;
import app.almelio.AppUtils;
import app.almelio.PickMode;
import app.almelio.ScanType;
import com.melraren.oasispunta.ActivityAddImeiBarcode;

/**
 * Click listener for the ArticleFragment buttons, dispatched by action.
 */
public final class ButtonClickListener implements View.OnClickListener {

    /**
     * Fixed for the life of the listener. Values 0 to 7 pick a branch, and any other value falls
     * through to the default scanner branch.
     */
    public final int action;

    /**
     * Every view, selection and action used here comes from this fragment. Each branch reads the
     * fields at click time, so it acts on whatever is selected when the tap happens.
     */
    public final ArticleFragment owner;

    public ButtonClickListener(final ArticleFragment owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        switch (action) {

            // -------------------------------------------------------------------------
            // Scanner (53)
            // -------------------------------------------------------------------------
            case 0: {
                v.startAnimation(AnimationUtils.loadAnimation(this.owner.rootView.getContext(), android.R.anim.fade_in));
                this.owner.startScanner(53);
                break;
            }

            // -------------------------------------------------------------------------
            // Quantity + 1
            // -------------------------------------------------------------------------
            case 1: {
                v.startAnimation(AnimationUtils.loadAnimation(this.owner.tabbedActivity, android.R.anim.fade_in));
                // Empty or non-numeric text leaves the field as it is.
                if (!AppUtils.isNumeric(this.owner.qtyInput.getText().toString())) break;
                final double qta = Double.parseDouble(this.owner.qtyInput.getText().toString());
                // Example: text 3 parses to 3.0 and the field receives
                // AppConfig.formatAmount(4.0). The result is written back as text, so the next tap
                // parses it again.
                this.owner.qtyInput.setText(AppConfig.formatAmount(qta + 1.0));
                break;
            }

            // -------------------------------------------------------------------------
            // Quantity - 1
            // -------------------------------------------------------------------------
            case 2: {
                v.startAnimation(AnimationUtils.loadAnimation(this.owner.tabbedActivity, android.R.anim.fade_in));
                if (!AppUtils.isNumeric(this.owner.qtyInput.getText().toString())) break;
                final double qta = Double.parseDouble(this.owner.qtyInput.getText().toString());
                // Example: text 0 becomes -1.0. No lower bound is applied in this branch.
                this.owner.qtyInput.setText(AppConfig.formatAmount(qta - 1.0));
                break;
            }

            // -------------------------------------------------------------------------
            // Open IMEI entry for the selected article
            // -------------------------------------------------------------------------
            case 3: {
                // This branch animates the owner's saveButton rather than the tapped view.
                this.owner.saveButton.startAnimation(AnimationUtils.loadAnimation(this.owner.tabbedActivity, android.R.anim.fade_in));
                final Intent intent = new Intent(this.owner.tabbedActivity, ActivityAddImeiBarcode.class);
                // A selected article is required. Its code, trimmed long code and quantity go to
                // the IMEI screen as extras, together with the IMEI scan type and normal pick
                // mode.
                intent.putExtra("artImeiToAdd", this.owner.selectedArticle.article);
                intent.putExtra("artLungoImei", this.owner.selectedArticle.longCode.trim());
                // The int cast truncates toward zero, so a quantity of 2.7 is sent as 2.
                intent.putExtra("QntArticoloAddImei", String.valueOf((int) this.owner.selectedArticle.quantity));
                intent.putExtra("BarcodeOrImeiString", ScanType.Imei);
                intent.putExtra("TypeImeiString", PickMode.NormalMode);
                // Detaches the current data listener, when one is set, before the IMEI screen
                // starts.
                if (AppUtils.eltevio != null) {
                    AppUtils.eltevio.dataListener = null;
                }
                this.owner.startActivity(intent);
                break;
            }

            // -------------------------------------------------------------------------
            // Clear selection
            // -------------------------------------------------------------------------
            case 4: {
                // The clear, reset and send branches each animate a fixed owner button instead of
                // the tapped view.
                this.owner.clearButton.startAnimation(
                        AnimationUtils.loadAnimation(this.owner.rootView.getContext(),
                                android.R.anim.fade_in));
                Object unused = AppUtils.items;
                this.owner.clearSelection();
                break;
            }

            // -------------------------------------------------------------------------
            // Reset reading (confirmation dialog in prebolle mode, direct for lots)
            // -------------------------------------------------------------------------
            case 5: {
                this.owner.okButton.startAnimation(
                        AnimationUtils.loadAnimation(this.owner.rootView.getContext(),
                                android.R.anim.fade_in));
                Object unused2 = AppUtils.items;
                // An exact match on the user label takes the confirmation path. Any other label
                // resets the selected row's lot at once, with no dialog.
                if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                    final String articoloCodice = this.owner.selectedArticle.article;
                    final android.app.AlertDialog.Builder dialog =
                            new android.app.AlertDialog.Builder(this.owner.tabbedActivity);
                    dialog.setMessage(
                            "Vuoi davvero azzerare la lettura dell'articolo "
                                    + this.owner.selectedArticle.longCode.trim() + " ?");
                    // Since the dialog is not cancelable, back and outside taps cannot dismiss it.
                    // Only NO or SI close it, and only SI acts, through DialogClickHandler action
                    // 15 on this owner.
                    dialog.setCancelable(false);
                    dialog.setNegativeButton("NO", null);
                    dialog.setPositiveButton("SI",
                            new DialogClickHandler(15, this.owner));
                    dialog.show();
                } else {
                    // Lot mode reads selectedRow, not selectedArticle. That row's movement id, row
                    // number and lot are the values passed to confirmResetLotto.
                    final ArticleRow row = this.owner.selectedRow;
                    this.owner.confirmResetLotto(row.movementId, row.rowNumber, row.lot);
                }
                break;
            }

            // -------------------------------------------------------------------------
            // Send quantity
            // -------------------------------------------------------------------------
            case 6: {
                this.owner.cancelButton.startAnimation(
                        AnimationUtils.loadAnimation(this.owner.rootView.getContext(),
                                android.R.anim.fade_in));
                Object unused3 = AppUtils.items;
                this.owner.sendQuantity();
                break;
            }

            // -------------------------------------------------------------------------
            // Search with the code field text
            // -------------------------------------------------------------------------
            case 7: {
                v.startAnimation(AnimationUtils.loadAnimation(this.owner.rootView.getContext(), android.R.anim.fade_in));
                // Uses contains here, while MelmetroFragment uses equals for the same mode check.
                if (AppConfig.currentUser.getText().contains("MELMETRO PREBOLLE")) {
                    // Both paths pass the code field text with an empty second argument.
                    this.owner.searchArticles(this.owner.codeInput.getText().toString(), "");
                } else {
                    this.owner.loadRows(this.owner.codeInput.getText().toString(), "");
                }
                break;
            }

            // -------------------------------------------------------------------------
            // Scanner (52)
            // -------------------------------------------------------------------------
            default: {
                // Any action outside 0 to 7 lands here, not just one specific code.
                v.startAnimation(AnimationUtils.loadAnimation(this.owner.rootView.getContext(), android.R.anim.fade_in));
                this.owner.startScanner(52);
                break;
            }
        }
    }
}
