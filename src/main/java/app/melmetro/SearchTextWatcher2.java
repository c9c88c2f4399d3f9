/*
 * Reacts to edits in the two inputs of MelmetroLocazioniFragment. Mode 0 rebuilds the list adapter
 * and shows clearSearchButton only while searchInput has text. Other modes run AppUtils.checkInput
 * on codeInput and toggle clearCodeButton the same way. These buttons pair with
 * ClearClickListener, which empties the same fields.
 */
package app.melmetro;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.almelio.AppUtils;

@SuppressWarnings("unused")
// mode: 0=searchInput, altro=codeInput
public final class SearchTextWatcher2
  implements TextWatcher
{

  public final int mode;
  public final MelmetroLocazioniFragment screen;

  public SearchTextWatcher2(final MelmetroLocazioniFragment screen, final int mode)
  {
    this.mode = mode;
    this.screen = screen;
  }

  @Override
  public final void beforeTextChanged(final CharSequence text, final int start, final int count, final int after)
  {
  }

  @Override
  public final void onTextChanged(final CharSequence text, final int start, final int before, final int count)
  {
  }

  @Override
  public final void afterTextChanged(final Editable editable)
  {
    switch (mode) {
      case 0:
        // The rebuild runs on every change, including the empty text left by the clear button, so
        // the list follows the search text at once.
        MelmetroLocazioniFragment.rebuildAdapter(screen);
        if (TextUtils.isEmpty(editable.toString())) {
          screen.clearSearchButton.setVisibility(View.GONE);
        } else {
          screen.clearSearchButton.setVisibility(View.VISIBLE);
        }
        break;
      default:
        // checkInput always receives codeInput here, whichever field the watcher is attached to.
        AppUtils.checkInput(screen.codeInput);
        if (TextUtils.isEmpty(editable.toString())) {
          screen.clearCodeButton.setVisibility(View.GONE);
        } else {
          screen.clearCodeButton.setVisibility(View.VISIBLE);
        }
        break;
    }
  }
}
