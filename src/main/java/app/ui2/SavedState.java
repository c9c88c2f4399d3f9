/*
 * Saved view state adding one checked flag to its parent's state, written after the parent's data
 * as int 1 or 0 and read back in the same order.
 */
package app.ui2;

import creator.ParcelCreator;

import state.ViewSavedState;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState extends ViewSavedState {
	public boolean checked;
	public static final Parcelable.Creator<SavedState> CREATOR = new ParcelCreator(2);

	public SavedState(Parcelable superState) {
		super(superState);
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.checked ? 1 : 0);
	}

	public SavedState(Parcel in, ClassLoader loader) {
		super(in, loader);
		loader = loader == null ? SavedState.class.getClassLoader() : loader;
		// Any stored value other than 1 reads as false.
		this.checked = in.readInt() == 1;
	}
}
