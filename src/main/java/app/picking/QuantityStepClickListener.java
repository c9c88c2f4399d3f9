/*
 * Steps the integer in a quantity field by one when a stepper button is pressed. Modes 0, 2 and 4
 * add one, and mode 3 subtracts one but not below 1. Mode 1 and any other mode subtract one with
 * no floor. The fade-in plays only after the field has passed the integer check.
 */
package app.picking;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.google.android.material.textfield.TextInputEditText;

public final class QuantityStepClickListener implements View.OnClickListener {
    public final ImageButton button;
    public final int mode;
    public final TextInputEditText textInput;

    public QuantityStepClickListener(ImageButton imageButton, TextInputEditText textInputEditText, int i) {
        this.mode = i;
        this.button = imageButton;
        this.textInput = textInputEditText;
    }

    @Override
    public final void onClick(View view) {
        // If Integer.parseInt rejects the text, the press does nothing. Examples are "", " 3" with
        // a leading space, and "2.5".
        if (!isInteger(this.textInput.getText())) {
            return;
        }
        switch (this.mode) {
            case 0:
                this.button.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                TextInputEditText editText = this.textInput;
                // An empty or non-numeric field is ignored before this point, and
                // Integer.MAX_VALUE + 1 wraps to a negative number.
                editText.setText(String.valueOf(Integer.parseInt(editText.getText().toString()) + 1));
                return;
            case 1:
                this.button.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                TextInputEditText editText2 = this.textInput;
                // There is no lower bound here: 0 becomes -1, and Integer.MIN_VALUE wraps to
                // Integer.MAX_VALUE.
                editText2.setText(String.valueOf(Integer.parseInt(editText2.getText().toString()) - 1));
                return;
            case 2:
                this.button.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                TextInputEditText editText3 = this.textInput;
                editText3.setText(String.valueOf(Integer.parseInt(editText3.getText().toString()) + 1));
                return;
            case 3:
                this.button.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                int parseInt = Integer.parseInt(this.textInput.getText().toString());
                // The floor of 1 is applied before writing. So 5 becomes 4, 1 stays 1, and 0 or a
                // negative value is written back unchanged.
                if (parseInt > 1) {
                    parseInt--;
                }
                this.textInput.setText(String.valueOf(parseInt));
                return;
            case 4:
                this.button.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                TextInputEditText editText4 = this.textInput;
                editText4.setText(String.valueOf(Integer.parseInt(editText4.getText().toString()) + 1));
                return;
            default:
                this.button.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                TextInputEditText editText5 = this.textInput;
                editText5.setText(String.valueOf(Integer.parseInt(editText5.getText().toString()) - 1));
                return;
        }
    }

    /**
     * Reports whether the text parses as an int. String.valueOf turns a null text into "null",
     * which fails to parse, so null also gives false.
     */
    private static boolean isInteger(CharSequence text) {
        try {
            Integer.parseInt(String.valueOf(text));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
