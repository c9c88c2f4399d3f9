/*
 * Binds the elements of one list into DetailHolder rows, choosing how to read and render each
 * element from the text of AppConfig.currentUser, which is compared again on every count and bind.
 * The constructor files the list into one or two of four fields, and getItemCount and
 * onBindViewHolder pick a field with the same string checks, so the text must still match what the
 * constructor saw. onCreateViewHolder inflates a single layout and caches every child view once.
 * Binding then sets texts and visibilities, takes read counters from shared lists in AppUtils and
 * Selection, and attaches open and edit listeners that carry the bound element.
 */
package app.adapter;

import app.core.AppConfig;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.Article;
import app.core.ImeiStock;
import app.handlers.ActionClickListener;
import app.handlers.Row;
import app.handlers.StringUtils;
import app.selection.ArticleGroup;
import app.selection.Choice;
import app.selection.Selection;
import app.melmetro.DetailRow;
import app.calvario.RigaRiepilogo;
import app.almelio.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.recycler.RecyclerAdapter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter over one list whose element type depends on AppConfig.currentOperation, read again on
 * every call. TransferArticle for "TRASFERIMENTI", RigaRiepilogo for "MELMETRO IN USCITA", Row for
 * "CREAZIONE CAUSALI", Article for all others. If the operation changes while the adapter lives,
 * the list is read through a different field and cast to a different type.
 */
public final class MainListAdapter extends RecyclerAdapter {

    /**
     * Holds the list for every operation text except "CREAZIONE CAUSALI"; getItemCount and the
     * default bind branch fall back to it, casting elements to Article.
     */
    public List defaultList;
    /**
     * Set only under "CREAZIONE CAUSALI"; its elements are bound as Row.
     */
    public List causaliList;
    /**
     * Set only under "TRASFERIMENTI", with elements bound as app.transfer.Article; uscitaList
     * likewise serves "MELMETRO IN USCITA" with RigaRiepilogo elements.
     */
    public List transferList;
    public List uscitaList;

    /**
     * The list is stored under the current operation. The two if/else chains are independent, so
     * for "TRASFERIMENTI" and "MELMETRO IN USCITA" the same list also lands in defaultList. Only
     * "CREAZIONE CAUSALI" leaves defaultList null.
     */
    public MainListAdapter(List transferList) {

        // Any other text leaves transferList and uscitaList null; only the bind branches for these
        // two texts read them.
        if (AppConfig.currentUser.getText().equals("TRASFERIMENTI"))
            this.transferList = transferList;
        else if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA"))
            this.uscitaList = transferList;

        if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI"))
            causaliList = transferList;
        else
            defaultList = transferList;

    }

