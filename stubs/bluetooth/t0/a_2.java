package t0;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP), which no registry serves: the
 * connection listener.
 */
public interface a_2 {
    /** Connected to the named device. */
    void a(String deviceName);

    /** The connection could not be made. */
    void b();

    /** The device disconnected. */
    void d();
}
