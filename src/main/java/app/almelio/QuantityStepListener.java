package app.almelio;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public final class QuantityStepListener implements View.OnClickListener {

    public final TextInputEditText quantityField;
    public final int direction;

    public QuantityStepListener(TextInputEditText quantityField, int direction) {
        this.direction = direction;
        this.quantityField = quantityField;
    }

    /**
     * direction 0 decrements and every other value increments. An emptied field is left as it
     * is, and there is no lower bound, so this can go below zero.
     */
    @Override
    public final void onClick(View v) {
        TextInputEditText field = quantityField;
        if (!AppUtils.isNumeric(field.getText().toString())) return;
        switch (direction) {
            case 0:
                field.setText(String.valueOf(Integer.parseInt(field.getText().toString()) - 1));
                break;
            default:
                field.setText(String.valueOf(Integer.parseInt(field.getText().toString()) + 1));
                break;
        }
    }
}
