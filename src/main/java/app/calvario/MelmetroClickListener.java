/*
 * Handles a button press on a confirmation dialog, and mode chooses the action. Modes 0 and 1 act
 * on an UscitaFragment. Mode 0 sends a ClearMelmetro request built from the joined IMEI session
 * codes and the stored operator and host. Mode 1 either reports a suspension and resets the form
 * or finishes the screen with result 3. Any other mode sends a ClearTipoImballo request for the
 * movement of the InsertBancaliActivity owner.
 */
package app.calvario;

import requests.JsonRequest;
import android.content.Context;
import android.content.DialogInterface;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.InsertBancaliActivity;
import com.melraren.oasispunta.TabbedActivity;

import app.handlers.StringUtils;
import app.melmetro.AppState;
import app.melmetro.ClearTipoImballoCallback;
import app.almelio.AppUtils;

public final class MelmetroClickListener implements DialogInterface.OnClickListener {
	/**
	 * The owner must match mode: an UscitaFragment for modes 0 and 1, and an InsertBancaliActivity
	 * for every other value. Otherwise the cast in onClick throws ClassCastException.
	 */
	public final Object owner; // UscitaFragment or InsertBancaliActivity
	public final boolean hasCode;
	public final int mode;

	public MelmetroClickListener(Object owner, boolean hasCode, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.hasCode = hasCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		boolean hasCode = this.hasCode;
		Object owner = this.owner;
		JsonRequest request;

		// The which argument is never read, so every button given this listener runs the same
		// action.
		switch (this.mode) {
			case 0:
				UscitaFragment screen = (UscitaFragment) owner;
				// If a preference is missing it falls back to an empty string, and the URL then
				// carries an empty Operatore or Hostname value.
				String macAddress = AppUtils.getPreferences(screen.host).getString("MacAddress", "");
				String username = AppUtils.getPreferences(screen.host).getString("Username", "");
				String endpoint = "/AndroidMelmetroUscita.svc/ClearMelmetro?&MovID=" +
						ImeiSession.joinImeiCodes() +
						"&Operatore=" + username +
						"&Hostname=" + macAddress +
						"&Mode=" + StringUtils.modeToString(ImeiSession.operationMode);
				String url = AppUtils.buildUrl(AppUtils.currentActivity, endpoint);
				// Success is handled by MelmetroSearchHandler mode 0, which receives hasCode as its
				// reopen flag. Errors go to MelmetroResponseHandler mode 6.
				request = new JsonRequest(url,
						new MelmetroSearchHandler(screen, hasCode, macAddress, username, 0),
						new MelmetroResponseHandler(screen, 6));
				TabbedActivity tabbedActivity = AppUtils.currentActivity;
				request.retryPolicy = AppUtils.retryPolicy;
				AppUtils.enqueue(request, tabbedActivity);
				break;
			case 1:
				screen = (UscitaFragment) owner;

				// Here hasCode chooses between keeping the form open with a green notice and
				// closing the screen with result code 3.
				if (hasCode) {
					macAddress = AppUtils.getPreferences(screen.host).getString("MacAddress", "");
					username = AppUtils.getPreferences(screen.host).getString("Username", "");
					String message = "Melmetro Sospesa con Successo. Lavoro precedentemente effettuato Conservato. [Host: " + macAddress + "] [User: " + username + "]";
					AppUtils.showMessage(screen.rootView, message, 0, android.R.color.holo_green_dark);
					UscitaFragment.resetForm(screen);
				} else {
					String[] pendingCodes = ImeiSession.pendingCodes;
					screen.finishWithResult(3);
				}
				break;
			default:
				InsertBancaliActivity activity = (InsertBancaliActivity) owner;

				// With a code, the session's typeCode is sent as CodiceImballo. Without one, that
				// parameter is sent empty. The movement code is sent in both cases.
				if (hasCode) {
					String code = AppState.session.typeCode;
					endpoint = "/AndroidMelmetroEntrataLocazioni.svc/ClearTipoImballo?CodiceImballo=" + code + "&Movimento=" + activity.movementCode;
				} else {
					endpoint = "/AndroidMelmetroEntrataLocazioni.svc/ClearTipoImballo?CodiceImballo=&Movimento=" + activity.movementCode;
				}

				url = AppUtils.buildUrl(activity.getApplicationContext(), endpoint);
				// A ClearTipoImballoCallback serves as both the success listener and the error
				// listener, and each one is built around this listener.
				request = new JsonRequest(url, new ClearTipoImballoCallback(this), new ClearTipoImballoCallback(this));
				Context applicationContext = activity.getApplicationContext();
				request.retryPolicy = AppUtils.retryPolicy;
				AppUtils.enqueue(request, applicationContext);
		}
	}
}
