/*
 * Fills the barcode screen's article list from the server's LoadArticoli reply, and closes that
 * screen with a result code when the request fails. onResponse turns each JSON object into an
 * ArticleRecord and adds it to the activity's shared items list through
 * ActivityBarcodeNoArt.addUniqueItem. It then installs a fresh MultiTypeAdapter on the activity's
 * RecyclerView. The same instance serves as listener and error listener, and mode matters only on
 * errors.
 */
package app.melmetro;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ActivityBarcodeNoArt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.MultiTypeAdapter;
import app.almelio.AppUtils;

//This class handles the response received after 'LoadArticoli'
public final class ArticlesLoadHandler implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Picks the result code set on a network error: 1 gives 7, and any other value gives 3.
     */
    public final int mode;
    public final ActivityBarcodeNoArt activity;

    public ArticlesLoadHandler(ActivityBarcodeNoArt activityBarcodeNoArt, int mode) {
        this.mode = mode;
        this.activity = activityBarcodeNoArt;
    }

    @Override
    public void onResponse(String Response) {

        try {

            // A reply that is not a JSON array throws here, before the list is touched, so the old
            // items stay on screen.
            JSONArray array = new JSONArray(Response);

            //Cleaning list before adding.
            activity.items.clear();

            // getString throws when any of the five keys is missing, which ends the loop. The
            // cleared list then keeps only the objects read so far, and the adapter is not
            // replaced.
            for (int i = 0; i < array.length(); i++) {

                JSONObject obj = array.getJSONObject(i);
                String code = obj.getString("artCodice");
                String brand = obj.getString("artMarchio");
                String articleCode = obj.getString("CodArticolo");
                String description = obj.getString("Descrizione");
                String uniqueCode = obj.getString("artCodiceUnico");

                ArticleRecord item = new ArticleRecord();
                item.code = code;
                item.brand = brand;
                item.articleCode = articleCode;
                item.description = description;
                item.uniqueCode = uniqueCode;

                ActivityBarcodeNoArt.addUniqueItem(item, activity.items);

            }

            //Building the final list.
            activity.recyclerView.setAdapter(new MultiTypeAdapter(activity.items, activity.activity));


        } catch (JSONException exception) {

            // Reports the parse failure in red on the current activity's message layout.
            AppUtils.showMessage(AppUtils.currentActivity.messageLayout, "Errore durante il parsing di [LoadArticoli].", 0, android.R.color.holo_red_dark);
            exception.printStackTrace();

        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (mode) {
            case 1:
                error.printStackTrace();
                activity.setResult(7);
                activity.finish();
                break;
            default:
                error.printStackTrace();
                activity.setResult(3);
                activity.finish();
                break;
        }
    }
}
