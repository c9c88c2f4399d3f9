/*
 * Holds a BottomSheetBehavior, a view and a state for a later run, which hands all three to the
 * behaviour.
 */
package libinternals;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

// BottomSheetBehavior settling (kind 0), merged by R8 into app/ui/ActionRunnable.java; no app code reaches it.
class ActionRunnable_bottom_sheet {
    /**
     * Kind is fixed to 0, so run() passes view and state to the behaviour's E with false.
     */
    public ActionRunnable(BottomSheetBehavior target, View view, int state) {
      this.kind = 0;
      this.target  =  target  ;
      this.view =  view ;
      // The state is kept in the int value field and passed on unchanged.
      this.value = state;
    }
	 	case 0:
	 		((BottomSheetBehavior) this.target).E((View) this.view, this.value, false);
	 		return;
}
