/*
 * Routes clicks from the stocktake screen's buttons to StocktakeFragment actions, choosing the
 * action from the integer fixed at construction rather than from the clicked view. Most branches
 * first play the platform fade-in animation on one of the host's buttons. They then clear a field,
 * change the quantity text, start a scan or search, or open another screen. The listener keeps
 * nothing besides the host and the action number, so every instance acts on the same fragment
 * fields.
 */
package app.calvario;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.ActivityAddImeiBarcode;

import app.handlers.DialogClickHandler;
import app.almelio.PickMode;
import app.almelio.ScanType;

public final class ButtonClickListener implements View.OnClickListener {

    /**
     * Fragment whose views and methods every branch reads or calls; onClick copies it into a local
     * before the switch.
     */
    public final StocktakeFragment host;
    /**
     * Selects the branch in onClick: values 0 to 8 have their own case, and any other value falls
     * to the delete-all confirmation dialog.
     */
    public final int actionId;

    public ButtonClickListener(StocktakeFragment host, int actionId) {
        this.actionId = actionId;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        View focusView;
        StocktakeFragment host = this.host;
        switch (this.actionId) {
            case 0:
                // Clears any typed IMEI, then opens ActivityAddImeiBarcode with three extras: the
                // article's requested quantity as a string, its short code and its trimmed long
                // code.
                focusView = host.confirmButton;
                Animation anim = AnimationUtils.loadAnimation(host.hostActivity, android.R.anim.fade_in);
                focusView.startAnimation(anim);
                host.imeiInput.getText().clear();
                Intent intent = new Intent(host.hostActivity, ActivityAddImeiBarcode.class);
                intent.putExtra("BarcodeOrImeiString", ScanType.Imei);
                intent.putExtra("TypeImeiString", PickMode.NormalMode);
                intent.putExtra("QntArticoloAddImei", String.valueOf(host.article.quantityRequested));
                intent.putExtra("artImeiToAdd", host.article.codice);
                intent.putExtra("artLungoImei", host.article.codiceLungo.trim());
                host.startActivity(intent);
                break;
            case 1:
                focusView = host.scanButton;
                Animation anim2 = AnimationUtils.loadAnimation(host.hostActivity, android.R.anim.fade_in);
                focusView.startAnimation(anim2);
                host.launchScanner(7);
                break;
            case 2:
                // Unlike the other branches, this one animates the clicked view itself instead of
                // a fixed host button.
                view.startAnimation(AnimationUtils.loadAnimation(host.hostActivity, android.R.anim.fade_in));
                host.launchScanner(8);
                break;
            case 3:
                host.articleInput.getText().clear();
                break;
            case 4:
                focusView = host.infoButton;
                Animation anim3 = AnimationUtils.loadAnimation(host.hostActivity, android.R.anim.fade_in);
                focusView.startAnimation(anim3);
                host.searchArticles(host.articleInput.getText().toString());
                break;
            case 5:
                focusView = host.plusButton;
                Animation anim4 = AnimationUtils.loadAnimation(host.hostActivity, android.R.anim.fade_in);
                focusView.startAnimation(anim4);
                // Integer.parseInt throws NumberFormatException on empty or non-numeric text, so
                // the field must hold a number; "3" becomes "4".
                int qty = Integer.parseInt(host.quantityInput.getText().toString());
                host.quantityInput.setText(String.valueOf(qty + 1));
                break;
            case 6:
                focusView = host.minusButton;
                Animation anim5 = AnimationUtils.loadAnimation(host.hostActivity, android.R.anim.fade_in);
                focusView.startAnimation(anim5);
                // Same parsing rule as the plus branch; "3" becomes "2".
                int qty2 = Integer.parseInt(host.quantityInput.getText().toString());
                host.quantityInput.setText(String.valueOf(qty2 - 1));
                break;
            case 7:
                focusView = host.addQuantityButton;
                Animation anim6 = AnimationUtils.loadAnimation(host.hostActivity, android.R.anim.fade_in);
                focusView.startAnimation(anim6);
                host.resetInput();
                break;
            case 8:
                // Submits the entered quantity through addQuantity(false), the same call
                // ScanKeyListener makes on Enter.
                focusView = host.confirmButton;
                Animation anim7 = AnimationUtils.loadAnimation(host.hostActivity, android.R.anim.fade_in);
                focusView.startAnimation(anim7);
                host.addQuantity(false);
                break;
            default:
                // Asks before deleting. NO has a null listener, so the dialog just closes, while
                // SI hands control to DialogClickHandler together with this listener.
                focusView = host.minusButton;
                Animation anim8 = AnimationUtils.loadAnimation(host.hostActivity, android.R.anim.fade_in);
                focusView.startAnimation(anim8);
                AlertDialog.Builder dialog = new AlertDialog.Builder(host.hostActivity);
                dialog.setMessage("Cancellare tutte le letture dell'articolo?");
                dialog.setNeutralButton("NO", null);
                dialog.setPositiveButton("SI", new DialogClickHandler(11, this));
                dialog.show();
                break;
        }
    }
}
