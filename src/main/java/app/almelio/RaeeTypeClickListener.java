/*
 * Sends the RAEE type chosen in a dialog's spinner to the SetTipologiaRAEE service for the
 * fragment's current article, identified by its group id and row number. Success goes to
 * RaeeResponseHandler kind 0 and failure to ApiResponseHandler kind 1.
 */
package app.almelio;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.android.volley.toolbox.StringRequest;

import app.selection.Option;
import app.selection.Selection;

public final class RaeeTypeClickListener implements View.OnClickListener {
    public final ArticleCheckFragment activity;
    public final AlertDialog dialog;
    public final Spinner spinner;
    public final boolean closeDialog;

    public RaeeTypeClickListener(ArticleCheckFragment activity, AlertDialog dialog, Spinner spinner, boolean closeDialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.spinner = spinner;
        this.closeDialog = closeDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();

        // The spinner position indexes Selection.options directly, so both must list the same
        // options in the same order.
        int position = spinner.getSelectedItemPosition();
        String value = ((Option) Selection.options.get(position)).code;

        String url = "/AndroidMelmetroCantieri.svc/SetTipologiaRAEE?MovID=" + activity.currentArticle.groupId +
                "&Riga=" + activity.currentArticle.rowNumber + "&Raee=" + value;

        url = AppUtils.buildUrl(activity.getActivity(), url);

        // closeDialog travels as the handler's flag and is later handed to addQuantity.
        StringRequest request = new StringRequest(url, new RaeeResponseHandler(activity, value, closeDialog, 0), new ApiResponseHandler(activity, 1));

        request.setRetryPolicy(AppUtils.retryPolicy);
        AppUtils.enqueue(request, activity.getActivity());

        dialog.dismiss();
    }
}
