package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP), which no registry serves: the serial
 * (RFCOMM) connection to the reader. State 0 is none, 1 listening, 2 connecting, 3 connected.
 * Each line the reader sends goes to the owner's data listener on the main thread.
 */
public final class BluetoothConnector {
    static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public ConnectedSocket socket;
    public SocketInput input;
    public SocketOutput output;
    public int state;
    public Listener owner;
    /** The socket waiting for the reader while listening (state 1). */
    public BluetoothServerSocket server;
    Thread listening;
    final Context context;
    final Handler main = new Handler(Looper.getMainLooper());

    /** What the connector tells its owner. */
    public interface Listener {
        void onConnected(String deviceName);

        void onFailed();

        void onDisconnected();

        void onData(String line);
    }

    public BluetoothConnector(Context context) {
        this.context = context;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    /** Waits for the reader to connect to this device. */
    public synchronized void setActive(boolean androidPeer) {
        setState(1);
        try {
            // androidPeer is ignored here and SERIAL is always the service UUID, while the library
            // listens under a different UUID when the peer is an Android device.
            server = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord("Eltevio", SERIAL);
        } catch (IOException | SecurityException ex) {
            ex.printStackTrace();
            return;
        }
        BluetoothServerSocket waiting = server;
        listening = new Thread(() -> {
            try {
                BluetoothSocket socket = waiting.accept();
                waiting.close();
                opened(socket, socket.getRemoteDevice());
            } catch (IOException ex) {
                // stopped while waiting
            }
        });
        listening.start();
    }

    public void connect(BluetoothDevice device) {
        setState(2);
        new Thread(() -> {
            try {
                // The library chooses this UUID by whether the peer is an Android device; this
                // stub always uses SERIAL.
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL);
                socket.connect();
                opened(socket, device);
            } catch (IOException | SecurityException ex) {
                setState(0);
                main.post(() -> {
                    if (owner != null) {
                        owner.onFailed();
                    }
                });
            }
        }).start();
    }

    public synchronized void stop() {
        try {
            if (socket != null && socket.socket != null) {
                socket.socket.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        socket = null;
        input = null;
        output = null;
        if (listening != null) {
            listening.interrupt();
            listening = null;
        }
        server = null;
        setState(0);
    }

    void opened(BluetoothSocket socket, BluetoothDevice device) throws IOException {
        synchronized (this) {
            this.socket = new ConnectedSocket(socket);
            input = new SocketInput(socket.getInputStream());
            output = new SocketOutput(socket.getOutputStream());
            setState(3);
        }
        String name;
        try {
            name = device.getName();
        } catch (SecurityException ex) {
            name = device.getAddress();
        }
        String deviceName = name;
        main.post(() -> {
            if (owner != null) {
                owner.onConnected(deviceName);
            }
        });
        StringBuilder line = new StringBuilder();
        try {
            for (int ch; (ch = socket.getInputStream().read()) != -1; ) {
                if (ch == '\r' || ch == '\n') {
                    if (line.length() > 0) {
                        String data = line.toString();
                        line.setLength(0);
                        main.post(() -> {
                            if (owner != null) {
                                owner.onData(data);
                            }
                        });
                    }
                } else {
                    line.append((char) ch);
                }
            }
        } catch (IOException ex) {
            // the socket was closed
        }
        synchronized (this) {
            if (this.socket == null || this.socket.socket != socket) {
                // dropped by stop(): whoever stopped it goes on from there
                return;
            }
        }
        stop();
        main.post(() -> {
            if (owner != null) {
                owner.onDisconnected();
            }
        });
    }
}
