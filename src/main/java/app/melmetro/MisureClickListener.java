/*
 * Handles the two buttons of the article measures screen: mode 0 cancels, and any other mode
 * validates four measure fields and returns them. Both outcomes finish with result code 26. Only a
 * successful confirm attaches an intent, carrying the four values as a String array under
 * "Misure".
 */
package app.melmetro;

import android.view.View;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.ActivityMisureArticolo;

import app.handlers.StringUtils;

public final class MisureClickListener implements View.OnClickListener {

    public final int mode;
    public final ActivityMisureArticolo activity;

    public MisureClickListener(ActivityMisureArticolo activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                // Cancel passes a null intent, so no Misure extra is returned.
                activity.setResult(26, null);
                activity.finish();
                break;
            default:
                // Checks run in a fixed order and stop at the first failure. All four emptiness
                // checks come before any length check, so an empty fourth field is flagged before
                // an overlong first one.
                if (StringUtils.isEmpty(activity.firstMeasureEdit)) {
                    activity.firstMeasureEdit.setError("Campo obbligatorio.");
                } else if (StringUtils.isEmpty(activity.secondMeasureEdit)) {
                    activity.secondMeasureEdit.setError("Campo obbligatorio.");
                } else if (StringUtils.isEmpty(activity.thirdMeasureEdit)) {
                    activity.thirdMeasureEdit.setError("Campo obbligatorio.");
                } else if (StringUtils.isEmpty(activity.fourthMeasureEdit)) {
                    activity.fourthMeasureEdit.setError("Campo obbligatorio.");
                } else if (activity.firstMeasureEdit.getText().length() > 8) {
                    activity.firstMeasureEdit.setError("Misura fuori scala.");
                } else if (activity.secondMeasureEdit.getText().length() > 8) {
                    activity.secondMeasureEdit.setError("Misura fuori scala.");
                } else if (activity.thirdMeasureEdit.getText().length() > 8) {
                    activity.thirdMeasureEdit.setError("Misura fuori scala.");
                } else if (activity.fourthMeasureEdit.getText().length() > 8) {
                    activity.fourthMeasureEdit.setError("Misura fuori scala.");
                } else {
                    // The array keeps field order, first to fourth.
                    String[] measures = new String[]{
                            activity.firstMeasureEdit.getText().toString(),
                            activity.secondMeasureEdit.getText().toString(),
                            activity.thirdMeasureEdit.getText().toString(),
                            activity.fourthMeasureEdit.getText().toString()};
                    activity.getIntent().putExtra("Misure", measures);
                    activity.setResult(26, activity.getIntent());
                    activity.finish();
                }
                break;
        }
    }
}
