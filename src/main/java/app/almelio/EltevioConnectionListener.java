/*
 * Reports Bluetooth connection events for the connect screen as coloured messages on its root
 * layout: green on connect, red on failure or disconnect.
 */
package app.almelio;

import com.melraren.oasispunta.ActivityConnectEltevio;

import app.tasks.DelayedRunnable;
import app.bluetooth.ConnectionListener;

public final class EltevioConnectionListener implements ConnectionListener
{
    public final ActivityConnectEltevio activity;

    public EltevioConnectionListener(ActivityConnectEltevio activity_) { activity = activity_; }

    /**
     * After a successful connection, a DelayedRunnable built with code 19 and this listener is
     * posted on the root layout to run 600 ms later.
     */
    @Override
    public void onDeviceConnected(String deviceName) {
        AppUtils.showMessage(activity.rootLayout, "Dispositivo Connesso. [" + deviceName + "]", -1, android.R.color.holo_green_dark );

        activity.rootLayout.postDelayed( new DelayedRunnable( 19, this ), 600 ); }

    @Override
    public void onDeviceConnectionFailed() { AppUtils.showMessage(activity.rootLayout, "Connessione Fallita.", -1, android.R.color.holo_red_dark); }

    @Override
    public void onDeviceDisconnected() { AppUtils.showMessage(activity.rootLayout, "Dispositivo Disconnesso.", -1, android.R.color.holo_red_dark); }
}
