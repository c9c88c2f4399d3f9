/*
 * Handles clicks for the picking article form's buttons, with one listener instance per button and
 * its click type fixed at construction. Each case first plays a fade-in animation and then does
 * one of three things: calls back into the PickingFragment (search, confirm, reset, package
 * handling or scanner start), edits the quantity or package field directly, or opens another
 * screen through one of the fragment's result launchers. Many cases read the fragment's currentRow
 * and the static MelmetroState, so these must be set before those buttons are used. Any unlisted
 * click type only clears the barcode field.
 */
package app.picking;

import app.core.AppConfig;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.ListaDiPrelievoClasses.ActivityAbbassamenti;
import com.melraren.oasispunta.ListaDiPrelievoClasses.ActivityVettore;
import app.almelio.AppUtils;
import app.almelio.PickMode;
import app.almelio.ScanType;

/**
 * Click handler for the article form's buttons; the click type selects
 * which button is being handled.
 */
public final class FormClickListener implements View.OnClickListener {
  // Switch-case value.
  public final int clickType;
  /**
   * Fragment whose widgets, currentRow and launchers every case reads; being final, it stays the
   * same for the listener's life.
   */
  public final PickingFragment form;

  public FormClickListener(PickingFragment form, int clickType) {
    this.clickType = clickType;
    this.form = form;
  }

