/*
 * Volley error callback of one delete request: it prints the stack trace and shows an error
 * message in the screen's message container through AppUtils.showMessage.
 */
package app.adapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.almelio.AppUtils;

/**
 * Error of a delete request of the IMEI/barcode screen (ItemClickListener2 4 and 5): kind 0 a
 * barcode, kind 1 an IMEI. The list stays as it is.
 */
public final class DeleteErrorListener implements Response.ErrorListener {
    public final ImeiScanContext adapter;
    public final String code;
    public final int kind;

    public DeleteErrorListener(ImeiScanContext adapter, String code, int kind) {
        this.adapter = adapter;
        this.code = code;
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // Any kind other than 0 is reported as DeleteImei. Example: kind 0 with code "123" gives
        // "Errore durante la chiamata. [DeleteBarcode] [123]".
        String call = kind == 0 ? "DeleteBarcode" : "DeleteImei";
        AppUtils.showMessage(adapter.activity.messageContainer, "Errore durante la chiamata. [" + call + "] [" + code + "]", 0, android.R.color.holo_red_dark);
    }
}
