/*
 * Shows every message in AppUtils.errorMessages as one text block, and wires the close button to
 * ActionClickListener variant 18.
 */
package com.melraren.oasispunta;

import app.almelio.AppUtils;
import app.handlers.ActionClickListener;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;


public class activity_log_esteso extends AppCompatActivity {

   @Override
   public final void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_log_esteso);

      TextView logEntry = findViewById(R.id.log);

      String extendedLog = "";

      // Each message is cast to String and followed by a blank line, so the messages appear as
      // separate paragraphs in the text view.
      for(Object message: AppUtils.errorMessages) {

         extendedLog += ((String) message + "\n\n");
      }

      logEntry.setText(extendedLog);

      View closeButton = findViewById(R.id.button20);
      closeButton.setOnClickListener(new ActionClickListener( 18,this));
   }
}
