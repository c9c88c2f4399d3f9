/*
 * Handles Volley string responses for two IMEI-related calls, with the mode fixed by the
 * constructor. Mode 0, for a PickingFragment, reads a JSON object whose RetValue of "1" turns on
 * IMEI entry for the current row, and then continues with the step named by action. Mode 2, for an
 * ArticleFragment, reads a JSON array whose first element's Result is empty on success. On success
 * it either sends the quantity or clears the article, and on any error text it re-enables the
 * action buttons.
 */
package app.picking;

import com.android.volley.Response;
import android.text.TextUtils;
import android.view.View;

import app.transfer.ArticleFragment;
import app.almelio.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestHandler implements Response.Listener<String> {
    /**
     * Only 0 is tested, so mode 2 from the ArticleFragment constructor falls to the default
     * branch.
     */
    public final int mode;
    /**
     * A PickingFragment in mode 0 and an ArticleFragment otherwise, cast by mode in onResponse.
     */
    public Object payload;
    /**
     * In mode 0, 1 starts lot entry and 2 validates the IMEI and finishes loading; in mode 2 it is
     * forwarded to sendQuantity.
     */
    public int action;
    /**
     * The IMEI string in both modes; mode 0 uses it only when action is 2.
     */
    public Object target;

    public RequestHandler(ArticleFragment articleFragment, String arg, int mode) {
        this.mode = 2;
        this.payload = articleFragment;
        this.target = arg;
        this.action = mode;
    }

    public RequestHandler(int arg, PickingFragment articoloSearchActivity, String arg2) {
        this.mode = 0;
        this.payload = articoloSearchActivity;
        this.action = arg;
        this.target = arg2;
    }

    @Override
    public void onResponse(String response) {
        switch(this.mode) {
            case 0: {
                PickingFragment activity = (PickingFragment)this.payload;
                try {
                    JSONObject json = new JSONObject(response);
                    // getString throws when RetValue is missing, which takes the parse-error path;
                    // any value other than "1" leaves the IMEI controls as they are.
                    if(json.getString("RetValue").equals("1")) {
                        activity.currentRow.imeiRequired = true;
                        activity.imeiGrid.setVisibility(View.VISIBLE);
                        activity.imeiField.requestFocus();
                        activity.imeiButton.setVisibility(View.VISIBLE);
                        activity.lockQuantity();
                    }
                }
                catch(JSONException e) {
                    AppUtils.showMessage(activity.rootView, "Errore durante il parsing di CheckImeiArticolo", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    return;
                }

                // Reached only when parsing succeeded, whatever RetValue was; action values other
                // than 1 and 2 do nothing.
                switch(this.action) {
                    case 1: {
                        PickingFragment.startLotti(activity);
                        break;
                    }
                    case 2: {
                        activity.isValidImei((String)this.target);
                        activity.afterArticleLoaded();
                        break;
                    }
                }

                return;
            }
            default: {
                ArticleFragment fragment = ((ArticleFragment)this.payload);
                int duration = -1;
                String imei = (String)this.target;
                try {
                    JSONArray array = new JSONArray(response);
                    // Result stays empty when the array is empty or its first element lacks the
                    // key, and both cases count as success below.
                    String result = "";
                    if(array.length() > 0) {
                        JSONObject first = array.getJSONObject(0);
                        if(first.has("Result")) {
                            result = first.getString("Result");
                        }

                        if(first.has("RetDesc")) {
                            first.getString("RetDesc");
                        }
                    }

                    if(TextUtils.isEmpty(((CharSequence)result))) {
                        AppUtils.showMessage(fragment.rootLayout, "IMEI aggiunto correttamente. [" + fragment.currentArticle.code.trim() + "] [" + imei + "]", duration, android.R.color.holo_green_dark);
                        fragment.imeiInput.setText("");
                        // When imeiStatus is neither "1" nor "3", the quantity is sent at once
                        // with the stored action and the article is kept; for "1" or "3" the
                        // article is cleared, and the scanner restarts with request 7 when
                        // switchSecond is checked.
                        if(!fragment.currentArticle.imeiStatus.equals("1")) {
                            if(!fragment.currentArticle.imeiStatus.equals("3")) {
                                fragment.sendQuantity(this.action, true);
                                return;
                            }
                        }
                        fragment.clearArticle();
                        if(fragment.switchSecond.isChecked()) {
                            ArticleFragment.startScanner(fragment, 7);
                        }

                        return;
                    }
                    // Any non-empty Result is shown as the error text, and the buttons are
                    // re-enabled so the user can retry.
                    AppUtils.showMessage(fragment.rootLayout, result + "\n [" + fragment.currentArticle.code.trim() + "] [" + imei + "]", 0, android.R.color.holo_red_dark);
                    fragment.enableActionButtons();
                }
                catch(JSONException e) {
                    AppUtils.showMessage(fragment.rootLayout, "Errore durante il parsing della chiamata IMEI. [" + fragment.currentArticle.code.trim() + "] [" + imei + "]", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    fragment.enableActionButtons();
                }
                return;
            }
        }
    }
}
