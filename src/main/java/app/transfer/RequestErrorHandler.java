/*
 * Handles failed network calls from ArticleFragment by mode: mode 0 is the delete-all-IMEIs call,
 * and any other mode is the row-insert call.
 */
package app.transfer;

import app.almelio.AppUtils;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.handlers.StringUtils;

public final class RequestErrorHandler implements Response.ErrorListener {

    public final int mode;
    public final ArticleFragment owner;

    public RequestErrorHandler(ArticleFragment fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (mode) {
            case 0:
                // This mode shows only a message and leaves the action buttons as they are, unlike
                // the other mode.
                error.printStackTrace();
                ArticleFragment f1 = this.owner;
                AppUtils.showMessage(f1.rootLayout,
                        "Errore durante la chiamata di DeleteAllImeis.",
                        0, android.R.color.holo_red_dark);
                return;
            default:
                error.printStackTrace();
                ArticleFragment f2 = this.owner;
                LinearLayout layout = f2.rootLayout;
                StringBuilder sb = new StringBuilder();
                sb.append("Errore chiamata in SendInsRiga [");
                // The message ends with the article's long code and a closing bracket, appended
                // through StringUtils.
                AppUtils.showMessage(layout, StringUtils.appendAndBuild(f2.currentArticle.longCode, sb, "]"),
                        0, android.R.color.holo_red_dark);
                // Makes the action buttons usable again after the failed row insert.
                f2.enableActionButtons();
                return;
        }
    }
}
