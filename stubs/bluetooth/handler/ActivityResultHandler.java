package handler;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.bluetooth.BluetoothConnector;
import app.bluetooth.ConnectionListener;
import app.bluetooth.DataListener;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP), which no registry serves: the reader
 * connection that the screens share. dataListener receives the scanned lines, listener the connection events.
 * connecting is true while the service runs; reconnecting tells whether the peer is an Android
 * device.
 */
public class ActivityResultHandler implements BluetoothConnector.Listener {
    public final Context context;
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public BluetoothConnector connector;
    public boolean connecting;
    public boolean reconnecting;
    public ConnectionListener listener;
    public DataListener dataListener;

    public ActivityResultHandler(Context context) {
        this.context = context;
    }

    public void connect(String address) {
        connector.owner = this;
        connector.connect(adapter.getRemoteDevice(address));
    }

    /** Drops the connection and waits for a new one. */
    public void reset() {
        if (connector != null) {
            connector.stop();
            connector.owner = this;
            connector.setActive(reconnecting);
        }
    }

    /** Drops the connection; the service then listens again, so the reader can come back. */
    public void disconnect() {
        if (connector != null) {
            connecting = false;
            connector.stop();
            if (connector.getState() == 0) {
                connecting = true;
                connector.setActive(reconnecting);
            }
        }
    }

    @Override
    public void onConnected(String deviceName) {
        if (listener != null) {
            // The library's connection listener also receives the device address; this stub passes
            // only the name.
            listener.onDeviceConnected(deviceName);
        }
    }

    @Override
    public void onFailed() {
        if (listener != null) {
            listener.onDeviceConnectionFailed();
        }
    }

    @Override
    public void onDisconnected() {
        if (listener != null) {
            listener.onDeviceDisconnected();
        }
    }

    @Override
    public void onData(String line) {
        if (dataListener != null) {
            dataListener.onDataReceived(line);
        }
    }
}
