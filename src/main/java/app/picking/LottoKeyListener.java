/*
 * Turns the Enter key on a GestioneLotti input into one action chosen by kind: 0 confirms a lot, 1
 * sends an IMEI, and any other kind adds a lot to the location.
 */
package app.picking;

import android.view.KeyEvent;
import android.view.View;

import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;

public final class LottoKeyListener implements View.OnKeyListener {
	public final int kind;
	public final GestioneLotti manager;

	public LottoKeyListener(GestioneLotti manager, int kind) {
		this.kind = kind;
		this.manager = manager;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		GestioneLotti manager = this.manager;
		switch (kind) {
		case 0:
			// Enter is consumed on both key down and key up, but the action runs only on
			// ACTION_UP, so one press triggers it once. Other keys return false and reach the
			// view.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				handled = true;

				if (event.getAction() == KeyEvent.ACTION_UP) {
					// static read, value unused
					int ignored = GestioneLotti.initialValue;
					manager.confirmLotto(null);
				}
			}
			return handled;
		case 1:
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				handled = true;

				if (event.getAction() == KeyEvent.ACTION_UP) {
					int ignored = GestioneLotti.initialValue;
					manager.sendImei(null);
				}
			}
			return handled;
		default:
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				handled = true;

				if (event.getAction() == KeyEvent.ACTION_UP) {
					int ignored = GestioneLotti.initialValue;
					manager.addLottoLocazione();
				}
			}
			return handled;
		}
	}
}
