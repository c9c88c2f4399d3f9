/*
 * Handles two kinds of server reply for an ArticleFragment, chosen by id, and reports request
 * errors for the IMEI call. For id 0 the reply is a JSON array of lots, parsed with
 * MelmetroFragment.parseLot into the fragment's pendingItems. One lot is acted on directly: an
 * article search for the "MELMETRO PREBOLLE" user, or showRow for anyone else. Several lots open a
 * chooser activity, and none shows an error. For other ids the reply is the outcome of adding an
 * IMEI: RetValue "0" clears the IMEI field and calls resetAndScan with true, and anything else
 * shows RetDesc and calls resetAndScan with false.
 */
package app.pelvonex;

import app.core.AppConfig;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.R;
import android.content.Intent;

import com.melraren.oasispunta.MelmetroUscitaLottiPrebolle.ShowArticoliActivityLotti;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

public final class ImeiSearchCallback implements Response.Listener<String>, Response.ErrorListener {
    /**
     * 0 treats the reply as a lot search; every other value treats it as an IMEI insert result.
     */
    public final int id;
    public final ArticleFragment screen;
    /**
     * In the lot search this is the scanned lot code sent to the chooser; in the IMEI branch it is
     * the code shown in the messages.
     */
    public final String code;

    public ImeiSearchCallback(ArticleFragment screen, String code, int id) {
        this.id = id;
        this.screen = screen;
        this.code = code;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        ArticleFragment s = screen;
        StringBuilder t = new StringBuilder("Errore durante l''aggiunta del codice IMEI. ");
        // Reads selectedArticle.longCode, so an article must be selected on the fragment when this
        // request fails.
        t.append(s.selectedArticle.longCode).append(" - ").append(code).append("]");
        AppUtils.showMessage(s.tabbedActivity.messageLayout, t.toString(), 0, R.color.holo_red_dark);
        ArticleFragment.resetAndScan(s, false);
    }

    @Override
    public void onResponse(String response) {
        boolean isTrue;
        String retDesc;
        ArticleFragment s;

        switch(id) {

            case 0:
                s = screen;
                JSONArray jsonArray;
                int i;

                // The array is parsed before pendingItems is cleared, so a malformed body returns
                // and leaves the previous items and the input text untouched.
                try {
                    jsonArray = new JSONArray(response);
                    s.pendingItems.clear();
                    i = jsonArray.length();
                } catch (JSONException e) {
                    AppUtils.showMessage(s.rootView, "Errore durante il parsing SendSearch", 0, R.color.holo_red_dark);
                    e.printStackTrace();
                    return;
                }

                if (i > 0) {
                    // i is reused as the loop counter after holding the length.
                    for(i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                            s.pendingItems.add(MelmetroFragment.parseLot(jsonObject));
                        } catch (JSONException e) {
                            AppUtils.showMessage(s.rootView, "Errore durante il parsing SendSearch", 0, R.color.holo_red_dark);
                            e.printStackTrace();
                            // A bad element returns with pendingItems holding only the lots parsed
                            // before it, and codeInput is not cleared.
                            return;
                        }
                    }

                    // The two size checks are exclusive: exactly one lot is used at once, and only
                    // two or more open the chooser.
                    if (s.pendingItems.size() == 1) {
                        if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                            // The user text decides the path: this user searches articles by the
                            // lot's code and lot, while other users show the row directly.
                            s.searchArticles(((ArticleRow)s.pendingItems.get(0)).code, ((ArticleRow)s.pendingItems.get(0)).lot);
                        } else {
                            ArticleFragment.showRow(s, (ArticleRow)s.pendingItems.get(0));
                        }
                    }

                    if (s.pendingItems.size() > 1) {
                        Intent intent = new Intent(s.hostActivity, ShowArticoliActivityLotti.class);
                        // The chooser receives the scanned code as "LottoUscita", and its result
                        // returns through the fragment's scanLauncher.
                        intent.putExtra("LottoUscita", code);
                        s.scanLauncher.launch(intent);
                    }
                } else {
                    AppUtils.showMessage(s.rootView, "Nessun lotto trovato nei carichi selezionati. [" + code + "]", 0, R.color.holo_red_dark);
                }

                // Cleared after a found and a not-found result, but not after a parse error, which
                // returns earlier.
                s.codeInput.getText().clear();
                return;
            default:

                s = screen;

                try {
                    jsonArray = new JSONArray(response);
                    // An empty array makes getJSONObject(0) throw, so it ends in the catch below
                    // and resets without a message.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String retValue = jsonObject.getString("RetValue");
                    retDesc = jsonObject.getString("RetDesc");
                    isTrue = retValue.equals("0");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ArticleFragment.resetAndScan(s, false);
                    return;
                }

                if (isTrue) {
                    // A successful insert empties the IMEI field before the success message and
                    // the reset with true.
                    s.imeiInput.setText("");
                    StringBuilder t = new StringBuilder("IMEI aggiunto correttamente. ");
                    t.append("[").append(s.selectedArticle.longCode.trim()).append(" - ").append(code).append("]");
                    AppUtils.showMessage(s.tabbedActivity.messageLayout, t.toString(), -1, R.color.holo_green_dark);
                    ArticleFragment.resetAndScan(s, true);
                } else {
                    // On failure the server's RetDesc comes first, then the article long code and
                    // the code on a new line.
                    StringBuilder t2 = new StringBuilder(retDesc);
                    t2.append("\n [").append(s.selectedArticle.longCode.trim()).append(" - ").append(code).append("]");
                    AppUtils.showMessage(s.tabbedActivity.messageLayout, t2.toString(), 0, R.color.holo_red_dark);
                    ArticleFragment.resetAndScan(s, false);
                }
        }
    }
}