  @Override
  public final void onClick(View view) {
    switch (clickType) {
      case 0: {
        form.skipIconButton.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        // This is the same search call that FormKeyListener type 0 makes on Enter: the typed
        // barcode, with null, false and -1 as the remaining arguments.
        form.search(form.barcodeField.getText().toString(), null, false, -1);
        return;
      }

      case 1: {
        form.incrementButton.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        // Nothing happens while the quantity field is disabled, so this button cannot change a
        // disabled quantity.
        if (form.qtyField.isEnabled()) {

          // An empty quantity field counts as 0; throws NumberFormatException if it is not numeric.
          final String qtyText = form.qtyField.getText().toString().trim();
          final double fDQuantity = qtyText.isEmpty() ? 0 : Double.parseDouble(qtyText);
          final double d;

          // The step is packageQty unless that is 0 or 1. When packageQty is 0, the step falls
          // back to packageUnit, where 0 or 1 again means a step of 1. Example: field 3,
          // packageQty 0, packageUnit 6 gives 9; field 3, packageQty 12 gives 15; field 3,
          // packageQty 1 gives 4.
          if (form.currentRow.packageQty.doubleValue() == 0) {
            if (form.currentRow.packageUnit.equals(0.0)
              || form.currentRow.packageUnit.equals(1.0)) {
              d = fDQuantity + 1;
            } else {
              d = fDQuantity + form.currentRow.packageUnit;
            }
          } else if (form.currentRow.packageQty.equals(0.0)
            || form.currentRow.packageQty.equals(1.0)) {
            d = fDQuantity + 1;
          } else {
            d = fDQuantity + form.currentRow.packageQty;
          }

          // The sum is formatted by AppConfig.formatAmount before being written back, and focus is
          // moved back to the quantity field.
          form.qtyField.setText(AppConfig.formatAmount(d));
          form.qtyField.requestFocus();
        }
        return;
      }

      case 2: {
        form.decrementButton.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        if (form.qtyField.isEnabled()) {

          final String qtyText2 = form.qtyField.getText().toString().trim();
          final double fDQuantity2 = qtyText2.isEmpty() ? 0 : Double.parseDouble(qtyText2);
          final double ex;
          // Picks the step with the same packageQty-then-packageUnit fallback as the increment
          // case.
          if (form.currentRow.packageQty.doubleValue() == 0) {
            if (form.currentRow.packageUnit.equals(0.0)
                || form.currentRow.packageUnit.equals(1.0)) {
              ex = 1;
            } else {
              ex = form.currentRow.packageUnit;
            }
          } else if ((form.currentRow.packageQty.equals(0.0)
              || form.currentRow.packageQty.equals(1.0))) {
            ex = 1;
          } else {
            ex = form.currentRow.packageQty;
          }

          final double d2 = fDQuantity2 - ex;
          // The field is rewritten only when the result is above -1; with field 3 and a step of 6
          // the result is -3, so the field keeps showing 3.
          if (d2 > -1) {
            form.qtyField.setText(AppConfig.formatAmount(d2));
            form.qtyField.requestFocus();
          }
        }
        return;
      }

      case 3: {
        form.searchButton.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        form.resetArticle();
        return;
      }

      case 4: {
        form.packageButton.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        // handleCollo receives 2 in abbassamento mode and 1 otherwise.
        if (MelmetroState.isAbbassamentoMode) {
          form.handleCollo(2);
        } else {
          form.handleCollo(1);
        }
        return;
      }

      case 5: {
        PickingFragment.startLotti(form);
        return;
      }

      case 6: {
        form.quickRemoveButton.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        if (MelmetroState.isAbbassamentoMode) {
          final String itemPackage = form.packageField.getText().toString();
          // Moves the package field one position forward in articleList, starting from the entry
          // that matches the current text, unless the text already equals MelmetroState.firstItem.
          // The new entry goes into MelmetroState.selectedItem and, when a row is loaded, into its
          // pallet.
          if (!itemPackage.equals(MelmetroState.firstItem)) {
            MelmetroState.selectedItem = form.articleList.get(
              form.articleList.indexOf(itemPackage) + 1);
            form.packageField.setText(MelmetroState.selectedItem);
            if (MelmetroState.isAbbassamentoMode && form.currentRow != null) {
              form.currentRow.pallet = MelmetroState.selectedItem;
            }
          }
        }
        return;
      }

      case 7: {
        form.quickAddButton.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        if (MelmetroState.isAbbassamentoMode) {
          final String itemPackage = form.packageField.getText().toString();
          // Mirrors the previous case: it steps one position back in articleList unless the field
          // already shows the list's first element, then updates selectedItem and the row's pallet
          // the same way.
          if (!itemPackage.equals(form.articleList.get(0))) {
            MelmetroState.selectedItem = form.articleList.get(
              form.articleList.indexOf(itemPackage) - 1);
            form.packageField.setText(MelmetroState.selectedItem);
            if (MelmetroState.isAbbassamentoMode && form.currentRow != null) {
              form.currentRow.pallet = MelmetroState.selectedItem;
            }
          }
        }
        return;
      }

      case 8: {
        form.confirmButton.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        form.confirmQuantity();
        return;
      }

      case 9: {
        form.skipIconButton.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        // Shows a non-cancelable confirmation that names the current article's trimmed longCode,
        // so currentRow must be loaded. SI hands control to PickingDialogListener with type 0, and
        // NO goes to DismissDialogListener with type 0.
        final AlertDialog.Builder builder = new AlertDialog.Builder(form.activity);
        builder.setCancelable(false);
        builder.setTitle("ATTENZIONE");
        builder.setMessage("Procedendo verrà cancellato tutto ciò "
          + "che fino a questo momento è stato eseguito sull'articolo: "
          + form.currentRow.longCode.trim()
          + "\nSei Sicuro?");
        builder.setPositiveButton("SI", new PickingDialogListener(form, 0));
        builder.setNeutralButton("NO", new DismissDialogListener(0));
        builder.show();
        return;
      }

      case 10: {
        form.insertBarcodeButton.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        final Intent intent = new Intent(form.activity, ActivityAddImeiBarcode.class);
        intent.putExtra("BarcodeOrImeiString", ScanType.Barcode);
        intent.putExtra("artImeiToAdd", form.currentRow.imeiToAdd);
        intent.putExtra("artLungoImei", form.currentRow.longCode.trim());
        // When AppUtils.eltevio exists, its dataListener is cleared before the barcode screen
        // opens; the result returns through imeiScanLauncher.
        if (AppUtils.eltevio != null) {
          AppUtils.eltevio.dataListener = null;
        }
        form.imeiScanLauncher.launch(intent);
        return;
      }

      case 11: {
        form.statusIcon.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        form.startScanner(1);
        return;
      }

      case 12: {
        form.infoIcon.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        form.startScanner(3);
        return;
      }

      case 13: {
        form.imeiButton.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        final Intent intentImei = new Intent(form.activity, ActivityAddImeiBarcode.class);
        intentImei.putExtra("artImeiToAdd", form.currentRow.imeiToAdd);
        // Unlike the barcode case, longCode is sent untrimmed here. The row quantity is rounded to
        // a whole number and sent as text, so 2.6 becomes "3".
        intentImei.putExtra("artLungoImei", form.currentRow.longCode);
        intentImei.putExtra("BarcodeOrImeiString", ScanType.Imei);
        intentImei.putExtra("TypeImeiString", PickMode.ListaPrelievo);
        intentImei.putExtra("PrelMovID", MelmetroState.prelievo.id);
        intentImei.putExtra("QntArticoloAddImei",
          String.valueOf(Math.round(form.currentRow.quantity.doubleValue())));
        intentImei.putExtra("nRiga", form.currentRow.rowNumber);
        form.colloLauncher.launch(intentImei);
        return;
      }

      case 14: {
        view.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        // This case and the next animate the clicked view itself and build the intent from
        // AppUtils.context rather than the fragment's activity.
        final Intent intentConsumi = new Intent(AppUtils.context, ActivityVettore.class);
        form.lotLauncher.launch(intentConsumi);
        return;
      }

      case 15: {
        view.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        final Intent intentAbb = new Intent(AppUtils.context, ActivityAbbassamenti.class);
        intentAbb.putExtra("ArticoloScelto", form.currentRow.longCode);
        intentAbb.putExtra("nRiga", form.currentRow.rowNumber);
        // This passes MelmetroState.prelMovId, while case 13 passes MelmetroState.prelievo.id.
        intentAbb.putExtra("PrelMovID", MelmetroState.prelMovId);
        form.printLauncher.launch(intentAbb);
        return;
      }

      case 16: {
        form.scanButton.startAnimation(
            AnimationUtils.loadAnimation(form.activity, android.R.anim.fade_in));
        form.startScanner(2);
        return;
      }

      default: {
        form.barcodeField.setText("");
        return;
      }
    }
  }
}
