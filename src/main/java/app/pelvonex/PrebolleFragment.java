/*
 * Shows the chosen warehouse items for the current AppState selection and drives the server calls
 * that check and save it. onViewCreated binds the views, switches the layout by the
 * AppConfig.currentUser text and wires the three buttons to ButtonClickListener2. The static
 * helpers build a service URL from AppState.selectedNames(), apply AppUtils.retryPolicy and
 * enqueue a JsonRequest with a pair of RequestCallback codes. disableButtons and enableButtons
 * bracket a request so the three action buttons cannot be pressed again while a reply is pending.
 */
package app.pelvonex;

import app.core.AppConfig;
import requests.JsonRequest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;

import app.adapter.ScaffaliAdapter;
import app.melmetro.AppState;
import app.melmetro.CaricoItem;
import app.almelio.AppUtils;
import androidx.appcompat.app.AppCompatActivity;

public class PrebolleFragment extends app.base.BaseFragment {

    public Button cancelButton;

    public Button confirmButton;

    /**
     * Same activity object as activityContext, cast to TabbedActivity; onViewCreated sets both
     * from getActivity().
     */
    public TabbedActivity hostActivity;

    public TextView cardText;

    public RecyclerView movementsList;

    public Button suspendButton;

    public TextView movimentiText;

    public TextView statusText;

    /**
     * The inflated view; the callbacks' AppUtils.showMessage calls use it as their anchor.
     */
    public View rootView;

    public TextView magazzinoText;

    /** "Numero Lotti Totali" of the USCITA LOTTI rows list (tab 2). */
    public TextView totalLotsText;

    public AppCompatActivity activityContext;

    /**
     * Asks CheckPrebImei about the selected movements, with RequestCallback codes 7 and 8 handling
     * the outcome; unlike saveMelmetro, it leaves the buttons enabled.
     */
    public static void checkImei (PrebolleFragment fragment) {
        String requestUrl = "/AndroidMelmetroPrebolle.svc/CheckPrebImei?&MovID=" + AppState.selectedNames ();
        requestUrl = AppUtils.buildUrl (fragment.activityContext, requestUrl);
        JsonRequest request = new JsonRequest (requestUrl, new RequestCallback (fragment, 7), new RequestCallback (fragment, 8));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue (request, fragment.activityContext);
    }

    /**
     * Buttons are disabled first; the callbacks 9 and 0 must re-enable them. Mode is fixed at 0
     * and the printer parameter is AppState.selectedBollePrinter.
     */
    public static void saveMelmetro (PrebolleFragment fragment) {
        fragment.disableButtons ();
        String requestUrl = "/AndroidMelmetroPrebolle.svc/SalvaMelmetro?&Movimenti=" + AppState.selectedNames () + "&Mode=0&Stampante=" + AppState.selectedBollePrinter;
        requestUrl = AppUtils.buildUrl (fragment.activityContext, requestUrl);
        JsonRequest request = new JsonRequest (requestUrl, new RequestCallback (fragment, 9), new RequestCallback (fragment, 0));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue (request, fragment.activityContext);
    }

    // False when the same lot code appears with different counts.
    public static boolean areConsistent (PrebolleFragment fragment, ArrayList<LotSelection> selections) {
        // Holds one entry per distinct lot code, with the first count seen for it.
        ArrayList<LotState> map = new ArrayList<> ();
        for (LotSelection selection : selections) {
            boolean found = false;
            // Each selection is checked against every stored entry. Example: (A,2),(B,1),(A,3)
            // returns false at the third item; (A,2),(A,2) returns true; an empty list returns
            // true.
            for (LotState entry : map) {
                if (entry.lotCode.equals (selection.lotCode)) {
                    if (entry.lotCount != selection.lotCount) {
                        return false;
                    }
                    found = true;
                }
            }
            if (!found) {
                LotState state = new LotState ();
                state.lotCode = selection.lotCode;
                state.lotCount = selection.lotCount;
                map.add (state);
            }
        }
        return true;
    }

    /**
     * Reverses disableButtons: all three buttons become clickable and fully opaque again.
     */
    public static void enableButtons (PrebolleFragment fragment) {
        fragment.cancelButton.setEnabled (true);
        fragment.cancelButton.setAlpha (1.0f);
        fragment.suspendButton.setEnabled (true);
        fragment.suspendButton.setAlpha (1.0f);
        fragment.confirmButton.setEnabled (true);
        fragment.confirmButton.setAlpha (1.0f);
    }

