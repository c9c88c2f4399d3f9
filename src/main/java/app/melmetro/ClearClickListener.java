/*
 * Clears one of two inputs of a MelmetroLocazioniFragment on click: mode 0 sets searchInput to
 * empty text, and any other mode clears the existing editable of codeInput in place.
 */
package app.melmetro;

import android.view.View;

@SuppressWarnings("unused")
// mode: 0=searchInput, altro=codeInput
public final class ClearClickListener
  implements View.OnClickListener
{

  public final int mode;
  public final MelmetroLocazioniFragment screen;

  public ClearClickListener(final MelmetroLocazioniFragment screen, final int mode)
  {
    this.mode = mode;
    this.screen = screen;
  }

  @Override
  public final void onClick(final View view)
  {
    switch (mode) {
      case 0:
        screen.searchInput.setText("");
        break;
      default:
        screen.codeInput.getText().clear();
        break;
    }
  }
}
