/*
 * Serves as the dialog-button listener for many screens. The kind passed at construction picks the
 * action, and target is cast to the type that action needs, so a mismatched pair fails with
 * ClassCastException only when the button is clicked. Some actions change local state, such as the
 * shared selection list, a lot input field or rows of a fragment. Some finish an activity with a
 * result code. Others build a relative service path, complete it with AppUtils.buildUrl and
 * enqueue a JsonRequest with the shared retry policy and a response and error listener pair. Kind
 * 23 may open a further dialog whose confirm button is a new instance of kind 24.
 */
package app.handlers;

import app.core.AppConfig;
import requests.JsonRequest;
import app.picking.DismissDialogListener;
import app.picking.GestioneLottiClickListener;
import app.picking.PickListCallback;
import app.picking.MelmetroButtonClickListener;
import app.picking.StockItem;

import app.melmetro.ArrivalCheckFragment;
import app.melmetro.ArticleItem;
import app.melmetro.ClickActionListener;
import app.melmetro.MelmetroServerCallback;
import app.melmetro.AppState;
import app.melmetro.ResponseHandler2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;

import com.melraren.oasispunta.ListaDiPrelievoClasses.ActivityVettore;
import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.almelio.AppUtils;
import app.almelio.ButtonClickHandler;
import app.almelio.MelmetroClickListener;
import app.almelio.MelmetroFragment;

