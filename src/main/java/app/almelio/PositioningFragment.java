/*
 * Shows the positioning tab: a session log list, buttons wired to PositioningClickListener, and a
 * Bluetooth title and subtitle that callers can set. onViewCreated binds the views and loads the
 * log when a session id exists. It then shows or hides buttons according to the text of
 * AppConfig.currentUser and configuration flags. loadLog sends a GetLog request, and
 * LogLoadHandler turns the reply into the list.
 */
package app.almelio;

import app.core.AppConfig;
import requests.JsonRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melraren.oasispunta.R;
import androidx.appcompat.app.AppCompatActivity;


public class PositioningFragment extends app.base.BaseFragment {
    /**
     * Cached from getActivity in onViewCreated and used as context for URL building, request
     * queueing, the log adapter and intents.
     */
    public AppCompatActivity activity;

    public Button confirmButton;
    public Button laterButton;
    public Button closeButton;
    public Button checkButton;
    public Button showAllButton;
    public Button tabButton;
    public TextView subtitleView;
    public TextView titleView;
    public ListView logListView;
    public LinearLayout positioningLayout;
    /**
     * Taken from getView; click handlers use its context to load their fade-in animations.
     */
    public View rootView;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.logListView = view.findViewById( R.id.log_list_view );

        this.positioningLayout = view.findViewById( R.id.reposition_buttons_layout );

        this.confirmButton = view.findViewById( R.id.bt_confirm_repositioning );
        this.laterButton   = view.findViewById( R.id.bt_later_repositioning );
        this.closeButton   = view.findViewById( R.id.bt_close_repositioning );
        this.checkButton   = view.findViewById( R.id.bt_check_exclusion );

        this.showAllButton = view.findViewById(R.id.bt_show_all_locations);

        this.tabButton = view.findViewById( R.id.bt_localizzatore );

        this.activity = (AppCompatActivity) this.getActivity();
        this.rootView = getView();

        // Without a session id no log request is sent, and the list stays empty.
        if (!TextUtils.isEmpty( AppUtils.sessionId )) {
            loadLog();
        }

        // The positioning buttons appear only in POSIZIONAMENTO mode, and the check button appears
        // there only when config XSPURICA is "1". In every other mode both are hidden.
        if(AppConfig.currentUser.getText().equals("POSIZIONAMENTO"))
        {
            positioningLayout.setVisibility(View.VISIBLE);
            if(AppConfig.getConfig("XSPURICA").equals("1"))
                checkButton.setVisibility(View.VISIBLE);
            else
                checkButton.setVisibility(View.GONE);
        }
        else
        {
            positioningLayout.setVisibility(View.GONE);
            checkButton.setVisibility(View.GONE);
        }

        // The tab button follows config LPTABBAS alone, whatever the current mode.
        if(AppConfig.getConfig("LPTABBAS").equals("1"))
        {
            tabButton.setVisibility(View.VISIBLE);
        }
        else
        {
            tabButton.setVisibility(View.GONE);
        }

        // These are looked up on rootView rather than the view argument, and they must be bound
        // before setTitle or setSubtitle is called.
        this.titleView = rootView.findViewById(R.id.bluetooth_title);
        this.subtitleView = rootView.findViewById(R.id.bluetooth_subtitle);

        // Indexes 0 to 5 select the action in PositioningClickListener. Index 5 reaches its
        // default branch, which starts a new positioning only when none is open.
        this.confirmButton.setOnClickListener( new PositioningClickListener( this, 0 ) );
        this.laterButton.setOnClickListener( new PositioningClickListener( this, 1 ) );
        this.closeButton.setOnClickListener( new PositioningClickListener( this, 2 ) );
        this.checkButton.setOnClickListener( new PositioningClickListener( this, 3 ) );
        this.showAllButton.setOnClickListener( new PositioningClickListener( this, 4 ) );
        this.tabButton.setOnClickListener( new PositioningClickListener( this, 5 ) );
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) { return inflater.inflate(R.layout.activity_positioning_fragment, container, false); }

    public final void loadLog() {
        // In POSIZIONAMENTO the session is the positioning movement that is open.
        if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) AppUtils.sessionId = app.positioning.StockState.filter;

        // The session id is appended as it is to the Session parameter, so in POSIZIONAMENTO mode
        // the log shown is the one for the open movement.
        String s =  "/AndroidMelmetro.svc/GetLog?&Session=" + AppUtils.sessionId;

        String url = AppUtils.buildUrl(this.activity, s);

        // The same handler class serves both roles: success fills the list and error shows a
        // network message.
        JsonRequest request = new JsonRequest(url, new LogLoadHandler(this), new LogLoadHandler(this));

        request.retryPolicy = AppUtils.retryPolicy;

        AppUtils.enqueue(request, this.activity);
    }

    /**
     * Both setters need onViewCreated to have run first, because the text views are bound there.
     */
    public void setTitle(String title) { titleView.setText(title); }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }
}
