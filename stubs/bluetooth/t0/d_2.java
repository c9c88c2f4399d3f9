package t0;

import android.bluetooth.BluetoothSocket;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP): the open socket; b is true while it is
 * connected.
 */
public final class d_2 {
    public BluetoothSocket a;
    public boolean b;

    public d_2(BluetoothSocket socket) {
        this.a = socket;
        this.b = true;
    }
}
