package app.melmetro;

import android.view.KeyEvent;
import android.view.View;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.ActivityMisureArticolo;

// Listener tastiera di ActivityMisureArticolo: premendo INVIO sposta il fuoco sul campo
// indicato dalla modalità oppure, in modalità 0, preme nextButton.
@SuppressWarnings("unused")
// mode: 0=nextButton, 1=secondInput, 2=thirdInput, altro=fourthInput
public final class ArticoloKeyListener
  implements View.OnKeyListener
{

  public final int mode;
  public final ActivityMisureArticolo owner;

  public ArticoloKeyListener(final ActivityMisureArticolo activity, final int mode)
  {
    this.mode = mode;
    owner = activity;
  }

  /**
   * Returning true for both the down and the up event of Enter consumes the key, so the view never
   * also handles it; the action runs once, on ACTION_UP only. Any other key returns false and
   * keeps its default handling.
   */
  @Override
  public final boolean onKey(final View view, final int keyCode, final KeyEvent event)
  {
    // se il tasto premuto è invio, al rilascio esegue l'azione della modalità
    switch (mode) {
      case 0:
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            owner.nextButton.callOnClick();
          }
          return true;
        }
        break;
      case 1:
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            owner.secondMeasureEdit.requestFocus();
          }
          return true;
        }
        break;
      case 2:
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            owner.thirdMeasureEdit.requestFocus();
          }
          return true;
        }
        break;
      // Every mode other than 0, 1 and 2, negative values included, moves focus to fourthInput.
      default:
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            owner.fourthMeasureEdit.requestFocus();
          }
          return true;
        }
        break;
    }
    return false;
  }

  
}
