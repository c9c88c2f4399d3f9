/*
 * Builds its view in code rather than from a layout: a padded TextView inside a ScrollView,
 * holding a fixed Italian heading followed by the stack trace of the passed throwable.
 */
package com.melraren.oasispunta.Generic;

import android.os.Bundle;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the error that ended the app (extra "extraThrowable").
 */
public class ReportActivity extends AppCompatActivity {
    public static int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        Throwable error = (Throwable) getIntent().getSerializableExtra("extraThrowable");
        // A missing extra yields null, and then only the heading is shown.
        text.setText("Errore dell'applicazione.\n\n" + (error == null ? "" : Log.getStackTraceString(error)));
        // The ScrollView lets a long stack trace scroll.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
