package com.melraren.oasispunta;

import app.handlers.ActionClickListener;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.HostActivity;

import melmetro.AppUtils;

public class activity_log_esteso extends HostActivity {

   @Override
   public final void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_log_esteso);

      TextView logEntry = findViewById(R.id.log);

      String extendedLog = "";

      // Each log entry is cast to String and followed by a blank line; a non-String entry throws
      // ClassCastException.
      for(Object message: AppUtils.logEntries) {

         extendedLog += ((String) message + "\n\n");
      }

      logEntry.setText(extendedLog);

      View closeButton = findViewById(R.id.button20);
      closeButton.setOnClickListener(new ActionClickListener( 18,this));
   }
}
