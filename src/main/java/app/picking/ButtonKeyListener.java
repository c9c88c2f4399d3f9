/*
 * Routes keyboard and scanner key events to a search or confirm action of one of several screens,
 * chosen by kind. target is cast to that screen's type, so kind and target must match or the cast
 * fails. Kind 0 reacts to Enter or Tab, kind 1 forwards every key to another field, and the rest
 * act on Enter only. Those Enter cases consume both press and release but act only on release
 * (action 1, ACTION_UP), so one keystroke runs the action once.
 */
package app.picking;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import app.melmetro.MelmetroLocazioniFragment;
import app.calvario.UscitaFragment;
import app.almelio.AppUtils;
import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;
import com.melraren.oasispunta.LocFromArt.LocazioneDaArticolo;
import com.melraren.oasispunta.ShowArticoliActivity;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.InsertBancaliActivity;
import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;

/**
 * Key listener shared by several screens; {@link #kind} selects the screen whose
 * action runs when Enter (key code 66) is released.
 */
public final class ButtonKeyListener implements View.OnKeyListener {

    public final int kind;
    public final Object target;

    public ButtonKeyListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0: {
                SceltaListaPrelievoActivity activity = (SceltaListaPrelievoActivity) this.target;
                // Other keys, and Enter or Tab while still pressed, return false so the field
                // keeps handling them.
                if (keyCode == 66 && event.getAction() == 1) {
                    activity.searchList(activity.searchInput.getText().toString());
                } else {
                    // Tab (61) behaves like Enter
                    if (keyCode != 61 || event.getAction() != 1) {
                        return false;
                    }
                    activity.searchList(activity.searchInput.getText().toString());
                }
                return true;
            }
            case 1: {
                // forwards the key to the picking list search field on tab 1
                MelmetroFragment fragment = (MelmetroFragment) this.target;
                fragment.activity.selectTab(1);
                // Switching to tab 1 first brings up the picking list fragment before its
                // barcodeField gets the copy. Only the action and key code are copied into the new
                // event.
                fragment.activity.pickingListFragment.barcodeField.dispatchKeyEvent(new KeyEvent(event.getAction(), keyCode));
                // Returning false lets the original view process the key as well.
                return false;
            }
            case 2:
                if (keyCode == 66) {
                    if (event.getAction() == 1) {
                        int initialMode = LocazioneDaArticolo.DEFAULT_MELMETRO_MODE;
                        ((LocazioneDaArticolo) this.target).search(null, true);
                    }
                    return true;
                }
                return false;
            case 3:
                if (keyCode == 66) {
                    if (event.getAction() == 1) {
                        InsertBancaliActivity activity = (InsertBancaliActivity) this.target;
                        activity.searchBarcode(activity.barcodeEdit.getText().toString());
                    }
                    return true;
                }
                return false;
            case 4:
                if (keyCode == 66) {
                    if (event.getAction() == 1) {
                        MelmetroLocazioniFragment fragment = (MelmetroLocazioniFragment) this.target;
                        // The code is searched on the loading fragment with empty extra filters
                        // and -1. Then tab 1 is shown and the field is cleared, so the next scan
                        // starts from an empty input.
                        AppUtils.currentActivity.loadingFragment.searchByCode(fragment.codeInput.getText().toString(), "", "", -1);
                        AppUtils.currentActivity.selectTab(1);
                        fragment.codeInput.getText().clear();
                    }
                    return true;
                }
                return false;
            case 5:
                if (keyCode == 66) {
                    if (event.getAction() == 1) {
                        UscitaFragment fragment = (UscitaFragment) this.target;
                        fragment.searchScontrino(fragment.causaleInput.getText().toString());
                    }
                    return true;
                }
                return false;
            case 6:
                if (keyCode == 66) {
                    if (event.getAction() == 1) {
                        SceltaDTTVettori vettori = (SceltaDTTVettori) this.target;
                        vettori.searchMovement(vettori.searchField.getText().toString(), false);
                    }
                    return true;
                }
                return false;
            case 7:
                if (keyCode == 66) {
                    if (event.getAction() == 1) {
                        ((ActivityAddImeiBarcode) this.target).btnImeiBarcodeOK_Click(v);
                    }
                    return true;
                }
                return false;
            // Every kind outside 0 to 7 is treated as ShowArticoliActivity.
            default:
                if (keyCode == 66) {
                    if (event.getAction() == 1) {
                        ShowArticoliActivity activity = (ShowArticoliActivity) this.target;
                        String s = activity.searchField.getText().toString();
                        // An empty search field sends no search, yet Enter is still consumed.
                        if (!TextUtils.isEmpty(s)) {
                            activity.searchArticlesByText(s);
                        }
                    }
                    return true;
                }
                return false;
        }
    }
}
