package app.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;

import n.C0_2;

/**
 * kind 0 passes touches to the host's swipe handling; other kinds start or cancel a delayed
 * callback on popup touches.
 */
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
         int action = event.getAction();
         int x = (int)event.getX();
         int y = (int)event.getY();
         C0_2 host = (C0_2)this.owner;
         // 0 is ACTION_DOWN; the callback is posted after 250 ms only when the press lands inside
         // the popup's bounds.
         if(action == 0) {
            PopupWindow popup = host.E;
            if(popup != null && popup.isShowing() && x >= 0 && x < host.E.getWidth() && y >= 0 && y < host.E.getHeight()) {
               host.A.postDelayed(host.w, 250L);
               // Returning false leaves the event to the view's own handling.
               return false;
            }
         }

         // 1 is ACTION_UP; releasing removes the pending callback if it has not run yet.
         if(action == 1) {
            host.A.removeCallbacks(host.w);
         }

         return false;
      }
   }
}
