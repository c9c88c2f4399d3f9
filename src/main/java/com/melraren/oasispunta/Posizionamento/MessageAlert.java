package com.melraren.oasispunta.Posizionamento;

import app.handlers.ActionClickListener;

import app.picking.MelmetroState;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Activity popup che mostra un messaggio di alert.
 */
public class MessageAlert extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be called before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131427469);

        // On older versions, sets the window type to a system alert so the message appears as an overlay window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        String message = getIntent().getStringExtra("MEX");

        ImageButton btnOk = (ImageButton) findViewById(2131231156);
        TextView txtMex = (TextView) findViewById(2131231871);

        txtMex.setText(message);

        // Registers this instance globally so other code can reach or close the open alert.
        MelmetroState.alertActivity = this;


        btnOk.setOnClickListener(new ActionClickListener( 2, this));
    }
}
