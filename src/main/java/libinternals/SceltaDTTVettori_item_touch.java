/*
 * Binds an item-touch helper to recyclerView, first unbinding it from any other list it was on.
 * Unbinding removes it from the old list's registrations, passes each pending entry's view holder
 * to s_2.a, then drops the velocity tracker, listener and detector. Binding reads two dimensions
 * and registers the helper and its listener again before building a fresh t_2 and A0.c_2.
 */
package libinternals;

import k0.e0_2;
import k0.q_2;
import k0.r_2;
import k0.s_2;
import k0.t_2;
import k0.u_2;

// ItemTouchHelper.attachToRecyclerView, inlined by R8 into SceltaDTTVettori.onCreate (now the real
// call there); kept out of the build.
class SceltaDTTVettori_item_touch {
    void attach() {
        RecyclerView rv = touchHelper.q;
        // Rebinding the same list does nothing, which avoids registering the helper twice on it.
        if (rv != recyclerView) {
            q_2 itemTouchListener = touchHelper.y;
            if (rv != null) {
                rv.X(touchHelper);
                touchHelper.q.t.remove(itemTouchListener);
                // u is cleared only when it holds this helper's listener, so a different listener
                // there stays.
                if (touchHelper.q.u == itemTouchListener) {
                    touchHelper.q.u = null;
                }
                // F may be null on the old list, since it is created lazily below.
                ArrayList arrayList = touchHelper.q.F;
                if (arrayList != null) {
                    arrayList.remove(touchHelper);
                }
                ArrayList arrayList2 = touchHelper.p;
                // Runs once per pending entry while always reading index 0. The list is cleared
                // only after the loop, not inside it.
                int size = arrayList2.size();
                while (true) {
                    size--;
                    if (size < 0) {
                        break;
                    }
                    e0_2 viewHolder = ((r_2) arrayList2.get(0)).e;
                    s_2.a(viewHolder);
                }
                arrayList2.clear();
                touchHelper.v = null;
                VelocityTracker velocityTracker = touchHelper.s;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    touchHelper.s = null;
                }
                t_2 swipeListener = touchHelper.x;
                if (swipeListener != null) {
                    swipeListener.a = false;
                    touchHelper.x = null;
                }
                if (touchHelper.w != null) {
                    touchHelper.w = null;
                }
            }
            // Binding a null list only clears the state; decorations, listeners and the gesture
            // detector are added only for a real list.
            touchHelper.q = recyclerView;
            if (recyclerView != null) {
                Resources resources = recyclerView.getResources();
                // f and g are read from the new list's resources each time a list is bound.
                touchHelper.f = resources.getDimension(R.dimen._swipe_float);
                touchHelper.g = resources.getDimension(R.dimen._clamp_float);
                ViewConfiguration.get(touchHelper.q.getContext()).getScaledTouchSlop();
                touchHelper.q.g(touchHelper);
                touchHelper.q.t.add(itemTouchListener);
                RecyclerView recyclerView2 = touchHelper.q;
                // The list of child-attach listeners is created lazily, so it may still be null
                // here.
                if (recyclerView2.F == null) {
                    recyclerView2.F = new ArrayList();
                }
                recyclerView2.F.add(touchHelper);
                // t_2 is built first because A0.c_2 takes it as a constructor argument.
                touchHelper.x = new t_2(touchHelper);
                touchHelper.w = new A0.c_2(touchHelper.q.getContext(), touchHelper.x);
            }
        }
    }
}
