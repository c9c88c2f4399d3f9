/*
 * Handles three ShowArticoliActivity buttons: mode 0 clears the search field, mode 1 searches for
 * the typed text and any other mode opens a barcode scan.
 */
package app.almelio;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.ShowArticoliActivity;

import com.google.zxing.integration.android.IntentIntegrator;

public final class ShowArticoliClickListener implements View.OnClickListener {
    public final int mode;
    public final ShowArticoliActivity activity;

    public ShowArticoliClickListener(ShowArticoliActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0: {
                this.activity.searchField.setText("");
                this.activity.searchIcon.setVisibility(View.GONE);
                return;
            }
            case 1: {
                this.activity.scanButton.startAnimation(AnimationUtils.loadAnimation(this.activity.self, android.R.anim.fade_in));
                String searchText = this.activity.searchField.getText().toString();
                // An empty field leaves the click with only the fade animation.
                if (!TextUtils.isEmpty(searchText)) {
                    this.activity.searchArticlesByText(searchText);
                    return;
                }
                return;
            }
            default: {
                this.activity.locationButton.startAnimation(AnimationUtils.loadAnimation(this.activity.self, android.R.anim.fade_in));
                // ZXing's IntentIntegrator starts ScannerClass as the capture screen, with
                // unlocked orientation and a beep on scan; the result returns to the activity's
                // onActivityResult with request code 37.
                IntentIntegrator scanner = new IntentIntegrator(this.activity);
                scanner.setCaptureActivity(ScannerClass.class);
                scanner.setOrientationLocked(false);
                scanner.setBeepEnabled(true);
                scanner.setRequestCode(37);
                scanner.initiateScan();
                return;
            }
        }
    }
}
