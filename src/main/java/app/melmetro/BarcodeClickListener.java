/*
 * Click handler for the barcode screen: mode 0 closes it with result -2, and any other mode clears
 * the barcode field and keeps the screen open.
 */
package app.melmetro;

import android.view.View;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.ActivityBarcodeNoArt;

public final class BarcodeClickListener implements View.OnClickListener {

    public final int mode;
    public final ActivityBarcodeNoArt activity;

    public BarcodeClickListener(ActivityBarcodeNoArt activityBarcodeNoArt, int mode) {
        this.mode = mode;
        this.activity = activityBarcodeNoArt;
    }

    @Override
    public void onClick(View view) {
        // Only 0 is special-cased, so listeners built with 1 or with 5 both clear the field.
        switch (mode) {
            case 0:
                activity.setResult(-2);
                activity.finish();
                break;
            default:
                activity.barcodeEdit.setText("");
                break;
        }
    }
}
