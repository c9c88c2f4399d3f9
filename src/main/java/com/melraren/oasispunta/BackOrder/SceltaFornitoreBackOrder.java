/*
 * onCreate wires the layout views, resets the shared BackOrderState and attaches listeners that
 * each receive this activity and work through its public fields. SearchWatcher fills suppliers.
 * toLabels and containsSupplier turn that list into dropdown text and test typed text against it.
 * SupplierChoiceListener handles clear (0), close (1) and confirm (2). When the launched procedure
 * returns, onActivityResult reuses the clear action, so the screen is ready for the next supplier.
 */
package com.melraren.oasispunta.BackOrder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melraren.oasispunta.R;

import java.util.ArrayList;
import java.util.List;

import app.almelio.AppUtils;
import app.core.AppConfig;
import app.handlers.ItemClickListener;
import app.handlers.SearchWatcher;
import backorder.BackOrderState;
import backorder.SupplierChoiceListener;
import model.Destination;

/**
 * DA BACKORDER: choose the supplier whose back orders are loaded. Typing at least 3 characters
 * searches the suppliers (SearchWatcher default kind), choosing one locks the input until the X
 * button, and the confirm button verifies the supplier (VerifyFornitore) and opens the procedure.
 */
public class SceltaFornitoreBackOrder extends AppCompatActivity {
    /**
     * Points at the activity itself once onCreate has run, and is null before that.
     */
    public SceltaFornitoreBackOrder instance;
    public View rootLayout;
    public AutoCompleteTextView supplierInput;
    public ImageButton clearButton;
    public Button confirmButton;
    public Button closeButton;
    /**
     * The dropdown's item listener (ItemClickListener default kind) shows progressView and
     * disables selectButton; SupplierChoiceListener kind 0 undoes exactly that on the X button and
     * the supplier input, so these are those two views.
     */
    public View progressView;
    public View selectButton;
    /**
     * Final, so a new search must change the contents of this list rather than replace it;
     * containsSupplier and toLabels take lists of this kind.
     */
    public final ArrayList<Destination> suppliers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(AppUtils.screenOrientation);
        setContentView(R.layout.activity_scelta_fornitore_back_order);
        // Set before any listener is attached.
        instance = this;
        AppUtils.initActivity(this);

        rootLayout = findViewById(R.id.rootLayout);
        supplierInput = findViewById(R.id.supplierInput);
        clearButton = findViewById(R.id.clearButton);
        confirmButton = findViewById(R.id.confirmButton);
        closeButton = findViewById(R.id.closeButton);
        ((TextView) findViewById(R.id.title)).setText(AppConfig.currentUser.getText());
        // Both aliases are assigned before the listeners exist, so a click or a dropdown choice
        // never finds progressView or selectButton null.
        progressView = clearButton;
        selectButton = supplierInput;

        // The back-order causale of the company (XSPUCAUB) is sent with the verification.
        BackOrderState.causale = AppConfig.getConfig("XSPUCAUB");
        // Cleared on every entry, so a supplier chosen on an earlier visit is not carried into
        // this one.
        BackOrderState.selectedSupplier = null;

        // Starts hidden; as the progressView alias, it is shown by the item listener once a
        // supplier is chosen.
        clearButton.setVisibility(View.GONE);
        supplierInput.addTextChangedListener(new SearchWatcher(15, this));
        supplierInput.setOnItemClickListener(new ItemClickListener(5, this));
        clearButton.setOnClickListener(new SupplierChoiceListener(this, 0));
        closeButton.setOnClickListener(new SupplierChoiceListener(this, 1));
        confirmButton.setOnClickListener(new SupplierChoiceListener(this, 2));
    }

    /** True when text is the name or the "code - name" label of a supplier of the list. */
    public static boolean containsSupplier(String text, ArrayList list) {
        // The cast is unchecked, so an element that is not a Destination throws ClassCastException
        // when the loop reaches it; an empty list returns false.
        for (Destination supplier : (ArrayList<Destination>) list) {
            // Example: a supplier with code 12 and name ROSSI matches "ROSSI" and "12 - ROSSI" but
            // not "12". The comparison is case-sensitive.
            if (supplier.name.equals(text) || (supplier.code + " - " + supplier.name).equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** The dropdown labels, "code - name", in list order. */
    public static List<String> toLabels(SceltaFornitoreBackOrder activity, ArrayList list) {
        // Produces one label per supplier in list order, so a label's position is also the index
        // of its supplier; an empty list gives an empty result.
        List<String> labels = new ArrayList<>();
        for (Destination supplier : (ArrayList<Destination>) list) {
            labels.add(supplier.code + " - " + supplier.name);
        }
        return labels;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The procedure ends with -1 when the melmetro was saved and 2 when it was discarded;
        // either way a new supplier is chosen next.
        if (resultCode == -1 || resultCode == 2) {
            // Calls the X button's handler directly, with clearButton as the clicked view, so the
            // reset is the same as pressing X.
            new SupplierChoiceListener(this, 0).onClick(clearButton);
            if (resultCode == -1) {
                // Shown only after a save, once the reset has run.
                AppUtils.showMessage(rootLayout, "Caricamento Melmetro BackOrder Completato.", 0, android.R.color.holo_green_dark);
            }
        }
    }
}
