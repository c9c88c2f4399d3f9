/*
 * Handles Volley string replies, Volley errors and activity results for one
 * ArticleMovementFragment, with the integer kind fixed at construction choosing which branch runs.
 * Callers build separate instances for each role. For example, DialogClickHandler passes kind 1 as
 * the response listener and kind 2 as the error listener of the same request. Response branches
 * parse the body as a JSON array and update the fragment's article fields, result list or form.
 * Error branches print the stack trace and show a red message on the fragment's root view.
 * onActivityResult ignores kind and only reacts to a scanned article code.
 */
package app.handlers;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ListAdapter;
import app.melmetro.DetailRow;
import app.almelio.AppUtils;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Response, error and activity-result callbacks for ArticleMovementFragment;
 * kind selects which request or result is being handled.
 */
public final class ArticleResponseHandler implements ActivityResultCallback<ActivityResult>, Response.Listener<String>, Response.ErrorListener {

    /**
     * Selects the branch. onResponse handles 1, 5 and everything else as location loading.
     * onErrorResponse handles 2, 3, 4, 6 and everything else as the location error.
     */
    public final int kind;
    /**
     * Fragment whose views, article and helper methods every branch reads or changes; it must be
     * non-null, because each branch dereferences it without a check.
     */
    public final ArticleMovementFragment screen;

