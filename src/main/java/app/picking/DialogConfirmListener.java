/*
 * Runs the positive action of several dialogs, picked by kind. first and second are cast to the
 * types each case expects, so a mismatched pair fails with a ClassCastException. Cases 0 and 1
 * check a dialog input before storing it in MelmetroState and continuing, case 2 stores a stock
 * filter and reopens positioning, and cases 3 and 4 queue server requests through
 * AppUtils.enqueue. Cases 5 and 6 prepare lists and hand over to another step, and the default
 * case previews a barcode.
 */
package app.picking;

import requests.JsonRequest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import app.core.Article;
import app.core.Carico;
import app.delivery.Movement;
import app.delivery.MovimentoCallback;
import app.delivery.VettoriCallback;
import androidx.appcompat.app.AppCompatActivity;
import app.handlers.ArticleAliasCallback;
import app.handlers.StringUtils;
import app.positioning.ConfirmResponseHandler;
import app.positioning.RepositioningFragment2;
import app.positioning.MelmetroResponseHandler;
import app.positioning.StockState;
import app.almelio.AppUtils;
import app.almelio.ArticleCheckFragment;
import app.almelio.SearchResultMode;
import app.common.GradientColors;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;
import com.melraren.oasispunta.ShowArticoliActivity;
import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;
import com.melraren.oasispunta.UrlServerActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Dialog button listener shared by several screens; {@link #kind} selects the
 * action and {@link #first} / {@link #second} hold the objects it works on.
 */
public final class DialogConfirmListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object first;
    public final Object second;

    public DialogConfirmListener(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String str = "";
        char[] buffer;
        int length, index;
        switch (kind) {
            case 0:
                // The text of second's input field is upper-cased and validated. Only a valid code
                // is stored in pendingValue, and it is stored before startPicking runs, so the
                // value is already set during that call.
                String s = ((TextInputEditText) ((GradientColors) second).inputField).getText().toString().toUpperCase();
                SceltaListaPrelievoActivity activity = (SceltaListaPrelievoActivity) first;
                if (SceltaListaPrelievoActivity.validateOperator(activity, s)) {
                    MelmetroState.pendingValue = s;
                    activity.startPicking();
                }
                return;
            case 1:
                // saving requires a real label printer, not the prompt entry
                String selSpinProd = ((Spinner) second).getSelectedItem().toString();
                MelmetroCallback callback = (MelmetroCallback) first;
                if (selSpinProd.equals(MelmetroState.printerSelectPrompt)) {
                    AppUtils.showMessage(callback.fragment.rootView,
                            "Salvataggio melmetro annullato per stampante etichetta non selezionata.", 0, android.R.color.holo_red_dark);
                } else {
                    // The chosen name becomes the session label printer before checkLottiDetails
                    // continues the save.
                    MelmetroState.printerName = selSpinProd;
                    callback.fragment.checkLottiDetails();
                }
                return;
            case 2:
                RepositioningFragment2 repo = ((MelmetroResponseHandler) first).activity;
                String filterText = (String) second;
                // The assignment happens inside the test, so StockState.filter is overwritten even
                // with empty text. Only a non-empty filter reloads the footer log, while
                // showPositioning runs in both cases.
                if (!TextUtils.isEmpty(StockState.filter = filterText)) {
                    AppUtils.currentActivity.footerFragment.loadLog();
                }
                AppCompatActivity hErr = repo.activity;
                AppUtils.showPositioning(repo.getActivity(), hErr, repo.messageContainer);
                return;
            case 3:
                // prints the shelf label on the printer chosen in the spinner
                ArticleAliasCallback callback0 = (ArticleAliasCallback) first;
                RepositioningFragment2 scan = (RepositioningFragment2) callback0.target;
                AdapterView spinner = (Spinner) second;
                // The selected spinner position is kept as the fragment's scanMode before the
                // request is built.
                scan.scanMode = spinner.getSelectedItemPosition();
                String itemSelect = spinner.getSelectedItem().toString();
                RepositioningFragment2 repo2 = (RepositioningFragment2) callback0.target;
                String userName = AppUtils.getPreferences(repo2.getHostActivity()).getString("Username", "");
                String macAddress = AppUtils.getPreferences(repo2.getHostActivity()).getString("MacAddress", "");
                StringBuilder sb1 = new StringBuilder("/AndroidMelmetroRiposizionamento.svc/StampaEtichettaScaffale?MovID=");
                String recordId = (String) callback0.second;
                // The query pieces are passed in the order MovID, HostName, Operatore, Stampante.
                // They come from the record id held by the callback, the stored preferences and
                // the spinner text.
                StringUtils.appendAll(sb1, recordId, "&HostName=", macAddress, "&Operatore=");
                String path1 = StringUtils.finishQuery(sb1, userName, "&Stampante=", itemSelect);
                String url1 = AppUtils.buildUrl(repo2.getHostActivity(), path1);
                // Success goes to ConfirmResponseHandler with the same record, host and operator;
                // failures go to MelmetroResponseHandler.
                JsonRequest task1 = new JsonRequest(url1, new ConfirmResponseHandler(repo2, recordId, macAddress, userName, 1), new MelmetroResponseHandler(repo2, 24));
                AppCompatActivity activity1 = repo2.getHostActivity();
                task1.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(task1, activity1);
                return;
            case 4:
                // cancels the delivery of the given movement
                dialog.dismiss();
                int requestCode = SceltaDTTVettori.DEFAULT_MODE;
                SceltaDTTVettori activity0 = (SceltaDTTVettori) first;
                String hostName = activity0.deviceAddress;
                String userName2 = activity0.operatorName;
                String mmrMovId = (String) second;
                String path2 = "/AndroidMelmetroVettori.svc/AnnullaConsegna?&HostName=" + hostName + "&Operatore=" + userName2 + "&mmrMovId=" + mmrMovId;
                String url2 = AppUtils.buildUrl(activity0, path2);
                // MovimentoCallback receives the movement id on success, and VettoriCallback
                // handles errors.
                JsonRequest task2 = new JsonRequest(url2, new MovimentoCallback(activity0, mmrMovId, 0), new VettoriCallback(activity0, 1));
                task2.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(task2, activity0);
                return;
            case 5:
                // marks every movement of the list as checked, then refreshes and proceeds
                Iterator mov = ((ArrayList) second).iterator();
                while (mov.hasNext()) {
                    ((Movement) mov.next()).selected = true;
                }
                SceltaDTTVettori activity3 = (SceltaDTTVettori) first;
                // notifyDataSetChanged makes the list redraw the new checks before
                // validateAndProceed runs on the fully selected list.
                activity3.movementAdapter.notifyDataSetChanged();
                activity3.validateAndProceed();
                return;
            case 6:
                // collects the articles of all loads without duplicate codes into the list the
                // article chooser shows, then opens it
                ArticleCheckFragment fragment1 = (ArticleCheckFragment) first;
                // Both global lists are emptied first, so each confirmation rebuilds the
                // collection instead of adding to the previous one.
                AppUtils.articles.clear();
                AppUtils.articoliCache.clear();
                Iterator payIterator = AppUtils.carichi.iterator();
                while (payIterator.hasNext()) {
                    nextArticle:
                    for (Article article : (ArrayList<Article>) ((Carico) payIterator.next()).articles) {
                        String itemCode = article.code;
                        for (Article selected : (ArrayList<Article>) AppUtils.articles) {
                            // An article is skipped when an already collected code equals its code
                            // upper-cased; for example, a collected AB1 makes a later ab1 be
                            // skipped.
                            if (selected.code.equals(itemCode.toUpperCase())) {
                                // The labelled continue leaves the inner search and moves on to
                                // the next article of the same load.
                                continue nextArticle;
                            }
                        }
                        AppUtils.articles.add(article);
                    }
                }
                Intent intent = new Intent(fragment1.mainActivity, ShowArticoliActivity.class);
                intent.putExtra("ModeArt", SearchResultMode.NoQuantity);
                intent.putExtra("BarcodeToAdd", (String) second);
                // NoQuantity mode and the barcode from second are passed along, and the result
                // comes back to the fragment with request code 5.
                fragment1.startActivityForResult(intent, 5);
                return;
            default:
                // shows the entered barcode with every character shifted by +2
                AlertDialog.Builder dialog0 = new AlertDialog.Builder(((UrlServerActivity) first).self);
                dialog0.setTitle("CODICE BARCODE:");
                String barcode = ((EditText) second).getText().toString();
                buffer = new char[barcode.length()];
                char[] chars = barcode.toCharArray();
                length = chars.length;
                // Each character is raised by 2 in its code value, so the input AB is shown as CD.
                for (index = 0; index < length; ++index) {
                    str = str + ((char) (chars[index] + 2));
                }
                dialog0.setMessage(str);
                dialog0.setPositiveButton("OK", null);
                // The dialog is built in every case but shown only when the field is not empty.
                if (!TextUtils.isEmpty(barcode)) {
                    dialog0.show();
                }
        }
    }
}
