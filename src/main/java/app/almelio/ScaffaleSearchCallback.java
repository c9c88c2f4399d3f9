/*
 * Handles the reply to a shelf lookup made while loading an article on the article check screen.
 * The reply is a JSON array of shelves with a code and a description. A single non-empty shelf
 * code goes straight into insertRow for the current article, with the stored quantity and confirm
 * flag. Several shelves open the ShowScaffali picker when the XSPUSCES setting is "1". Every other
 * outcome reports the shelf as not found, clears the shelf input and re-enables the quantity
 * buttons.
 */
package app.almelio;

import com.android.volley.Response;
import android.content.Intent;

import app.core.AppConfig;
import app.handlers.StringUtils;
import app.melmetro.ScaffaleItem;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ShowScaffali;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class ScaffaleSearchCallback implements Response.Listener<String> {

    public final String code;
    public final ArticleCheckFragment screen;
    public final double quantity;
    public final boolean confirm;

    public ScaffaleSearchCallback(ArticleCheckFragment screen, String code, double quantity,
            boolean confirm) {
        this.screen = screen;
        this.code = code;
        this.quantity = quantity;
        this.confirm = confirm;
    }

    @Override
    public final void onResponse(String response) {
        ArticleCheckFragment abstractMelmetroActivity = this.screen;
        try {
            JSONArray array = new JSONArray(response);
            if (array.length() > 0) {
                ArrayList shelves = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    // Codes are trimmed, so a shelf whose code is only spaces counts as empty
                    // below.
                    shelves.add(new ScaffaleItem(array.getJSONObject(i).getString("asfCodice").trim(), array.getJSONObject(i).getString("asfDescrizione")));
                }
                if (shelves.size() == 1) {
                    // A lone entry with an empty code is handled like an empty array, as a shelf
                    // not found.
                    if (((ScaffaleItem) shelves.get(0)).code.equals("")) {
                        AppUtils.showMessage(abstractMelmetroActivity.messageLayout, "Scaffale non trovato. [" + code + "]", 0, android.R.color.holo_red_dark);
                        abstractMelmetroActivity.shelfInput.setText("");
                        abstractMelmetroActivity.enableQuantityButtons();
                        return;
                    }
                    ((ArticleCheckFragment) abstractMelmetroActivity).insertRow(((ArticleCheckFragment) abstractMelmetroActivity).currentArticle, quantity, confirm, ((ScaffaleItem) shelves.get(0)).code);
                } else if (AppConfig.getConfig("XSPUSCES").equals("1")) {
                    Intent intent = new Intent(abstractMelmetroActivity.messageLayout.getContext(), ShowScaffali.class);
                    // The raw reply goes to the picker under Locazioni. Because the activity is
                    // started for a result with request code 25, the choice comes back to the
                    // screen's onActivityResult with that code.
                    intent.putExtra("ResultScaffale", 25);
                    intent.putExtra("Locazioni", response);
                    abstractMelmetroActivity.startActivityForResult(intent, 25);
                } else {
                    AppUtils.showMessage(abstractMelmetroActivity.messageLayout, "Scaffale non trovato. [" + code + "]", 0, android.R.color.holo_red_dark);
                    abstractMelmetroActivity.shelfInput.setText("");
                    abstractMelmetroActivity.enableQuantityButtons();
                }
            } else {
                AppUtils.showMessage(abstractMelmetroActivity.messageLayout, "Scaffale non trovato. [" + code + "]", 0, android.R.color.holo_red_dark);
                abstractMelmetroActivity.shelfInput.setText("");
                abstractMelmetroActivity.enableQuantityButtons();
            }
        } catch (JSONException e) {
            // A parse error also re-enables the buttons but leaves the shelf input as typed.
            AppUtils.showMessage(abstractMelmetroActivity.messageLayout, StringUtils.concat("Errore durante la ricerca dello scaffale. [parsing] [", code, "]"), 0, android.R.color.holo_red_dark);
            e.printStackTrace();
            abstractMelmetroActivity.enableQuantityButtons();
        }
    }
}
