/*
 * Runs a settings screen for the server URL, the GWB switch with its PV code, and the orientation
 * lock with reverse rotation. onCreate fills the views from SharedPreferences, falling back to
 * defaults. btn_OK validates the input and commits the values. It also updates static fields in
 * AppConfig and AppUtils, then returns the cleaned URL to the caller as "UrlServerResult".
 * SwitchGWB_Click saves the GWB flag as soon as the switch changes.
 */
package com.melraren.oasispunta;

import app.core.AppConfig;
import app.almelio.AppUtils;
import app.handlers.ActionClickListener;
import app.handlers.StringUtils;


import com.google.android.material.snackbar.Snackbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.almelio.UrlServerTextWatcher;

import app.eltevio.EltevioConnectActivity;

@SuppressLint("ApplySharedPref")
public class UrlServerActivity extends AppCompatActivity {

   public UrlServerActivity self;

   public TextInputEditText serverUrlField;

   public Button okButton, closeButton;

   public Spinner orientationSpinner;
   public TextInputEditText codicePvField;

   public SwitchMaterial gwbSwitch;
   public TextInputLayout codicePvLayout;
   public View rootView;

   public Button generalButton;

   public SwitchMaterial reverseRotationSwitch;

   public static final int DEFAULT_VALUE = 0;

