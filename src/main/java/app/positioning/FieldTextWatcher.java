/*
 * Reacts to edits in the positioning form's fields, with the integer mode choosing which field a
 * watcher serves. Modes 0 to 2 show or hide an icon depending on whether the edited text is empty,
 * and mode 1 also moves a "<quantity>*" prefix into the quantity field. Any other mode guards the
 * quantity field, copying numeric text into the current article or resetting the field to "1".
 */
package app.positioning;

import app.almelio.AppUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;


public final class FieldTextWatcher implements TextWatcher
{
    public final int mode;
    public final PositioningFragment fragment;

    public FieldTextWatcher(PositioningFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch(this.mode) {
            case 0: {
                AppUtils.checkInput(this.fragment.locationInput);
                if(TextUtils.isEmpty(editable.toString())) {
                    this.fragment.articleIcon.setVisibility(View.GONE);
                }
                else {
                    this.fragment.articleIcon.setVisibility(View.VISIBLE);
                }

                return;
            }
            case 1: {
                String text = editable.toString();
                // "<quantity>*" typed into the article field moves the quantity to the quantity field
                if(text.contains("*")) {
                    // For "12*" the prefix "12" is tested; if numeric it becomes the quantity and
                    // the article field is cleared for the real code, while text like "ab*" stays
                    // as typed.
                    String quantity = text.substring(0, text.indexOf("*"));
                    if(AppUtils.isNumeric(quantity)) {
                        this.fragment.quantityInput.setText(quantity);
                        this.fragment.articleSearchInput.setText("");
                        this.fragment.articleSearchInput.requestFocus();
                    }
                }

                AppUtils.checkInput(this.fragment.articleSearchInput);
                if(!TextUtils.isEmpty(text)) {
                    this.fragment.lotIcon.setVisibility(View.VISIBLE);
                }
                else {
                    this.fragment.lotIcon.setVisibility(View.GONE);
                }

                return;
            }
            case 2: {
                if(TextUtils.isEmpty(editable.toString())) {
                    this.fragment.locationIcon.setVisibility(View.GONE);
                }
                else {
                    this.fragment.locationIcon.setVisibility(View.VISIBLE);
                }

                return;
            }
        }

        if(!TextUtils.isEmpty(editable.toString())) {
            boolean numeric = AppUtils.isNumeric(editable.toString());
            if(numeric) {
                // The quantity is copied only when an article is loaded; with none, numeric text
                // stays in the field without being stored.
                if(this.fragment.article != null) {
                    this.fragment.article.quantity = editable.toString();
                }

                return;
            }
        }

        // Empty or non-numeric text is replaced by "1" and selected, so the next keystroke
        // overwrites it; setText runs this watcher again with the new text.
        this.fragment.quantityInput.setText("1");
        this.fragment.quantityInput.selectAll();
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
