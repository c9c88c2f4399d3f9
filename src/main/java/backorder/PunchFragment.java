/*
 * Fragment screen for the back-order punch step. It fills its header from the current user, the
 * Magazzino preference, a config value and the selected supplier, then wires the exit and save
 * buttons to PunchButtonListener. Other classes in the package work on its public views: callbacks
 * dim and re-enable the two buttons and show messages on rootView. onViewCreated requires
 * BackOrderState.selectedSupplier to be set beforehand.
 */
package backorder;

import app.core.AppConfig;
import app.almelio.AppUtils;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melraren.oasispunta.R;

import app.base.BaseFragment;



public class PunchFragment extends BaseFragment {

    public TextView titleView;
    public TextView warehouseView;
    public TextView labelView;
    public TextView supplierView;
    public LinearLayout container;
    /**
     * Public so that listeners and callbacks can disable it while a request is running and
     * re-enable it afterwards.
     */
    public Button saveButton;
    public Button exitButton;
    /** The tab's view: the save and exit replies show their messages on it. */
    public View rootView;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

       rootView = view;
       titleView = view.findViewById(R.id.title);
       warehouseView = view.findViewById(R.id.warehouse);
       labelView = view.findViewById(R.id.label);
       supplierView = view.findViewById(R.id.supplier);
       saveButton = view.findViewById(R.id.save_button);
       exitButton = view.findViewById(R.id.exit_button);
       container = view.findViewById(R.id.container);

       titleView.setText(AppConfig.currentUser.getText());

       Context context = this.getHostContext();
       warehouseView.setText(AppUtils.getPreferences(context).getString("Magazzino", ""));
       labelView.setText(AppConfig.getConfig("XSPUCAUB"));
       // Reads code and name directly, so a null selected supplier fails here.
       supplierView.setText(BackOrderState.selectedSupplier.code + " - " + BackOrderState.selectedSupplier.name);

       LinearLayout container = this.container;

       context = this.getHostContext();
       // Hides the keyboard of the procedure screen once the tab is built.
       AppUtils.closeKeyboard(AppUtils.currentActivity, context, container);

       // Mode 0 is exit, and any non-zero mode saves.
       exitButton.setOnClickListener(new PunchButtonListener( this, 0));

       saveButton.setOnClickListener(new PunchButtonListener( this, 1));

       // The start is confirmed once, when the procedure opens (not when the tab is restored).
       if (savedInstanceState == null) {
          logStart();
       }
    }

    /**
     * Shows a green start confirmation with the stored MacAddress and Username preferences, each
     * empty if unset. It goes on the activity's message layout, not on this fragment's rootView.
     */
    public final void logStart() {

        String hostAddress = AppUtils.getPreferences(this.getHostContext()).getString("MacAddress", "");

        String user = AppUtils.getPreferences(this.getHostContext()).getString("Username", "");

        AppUtils.showMessage(AppUtils.currentActivity.messageLayout, "Inizio Melmetro BackOrder Confermata. Log Inizializzati. [Host: " + hostAddress + "] [User: " + user + "]", 0, android.R.color.holo_green_dark);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Passing false means the layout is inflated without being attached to container, and the
        // returned view is placed by the caller.
        return inflater.inflate(2131427406, container, false);
    }

}
