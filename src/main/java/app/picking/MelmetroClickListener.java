/*
 * Click listener for PrelievoFragment whose behaviour is fixed by the constructor int. Action 0
 * fades in toggleIcon and toggles the open/closed state, 1 clears codeField, and any other value
 * empties searchField.
 */
package app.picking;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class MelmetroClickListener implements View.OnClickListener {
    public final PrelievoFragment fragment;

    public final int action;


    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {


        switch (action) {
            case 0:
                PrelievoFragment prelievoFragment = fragment;
                // The fade animation is loaded from the activity on every click and started before
                // toggleOpenClosed runs.
                Animation myAnim = AnimationUtils.loadAnimation(prelievoFragment.activity, android.R.anim.fade_in);
                prelievoFragment.toggleIcon.startAnimation(myAnim);
                prelievoFragment.toggleOpenClosed();
                return;
            case 1:
                fragment.codeField.getText().clear();
                return;
            default:
                fragment.searchField.setText("");
                return;
        }
    }

    public MelmetroClickListener(PrelievoFragment prelievoFragment, int i) {
        this.action = i;
        this.fragment = prelievoFragment;
    }
}
