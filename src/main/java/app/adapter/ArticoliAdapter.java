/*
 * Adapts several article-like lists to one RecyclerView row layout, choosing the list, the item
 * class and the row content from the mode string in the text of AppConfig.currentUser.
 * getItemCount and onBindViewHolder run the same mode checks, so the count matches the list being
 * read. In both, a state of SearchResultMode.MoreResults overrides the mode and switches to
 * risultati. Row taps go to ButtonClickListener or MultiClickListener objects, each built per row
 * from this adapter, the item and a numeric code. The static return helpers end the hosting
 * ShowArticoliActivity with the chosen article code as its result.
 */
package app.adapter;

import app.core.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.handlers.StringUtils;
import app.picking.Listing;
import app.picking.MultiClickListener;
import app.positioning.ArticleItem2;
import app.pelvonex.ArticleRow;
import app.almelio.AppUtils;
import app.almelio.SearchResultMode;

import app.core.Article;
import app.model.ArticleItem;

import com.melraren.oasispunta.ShowArticoliActivity;
import com.melraren.oasispunta.MelmetroUscitaLottiPrebolle.ShowArticoliActivityLotti;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;
import app.recycler.RecyclerAdapter;

public final class ArticoliAdapter extends RecyclerAdapter {

    /**
     * Each list is read only in its own mode. risultati is used in MELMETRO IN ENTRATA, IN USCITA,
     * PREBOLLE, CANTIERI, LOCAZIONE DA ART. and DA BACKORDER, and whenever state is MoreResults.
     * prelievi is used in LISTA DI PRELIEVO, carichi in MELMETRO CARICHI, posizionamento in
     * POSIZIONAMENTO, lotti in MELMETRO USCITA LOTTI and causali in CREAZIONE CAUSALI. The list
     * the current mode reads must be non-null.
     */
    public ArrayList risultati;
    public ArrayList prelievi;
    public ArrayList carichi;
    public ArrayList causali;
    public ArrayList posizionamento;
    public ArrayList lotti;
    public Context context;
    /**
     * MoreResults makes every mode show risultati as Article rows. NoQuantity hides the details
     * grid in every mode that checks it, and hides the footer in all of those except CREAZIONE
     * CAUSALI, which hides its footer in any state.
     */
    public SearchResultMode state;
    /**
     * Read only by the two static return helpers, which put the result on it and finish it.
     */
    public ShowArticoliActivity activity;
    public ShowArticoliActivityLotti lottiActivity;


    /**
     * Sets only lottiActivity and lotti, so this instance serves only the "MELMETRO USCITA LOTTI"
     * mode; activity stays null and the static return helpers would throw if called with it.
     */
    public ArticoliAdapter(ShowArticoliActivityLotti activity, Context context, ArrayList lotti) {
        this.context = context;
        this.lottiActivity = activity;
        this.lotti = lotti;
    }

    /**
     * Puts the article code under ArticoloScelto and its row number under nRiga. It then uses
     * result code 3, or result code 5 with the activity's barcodeToAdd added under BarcodeToAdd
     * when that value is neither null nor empty. The activity finishes either way.
     */
    public static void returnWithItem(ArticoliAdapter adapter, Article article) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ArticoloScelto", article.code);
        returnIntent.putExtra("nRiga", article.rowNumber);

        if (TextUtils.isEmpty(adapter.activity.barcodeToAdd)) {
            adapter.activity.setResult(3, returnIntent);
        } else {
            returnIntent.putExtra("BarcodeToAdd", adapter.activity.barcodeToAdd);
            adapter.activity.setResult(5, returnIntent);
        }

