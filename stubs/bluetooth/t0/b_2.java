package t0;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP): receives each line the reader sends.
 */
public interface b_2 {
    void i(String data);
}
