/*
 * Resolves a picked suggestion text back to a Destination in one of the activity's lists and
 * stores it as the chosen destination or supplier. When no entry matches, the stored choice
 * becomes null.
 */
package app.melmetro;

import android.view.View;
import android.widget.AdapterView;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;

import java.util.ArrayList;

import model.Destination;

/**
 * A suggestion picked in SceltaMelmetroCarichiLocazioni: mode 0 the destination field
 * (selectedCarichi), mode 1 the supplier field (pendingCarichi). The suggestion text is the
 * "code - name" of buildTopLocations.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final SceltaMelmetroCarichiLocazioni activity;
    public final int mode;

    public ItemClickListener(SceltaMelmetroCarichiLocazioni activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String text = String.valueOf(parent.getItemAtPosition(position));
        // Raw list: each element is cast to Destination below, so any other element type throws
        // ClassCastException.
        ArrayList list = mode == 0 ? activity.selectedCarichi : activity.pendingCarichi;
        Destination chosen = null;
        for (Object item : list) {
            Destination destination = (Destination) item;
            // Case-insensitive and without a break, so the last match wins; for example "d1 -
            // roma" matches code "D1" and name "Roma", and no match leaves chosen null.
            if ((destination.code + " - " + destination.name).equalsIgnoreCase(text)) {
                chosen = destination;
            }
        }
        if (mode == 0) {
            activity.selectedDestination = chosen;
        } else {
            activity.selectedSupplier = chosen;
        }
    }
}
