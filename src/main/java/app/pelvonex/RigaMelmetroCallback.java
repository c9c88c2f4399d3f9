/*
 * Handles the reply to SendMelmetroRiga, the request that sends a quantity for the selected
 * article or row. The current user text picks the protocol. For "MELMETRO PREBOLLE", RetValue "0"
 * is success, "1" is a rejection shown with RetDesc, and "2" is a zeroed quantity. For other users
 * only "1" is success, reported with the selected row's number, movement and lot. Successful
 * prebolle sends go on to insertImei when the IMEI field has text, and otherwise to resetAndScan
 * with true.
 */
package app.pelvonex;

import app.core.AppConfig;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.R;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;
import app.almelio.ArticleCheckFragment;
import app.base.BaseFragment;

public final class RigaMelmetroCallback implements Response.Listener<String>, Response.ErrorListener {
   public final BaseFragment screen;
   /**
    * The quantity sent; it appears only in the messages.
    */
   public final double qta;

   public RigaMelmetroCallback(BaseFragment screen, double qta) {
      this.screen = screen;
      this.qta = qta;
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      error.printStackTrace();
      // The error path reports through ArticleCheckFragment's currentArticle and messageLayout and
      // re-enables its quantity buttons.
      ArticleCheckFragment s = (ArticleCheckFragment)this.screen;
      StringBuilder t = new StringBuilder("Caricamento Riga Fallito. [");
      t.append(s.currentArticle.code).append("] [").append(String.valueOf(this.qta)).append("]");
      AppUtils.showMessage(s.messageLayout, t.toString(), 0, R.color.holo_red_dark);
      s.enableQuantityButtons();
   }

   @Override
   public void onResponse(String response) {
      ArticleFragment s = (ArticleFragment)this.screen;

      String retValue;
      String retDesc;
      boolean isPrebolla;
      try {
         JSONObject responseJson = new JSONObject(response);
         retValue = responseJson.getString("RetValue");
         retDesc = responseJson.getString("RetDesc");
         isPrebolla = AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE");
      } catch (JSONException e) {
         AppUtils.showMessage(s.rootView, "Errore durante il parsing [SendMelmetroRiga]", 0, R.color.holo_red_dark);
         e.printStackTrace();
         s.enableActionButtons();
         return;
      }

      double q = this.qta;
      if (isPrebolla) {
         if (retValue.equals("0")) {
            // a blank or all-zero lot means the quantity was sent on the article
            boolean isNull = s.selectedArticle.lot.isBlank() || s.selectedArticle.lot.equals("00000000");
            if (isNull) {
               // Example: a blank lot with quantity 3.0 reports "Invio Quantita [3.0] su articolo
               // [...]" using the long code instead of the lot.
               AppUtils.showMessage(s.rootView, "Invio Quantita [" + String.valueOf(q) + "] su articolo [" + s.selectedArticle.longCode.trim() + "] effettuato con successo", 0, R.color.holo_green_dark);
            } else {
               AppUtils.showMessage(s.rootView, "Invio Quantita [" + String.valueOf(q) + "] su Lotto [" + s.selectedArticle.lot.trim() + "] effettuato con successo", 0, R.color.holo_green_dark);
            }

            String tempImei = s.imeiInput.getText().toString();
            if (TextUtils.isEmpty(tempImei)) {
               ArticleFragment.resetAndScan(s, true);
            } else {
               // A non-empty IMEI field chains into insertImei with the trimmed text instead of
               // resetting right away.
               ArticleFragment.insertImei(s, s.imeiInput.getText().toString().trim());
            }
         } else if (retValue.equals("1")) {
            // A rejection keeps the current selection and only re-enables the buttons, so the user
            // can retry.
            AppUtils.showMessage(s.rootView, retDesc, 0, R.color.holo_red_dark);
            s.enableActionButtons();
         } else if (retValue.equals("2")) {
            boolean isNull = s.selectedArticle.lot.isBlank() || s.selectedArticle.lot.equals("00000000");
            if (isNull) {
               AppUtils.showMessage(s.rootView, "Azzeramento quantità su articolo [" + s.selectedArticle.longCode.trim() + "] effettuato con successo.", 0, R.color.holo_orange_dark);
            } else {
               AppUtils.showMessage(s.rootView, "Azzeramento quantità su Lotto [" + s.selectedArticle.lot.trim() + "] effettuato con successo.", 0, R.color.holo_orange_dark);
            }

            // A zeroed quantity is reported in orange and clears the selection, without an IMEI
            // step.
            s.clearSelection();
         }
      } else {
         // In this mode success is "1", the reverse of the prebolle mode above, where "0" is
         // success.
         if (retValue.equals("1")) {
            AppUtils.showMessage(s.rootView, "Invio Riga " + s.selectedRow.rowNumber + " su movimento " + s.selectedRow.movementId + " per lotto " + s.selectedRow.lot + " con quantità " + q + " effettuato con successo.", 0, R.color.holo_green_dark);
            s.clearSelection();
            // The scanner restarts after a successful send only when scanSwitch is checked.
            if (s.scanSwitch.isChecked()) {
               s.startScanner(52);
            }
         } else {
            AppUtils.showMessage(s.rootView, "Invio Riga " + s.selectedRow.rowNumber + " su movimento " + s.selectedRow.movementId + " per lotto " + s.selectedRow.lot + " con quantità " + q + " FALLITO.", 0, R.color.holo_red_dark);
            s.enableActionButtons();
         }

      }
   }
}
