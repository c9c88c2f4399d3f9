package t0;

import java.io.InputStream;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP): the socket's input.
 */
public final class e {
    public final InputStream a;

    public e(InputStream in) {
        this.a = in;
    }
}
