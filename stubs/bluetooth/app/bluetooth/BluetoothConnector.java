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

import t0.d_2;
import t0.e;
import t0.f_2;

/**
 * Stand-in for the Bluetooth serial library (BluetoothSPP), which no registry serves: the serial
 * (RFCOMM) connection to the reader. State 0 is none, 1 listening, 2 connecting, 3 connected.
 * Each line the reader sends goes to the owner's data listener on the main thread.
 */
public final class BluetoothConnector {
    static final UUID SERIAL = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public d_2 c;
    public e d;
    public f_2 e;
    public int f;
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
        return f;
    }

    public synchronized void b(int state) {
        f = state;
    }

    /** Waits for the reader to connect to this device. */
    public synchronized void setActive(boolean androidPeer) {
        b(1);
        try {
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
        b(2);
        new Thread(() -> {
            try {
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL);
                socket.connect();
                opened(socket, device);
            } catch (IOException | SecurityException ex) {
                b(0);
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
            if (c != null && c.a != null) {
                c.a.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        c = null;
        d = null;
        e = null;
        if (listening != null) {
            listening.interrupt();
            listening = null;
        }
        server = null;
        b(0);
    }

    void opened(BluetoothSocket socket, BluetoothDevice device) throws IOException {
        synchronized (this) {
            c = new d_2(socket);
            d = new e(socket.getInputStream());
            e = new f_2(socket.getOutputStream());
            b(3);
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
            if (c == null || c.a != socket) {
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
