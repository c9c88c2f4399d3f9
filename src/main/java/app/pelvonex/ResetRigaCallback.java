/*
 * Handles the reply to the CancelSpuntato reset request, taking the screen, lot, movement and row
 * from a ResetState. On a reply it first selects tab 1 if another tab is showing, then reads
 * RetValue from a JSON object. "1" reports success and clears the fragment's selection; anything
 * else reports failure and re-enables the action buttons. Network and parse errors also show a
 * message and re-enable the buttons.
 */
package app.pelvonex;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

public final class ResetRigaCallback implements Response.Listener<String>, Response.ErrorListener {
   public final ResetState state;

   public ResetRigaCallback(ResetState state) {
      this.state = state;
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      error.printStackTrace();
      ResetState s = this.state;
      AppUtils.showMessage(s.screen.rootView, "Errore durante la chiamata [CancelSpuntato].", 0, R.color.holo_red_dark);
      s.screen.enableActionButtons();
   }

   @Override
   public void onResponse(String response) {
      ResetState s = this.state;

      boolean isDeleted;
      try {
         ArticleFragment screen = s.screen;
         // The tab switch runs before parsing, so tab 1 is selected even when the body then fails
         // to parse.
         boolean isArticoli = screen.tabbedActivity.tabLayout.getSelectedTabPosition() != 1;
         if (isArticoli) {
            screen.tabbedActivity.selectTab(1);
         }

         JSONObject responseJson = new JSONObject(response);
         String retValue = responseJson.getString("RetValue");
         // Only an exact "1" counts as deleted; any other value, such as "0", takes the failure
         // path.
         isDeleted = retValue.equals("1");
      } catch (JSONException e) {
         AppUtils.showMessage(s.screen.rootView, "Errore durante il parsing di [CancelSpuntato].", 0, R.color.holo_red_dark);
         e.printStackTrace();
         s.screen.enableActionButtons();
         return;
      }

      String lot = s.lot;
      String mov = s.movement;
      String row = s.row;
      ArticleFragment screen = s.screen;
      if (isDeleted) {
         AppUtils.showMessage(screen.rootView, "Reset Riga " + row + " su movimento " + mov + " per lotto " + lot + " effettuato con successo.", 0, R.color.holo_green_dark);
         // Success clears the selection rather than re-enabling the buttons.
         screen.clearSelection();
      } else {
         AppUtils.showMessage(screen.rootView, "Reset Riga " + row + " su movimento " + mov + " per lotto " + lot + " FALLITO.", 0, R.color.holo_red_dark);
         screen.enableActionButtons();
      }

   }
}
