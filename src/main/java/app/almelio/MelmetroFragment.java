/*
 * Drives the melmetro closing screen and its save through a chain of Volley requests.
 * onViewCreated binds the views, fills the date and warehouse labels, and fills the list from
 * Selection.entries when the current user text is "CANTIERI", or from AppUtils.selectedCarichi
 * otherwise; that same test picks IDs, URLs and messages throughout. saveMelmetro checks
 * quantities, disables the save button and calls CheckImeiProc. VerifyResponseHandler compares the
 * IMEI counts and calls checkWarehouseThenSave, which may first call GetMagazziniCantieri and
 * otherwise calls sendMelmetro. showSaveError and resetSaveButton end the button's busy state.
 */
package app.almelio;

import app.core.AppConfig;
import requests.JsonRequest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CaricoAdapter;
import app.handlers.ArticleAliasCallback;
import app.handlers.StringUtils;
import app.selection.ArticleGroup;
import app.selection.Selection;
import app.calvario.FocusCalendarListener;

import callbacks.ActivityBox;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.TabbedActivity;

import app.base.BaseFragment;

import java.util.ArrayList;

import app.core.Article;
import app.model.ArticleChoice;
import app.core.Carico;


/**
 * Screen for closing a melmetro; save runs as a chain: quantity check, IMEI check, optional
 * warehouse lookup, then send.
 */
