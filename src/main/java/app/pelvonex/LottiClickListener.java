/*
 * Click listener for ShowArticoliActivityLotti, with a mode that picks its action: mode 0 closes
 * the activity, and any other mode clears the search field and hides the picture.
 */
package app.pelvonex;

import android.app.Activity;
import android.view.View;

import com.melraren.oasispunta.MelmetroUscitaLottiPrebolle.ShowArticoliActivityLotti;

public final class LottiClickListener implements View.OnClickListener {
    public final int mode;
    public final ShowArticoliActivityLotti activity;

    public LottiClickListener(ShowArticoliActivityLotti activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode)
        {
            case 0:
            {
                Activity current = this.activity;

                // Result code 0 equals Activity.RESULT_CANCELED.
                current.setResult(0);
                current.finish();
                return;
            }
            default:
            {
                ShowArticoliActivityLotti current = this.activity;
                current.searchInput.getText().clear();
                current.pictureView.setVisibility(View.GONE);
                return;
            }
        }


    }
}
