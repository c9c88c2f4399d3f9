/*
 * Watches text on SceltaCaricoActivity, with a mode chosen at construction. Mode 0 only shows the
 * calendar button while the text is non-empty. Any other mode filters AppUtils.carichi on every
 * edit and afterwards passes the search field to AppUtils.checkInput.
 */
package app.almelio;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.melraren.oasispunta.SceltaCaricoActivity;

import java.util.ArrayList;

import app.core.Carico;

public final class SearchTextWatcher implements TextWatcher {
    public final int mode;
    public final SceltaCaricoActivity activity;

    public SearchTextWatcher(SceltaCaricoActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (this.mode) {
            default:
                return;
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.mode) {
            case 0:
                return;
            default:
                // Filters whenever the edit removed or inserted characters, so an empty edit leaves
                // the list as it was.
                if (before != 0 || count != 0) {
                    // Reads the activity's search field rather than the callback's text.
                    String searchQuery = this.activity.searchField.getText().toString();
                    ArrayList<Carico> filterCarichi = new ArrayList<Carico>();
                    // An empty query hides the filter icon and shows the full AppUtils.carichi
                    // list again.
                    if (TextUtils.isEmpty(searchQuery)) {
                        this.activity.filterIcon.setVisibility(View.GONE);
                        this.activity.showCarichi(AppUtils.carichi);
                        return;
                    }
                    this.activity.filterIcon.setVisibility(View.VISIBLE);
                    // Matching is a case-sensitive substring search over number, reference, code
                    // and description in that order, and continue after the first hit adds each
                    // Carico once. Example: query "12" with number "A120" and reference "R12" adds
                    // that Carico once.
                    for (Carico elenco : (ArrayList<Carico>) AppUtils.carichi) {
                        if (elenco.number.contains(searchQuery)) {
                            filterCarichi.add(elenco);
                            continue;
                        }
                        if (elenco.reference.contains(searchQuery)) {
                            filterCarichi.add(elenco);
                            continue;
                        }
                        if (elenco.code.contains(searchQuery)) {
                            filterCarichi.add(elenco);
                            continue;
                        }
                        if (!elenco.description.contains(searchQuery)) continue;
                        filterCarichi.add(elenco);
                    }
                    // With no match an empty list is shown and the filter icon stays visible.
                    this.activity.showCarichi(filterCarichi);
                    return;
                }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
                // The calendar button is shown only while the field holds text.
                if (editable.toString().isEmpty()) {
                    this.activity.calendarButton.setVisibility(View.GONE);
                    return;
                }
                this.activity.calendarButton.setVisibility(View.VISIBLE);
                return;
            default:
                AppUtils.checkInput(this.activity.searchField);
                return;
        }
    }
}
