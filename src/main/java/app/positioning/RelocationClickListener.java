/*
 * Handles the buttons of the repositioning dialogs, and the action set at construction picks the
 * outcome: re-enable confirm, start the departure check, reset the session, or close. The network
 * branches only enqueue a request and return. The reply is handled later by
 * PartenzaResponseCallback or SuspendResponseCallback, which reach owner through parent. Every
 * branch shares the static StockState with the rest of the flow.
 */
package app.positioning;

import requests.JsonRequest;
import android.content.DialogInterface;

import app.almelio.AppUtils;

public final class RelocationClickListener implements android.content.DialogInterface.OnClickListener {
    public final int action;
    public final RepositioningFragment2 owner;

    public RelocationClickListener(RepositioningFragment2 relocationFragment, int action) {
        this.action = action;
        this.owner = relocationFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                RepositioningFragment2.enableConfirmButton(owner);
                break;
            case 1:
                // The movement id is read from StockState.filter at click time and appended
                // unescaped to the query.
                String str = "/AndroidMelmetroRiposizionamento.svc/VisLczPartenza?Mode=S&IdMov=" +
                        StockState.filter + "&OrderByClause=";
                JsonRequest request = new JsonRequest(AppUtils.buildUrl(this.owner.getActivity(), str), new PartenzaResponseCallback(this), new PartenzaResponseCallback(this));
                request.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(request, this.owner.getActivity());
                break;

            case 2:
                // Switches to the first tab, resets both the shared stock state and the session
                // id, and clears the footer log list, so the next positioning starts empty.
                AppUtils.currentActivity.selectTab(0);
                StockState.reset();
                RepositioningFragment2.resetFields(owner);
                AppUtils.sessionId = "";
                AppUtils.currentActivity.footerFragment.logListView.setAdapter(null);
                AppUtils.showMessage(owner.rootLayout, "Parametri reimpostati con successo, Pronto per nuovo posizionamento.", 0, android.R.color.holo_green_dark);
                break;
            default:
                // When the current movement is a lowering, closing first asks the server to
                // suspend it, and finishWithResult then runs only after SuspendResponseCallback
                // receives RetValue 0.
                if (StockState.currentOrEmpty().isLowering()) {
                    String str2 = "/AndroidMelmetroRiposizionamento.svc/SospendiAbbassamento?&IdMov=" +
                            StockState.currentOrEmpty().code;

                    JsonRequest suspendRequest = new JsonRequest(AppUtils.buildUrl(this.owner.getActivity(), str2), new SuspendResponseCallback(this), new SuspendResponseCallback(this));
                    suspendRequest.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(suspendRequest, this.owner.getActivity());
                }
                else {
                    RepositioningFragment2.finishWithResult(this.owner);
                }
                break;
        }
    }
}
