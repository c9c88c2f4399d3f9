/*
 * Handles item clicks for two popup lists. Case 1 resolves the chosen item of a DropdownTextView,
 * applies it, and forwards the click to the text view's own listener, filling in the popup's
 * selection when needed, before dismissing. Case 2 selects the clicked position in an
 * ImeiScanContext list, replays it as an item click when that list has a listener, and then
 * dismisses.
 */
package libinternals;

import dropdown.DropdownTextView;
import widgets.ActivityHost;
import widgets.ImeiScanContext;

class ItemClickListener_dropdown_popup {
            case 1: {
                DropdownTextView host = (DropdownTextView) target;
                Object item;
                // A negative position means the click did not come from a list row, so the item is
                // taken from the popup's current selection, or is null when the popup is hidden.
                if (position >= 0) {
                    // The position indexes the host's adapter directly.
                    item = host.getAdapter().getItem(position);
                } else {
                    ActivityHost actHost = host.host;
                    item = !actHost.popup.isShowing() ? null
                            : actHost.listView.getSelectedItem();
                }
                // Applied before the outside listener runs, and even when no listener is set; item
                // may be null.
                DropdownTextView.applySelection(host, item);
                AdapterView.OnItemClickListener listener = host.getOnItemClickListener();
                ActivityHost actHost = host.host;
                if (listener != null) {
                    // Sends the outside listener the popup's selected view, position and id when
                    // the event carried none.
                    if (view == null || position < 0) {
                        view = !actHost.popup.isShowing() ? null
                                : actHost.listView.getSelectedView();
                        // Example: with the popup hidden, the listener gets view null, position
                        // INVALID_POSITION (-1) and id Long.MIN_VALUE.
                        position = !actHost.popup.isShowing() ? AdapterView.INVALID_POSITION
                                : actHost.listView.getSelectedItemPosition();
                        // Long.MIN_VALUE stands for the id when nothing is selected because the
                        // popup is hidden.
                        id = !actHost.popup.isShowing() ? Long.MIN_VALUE
                                : actHost.listView.getSelectedItemId();
                    }
                    // The listener gets the popup's list view as the parent, not the text view.
                    listener.onItemClick(actHost.listView, view, position, id);
                }
                // Dismissed last, after the listener, on every path of this case.
                actHost.dismiss();
                return;
            }
            case 2: {
                ImeiScanContext ctx = (ImeiScanContext) target;
                // Selected first, so the list's selected row matches the click before it is
                // replayed.
                ctx.listView.setSelection(position);
                AdapterView<?> listView = ctx.listView;
                if (listView.getOnItemClickListener() != null) {
                    // The id comes from the context's adapter for the same position.
                    listView.performItemClick(view, position, ctx.adapter.getItemId(position));
                }
                // Dismissed whether or not a listener ran.
                ctx.dismiss();
                return;
            }
}
