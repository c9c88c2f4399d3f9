/*
 * Dispatches clicks from several adapters, dialogs and fragments through one listener, choosing
 * the behaviour by action and casting owner, data and extra to the types that action expects. Row
 * actions either return a picked article or location to ShowArticoliActivity, toggle a selected,
 * checked or expanded flag on the model object while updating the matching icon, or enqueue a
 * delete request for an IMEI or barcode. The remaining actions close a dialog, and the default one
 * also sends the article chosen in a spinner to MelmetroFragment. Passing objects of the wrong
 * type for an action fails with a ClassCastException on click.
 */
package app.adapter;

import app.core.AppConfig;
import requests.JsonRequest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.handlers.ArticleAliasCallback;
import app.handlers.StringUtils;
import app.core.Article;
import app.model.ArticleChoice;
import app.core.ImeiItem;
import app.picking.AbbassamentoItem;
import app.picking.ListSelection;
import app.picking.MelmetroState;
import app.positioning.ArticleItem;
import app.positioning.LocationItem;
import app.selection.Selection;
import app.melmetro.CaricoItem;
import app.almelio.AppUtils;
import app.almelio.ArticleCheckFragment;
import app.almelio.MelmetroFragment;
import app.transfer.TransferFragment;
import callbacks.ActivityBox;

import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;
import com.melraren.oasispunta.ShowArticoliActivity;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;
import java.util.List;

public final class ItemClickListener2 implements View.OnClickListener {

    // selects which row or dialog behaviour this listener performs
    public final int action;
    /**
     * Model item, view holder or dialog the action works on; its type depends on action, e.g. an
     * ArticleItem for action 0 but a DetailHolder for action 1.
     */
    public final Object data;
    /**
     * Second payload, again typed by action, e.g. the LocationItem for action 0, the barcode
     * String for action 5 or the Spinner for the default action.
     */
    public final Object extra;
    /**
     * Adapter, fragment or context object that created the listener; it supplies the context, mode
     * flags and shared state each action reads.
     */
    public final Object owner;

    /**
     * Arguments arrive as owner, data, extra, action, which differs from the order the fields are
     * declared in.
     */
    public ItemClickListener2(Object u, Object p, Object q, int m) {
        action = m;
        owner = u;
        data = p;
        extra = q;
    }

