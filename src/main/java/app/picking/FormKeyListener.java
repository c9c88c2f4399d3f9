/*
 * Handles the Enter key on the article form's fields: action type 0 runs the barcode search, and
 * every other type confirms the quantity through the fragment.
 */
package app.picking;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter-key handler for the article form; the action type selects
 * between searching the barcode and confirming the quantity.
 */
public final class FormKeyListener implements View.OnKeyListener {
  // Switch-case value.
  public final int actionType;
  public final PickingFragment form;

  public FormKeyListener(PickingFragment form, int actionType) {
    this.actionType = actionType;
    this.form = form;
  }

  @Override
  public final boolean onKey(View view, int id, KeyEvent event) {
    switch (actionType) {
      case 0:
        // Enter is consumed on both press and release, but the action runs only on ACTION_UP, so
        // one key press triggers it once; other keys return false and reach the view as usual.
        if (id == KeyEvent.KEYCODE_ENTER) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            form.search(form.barcodeField.getText().toString(), null, false, -1);
          }
          return true;
        }
        return false;

      case 1:
      case 2:
      default:
        if (id == KeyEvent.KEYCODE_ENTER) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            form.confirmQuantity();
          }
          return true;
        }
        return false;
    }
  }
}
