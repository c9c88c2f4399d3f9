/*
 * Handles the server reply after a row is loaded or reset for the current article on the article
 * check screen. The reply is a JSON array whose first object's Result holds pipe-separated fields,
 * and the second field picks the path. "0.00" means a reset: the row's IMEI entries are deleted
 * under either the article's group id or the current movement id, or, when imeiStatus is -1,
 * labels are just printed. Any other value confirms the load with a toast, turns the scanner back
 * on and prints labels.
 */
package app.almelio;

import com.android.volley.Response;
import app.core.AppConfig;
import app.core.Article;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoadRowResponse implements Response.Listener<String> {

    public final double quantity;
    public final String shelf;
    public final String destination;
    public final ArticleCheckFragment screen;
    public final Article row;
    public final boolean last;

    public LoadRowResponse(ArticleCheckFragment screen, Article row, String destination,
            double quantity, String shelf, boolean last) {
        this.screen = screen;
        this.row = row;
        this.destination = destination;
        this.quantity = quantity;
        this.shelf = shelf;
        this.last = last;
    }

    @Override
    public final void onResponse(String response) {
        boolean isZeroed;
        Article article = this.row;
        try {
            // A result quantity of "0.00" means the row has been reset.
            isZeroed = ((JSONObject) new JSONArray(response).get(0)).getString("Result").split("\\|")[1].equals("0.00");
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }
        ArticleCheckFragment articleCheckFragment = this.screen;
        String destination = this.destination;
        boolean isBackorder = true;
        if (isZeroed) {
            AppUtils.showMessage(articleCheckFragment.messageLayout, "Azzeramento " + article.code.trim() + " Effettuato.", -1, android.R.color.holo_green_dark);
            if (article.imeiStatus != -1) {
                // When the user text equals "DA BACKORDER" the IMEI entries are deleted under the
                // article's group id, otherwise under the current movement id.
                isBackorder = AppConfig.currentUser.getText().equals("DA BACKORDER");
            } else {
                ArticleCheckFragment.printLabels(articleCheckFragment, false, true);
                return;
            }
        } else {
            // At level 2 the toast also names the shelf the row was loaded onto.
            if (AppConfig.level == 2) {
                String message = "Caricamento su Scaffale Effettuato. [" + articleCheckFragment.currentArticle.code.trim() + "] [" + AppConfig.formatAmount(this.quantity) + "] Scaffale: " + this.shelf;
                AppUtils.showToast(articleCheckFragment.mainActivity, message);
            } else {
                AppUtils.showToast(articleCheckFragment.mainActivity, "Caricamento Riga Effettuato. [" + articleCheckFragment.currentArticle.code.trim() + "] [" + AppConfig.formatAmount(this.quantity) + "]");
            }
            AppUtils.setScannerActive(articleCheckFragment.mainActivity, true);
            ArticleCheckFragment.printLabels(articleCheckFragment, !this.last, true);
            return;
        }
        if (isBackorder) {
            ArticleCheckFragment.deleteImei(articleCheckFragment, article.groupId.trim(), destination);
        } else {
            ArticleCheckFragment.deleteImei(articleCheckFragment, AppUtils.getMovId(), destination);
        }
    }
}
