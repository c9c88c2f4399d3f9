/*
 * Dispatches an activity result on kind. For kind 5, it reads the chosen article code from the
 * result Intent and passes it to StocktakeFragment.checkArticle with target cast to
 * StocktakeFragment. Every other kind falls out of the switch without doing anything.
 */
package callbacks;

import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.calvario.StocktakeFragment;

/**
 * Results of the screens started through an ActivityResultLauncher; kind selects the caller:
 * 5 the article list of the outgoing check (ShowArticoliActivity, target StocktakeFragment),
 * whose chosen ArticoloScelto (result code 3) is checked against the movements.
 */
public final class ResultCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    /**
     * Held as Object because each kind expects its own type. Kind 5 casts it to StocktakeFragment,
     * so a target of the wrong type throws ClassCastException only when a result arrives.
     */
    public final Object target;

    public ResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (kind) {
            case 5: {
                Intent data = result.getData();
                // Any result code other than 3, including a cancel, ends here without calling the
                // fragment; so does a result without an Intent.
                if (result.getResultCode() != 3 || data == null) {
                    return;
                }
                String code = data.getStringExtra("ArticoloScelto");
                // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so
                // neither reaches checkArticle.
                if (!TextUtils.isEmpty(code)) {
                    // The same code is passed as both arguments.
                    StocktakeFragment.checkArticle((StocktakeFragment) target, code, code);
                }
                break;
            }
        }
    }
}
