/*
 * Runs many different click actions behind one View.OnClickListener, picked by the mode given at
 * construction. target and extra are cast to whatever types that mode expects, so a listener built
 * with mismatched objects fails with ClassCastException on click. Many modes end a picker screen
 * by putting the chosen code into an Intent, calling setResult with a mode-specific result code
 * and finishing. Others validate dialog input, toggle selection flags on the shared
 * MovementRegistry.movements list, or queue JsonRequest calls through AppUtils.enqueue. Some
 * change shared state in AppUtils, StockState and ImeiSession before closing a screen.
 */
package app.picking;

import requests.JsonRequest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.adapter.MovimentiAdapter;
import app.adapter.ArticoliAdapter;
import app.adapter.DetailedHolder;
import app.adapter.LottoListHolder;
import app.adapter.MultiTypeAdapter;
import app.adapter.MultiViewAdapter;
import app.adapter.PrelievoHolder;
import app.adapter.ScaffaliAdapter;
import callbacks.ActivityBox;
import app.core.AppConfig;
import app.model.ArticleItem;
import app.delivery.Movement;
import app.delivery.MovementRegistry;
import app.handlers.StringUtils;
import app.positioning.ArticleItem2;
import app.positioning.CreazioneCausaleItem;
import app.positioning.StockState;
import app.melmetro.AppState;
import app.melmetro.ArticleRecord;
import app.melmetro.ArticlesLoadHandler;
import app.melmetro.ScaffaleItem;
import app.melmetro.MelmetroResponseHandler2;
import app.calvario.ArticoloSemplice;
import app.calvario.ImeiSession;
import app.pelvonex.ArticleRow;
import app.pelvonex.ArticleRow2;
import app.almelio.AppUtils;
import app.almelio.ArticleCheckFragment;
import app.almelio.MelmetroFragment;
import app.tasks.DelayedRunnable;

import com.melraren.oasispunta.ListaDiPrelievoClasses.ActivityVettore;
import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;
import com.melraren.oasispunta.MainActivity;
import com.melraren.oasispunta.Posizionamento.SceltaPosizionamenti;
import com.melraren.oasispunta.ShowArticoliActivity;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ActivityBarcodeNoArt;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ShowScaffali;
import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;
import com.melraren.oasispunta.TabbedActivity;
import com.melraren.oasispunta.activity_log_esteso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Shared click handler: the action performed is selected by mode.
public final class MultiClickListener implements View.OnClickListener {
    /**
     * Values 0 to 19 have their own case; any other value runs the default, which expects an
     * ActivityBox target and an AlertDialog extra.
     */
    public final int mode;
    public final Object target;
    public final Object extra;

