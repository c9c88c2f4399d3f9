/*
 * Handles taps on the buttons of ActivityAbbassamenti. Kind 0 is the accept action, and every
 * other kind just closes the activity. On accept it animates the button, walks the shared
 * MelmetroState.pendingList, gathers the entries whose selected flag is set and joins their codes
 * into one id string. With nothing selected it shows an error and sends nothing. Otherwise it
 * queues an AcceptAbbassamenti request whose outcome AcceptAbbassamentiCallback handles.
 */
package app.picking;

import requests.JsonRequest;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.handlers.StringUtils;
import app.almelio.AppUtils;
import com.melraren.oasispunta.ListaDiPrelievoClasses.ActivityAbbassamenti;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Click listener for {@link ActivityAbbassamenti}, serving both the accept button and the back button.
 */
public final class AbbassamentiClickListener implements View.OnClickListener {

    public final int kind;
    public final ActivityAbbassamenti activity;

    public AbbassamentiClickListener(ActivityAbbassamenti activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ActivityAbbassamenti a = activity;
        switch (kind) {
            default:
                a.finish();
                return;
            case 0:
                Context context = a.rootView.getContext();
                ArrayList itemList = AppUtils.items;
                Animation btnAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                v.startAnimation(btnAnimation);
                List<AbbassamentoItem> selectedItems = new ArrayList<>();
                // ids of the selected items, each followed by "|"
                String selectedIds = "";
                // The cast expects pendingList to hold AbbassamentoItem objects. List order sets
                // id order, so selected codes A1 then B2 give "A1|B2|".
                Iterator<AbbassamentoItem> i = ((ArrayList<AbbassamentoItem>) MelmetroState.pendingList).iterator();
                while (i.hasNext()) {
                    AbbassamentoItem item = i.next();
                    if (item.selected) {
                        selectedItems.add(item);
                        selectedIds = StringUtils.appendAndBuild(new StringBuilder().append(selectedIds), item.code, "|");
                    }
                }
                if (selectedItems.isEmpty()) {
                    AppUtils.showMessage(a.rootView, "Impossibile Proseguire. Nessun Abbassamento Selezionato.", 0, android.R.color.holo_red_dark);
                } else {
                    // The id string goes into the query as built, trailing separator included, so
                    // the server receives id=A1|B2| for the example above.
                    String urlSuffix = "/AndroidMelmetroPrelievo.svc/AcceptAbbassamenti?&id=" + selectedIds;
                    String acceptUrl = AppUtils.buildUrl(AppUtils.currentActivity, urlSuffix);
                    // Two separate callback instances serve success and error. Both carry the same
                    // activity and ids, so either path can report them.
                    JsonRequest accept = new JsonRequest(acceptUrl,
                            new AcceptAbbassamentiCallback(a, selectedIds),
                            new AcceptAbbassamentiCallback(a, selectedIds));
                    TabbedActivity tabbedActivity = AppUtils.currentActivity;
                    accept.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(accept, tabbedActivity);
                }
        }
    }
}
