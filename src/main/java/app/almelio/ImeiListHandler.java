/*
 * Builds the list on the IMEI/barcode screen from a server JSON array. Mode 0 turns each element's
 * "Result" string into a barcode list. Any other mode turns "mmmId"/"mmmImei" pairs into ImeiItem
 * objects. On success, a new ImeiScanContext adapter with a vertical LinearLayoutManager replaces
 * the recycler view's adapter, the header is rewritten for the article, the refresh spinner stops
 * and focus returns to the input field.
 */
package app.almelio;

import app.core.AppConfig;
import com.android.volley.Response;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melraren.oasispunta.ActivityAddImeiBarcode;

import app.adapter.ImeiScanContext;
import app.core.ImeiItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImeiListHandler implements Response.Listener<String>
{
    public final int mode; // 0: barcode list | other: IMEI list

    public final ActivityAddImeiBarcode barcodeActivity;

    /**
     * Quantity handed to each adapter this handler builds.
     */
    public final int count;

    /**
     * Argument order differs from field order: the count comes second and the mode third.
     */
    public ImeiListHandler(ActivityAddImeiBarcode a, int defaultCount, int i)
    {
        mode = i;
        barcodeActivity = a;

        count = defaultCount;
    }

    /**
     * The header is cleared before being set, so no earlier header text survives. In mode 0 a
     * parse error is only logged, and the old adapter stays in place with no message.
     */
    @Override
    public final void onResponse(String response)
    { ActivityAddImeiBarcode a = barcodeActivity; switch (mode) { case 0: try { JSONArray jsonResult = new JSONArray(response); ArrayList<String> barArray = new ArrayList<>(); for (int i = 0; i < jsonResult.length(); i++) { JSONObject item = jsonResult.getJSONObject(i); barArray.add(item.getString("Result")); } a.recyclerView.setLayoutManager(new LinearLayoutManager(a.activity)); a.recyclerView.setHasFixedSize(true); ImeiScanContext adapter = new ImeiScanContext(); adapter.activity = a.activity; adapter.activityContext = a.activity; adapter.quantity = count; adapter.barcodes = barArray; adapter.inputMode = a.inputMode; adapter.code = a.artImei; adapter.artLongImei = a.artLongImei; a.recyclerView.setAdapter(adapter); a.headerText.setText(""); a.headerText.setText("GESTIONE BARCODE ARTICOLO: " + "\n" + a.artLongImei); a.refreshLayout.setRefreshing(false); a.imeiInput.requestFocus(); } catch (JSONException e) { e.printStackTrace(); } return;
      // The activity's scannedImeis is cleared and refilled in place, so the adapter shares that same
      // list object.
      default: try { JSONArray jsonResult = new JSONArray(response); a.scannedImeis.clear(); ArrayList<ImeiItem> imeiArray = a.scannedImeis; for (int i = 0; i < jsonResult.length(); i++) { JSONObject item = jsonResult.getJSONObject(i); ImeiItem imeiItem = new ImeiItem(); imeiItem.id = item.getString("mmmId"); imeiItem.imei = item.getString("mmmImei"); imeiArray.add(imeiItem); } a.recyclerView.setLayoutManager(new LinearLayoutManager(a.activity)); a.recyclerView.setHasFixedSize(true); ImeiScanContext adapter = new ImeiScanContext(); adapter.activity = a.activity; adapter.imeiItems = imeiArray; adapter.activityContext = a.activity; adapter.quantity = count; adapter.artLongImei = a.artLongImei; adapter.inputMode = a.inputMode; adapter.code = a.artImei; a.recyclerView.setAdapter(adapter); a.headerText.setText(""); a.headerText.setText("GESTIONE IMEI ARTICOLO: " + a.artLongImei + "\n");
        // The header suffix depends on the text of AppConfig.currentUser. "LISTA DI PRELIEVO"
        // hands off to loadPrelievoImeiList, and "CREAZIONE CAUSALI" shows only the count. Any
        // other value shows the count against requiredQuantity, so 2 items with 4 required give
        // "Imei Inseriti: 2 su 4".
        if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) { ActivityAddImeiBarcode.loadPrelievoImeiList(a); } else if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) { a.headerText.setText(a.headerText.getText().toString() + "Imei Inseriti: " + String.valueOf(imeiArray.size())); } else { a.headerText.setText(a.headerText.getText().toString() + "Imei Inseriti: " + String.valueOf(imeiArray.size()) + " su " + a.requiredQuantity); }
        // Unlike mode 0, a parse error here is shown to the user together with the article code.
        a.refreshLayout.setRefreshing(false); a.imeiInput.requestFocus(); } catch (JSONException e) { AppUtils.showMessage(a.messageContainer, "Errore durante il parsing della lista IMEI. [" + a.artLongImei + "]", 0, android.R.color.holo_red_dark); e.printStackTrace(); } } }
}
