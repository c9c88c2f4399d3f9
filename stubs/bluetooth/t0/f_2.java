package t0;

import java.io.OutputStream;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP): the socket's output.
 */
public final class f_2 {
    public final OutputStream a;

    public f_2(OutputStream out) {
        this.a = out;
    }
}
