package app.tasks;

import com.melraren.oasispunta.MainActivity;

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
                app.adapter.MultiViewAdapter adapter = (app.adapter.MultiViewAdapter) listener.target;
                app.adapter.PrelievoHolder holder = (app.adapter.PrelievoHolder) listener.extra;
                Object item = ((java.util.List) adapter.data).get(holder.getAdapterPosition());
                new app.adapter.ItemClickListener2(adapter, item, holder, 3).onClick(holder.itemView);
                break;
            }
            case 18:
                // the Bluetooth reader's codes go to the IMEI/barcode screen as typed ones
                app.almelio.AppUtils.eltevio.a = new app.almelio.BarcodeTaskHandler((com.melraren.oasispunta.ActivityAddImeiBarcode) target, 4);
                break;
            case 19:
                // the reader is connected: back to the screen that asked for it (once: the reader
                // connects again by itself after the screen has gone)
                if (!((app.almelio.EltevioConnectionListener) target).activity.isFinishing()) {
                    ((app.almelio.EltevioConnectionListener) target).activity.finish();
                }
                break;
            case 20:
                // no Bluetooth on this device
                ((com.melraren.oasispunta.ActivityConnectEltevio) target).finish();
                break;
            case 21:
                // the login is over: the button can be pressed again
                ((MainActivity) target).loginButton.setText("ACCEDI");
                break;
        }
    }
}
