/*
 * Turns a click into one of fourteen actions on an ArticleCheckFragment, with the action chosen by
 * the integer given at construction. Most branches first play a fade-in on one of the fragment's
 * views. The branch then does one of these: steps the quantity field by the article's pack size,
 * opens ActivityAddImeiBarcode for a result, starts the scanner, re-applies the quantity,
 * searches, or asks before deleting all reads. Every value read or changed belongs to the fragment
 * or to static AppUtils state; the handler keeps only the fragment and the kind.
 */
package app.almelio;

import app.core.AppConfig;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.ActivityAddImeiBarcode;

import app.handlers.DialogClickHandler;
import app.picking.DismissDialogListener;

public final class ButtonClickHandler implements View.OnClickListener {

    public final ArticleCheckFragment fragment;
    /**
     * Picks the branch in onClick: 0 to 13 each have their own case, and any other value runs the
     * delete-confirmation default.
     */
    public final int count;

    public ButtonClickHandler(ArticleCheckFragment fragment, int count) {
        this.count = count;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ArticleCheckFragment inst = this.fragment;

        switch (this.count) {
            case 0: // Increase quantity by the step
            {
                this.fragment.imeiScanButton.startAnimation(AnimationUtils.loadAnimation(this.fragment.mainActivity, android.R.anim.fade_in));
                // Parses the field as it stands, so empty or non-numeric text throws
                // NumberFormatException here; e.g. "3" with packSize 2 becomes 5.0, written back
                // through AppConfig.formatAmount.
                double qty = Double.parseDouble(inst.quantityInput.getText().toString()) + inst.currentArticle.packSize;
                inst.quantityInput.setText(AppConfig.formatAmount(qty));
                break;
            }
            case 1: // Decrease quantity by the step
            {
                this.fragment.imeiAddButton.startAnimation(AnimationUtils.loadAnimation(this.fragment.mainActivity, android.R.anim.fade_in));
                // Same parse as kind 0 but subtracting; e.g. "4" with packSize 2 becomes 2.0.
                double qty = Double.parseDouble(inst.quantityInput.getText().toString()) - inst.currentArticle.packSize;
                inst.quantityInput.setText(AppConfig.formatAmount(qty));
                break;
            }
            case 2: {
                inst.saveButton.startAnimation(AnimationUtils.loadAnimation(this.fragment.mainActivity, android.R.anim.fade_in));
                // Sends the article's code, trimmed long code, total quantity for that code as a
                // string, row number and group id, marked as an IMEI scan in normal mode.
                Intent intent = new Intent(this.fragment.mainActivity, ActivityAddImeiBarcode.class);
                intent.putExtra("artImeiToAdd", inst.currentArticle.code);
                intent.putExtra("artLungoImei", inst.currentArticle.longCode.trim());
                intent.putExtra("QntArticoloAddImei", String.valueOf(inst.getTotalQuantity(inst.currentArticle.code)));
                intent.putExtra("nRiga", inst.currentArticle.rowNumber);
                intent.putExtra("MovIDOrdine", inst.currentArticle.groupId);
                intent.putExtra("BarcodeOrImeiString", ScanType.Imei);
                intent.putExtra("TypeImeiString", PickMode.NormalMode);

                // Detaches the data listener of AppUtils.eltevio, when one exists, before the
                // other activity opens.
                if (AppUtils.eltevio != null) {
                    AppUtils.eltevio.dataListener = null;
                }

                // Request code 6 is shared with kind 4, so the result for both comes back under
                // the same code.
                inst.startActivityForResult(
                        intent,
                        6
                        );
                break;
            }
            case 3: // startScanner(8)
                inst.imeiImage.startAnimation(AnimationUtils.loadAnimation(inst.mainActivity, android.R.anim.fade_in));
                fragment.startScanner(8);
                break;
            case 4: {
                inst.imeiButton.startAnimation(AnimationUtils.loadAnimation(inst.mainActivity, android.R.anim.fade_in));
                // Barcode variant: unlike kind 2, it passes only the scan type, the code and the
                // trimmed long code.
                Intent intent = new Intent(inst.mainActivity, ActivityAddImeiBarcode.class);
                intent.putExtra("BarcodeOrImeiString", ScanType.Barcode);
                intent.putExtra("artImeiToAdd", inst.currentArticle.code);
                intent.putExtra("artLungoImei", inst.currentArticle.longCode.trim());

                if (AppUtils.eltevio != null) {
                    AppUtils.eltevio.dataListener = null;
                }

                inst.startActivityForResult(intent,
                        6
                        );
                break;
            }
            case 5:
                // Shows the print layout only when the switch is on and an article is selected,
                // then re-applies the current quantity text with mode 0; otherwise it hides the
                // layout.
                if (inst.printSwitch.isChecked() && inst.currentArticle != null) {
                    inst.printLayout.setVisibility(View.VISIBLE);
                    inst.setQuantityFromInput(inst.quantityInput.getText().toString(), 0);
                } else {
                    inst.printLayout.setVisibility(View.GONE);
                }

                break;
            case 6: // setQuantityFromInput("--1", 0)
                inst.shelfScanButton.startAnimation(AnimationUtils.loadAnimation(inst.mainActivity, android.R.anim.fade_in));
                // Passes the literal text "--1" rather than a number; setQuantityFromInput decides
                // how it is read, and kind 7 does the same with "++1".
                inst.setQuantityFromInput("--1", 0);
                break;
            case 7: // setQuantityFromInput("++1", 0)
                inst.shelfClearButton.startAnimation(AnimationUtils.loadAnimation(inst.mainActivity, android.R.anim.fade_in));
                inst.setQuantityFromInput("++1", 0);
                break;
            case 8: // clearSelection()
                inst.clearSelection();
                break;
            case 9: // startScanner(35)
                inst.articleImage.startAnimation(AnimationUtils.loadAnimation(inst.mainActivity, android.R.anim.fade_in));
                inst.startScanner(35);
                break;
            case 10:
                // Empties the barcode field and hides its image directly.
                inst.barcodeInput.setText("");
                inst.barcodeImage.setVisibility(View.GONE);
                break;
            case 11: // startScanner(7)
                inst.articleSearchButton.startAnimation(AnimationUtils.loadAnimation(inst.mainActivity, android.R.anim.fade_in));
                inst.startScanner(7);
                break;
            case 12: // searchArticles(barcodeInput.getText().toString(), "", false)
                inst.clearButton.startAnimation(AnimationUtils.loadAnimation(inst.mainActivity, android.R.anim.fade_in));
                inst.searchArticles(inst.barcodeInput.getText().toString(), "", false);
                break;
            case 13: // addQuantity(false)
                inst.plusButton.startAnimation(AnimationUtils.loadAnimation(inst.mainActivity, android.R.anim.fade_in));
                inst.addQuantity(false);
                break;
            // Reached for any kind outside 0 to 13.
            default:
                inst.minusButton.startAnimation(AnimationUtils.loadAnimation(inst.mainActivity, android.R.anim.fade_in));
                AlertDialog.Builder builder = new AlertDialog.Builder(inst.mainActivity);
                // Not cancelable, so back or an outside tap won't close it; the user must answer
                // SI or NO.
                builder.setCancelable(false);
                builder.setTitle("Attenzione");
                // Needs currentArticle to be set, otherwise this line throws NullPointerException
                // before the dialog appears.
                builder.setMessage("Vuoi eliminare TUTTE le letture dell'articolo " + inst.currentArticle.commercialCode + "?");
                builder.setPositiveButton("SI", new DialogClickHandler(22, this));
                builder.setNeutralButton("NO", new DismissDialogListener(17));
                builder.show();
                break;
        }
    }
}
