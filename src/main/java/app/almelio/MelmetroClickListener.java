/*
 * Routes the three buttons of MelmetroFragment through one listener type, with the mode given at
 * construction picking the action.
 */
package app.almelio;

import android.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.handlers.DialogClickHandler;
import app.picking.DismissDialogListener;

/**
 * Click handler for the melmetro screen; mode 0 clears the date field, mode 1 asks to save, any
 * other mode closes the screen.
 */
public final class MelmetroClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * The fragment, not an activity; its own activity field holds the hosting TabbedActivity.
     */
    public final MelmetroFragment activity;

    public MelmetroClickListener(MelmetroFragment activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // Empties and re-enables the date field, hides the clear button itself and drops
                // focus from the field.
                this.activity.searchField.setText("");
                this.activity.searchField.setEnabled(true);
                this.activity.clearButton.setVisibility(View.GONE);
                this.activity.searchField.clearFocus();
                return;
            }
            case 1: {
                this.activity.saveButton.startAnimation(AnimationUtils.loadAnimation(this.activity.activity, android.R.anim.fade_in));
                AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity.activity);
                // The dialog can't be cancelled, so it closes only through NO or SI; SI hands this
                // listener to DialogClickHandler with code 23.
                dialog.setCancelable(false);
                dialog.setTitle("Avviso");
                dialog.setMessage("Confermi il salvataggio della Melmetro?");
                dialog.setNeutralButton("NO", new DismissDialogListener(18));
                dialog.setPositiveButton("SI", new DialogClickHandler(23, this));
                dialog.show();
                return;
            }
            default: {
                this.activity.closeButton.startAnimation(AnimationUtils.loadAnimation(this.activity.activity, android.R.anim.fade_in));
                // Result code 4 must be set on the host before back navigation finishes the
                // activity, so it comes first.
                this.activity.getActivity().setResult(4);
                this.activity.activity.onBackPressed();
                return;
            }
        }
    }
}
