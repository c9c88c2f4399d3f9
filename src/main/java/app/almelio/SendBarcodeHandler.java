/*
 * Handles server replies to sending a scanned code from the IMEI/barcode screen, with mode
 * choosing how the reply is read. Mode 2 reads a JSON array and, on RetValue "0", confirms the
 * barcode, clears the input, restarts the scanner if its switch is on and reloads the barcode
 * list. Mode 0 reads a single JSON object and, on "0", passes the code to insertAlias. Any other
 * mode extracts Result, RetDesc and RetValue and leaves the decision to an ActivityAddImeiBarcode
 * helper chosen by the text of AppConfig.currentUser.
 */
package app.almelio;

import app.core.AppConfig;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.melraren.oasispunta.ActivityAddImeiBarcode;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SendBarcodeHandler implements Response.Listener<String>, Response.ErrorListener
{
    public final ActivityAddImeiBarcode barcodeActivity;
    public final String barcode;
    public final int mode;

    public SendBarcodeHandler(ActivityAddImeiBarcode a, String b, int i)
    {
        barcodeActivity = a;
        barcode         = b;
        mode            = i;
    }

    @Override
    public void onResponse(String response)
    {
        ActivityAddImeiBarcode a = barcodeActivity;

        String s = barcode;

        switch (mode)
        {
            // Keys missing from the first element stay empty, and a missing RetValue falls back to
            // Result; an empty array leaves all three empty. This branch reads the key RetDesc,
            // while modes 2 and 0 read RetDescr.
            default: try { JSONArray jsonResult = new JSONArray(response); String retValue = ""; String retDescr = ""; String result = ""; if (jsonResult.length() > 0) { JSONObject item = jsonResult.getJSONObject(0); if (item.has("Result")) { result = item.getString("Result"); } if (item.has("RetDesc")) { retDescr = item.getString("RetDesc"); } if (item.has("RetValue")) { retValue = item.getString("RetValue"); } else { retValue = result; } }
                // In MELMETRO IN USCITA and MELMETRO PREBOLLE the description is passed on as
                // well; the other two helpers receive only the value.
                if ( AppConfig.currentUser.getText().equals("MELMETRO IN USCITA") ) { ActivityAddImeiBarcode.addImeiIfCodeA01( a, s, retValue, retDescr ); } else if ( AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE") ) { ActivityAddImeiBarcode.addImeiIfCodeZero( a, s, retValue, retDescr ); } else if ( AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI") ) { ActivityAddImeiBarcode.addImeiIfNotEmpty( a, s,retValue); } else { ActivityAddImeiBarcode.addImeiIfEmpty( a, s, retValue); } } catch (JSONException e) { e.printStackTrace(); } return;

            // Unlike the default branch, a missing key or an empty array throws here and is only
            // logged, so the user sees no message.
            case 2: try { JSONArray jsonResponse = new JSONArray(response); JSONObject retValue = jsonResponse.getJSONObject(0); String value = retValue.getString("RetValue"); String descr = retValue.getString("RetDescr"); if (value.equals("0")) { String lastBarcodeInserted = String.format("Barcode aggiunto correttamente. [%s] [%s]", a.artLongImei, s); AppUtils.showMessage(a.messageContainer, lastBarcodeInserted,-1, android.R.color.holo_green_dark); a.imeiInput.setText(""); if (a.scannerSwitch.isChecked()) { a.startScanner(); } a.loadBarcodes(0); } else { AppUtils.showMessage(a.messageContainer, descr + " [" + a.artLongImei + "]" + " [" + s + "]", 0, android.R.color.holo_red_dark); a.imeiInput.setText(""); } } catch (JSONException e) { e.printStackTrace(); } return;

            case 0:
                // A non-zero RetValue shows the server's description with article and code and
                // clears the input. Parse errors in this mode, unlike mode 2, are reported on
                // screen.
                try { JSONObject jsonObject = new JSONObject(response); String retValue = jsonObject.getString("RetValue"); String retDescr = jsonObject.getString("RetDescr"); if (retValue.equals("0")) { a.insertAlias(s);
                }
                else { AppUtils.showMessage(a.messageContainer, retDescr + " [" + a.artLongImei + "]" + " [" + s + "]", 0, android.R.color.holo_red_dark); a.imeiInput.setText(""); } } catch (JSONException e) { String errorString = "Errore durante il parsing [sendBarcode]. [" + a.artLongImei + "] [" + s + "]"; AppUtils.showMessage(a.messageContainer, errorString, 0, android.R.color.holo_red_dark); e.printStackTrace(); }
        }
    }

    @Override
    public void onErrorResponse(VolleyError result)
    {
        // Mode 1 names the sendBarcode call in its message. Every other mode, including 0 and 2,
        // reports a failure adding an IMEI code.
        switch (mode)
        {
            case 1: result.printStackTrace(); String forSendBarcode = String.format("Errore durante la chiamata [sendBarcode]. [%s] [%s]", barcodeActivity.artLongImei, barcode); AppUtils.showMessage(barcodeActivity.messageContainer, forSendBarcode,0, android.R.color.holo_red_dark); return;

            default:
                result.printStackTrace(); AppUtils.showMessage(barcodeActivity.messageContainer, "Errore durante l''aggiunta del codice IMEI. [" + barcodeActivity.artLongImei + "] [" + barcode + "]", 0, android.R.color.holo_red_dark); }
    }
}