import app.adapter.RowActionListener;
import app.positioning.RepositioningFragment2;
import app.calvario.ActionClickListener;
import app.calvario.ImeiSession;
import app.calvario.MelmetroResponseHandler;
import app.calvario.UscitaFragment;
import app.transfer.ButtonClickListener;
import app.transfer.ButtonClickListener2;
import app.transfer.TransferFragment2;
import app.pelvonex.ArticleFragment;
import app.pelvonex.CancelCallback;
import app.pelvonex.PrebolleFragment;
import app.pelvonex.RequestCallback;
import app.pelvonex.MelmetroSaveCallback;
import app.core.Carico;
import app.core.Article;
import app.model.SelectionItem;
import app.selection.ArticleGroup;
import app.selection.Selection;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    /**
     * Action selector checked in onClick. Kinds 0 to 23 have explicit cases, and every other value
     * falls to the save in the default branch.
     */
    public final int kind;
    /**
     * Receiver of the action, stored untyped; each case casts it to the class it expects.
     */
    public final Object target;

    public DialogClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                ArticleMovementFragment f = (ArticleMovementFragment) target;
                // MovID is the movement that the first SendQta reply created; before any send it
                // is empty and the server refuses the clear.
                String url = "/AndroidMelmetroCreaMov.svc/ClearArticolo?" + "&Articolo=" + f.article.code + "&MovID=" + Registry.movementId;
                url = AppUtils.buildUrl(f.activity, url);
                // Kind 1 parses the reply and kind 2 reports the transport error; both work on the
                // same fragment.
                ArticleResponseHandler rL = new ArticleResponseHandler(f, 1);
                ArticleResponseHandler eL = new ArticleResponseHandler(f, 2);
                JsonRequest jColRequest = new JsonRequest(url, rL, eL);
                // The request is given the shared retry policy before it is enqueued; every
                // request case here does the same.
                jColRequest.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(jColRequest, f.activity);
                return;
            }
            case 1: {
                // Appends to the shared AppConfig.selections list without checking for duplicates,
                // so each click adds another item.
                ArrayList<SelectionItem> ar0 = AppConfig.selections;
                StockRow row = (StockRow) target;
                String b = (String) row.values;
                // The regex split needs the escaped pipe. For example, "A|B|C" gives parts A, B
                // and C, and trailing empty pieces are dropped by String.split.
                String[] vals = b.split("\\|");
                SelectionItem item = new SelectionItem();
                item.parts = new ArrayList<String>();
                for (String v : vals) item.parts.add(v);
                item.title = (String) row.label;
                ar0.add(item);
                return;
            }
            case 2: {
                dialog.dismiss();
                GestioneLotti lo = (GestioneLotti) target;
                // Clears the lot field and returns focus to it for the next entry; the dialog is
                // dismissed first.
                lo.lottoInput.setText("");
                lo.lottoInput.requestFocus();
                return;
            }
            case 3: {
                GestioneLottiClickListener click = (GestioneLottiClickListener) target;
                // Finishes the lot screen with result code 13 and no data intent.
                click.lotti.setResult(13, null);
                click.lotti.finish();
                return;
            }
            case 4: {
                dialog.dismiss();
                PickListCallback pk = (PickListCallback) target;
                SceltaListaPrelievoActivity.initPacking(pk.activity);
                return;
            }
            case 5: {
                TabbedActivity mainActivity = AppUtils.currentActivity;
                Intent intent = new Intent(mainActivity, ActivityVettore.class);
                MelmetroButtonClickListener btn = (MelmetroButtonClickListener) target;
                // The Intent is built with AppUtils.currentActivity as its context, but it is
                // launched through the owner's result launcher, so the result returns to that
                // owner.
                btn.owner.resultLauncher.launch(intent);
                return;
            }
            case 6:
                RepositioningFragment2.askAddAnother((RepositioningFragment2) ((StockRow) target).fragment);
                return;
            case 7: {
                app.positioning.MelmetroResponseHandler repositioningClickListener = (app.positioning.MelmetroResponseHandler) target;
                RepositioningFragment2.closeMelmetro(repositioningClickListener.activity);
                return;
            }
            case 8: {
                // getConfig's result is compared by calling equals on it, so it must not be null.
                // When it is "0", the current item's location is passed to removeRow; otherwise an
                // empty location is passed. The balance, code and description are the same in both
                // paths.
                if (AppConfig.getConfig("XSPUMULT").equals("0")) {
                    ClickActionListener clickActionListener = (ClickActionListener) target;
                    ArrivalCheckFragment checkFragment = clickActionListener.owner;
                    String str = checkFragment.currentItem.location;
                    double doubleValue = checkFragment.currentBalance.balance;
                    ArticleItem articleRow = clickActionListener.owner.currentItem;
                    checkFragment.removeRow(str, doubleValue, articleRow.code, articleRow.description);
                    return;
                }
                ClickActionListener clickActionListener = (ClickActionListener) target;
                ArrivalCheckFragment checkFragment = clickActionListener.owner;
                double doubleValue = checkFragment.currentBalance.balance;
                ArticleItem articleRow = clickActionListener.owner.currentItem;
                checkFragment.removeRow("", doubleValue, articleRow.code, articleRow.description);
                return;
            }
            case 9: {
                ResponseHandler2 responseH = (ResponseHandler2) target;
                ArrivalCheckFragment.openBarcodeNoArticle(responseH.host, responseH.code);
                return;
            }
            case 10:
                ((MelmetroServerCallback) target).owner.closeMelmetro(0);
                return;
            case 11:
                ((app.calvario.ButtonClickListener) target).host.addQuantity(true);
                return;
            case 12: {
                UscitaFragment uscitaFragment = ((ActionClickListener) target).owner;
                // The save button is disabled and dimmed to 40% opacity before the request.
                // Nothing in this case re-enables it.
                uscitaFragment.saveButton.setEnabled(false);
                uscitaFragment.saveButton.setAlpha(0.4F);
                String macAddress = AppUtils.getPreferences(uscitaFragment.host).getString("MacAddress", "");
                String username = AppUtils.getPreferences(uscitaFragment.host).getString("Username", "");
                // The query carries the joined IMEI codes, plus the username and MAC address from
                // preferences; a missing preference is sent as an empty string.
                String ImeiS = ImeiSession.joinImeiCodes();
                String url = "/AndroidMelmetroUscita.svc/isMelmetroCompleta?" + "&Movimenti=" + ImeiS + "&Operatore=" + username + "&Hostname=" + macAddress;
                url = AppUtils.buildUrl(AppUtils.currentActivity, url);
                // MelmetroResponseHandler kind 0 handles the response and kind 1 handles the error.
                MelmetroResponseHandler responseL = new MelmetroResponseHandler(uscitaFragment, 0);
                MelmetroResponseHandler eL2 = new MelmetroResponseHandler(uscitaFragment, 1);
                JsonRequest jColRequest = new JsonRequest(url, responseL, eL2);
                jColRequest.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(jColRequest, AppUtils.currentActivity);
                return;
            }
            case 13:
                // Continues the exit save on the fragment held by the response handler.
                UscitaFragment.checkImeiAndSave(((MelmetroResponseHandler) target).screen);
                return;
            case 14: {
                UscitaFragment fragment = (UscitaFragment) target;
                // Calls confirmExit with false on the fragment itself.
                fragment.confirmExit(false);
                return;
            }
            case 15: {
                String selected = AppState.selectedNames();
                ArticleFragment row3 = (ArticleFragment) target;
                // Clears the quantity of the selected article across the movements named in
                // AppState. Both listeners are CancelCallback instances built around this handler.
                String url = "/AndroidMelmetroPrebolle.svc/ClearQta?" + "Movimenti=" + selected + "&Articolo=" + row3.selectedArticle.article;
                url = AppUtils.buildUrl(row3.hostActivity, url);
                CancelCallback respL3 = new CancelCallback(this);
                CancelCallback eL3 = new CancelCallback(this);
                JsonRequest jArrReq = new JsonRequest(url, respL3, eL3);
                jArrReq.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(jArrReq, row3.hostActivity);
                return;
            }
            case 16: {
                PrebolleFragment fragment1 = ((app.pelvonex.ButtonClickListener2) target).fragment;
                // Buttons are disabled before the reset request. RequestCallback kind 1 takes the
                // reply and kind 2 takes the error.
                fragment1.disableButtons();
                String url = "/AndroidMelmetroPrebolle.svc/Azzera?" + "Movimenti=" + AppState.selectedNames();
                url = AppUtils.buildUrl(fragment1.activityContext, url);
                RequestCallback respL2 = new RequestCallback(fragment1, 1);
                RequestCallback eL2 = new RequestCallback(fragment1, 2);
                JsonRequest jArrReq = new JsonRequest(url, respL2, eL2);
                jArrReq.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(jArrReq, fragment1.activityContext);
                return;
            }
            case 17: {
                PrebolleFragment painting = ((app.pelvonex.ButtonClickListener2) target).fragment;
                // Finishes the host activity with result code 43 and no request.
                painting.hostActivity.setResult(43);
                painting.hostActivity.finish();
                return;
            }
            case 18: {
                PrebolleFragment fragment2 = (PrebolleFragment) target;
                // Buttons are disabled before the completeness check. Both listeners are
                // MelmetroSaveCallback instances built around this handler.
                fragment2.disableButtons();
                String args = AppState.selectedNames();
                String url2 = "/AndroidMelmetroPrebolle.svc/isMelmetroCompleta?" + "&Movimenti=" + args;
                url2 = AppUtils.buildUrl(fragment2.activityContext, url2);
                MelmetroSaveCallback respL = new MelmetroSaveCallback(this);
                MelmetroSaveCallback eL = new MelmetroSaveCallback(this);
                JsonRequest jsonRequest = new JsonRequest(url2, respL, eL);
                jsonRequest.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(jsonRequest, fragment2.activityContext);
                return;
            }
            case 19: {
                ButtonClickListener btn2 = (ButtonClickListener) target;
                // The quantity is compared as text, so only the exact string "0" is treated as
                // zero. Zero shows an orange message and changes nothing. Any other value clears
                // the IMEI field, calls changeQuantity with true and enables the confirm button.
                if (btn2.owner.currentArticle.quantity.equals("0")) {
                    app.transfer.ArticleFragment articleFragment = btn2.owner;
                    LinearLayout layout = articleFragment.rootLayout;
                    StringBuilder sb = new StringBuilder("Articolo [");
                    String message = sb.append(articleFragment.currentArticle.description).toString() + "] Gi\u00e0 a quantit\u00e0 0.";
                    AppUtils.showMessage(layout, message, 0, android.R.color.holo_orange_dark);
                    return;
                }
                app.transfer.ArticleFragment fragment3 = btn2.owner;
                fragment3.imeiInput.setText("");
                fragment3.changeQuantity(true);
                fragment3.setConfirmEnabled(true);
                return;
            }
            case 20:
                // Resets the transfer fragment with false and then finishes whatever activity
                // AppUtils.currentActivity holds.
                TransferFragment2.resetMelmetro(((ButtonClickListener2) target).fragment, false);
                AppUtils.currentActivity.finish();
                return;
            case 21: {
                // The two mode checks are independent if statements. Arrival mode removes a row by
                // barcode, volume and client name from the loading fragment; picking-list mode
                // removes it by barcode from the picking fragment.
                boolean equals = AppConfig.currentUser.getText().equals("MELMETRO CARICHI");
                RowActionListener rowActionListener = (RowActionListener) target;
                StockItem stockItem = rowActionListener.item;
                if (equals) {
                    ArrivalCheckFragment arrivalCheckFragment = rowActionListener.adapter.activity.loadingFragment;
                    String str = stockItem.barcode;
                    double d = stockItem.totalVolume;
                    String str2 = stockItem.clientName;
                    arrivalCheckFragment.removeRow(str, d, "", str2);
                }
                if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
                    RowActionListener rowActionListener2 = (RowActionListener) target;
                    rowActionListener2.adapter.activity.pickingListFragment.removeRow(stockItem.barcode, "");
                }
                return;
            }
            case 22:
                ((ButtonClickHandler) target).fragment.addQuantity(true);
                return;
            case 23: {
                MelmetroFragment melmetroFragment = ((MelmetroClickListener) target).activity;
                String appMode = AppConfig.currentUser.getText();
                // Becomes true as soon as any article in any group has done differing from total.
                // The source is Selection.entries in CANTIERI mode and AppUtils.carichi otherwise.
                boolean incomplete = false;
                if (appMode.equals("CANTIERI")) {
                    Iterator iterator = Selection.entries.iterator();
                    while (iterator.hasNext()) {
                        for (Article articleItem : (ArrayList<Article>) ((ArticleGroup) iterator.next()).articles) {
                            if (articleItem.done != articleItem.total) {
                                incomplete = true;
                                // The break leaves only the inner loop, so the outer loop keeps
                                // iterating, but incomplete stays true.
                                break;
                            }
                        }
                    }
                } else {
                    Iterator iterator2 = AppUtils.carichi.iterator();
                    while (iterator2.hasNext()) {
                        for (Article articleItem : (ArrayList<Article>) ((Carico) iterator2.next()).articles) {
                            if (articleItem.done != articleItem.total) {
                                incomplete = true;
                                break;
                            }
                        }
                    }
                }
                // An incomplete set asks for confirmation in a dialog that cannot be cancelled. NO
                // dismisses it through DismissDialogListener(19), and SI builds a handler of kind
                // 24, which reaches the default save. A complete set is saved without asking.
                if (incomplete) {
                    TabbedActivity tabbed = melmetroFragment.activity;
                    AlertDialog.Builder builder = new AlertDialog.Builder(tabbed);
                    builder.setCancelable(false);
                    builder.setTitle("Avviso");
                    builder.setMessage("Attenzione, la melmetro \u00e8 incompleta, proseguire ugualmente?");
                    DismissDialogListener cncBtn = new DismissDialogListener(19);
                    builder.setNeutralButton("NO", cncBtn);
                    String SI = "SI";
                    DialogClickHandler dl = new DialogClickHandler(24, melmetroFragment);
                    builder.setPositiveButton(SI, dl);
                    builder.show();
                } else {
                    melmetroFragment.saveMelmetro();
                }
                return;
            }
            // Any kind not listed above, including 24, saves the melmetro, so target must be a
            // MelmetroFragment.
            default: {
                MelmetroFragment fragment4 = (MelmetroFragment) target;
                fragment4.saveMelmetro();
                return;
            }
        }
    }
}
