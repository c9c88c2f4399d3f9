/*
 * Handles Volley results for an ArticleCheckFragment, one instance per request, with the int kind
 * fixed at construction choosing the branch in both callbacks. On errors it logs the stack trace
 * and shows a red message; kinds 0 and 1 also re-enable the quantity buttons, and kind 4 goes on
 * to label printing. On success, kind 3 reads a reset result and then prints labels, while any
 * other kind turns a JSON array of locations into DetailRow items for the fragment's location list
 * and shows or hides the location grid.
 */
package app.almelio;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ListAdapter;
import app.melmetro.DetailRow;

public final class ApiResponseHandler implements Response.ErrorListener, Response.Listener<String> {
    /**
     * Chosen by the caller; in each switch, values not listed there fall to the default branch.
     */
    public final int kind;
    public final ArticleCheckFragment activity;

    public ApiResponseHandler(ArticleCheckFragment activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 0: {
                error.printStackTrace();
                // Restores the quantity buttons so the fragment is usable again after the failed
                // call.
                activity.enableQuantityButtons();
                AppUtils.showMessage(activity.messageLayout, "Errore durante la chiamata setTipologiaRAEE.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }
            case 1: {
                error.printStackTrace();
                AppUtils.showMessage(activity.messageLayout, "Errore durante la chiamata setRaeeRiga.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                activity.enableQuantityButtons();
                break;
            }
            case 2: {
                error.printStackTrace();
                AppUtils.showMessage(activity.messageLayout, "Errore durante la chiamata RemoveRow.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }
            case 4: {
                error.printStackTrace();
                AppUtils.showMessage(activity.messageLayout, "Errore durante il Reset degli IMEI. [" + activity.currentArticle.code + "]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                // Label printing still runs after a failed reset, just as it does after a
                // successful one in onResponse.
                ArticleCheckFragment.printLabels(activity, false, true);
                break;
            }
            default: {
                error.printStackTrace();
                AppUtils.showMessage(activity.messageLayout, "Errore durante la procedura GetLocazioniReal.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            }
        }
    }
    @Override
    public void onResponse(String response) {
        switch (kind) {
            case 3: {
                try {
                    JSONArray json = new JSONArray(response);
                    // Only the first element is read; an empty array makes getJSONObject(0) throw,
                    // which ends in the catch below.
                    JSONObject n = json.getJSONObject(0);
                    String result = n.getString("Result");

                    // Any Result other than "0" shows no message and skips printLabels.
                    if (result.equals("0")) {
                        AppUtils.showMessage(activity.messageLayout, "Pulizia Imei " +
                                "su articolo Completa. [" + activity.currentArticle.code.trim() + "]", Toast.LENGTH_SHORT, android.R.color.holo_green_dark);

                        ArticleCheckFragment.printLabels(activity, false, true);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il Reset degli IMEI. [" + activity.currentArticle.code + "]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    ArticleCheckFragment.printLabels(activity, false, true);
                }
                break;
            }
            default: {
                try {
                    JSONArray array = new JSONArray(response);

                    ArrayList<DetailRow> items = new ArrayList<>();

                    // An empty array hides the grid and leaves the previous adapter in place; a
                    // non-empty one replaces the adapter with freshly built rows.
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            // These four keys are required: getString throws JSONException when
                            // one is missing, which drops the whole response rather than just that
                            // row.
                            String artCodice = obj.getString("artCodice");
                            String lczScaffale = obj.getString("lczScaffale");
                            String ultimaData = obj.getString("UltimaData");
                            String lczCliente = obj.getString("lczCliente");

                            // Accepts comma decimals, so "12,5" is parsed as 12.5. A non-numeric
                            // value throws NumberFormatException, which the catch below handles
                            // like a parse error.
                            double lczQtaDisp = Double.parseDouble(obj.optString("lczQtaDisp", "0").replace(',', '.'));
                            double inPrelievo = Double.parseDouble(obj.optString("inPrelievo", "0").replace(',', '.'));
                            double dispMag = Double.parseDouble(obj.optString("DispMag", "0").replace(',', '.'));
                            double giacMag = Double.parseDouble(obj.optString("GiacMag", "0").replace(',', '.'));
                            double artSottoscorta = Double.parseDouble(obj.optString("artSottoscorta", "0").replace(',', '.'));
                            // A missing tsfCodice becomes an empty string instead of failing the
                            // row.
                            String tsfCodice = obj.optString("tsfCodice", "");

                            items.add(new DetailRow(artCodice, lczScaffale, lczQtaDisp, ultimaData, lczCliente, inPrelievo, dispMag, giacMag, tsfCodice, artSottoscorta));
                        }

                        activity.locationList.setAdapter(new ListAdapter(activity.getActivity(), items, 1));
                        activity.locationGrid.setVisibility(View.VISIBLE);
                    } else {
                        activity.locationGrid.setVisibility(View.GONE);
                    }
                } catch (JSONException | NumberFormatException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il parsing di GetLocazioniReal.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
            }
        }
    }
}
