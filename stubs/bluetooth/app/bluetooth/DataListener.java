package app.bluetooth;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP): receives each line the reader sends.
 */
public interface DataListener {
    /**
     * The library's listener also receives the line's raw bytes; this one gets only the text.
     */
    void onDataReceived(String data);
}
