/*
 * Builds the header tab of a movement and keeps its state in static Registry fields (rowCache,
 * selectedCausale, selectedDestination, movementId) that the static helpers read. onCreate takes
 * the hosting activity, and onViewCreated binds the views, attaches numbered listener objects and
 * finally calls loadCausali. Once the causali reply arrives, causaleLabels and refreshActions
 * rebuild and reselect the spinner from rowCache. refreshHeader and restoreButtons read movementId
 * to decide whether the header is still editable and whether the main button reads CONFERMA or
 * SALVA.
 */
package app.handlers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;
import java.util.List;

import app.almelio.AppUtils;
import app.base.BaseFragment;
import app.core.Causale;
import model.Destination;
import requests.JsonRequest;

/**
 * Tab 0 of CREAZIONE CAUSALI: the causale, the destination unit and delivery point, the document
 * reference, and the buttons that save, suspend or close the movement.
 */
public class CausaleHeaderFragment extends BaseFragment {

    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
     * type throws ClassCastException there.
     */
    public TabbedActivity tabbedActivity;
    /** Parent of the messages: the message line of the tab screen. */
    public LinearLayout messageLayout;
    public Spinner causaleSpinner;
    public AutoCompleteTextView destinationSearch;
    public Spinner destinationSpinner;
    /**
     * Final, so the same list object lasts as long as the fragment and can only be cleared and
     * refilled in place.
     */
    public final ArrayList<Destination> destinations = new ArrayList<>();
    /** Document reference, sent as RifDoc with each quantity. */
    public TextInputEditText searchInput;
    public ImageView clearButton;
    public LinearLayout resultsContainer;
    public ImageButton resetButton;
    public Button confirmButton, suspendButton, closeButton;
    public TextView movementView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done in onCreate so the activity is available before onViewCreated reads messageLayout
        // from it.
        tabbedActivity = (TabbedActivity) getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // false: the inflated view is returned to the caller to be attached, not added to
        // container here.
        return inflater.inflate(R.layout.fragment_causale_header, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // A new header starts with no destination, as the article tab starts with no movement.
        Registry.selectedDestination = null;
        // Borrowed from the activity, so messages from this tab appear on the line shared by all
        // tabs.
        messageLayout = tabbedActivity.messageLayout;
        causaleSpinner = view.findViewById(R.id.causale_spinner);
        destinationSearch = view.findViewById(R.id.destination_search);
        destinationSpinner = view.findViewById(R.id.destination_spinner);
        searchInput = view.findViewById(R.id.doc_ref_input);
        clearButton = view.findViewById(R.id.icon_clear_doc_ref);
        resultsContainer = view.findViewById(R.id.results_container);
        resetButton = view.findViewById(R.id.reset_destination_button);
        confirmButton = view.findViewById(R.id.confirm_button);
        suspendButton = view.findViewById(R.id.suspend_button);
        closeButton = view.findViewById(R.id.close_button);
        movementView = view.findViewById(R.id.movement_id_view);

        // INVISIBLE keeps the clear icon's space in the layout, so showing it later does not shift
        // the input, whereas GONE on the results container removes its space entirely.
        resultsContainer.setVisibility(View.GONE);
        clearButton.setVisibility(View.INVISIBLE);
        // The number passed to each listener selects its behaviour: SearchTextWatcher 1 is the
        // destination search and 0 the document reference, and ButtonClickListener 0 to 4 are
        // clear, reset, suspend, close and confirm.
        causaleSpinner.setOnItemSelectedListener(new SpinnerSelectListener(0));
        destinationSearch.addTextChangedListener(new SearchTextWatcher(this, 1));
        destinationSearch.setOnItemClickListener(new ItemClickListener(0, this));
        destinationSpinner.setOnItemSelectedListener(new SpinnerItemListener(0, this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this, 0));
        clearButton.setOnClickListener(new ButtonClickListener(this, 0));
        resetButton.setOnClickListener(new ButtonClickListener(this, 1));
        suspendButton.setOnClickListener(new ButtonClickListener(this, 2));
        closeButton.setOnClickListener(new ButtonClickListener(this, 3));
        confirmButton.setOnClickListener(new ButtonClickListener(this, 4));
        // Called only after every view is bound, because the reply handler fills causaleSpinner.
        loadCausali();
    }

