/*
 * Routes replies and failures of several requests made by the article check screen. The kind given
 * at construction picks the branch, and detail carries the value the request was about, which is
 * echoed in messages. On replies, kind 1 reads the Result of an IMEI insertion, kind 4 checks an
 * article's stock and selects it, and other kinds parse shelf locations into the screen's
 * detailRows. Error branches log the failure and show a red message, and most of them also
 * re-enable the quantity buttons.
 */
package app.almelio;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.text.TextUtils;
import android.widget.LinearLayout;

import app.handlers.StringUtils;
import app.melmetro.DetailRow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseDispatcher implements Response.ErrorListener, Response.Listener<String> {

    public final ArticleCheckFragment screen;
    public final String detail;
    /**
     * Each method switches on this separately. onErrorResponse has branches for 0, 2, 3 and 6, and
     * onResponse for 1 and 4; any other value falls to the default branch of each, so kind 0
     * replies are parsed as shelf locations.
     */
    public final int kind;

    public ResponseDispatcher(ArticleCheckFragment screen, String detail, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.detail = detail;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 0: {
                error.printStackTrace();
                ArticleCheckFragment screen = this.screen;
                AppUtils.showMessage(
                        screen.messageLayout,
                        StringUtils.appendAndBuild(
                                new StringBuilder("Errore durante la ricerca dello Scaffale. ["), detail, "]"),
                        0,
                        android.R.color.holo_red_dark);
                // Kinds 0, 2 and 3 re-enable the quantity buttons after the failure, unlike kind 6
                // and the default branch.
                screen.enableQuantityButtons();
                return;
            }
            case 2: {
                error.printStackTrace();
                ArticleCheckFragment screen = this.screen;
                LinearLayout messageLayout = screen.mainActivity.messageLayout;
                StringBuilder sb = new StringBuilder("Errore durante l''aggiunta del codice IMEI. ");
                StringUtils.appendTo(screen.currentArticle.code, sb, " - ");
                String message = StringUtils.appendAndBuild(sb, detail, "]");
                AppUtils.showMessage(messageLayout, message, 0, android.R.color.holo_red_dark);
                screen.enableQuantityButtons();
                return;
            }
            case 3: {
                error.printStackTrace();
                ArticleCheckFragment screen = this.screen;
                LinearLayout messageLayout = screen.mainActivity.messageLayout;
                StringBuilder sb = new StringBuilder(
                        "Errore durante l''aggiunta In Stampa su onErrorResponse [");
                StringUtils.appendTo(screen.currentArticle.code, sb, " - ");
                String message = StringUtils.appendAndBuild(sb, detail, "pz]");
                AppUtils.showMessage(messageLayout, message, 0, android.R.color.holo_red_dark);
                screen.enableQuantityButtons();
                return;
            }
            case 6: {
                error.printStackTrace();
                ArticleCheckFragment screen = this.screen;
                AppUtils.showMessage(
                        screen.messageLayout,
                        StringUtils.appendAndBuild(
                                new StringBuilder("Errore durante la verifica dell'articolo. ["), detail, "]"),
                        0,
                        android.R.color.holo_red_dark);
                return;
            }
            // The barcode pairing message is shown for every kind without its own branch here,
            // including 1 and 4, and the quantity buttons are left as they are.
            default: {
                error.printStackTrace();
                ArticleCheckFragment screen = this.screen;
                LinearLayout messageLayout = screen.messageLayout;
                StringBuilder sb = new StringBuilder(
                        "Errore durante l'abbinamento del Barcode. [");
                StringUtils.appendTo(screen.currentArticle.code, sb, "] - [");
                String message = StringUtils.appendAndBuild(sb, detail, "]");
                AppUtils.showMessage(messageLayout, message, 0, android.R.color.holo_red_dark);
                return;
            }
        }
    }

    @Override
    public void onResponse(String response) {
        switch (kind) {
            case 1: {
                ArticleCheckFragment screen = this.screen;
                try {
                    String result = new JSONArray(response).getJSONObject(0).getString("Result");
                    // An empty Result means the insertion succeeded. Any other text is the
                    // server's own message, shown in red with the article code and detail.
                    if (TextUtils.isEmpty(result)) {
                        AppUtils.showMessage(
                                screen.mainActivity.messageLayout,
                                "IMEI aggiunto correttamente. ["
                                        + (screen.currentArticle == null ? "" : screen.currentArticle.code.trim())
                                        + " - "
                                        + detail
                                        + "]",
                                -1,
                                android.R.color.holo_green_dark);
                        // Labels are printed only after a successful insertion, and this path does
                        // not re-enable the quantity buttons.
                        ArticleCheckFragment.printLabels(screen, true, true);
                        return;
                    }
                    AppUtils.showMessage(
                            screen.mainActivity.messageLayout,
                            result + "\n [" + screen.currentArticle.code.trim() + " - " + detail + "]",
                            0,
                            android.R.color.holo_red_dark);
                    screen.enableQuantityButtons();
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    // A malformed reply shows no message; it only logs and re-enables the buttons.
                    screen.enableQuantityButtons();
                }
                return;
            }
            case 4: {
                int numericValue;
                String code;
                double qta;
                double qtaDis;
                try {
                    JSONArray array = new JSONArray(response);
                    JSONObject jsonObject = (JSONObject) array.get(0);
                    // Quantities come back with a decimal comma, which is replaced so
                    // Double.parseDouble accepts them, for example "3,50" becomes 3.5. A malformed
                    // number throws NumberFormatException, which is handled like a JSON error.
                    numericValue = Integer.parseInt(jsonObject.getString("Num"));
                    code = jsonObject.getString("artCodice");
                    qta = Double.parseDouble(jsonObject.getString("GiacMag").replace(",", "."));
                    qtaDis = Double.parseDouble(jsonObject.getString("DispMag").replace(",", "."));
                } catch (JSONException | NumberFormatException exception) {
                    AppUtils.showMessage(
                            AppUtils.currentActivity.messageLayout,
                            "Errore durante il parsing CheckArtBackOrder.",
                            0,
                            android.R.color.holo_red_dark);
                    exception.printStackTrace();
                    return;
                }
                ArticleCheckFragment screen = this.screen;
                // A positive Num selects the article with its stock figures. Zero or a negative
                // count hands the scanned detail to handleUnknownArticle instead.
                if (numericValue > 0) {
                    screen.imeiInput.setText("");
                    boolean added = ArticleCheckFragment.selectArticle(
                            this.screen, code, qta, qtaDis, "", "", 0.0, 0.0, "", 1.0);
                    // A false result is reported in orange as the checked quantity already
                    // matching the quantity on the delivery note, and nothing more happens.
                    if (!added) {
                        AppUtils.showMessage(
                                screen.messageLayout,
                                "La quantità Spuntata di questo articolo è già uguale alla quantità in Bolla. ["
                                        + screen.currentArticle.code.trim()
                                        + "]",
                                0,
                                android.R.color.holo_orange_dark);
                        return;
                    }
                    // With the auto switch on, the quantity is added straight away after
                    // selection.
                    if (screen.autoSwitch.isChecked()) {
                        screen.addQuantity(false);
                    }
                    return;
                }
                ArticleCheckFragment.handleUnknownArticle(screen, detail, false);
                return;
            }
            default: {
                ArticleCheckFragment screen = this.screen;
                try {
                    JSONArray array = new JSONArray(response);
                    // detailRows is cleared only after the array parses, so an unparsable reply
                    // keeps the previous rows. A bad entry midway leaves a partial list and skips
                    // loadArticleLocations.
                    screen.detailRows.clear();
                    for (int index = 0; index < array.length(); ++index) {
                        JSONObject entry = array.getJSONObject(index);
                        String articleCode = entry.getString("slaArticolo");
                        String shelf = entry.getString("slaScaffale");
                        // slaQta uses a decimal comma, so "2,5" becomes 2.5; the other DetailRow
                        // fields are filled with blanks and zeros.
                        double quantity = Double.parseDouble(entry.getString("slaQta").replace(',', '.'));
                        screen.detailRows.add(new DetailRow(articleCode, shelf, quantity, "", "", 0.0, 0.0, 0.0, "", 0.0));
                    }
                    ArticleCheckFragment.loadArticleLocations(screen, detail);
                } catch (JSONException | NumberFormatException exception) {
                    AppUtils.showMessage(
                            AppUtils.currentActivity.messageLayout,
                            "Errore durante il parsing di GetLocazioni.",
                            0,
                            android.R.color.holo_red_dark);
                    exception.printStackTrace();
                }
            }
        }
    }
}
