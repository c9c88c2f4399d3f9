/*
 * Routes touches by kind. Kind 0 treats owner as a MultiTypeAdapter and passes the event to its
 * SceltaDTTVettori host's handleSwipe, returning that result so true consumes the touch. Other
 * kinds return false and let the touch pass on.
 */
package app.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;


public final class PopupTouchListener implements View.OnTouchListener {
   public final int kind;
   public final Object owner;

   public PopupTouchListener(int kind, Object owner) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      switch(this.kind) {
      case 0:
         MultiTypeAdapter adapterRef = (MultiTypeAdapter)this.owner;
         boolean isSwipe = ((SceltaDTTVettori)adapterRef.host).handleSwipe(event);
         return isSwipe;
      default:
         return false;
      }
   }
}
