package app.lannelio;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.LocFromArt.LocazioneDaArticolo;

import app.almelio.AppUtils;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * View.OnClickListener for all buttons on the article lookup screen.
 * A single class serves every button, selected by {@code mode}:
 *   mode 0 — search
 *   mode 1 — clear result
 *   mode 2 — open barcode scanner
 *   any other mode — clear field
 */
public final class ArticleButtonClickListener implements View.OnClickListener {

    public final LocazioneDaArticolo activity;

    /** Button type: 0 = search, 1 = clear result, 2 = barcode scan, any other value = clear field */
    public final int mode;

    public ArticleButtonClickListener(LocazioneDaArticolo activity, int mode) {
        this.mode     = mode;
        this.activity = activity;
    }

    /**
     * Every mode except the default plays a fade-in on the clicked view.
     */
    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                v.startAnimation(AnimationUtils.loadAnimation(activity.activity, android.R.anim.fade_in));
                // Passes null instead of a term, unlike the callbacks, which always pass one.
                activity.search(null, true);
                break;
            case 1:
                v.startAnimation(AnimationUtils.loadAnimation(activity.activity, android.R.anim.fade_in));
                // Hides the result area and empties the field.
                activity.resultLayout.setVisibility(View.GONE);
                activity.searchField.getText().clear();
                break;
            case 2:
                v.startAnimation(AnimationUtils.loadAnimation(activity.activity, android.R.anim.fade_in));
                // The loading indicator is switched on here and is not switched off in this class.
                AppUtils.setScannerActive(activity.activity, true);
                IntentIntegrator sb = new IntentIntegrator(activity);
                sb.setCaptureActivity(ScannerClass.class);
                sb.setOrientationLocked(false);
                sb.setBeepEnabled(true);
                sb.setRequestCode(48);
                sb.initiateScan();
                break;
            default:
                // Clears the field only, without animation, leaving the result area visible.
                activity.searchField.getText().clear();
                break;
        }
    }
}
