/*
 * Handles a tap on an ArticoliAdapter row: kind 0 restarts the text search from the article's
 * description, any other kind hands the article back to the calling activity.
 */
package app.adapter;

import app.core.AppConfig;
import android.content.Intent;
import android.view.View;

import app.core.Article;
import app.almelio.AppUtils;
import app.almelio.SearchResultMode;

public final class ButtonClickListener implements View.OnClickListener {

    public final int kind;
    public final ArticoliAdapter adapter;
    public final Article article;

    public ButtonClickListener(ArticoliAdapter e, Article p, int m) {
        kind = m;
        adapter = e;
        article = p;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                // Detaches the list and shows the empty panel first; the query is read back from
                // the field, so it matches the normalized text just set.
                ArticoliAdapter s = adapter;
                s.activity.articleList.setAdapter(null);
                s.activity.scrollView.setVisibility(View.GONE);
                s.activity.zeroPanel.setVisibility(View.VISIBLE);
                s.activity.searchField.setText(AppUtils.normalizeCode(article.description));
                s.activity.searchArticlesByText(
                        s.activity.searchField.getText().toString());
                break;
            }
            default:
                Article a = article;
                ArticoliAdapter s = adapter;
                // This user gets the trimmed code back as ArticoloScelto with result -1
                // (RESULT_OK); in WithQuantity mode a tap returns nothing unless XSPUSBAR is "0".
                if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                    Intent i = new Intent();
                    i.putExtra("ArticoloScelto", a.code.trim());
                    s.activity.setResult(-1, i);
                    s.activity.finish();
                } else if (s.state == SearchResultMode.WithQuantity) {
                    if (AppConfig.getConfig("XSPUSBAR").equals("0"))
                        ArticoliAdapter.returnWithItem(s, a);
                } else {
                    ArticoliAdapter.returnWithItem(s, a);
                }
                break;
        }
    }
}
