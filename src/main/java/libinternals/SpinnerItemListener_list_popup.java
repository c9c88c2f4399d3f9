/*
 * Handles the case-3 branch of an item-selected callback: once a real item is chosen, it shows the
 * selection again on the C0_2 target's h list.
 */
package libinternals;

import n.C0_2;

// ListPopupWindow selection (kind 3), merged by R8 into app/handlers/SpinnerItemListener.java; no app code reaches it.
class SpinnerItemListener_list_popup {
            case 3:
            {
                // Position -1 means no selection, so the list selection is shown again only for a
                // real position and a non-null list.
                if(i != -1 && ((C0_2)target).h != null)
                {
                    ((C0_2)target).h.setListSelectionHidden(false);
                }
                return;
            }
}
