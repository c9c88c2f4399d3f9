/*
 * Routes clicks from the article screen's buttons to ArticleFragment actions, with one listener
 * instance per mode. Most modes first play the platform fade-in animation on their button and then
 * act. The actions are: step the quantity field, open the IMEI or barcode entry screen, search,
 * start the scanner, confirm deleting all reads, clear the search text, clear the article, or
 * commit the quantity. The owning fragment supplies every view and the current article that these
 * actions read.
 */
package app.transfer;

import app.almelio.AppUtils;
import app.picking.DismissDialogListener;

import app.handlers.DialogClickHandler;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;

import app.almelio.ScanType;
import app.almelio.PickMode;

import handler.ActivityResultHandler;

public final class ButtonClickListener implements View.OnClickListener {

    public final int mode;
    public final ArticleFragment owner;

    public ButtonClickListener(ArticleFragment fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View v) {
        ArticleFragment A = owner;
        switch (mode) {
            case 0:
                View v10 = A.buttonPlusQty;
                TabbedActivity activity = A.activity;
                ArrayList rows = AppUtils.companies;
                v10.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                // The field must hold integer text or Integer.parseInt throws. The new value is
                // written back as text, which fires any text watchers on the field.
                int currentQty = Integer.parseInt(A.quantityInput.getText().toString());
                A.quantityInput.setText(String.valueOf(currentQty + 1));
                return;

            case 1:
                View v9 = A.buttonMinusQty;
                TabbedActivity activity2 = A.activity;
                ArrayList rows2 = AppUtils.companies;
                v9.startAnimation(AnimationUtils.loadAnimation(activity2, android.R.anim.fade_in));
                int currentQty2 = Integer.parseInt(A.quantityInput.getText().toString());
                // Nothing here stops the value from going below zero; for example, 0 becomes -1.
                A.quantityInput.setText(String.valueOf(currentQty2 - 1));
                return;

            case 2:
                View v8 = A.buttonNoImei;
                TabbedActivity activity3 = A.activity;
                ArrayList rows3 = AppUtils.companies;
                v8.startAnimation(AnimationUtils.loadAnimation(activity3, android.R.anim.fade_in));
                // Barcode mode sends the article code and its trimmed long code, but no quantity
                // or pick mode, unlike mode 3.
                Intent intentNoImei = new Intent(A.activity, (Class<?>) ActivityAddImeiBarcode.class);
                intentNoImei.putExtra("BarcodeOrImeiString", ScanType.Barcode);
                intentNoImei.putExtra("artImeiToAdd", A.currentArticle.code);
                intentNoImei.putExtra("artLungoImei", A.currentArticle.longCode.trim());
                ActivityResultHandler resultHandler = AppUtils.eltevio;
                if (resultHandler != null) {
                    resultHandler.dataListener = null;
                }
                // Request code 6 is shared by the barcode and IMEI launches, so the result reaches
                // the fragment under the same code either way.
                A.startActivityForResult(intentNoImei, 6);
                return;

            case 3:
                View v7 = A.buttonConfirm;
                TabbedActivity activity4 = A.activity;
                ArrayList rows4 = AppUtils.companies;
                v7.startAnimation(AnimationUtils.loadAnimation(activity4, android.R.anim.fade_in));
                Intent intentConfirm = new Intent(A.activity, (Class<?>) ActivityAddImeiBarcode.class);
                intentConfirm.putExtra("artImeiToAdd", A.currentArticle.code);
                intentConfirm.putExtra("artLungoImei", A.currentArticle.longCode.trim());
                // IMEI mode also passes the article's quantity and the normal pick mode.
                intentConfirm.putExtra("QntArticoloAddImei", A.currentArticle.quantity);
                intentConfirm.putExtra("BarcodeOrImeiString", ScanType.Imei);
                intentConfirm.putExtra("TypeImeiString", PickMode.NormalMode);
                ActivityResultHandler resultHandler2 = AppUtils.eltevio;
                if (resultHandler2 != null) {
                    resultHandler2.dataListener = null;
                }
                A.startActivityForResult(intentConfirm, 6);
                return;

            case 4:
                View v6 = A.buttonPrev;
                TabbedActivity activity5 = A.activity;
                ArrayList rows5 = AppUtils.companies;
                v6.startAnimation(AnimationUtils.loadAnimation(activity5, android.R.anim.fade_in));
                // Runs a search with no explicit arguments, the same call that Enter makes in
                // KeyActionListener's default mode.
                A.searchArticle(null, null, false);
                return;

            case 5:
                A.buttonNext.startAnimation(AnimationUtils.loadAnimation(AppUtils.currentActivity, android.R.anim.fade_in));
                // Modes 5 and 6 both animate buttonNext and differ only in the scanner request
                // code, 7 or 8, so the two scans can be told apart when their results come back.
                ArticleFragment.startScanner(A, 7);
                return;

            case 6:
                A.buttonNext.startAnimation(AnimationUtils.loadAnimation(AppUtils.currentActivity, android.R.anim.fade_in));
                ArticleFragment.startScanner(A, 8);
                return;

            case 7:
                A.buttonRemoveRow.startAnimation(AnimationUtils.loadAnimation(AppUtils.currentActivity, android.R.anim.fade_in));
                // The dialog cannot be cancelled by back or outside touch. The SI button hands
                // control to DialogClickHandler with this listener, and NO goes to
                // DismissDialogListener.
                AlertDialog.Builder deleteAlert = new AlertDialog.Builder(AppUtils.currentActivity);
                deleteAlert.setCancelable(false);
                deleteAlert.setTitle("Attenzione");
                deleteAlert.setMessage("Vuoi eliminare TUTTE le letture dell'articolo " + A.currentArticle.description + "?");
                deleteAlert.setPositiveButton("SI", new DialogClickHandler(19, this));
                deleteAlert.setNeutralButton("NO", new DismissDialogListener(14));
                deleteAlert.show();
                return;

            case 8:
                // Clears the search field; no animation plays in this mode.
                A.searchInput.setText("");
                return;

            case 9:
                View v0 = A.buttonPrint;
                TabbedActivity activity6 = A.activity;
                ArrayList rows9 = AppUtils.companies;
                v0.startAnimation(AnimationUtils.loadAnimation(activity6, android.R.anim.fade_in));
                A.clearArticle();
                return;

            // Every mode not listed above lands here and commits the quantity through
            // changeQuantity(false), the same call that Enter makes in KeyActionListener modes 0
            // and 1.
            default:
                View v11 = A.buttonAddRow;
                TabbedActivity activity7 = A.activity;
                ArrayList rows11 = AppUtils.companies;
                v11.startAnimation(AnimationUtils.loadAnimation(activity7, android.R.anim.fade_in));
                A.changeQuantity(false);
                return;
        }
    }
}
