package app.bluetooth;

import android.bluetooth.BluetoothSocket;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP): the open socket, connected while it
 * is open.
 */
public final class ConnectedSocket {
    public BluetoothSocket socket;
    public boolean connected;

    public ConnectedSocket(BluetoothSocket socket) {
        this.socket = socket;
        this.connected = true;
    }
}
