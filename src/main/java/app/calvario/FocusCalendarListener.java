/*
 * Opens CalendarActivity when the watched view gains focus; losing focus returns without doing
 * anything, whatever the kind. Kind 0 launches through the fragment's registered result launcher
 * with BlockPressed set, and only while its date field is enabled. The other kinds call
 * startActivityForResult with request code 1 on their target.
 */
package app.calvario;

import android.content.Intent;
import android.view.View;

import com.melraren.oasispunta.CalendarActivity;
import com.melraren.oasispunta.SceltaCaricoActivity;
import com.melraren.oasispunta.TabbedActivity;

import app.almelio.MelmetroFragment;
import androidx.appcompat.app.AppCompatActivity;

/**
 * One focus listener shared by three screens. The kind value picks how target is cast, so kind 0
 * needs an UscitaFragment, kind 1 a SceltaCaricoActivity and any other kind a MelmetroFragment, or
 * the cast throws.
 */
public final class FocusCalendarListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusCalendarListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Object target_local = this.target;
        switch (this.kind) {
            case 0: {
                if (!hasFocus) {
                    return;
                }
                UscitaFragment fragment = ((UscitaFragment) target_local);
                // lockFields disables dateInput after startMelmetro, so once the fields are
                // locked, focusing the date does not reopen the calendar.
                if (fragment.dateInput.isEnabled()) {
                    AppCompatActivity host_calendar = fragment.host;
                    Intent calendar_intent = new Intent(host_calendar, CalendarActivity.class);
                    // reading the field makes sure ImeiSession's static state is initialized
                    String[] via_item_scan = ImeiSession.pendingCodes;
                    calendar_intent.putExtra("BlockPressed", true);
                    // The chosen date comes back through the launcher that
                    // UscitaFragment.onViewCreated registers with MelmetroResponseHandler kind 9.
                    fragment.resultLauncher.launch(calendar_intent);
                    return;
                }

                return;
            }

            case 1: {
                if (!hasFocus) {
                    return;
                }
                SceltaCaricoActivity carico_activity = ((SceltaCaricoActivity) target_local);
                // The activity's context field, not the activity reference itself, is used as the
                // Intent's context.
                SceltaCaricoActivity activity_ctx_carico = carico_activity.context;
                carico_activity.startActivityForResult(new Intent(activity_ctx_carico, CalendarActivity.class), 1);
                return;
            }
        }
        // Reached only for kinds other than 0 and 1, since both cases return before the switch
        // ends.
        if (!hasFocus) {
            return;
        }
        MelmetroFragment melmetro_fragment_ctx = ((MelmetroFragment) target_local);
        TabbedActivity tabbed_ctx = melmetro_fragment_ctx.activity;
        melmetro_fragment_ctx.startActivityForResult(new Intent(tabbed_ctx, CalendarActivity.class), 1);
    }
}
