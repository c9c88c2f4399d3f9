/*
 * Turns the server's reply to a barcode submission into a result for ActivityBarcodeNoArt, then
 * finishes the activity. Both branches parse the same shape, a JSON array whose first object holds
 * RetValue and RetDescr, and differ only in result codes. For success, server error and parse
 * failure, mode 0 uses 4, 5 and 6, and any other mode uses 0, 1 and 2.
 */
package app.melmetro;

import com.android.volley.Response;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ActivityBarcodeNoArt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class MelmetroResponseHandler2 implements Response.Listener<String> {

    public final int mode;
    public final ActivityBarcodeNoArt activity;
    /**
     * Returned to the caller under "Message" on success; on a server error, RetDescr is sent in
     * its place.
     */
    public final String message;

    public MelmetroResponseHandler2(ActivityBarcodeNoArt activityBarcodeNoArt, String message, int mode) {
        this.mode = mode;
        this.activity = activityBarcodeNoArt;
        this.message = message;
    }

    @Override
    public void onResponse(String Response) {
        switch (mode){
            case 0:
                try {

                    JSONArray array = new JSONArray(Response);
                    // Only the first object is read. An empty array makes getJSONObject(0) throw
                    // JSONException, which ends in the parse-failure code.
                    JSONObject obj = array.getJSONObject(0);
                    String retValue = obj.getString("RetValue");
                    String retDescr = obj.getString("RetDescr");

                    // Any RetValue other than the string "0", such as "1" or "-1", counts as an
                    // error.
                    if (retValue.equals("0")) {

                        //Success
                        activity.getIntent().putExtra("Message", message);
                        activity.getIntent().putExtra("BarcodeToAdd", activity.barcode);
                        // The extras go into the activity's own launch intent, which is then
                        // handed back as the result data.
                        activity.setResult(4, activity.getIntent());

                    } else {

                        //Error
                        activity.getIntent().putExtra("Message", retDescr);
                        activity.setResult(5, activity.getIntent());

                    }
                    activity.finish();

                } catch (JSONException exception) {

                    // Parse failures set a code without an intent, so no Message or BarcodeToAdd
                    // extra is returned.
                    exception.printStackTrace();
                    activity.setResult(6);
                    activity.finish();

                }
                break;
            default:
                try {

                    JSONArray array = new JSONArray(Response);
                    JSONObject obj = array.getJSONObject(0);
                    String retValue = obj.getString("RetValue");
                    String retDescr = obj.getString("RetDescr");

                    if (retValue.equals("0")) {

                        //Success
                        activity.getIntent().putExtra("Message", message);
                        activity.getIntent().putExtra("BarcodeToAdd", activity.barcode);
                        // Same success path as mode 0, but with result code 0 instead of 4.
                        activity.setResult(0, activity.getIntent());

                    } else {

                        //Error
                        activity.getIntent().putExtra("Message", retDescr);
                        activity.setResult(1, activity.getIntent());

                    }
                    activity.finish();

                } catch (JSONException exception) {

                    exception.printStackTrace();
                    activity.setResult(2);
                    activity.finish();

                }
                break;
        }
    }
}
