/*
 * Keeps one shared EltevioConnectActivity, built in the static initializer, which passes the
 * static connectEltevio to its parent handler and owns a ConnectionReceiver tied to itself. Later,
 * releaseReceiver unregisters that receiver through connectEltevio. connectEltevio must be set
 * before the class first loads, because the constructor reads it at that point.
 */
package app.eltevio;

import receiver.ConnectionReceiver;

import com.melraren.oasispunta.ActivityConnectEltevio;

import java.util.ArrayList;

import handler.ActivityResultHandler;

import app.almelio.EltevioConnectionListener;

public final class EltevioConnectActivity extends ActivityResultHandler {
    public static ActivityConnectEltevio connectEltevio;
    public static final EltevioConnectActivity INSTANCE;
    public EltevioConnectionListener session;
    public final ConnectionReceiver connectionReceiver;

    public EltevioConnectActivity() {
        super(connectEltevio);
        new ArrayList<>();
        this.connectionReceiver = new ConnectionReceiver(3, this);
    }

    /**
     * Returns the object made at class load, so every caller gets that same object.
     */
    public static EltevioConnectActivity getInstance() {
        return INSTANCE;
    }

    /**
     * An IllegalArgumentException from unregistering is printed, not thrown, so callers never see
     * it.
     */
    public final void releaseReceiver() {
        try {
            ConnectionReceiver receiver = this.connectionReceiver;
            if (receiver != null) {
                try {
                    connectEltevio.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    static {
        // The single shared instance is built once, when the class is first loaded, and reads
        // connectEltevio at that moment.
        EltevioConnectActivity instance = new EltevioConnectActivity();
        INSTANCE = instance;
    }
}