    public ArticleResponseHandler(ArticleMovementFragment screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public void onResponse(String response) {
        switch (kind) {
            case 1: { // clear-article
                ArticleMovementFragment f = screen;
                try {
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject row = arr.getJSONObject(i);
                        String result = row.getString("Result");
                        // RetDesc is read and discarded, but getString still throws JSONException
                        // when the key is absent, so a row without it ends in the catch below.
                        row.getString("RetDesc");
                        // Only a Result of exactly "0" counts as success. Success shows a green
                        // message and resets the form; any other value shows a red message and
                        // leaves the form as it is. One message is shown per row, so a reply with
                        // several rows shows several messages.
                        if (result.equals("0")) {
                            AppUtils.showMessage(f.rootView,
                                "Azzeramento Quantita Articolo [" + f.article.code.trim() + "] Riuscito.",
                                -1, android.R.color.holo_green_dark);
                            f.resetForm();
                        } else {
                            AppUtils.showMessage(f.rootView,
                                "Azzeramento Quantita Articolo [" + f.article.code.trim() + "] Non Riuscito.",
                                -1, android.R.color.holo_red_dark);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body shows only the parse message; the article and form keep
                    // their state.
                    AppUtils.showMessage(f.rootView,
                        "Errore durante il Parsing di ClearArticolo Crea Mov.", 0,
                        android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            case 5: { // article stock quantities
                ArticleMovementFragment f = screen;
                try {
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject row = arr.getJSONObject(i);
                        // Quantities arrive as strings with a comma decimal separator and are
                        // converted before parsing. For example, "12,5" becomes "12.5" and then
                        // 12.5.
                        String giac = row.getString("GiacMag");
                        String disp = row.getString("DispMag");
                        String spuntata = row.getString("QtaSpuntata");
                        int imei = row.getInt("ObbImei");
                        f.article.stockQuantity = Double.parseDouble(giac.replace(",", "."));
                        f.article.availableQuantity = Double.parseDouble(disp.replace(",", "."));
                        f.article.quantity = Double.parseDouble(spuntata.replace(",", "."));
                        f.article.imeiMode = imei;
                        // Runs once per row after that row's values are stored, so with several
                        // rows the article ends up holding the last row's quantities.
                        ArticleMovementFragment.loadLocations(f);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(f.rootView,
                        "Errore durante il Parsing di Load Causali Crea Mov.", 0,
                        android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            default: { // load locations for article
                ArticleMovementFragment f = screen;
                try {
                    JSONArray arr = new JSONArray(response);
                    ArrayList<DetailRow> list = new ArrayList<>();
                    // An empty array hides the quantity grid and keeps the previous adapter;
                    // showArticle runs in both cases.
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject row = arr.getJSONObject(i);
                            String artCode = row.getString("artCodice");
                            String shelf = row.getString("lczScaffale");
                            // Text fields use optString, which yields "" when the key is missing.
                            // Numeric fields default to "0", so a missing quantity becomes 0.0,
                            // while "3,25" becomes 3.25.
                            String lastDate = row.optString("UltimaData");
                            String customer = row.optString("lczCliente");
                            double d = Double.parseDouble(row.optString("lczQtaDisp", "0").replace(',', '.'));
                            double melmetro = Double.parseDouble(row.optString("inPrelievo", "0").replace(',', '.'));
                            double dispMag = Double.parseDouble(row.optString("DispMag", "0").replace(',', '.'));
                            double giacMag = Double.parseDouble(row.optString("GiacMag", "0").replace(',', '.'));
                            double sottoScorta = Double.parseDouble(row.optString("artSottoscorta", "0").replace(',', '.'));
                            String salesOrder = row.optString("tsfCodice", "");
                            list.add(new DetailRow(artCode, shelf, d, lastDate,
                                customer, melmetro, dispMag, giacMag, salesOrder, sottoScorta));
                        }
                        // Each reply replaces the adapter with a new one built from this reply's
                        // rows only.
                        f.resultList.setAdapter(new ListAdapter(f.getActivity(), list, 1));
                        f.quantityGrid.setVisibility(View.VISIBLE);
                    } else {
                        f.quantityGrid.setVisibility(View.GONE);
                    }
                    f.showArticle();
                } catch (JSONException | NumberFormatException e) {
                    AppUtils.showMessage(f.rootView,
                        "Errore durante il parsing di GetLocazioni.", 0,
                        android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 2: // clear post
                // Error branches for kinds 2, 4, 6 and default differ only in the message text.
                error.printStackTrace();
                AppUtils.showMessage(screen.rootView,
                    "Errore durante la chiamata di ClearArticolo Crea Mov.", 0, android.R.color.holo_red_dark);
                return;
            case 3: { // send update
                ArticleMovementFragment f = screen;
                error.printStackTrace();
                AppUtils.showMessage(f.rootView,
                    "Errore durante la chiamata della SendArticolo.", 0, android.R.color.holo_red_dark);
                // networkResponse is null when no reply arrived (timeout, no connection), so the
                // server's text is shown only when there is one.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // The body bytes are decoded with the platform default charset and shown as a
                    // toast.
                    String raw = new String(error.networkResponse.data);
                    AppUtils.showToast(f.activity, raw);
                }
                // The send error is the only error branch that re-enables the navigation buttons.
                f.enableNavButtons();
                return;
            }
            case 4: // article search
                error.printStackTrace();
                AppUtils.showMessage(screen.rootView,
                    "Errore durante la chiamata della ricerca articoli.", 0, android.R.color.holo_red_dark);
                return;
            case 6: // load causals post
                error.printStackTrace();
                AppUtils.showMessage(screen.rootView,
                    "Errore durante la chiamata di Load Causali Crea Mov.", 0, android.R.color.holo_red_dark);
                return;
            default:
                error.printStackTrace();
                AppUtils.showMessage(screen.rootView,
                    "Errore durante la procedura GetLocazioni.", 0, android.R.color.holo_red_dark);
                return;
        }
    }

    @Override
    public void onActivityResult(ActivityResult ar) {
        // Only result code 3 is acted on; any other code, including a cancelled launch, is
        // ignored.
        if (ar.getResultCode() != 3) return;
        Intent data = ar.getData();
        if (data == null) return;
        String scanned = data.getStringExtra("ArticoloScelto");
        // A missing or empty "ArticoloScelto" extra starts no search; otherwise the scanned text
        // is searched as given.
        if (!TextUtils.isEmpty(scanned)) {
            screen.searchArticles(scanned);
        }
    }
}
