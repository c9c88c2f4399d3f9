/*
 * Handles the button clicks of ArticleMovementFragment, with the mode set at construction choosing
 * the action: step the quantity down or up, open the barcode or IMEI capture screen, submit the
 * quantity, confirm a reset, clear the article field, start a camera scan, or search. Most
 * branches first play a fade-in on the pressed view. Results of the two capture screens return
 * through separate launchers on the fragment, and the camera scan returns under request code 7.
 * The default mode resets the form.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.almelio.AppUtils;
import app.core.AppConfig;
import app.almelio.PickMode;
import app.almelio.ScanType;

import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;
import com.google.zxing.integration.android.IntentIntegrator;

public final class ItemButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final ArticleMovementFragment owner;

    public ItemButtonClickListener(ArticleMovementFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ArticleMovementFragment owner = this.owner;
        switch (mode) {
            case 0: {
                TabbedActivity activity = owner.activity;
                ArrayList items = AppUtils.items;
                view.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                // The quantity watcher keeps the field a number, decimals included; no lower
                // bound, so 0 becomes -1.
                owner.quantityEdit.setText(AppConfig.formatAmount(Double.parseDouble(owner.quantityEdit.getText().toString()) - 1));
                return;
            }
            case 1: {
                TabbedActivity activity = owner.activity;
                ArrayList items = AppUtils.items;
                view.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                // Same parsing rule as the decrement.
                owner.quantityEdit.setText(AppConfig.formatAmount(Double.parseDouble(owner.quantityEdit.getText().toString()) + 1));
                return;
            }
            case 2: {
                TabbedActivity activity = owner.activity;
                ArrayList items = AppUtils.items;
                view.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                Intent intent = new Intent(owner.activity, ActivityAddImeiBarcode.class);
                // Mode 2 opens the shared add screen in barcode mode for the current article; mode
                // 5 opens the same screen in IMEI mode.
                intent.putExtra("BarcodeOrImeiString", ScanType.Barcode);
                intent.putExtra("artImeiToAdd", owner.article.code);
                intent.putExtra("artLungoImei", owner.article.name.trim());
                // Detaches the data listener of AppUtils.eltevio, when present, so its incoming
                // data is not delivered to the old listener while the capture screen is open.
                if (AppUtils.eltevio != null) {
                    AppUtils.eltevio.dataListener = null;
                }
                // Results come back through barcodeLauncher, whereas the IMEI flow in mode 5 uses
                // pickLauncher, so each result reaches its own handler.
                owner.barcodeLauncher.launch(intent);
                return;
            }
            case 3: {
                TabbedActivity activity = owner.activity;
                ArrayList items = AppUtils.items;
                view.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                owner.sendQuantity(owner.quantityEdit.getText().toString(), owner.imeiEdit.getText().toString(), false);
                return;
            }
            case 4: {
                TabbedActivity activity = owner.activity;
                ArrayList items = AppUtils.items;
                view.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
                builder.setMessage("Vuoi azzerare la quantita spuntata di questo articolo? [" + owner.article.name.trim() + "]");
                // NO has no listener and only dismisses the dialog; the reset itself runs in
                // DialogClickHandler mode 0, and only after SI.
                builder.setNeutralButton("NO", null);
                builder.setPositiveButton("SI", new DialogClickHandler(0, owner));
                builder.show();
                return;
            }
            case 5: {
                View button = owner.confirmButton;
                TabbedActivity activity = owner.activity;
                ArrayList items = AppUtils.items;
                // Animates confirmButton, not the view passed to onClick.
                button.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                Intent intent = new Intent(owner.activity, ActivityAddImeiBarcode.class);
                intent.putExtra("artImeiToAdd", owner.article.code);
                intent.putExtra("artLungoImei", owner.article.name.trim());
                // Passes the same Registry.movementId that SearchListFragment.loadRows puts in its
                // request URL.
                intent.putExtra("MovIDCarico", Registry.movementId);
                intent.putExtra("BarcodeOrImeiString", ScanType.Imei);
                intent.putExtra("TypeImeiString", PickMode.NormalMode);
                owner.pickLauncher.launch(intent);
                return;
            }
            case 6:
                owner.articleEdit.getText().clear();
                return;
            case 7: {
                TabbedActivity activity = owner.activity;
                ArrayList items = AppUtils.items;
                view.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                // Marks the scanner as active before the capture activity starts.
                AppUtils.setScannerActive(owner.sourcePickButton.getContext(), true);
                IntentIntegrator integrator = new IntentIntegrator(owner.getActivity());
                integrator.setOrientationLocked(false);
                integrator.setCaptureActivity(ScannerClass.class);
                integrator.setBeepEnabled(true);
                // The result returns to the fragment's host activity under request code 7, so the
                // code that handles that result must check for the same number.
                integrator.setRequestCode(7);
                integrator.initiateScan();
                return;
            }
            case 8: {
                View button = owner.searchButton;
                TabbedActivity activity = owner.activity;
                ArrayList items = AppUtils.items;
                button.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                owner.searchArticles(owner.articleEdit.getText().toString());
                return;
            }
            default:
                owner.resetForm();
                return;
        }
    }
}