    public MultiClickListener(Object target, int mode, Object extra) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // Mode 0 is the OK button set up by DialogShowListener. The typed text must equal
            // expectedText ignoring case (expected ABC accepts abc); only then is the lot search
            // run with the stored values and the dialog dismissed. Otherwise an error is set on
            // the field and the dialog stays open.
            case 0: {
                DialogShowListener listener = (DialogShowListener) target;
                String input = listener.inputField.getText().toString();
                String expected = listener.expectedText;
                if (input.equalsIgnoreCase(expected)) {
                    listener.owner.searchLotto(listener.value, listener.callback, listener.flag, listener.code);
                    ((DialogInterface) extra).dismiss();
                } else {
                    listener.inputField.setError("Non valida.");
                }
                break;
            }
            case 1: {
                // Mode 1 hands the EditText and the dialog to the host activity's
                // applyPrinterCode.
                SceltaListaPrelievoActivity.applyPrinterCode((SceltaListaPrelievoActivity) ((DialogShowListener2) target).host,
                        ((DialogShowListener2) target).editText, (DialogInterface) extra);
                break;
            }
            // Mode 2 returns the chosen lot with result code 45, plus movementId + rowNumber under
            // LottoUscitammrID.
            case 2: {
                Intent intent = new Intent();
                ArticleRow row = (ArticleRow) extra;
                intent.putExtra("LottoUscitammrID", row.movementId + row.rowNumber);
                intent.putExtra("LottoUscita", row.lot);
                ArticoliAdapter adapter = (ArticoliAdapter) target;
                adapter.lottiActivity.setResult(45, intent);
                adapter.lottiActivity.finish();
                break;
            }
            // Modes 3 and 4 both return the clicked code under ArticoloScelto with result code 3;
            // they differ only in the item type, ArticleItem here and Listing in mode 4.
            case 3: {
                Intent intent = new Intent();
                intent.putExtra("ArticoloScelto", ((ArticleItem) extra).code);
                ArticoliAdapter adapter = (ArticoliAdapter) target;
                adapter.activity.setResult(3, intent);
                adapter.activity.finish();
                break;
            }
            case 4: {
                ArticoliAdapter adapter = (ArticoliAdapter) target;
                Intent intent = new Intent();
                intent.putExtra("ArticoloScelto", ((Listing) extra).code);
                adapter.activity.setResult(3, intent);
                adapter.activity.finish();
                break;
            }
            // Modes 5 and 6 leave the return to ArticoliAdapter.returnWithArticle, each passing
            // the code of its own item type.
            case 5: {
                ArticoliAdapter.returnWithArticle((ArticoliAdapter) target, ((app.melmetro.ArticleItem) extra).articleCode);
                break;
            }
            case 6: {
                ArticoliAdapter.returnWithArticle((ArticoliAdapter) target, ((ArticleItem2) extra).code);
                break;
            }
            // Mode 7 links the scanned barcode to an article; settings are read on each click, and
            // any FlagBarcodeImb other than 0 only shows a message.
            case 7: {
                ActivityBarcodeNoArt activityBarcodeNoArt = (ActivityBarcodeNoArt) ((MultiTypeAdapter) target).host;
                ArticleRecord record = (ArticleRecord) extra;
                String code = record.code;
                String barcode = record.articleCode.trim();
                String flagBarcodeImb = AppState.getSetting("FlagBarcodeImb");
                String flagInsBarCode = AppState.getSetting("FlagInsBarCode");
                if (!flagBarcodeImb.equals("0")) {
                    AppUtils.showMessage(activityBarcodeNoArt.mainLayout, "Funzionalità non ancora implementata",
                            0, android.R.color.holo_red_dark);
                    break;
                }
                // FlagInsBarCode 1 calls InsertAlias, and 2 calls SendEmailForAlias with operator
                // and host name added; any other value sends nothing. Only the barcode is
                // URI-encoded. The trimmed article code goes to the response handler, which uses
                // handler mode 1 and error mode 2 for the insert and 0 and 1 for the mail.
                if (flagInsBarCode.equals("1")) {
                    String url = AppUtils.buildUrl(activityBarcodeNoArt, StringUtils.builderOf("/AndroidMelmetro.svc/InsertAlias?&artCodice=", code, "&Barcode=").append(Uri.encode(activityBarcodeNoArt.barcode)).toString());
                    MelmetroResponseHandler2 subCode = new MelmetroResponseHandler2(activityBarcodeNoArt, barcode, 1);
                    ArticlesLoadHandler errorListener = new ArticlesLoadHandler(activityBarcodeNoArt, 2);
                    JsonRequest request = new JsonRequest(url, subCode, errorListener);
                    request.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(request, activityBarcodeNoArt);
                } else if (flagInsBarCode.equals("2")) {
                    // The stored MacAddress preference is sent as HostName; both values default to
                    // empty strings when unset.
                    String hostname = AppUtils.getPreferences(activityBarcodeNoArt.activity).getString("MacAddress", "");
                    String username = AppUtils.getPreferences(activityBarcodeNoArt.activity).getString("Username", "");
                    StringBuilder temp = StringUtils.builderOf("/AndroidMelmetroEntrataLocazioni.svc/SendEmailForAlias?&artCodice=", code, "&Barcode=");
                    StringUtils.appendAll(temp, Uri.encode(activityBarcodeNoArt.barcode), "&Operatore=", username, "&HostName=");
                    temp.append(hostname);
                    String url = AppUtils.buildUrl(activityBarcodeNoArt, temp.toString());
                    MelmetroResponseHandler2 subCode = new MelmetroResponseHandler2(activityBarcodeNoArt, barcode, 0);
                    ArticlesLoadHandler errorListener = new ArticlesLoadHandler(activityBarcodeNoArt, 1);
                    JsonRequest request = new JsonRequest(url, subCode, errorListener);
                    request.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(request, activityBarcodeNoArt);
                }
                break;
            }
            case 8: {
                // Mode 8 chooses by the text of AppConfig.currentUser. LISTA DI PRELIEVO returns
                // the row description under ArticoloScelto with code 12. MELMETRO CARICHI returns
                // it with code 22 plus LastArticoloNRiga. Any other text does nothing.
                if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
                    Intent intent = new Intent();
                    intent.putExtra("ArticoloScelto", ((RigaPrelievo) extra).description);
                    ((ShowArticoliActivity) ((MultiViewAdapter) target).extra).setResult(12, intent);
                    ((ShowArticoliActivity) ((MultiViewAdapter) target).extra).finish();
                }
                if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
                    Intent intent = new Intent();
                    intent.putExtra("ArticoloScelto", ((RigaPrelievo) extra).description);
                    intent.putExtra("LastArticoloNRiga", ((RigaPrelievo) extra).lastRowNumber);
                    ((ShowArticoliActivity) ((MultiViewAdapter) target).extra).setResult(22, intent);
                    ((ShowArticoliActivity) ((MultiViewAdapter) target).extra).finish();
                }
                break;
            }
            case 9: {
                Movement movement = (Movement) extra;
                // Mode 9: selecting an unselected movement in state 1 or 2 first clears every
                // selection, so it ends up selected alone, while other states join the current
                // selection. E.g. with A (state 1) selected, tapping B (state 3) leaves both
                // selected; tapping C (state 2) then leaves only C. Tapping a selected movement
                // only unselects it.
                if (!movement.selected && (movement.state.equals("1") || movement.state.equals("2"))) {
                    Iterator<Movement> iterator = MovementRegistry.movements.iterator();
                    while (iterator.hasNext()) {
                        Movement _movement = iterator.next();
                        _movement.selected = false;
                    }
                }
                ((Movement) extra).selected ^= true;
                ((SceltaDTTVettori) ((MultiTypeAdapter) target).host).movementAdapter.notifyDataSetChanged();
                break;
            }
            case 10: {
                Context context = view.getContext();
                ArrayList list = AppUtils.articleList;
                // Mode 10 plays the animation, then flags only this movement as contextSelected
                // before opening the context menu, so exactly one movement carries the flag.
                Animation animation = AnimationUtils.loadAnimation(context, 17432576);
                view.startAnimation(animation);
                Iterator<Movement> iterator = MovementRegistry.movements.iterator();
                while (iterator.hasNext()) {
                    Movement _movement = iterator.next();
                    _movement.contextSelected = false;
                }
                ((Movement) extra).contextSelected = true;
                ((DetailedHolder) target).extraView.showContextMenu();
                break;
            }
            case 11: {
                // Mode 11 replaces the shared imeiCodes contents with the single clicked code
                // before starting Melmetro, then closes the adapter's activity.
                ArrayList<String> strings = ImeiSession.imeiCodes;
                strings.clear();
                strings.add(((ArticoloSemplice) extra).codice);
                AppUtils.currentActivity.exitHeaderFragment.startMelmetro();
                ((MovimentiAdapter) target).activity.finish();
                break;
            }
            case 12: {
                PrelievoHolder holder = (PrelievoHolder) extra;
                // Mode 12 animates the selection image and then, 280 ms later, runs a
                // DelayedRunnable in mode 1 that receives this listener.
                holder.selectionImage.startAnimation(AnimationUtils.loadAnimation((SceltaListaPrelievoActivity) ((MultiViewAdapter) target).context, 2130771998));
                View rowView = holder.rowLayout;
                DelayedRunnable runnable = new DelayedRunnable(1, this);
                rowView.postDelayed(runnable, 280L);
                break;
            }
            case 13: {
                LottoListHolder holder = (LottoListHolder) target;
                // Mode 13 removes a lot. On MELMETRO CARICHI with XSPUSPLO set to 1, the removal
                // is requested from the server by record name, and the formatted quantity goes to
                // the callback. Otherwise it is done locally. updateSummary runs on both paths; on
                // the server path it runs before any reply arrives.
                if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI") && AppConfig.getConfig("XSPUSPLO").equals("1")) {
                    String name = ((MelmetroRecord) extra).name;
                    String quantityValue = AppConfig.formatAmount(((MelmetroRecord) extra).quantity);
                    GestioneLotti manager = holder.lottiManager;
                    String hostname = AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", "");
                    StringBuilder temp = StringUtils.buildPath("/AndroidMelmetroEntrataLocazioni.svc/RemoveLottoLocazione?ID=", name, "&Operatore=", AppUtils.getPreferences(AppUtils.currentActivity).getString("Username", ""), "&Hostname=");
                    temp.append(hostname);
                    String url = AppUtils.buildUrl(manager, temp.toString());
                    LottoJsonCallback callback = new LottoJsonCallback(manager, quantityValue, 2);
                    LottoResponseHandler errorListener = new LottoResponseHandler(manager, 5);
                    JsonRequest request = new JsonRequest(url, callback, errorListener);
                    request.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(request, manager);
                } else {
                    List<MelmetroRecord> list1 = ((LottoListHolder) target).primaryItems;
                    // Scanning backwards keeps indices valid while removing, and every record with
                    // the same name goes: names A, B, A with A clicked lose index 2 and then 0,
                    // leaving B.
                    for (int i = list1.size() - 1; i >= 0; i--) {
                        if (list1.get(i).name.equals(((MelmetroRecord) extra).name)) {
                            list1.remove(i);
                        }
                    }
                    List<MelmetroRecord> list2 = ((LottoListHolder) target).secondaryItems;
                    for (int i = list2.size() - 1; i >= 0; i--) {
                        if (list2.get(i).name.equals(((MelmetroRecord) extra).name)) {
                            list2.remove(i);
                        }
                    }
                    ((LottoListHolder) target).recyclerView.getAdapter().notifyDataSetChanged();
                }
                ((LottoListHolder) target).lottiManager.updateSummary();
                break;
            }
            // Mode 14 switches to tab 1 and searches there by the row's long code and lot.
            case 14: {
                ((TabbedActivity) ((MultiViewAdapter) target).context).selectTab(1);
                ((TabbedActivity) ((MultiViewAdapter) target).context).bookingFragment.searchArticles(((ArticleRow2) extra).longCode, ((ArticleRow2) extra).lot);
                break;
            }
            // Mode 15 uses the adapter's highlightMode as the result code, returning the shelf
            // code under ResultLocazione.
            case 15: {
                ScaffaliAdapter adapter = (ScaffaliAdapter) target;
                ((ShowScaffali) adapter.context).setResult(
                        adapter.highlightMode,
                        new Intent().putExtra("ResultLocazione", ((ScaffaleItem) extra).code)
                );
                ((ShowScaffali) adapter.context).finish();
                break;
            }
            case 16: {
                Intent intent = new Intent();
                // Mode 16 returns the carrier code, with result code 0, under the key held in
                // MelmetroState.codiceVettoreKey.
                intent.putExtra(MelmetroState.codiceVettoreKey, ((LabelHolder) extra).code);
                ((ActivityVettore) ((MultiViewAdapter) target).extra).setResult(0, intent);
                ((ActivityVettore) ((MultiViewAdapter) target).extra).finish();
                break;
            }
            case 17: {
                CreazioneCausaleItem item = (CreazioneCausaleItem) extra;
                // Mode 17: the assignment inside the test stores item.code in StockState.filter
                // even when it is empty; the log is reloaded only for a non-empty code.
                if (!TextUtils.isEmpty(StockState.filter = item.code)) {
                    AppUtils.currentActivity.footerFragment.loadLog();
                }
                StockState.currentItem = item;
                // The lot button reads Da Prelevare for a lowering item and Tutti otherwise.
                if (item.isLowering()) {
                    AppUtils.currentActivity.placementFragment.btnLotSearch.setText("Da Prelevare");
                } else {
                    AppUtils.currentActivity.placementFragment.btnLotSearch.setText("Tutti");
                }
                AppUtils.showMessage(
                        AppUtils.currentActivity.messageLayout,
                        StringUtils.appendAndBuild(new StringBuilder("Ricaricato Posizionamento ["), item.code, "] e Log inizializzati con successo."),
                        -1, android.R.color.holo_green_dark
                );
                ((SceltaPosizionamenti) ((MultiViewAdapter) target).extra).finish();
                break;
            }
            case 18: {
                DialogShowListener2 listener2 = (DialogShowListener2) target;
                // Mode 18 opens activity_log_esteso only when the typed text equals the fixed
                // string ignoring case; on a mismatch an error is shown and the dialog stays open.
                String input = listener2.editText.getText().toString();
                if (input.equalsIgnoreCase("YOUR_PASSWORD_HERE")) {
                    MainActivity mainActivity = (MainActivity) listener2.host;
                    mainActivity.startActivity(
                            new Intent(mainActivity.hostActivity, activity_log_esteso.class));
                    ((DialogInterface) extra).dismiss();
                } else {
                    listener2.editText.setError("Non valida.");
                }
                break;
            }
            // Mode 19 closes the dialog before clearing the fragment's selection.
            case 19: {
                ((AlertDialog) extra).dismiss();
                ((ArticleCheckFragment) target).clearSelection();
                break;
            }
            // Default: the dialog is closed, a cancel toast names the ActivityBox operator, and
            // the save button is reset.
            default: {
                ((AlertDialog) extra).dismiss();
                String message = StringUtils.appendAndBuild(new StringBuilder("Errore. Salvataggio annullato dall'operatore ["),
                        (String) ((ActivityBox) target).operatorName,
                        "].");
                AppUtils.showToast(((MelmetroFragment) ((ActivityBox) target).fragment).activity, message);
                ((MelmetroFragment) ((ActivityBox) target).fragment).resetSaveButton();
            }
        }
    }

    /**
     * Shortcut for mode 10, with the movement as extra and the holder whose extraView opens the
     * menu as target.
     */
    public MultiClickListener(Movement extra2, DetailedHolder detailedHolder) {
        mode = 10;
        extra = extra2;
        target = detailedHolder;
    }
}
