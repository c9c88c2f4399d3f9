/*
 * Handles the server's string reply to an article lookup made from an ArticleFragment, with the id
 * field picking which of two replies it is. For id 0 the JSON array of matches replaces the shared
 * AppUtils.articles list, and the match count decides the next step. One match loads that article
 * by code, 2 to 100 open a list activity, and more than 100 show an error. With no matches it
 * either falls back to loadRows or reports the article as not found. Any other id takes the first
 * element of the array as the article row, stores it on the fragment and shows it; an empty array
 * means the article is absent from the chosen prebolle.
 */
package app.pelvonex;

import app.core.AppConfig;
import com.android.volley.Response;
import android.R;
import android.content.Intent;

import com.melraren.oasispunta.ShowArticoliActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;
import app.almelio.SearchResultMode;
import app.melmetro.AppState;
import app.core.Article;

public final class ArticleSearchCallback implements Response.Listener<String> {
   /**
    * 0 runs the article search branch; every other value runs the single-article check branch.
    */
   public final int id;
   public final ArticleFragment screen;
   /**
    * Passed through unchanged to loadArticlesByCode and parseArticleRow.
    */
   public final String lot;
   /**
    * The searched text, used in the messages and as the loadRows argument.
    */
   public final String article;

   public ArticleSearchCallback(ArticleFragment screen, String lot, String article, int i) {
      this.id = i;
      this.screen = screen;
      this.lot = lot;
      this.article = article;
   }

   @Override
   public void onResponse(String response) {
      boolean isTrue;
      ArticleFragment s;
      switch(this.id) {
         case 0:
            s = this.screen;

            try {
               JSONArray responseJson = new JSONArray(response);
               // Clearing first makes each reply replace the previous results; if a getString
               // throws partway, the list keeps only the articles parsed before it.
               AppUtils.articles.clear();

               for(int i = 0; i < responseJson.length(); ++i) {
                  JSONObject art = (JSONObject)responseJson.get(i);
                  String artCode = art.getString("artCodice");
                  String artCodLungo = art.getString("artCodLungo");
                  String artDescrizione = art.getString("artDescrizione");
                  String artCodCommerciale = art.getString("artCodCommerciale");
                  String mchDescrizione = art.getString("mchDescrizione");
                  // Only five fields come from the reply; both doubles and both ints start at zero
                  // and the remaining strings are empty.
                  Article articolo = new Article(0.0D, 0.0D, artCode, artCodLungo, artDescrizione, artCodCommerciale, mchDescrizione, "", "", "", 0, 0, "", "");
                  AppUtils.articles.add(articolo);
               }

               if (!AppUtils.articles.isEmpty()) {
                  if (AppUtils.articles.size() == 1) {
                     // A single match skips the list and goes straight to loading by its code with
                     // this lot.
                     ArticleFragment.loadArticlesByCode(s, ((Article)AppUtils.articles.get(0)).code, this.lot);
                  } else {
                     // For example, 101 matches show "[101]" in the error, while exactly 100 still
                     // open the list.
                     isTrue = AppUtils.articles.size() > 100;
                     if (isTrue) {
                        AppUtils.showMessage(s.rootView, "La ricerca ha restituito troppi articoli. [" + AppUtils.articles.size() + "]", 0, R.color.holo_red_dark);
                     } else {
                        Intent intent = new Intent(s.tabbedActivity, ShowArticoliActivity.class);
                        intent.putExtra("ModeArt", SearchResultMode.NoQuantity);
                        // The list activity is started through the fragment's imeiScanLauncher, so
                        // its result reaches whatever callback is registered on that launcher.
                        s.imeiScanLauncher.launch(intent);
                     }
                  }

                  // Any non-empty result returns here, so the not-found handling below only runs
                  // for zero matches.
                  return;
               }

               // With zero matches and config XSPULOTT set to "1", the searched text goes to
               // loadRows with an empty second argument instead of the error.
               isTrue = AppConfig.getConfig("XSPULOTT").equals("1");
               if (isTrue) {
                  s.loadRows(this.article, "");
                  return;
               }

               AppUtils.showMessage(s.rootView, "Articolo [" + this.article + "] non trovato.", 0, R.color.holo_red_dark);
            } catch (JSONException e) {
               AppUtils.showMessage(s.rootView, "Errore durante il parsing SearchArtPrebolla", 0, R.color.holo_red_dark);
               e.printStackTrace();
            }
            break;
         default:
            ArticleFragment s1 = this.screen;

            try {
               JSONArray jsonArray = new JSONArray(response);
               if (jsonArray.length() > 0) {
                  // Only the first element is used; any further elements are ignored.
                  JSONObject artPrebolla = jsonArray.getJSONObject(0);
                  ArticleRow2 art = MelmetroFragment.parseArticleRow(artPrebolla, this.lot);
                  // Stored before showing so that later replies, such as the IMEI and row-send
                  // callbacks, can read selectedArticle.
                  s1.selectedArticle = art;
                  ArticleFragment.showArticle(s1, art);
                  return;
               }

               StringBuilder t = new StringBuilder("Articolo [");
               // The message shows the trimmed article followed by the chosen prebolle list from
               // AppState.joinChosenCsv().
               t.append(this.article.trim()).append("] non presente nelle prebolle [").append(AppState.joinChosenCsv()).append("].");
               AppUtils.showMessage(s1.rootView, t.toString(), 0, R.color.holo_red_dark);
            } catch (JSONException e) {
               AppUtils.showMessage(s1.rootView, "Errore durante il parsing CheckArt", 0, R.color.holo_red_dark);
               e.printStackTrace();
            }
      }

   }
}