    /**
     * Casts to DetailHolder, so it works only with holders made by onCreateViewHolder below. One
     * branch reads the element at position from the field that matches the current text and fills
     * the row. A shared tail then adds the locations for "MELMETRO IN ENTRATA" and attaches the
     * listeners.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        DetailHolder holder = (DetailHolder) viewHolder;

        // Binding sets several views to GONE and never back to VISIBLE (readCountLayout,
        // codeLayout, openLayout). Keeping this holder out of reuse stops those states from
        // reaching another element.
        holder.setIsRecyclable(false);

        // Both start hidden on each bind; only an alias, a lot or a G_LOCA shelf range reveals
        // them again.
        holder.aliasText.setVisibility(View.GONE);
        holder.lotLocationLayout.setVisibility(View.GONE);

        Object currentListItem;

        if (AppConfig.currentUser.getText().equals("TRASFERIMENTI")) {

            // Elements must be app.transfer.Article or the cast throws; code and detail are
            // trimmed, so a null in either throws as well.
            app.transfer.Article transferArticle = (app.transfer.Article) this.transferList.get(position);
            currentListItem = transferArticle;

            holder.titleText.setText(transferArticle.description);
            holder.codeText.setText(transferArticle.code.trim());
            holder.barcodeText.setText(transferArticle.barcode);
            holder.detailText.setText(transferArticle.detail.trim());

            holder.quantityText.setText(String.valueOf(transferArticle.quantity));
            holder.totalQuantityText.setText(String.valueOf(transferArticle.total));

            // imeiStatus and readQuantity are compared as strings here. "-1" or a zero read count
            // hides the counter; otherwise appendAndShow builds text such as "3 su " followed by
            // total.
            if (transferArticle.imeiStatus.equals("-1")) {
                holder.readCountLayout.setVisibility(View.GONE);
            } else if (transferArticle.readQuantity.equals("0")) {
                holder.readCountLayout.setVisibility(View.GONE);
            } else {
                StringUtils.appendAndShow(new StringBuilder().append(transferArticle.readQuantity).append(" su "), transferArticle.total, holder.readCountText);
            }

            // A lot shows only when non-empty; otherwise the layout stays hidden from the reset
            // above.
            String currentLotto = transferArticle.lot;
            if (!TextUtils.isEmpty(currentLotto)) {
                holder.lotLocationText.setText(currentLotto);
                holder.lotLocationLayout.setVisibility(View.VISIBLE);
            }

        } else if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {

            // Fills the row from RigaRiepilogo: long code, commercial code and location, with read
            // and requested quantities in the two quantity columns.
            RigaRiepilogo transferArticle = (RigaRiepilogo) this.uscitaList.get(position);
            currentListItem = transferArticle;

            holder.titleText.setText(transferArticle.descrizione);
            holder.codeText.setText(transferArticle.codiceLungo.trim());
            holder.barcodeText.setText(transferArticle.codiceCommerciale);
            holder.detailText.setText(transferArticle.location.trim());

            holder.quantityText.setText(String.valueOf(transferArticle.quantityRead));
            holder.totalQuantityText.setText(String.valueOf(transferArticle.quantityRequested));

            String tempText = transferArticle.alias;
            if (!TextUtils.isEmpty(tempText)) {

                // Drops one trailing ", " separator, so "A1, B2, " becomes "A1, B2" before the
                // "Alias Articolo: " prefix is added.
                if (tempText.endsWith(", ")) {
                    tempText = tempText.substring(0, tempText.length() - 2);
                }

                holder.aliasText.setText("Alias Articolo: " + tempText);
                holder.aliasText.setVisibility(View.VISIBLE);

            }

            // flagged -1 hides the counter. With 0, the counter shows only once something is done,
            // e.g. quantityDone 2 and quantityRequested 5 give "2 su 5". With 1 it always shows,
            // even "0 su 5". Any other value leaves the counter as inflated.
            int readMode = transferArticle.flagged;
            if (readMode == -1) {
                holder.readCountLayout.setVisibility(View.GONE);
            } else if (readMode == 0) {
                if (transferArticle.quantityDone == 0)
                    holder.readCountLayout.setVisibility(View.GONE);
                else
                    holder.readCountText.setText(transferArticle.quantityDone + " su " + transferArticle.quantityRequested);
            } else if (readMode == 1) {
                holder.readCountText.setText(transferArticle.quantityDone + " su " + transferArticle.quantityRequested);
            }

            // Appends the warehouse to the already trimmed code, e.g. code "ABC" and warehouse
            // "W1" give "ABC (W1)".
            tempText = transferArticle.warehouse;
            if (!TextUtils.isEmpty(tempText)) {
                holder.codeText.setText(holder.codeText.getText().toString() + " (" + tempText + ")");
            }

        } else if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {

            // Elements must be Row; no trimming is done in this branch.
            Row editCausaliTransfer = (Row) this.causaliList.get(position);
            currentListItem = editCausaliTransfer;

            holder.titleText.setText(editCausaliTransfer.description);

            holder.codeText.setText(editCausaliTransfer.code);
            holder.detailText.setText(editCausaliTransfer.brand);
            holder.barcodeText.setText(editCausaliTransfer.commercialCode);
            // Only the total column is filled; quantityText keeps what the layout holds.
            holder.totalQuantityText.setText(AppConfig.formatAmount(editCausaliTransfer.quantity));

            holder.readCountLayout.setVisibility(View.GONE);
            // INVISIBLE keeps the space of the code block in the row while hiding it, whereas GONE
            // on the counter and locations removes them from layout.
            holder.codeLayout.setVisibility(View.INVISIBLE);
            holder.locationsLayout.setVisibility(View.GONE);
            // A causale row has no shelves to show, and the open listener takes its item for an Article.
            holder.openLayout.setVisibility(View.GONE);

            // With config G_LOCA equal to "1" the shelf range shows as "Dal " start " al " end,
            // e.g. "Dal 3 al 7".
            if (AppConfig.getConfig("G_LOCA").equals("1")) {

                holder.lotLocationLayout.setVisibility(View.VISIBLE);
                StringUtils.appendAndShow(
                        new StringBuilder("Dal ").append(editCausaliTransfer.shelfStart).append(" al "),
                        editCausaliTransfer.shelfEnd,
                        holder.lotLocationText
                );

            }

        } else {

            // Elements must be Article. This branch also serves texts the later "MELMETRO IN
            // ENTRATA" block relies on.
            Article article = (Article) this.defaultList.get(position);
            currentListItem = article;

            holder.titleText.setText(article.description);
            holder.codeText.setText(article.code.trim());
            holder.barcodeText.setText(article.commercialCode);
            holder.detailText.setText(article.mchDescription.trim());

            // quantityText gets total and totalQuantityText gets done, both through
            // AppConfig.formatAmount.
            holder.quantityText.setText(AppConfig.formatAmount(article.total));
            holder.totalQuantityText.setText(AppConfig.formatAmount(article.done));

            // Joins trimmed groupCode and rowNumber with no separator, e.g. "G1" and "10" give
            // "G110".
            String itemString = article.groupCode.trim() + article.rowNumber.trim();
            holder.fullCodeText.setText(itemString);

            // The counter is hidden only when imeiStatus and imeiMode are both negative; one
            // non-negative flag is enough to reach the per-operation logic below.
            if (article.imeiStatus < 0 && article.imeiMode < 0) {
                holder.readCountLayout.setVisibility(View.GONE);
            } else {

                // Under "DA BACKORDER", imeiStatus 0 shows the counter only once nroImei is
                // positive; any other status always shows nroImei against the rounded done.
                if (AppConfig.currentUser.getText().equals("DA BACKORDER")) {

                    if (article.imeiStatus == 0) {
                        if (article.nroImei > 0) {
                            showReadOfTotal(holder, article);
                        } else {
                            holder.readCountLayout.setVisibility(View.GONE);
                        }
                    } else {
                        showReadOfTotal(holder, article);
                    }

                } else if (!AppConfig.currentUser.getText().equals("CANTIERI")) {

                    // Scans every ImeiStock in AppUtils.imeiStocks for the article code with no
                    // break, so a later match overwrites the text of an earlier one; no match at
                    // all hides the counter.
                    boolean notFound = true;

                    for (ImeiStock itemLettoListLog : (ArrayList<ImeiStock>) AppUtils.imeiStocks) {

                        if (itemLettoListLog.articleCode.equals(article.code)) {

                            // With imeiStatus 0 a stock with no reads hides the counter; any other
                            // status shows readCount against expectedCount.
                            if (article.imeiStatus == 0) {
                                if (itemLettoListLog.readCount > 0) {
                                    showPickedOfTotalSimple(holder, itemLettoListLog);
                                } else {
                                    holder.readCountLayout.setVisibility(View.GONE);
                                }
                            } else {
                                showPickedOfTotalSimple(holder, itemLettoListLog);
                            }

                            notFound = false;

                        }
                    }

                    if (notFound) {
                        holder.readCountLayout.setVisibility(View.GONE);
                    }

                } else {

                    // For "CANTIERI" the read count comes from AppUtils.imeiChoices, matched on
                    // fullCode against the untrimmed groupCode plus rowNumber.
                    boolean notFound = true;

                    for (Choice itemTeporaneo : (ArrayList<Choice>) AppUtils.imeiChoices) {

                        if (itemTeporaneo.fullCode.equals(article.groupCode + article.rowNumber)) {

                            // A match writes the choice's readQuantity into the article's nroImei,
                            // changing the bound element itself, before showReadOfTotal prints it.
                            // With imeiMode 0 and no reads the counter is hidden and nroImei stays
                            // as it was.
                            if (article.imeiMode == 0)
                                if (itemTeporaneo.readQuantity > 0) {
                                    article.nroImei = itemTeporaneo.readQuantity;
                                    showReadOfTotal(holder, article);
                                } else
                                    holder.readCountLayout.setVisibility(View.GONE);
                            else {
                                article.nroImei = itemTeporaneo.readQuantity;
                                showReadOfTotal(holder, article);
                            }

                            notFound = false;

                        }

                    }

                    if (notFound) {
                        holder.readCountLayout.setVisibility(View.GONE);
                    }
                }

            }

            // Shows the group row with the clientName of the ArticleGroup in Selection.entries
            // whose code equals groupCode. With several matches the last wins; with none the text
            // keeps its inflated value, yet the layout still becomes visible.
            if (AppConfig.currentUser.getText().equals("CANTIERI")) {

                for (ArticleGroup articleGr : (ArrayList<ArticleGroup>) Selection.entries) {

                    if (articleGr.code.equals(article.groupCode)) {

                        String descr = articleGr.clientName;
                        holder.groupDescriptionText.setText(descr);

                    }

                }

                holder.groupLayout.setVisibility(View.VISIBLE);

            }

        }

        // Runs after the branch above, so in "MELMETRO IN ENTRATA" the item is treated as an Article
        // coming from the default branch.
        if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA")) {

            // Config XSPUQTAV "0" hides the code block but keeps its space.
            if (AppConfig.getConfig("XSPUQTAV").equals("0")) {
                holder.codeLayout.setVisibility(View.INVISIBLE);
            }

            // Only level 2 shows locations, listing the DetailRow items of the current activity's
            // listFragment whose trimmed articleId equals the article's trimmed rowId.
            if (AppConfig.level != 2) {
                holder.locationsLayout.setVisibility(View.GONE);
            } else {

                holder.locationsLayout.setVisibility(View.VISIBLE);

                String numberCode = ((Article) currentListItem).rowId.trim();
                ArrayList itemsToShow = new ArrayList();

                for (DetailRow itemInListaMelmetro : (ArrayList<DetailRow>) AppUtils.currentActivity.listFragment.items) {

                    if (itemInListaMelmetro.articleId.trim().equals(numberCode.trim())) {
                        itemsToShow.add(itemInListaMelmetro);
                    }

                }

                // A placeholder row reading "Nessuna locazione." with zero amounts keeps the
                // nested list from being empty.
                if (itemsToShow.isEmpty()) {
                    DetailRow dettVuoto = new DetailRow("", "Nessuna locazione.", 0.0D, "", "", 0.0D, 0.0D, 0.0D, "", 0.0D);
                    itemsToShow.add(dettVuoto);
                }

                // The nested list gets a fresh adapter on each bind but is left GONE; this method
                // never shows it.
                ListAdapter listLocationAdapter = new ListAdapter(holder.itemView.getContext(), itemsToShow, 1);

                holder.locationsList.setAdapter(listLocationAdapter);
                holder.locationsList.setVisibility(View.GONE);

            }
        }

        // New listeners replace earlier ones on every bind, so a click always carries the element
        // bound to this holder last.
        ItemClickListener2 openListener = new ItemClickListener2(this, holder, currentListItem, 1);
        holder.openLayout.setOnClickListener(openListener);

        ActionClickListener listenerButtonEdit = new ActionClickListener(7, currentListItem);
        holder.editLayout.setOnClickListener(listenerButtonEdit);

    }

    // Shows "read su total" for an article, rounding the total quantity
    public static void showReadOfTotal(DetailHolder holder, Article article) {
        // Math.round turns done into a whole number, e.g. nroImei 2 and done 4.6 give "2 su 5".
        holder.readCountText.setText(article.nroImei + " su " + Math.round(article.done));
    }

    /**
     * Prints readCount and expectedCount exactly as stored, e.g. "1 su 3", with no rounding or
     * formatting.
     */
    public static void showPickedOfTotalSimple(DetailHolder holder, ImeiStock stock) {
        holder.readCountText.setText(stock.readCount + " su " + stock.expectedCount);
    }

