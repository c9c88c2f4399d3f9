/*
 * Handles clicks by kind number; each case casts target to the one type it serves and returns at
 * once. Case 8 toggles a selector between 1 and 2, and case 9 sends the message tied to the
 * clicked view followed by a fixed second message. Cases 10 and 16 each forward to a single call.
 * Case 11 collapses a toolbar's expanded action view if there is one.
 */
package libinternals;

import androidx.appcompat.widget.Toolbar;

import n.X0_2;


/**
 * Only kinds 8 to 11 and 16 have a case here.
 */
class ActionClickListener_material_appcompat {
        /**
         * Starts null, so case 11 finds no item when the toolbar has no presenter.
         */
        m.o_2 expandedItem = null;
            case 8: {
                com.google.android.material.datepicker.j picker = (com.google.android.material.datepicker.j) this.target;
                // f0 is read once, before either call, so the branch depends on the value at click
                // time.
                int selector = picker.f0;
                // Toggles between selector values 1 and 2; any other value leaves the picker as it
                // is.
                if (selector == 2) {
                    picker.P(1);
                    return;
                } else if (selector == 1) {
                    picker.P(2);
                    return;
                } else {
                    return;
                }
            }
            case 9: {
                // The view checks below compare by identity with the views held in i, l and o.
                h.e controller = (h.e) this.target;
                // Each view is matched against its own message slot; a matched view with a null
                // message sends nothing from this branch.
                if (view == controller.i && controller.k != null) {
                    // Message.obtain makes a copy, so the stored message stays usable for the next
                    // click after the copy is sent.
                    message = Message.obtain(controller.k);
                } else if (view == controller.l && controller.n != null) {
                    message = Message.obtain(controller.n);
                } else if (view == controller.o && controller.q != null) {
                    message = Message.obtain(controller.q);
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // Sent for every click, whether or not a button message was sent first.
                controller.E.obtainMessage(1, controller.b).sendToTarget();
                return;
            }
            case 10:
                ((l.a_2) this.target).a();
                return;
            case 11: {
                // The presenter comes from the Toolbar target's R field, and its g field is the
                // item that gets collapsed.
                X0_2 presenter = ((Toolbar) this.target).R;
                // Without a presenter there is no expanded item, so the click does nothing.
                if (presenter != null) {
                    expandedItem = presenter.g;
                }
                if (expandedItem != null) {
                    expandedItem.collapseActionView();
                    return;
                }
                return;
            }
            case 16:
                ((S0.k_2) this.target).a(3);
                return;
}
