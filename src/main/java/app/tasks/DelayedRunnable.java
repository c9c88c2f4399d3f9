/*
 * Runs one deferred action chosen by kind, casting target to the type that kind expects; a target
 * of another type makes the cast throw ClassCastException. Kinds not listed do nothing.
 */
package app.tasks;

import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.ActivityConnectEltevio;
import com.melraren.oasispunta.MainActivity;

import app.almelio.AppUtils;
import app.almelio.BarcodeTaskHandler;
import app.almelio.EltevioConnectionListener;

/**
 * Work run later on a screen's thread; kind selects the work and how target is cast.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // LISTA DI PRELIEVO: 280 ms after the tick icon of a pick-list row was tapped
                // (MultiClickListener 12), the list is ticked or unticked as a tap on the row does.
                app.picking.MultiClickListener listener = (app.picking.MultiClickListener) target;
                // The listener carries the adapter in target and the row holder in extra.
                app.adapter.MultiViewAdapter adapter = (app.adapter.MultiViewAdapter) listener.target;
                app.adapter.PrelievoHolder holder = (app.adapter.PrelievoHolder) listener.extra;
                // The position is read when this runs, not at the tap. If the row was removed
                // meanwhile, getAdapterPosition returns NO_POSITION (-1) and get(-1) would throw
                // IndexOutOfBoundsException.
                Object item = ((java.util.List) adapter.data).get(holder.getAdapterPosition());
                new app.adapter.ItemClickListener2(adapter, item, holder, 3).onClick(holder.itemView);
                break;
            }
            case 18:
                // the Bluetooth reader's codes go to the IMEI/barcode screen as typed ones
                AppUtils.eltevio.dataListener = new BarcodeTaskHandler((ActivityAddImeiBarcode) target, 4);
                break;
            case 19:
                // the reader is connected: back to the screen that asked for it (once: the reader
                // connects again by itself after the screen has gone)
                if (!((EltevioConnectionListener) target).activity.isFinishing()) {
                    ((EltevioConnectionListener) target).activity.finish();
                }
                break;
            case 20:
                // no Bluetooth on this device
                ((ActivityConnectEltevio) target).finish();
                break;
            case 21:
                // the login is over: the button can be pressed again
                ((MainActivity) target).loginButton.setText("ACCEDI");
                break;
        }
    }
}
