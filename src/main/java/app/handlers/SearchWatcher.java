/*
 * One TextWatcher class drives many different search fields, and the integer mode fixed at
 * construction decides what each edit does. afterTextChanged does most of the work: it toggles a
 * search, clear or logo icon, filters an in-memory list by substring match and sets a new adapter,
 * resets a quantity field, or, in the default mode, asks the server for suppliers. onTextChanged
 * acts only in modes 3, 12 and 13, and beforeTextChanged does nothing. The target is cast to the
 * screen class that belongs to the mode, so a mode and target that do not match throw
 * ClassCastException on the first edit. Mode 14, and part of mode 7, also branch on the text of
 * AppConfig.currentUser, compared against fixed operation labels.
 */
package app.handlers;

import requests.JsonRequest;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.adapter.ArticoliAdapter;
import app.adapter.MultiTypeAdapter;
import app.adapter.MultiViewAdapter;
import app.core.AppConfig;
import app.picking.LabelHolder;
import app.picking.Listing;
import app.positioning.ArticleItem;
import app.positioning.RepositioningFragment;
import app.positioning.StockState;
import app.melmetro.ArticleRecord;
import app.pelvonex.ArticleFragment;
import app.pelvonex.ArticleRow;
import app.pelvonex.ArticleRow2;
import app.pelvonex.RowCache;
import app.pelvonex.MelmetroFragment;
import app.almelio.AppUtils;
import app.almelio.SearchResultMode;
import app.almelio.ScanListFragment;
import app.transfer.TransferFragment;
import backorder.SupplierSearchCallback;

import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.BackOrder.SceltaFornitoreBackOrder;
import com.melraren.oasispunta.ListaDiPrelievoClasses.ActivityVettore;
import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;
import com.melraren.oasispunta.LocFromArt.LocazioneDaArticolo;
import com.melraren.oasispunta.ShowArticoliActivity;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ActivityBarcodeNoArt;
import com.melraren.oasispunta.MelmetroUscitaLottiPrebolle.ShowArticoliActivityLotti;
import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

public final class SearchWatcher implements TextWatcher {
    /**
     * Values 0 to 14 select their own branch; in afterTextChanged any other value, including a
     * negative one, goes to the default supplier search.
     */
    public final int mode;
    /**
     * The screen whose fields the mode reads and writes; it is typed as Object so that one class
     * can serve every screen.
     */
    public final Object target;

    /**
     * Nothing checks that mode and target belong together; a wrong pairing only shows up as a cast
     * failure when text changes.
     */
    public SearchWatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    // segnaposto vuoti, non usati
    private final void beforeSearchListChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeVettoreChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeLotQuantityChanged(int start, int count, int after, CharSequence s) {}

    private final void beforePickingSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void afterImeiChanged(Editable editable) {}

    private final void beforeLocationSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeRepositioningSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeBarcodeSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeArticleSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeMelmetroQuantityChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeLotArticleSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeDttSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeTransferSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeImeiChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeScanSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeShowArticoliSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void beforeSupplierChanged(int start, int count, int after, CharSequence s) {}

    private final void onSearchListChanged(int start, int count, int after, CharSequence s) {}

    private final void onVettoreChanged(int start, int count, int after, CharSequence s) {}

    private final void onLotQuantityChanged(int start, int count, int after, CharSequence s) {}

    private final void onLocationSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void onRepositioningSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void onBarcodeSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void onArticleSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void onMelmetroQuantityChanged(int start, int count, int after, CharSequence s) {}

    private final void onLotArticleSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void onDttSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void onTransferSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void onShowArticoliSearchChanged(int start, int count, int after, CharSequence s) {}

    private final void onSupplierChanged(int start, int count, int after, CharSequence s) {}

