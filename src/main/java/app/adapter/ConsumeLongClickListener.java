/*
 * Returning true marks every long click as handled, so nothing further runs.
 */
package app.adapter;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
   @Override
   public final boolean onLongClick(View v) {
      return true;
   }
}