        adapter.activity.finish();
    }


    /**
     * Returns only the code, under ArticoloScelto. In POSIZIONAMENTO the result code follows the
     * selected tab of AppUtils.currentActivity.tabLayout: tab 0 gives 3 and tab 1 gives 32. With
     * any other tab no result is set before finish, so the activity ends with whatever result it
     * already had, RESULT_CANCELED by default.
     */
    public static void returnWithArticle(ArticoliAdapter adapter, String code) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ArticoloScelto", code);

        if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
            if (AppUtils.currentActivity.tabLayout.getSelectedTabPosition() == 0) adapter.activity.setResult(3, returnIntent);

            if (AppUtils.currentActivity.tabLayout.getSelectedTabPosition() == 1) adapter.activity.setResult(32, returnIntent);

        } else {
            adapter.activity.setResult(3, returnIntent);
        }

        adapter.activity.finish();
    }

    /**
     * Uses the same mode tests as onBindViewHolder, and an unrecognised mode string gives 0 rows.
     * In LISTA DI PRELIEVO, MoreResults switches the count to risultati. The long test below also
     * catches MoreResults for every later mode, so MELMETRO CARICHI with MoreResults counts
     * risultati, not carichi.
     */
    @Override
    public final int getItemCount() {
        if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
            if (this.state == SearchResultMode.MoreResults) return this.risultati.size();
            return this.prelievi.size();
        }
        if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA") || AppConfig.currentUser.getText().equals("MELMETRO IN USCITA") || AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE") || AppConfig.currentUser.getText().equals("LOCAZIONE DA ART.") || AppConfig.currentUser.getText().equals("CANTIERI") || AppConfig.currentUser.getText().equals("DA BACKORDER") || this.state == SearchResultMode.MoreResults) {
            return this.risultati.size();
        }
        if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) return this.carichi.size();
        if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) return this.posizionamento.size();
        if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")) return this.lotti.size();
        if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) return this.causali.size();
        return 0;
    }

    /**
     * The mode checks are separate ifs, not chained, but the mode string equals at most one
     * literal, so only one block runs. Each block casts its list element to that mode's item
     * class, so a list holding another type throws ClassCastException.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View.OnClickListener listener;
        RowViewHolder rowViewHolder = (RowViewHolder) holder;
        // Checked before the mode so that MoreResults rows always come from risultati, matching
        // getItemCount. The details grid and footer are hidden, and the tap goes to
        // ButtonClickListener with code 0.
        if (this.state == SearchResultMode.MoreResults) {
            Article article = (Article) this.risultati.get(position);
            rowViewHolder.nameView.setText(article.longCode.trim());
            StringBuilder text = new StringBuilder();
            // The code line is the commercial code joined to the description through
            // StringUtils.appendTo with a " - " separator.
            StringUtils.appendTo(article.commercialCode, text, " - ");
            text.append(article.description);
            rowViewHolder.codeView.setText(text.toString());
            rowViewHolder.quantityView.setText(article.mchDescription);
            rowViewHolder.detailsGrid.setVisibility(View.GONE);
            rowViewHolder.footerLayout.setVisibility(View.GONE);
            listener = new ButtonClickListener(this, article, 0);
            rowViewHolder.headerLayout.setOnClickListener(listener);
        } else {
            if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
                Listing listing = (Listing) this.prelievi.get(position);
                rowViewHolder.nameView.setText(listing.longCode.trim());
                rowViewHolder.codeView.setText(listing.description);
                rowViewHolder.quantityView.setText(listing.location);
                // Under NoQuantity the details grid and footer are hidden. Otherwise the lot view
                // receives the fixed text Errore rather than an item value.
                if (this.state == SearchResultMode.NoQuantity) {
                    rowViewHolder.detailsGrid.setVisibility(View.GONE);
                    rowViewHolder.footerLayout.setVisibility(View.GONE);
                } else {
                    rowViewHolder.lotView.setText("Errore");
                }

                // Picking rows use MultiClickListener code 4. Carichi, posizionamento, lotti and
                // causali rows use codes 5, 6, 2 and 3, all through the same constructor with this
                // adapter and the item.
                listener = new MultiClickListener(this, 4, listing);
                rowViewHolder.headerLayout.setOnClickListener(listener);
            }
            if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA") || AppConfig.currentUser.getText().equals("MELMETRO IN USCITA") || AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE") || AppConfig.currentUser.getText().equals("CANTIERI") || AppConfig.currentUser.getText().equals("LOCAZIONE DA ART.") || AppConfig.currentUser.getText().equals("DA BACKORDER")) {
                Article article = (Article) this.risultati.get(position);
                rowViewHolder.nameView.setText(article.longCode.trim());
                StringBuilder article_sb = new StringBuilder();
                StringUtils.appendTo(article.commercialCode, article_sb, " - ");
                article_sb.append(article.description);
                rowViewHolder.codeView.setText(article_sb.toString());
                rowViewHolder.quantityView.setText(article.mchDescription);
                if (this.state == SearchResultMode.NoQuantity) {
                    rowViewHolder.detailsGrid.setVisibility(View.GONE);
                    rowViewHolder.footerLayout.setVisibility(View.GONE);
                } else {
                    // Outside NoQuantity the lot view shows the article status formatted by
                    // AppConfig.formatAmount. The tap goes to ButtonClickListener with code 1, not
                    // the 0 used for MoreResults rows.
                    rowViewHolder.lotView.setText(AppConfig.formatAmount(article.status));
                }

                listener = new ButtonClickListener(this, article, 1);
                rowViewHolder.headerLayout.setOnClickListener(listener);
            }
            if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
                // The fully qualified name is needed because the imported ArticleItem is
                // app.model.ArticleItem, which CREAZIONE CAUSALI uses.
                app.melmetro.ArticleItem articleItem = (app.melmetro.ArticleItem) this.carichi.get(position);
                rowViewHolder.nameView.setText(articleItem.code.trim());
                rowViewHolder.codeView.setText(articleItem.articleCode);
                rowViewHolder.quantityView.setText(articleItem.location);
                if (this.state == SearchResultMode.NoQuantity) {
                    rowViewHolder.detailsGrid.setVisibility(View.GONE);
                    rowViewHolder.footerLayout.setVisibility(View.GONE);
                } else {
                    rowViewHolder.lotView.setText("Errore");
                }

                listener = new MultiClickListener(this, 5, articleItem);
                rowViewHolder.headerLayout.setOnClickListener(listener);
            }
            if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
                ArticleItem2 articleItem = (ArticleItem2) this.posizionamento.get(position);
                rowViewHolder.nameView.setText(articleItem.code.trim());
                rowViewHolder.codeView.setText(articleItem.description);
                rowViewHolder.quantityView.setText(articleItem.unit);
                if (this.state == SearchResultMode.NoQuantity) {
                    rowViewHolder.detailsGrid.setVisibility(View.GONE);
                    rowViewHolder.footerLayout.setVisibility(View.GONE);
                } else {
                    rowViewHolder.lotView.setText("Errore");
                }

                listener = new MultiClickListener(this, 6, articleItem);
                rowViewHolder.headerLayout.setOnClickListener(listener);
            }
            // Lot rows never check state: the quantity goes to quantityView, the stock quantity to
            // lotView, and the lot with its subtitle to codeView. The listener is set on the whole
            // row, not only the header.
            if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")) {
                ArticleRow article = (ArticleRow) this.lotti.get(position);
                rowViewHolder.quantityView.setText(AppConfig.formatAmount(article.quantity));
                rowViewHolder.nameView.setText(article.description);
                rowViewHolder.lotView.setText(AppConfig.formatAmount(article.stockQty));
                rowViewHolder.codeView.setText(article.lot + " - " + article.subtitle);
                holder.itemView.setOnClickListener(new MultiClickListener(this, 2, article));
            }
            // Causale rows always hide the footer and leave lotView untouched. The details grid is
            // hidden only under NoQuantity, and the click listener covers the whole row.
            if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
                ArticleItem article = (ArticleItem) this.causali.get(position);
                rowViewHolder.footerLayout.setVisibility(View.GONE);
                rowViewHolder.nameView.setText(article.name.trim());
                rowViewHolder.codeView.setText(article.description + " - " + article.code);
                if (this.state == SearchResultMode.NoQuantity) {
                    rowViewHolder.detailsGrid.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(new MultiClickListener(this, 3, article));
            }
        }

    }

    /**
     * Every row uses the one layout resource. It is inflated against parent with attachToRoot
     * false, because RecyclerView attaches item views itself. Each child view is looked up once
     * here, so binding only writes into the cached fields.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(this.context).inflate(2131427490, parent, false);
        RowViewHolder RowViewHolder = new RowViewHolder(inflate);
        RowViewHolder.nameView = (TextView) inflate.findViewById(2131231590);
        RowViewHolder.codeView = (TextView) inflate.findViewById(2131231875);
        RowViewHolder.quantityView = (TextView) inflate.findViewById(2131231870);
        RowViewHolder.headerLayout = (LinearLayout) inflate.findViewById(2131231586);
        RowViewHolder.lotView = (TextView) inflate.findViewById(2131231587);
        RowViewHolder.detailsGrid = (GridLayout) inflate.findViewById(2131230805);
        RowViewHolder.footerLayout = (LinearLayout) inflate.findViewById(2131230725);
        return RowViewHolder;
    }

    /**
     * Leaves every field null. The context, state, the lists of the modes in use and, for the
     * return helpers, activity must all be assigned before the RecyclerView asks for rows.
     */
    public ArticoliAdapter() {}
}
