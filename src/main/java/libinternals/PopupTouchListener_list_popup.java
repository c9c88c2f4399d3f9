/*
 * Delays host.w by posting it on host.A when the showing popup is pressed, and removes it on
 * release, so it runs only if no release arrives within 250 ms.
 */
package libinternals;

import n.C0_2;

// ListPopupWindow touch handling (default branch), merged by R8 into app/adapter/PopupTouchListener.java; no app code reaches it.
class PopupTouchListener_list_popup {
         int action = event.getAction();
         int x = (int)event.getX();
         int y = (int)event.getY();
         C0_2 host = (C0_2)this.owner;
         // 0 is ACTION_DOWN; the callback is posted after 250 ms only when the press lands inside
         // the popup's bounds.
         if(action == 0) {
            PopupWindow popup = host.E;
            // Bounds are tested from 0 to the popup's width and height, so x and y are treated as
            // local to the popup.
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
}