public class MelmetroFragment
extends BaseFragment {
    /**
     * Holds the date; it starts disabled and the clear button's listener re-enables it.
     */
    public TextInputEditText searchField;
    public View rootView;
    /**
     * The hosting activity, cast once in onViewCreated and null until then.
     */
    public TabbedActivity activity;
    public ImageView clearButton;
    public RecyclerView recyclerView;
    public Button saveButton;
    public Button closeButton;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false because the fragment host adds the returned view itself.
        return layoutInflater.inflate(2131427520, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        this.rootView = view;
        this.activity = (TabbedActivity)this.getActivity();
        this.searchField = (TextInputEditText)this.rootView.findViewById(2131231699);
        this.clearButton = (ImageView)this.rootView.findViewById(2131231696);
        ((TextView)this.rootView.findViewById(2131230964)).setText("Magazzino: " + AppUtils.getWarehouse(this.activity));
        // The date field is prefilled with today's date and disabled a few steps below.
        this.searchField.setText(AppUtils.currentDate());
        this.recyclerView = (RecyclerView)this.rootView.findViewById(2131230913);
        this.saveButton = (Button)this.rootView.findViewById(2131231133);
        this.closeButton = (Button)this.rootView.findViewById(2131231162);
        TextView modeLabel = (TextView)this.rootView.findViewById(2131231872);
        if (AppConfig.level == 2) {
            modeLabel.setText("Modalit\u00e0: Carico e Posizionamento");
        }
        this.searchField.setEnabled(false);
        // Which config key decides the clear button depends on isKsnvEnabled; the button is shown
        // only when that key is "1" and otherwise keeps its layout visibility.
        if (!AppConfig.isKsnvEnabled()) {
            if (AppConfig.getConfig("XSPUDATR").equals("1")) {
                this.clearButton.setVisibility(View.VISIBLE);
            }
        } else if (AppConfig.getConfig("XSPUDATK").equals("1")) {
            this.clearButton.setVisibility(View.VISIBLE);
        }
        this.searchField.setOnFocusChangeListener(new FocusCalendarListener(2, this));
        this.clearButton.setOnClickListener(new MelmetroClickListener(this, 0));
        this.saveButton.setOnClickListener(new MelmetroClickListener(this, 1));
        this.closeButton.setOnClickListener(new MelmetroClickListener(this, 2));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);
        // The two CaricoAdapter constructors take the activity and the "Testata" label in
        // different orders.
        if (AppConfig.currentUser.getText().equals("CANTIERI")) {
            this.recyclerView.setAdapter(new CaricoAdapter(this.activity, Selection.entries, this.activity, "Testata"));
        } else {
            this.recyclerView.setAdapter(new CaricoAdapter(this.activity, AppUtils.selectedCarichi, "Testata", this.activity));
        }
        // A null bundle means a first creation, so the initialisation message is not repeated when
        // the fragment is recreated from saved state.
        if (bundle == null) {
            if (AppConfig.currentUser.getText().equals("CANTIERI")) {
                String message = "Melmetro inizializzata. ID: [" + Selection.joinWithCommas() + "]";
                AppUtils.showMessage(this.rootView, message, 0, android.R.color.holo_green_dark);
            } else {
                String message = "Melmetro inizializzata. ID: [" + AppUtils.getMovId() + "]";
                AppUtils.showMessage(this.rootView, message, 0, android.R.color.holo_green_dark);
            }
        }
    }

    /**
     * Puts the ID list (or the movement ID) and the given message into a red snackbar, then
     * re-enables the save button so the user can try again.
     */
    public static void showSaveError(MelmetroFragment melmetroFragment, String msg) {
        if (AppConfig.currentUser.getText().equals("CANTIERI")) {
            AppUtils.showMessage(melmetroFragment.rootView, "Errore durante il salvataggio della melmetro. [" + Selection.joinWithCommas() + "] - " + msg, 0, android.R.color.holo_red_dark);
        } else {
            AppUtils.showMessage(melmetroFragment.rootView, "Errore durante il salvataggio della melmetro. [" + AppUtils.getMovId() + "] - " + msg, 0, android.R.color.holo_red_dark);
        }
        melmetroFragment.resetSaveButton();
    }

    public static void checkWarehouseThenSave(MelmetroFragment melmetroFragment) {
        String flag = AppConfig.getConfig("G_TRME", "0");
        // The extra warehouse lookup runs only for the CANTIERI user with config G_TRME equal to
        // "1"; G_TRME defaults to "0".
        if (AppConfig.currentUser.getText().equals("CANTIERI") && flag.equals("1")) {
            String code = null;
            // Finds the company whose companyDb equals the stored DbAzienda preference and stops
            // at the first match; code stays null when none matches.
            for (ArticleChoice azienda : AppUtils.companies) {
                if (!azienda.companyDb.equals(AppUtils.getPreferences(melmetroFragment.activity).getString("DbAzienda", ""))) continue;
                code = azienda.code;
                break;
            }
            String epsCode = AppUtils.getPreferences(melmetroFragment.activity).getString("DbAzienda", "");
            String user = AppUtils.getPreferences(melmetroFragment.activity).getString("Username", "");
            String url = AppUtils.buildUrl(melmetroFragment.activity, "/AndroidMelmetroCantieri.svc/GetMagazziniCantieri?");
            // ActivityBox carries the company code, the DbAzienda value, the user name and 9;
            // VerifyResponseHandler mode 0 is passed, whose error branch reports
            // VerifySetMagazzino.
            JsonRequest request = new JsonRequest(url, new ActivityBox(melmetroFragment, code, epsCode, user, 9), new VerifyResponseHandler(melmetroFragment, 0));
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, melmetroFragment.activity);
            return;
        }
        // Without the lookup an empty warehouse is passed; only the CANTIERI URL uses it.
        melmetroFragment.sendMelmetro("");
    }

    public final void saveMelmetro() {
        // The zero-quantity check is skipped as soon as one article has a quantity.
        block4: {
            // With isKsnvEnabled the whole quantity check is skipped.
            if (AppConfig.isKsnvEnabled()) break block4;
            if (AppConfig.currentUser.getText().equals("CANTIERI")) {
                for (ArticleGroup el : (ArrayList<ArticleGroup>) Selection.entries) {
                    for (Article article : (Iterable<Article>) el.articles) {
                        if (!(article.done > 0.0)) continue;
                        break block4;
                    }
                }
            } else {
                for (Carico el : (ArrayList<Carico>) AppUtils.selectedCarichi) {
                    for (Article article : (Iterable<Article>) el.articles) {
                        if (!(article.done > 0.0)) continue;
                        break block4;
                    }
                }
            }
            // In CANTIERI the zero-quantity box lets a melmetro with all quantities at zero be
            // saved.
            if (AppConfig.currentUser.getText().equals("CANTIERI") && this.activity.listFragment.zeroQtyCheck.isChecked()) break block4;
            // Reached only when no article has done above zero and the CANTIERI zero box does not
            // apply; the save button stays enabled.
            AppUtils.showMessage(this.rootView, "Impossibile Chiudere la melmetro con quantit\u00e0 0.", 0, android.R.color.holo_red_dark);
            return;
        }
        // From here the button stays disabled and reads "IN CORSO..." until resetSaveButton runs.
        this.saveButton.setEnabled(false);
        this.saveButton.setText("IN CORSO...");
        this.saveButton.setAlpha(0.4f);
        if (AppConfig.currentUser.getText().equals("CANTIERI")) {
            String msg = "In preparazione per la chiusura della melmetro. [" + Selection.joinWithCommas() + "]";
            AppUtils.logMessage(this.activity, msg);
        } else {
            String msg = "In preparazione per la chiusura della melmetro. [" + AppUtils.getMovId() + "]";
            AppUtils.logMessage(this.activity, msg);
        }
        String sessionId = AppConfig.currentUser.getText().equals("CANTIERI") ? Selection.joinWithCommas() : AppUtils.getMovId();
        // Example: movement ID "123" gives "/AndroidMelmetro.svc/CheckImeiProc?&ElencoMovId=123",
        // which is then passed through buildUrl.
        String urlTemp = "/AndroidMelmetro.svc/CheckImeiProc?&ElencoMovId=" + sessionId;
        String url = AppUtils.buildUrl(this.activity, urlTemp);
        // Both listeners are VerifyResponseHandler: its onResponse ignores the mode and checks the
        // IMEI counts, and its error branch for modes 2 and 3 calls showSaveError.
        JsonRequest request = new JsonRequest(url, new VerifyResponseHandler(this, 2), new VerifyResponseHandler(this, 3));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this.activity);
    }

    /**
     * Restores exactly what saveMelmetro changed: enabled state, full opacity and the idle label.
     */
    public final void resetSaveButton() {
        this.saveButton.setEnabled(true);
        this.saveButton.setAlpha(1.0f);
        this.saveButton.setText("SALVA LA MELMETRO");
    }

    public final void sendMelmetro(String str) {
        // The MacAddress preference doubles as the SessionId of the non-CANTIERI call.
        String userCode = AppUtils.getPreferences(this.activity).getString("MacAddress", "");
        String user = AppUtils.getPreferences(this.activity).getString("Username", "");
        // The log always shows getMovId, even for the CANTIERI user, whose URL uses the joined
        // selection IDs.
        String coloredText = "Controlli Superati. Invio in corso della melmetro. [Mac: " + userCode + "] [User: " + user + "] [MovId: " + AppUtils.getMovId() + "]";
        AppUtils.logMessage(this.activity, coloredText);
        String urlTemp = AppConfig.currentUser.getText().equals("CANTIERI") ? "/AndroidMelmetroCantieri.svc/SalvaMelmetro?&ElencoMovId=" + Selection.joinWithCommas() + "&Mag=" + str : "/AndroidMelmetro.svc/sp_PalmProc?&SessionId=" + userCode + "&Mode=0&ElencoMovId=" + AppUtils.getMovId();
        // FlagSospeso is 1 when the melmetro is suspended and 2 otherwise.
        String url = AppConfig.flagSospeso ? StringUtils.concat(urlTemp, "&FlagSospeso=1") : StringUtils.concat(urlTemp, "&FlagSospeso=2");
        String urlFinal = AppUtils.buildUrl(this.activity, url);
        // VerifyResponseHandler mode 1 is passed, whose error branch calls showSaveError.
        JsonRequest request = new JsonRequest(urlFinal, new ArticleAliasCallback(this, userCode, user, 22), new VerifyResponseHandler(this, 1));
        // The final send uses longRetryPolicy, while the check requests use retryPolicy.
        request.retryPolicy = AppUtils.longRetryPolicy;
        AppUtils.enqueue(request, this.activity);
    }
}