    /**
     * Runs ControllaKit for the selected movements with RequestCallback codes 5 and 6; it does not
     * touch the buttons, so they stay as the caller left them.
     */
    public static void checkKit (PrebolleFragment fragment) {
        String requestUrl = "/AndroidMelmetroPrebolle.svc/ControllaKit?&Movimenti=" + AppState.selectedNames ();
        requestUrl = AppUtils.buildUrl (fragment.activityContext, requestUrl);
        JsonRequest request = new JsonRequest (requestUrl, new RequestCallback (fragment, 5), new RequestCallback (fragment, 6));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue (request, fragment.activityContext);
    }

    /**
     * Dims the three action buttons to 0.4 alpha and blocks their clicks; enableButtons restores
     * them.
     */
    public final void disableButtons () {
        cancelButton.setEnabled (false);
        cancelButton.setAlpha (0.4f);
        suspendButton.setEnabled (false);
        suspendButton.setAlpha (0.4f);
        confirmButton.setEnabled (false);
        confirmButton.setAlpha (0.4f);
    }

    @Override
    public final View onCreateView (LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate (R.layout.melmetro_prebolle_fragment, container, false);
    }

    @Override
    public final void onViewCreated (View view, Bundle savedInstanceState) {
        magazzinoText = (TextView) view.findViewById (R.id.MagazzinoText);
        statusText = (TextView) view.findViewById (R.id.PrebolleLabelText);
        cardText = (TextView) view.findViewById (R.id.CardText);
        confirmButton = (Button) view.findViewById (R.id.ConfirmButton);
        cancelButton = (Button) view.findViewById (R.id.CancelButton);
        suspendButton = (Button) view.findViewById (R.id.SuspendButton);
        movimentiText = (TextView) view.findViewById (R.id.MovimentiText);
        totalLotsText = (TextView) view.findViewById (R.id.totalLotsText);
        movementsList = (RecyclerView) view.findViewById (R.id.CaricoRecyclerView);
        rootView = view;
        activityContext = (AppCompatActivity) getActivity ();
        // Both fields hold the same getActivity() result, so the fragment must be hosted by a
        // TabbedActivity or the cast throws.
        hostActivity = (TabbedActivity) getActivity ();
        statusText.setText (AppConfig.currentUser.getText ());
        String warehouse = "Magazzino: " + AppUtils.getWarehouse (hostActivity);
        magazzinoText.setText (warehouse);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the layout is not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager (activityContext, 1, false);
        movementsList.setLayoutManager (layoutManager);
        // The MELMETRO PREBOLLE mode shows the chosen movements line and hides the card text;
        // every other mode does the opposite.
        if (AppConfig.currentUser.getText ().equals ("MELMETRO PREBOLLE")) {
            cardText.setVisibility (View.GONE);
            movimentiText.setVisibility (View.VISIBLE);
            movimentiText.setText ("Movimenti: " + AppState.joinChosenCsv ());
        } else {
            movimentiText.setVisibility (View.GONE);
            cardText.setVisibility (View.VISIBLE);
        }
        // Only items flagged selected are copied into a new list, so the adapter shows a snapshot
        // taken when the view is created.
        ArrayList<CaricoItem> selected = new ArrayList<> ();
        for (CaricoItem item : AppState.selectedItems) {
            if (item.selected) {
                selected.add (item);
            }
        }
        ScaffaliAdapter adapter = new ScaffaliAdapter (hostActivity, selected, 2);
        movementsList.setAdapter (adapter);
        confirmButton.setOnClickListener (new ButtonClickListener2 (this, 0));
        cancelButton.setOnClickListener (new ButtonClickListener2 (this, 1));
        suspendButton.setOnClickListener (new ButtonClickListener2 (this, 2));
        // A null bundle means first creation, so the start message is not repeated when the view
        // is recreated from saved state.
        if (savedInstanceState == null) {
            if (AppConfig.currentUser.getText ().equals ("MELMETRO PREBOLLE")) {
                AppUtils.showMessage (rootView, "Melmetro Prebolle inizializzata. ID: [" + AppState.selectedNames () + "]", 0, android.R.color.holo_green_dark);
            }
            if (AppConfig.currentUser.getText ().equals ("MELMETRO USCITA LOTTI")) {
                AppUtils.showMessage (view, "Melmetro Uscita con Lotti inizializzata. ID: [" + AppState.selectedNames () + "]", 0, android.R.color.holo_green_dark);
            }
        }
    }
}
