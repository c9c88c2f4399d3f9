package app.bluetooth;

import java.io.OutputStream;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP): the socket's output.
 */
public final class SocketOutput {
    public final OutputStream stream;

    public SocketOutput(OutputStream out) {
        this.stream = out;
    }
}