    /** Asks the server for the causali of the warehouse; ResponseHandler 4 fills the spinner. */
    public final void loadCausali() {
        // Emptied before the request is sent, so until the reply arrives causaleLabels returns an
        // empty list rather than the previous causali.
        Registry.rowCache.clear();
        String warehouse = AppUtils.getPreferences(tabbedActivity).getString("Magazzino", "");
        String url = AppUtils.buildUrl(tabbedActivity, "/AndroidMelmetroCreaMov.svc/LoadCausali?&Magazzino=" + warehouse);
        // ResponseHandler 4 receives the reply and 5 the error.
        JsonRequest request = new JsonRequest(url, new ResponseHandler(this, 4), new ResponseHandler(this, 5));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, tabbedActivity);
    }

    /** The first quantity sent created the movement: its id is shown and confirming now saves it. */
    public final void refreshHeader() {
        // Once a movement exists, causale and destination are locked so the header cannot change
        // under it; the document reference stays editable.
        movementView.setText("ID Movimento: " + Registry.movementId);
        confirmButton.setText("SALVA");
        causaleSpinner.setEnabled(false);
        destinationSearch.setEnabled(false);
        destinationSpinner.setEnabled(false);
    }

    /** Gives back the buttons and the input that the save click locked. */
    public static void restoreButtons(CausaleHeaderFragment f) {
        // The label follows movementId, as in refreshHeader: CONFERMA while no movement exists,
        // SALVA once one does.
        f.confirmButton.setText(TextUtils.isEmpty(Registry.movementId) ? "CONFERMA" : "SALVA");
        // Both alpha and enabled are reset so the buttons look active and also respond; causale
        // and destination keep whatever state refreshHeader left.
        f.confirmButton.setAlpha(1.0f);
        f.suspendButton.setAlpha(1.0f);
        f.closeButton.setAlpha(1.0f);
        f.confirmButton.setEnabled(true);
        f.suspendButton.setEnabled(true);
        f.closeButton.setEnabled(true);
        f.searchInput.setEnabled(true);
    }

    /** One label per Registry.rowCache entry, in the same order. */
    public static List<String> causaleLabels(CausaleHeaderFragment f) {
        List<String> labels = new ArrayList<>();
        for (Causale causale : Registry.rowCache) {
            // Example: code "A1" and description "Carico" give "A1 - Carico", while an empty or
            // null code gives just "Carico".
            labels.add(TextUtils.isEmpty(causale.code) ? causale.description : causale.code + " - " + causale.description);
        }
        return labels;
    }

    /** After the causali are loaded: the causale chosen before is selected again. */
    public static void refreshActions(CausaleHeaderFragment f) {
        if (Registry.selectedCausale != null) {
            // Position i is meaningful only because the spinner items follow rowCache order, as
            // causaleLabels builds them; the loop does not stop at a match, so with duplicate
            // codes the last one is selected.
            for (int i = 0; i < Registry.rowCache.size(); i++) {
                if (Registry.rowCache.get(i).code.equals(Registry.selectedCausale.code)) {
                    f.causaleSpinner.setSelection(i);
                }
            }
        }
        // Editable only while no movement exists and no destination is chosen; for example,
        // picking a destination keeps the causale locked.
        f.causaleSpinner.setEnabled(TextUtils.isEmpty(Registry.movementId) && Registry.selectedDestination == null);
    }

    /** True when text is the name or the "code - name" label of a destination of the list. */
    public static boolean containsCode(String text, ArrayList<Destination> list) {
        for (Destination destination : list) {
            // Exact, case-sensitive match on either form: for code "D1" and name "Roma", both
            // "Roma" and "D1 - Roma" return true.
            if (text.equals(destination.name) || text.equals(destination.code + " - " + destination.name)) {
                return true;
            }
        }
        return false;
    }

    /** "code - name" of each destination; ItemClickListener 0 matches the chosen label on it. */
    public static List<String> destinationLabels(CausaleHeaderFragment f, ArrayList<Destination> list) {
        List<String> labels = new ArrayList<>();
        for (Destination destination : list) {
            // Same "code - name" format as the second form tested in containsCode, so a picked
            // label is recognised there.
            labels.add(destination.code + " - " + destination.name);
        }
        return labels;
    }
}