   /**
    * Each check that fails returns early. The prefix and reverse-rotation preferences are
    * committed before the orientation check, so they stay saved even when that check stops the
    * screen from closing.
    */
   public void btn_OK(View view) {

      okButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));

      if ((serverUrlField.getText().toString().trim().startsWith("https://"))) {

         // OK
      } else {

         if ((serverUrlField.getText().toString().trim().startsWith("http://"))) {

            // OK
         } else {

            serverUrlField.setError("Indirizzo server non valido: deve iniziare con https:// o http://");
            return;
         }
      }

      if (AppConfig.isGwb) {

         if (StringUtils.isEmpty(codicePvField)) {

            codicePvField.setError("Codice PV non pu\u00f2 essere vuoto.");
            return;
         } else if (codicePvField.getText().toString().length() < 3) {

            codicePvField.setError("Codice PV deve avere almeno 3 caratteri.");
            return;
         } else {

            getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).edit().putString("CodicePV", codicePvField.getText().toString()).commit();
            // The server SQL prefix is the first 3 characters of the PV code, e.g. "ABC123" gives
            // "ABC". A code shorter than 3 characters is rejected above.
            AppUtils.serverSql = codicePvField.getText().toString().substring(0, 3);
            AppUtils.serverSqlSuffix = "";
            getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).edit().putString("serverSQL", AppUtils.serverSql).commit();
         }
      } else {

         getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).edit().putString("serverSQL", "").commit();
         AppUtils.serverSql = "";
         AppUtils.serverSqlSuffix = "";
      }

      serverUrlField.setText(serverUrlField.getText().toString().trim());
      serverUrlField.setText(serverUrlField.getText().toString().replace("\\", "/"));

      //save to activity
      Intent returnIntent = new Intent();

      String url = serverUrlField.getText().toString();
      if (url.endsWith("/")) {

         returnIntent.putExtra("UrlServerResult", url.substring(0, url.length() - 1));
      } else {

         returnIntent.putExtra("UrlServerResult", url);
      }

      AppConfig.reverseRotation = reverseRotationSwitch.isChecked();
      getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).edit().putBoolean("ReverseRotazionStr", reverseRotationSwitch.isChecked()).commit();

      // Spinner position 0 combined with reverse rotation stops here with a message, so no result
      // is set and the screen stays open.
      if(AppConfig.reverseRotation && orientationSpinner.getSelectedItemPosition() == 0) {

         Snackbar.make(rootView, "Funzione Inverti Rotazione non valida per impostazione -Sensore Dispositivo-", 0).show();
         return;
      }

      int orientation = 0;

      // Position 1 locks landscape and stores AppOrientation 1. Position 0 locks portrait and
      // stores 2, which onCreate maps back to position 0. Reverse rotation switches to the reverse
      // variant of landscape.
      switch (orientationSpinner.getSelectedItemPosition()) {

         case 1:

            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            if(AppConfig.reverseRotation) {

               orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }

            getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).edit().putInt("AppOrientation", 1).commit();

            break;

         case 0:

            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            if(AppConfig.reverseRotation) {

               orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }

            getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).edit().putInt("AppOrientation", 2).commit();

            break;

         default:

            break;
      }

      // The chosen orientation goes into AppUtils.screenOrientation before the result is set. The
      // screen's own orientation is not changed here.
      AppUtils.screenOrientation = orientation;
      setResult(Activity.RESULT_OK, returnIntent);

      finish();
   }

   public void btn_close_Click(View view) {

      closeButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
      finish();
   }

   /**
    * Switching off sets AppConfig.gwbCode to "" and hides the PV field, but the stored CodicePV is
    * left as it was.
    */
   public void SwitchGWB_Click(View view) {

      boolean on = ((SwitchMaterial) view).isChecked();

      if(on) {

         AppConfig.isGwb = true;
         getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).edit().putString("isGWBStr", "1").commit();
         codicePvLayout.setVisibility(View.VISIBLE);
      }
      else {

         AppConfig.isGwb = false;
         getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).edit().putString("isGWBStr", "0").commit();
         AppConfig.gwbCode = "";
         codicePvLayout.setVisibility(View.GONE);
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.url_server_manual_frag);

      self = this;

      // When shown as a dialog, a touch outside the window does not close it; only the OK and
      // close buttons finish the screen.
      setFinishOnTouchOutside(false);

      String url = "";

      serverUrlField = findViewById(R.id.url_str);
      url = getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).getString("UrlServer", "");

      if(TextUtils.isEmpty(url)) {

         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            if (AppUtils.getConfigValue(2, this) != null) {

               url = AppUtils.getConfigValue(2, this);
            } else {

               url = "";
            }
         }
      }

      okButton = findViewById(R.id.btn_OK);
      closeButton = findViewById(R.id.btn_close);
      orientationSpinner = findViewById(R.id.orientazioneSpinner);
      codicePvField = findViewById(R.id.codicePV_Str);
      gwbSwitch = findViewById(R.id.switchGWB);
      codicePvLayout = findViewById(R.id.CodicePVInputLayout);
      rootView = findViewById(R.id.rootLayout);
      generalButton = findViewById(R.id.btn_General);
      reverseRotationSwitch = findViewById(R.id.switchReverseRotation);

      generalButton.setVisibility(View.GONE);

      TextView titleText = findViewById(R.id.application_title);
      titleText.setText("IMPOSTAZIONI\nMOD. " + (AppUtils.normalizeCode(Build.MODEL.toUpperCase())));

      // Any stored value other than "0" turns GWB on, and "0" is also the default when the key is
      // missing.
      String onstring = getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).getString("isGWBStr", "0");
      String codiceStr = getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).getString("CodicePV", "");

      codicePvField.setText(codiceStr);

      if(onstring.equals("0")) {

         AppConfig.isGwb = false;
         codicePvLayout.setVisibility(View.GONE);
         gwbSwitch.setChecked(false);
      }
      else {

         AppConfig.isGwb = true;
         codicePvLayout.setVisibility(View.VISIBLE);
         gwbSwitch.setChecked(true);
      }

      reverseRotationSwitch.setChecked(getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).getBoolean("ReverseRotazionStr", false));

      ArrayList<String> items = new ArrayList<>();
      items.add("Blocca in Verticale");
      items.add("Blocca in Orizzontale");

      ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                                                        android.R.layout.simple_spinner_item,
                                                        items);


      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      orientationSpinner.setAdapter(adapter);

      int spinnerValue = getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE).getInt("AppOrientation", 0);

      // Values above 1 fall back to position 0: the stored 2 that btn_OK writes for portrait
      // becomes position 0, while 1 stays landscape.
      if(spinnerValue>1) {

         spinnerValue = 0;
      }

      orientationSpinner.setSelection(spinnerValue);

      if (TextUtils.isEmpty(url)) {

         serverUrlField.setText("https://");
      } else {

         serverUrlField.setText(url);
      }

      // The general button is shown only when config entries are loaded and XSPUGENB is "1";
      // otherwise it stays hidden as set above.
      if (!AppConfig.entries.isEmpty()) {

         if(AppConfig.getConfig("XSPUGENB").equals("1")) {

            generalButton.setVisibility(View.VISIBLE);
         }
      }

      serverUrlField.addTextChangedListener(new  UrlServerTextWatcher(this, 0));
      codicePvField.addTextChangedListener(new  UrlServerTextWatcher(this, 1));

      generalButton.setOnClickListener(new ActionClickListener( 17,this));
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();

      // Leaving settings releases the Eltevio receiver if one was created.
      EltevioConnectActivity eltevio = AppUtils.eltevio;

      if (eltevio != null) {

         eltevio.releaseReceiver();
      }
   }
}
