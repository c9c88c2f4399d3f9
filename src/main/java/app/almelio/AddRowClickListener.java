/*
 * Handles the add-row button of a dialog on the article check screen. It checks the quantity typed
 * in the dialog, then queues an InsertRiga request for the given article code. The request URL
 * combines the article code, the current movement id from AppUtils, the screen's company code and
 * the quantity text. A SquadreCallback and an ActivityHelper, both built around this listener, are
 * passed to the request with it.
 */
package app.almelio;

import requests.JsonRequest;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;

import app.callbacks.SquadreCallback;
import app.ui.ActivityHelper;
import androidx.appcompat.app.AlertDialog;

public final class AddRowClickListener implements View.OnClickListener {

    /**
     * Layout that holds the quantity field, looked up on each click.
     */
    public final View view;
    public final String artCode;
    public final AlertDialog callbacks;
    public final ArticleCheckFragment screen;
    public final Button button;

    public AddRowClickListener(ArticleCheckFragment screen, Button button, View view,
            String artCode, AlertDialog callbacks) {
        this.screen = screen;
        this.button = button;
        this.view = view;
        this.artCode = artCode;
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(View v) {
        ArticleCheckFragment screen = this.screen;
        TabbedActivity tabbedActivity = screen.mainActivity;
        ArrayList arrayList = AppUtils.articleList;
        Animation loadAnimation = AnimationUtils.loadAnimation(tabbedActivity, android.R.anim.fade_in);
        Button button = this.button;
        button.startAnimation(loadAnimation);
        // The barcode field is cleared before validation, so it is emptied even when the quantity
        // is rejected and nothing is sent.
        screen.barcodeInput.setText("");
        String companyCode = screen.getCompanyCode();
        TextInputEditText quantityField = (TextInputEditText) this.view.findViewById(R.id.dlgNuovoScaffale_quantityField);
        // Rejects zero, negative and non-numeric quantities before any request is sent.
        int quantity;
        try {
            quantity = Integer.parseInt(quantityField.getText().toString());
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (quantity < 1) {
            quantityField.setError("La Quantità deve essere positiva.");
            return;
        }
        // The URL carries the field's raw text, not the parsed int, so "05" passes the check as 5
        // but goes out as "05".
        JsonRequest request = new JsonRequest(AppUtils.buildUrl(screen.mainActivity, "/AndroidMelmetro.svc/InsertRiga?&Mode=1&artCodice=" + artCode + "&MovId=" + AppUtils.getMovId() + "&CodAzi=" + companyCode + "&Quantita=" + quantityField.getText().toString()), new SquadreCallback(this, quantityField, 11, false), new ActivityHelper(this));
        TabbedActivity tabbedActivity2 = screen.mainActivity;
        // The shared retry policy has to be set before enqueue, because the request is handed over
        // on the next line.
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, tabbedActivity2);
    }
}
