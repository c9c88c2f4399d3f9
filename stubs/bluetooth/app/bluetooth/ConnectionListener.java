package app.bluetooth;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP), which no registry serves: the
 * connection listener.
 */
public interface ConnectionListener {
    /** Connected to the named device. */
    void onDeviceConnected(String deviceName);

    /** The connection could not be made. */
    void onDeviceConnectionFailed();

    /** The device disconnected. */
    void onDeviceDisconnected();
}
