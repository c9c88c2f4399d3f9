package app.picking;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import app.almelio.AppUtils;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;

/**
 * Stores the printer chosen in one of the two printer spinners of
 * {@link SceltaListaPrelievoActivity} and saves it in the preferences.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public final int kind;
    public final SceltaListaPrelievoActivity activity;

    public SpinnerSelectionListener(SceltaListaPrelievoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // nothing to do for either spinner
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Kind 0 is the delivery-note printer spinner, and any other kind is the label printer
        // spinner.
        switch (this.kind) {
            case 0:
                // The value is kept in MelmetroState for the current session and also committed
                // under its own key, so the choice survives a restart.
                MelmetroState.printerSelection = activity.bollePrinterSpinner.getSelectedItem().toString();
                SharedPreferences.Editor edit0 = AppUtils.getPreferences(activity.self).edit();
                // commit() writes synchronously on the UI thread, unlike apply().
                edit0.putString(MelmetroState.previousBolleKey, MelmetroState.printerSelection).commit();
                return;
            default:
                MelmetroState.printerName = activity.labelPrinterSpinner.getSelectedItem().toString();
                SharedPreferences.Editor edit = AppUtils.getPreferences(activity.self).edit();
                edit.putString(MelmetroState.previousEtichetteKey, MelmetroState.printerName).commit();
                return;
        }
    }
}