    /**
     * Follows the same text checks as the constructor; if the text has changed since then, the
     * field read here can be null.
     */
    @Override
    public final int getItemCount() {

        if (AppConfig.currentUser.getText().equals("TRASFERIMENTI"))
            return this.transferList.size();
        else if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA"))
            return this.uscitaList.size();

        if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
            return this.causaliList.size();
        }

        return this.defaultList.size();
    }

    /**
     * Inflates the row from AppUtils.currentActivity rather than from the parent's context, then
     * caches every child view in the DetailHolder so binding does no lookups.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

        RecyclerView.ViewHolder viewHolder = new DetailHolder(
                LayoutInflater.from(AppUtils.currentActivity)
                        .inflate(2131427497, parent, false)
        );

        DetailHolder holderz = (DetailHolder) viewHolder;

        holderz.titleText = holderz.itemView.findViewById(2131231592);
        holderz.codeText = holderz.itemView.findViewById(2131231589);
        holderz.barcodeText = holderz.itemView.findViewById(2131231591);
        holderz.detailText = holderz.itemView.findViewById(2131231593);
        holderz.quantityText = holderz.itemView.findViewById(2131231594);
        holderz.totalQuantityText = holderz.itemView.findViewById(2131231595);
        holderz.editLayout = holderz.itemView.findViewById(2131231586);
        holderz.codeLabel = holderz.itemView.findViewById(2131231879);
        holderz.readCountText = holderz.itemView.findViewById(2131231596);

        holderz.readCountLayout = holderz.itemView.findViewById(2131230757);
        holderz.locationsLayout = holderz.itemView.findViewById(2131230766);
        holderz.locationsList = holderz.itemView.findViewById(2131230898);

        holderz.openLayout = holderz.itemView.findViewById(2131230770);
        holderz.iconImage = holderz.itemView.findViewById(2131230722);

        holderz.aliasText = holderz.itemView.findViewById(2131231756);
        holderz.lotLocationText = holderz.itemView.findViewById(2131231949);
        holderz.lotLocationLayout = holderz.itemView.findViewById(2131230834);

        holderz.codeLayout = holderz.itemView.findViewById(2131230827);

        holderz.groupLayout = holderz.itemView.findViewById(2131230796);
        holderz.groupDescriptionText = holderz.itemView.findViewById(2131231764);

        holderz.fullCodeText = holderz.itemView.findViewById(2131231941);

        View view = holderz.itemView;
        // The nested locations list needs its own LinearLayoutManager before binding gives it an
        // adapter.
        holderz.locationsList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        holderz.locationsLayout.setVisibility(View.GONE);

        // The group block starts hidden; binding shows it only under "CANTIERI", as it shows
        // locationsLayout only at level 2.
        View gridAvviso = holderz.groupLayout;
        gridAvviso.setVisibility(View.GONE);

        return holderz;

    }

}
