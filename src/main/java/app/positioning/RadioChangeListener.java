/*
 * Handles radio group changes for three screens, chosen by kind. Kind 0 reloads a
 * RepositioningFragment with its spinner shown, and kind 1 refreshes a MelmetroLocazioniFragment.
 * Any other kind sets AppConfig.level on a SceltaCaricoActivity from its radio buttons.
 */
package app.positioning;

import app.core.AppConfig;
import android.widget.RadioGroup;

import com.melraren.oasispunta.SceltaCaricoActivity;

import app.melmetro.MelmetroLocazioniFragment;

public final class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * kind decides which type target is cast to, so a target of another type throws
     * ClassCastException on the first change.
     */
    public final int kind;
    public final Object target;

    public RadioChangeListener(int kind,Object object) {
        this.kind = kind;
        this.target = object;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (this.kind) {
            case 0:
                RepositioningFragment fr = (RepositioningFragment) this.target;
                // The spinner is turned on here because a radio change, unlike a swipe, does not
                // start it.
                fr.refreshLayout.setRefreshing(true);
                fr.loadByFilter();
                break;
            case 1:
                MelmetroLocazioniFragment frag = (MelmetroLocazioniFragment) this.target;
                frag.refreshData();
                break;
            default:
                SceltaCaricoActivity sceltaCaricoActivity = (SceltaCaricoActivity) this.target;
                // checkedId is not used. Only whether radioSoloCarico is checked matters: checked
                // gives level 1, and anything else gives 2.
                if (sceltaCaricoActivity.radioSoloCarico.isChecked()) {
                    AppConfig.level = 1;
                } else {
                    AppConfig.level = 2;
                }
                break;
        }
    }
}
