/*
 * Serves as the single callback object for the IMEI/barcode screen. It is the Volley success and
 * error listener, the Bluetooth data listener and the pull-to-refresh listener, and every action
 * works on the fields of the wrapped ActivityAddImeiBarcode. The mode given at construction
 * changes only error handling: every success response takes the same count-appending path. Refresh
 * and scanned data branch on the activity's inputMode instead.
 */
package app.almelio;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.melraren.oasispunta.ActivityAddImeiBarcode;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.bluetooth.DataListener;

import org.json.JSONArray;
import org.json.JSONException;

public final class BarcodeTaskHandler implements Response.Listener<String>, Response.ErrorListener, DataListener, SwipeRefreshLayout.OnRefreshListener
{
    public final ActivityAddImeiBarcode barcodeActivity;
    public final int mode; // 0: imeiListLoad | 1: imeiTitle | 2: barcodeListLoad | 3: addBarcode

    public BarcodeTaskHandler(ActivityAddImeiBarcode a, int i)
    {
        barcodeActivity = a;
        mode            = i;
    }

    /**
     * Pull-to-refresh reloads whichever list matches the current input type, passing -1 to the
     * loader.
     */
    @Override
    public void onRefresh() { if (barcodeActivity.inputMode == ScanType.Imei) { barcodeActivity.loadImeiList(-1); } else { barcodeActivity.loadBarcodes(-1); } }

    @Override
    public void onErrorResponse(VolleyError result)
    {
        // Modes 1 and 3 only show a red message. Mode 2, mode 0 and any other value (through
        // default) also stop the refresh spinner and put focus back on the input field.
        switch (mode)
        {
            case 1:
                result.printStackTrace(); String message = "Errore durante la chiamata di settxtTitleImei";
                AppUtils.showMessage(barcodeActivity.messageContainer, message,0, android.R.color.holo_red_dark );
                return;

            case 2:
                result.printStackTrace(); String message2 = "Errore durante il caricamento della lista Barcode. [" + barcodeActivity.artLongImei + "]";
                AppUtils.showMessage(barcodeActivity.messageContainer, message2, 0, android.R.color.holo_red_dark);
                barcodeActivity.refreshLayout.setRefreshing(false);
                barcodeActivity.imeiInput.requestFocus();
                return;

            case 3:
                result.printStackTrace(); String forBarcode = "Errore durante l''aggiunta del Barcode. [" + barcodeActivity.artLongImei + "] [" + barcodeActivity.imeiInput.getText().toString() + "]";
                AppUtils.showMessage(  barcodeActivity.messageContainer, forBarcode, 0, android.R.color.holo_red_dark);
                return;

            default:
                result.printStackTrace(); String message3 = "Errore durante il caricamento della lista IMEI. [" + barcodeActivity.artLongImei + "]";
                AppUtils.showMessage(barcodeActivity.messageContainer, message3, 0, android.R.color.holo_red_dark);
                barcodeActivity.refreshLayout.setRefreshing(false);
                barcodeActivity.imeiInput.requestFocus();
        }
    }

    /**
     * Scanner input is trimmed before use, so "  123 " is handled as "123", and a blank or
     * whitespace-only read triggers no call. In Imei mode the value is inserted directly;
     * otherwise it goes through checkBarcode first.
     */
    @Override
    public void onDataReceived(String barcode)
    { if (!barcode.trim().equals("")) { if (barcodeActivity.inputMode == ScanType.Imei) { barcodeActivity.insertImei(barcode.trim()); } else { barcodeActivity.checkBarcode(barcode.trim()); } } }

    /**
     * The body must parse as a JSON array, and only its length is used. The count is appended to
     * the existing header text against requiredQuantity, so 3 elements with quantity 5 give "Imei
     * Inseriti: 3 su 5". A parse failure leaves the header unchanged and shows an error.
     */
    @Override
    public void onResponse(String imeiString)
    { try { JSONArray imeiDataArray = new JSONArray(imeiString); barcodeActivity.headerText.setText(barcodeActivity.headerText.getText().toString() + "Imei Inseriti: " + imeiDataArray.length() + " su " + barcodeActivity.requiredQuantity); }
    catch (JSONException e) { AppUtils.showMessage(barcodeActivity.messageContainer, "Errore durante il parsing di settxtTitleImei", 0, android.R.color.holo_red_dark); e.printStackTrace(); } }
}
