/*
 * Reacts to spinner selections on SceltaCaricoActivity. With mode 0 the selected position becomes
 * the activity's mode before the data is reloaded; with any other mode the data is reloaded with
 * the mode unchanged. Clearing the selection does nothing.
 */
package app.almelio;

import android.view.View;
import android.widget.AdapterView;

import com.melraren.oasispunta.SceltaCaricoActivity;

public final class ItemSelectListener implements AdapterView.OnItemSelectedListener {
    public final SceltaCaricoActivity activity;
    public final int mode;

    public ItemSelectListener(SceltaCaricoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private final void ignoreDeselection(AdapterView<?> parent) {
    }

    private final void ignoreSelection(AdapterView<?> parent) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SceltaCaricoActivity activity = this.activity;
        switch (mode) {
            case 0:
                // The position index is stored as it is, so the order of the spinner's entries
                // defines the mode values.
                activity.mode = position;
                activity.reloadData();
                return;
            default:
                int defaultMode = SceltaCaricoActivity.defaultMode;
                activity.reloadData();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        switch (mode) {
            case 0:
            default:
        }
    }
}
