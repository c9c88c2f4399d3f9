/*
 * Error listener for the add-row request. It logs the Volley error, then casts target to
 * AddRowClickListener and passes its screen, view and article code to showAddRowFailed.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.almelio.AddRowClickListener;
import app.almelio.ArticleCheckFragment;

/**
 * Failure of the InsertRiga that adds an article outside the document (MELMETRO IN ENTRATA): the
 * row is reported as not loaded, with the quantity typed in the dialog.
 */
public final class ActivityHelper implements Response.ErrorListener {
    public final Object target;

    public ActivityHelper(Object target) {
        this.target = target;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // target must be an AddRowClickListener; any other object makes this cast throw.
        AddRowClickListener listener = (AddRowClickListener) target;
        ArticleCheckFragment.showAddRowFailed(listener.screen, listener.view, listener.artCode);
    }
}
