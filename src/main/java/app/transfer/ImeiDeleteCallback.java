/*
 * Receives the outcome of a request that deletes an article's IMEIs, and keeps the IMEI it was
 * made for so each message can name it. A transport error shows a red message and re-enables the
 * fragment's action buttons. A reply is a JSON array whose first object's Result field is "0" on
 * success; any other Result text is shown as the error.
 */
package app.transfer;

import app.almelio.AppUtils;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;

import app.handlers.StringUtils;

public final class ImeiDeleteCallback implements Response.Listener<String>, Response.ErrorListener {

    public final ArticleFragment owner;
    public final String imei;

    public ImeiDeleteCallback(ArticleFragment fragment, String imeiToDelete) {
        this.owner = fragment;
        this.imei = imeiToDelete;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        ArticleFragment fragment = this.owner;
        LinearLayout layout = fragment.rootLayout;
        StringBuilder sb = new StringBuilder();
        sb.append("Errore durante la chiamata IMEI. [");
        // The message is built through StringUtils from the prefix, the article's long code and
        // this IMEI.
        StringUtils.appendTo(fragment.currentArticle.longCode, sb, "] [");
        AppUtils.showMessage(layout, StringUtils.finishMessage(sb, this.imei, "]"), 0, android.R.color.holo_red_dark);
        fragment.enableActionButtons();
    }

    @Override
    public void onResponse(String response) {
        ArticleFragment fragment = this.owner;
        String result;
        boolean success;
        try {
            JSONArray array = new JSONArray(response);
            // An empty array or a missing Result key throws JSONException and lands in the
            // parse-error branch.
            result = array.getJSONObject(0).getString("Result");
            success = result.equals("0");
        } catch (JSONException e) {
            AppUtils.showMessage(fragment.rootLayout, "Errore durante il parsing di DeleteAllImeis.", 0, android.R.color.holo_red_dark);
            e.printStackTrace();
            return;
        }
        if (success) {
            AppUtils.showMessage(fragment.rootLayout, "IMEI cancellati correttamente. [" + this.imei.trim() + "]", 0, android.R.color.holo_green_dark);
        } else {
            AppUtils.showMessage(fragment.rootLayout, result + " [" + this.imei.trim() + "]", 0, android.R.color.holo_red_dark);
        }
    }
}
