/*
 * Click handler shared by the scan and login buttons. Mode 0 fades in the barcode button, marks
 * the scanner active and starts a ZXing scan with ScannerClass as the capture screen. Any other
 * mode fades in the login button and starts a login attempt.
 */
package app.almelio;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.zxing.integration.android.IntentIntegrator;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.MainActivity;

public final class ScanButtonListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ScanButtonListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                final View button = activity.barcodeButton;
                final Animation animation = AnimationUtils.loadAnimation(activity.rootView.getContext(), android.R.anim.fade_in);
                button.startAnimation(animation);
                // The scanner flag is set before the scan is launched, so it is already set when
                // the scan returns to the activity.
                AppUtils.setScannerActive(activity.rootView.getContext(), true);
                final IntentIntegrator builder = new IntentIntegrator(activity);
                builder.setCaptureActivity(ScannerClass.class);
                // With orientation unlocked the capture screen can rotate, and the beep signals
                // each successful read.
                builder.setOrientationLocked(false);
                builder.setBeepEnabled(true);
                builder.initiateScan();
                break;
            default:
                final View loginButton = activity.loginButton;
                final Animation loginButtonAnim = AnimationUtils.loadAnimation(activity.hostActivity, android.R.anim.fade_in);
                loginButton.startAnimation(loginButtonAnim);
                activity.attemptLogin();
                break;
        }
    }
}
