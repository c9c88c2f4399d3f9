/*
 * Handles the buttons of MelmetroFragment: save, suspend, clear and close, print, show articles,
 * and changing the vettore on the whole list. Save, suspend and the vettore change each ask for
 * confirmation first. Their answers go to MelmetroDialogClickListener, DismissDialogListener or
 * DialogClickHandler. The clear button instead sends the ContaConnessioni request at once, and the
 * print button opens a quantity dialog. Save and suspend are both refused while
 * MelmetroState.isAbbassamentoMode is set.
 */
package app.picking;

import app.core.AppConfig;
import requests.JsonRequest;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import app.handlers.DialogClickHandler;
import app.handlers.StringUtils;
import app.almelio.AppUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.ShowArticoliActivity;
import com.melraren.oasispunta.TabbedActivity;

/**
 * One listener class serves all of MelmetroFragment's buttons, and mode picks which one. Each branch
 * first plays a fade-in as click feedback.
 */
public final class MelmetroButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final MelmetroFragment owner;

    public MelmetroButtonClickListener(MelmetroFragment melmetroFragment, int i) {
        this.mode = i;
        this.owner = melmetroFragment;
    }

    @Override
    public final void onClick(View view) {
        JsonRequest jsonRequest;
        MelmetroFragment melmetroFragment = this.owner;
        switch (this.mode) {
            case 0:
                melmetroFragment.btnSave.startAnimation(AnimationUtils.loadAnimation(melmetroFragment.activity, android.R.anim.fade_in));
                // The check runs before the button is disabled, so a refused save leaves the
                // button usable.
                if (MelmetroState.isAbbassamentoMode) {
                    AppUtils.showMessage(melmetroFragment.rootView, "Impossibile salvare la lista. Controimballo ancora Aperto.", 0, android.R.color.holo_red_dark);
                    return;
                }
                // The button is disabled and relabelled at once, so a second tap cannot start
                // another save while the config check and the dialog run.
                melmetroFragment.btnSave.setAlpha(0.4f);
                melmetroFragment.btnSave.setEnabled(false);
                melmetroFragment.btnSave.setText("ATTENDI...");
                // XSPUCONF is split on "-". Any entry that equals PRV after trimming and
                // upper-casing skips the confirmation dialog, so " prv " matches and "PRVX" does
                // not.
                for (String str : TextUtils.split(AppConfig.getConfig("XSPUCONF"), "-")) {
                    if (str.toUpperCase().trim().equals("PRV")) {
                        melmetroFragment.countConnections();
                        return;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(melmetroFragment.rootView.getContext());
                builder.setCancelable(false);
                builder.setMessage("Vuoi salvare la melmetro?");
                // The dialog cannot be cancelled, so the disabled save button is either restored
                // through NO (mode 0, enableSaveButton) or carried on through SI (mode 1,
                // countConnections).
                builder.setNeutralButton("NO", new MelmetroDialogClickListener(melmetroFragment, 0));
                builder.setPositiveButton("SI", new MelmetroDialogClickListener(melmetroFragment, 1));
                builder.show();
                return;
            case 1:
                melmetroFragment.btnSaveMultiSession.startAnimation(AnimationUtils.loadAnimation(melmetroFragment.activity, android.R.anim.fade_in));
                if (MelmetroState.isAbbassamentoMode) {
                    AppUtils.showMessage(melmetroFragment.rootView, "Impossibile salvare la lista. Controimballo ancora Aperto.", 0, android.R.color.holo_red_dark);
                    return;
                }
                AlertDialog.Builder builder2 = new AlertDialog.Builder(melmetroFragment.activity);
                // The dialog cannot be cancelled, so the user must answer NO or SI. SI runs the
                // suspend request in MelmetroDialogClickListener mode 9.
                builder2.setCancelable(false);
                builder2.setTitle("Avviso");
                builder2.setMessage("Vuoi sospendere momentaneamente la melmetro?");
                builder2.setNeutralButton("NO", new DismissDialogListener(2));
                builder2.setPositiveButton("SI", new MelmetroDialogClickListener(melmetroFragment, 9));
                builder2.show();
                return;
            case 2:
                view.startAnimation(AnimationUtils.loadAnimation(melmetroFragment.activity, android.R.anim.fade_in));
                // The clear button stays disabled until ChiudiMelmetroCallback or
                // ResetDialogClickListener mode 0 re-enables it.
                melmetroFragment.btnExit.setEnabled(false);
                melmetroFragment.btnExit.setAlpha(0.4f);
                melmetroFragment.btnExit.setText("ATTENDERE...");
                // The MacAddress stored in preferences is sent as HostName, and the current
                // prelievo id is sent as IdMov.
                String macAddress = AppUtils.getPreferences(melmetroFragment.activity).getString("MacAddress", "");
                String path = StringUtils.finishQuery(new StringBuilder("/AndroidMelmetroPrelievo.svc/ContaConnessioni?IdMov="), MelmetroState.prelievo.id, "&HostName=", macAddress);
                // Two MelmetroCallback instances, in modes 20 and 21, receive the outcome of the
                // request.
                jsonRequest = new JsonRequest(AppUtils.buildUrl(melmetroFragment.activity, path), new MelmetroCallback(melmetroFragment, 20), new MelmetroCallback(melmetroFragment, 21));
                TabbedActivity tabbedActivity = melmetroFragment.activity;
                // The shared retry policy is set before enqueue hands the request to the queue.
                jsonRequest.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(jsonRequest, tabbedActivity);
                return;
            case 3:
                view.startAnimation(AnimationUtils.loadAnimation(melmetroFragment.activity, android.R.anim.fade_in));
                AlertDialog.Builder builder3 = new AlertDialog.Builder(AppUtils.context);
                builder3.setCancelable(false);
                View inflate = melmetroFragment.getLayoutInflater().inflate(R.layout.edittextstepper_botttonsheet, null);
                TextInputEditText textInputEditText = (TextInputEditText) inflate.findViewById(R.id.bottomelemento_txt);
                // 2 is InputType.TYPE_CLASS_NUMBER, so the keyboard offers digits.
                textInputEditText.setInputType(2);
                ImageButton imageButton = (ImageButton) inflate.findViewById(R.id.botelemento_btUp);
                ImageButton imageButton2 = (ImageButton) inflate.findViewById(R.id.botelemento_btDown);
                ((TextView) inflate.findViewById(R.id.bottomarticolo_qta)).setText("Inserisci la Quantit\u00e0:");
                // ClampTextWatcher mode 1 and the stepper buttons together keep the count a whole
                // number of at least 1. Mode 2 adds one, and mode 3 subtracts one but never goes
                // below 1.
                textInputEditText.addTextChangedListener(new ClampTextWatcher(textInputEditText, 1));
                imageButton.setOnClickListener(new QuantityStepClickListener(imageButton, textInputEditText, 2));
                imageButton2.setOnClickListener(new QuantityStepClickListener(imageButton2, textInputEditText, 3));
                builder3.setView(inflate);
                builder3.setNeutralButton("ANNULLA", new DismissDialogListener(1));
                // STAMPA is handled by DialogClickListener mode 0, which receives the fragment and
                // the quantity field.
                builder3.setPositiveButton("STAMPA", new DialogClickListener(melmetroFragment, textInputEditText, 0));
                AlertDialog show = builder3.show();
                // The key listener is attached after show() because EnterKeyListener needs the
                // AlertDialog that show() returns.
                textInputEditText.setOnKeyListener(new EnterKeyListener(melmetroFragment, textInputEditText, show, 1));
                return;
            case 4:
                view.startAnimation(AnimationUtils.loadAnimation(melmetroFragment.activity, android.R.anim.fade_in));
                Intent intent = new Intent(melmetroFragment.rootView.getContext(), ShowArticoliActivity.class);
                intent.putExtra("ShowLocazioniBool", true);
                melmetroFragment.startActivity(intent);
                return;
            default:
                view.startAnimation(AnimationUtils.loadAnimation(melmetroFragment.activity, android.R.anim.fade_in));
                AlertDialog.Builder builder4 = new AlertDialog.Builder(melmetroFragment.rootView.getContext());
                builder4.setMessage("Vuoi cambiare il vettore su tutta la lista?");
                builder4.setNegativeButton("NO", null);
                // SI goes to DialogClickHandler mode 5, which receives this listener. NO has no
                // listener, so it only closes the dialog.
                builder4.setPositiveButton("SI", new DialogClickHandler(5, this));
                builder4.show();
                return;
        }
    }
}
