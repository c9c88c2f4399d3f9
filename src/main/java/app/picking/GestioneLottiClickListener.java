/*
 * Handles every button on the GestioneLotti lot-entry screen, and mode chooses the button. The
 * actions are leaving, confirming a lot, sending an IMEI, finishing with the collected lots,
 * starting the scanner for lots or IMEIs, and stepping the quantity up or down. Each branch first
 * plays a fade-in on its own button. Under the MELMETRO CARICHI user, both exit paths (modes 0 and
 * 3) finish the screen directly and skip their checks.
 */
package app.picking;

import app.core.AppConfig;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.handlers.DialogClickHandler;
import app.handlers.StringUtils;
import app.almelio.AppUtils;
import app.util.BitUtils;

import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GestioneLottiClickListener implements View.OnClickListener {
    public final int mode;
    public final GestioneLotti lotti;

    public GestioneLottiClickListener(GestioneLotti gestioneLotti, int i) {
        this.mode = i;
        this.lotti = gestioneLotti;
    }

    @Override
    public final void onClick(View view) {
        GestioneLotti gestioneLotti = this.lotti;
        switch (this.mode) {
            case 0:
                gestioneLotti.scanButton.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                AlertDialog.Builder builder = new AlertDialog.Builder(gestioneLotti.activityRef);
                builder.setMessage("Attenzione: i lotti inseriti non saranno salvati.\nVuoi proseguire?");
                // SI is handled by DialogClickHandler mode 3, which receives this listener. NO has
                // no listener, so it only closes the dialog.
                builder.setPositiveButton("SI", new DialogClickHandler(3, this));
                builder.setNeutralButton("NO", null);
                // Under MELMETRO CARICHI the screen closes without the warning that unsaved lotti
                // will be lost.
                if (!AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
                    builder.show();
                    return;
                } else {
                    gestioneLotti.finish();
                    return;
                }
            case 1:
                gestioneLotti.confirmButton.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                gestioneLotti.confirmLotto(null);
                return;
            case 2:
                gestioneLotti.imeiButton.startAnimation(AnimationUtils.loadAnimation(gestioneLotti.activityRef, android.R.anim.fade_in));
                gestioneLotti.sendImei(null);
                return;
            case 3:
                gestioneLotti.nextButton.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                // Under MELMETRO CARICHI the screen finishes with no result extras and no IMEI
                // check.
                if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
                    gestioneLotti.finish();
                    return;
                }
                String str = "";
                String str2 = str;
                String str3 = str2;
                int i = 0;
                // The quantity string gets a "-" after every entry. The total i adds each
                // quantity's intValue, which drops any fraction, so a quantity of 2.7 would count
                // as 2.
                for (MelmetroRecord melmetroRecord : (List<MelmetroRecord>) gestioneLotti.lottiSummary) {
                    str = StringUtils.appendAndBuild(BitUtils.newBuilder(str), melmetroRecord.name, "-");
                    str3 = BitUtils.newBuilder(str3).append(melmetroRecord.quantity).append("-").toString();
                    i += melmetroRecord.quantity.intValue();
                }
                ArrayList arrayList = gestioneLotti.imeiList;
                Iterator it = arrayList.iterator();
                // Each IMEI is followed by "|", so the scans "111" and "222" give "111|222|".
                while (it.hasNext()) {
                    str2 = str2 + ((String) it.next()) + "|";
                }
                // The extras are written before the count check, so a refused attempt still leaves
                // them on the intent. The next attempt overwrites all three.
                gestioneLotti.getIntent().putExtra("StringoneIDLotti", str);
                gestioneLotti.getIntent().putExtra("StringoneQtaLotti", str3);
                gestioneLotti.getIntent().putExtra("StringoneImei", str2);
                // The counts must match only when the article requires IMEIs. Lots of 2 and 3 need
                // exactly 5 scans; 4 scans show the mismatch message with [4] and [5] instead of
                // finishing with result 13.
                if (!gestioneLotti.selectedArticolo.imeiRequired || i == arrayList.size()) {
                    gestioneLotti.setResult(13, gestioneLotti.getIntent());
                    gestioneLotti.finish();
                    return;
                } else {
                    StringBuilder sb = new StringBuilder("Attenzione. Numero imei [").append(arrayList.size())
                            .append("] diverso dalle quantità [").append(i).append("] su articolo [");
                    AppUtils.showMessage(gestioneLotti.messageGrid, StringUtils.appendAndBuild(gestioneLotti.selectedArticolo.code, sb, "]."), 0, android.R.color.holo_red_dark);
                    return;
                }
            case 4:
                gestioneLotti.scanIconView.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                // startScanner gets 1 from the lot scan icon and 2 from the IMEI icon.
                gestioneLotti.startScanner(1);
                return;
            case 5:
                gestioneLotti.imeiIconView.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                gestioneLotti.startScanner(2);
                return;
            case 6:
                gestioneLotti.nextArrowButton.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                double parseDouble;
                try {
                    // Blank or non-numeric text ends the step without touching the field.
                    // Otherwise, 2.5 becomes 3.5 before AppConfig.formatAmount writes it back.
                    parseDouble = Double.parseDouble(gestioneLotti.quantityInput.getText().toString()) + 1.0d;
                } catch (NumberFormatException e) {
                    return;
                }
                gestioneLotti.quantityInput.setText(AppConfig.formatAmount(parseDouble));
                gestioneLotti.quantityInput.requestFocus();
                return;
            default:
                gestioneLotti.previousButton.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                double parseDouble2;
                try {
                    parseDouble2 = Double.parseDouble(gestioneLotti.quantityInput.getText().toString()) - 1.0d;
                } catch (NumberFormatException e) {
                    return;
                }
                // The new value is written only when it is above -1, so 3 becomes 2 and 0 stays 0.
                // Focus returns to the field after each accepted step.
                if (parseDouble2 > -1.0d) {
                    gestioneLotti.quantityInput.setText(AppConfig.formatAmount(parseDouble2));
                    gestioneLotti.quantityInput.requestFocus();
                    return;
                }
                return;
        }
    }
}
