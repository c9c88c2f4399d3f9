/*
 * Pads a view by the window insets returned for mask 7, so its content sits inside those insets.
 * The stored mode does not affect the result.
 */
package app.melmetro;

import androidx.core.view.WindowInsetsCompat;

import android.view.View;

@SuppressWarnings("unused")
// Listener unificato: notifiche di callback (modalità 4-7) e padding dagli insets di sistema
public final class ListenerDispatch
  implements androidx.core.view.OnApplyWindowInsetsListener
{

  public final int mode;

  public ListenerDispatch(final int mode)
  {
    this.mode = mode;
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat windowInsets)
  {
    androidx.core.graphics.Insets insets = windowInsets.getInsets(7);
    view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
    // The insets are returned as received, so child views still get them.
    return windowInsets;
  }
}