    // ogni modalità corrisponde a una diversa schermata di ricerca
    @Override
    public final void afterTextChanged(Editable editable) {
        Object target = this.target;
        // Each case here ends with return or break, so no mode falls through into the next one in
        // this method.
        switch (mode) {
            case 0:
                filterSearchList(editable);
                return;
            case 1:
                filterVettori(editable);
                return;
            case 2:
                checkLotQuantity(editable);
                return;
            case 3:
                {
                    // Mode 3 only toggles the list icon here; the input check for this screen runs
                    // in onTextChanged.
                    boolean empty = editable.toString().isEmpty();
                    SceltaListaPrelievoActivity activity = (SceltaListaPrelievoActivity) target;
                    if (!empty) {
                        activity.listIcon.setVisibility(View.VISIBLE);
                    } else {
                        activity.listIcon.setVisibility(View.GONE);
                    }
                    return;
                }
            case 4:
                {
                    // Mode 4 shows the search icon only while the field holds text.
                    boolean empty = TextUtils.isEmpty(editable.toString());
                    LocazioneDaArticolo articolo = (LocazioneDaArticolo) target;
                    if (empty) {
                        articolo.searchIcon.setVisibility(View.GONE);
                    } else {
                        articolo.searchIcon.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            case 5:
                {
                    RepositioningFragment fragment = (RepositioningFragment) target;
                    // Mode 5 runs AppUtils.checkInput on the fragment's search field for every
                    // edit, and only then updates the icon.
                    AppUtils.checkInput(fragment.searchField);
                    if (editable.toString().length() > 0) {
                        fragment.searchIcon.setVisibility(View.VISIBLE);
                    } else {
                        fragment.searchIcon.setVisibility(View.GONE);
                    }
                    return;
                }
            case 6:
                {
                    // Mode 6 reads the filter text again from barcodeEdit instead of taking it
                    // from editable, and upper-cases both sides of each comparison.
                    int length = editable.toString().length();
                    ActivityBarcodeNoArt art = (ActivityBarcodeNoArt) target;
                    if (length > 0) {
                        art.searchIcon.setVisibility(View.VISIBLE);
                    } else {
                        art.searchIcon.setVisibility(View.GONE);
                    }
                    ArrayList list = new ArrayList();
                    // Fields are tested in the order description, code, uniqueCode, articleCode;
                    // continue stops at the first match, and addUniqueItem guards the list, so for
                    // input "ab" a record described as "Cable AB" is added on its description
                    // alone.
                    for (ArticleRecord record : (ArrayList<ArticleRecord>) art.items) {
                        if (record.description.toUpperCase().contains(art.barcodeEdit.getText().toString().toUpperCase())) {
                            ActivityBarcodeNoArt.addUniqueItem(record, list);
                            continue;
                        }
                        if (record.code.toUpperCase().contains(art.barcodeEdit.getText().toString().toUpperCase())) {
                            ActivityBarcodeNoArt.addUniqueItem(record, list);
                            continue;
                        }
                        if (record.uniqueCode.toUpperCase().contains(art.barcodeEdit.getText().toString().toUpperCase())) {
                            ActivityBarcodeNoArt.addUniqueItem(record, list);
                            continue;
                        }
                        if (record.articleCode.toUpperCase().contains(art.barcodeEdit.getText().toString().toUpperCase())) {
                            ActivityBarcodeNoArt.addUniqueItem(record, list);
                        }
                    }
                    // A new adapter is built on every edit; with empty text, contains("") is true
                    // for every record, so the whole list is shown.
                    art.recyclerView.setAdapter(new MultiTypeAdapter(list, art.activity));
                    return;
                }
            case 7:
                {
                    String s = editable.toString();
                    MelmetroFragment fragment = (MelmetroFragment) target;
                    // This screen filters only in the MELMETRO PREBOLLE operation; otherwise typing
                    // changes nothing.
                    if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                        ArrayList list = new ArrayList();
                        // The continue statements add each row at most once, at its first
                        // matching field.
                        for (ArticleRow2 row : (ArrayList<ArticleRow2>) RowCache.rows) {
                            if (row.longCode.trim().toUpperCase().contains(s.toUpperCase())) {
                                list.add(row);
                                continue;
                            }
                            if (row.description.toUpperCase().contains(s.toUpperCase())) {
                                list.add(row);
                                continue;
                            }
                            if (row.article.toUpperCase().contains(s.toUpperCase())) {
                                list.add(row);
                                continue;
                            }
                            if (row.commercialCode.toUpperCase().contains(s.toUpperCase())) {
                                list.add(row);
                            }
                        }
                        // Empty text shows RowCache.rows directly; in both cases
                        // fragment.filterPending runs on the rows before they reach the adapter.
                        if (s.isEmpty()) {
                            fragment.recyclerView.setAdapter(new MultiViewAdapter(fragment.context, fragment.filterPending(RowCache.rows), fragment.activity));
                        } else {
                            fragment.recyclerView.setAdapter(new MultiViewAdapter(fragment.context, fragment.filterPending(list), fragment.activity));
                        }
                    }
                    return;
                }
            case 8:
                // Mode 8 refills an emptied quantity field with 1, formatted by
                // AppConfig.formatAmount; any other edit is left untouched.
                if (editable.toString().isEmpty()) {
                    ((ArticleFragment) target).qtyInput.setText(AppConfig.formatAmount(1.0));
                }
                return;
            case 9:
                {
                    ShowArticoliActivityLotti lotti = (ShowArticoliActivityLotti) target;
                    // Mode 9 filters the pendingItems of the current activity's bookingFragment,
                    // taking its text from lotti.searchInput.
                    if (!StringUtils.isEmpty(lotti.searchInput)) {
                        lotti.pictureView.setVisibility(View.VISIBLE);
                    }
                    String s = lotti.searchInput.getText().toString();
                    ArrayList list = new ArrayList();
                    for (ArticleRow row : (ArrayList<ArticleRow>) AppUtils.currentActivity.bookingFragment.pendingItems) {
                        // Only the code test is case-sensitive; description, commercialCode and
                        // lot upper-case both sides, so "ab" does not match code "AB12" but does
                        // match a description "Abete".
                        if (row.code.contains(s)) {
                            list.add(row);
                            continue;
                        }
                        if (row.description.toUpperCase().contains(s.toUpperCase())) {
                            list.add(row);
                            continue;
                        }
                        if (row.commercialCode.toUpperCase().contains(s.toUpperCase())) {
                            list.add(row);
                            continue;
                        }
                        if (row.lot.toUpperCase().contains(s.toUpperCase())) {
                            list.add(row);
                        }
                    }
                    // With empty text the full pendingItems list goes to the adapter, not the
                    // filtered copy.
                    if (TextUtils.isEmpty(s)) {
                        lotti.articlesList.setAdapter(new ArticoliAdapter(lotti, lotti, AppUtils.currentActivity.bookingFragment.pendingItems));
                    } else {
                        lotti.articlesList.setAdapter(new ArticoliAdapter(lotti, lotti, list));
                    }
                    return;
                }
            case 10:
                {
                    // Mode 10 only toggles the logo, based on the length of the editable.
                    int length = editable.length();
                    SceltaDTTVettori vettori = (SceltaDTTVettori) target;
                    if (length > 0) {
                        vettori.logoView.setVisibility(View.VISIBLE);
                    } else {
                        vettori.logoView.setVisibility(View.GONE);
                    }
                    return;
                }
            case 11:
                {
                    // Mode 11 shows the clear button while text is present, then filters through
                    // TransferFragment.filterArticles, so the result also depends on the
                    // differences-only switch.
                    boolean empty = TextUtils.isEmpty(editable.toString());
                    TransferFragment fragment = (TransferFragment) target;
                    if (empty) {
                        fragment.clearButton.setVisibility(View.GONE);
                    } else {
                        fragment.clearButton.setVisibility(View.VISIBLE);
                    }
                    TransferFragment.filterArticles(fragment, editable.toString(), fragment.differencesOnlySwitch.isChecked());
                    return;
                }
            // Mode 12 does nothing after the change; its input check runs in onTextChanged.
            case 12:
                break;
            case 13:
                // Mode 13 only runs the input check here; the search itself runs in onTextChanged.
                AppUtils.checkInput(((ScanListFragment) target).searchInput);
                break;
            case 14:
                {
                    ShowArticoliActivity activity = (ShowArticoliActivity) target;
                    // s is upper-cased once here, so most comparisons below upper-case only the
                    // row side.
                    String s = activity.searchField.getText().toString().toUpperCase();
                    boolean empty = TextUtils.isEmpty(s);
                    SearchResultMode noQuantity = SearchResultMode.NoQuantity;
                    // With empty text, each operation label puts back its full source list; the
                    // labels are distinct strings, so at most one of these ifs runs.
                    if (empty) {
                        if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
                            if (activity.mode == SearchResultMode.ListaPrelievo) {
                                activity.showItemList(AppUtils.pickingRows);
                            } else {
                                activity.showArticlesByCode(AppUtils.articleResults);
                            }
                        }
                        if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA")) {
                            activity.showPickingList(AppUtils.articles);
                        }
                        if (AppConfig.currentUser.getText().equals("CANTIERI")) {
                            activity.showPickingList(AppUtils.articles);
                        }
                        if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                            activity.showPickingList(AppUtils.articles);
                        }
                        if (AppConfig.currentUser.getText().equals("LOCAZIONE DA ART.")) {
                            activity.showPickingList(AppUtils.articles);
                        }
                        if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
                            activity.showPickingList(AppUtils.articles);
                        }
                        if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
                            activity.showArticlesByDescription(AppUtils.foundArticles);
                        }
                        if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
                            // With no selected placement item, the activity mode decides:
                            // NoQuantity lists StockState.extraItems by rank, and any other mode
                            // lists pendingItems as locations; with a selected item, extraItems
                            // are always shown.
                            if (AppUtils.currentActivity.placementFragment.selectedItem == null) {
                                if (activity.mode == noQuantity) {
                                    activity.showArticlesByRank(StockState.extraItems);
                                } else {
                                    activity.showLocationsList(StockState.pendingItems);
                                }
                            } else {
                                activity.showArticlesByRank(StockState.extraItems);
                            }
                        }
                        if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
                            activity.showCausalList(Registry.causaliList);
                        }
                        // The search icon is hidden here on empty text and shown again at the end
                        // of the non-empty branch.
                        activity.searchIcon.setVisibility(View.GONE);
                    } else {
                        if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
                            ArrayList list = new ArrayList();
                            // This label always filters AppUtils.articleResults and shows the
                            // result through showArticlesByCode, even in ListaPrelievo mode, where
                            // empty text showed pickingRows instead.
                            for (Listing row : (ArrayList<Listing>) AppUtils.articleResults) {
                                if (row.description.toUpperCase().contains(s.toUpperCase())) {
                                    list.add(row);
                                    continue;
                                }
                                if (row.code.trim().toUpperCase().contains(s.toUpperCase())) {
                                    list.add(row);
                                    continue;
                                }
                                if (row.barcode.trim().toUpperCase().contains(s.toUpperCase())) {
                                    list.add(row);
                                }
                            }
                            activity.showArticlesByCode(list);
                        }
                        if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA")) {
                            // These five labels share one filter,
                            // ShowArticoliActivity.filterArticles, and show its result as a
                            // picking list.
                            activity.showPickingList(ShowArticoliActivity.filterArticles(activity, s));
                        }
                        if (AppConfig.currentUser.getText().equals("CANTIERI")) {
                            activity.showPickingList(ShowArticoliActivity.filterArticles(activity, s));
                        }
                        if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                            activity.showPickingList(ShowArticoliActivity.filterArticles(activity, s));
                        }
                        if (AppConfig.currentUser.getText().equals("LOCAZIONE DA ART.")) {
                            activity.showPickingList(ShowArticoliActivity.filterArticles(activity, s));
                        }
                        if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
                            activity.showPickingList(ShowArticoliActivity.filterArticles(activity, s));
                        }
                        if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
                            ArrayList list = new ArrayList();
                            // Entries match on description, trimmed code or articleCode; each is
                            // added at most once because of continue.
                            for (app.melmetro.ArticleItem entry : (ArrayList<app.melmetro.ArticleItem>) AppUtils.foundArticles) {
                                if (entry.description.toUpperCase().contains(s)) {
                                    list.add(entry);
                                    continue;
                                }
                                if (entry.code.trim().toUpperCase().contains(s)) {
                                    list.add(entry);
                                    continue;
                                }
                                if (entry.articleCode.toUpperCase().contains(s)) {
                                    list.add(entry);
                                }
                            }
                            activity.showArticlesByDescription(list);
                        }
                        if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
                            if (AppUtils.currentActivity.placementFragment.selectedItem == null) {
                                if (activity.mode == noQuantity) {
                                    // NoQuantity mode, and any state with a selected item, filter
                                    // through filterStockItems; the other mode filters
                                    // pendingItems below on trimmed code and description only.
                                    activity.showArticlesByRank(ShowArticoliActivity.filterStockItems(activity, s));
                                } else {
                                    ArrayList list = new ArrayList();
                                    for (ArticleItem item : (ArrayList<ArticleItem>) StockState.pendingItems) {
                                        if (item.code.trim().toUpperCase().contains(s)) {
                                            list.add(item);
                                            continue;
                                        }
                                        if (item.description.toUpperCase().contains(s)) {
                                            list.add(item);
                                        }
                                    }
                                    activity.showLocationsList(list);
                                }
                            } else {
                                activity.showArticlesByRank(ShowArticoliActivity.filterStockItems(activity, s));
                            }
                        }
                        if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
                            ArrayList list = new ArrayList();
                            // causaliList is raw; its elements are cast to app.model.ArticleItem
                            // here and matched on description, trimmed code, name and groupCode.
                            for (app.model.ArticleItem row : (ArrayList<app.model.ArticleItem>) Registry.causaliList) {
                                if (row.description.toUpperCase().contains(s)) {
                                    list.add(row);
                                    continue;
                                }
                                if (row.code.trim().toUpperCase().contains(s)) {
                                    list.add(row);
                                    continue;
                                }
                                if (row.name.toUpperCase().contains(s)) {
                                    list.add(row);
                                    continue;
                                }
                                if (row.groupCode.toUpperCase().contains(s)) {
                                    list.add(row);
                                }
                            }
                            activity.showCausalList(list);
                        }
                        activity.searchIcon.setVisibility(View.VISIBLE);
                    }
                    // The input check runs after either branch, on every edit in mode 14.
                    AppUtils.checkInput(activity.searchField);
                    return;
                }
            default:
                {
                    // The default mode serves supplier autocomplete: it queries the server only
                    // when the text is not already a known supplier and has at least three
                    // characters.
                    SceltaFornitoreBackOrder order = (SceltaFornitoreBackOrder) target;
                    String s = order.supplierInput.getText().toString();
                    ArrayList list = order.suppliers;
                    // ricerca sul server solo per testi nuovi di almeno 3 caratteri
                    if (!SceltaFornitoreBackOrder.containsSupplier(s, list) && order.supplierInput.getText().toString().length() >= 3) {
                        // The adapter is detached and order.suppliers is cleared in place (list is
                        // the same object) before the request, so old suggestions disappear while
                        // the new ones load.
                        order.supplierInput.setAdapter(null);
                        list.clear();
                        String query = order.supplierInput.getText().toString();
                        try {
                            // The typed text is URL-encoded as UTF-8, so "A&B" becomes "A%26B" and
                            // cannot split the query string; if encoding throws, the raw text is
                            // sent.
                            query = URLEncoder.encode(query, "UTF-8");
                        } catch (Exception e1) {}
                        String s1 = "/AndroidMelmetroEntrataLocazioni.svc/GetListaUnita?TipoAnag=F&CodeOrName="
                                + query + "&DestOrName=";
                        String s2 = AppUtils.buildUrl(order, s1);
                        // The request gets the shared AppUtils.retryPolicy and is queued with the
                        // screen; its answers go to SupplierSearchCallback instances tagged 1 and
                        // 2.
                        JsonRequest request = new JsonRequest(s2, new SupplierSearchCallback(order, 1), new SupplierSearchCallback(order, 2));
                        request.retryPolicy = AppUtils.retryPolicy;
                        AppUtils.enqueue(request, order);
                    }
                    return;
                }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start,
                                        int count, int after) {
    }

    /**
     * On Android this runs before afterTextChanged for the same edit, so in mode 13 the search
     * starts before the input check.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                AppUtils.checkInput(((SceltaListaPrelievoActivity) this.target).searchInput);
                break;
            // Mode 12 checks the IMEI input and then falls through to the shared return below.
            case 12:
                AppUtils.checkInput(((ActivityAddImeiBarcode) this.target).imeiInput);
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return;
            case 13:
                {
                    // Mode 13 searches on every change while text is present.
                    ScanListFragment fragment = (ScanListFragment) this.target;
                    String text = fragment.searchInput.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        fragment.clearButton.setVisibility(View.VISIBLE);
                        fragment.search(text);
                    } else {
                        fragment.clearButton.setVisibility(View.GONE);
                        // On empty text, showAll runs only when before is non-zero, meaning
                        // characters were removed; deleting the last character "a" gives before=1
                        // and restores the full list.
                        if (before != 0) {
                            fragment.showAll();
                        }
                    }
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Mode 0 goes through the same SearchListFragment.filterRows that RowsLoadCallback calls after
     * a load, so typing and reloading share one filter.
     */
    private final void filterSearchList(CharSequence s) {
        boolean empty = s.toString().isEmpty();
        SearchListFragment fragment = (SearchListFragment) target;
        if (empty) {
            fragment.clearButton.setVisibility(View.GONE);
        } else {
            fragment.clearButton.setVisibility(View.VISIBLE);
        }
        SearchListFragment.filterRows(fragment, s.toString());
    }

    /**
     * Mode 1: empty text restores every vettore; otherwise description matches case-insensitively
     * and code case-sensitively, and else keeps each item to one add.
     */
    private final void filterVettori(CharSequence s) {
        String input = s.toString();
        if (TextUtils.isEmpty(input)) {
            ActivityVettore vettor = (ActivityVettore) this.target;
            
            vettor.showAllVettori();
        } else {
            ActivityVettore vettor = (ActivityVettore) this.target;
            ArrayList filtered = new ArrayList();
            Iterator it = vettor.vettori.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                LabelHolder item = (LabelHolder) it.next();
                if (item.description.toUpperCase().contains(input.toUpperCase())) {
                    filtered.add(item);
                } else {
                    if (item.code.contains(input)) {
                        filtered.add(item);
                    }
                }
            }
            // A new adapter is built from the current activity, vettor.extra and the filtered
            // items on every non-empty edit.
            vettor.recyclerView.setAdapter(new MultiViewAdapter(AppUtils.currentActivity, vettor.extra, filtered));
        }
    }

    // riporta la quantità a 1 se non numerica o zero
    private final void checkLotQuantity(CharSequence s) {
        // Only the exact text "0" counts as zero here, so "00" depends on AppUtils.isNumeric
        // alone; selectAll means the next keystroke replaces the reset 1.
        if (!AppUtils.isNumeric(s.toString()) || s.toString().equals("0")) {
            GestioneLotti handler = (GestioneLotti) this.target;
            handler.quantityInput.setText("1");
            handler.quantityInput.selectAll();
        }
    }

}
