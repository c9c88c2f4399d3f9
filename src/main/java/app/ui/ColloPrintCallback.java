/*
 * Success listener for the collo label request. kind selects how the reply is handled, close
 * chooses between closeCollo and completeArticle, and every failure path ends in enableConfirm.
 */
package app.ui;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;
import app.picking.PickingFragment;

/**
 * Reply of StampaEtichettaCollo (kind 1): once the collo label is queued, the collo is closed or
 * the article is completed; otherwise the server's text is shown and confirm is given back.
 */
public final class ColloPrintCallback implements Response.Listener<String> {
    public final PickingFragment fragment;
    public final boolean close;
    public final int kind;

    public ColloPrintCallback(PickingFragment fragment, boolean close, int kind) {
        this.fragment = fragment;
        this.close = close;
        this.kind = kind;
    }

    @Override
    public void onResponse(String response) {
        // Only kind 1 is handled; any other kind ignores the reply and leaves confirm as it was.
        switch (kind) {
            case 1:
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing RetValue throws JSONException and ends in the catch below, like an
                    // unreadable reply.
                    if (obj.getString("RetValue").equals("0")) {
                        if (close) {
                            fragment.closeCollo();
                        } else {
                            fragment.completeArticle();
                        }
                    } else {
                        // optString gives empty text when RetDescr is missing, so the message may
                        // be blank.
                        AppUtils.showMessage(fragment.rootView, obj.optString("RetDescr"), 0, android.R.color.holo_red_dark);
                        fragment.enableConfirm();
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(fragment.rootView, "Errore durante il parsing di StampaEtichettaCollo", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    fragment.enableConfirm();
                }
                return;
        }
    }
}
