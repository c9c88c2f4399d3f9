/*
 * Dispatches the clicks of InsertBancaliActivity by mode. Mode 0 searches the barcode text and 1
 * sends AddTipoImballo. Modes 2 and 3 change the weight by one, 4 and 5 ask to confirm clearing
 * the pallets, 6 closes the activity and 7 empties the barcode field. Mode 8 opens the scanner, 9
 * raises the quantity, and any other mode lowers it. Most branches first play a fade-in on the
 * clicked view. Adding a support depends on AppState.session, which a barcode search fills.
 */
package app.melmetro;

import app.core.AppConfig;
import requests.JsonRequest;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.handlers.ArticleAliasCallback;
import app.almelio.AppUtils;

import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.InsertBancaliActivity;
import com.google.zxing.integration.android.IntentIntegrator;

@SuppressWarnings("unused")
// Click di InsertBancaliActivity: ricerca, aggiunta supporto, +/- peso e quantità, cancellazione, chiusura, scanner
public final class InsertBancaliClickListener
  implements View.OnClickListener
{

  public final int mode;
  public final InsertBancaliActivity owner;

  public InsertBancaliClickListener(final InsertBancaliActivity activity, final int mode)
  {
    this.mode = mode;
    owner = activity;
  }

  @Override
  public final void onClick(final View view)
  {
    switch (mode) {
      case 0:
        view.startAnimation(AnimationUtils.loadAnimation(owner.getApplicationContext(), android.R.anim.fade_in));
        owner.searchBarcode(owner.barcodeEdit.getText().toString());
        break;
      case 1:
        view.startAnimation(AnimationUtils.loadAnimation(owner.getApplicationContext(), android.R.anim.fade_in));

        // serve prima un tipo bancale già ricercato
        if (AppState.session == null) {
          AppUtils.showMessage(owner.anchorView, "Errore. Non hai ricercato ancora il tipo Bancale!", 0, android.R.color.holo_red_dark);
        } else {
          // The switch states become the "1"/"0" flags PesoTotale and Reso, and the same strings
          // are handed to the success callback.
          String first = owner.firstSwitch.isChecked() ? "1" : "0";
          String second = owner.secondSwitch.isChecked() ? "1" : "0";
          // Quantity and weight are sent exactly as typed in their fields.
          String request = AppUtils.buildUrl(owner, "/AndroidMelmetroEntrataLocazioni.svc/AddTipoImballo?CodiceImballo=" + AppState.session.typeCode + "&Movimento=" + owner.movementCode + "&Quantita=" + owner.quantityEdit.getText().toString() + "&QuantitaPeso=" + owner.weightEdit.getText().toString() + "&PesoTotale=" + first + "&Reso=" + second);
          // A successful reply goes to ArticleAliasCallback. A failed one goes to
          // InsertBancaliResponseCallback in mode 1, which shows the AddTipoImballo error.
          JsonRequest r = new JsonRequest(request, new ArticleAliasCallback(owner, first, second, 5), new InsertBancaliResponseCallback(owner, 1));

          // The retry policy must be set before enqueue, because the queued request uses it.
          r.retryPolicy = AppUtils.retryPolicy;
          AppUtils.enqueue(r, owner);
        }
        break;
      case 2:
        view.startAnimation(AnimationUtils.loadAnimation(owner.getApplicationContext(), android.R.anim.fade_in));
        // The weight field must hold a parsable number, or parseDouble throws. For example, "3.5"
        // becomes 2.5, which is then formatted by AppConfig.formatAmount.
        double peso = Double.parseDouble(owner.weightEdit.getText().toString());

        peso--;
        owner.weightEdit.setText(AppConfig.formatAmount(peso));
        owner.weightEdit.requestFocus();
        break;
      case 3:
        view.startAnimation(AnimationUtils.loadAnimation(owner.getApplicationContext(), android.R.anim.fade_in));
        peso = Double.parseDouble(owner.weightEdit.getText().toString());

        peso++;
        owner.weightEdit.setText(AppConfig.formatAmount(peso));
        owner.weightEdit.requestFocus();
        break;
      case 4:
        view.startAnimation(AnimationUtils.loadAnimation(owner.getApplicationContext(), android.R.anim.fade_in));
        // Modes 4 and 5 share one confirmation and differ only in the true/false flag passed to
        // it.
        InsertBancaliActivity.confirmClearPallets(owner, true);
        break;
      case 5:
        view.startAnimation(AnimationUtils.loadAnimation(owner.getApplicationContext(), android.R.anim.fade_in));
        InsertBancaliActivity.confirmClearPallets(owner, false);
        break;
      case 6:
        owner.finish();
        break;
      case 7:
        owner.barcodeEdit.getText().clear();
        break;
      case 8:
        view.startAnimation(AnimationUtils.loadAnimation(owner.getApplicationContext(), android.R.anim.fade_in));
        // The scanner flag is set before the capture screen starts.
        AppUtils.setScannerActive(owner.anchorView.getContext(), true);
        IntentIntegrator sb = new IntentIntegrator(owner);

        sb.setCaptureActivity(ScannerClass.class);
        sb.setOrientationLocked(false);
        sb.setBeepEnabled(true);
        // Request code 5 identifies this scan when its result comes back to the activity's result
        // handler.
        sb.setRequestCode(5);
        sb.initiateScan();
        break;
      case 9:
        view.startAnimation(AnimationUtils.loadAnimation(owner.getApplicationContext(), android.R.anim.fade_in));
        // The quantity is handled as an integer. For example, "4" becomes "5"; non-integer text
        // makes parseInt throw.
        int x = Integer.parseInt(owner.quantityEdit.getText().toString());

        x++;
        owner.quantityEdit.setText(String.valueOf(x));
        owner.quantityEdit.requestFocus();
        break;
      // The default covers every other mode and decrements, so "1" becomes "0".
      default:
        view.startAnimation(AnimationUtils.loadAnimation(owner.getApplicationContext(), android.R.anim.fade_in));
        x = Integer.parseInt(owner.quantityEdit.getText().toString());

        x--;
        owner.quantityEdit.setText(String.valueOf(x));
        owner.quantityEdit.requestFocus();
        break;
    }
  }

  
}