    @Override
    public final void onClick(View v) {
        Object u = owner, q = extra, p = data;
        switch (action) {
            // ListAdapter passes its ArticleItem as data and its LocationItem as extra, with the
            // other one null, so kind decides which to read; kind 1 answers with result code 31,
            // other kinds with 32, and both send the same three keys.
            case 0: {
                Intent i = new Intent();
                ListAdapter z = (ListAdapter) u;
                if (z.kind == 1) {
                    ArticleItem a = (ArticleItem) p;
                    i.putExtra("ArticoloScelto", a.articleCode);
                    i.putExtra("ScaffaleScelto", a.shelfCode);
                    i.putExtra("LczID", a.locationId);
                    ((ShowArticoliActivity) z.source).setResult(31, i);
                } else {
                    LocationItem a = (LocationItem) q;
                    i.putExtra("ArticoloScelto", a.articleCode);
                    i.putExtra("ScaffaleScelto", a.shelf);
                    i.putExtra("LczID", a.id);
                    ((ShowArticoliActivity) z.source).setResult(32, i);
                }
                ((ShowArticoliActivity) z.source).finish();
                break;
            }
            case 1: {
                v.startAnimation(
                        AnimationUtils.loadAnimation(AppUtils.currentActivity, android.R.anim.fade_in)
                );
                Article a2 = (Article) q;
                MainListAdapter w = (MainListAdapter) u;
                w.getClass();
                // The expanded flag is kept on the Article itself; the icon turns to 90 degrees
                // when collapsed and 270 when expanded, and the label text flips to match.
                if (a2.expanded) {
                    a2.expanded = false;
                    DetailHolder qq = (DetailHolder) p;
                    qq.iconImage.setRotation(90.0F);
                    qq.locationsList.setVisibility(View.GONE);
                    qq.codeLabel.setText("Mostra Scaffali ");
                } else {
                    a2.expanded = true;
                    DetailHolder qq = (DetailHolder) p;
                    qq.iconImage.setRotation(270.0F);
                    View itemList = qq.locationsList;
                    itemList.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(
                            AppUtils.currentActivity, android.R.anim.fade_in
                    );
                    itemList.startAnimation(anim);
                    qq.codeLabel.setText("Nascondi Scaffali ");
                    break;
                }
                break;
            }
            case 2: {
                ScaffaliAdapter w = (ScaffaliAdapter) u;
                // Selection toggling only applies when the adapter's highlightMode is 1; otherwise
                // the tap does nothing, not even the animation.
                if (w.highlightMode != 1) {
                    break;
                }
                CaricoItem d = (CaricoItem) p;
                DetailHolder2 qq = (DetailHolder2) q;
                if (d.selected) {
                    d.selected = false;
                    qq.iconView.setVisibility(View.GONE);
                } else {
                    d.selected = true;
                    qq.iconView.setVisibility(View.VISIBLE);
                }
                v.startAnimation(
                        AnimationUtils.loadAnimation(w.context, 2130771992)
                );
                break;
            }
            case 3: {
                ListSelection d = (ListSelection) p;
                PrelievoHolder qq = (PrelievoHolder) q;
                MultiViewAdapter w = (MultiViewAdapter) u;
                // With G_SPEM set to "1" the status image marks a chosen list, otherwise the
                // selection image does; both images are animated below whichever one changed.
                if (d.checked) {
                    if (AppConfig.getConfig("G_SPEM").equals("1"))
                        qq.statusImage.setVisibility(View.GONE);
                    else
                        qq.selectionImage.setVisibility(View.GONE);
                    d.checked = false;
                } else {
                    w.getClass();
                    // Counts lists already checked before marking this one; e.g. with one list
                    // checked and FlagListeMultiple "0", count is 1, the error is shown and the
                    // method returns without changing anything or animating.
                    int count = 0;
                    ArrayList<ListSelection> list = MelmetroState.cachedItems;
                    for (ListSelection item : list)
                        if (item.checked) count++;
                    // only one pick list may be selected unless multiple lists are enabled
                    if (count > 0 && MelmetroState.getValue("FlagListeMultiple").equals("0")) {
                        AppUtils.showMessage(
                                ((SceltaListaPrelievoActivity) w.context).messageView,
                                "Non è possibile selezionare più liste di prelievo.",
                                0, android.R.color.holo_red_dark
                        );
                        return;
                    }
                    if (AppConfig.getConfig("G_SPEM").equals("1"))
                        qq.statusImage.setVisibility(View.VISIBLE);
                    else
                        qq.selectionImage.setVisibility(View.VISIBLE);
                    d.checked = true;
                }
                qq.statusImage.startAnimation(
                        AnimationUtils.loadAnimation((SceltaListaPrelievoActivity) w.context, 2130771992)
                );
                qq.selectionImage.startAnimation(
                        AnimationUtils.loadAnimation((SceltaListaPrelievoActivity) w.context, 2130771992)
                );
                v.startAnimation(
                        AnimationUtils.loadAnimation((SceltaListaPrelievoActivity) w.context, 2130771992)
                );
                break;
            }
            case 4: {
                ImeiRowHolder qq = (ImeiRowHolder) p;
                ImeiScanContext w = (ImeiScanContext) u;
                ActivityAddImeiBarcode f2 = ((ImeiScanContext) u).activity;
                View f2r = qq.rowView;
                ArrayList data = AppUtils.cachedList;
                Animation anim = AnimationUtils.loadAnimation(f2, android.R.anim.fade_in);
                f2r.startAnimation(anim);
                ImeiItem item = (ImeiItem) q;
                String id = item.id;
                String imei = item.imei;
                LinearLayout layout = qq.detailsLayout;
                // Warehouse, MAC address and user name come from stored preferences, with an empty
                // string when a key is missing.
                String par1 = AppUtils.getPreferences(AppUtils.currentActivity).getString("Magazzino", "");
                String par2 = AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", "");
                String par3 = AppUtils.getPreferences(AppUtils.currentActivity).getString("Username", "");
                String cmd;
                // The service endpoint and its query keys depend on the current user label; any
                // label other than the three tested uses the generic DeleteImei call with just the
                // row id and IMEI.
                if (AppConfig.currentUser.getText().equals("TRASFERIMENTI")) {
                    StringBuilder sb = StringUtils.buildPrefix(
                            "/AndroidMelmetroTrasferimenti.svc/DeleteImeiORDM?&MagSorg=",
                            par1, "&MagDest=");
                    AppUtils.currentActivity.transferListFragment.getClass();
                    sb.append(TransferFragment.selectedWarehouseCode());
                    sb.append("&artCodice=");
                    sb.append(w.code);
                    sb.append("&imei=");
                    StringUtils.appendAll(sb, imei, "&Operatore=", par3, "&Hostname=");
                    cmd = sb.append(par2).toString();
                } else if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
                    StringBuilder sb = StringUtils.buildPath(
                            "/AndroidMelmetroUscita.svc/DeleteImei?&mmmId=",
                            id, "&Imei=", imei, "&ArtCodice="
                    );
                    cmd = sb.append(w.code).toString();
                } else if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
                    StringBuilder sb = StringUtils.buildPath(
                            "/AndroidMelmetroPrelievo.svc/DeleteImei?&limId=",
                            id, "&limImei=", imei,
                            "&Causale=PRV&Operatore=");
                    cmd = StringUtils.finishQuery(sb, par3, "&Hostname=", par2);
                } else {
                    // Values are joined as they are, e.g. id "7" and IMEI "123" give
                    // "/AndroidMelmetro.svc/DeleteImei?&mmmId=7&mmmImei=123".
                    cmd = "/AndroidMelmetro.svc/DeleteImei?&mmmId=" + id + "&mmmImei=" + imei;
                }
                ActivityAddImeiBarcode ctx = w.activityContext;
                String url = AppUtils.buildUrl(ctx, cmd);
                // The relative path becomes a full URL for this context; handlers get the owner,
                // the IMEI and (on success) the row's details layout, with modes 9 and 1 setting
                // this request apart from the barcode deletion, which uses 8 and 0.
                JsonRequest req = new JsonRequest(url,
                        new ArticleAliasCallback(w, imei, layout, 9),
                        new DeleteErrorListener(w, imei, 1));
                // Every request built here shares AppUtils.retryPolicy.
                req.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(req, ctx);
                break;
            }
            case 5: {
                ImeiRowHolder qq = (ImeiRowHolder) p;
                ImeiScanContext w = (ImeiScanContext) u;
                ActivityAddImeiBarcode f2 = ((ImeiScanContext) u).activity;
                View f2r = qq.rowView;
                ArrayList data = AppUtils.cachedList;
                Animation anim = AnimationUtils.loadAnimation(f2, android.R.anim.fade_in);
                f2r.startAnimation(anim);
                String code = w.code;
                LinearLayout layout = qq.detailsLayout;
                StringBuilder sb = StringUtils.buildPrefix(
                        "/AndroidMelmetro.svc/DeleteBarcode?&artCodice=", code, "&Barcode=");
                String bc = (String) q;
                // Single quotes in the barcode are doubled before it goes into the query, e.g.
                // AB'1 becomes AB''1; the article code is appended unchanged.
                String cmd = sb.append(bc.replace("'", "''")).toString();
                ActivityAddImeiBarcode ctx = w.activityContext;
                String url = AppUtils.buildUrl(ctx, cmd);
                JsonRequest req = new JsonRequest(url,
                        new ArticleAliasCallback(w, bc, layout, 8),
                        new DeleteErrorListener(w, bc, 0));
                req.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(req, ctx);
                break;
            }
            case 6: {
                Context ctx = ((ItemAdapter) u).context;
                ArrayList data = AppUtils.cachedList;
                v.startAnimation(
                        AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in)
                );
                // vis keeps the old flag, so the icon shows when the item was unselected before
                // the tap and hides when it was selected.
                AbbassamentoItem item = (AbbassamentoItem) p;
                boolean vis = item.selected;
                item.selected = !vis;
                SummaryViewHolder qq = (SummaryViewHolder) q;
                if (!vis)
                    qq.iconView.setVisibility(View.VISIBLE);
                else
                    qq.iconView.setVisibility(View.GONE);
                break;
            }
            case 7: {
                // Only animates the tapped button and closes the dialog; nothing is sent.
                TabbedActivity act = ((ArticleCheckFragment) u).mainActivity;
                ArrayList data = AppUtils.cachedList;
                Animation anim = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
                ((Button) p).startAnimation(anim);
                ((androidx.appcompat.app.AlertDialog) q).dismiss();
                break;
            }
            default: {
                AlertDialog dlg = (AlertDialog) p;
                dlg.dismiss();
                Spinner sel = (Spinner) q;
                // The spinner position indexes Selection.names directly, so the spinner must list
                // the same choices in the same order and have an item selected, since -1 is not a
                // valid index.
                int idx = sel.getSelectedItemPosition();
                List names = Selection.names;
                ArticleChoice choice = (ArticleChoice) names.get(idx);
                // The owner is an ActivityBox whose fragment must be a MelmetroFragment; the
                // chosen code is sent through it.
                MelmetroFragment frag = (MelmetroFragment) ((ActivityBox) u).fragment;
                frag.sendMelmetro(choice.code);
                // Dismissing a second time after sendMelmetro is harmless for an already dismissed
                // dialog.
                dlg.dismiss();
                break;
            }
        }
    }
}
