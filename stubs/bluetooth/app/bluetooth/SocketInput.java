package app.bluetooth;

import java.io.InputStream;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP): the socket's input.
 */
public final class SocketInput {
    public final InputStream stream;

    public SocketInput(InputStream in) {
        this.stream = in;
    }
}
