/*
 * Serves as both the Volley error listener and the activity-result callback for an
 * ArticleFragment, with id selecting the request or launcher it belongs to. Errors for ids 0, 2
 * and 3 name SendMelmetroRiga, SendSearch and SearchArtPrebolla; any other id names CheckArt. For
 * activity results, id 1 passes a chosen lot to loadRows, and every other id passes a chosen
 * article to searchArticles.
 */
package app.pelvonex;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.R;
import android.content.Intent;

import app.almelio.AppUtils;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class MelmetroEventCallback implements Response.ErrorListener, ActivityResultCallback<ActivityResult> {
   public final int id;
   public final ArticleFragment screen;

   public MelmetroEventCallback(ArticleFragment screen, int id) {
      this.id = id;
      this.screen = screen;
   }

   @Override
   public void onErrorResponse(VolleyError error) {
      switch (this.id) {
         case 0:
            error.printStackTrace();
            ArticleFragment s = this.screen;
            AppUtils.showMessage(s.rootView, "Errore durante la chiamata [SendMelmetroRiga]", 0, R.color.holo_red_dark);
            // Only the SendMelmetroRiga failure re-enables the action buttons; the other cases
            // only show a message.
            s.enableActionButtons();
            break;
         case 2:
            error.printStackTrace();
            AppUtils.showMessage(this.screen.rootView, "Errore durante la chiamata SendSearch", 0, R.color.holo_red_dark);
            break;
         case 3:
            error.printStackTrace();
            AppUtils.showMessage(this.screen.rootView, "Errore durante la chiamata SearchArtPrebolla", 0, R.color.holo_red_dark);
            break;
         default:
            error.printStackTrace();
            AppUtils.showMessage(this.screen.rootView, "Errore durante la chiamata CheckArt", 0, R.color.holo_red_dark);
      }

   }

   @Override
   public void onActivityResult(ActivityResult result) {
      switch (this.id) {
         case 1:
            ActivityResult r1 = (ActivityResult)result;
            // 45 is the result code returned when a lot was chosen
            if (r1.getResultCode() == 45) {
               Intent data = r1.getData();
               if (data != null) {
                  String lottoUscita = data.getStringExtra("LottoUscita");
                  // Either extra can be null if the chooser did not set it, and both are passed to
                  // loadRows as they are.
                  String mmrId = data.getStringExtra("LottoUscitammrID");
                  this.screen.loadRows(lottoUscita, mmrId);
               }
            }
            break;
         default:
            String articolo = null;
            ActivityResult r0 = (ActivityResult)result;
            // Unlike case 1, the result code is not checked here: any returned data triggers a
            // search with an empty lot, even if "ArticoloScelto" is absent and articolo stays
            // null.
            Intent data = r0.getData();
            if (data != null) {
               articolo = data.getStringExtra("ArticoloScelto");
               this.screen.searchArticles(articolo, "");
            }
      }

   }
}
