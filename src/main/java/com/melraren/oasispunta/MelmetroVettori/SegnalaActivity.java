/*
 * Opens a reporting screen for one movement. It reads the movement id from the launching intent
 * and the device, warehouse and operator from shared preferences, then requests the list of report
 * reasons from GetSegnalazioni. The send, cancel and spinner listeners are wired after that
 * request is queued, and the free-text input starts hidden.
 */
package com.melraren.oasispunta.MelmetroVettori;

import requests.JsonRequest;
import app.handlers.SpinnerItemListener;

import app.delivery.MovementRegistry;
import app.delivery.SegnalazioneCallback;
import app.delivery.SendClickListener;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melraren.oasispunta.R;

import androidx.appcompat.app.AppCompatActivity;


import app.almelio.AppUtils;

public class SegnalaActivity extends AppCompatActivity {
    public Spinner spinner;
    public Button confirmButton, cancelButton;
    public TextInputLayout inputLayout;
    public TextInputEditText inputField;
    public LinearLayout rootView;

    /**
     * Starts empty but is overwritten by the intent extra, which is null when the launching intent
     * lacks that key.
     */
    public String movementId = "";
    public String selectedType, message;
    public SegnalaActivity context;
    public String deviceAddress, warehouse, operatorName;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(AppUtils.screenOrientation);
        setContentView(R.layout.activity_segnala);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppUtils.initActivity(this);
        spinner = findViewById(R.id.sp_reason_range);
        movementId = getIntent().getStringExtra(MovementRegistry.movementListExtra);
        deviceAddress = getSharedPreferences(getString(R.string.sp_name), 0).getString("MacAddress", "");
        warehouse = getSharedPreferences(getString(R.string.sp_name), 0).getString("Magazzino", "");
        operatorName = getSharedPreferences(getString(R.string.sp_name), 0).getString("Username", "");
        context = this;
        rootView = findViewById(R.id.report_container);
        confirmButton = findViewById(R.id.button_send);
        inputLayout = findViewById(R.id.text_input_layout_2);
        inputField = findViewById(R.id.et_command_input);
        cancelButton = findViewById(R.id.button_cancel);
        // The text input is hidden at start, and this method never shows it again.
        inputLayout.setVisibility(View.GONE);
        // Only HostName and Operatore are sent; the warehouse and movement id are not part of this
        // request.
        final String url = AppUtils.buildUrl(this, "/AndroidMelmetroVettori.svc/GetSegnalazioni?&HostName="
                + deviceAddress + "&Operatore=" + operatorName);
        // Both callbacks are SegnalazioneCallback instances on this activity, distinguished by the
        // values 2 and 3.
        JsonRequest req = new JsonRequest(url, new SegnalazioneCallback(this, 2),
                new SegnalazioneCallback(this, 3));
        req.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(req, this);
        confirmButton.setOnClickListener(new SendClickListener(this, 1));
        spinner.setOnItemSelectedListener(new SpinnerItemListener(1, this));
        cancelButton.setOnClickListener(new SendClickListener(this, 0));
    }
}
