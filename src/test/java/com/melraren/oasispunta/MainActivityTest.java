/*
 * Launches the app with the server address set to port 9 on the local machine, and checks that the
 * login screen comes up with its company, warehouse and credential fields, reports no connection
 * with the [Start] tag, keeps the login button at ACCEDI and shows the device's Mac Address line.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshStart.class)
public class MainActivityTest {

    @Test
    public void startsOnTheLoginScreenAndSaysWhenTheServerIsUnreachable() {
        Screens.setServer("http://127.0.0.1:9");
        Activity activity = Screens.launch();

        assertTrue(activity instanceof MainActivity);
        MainActivity main = (MainActivity) activity;
        assertNotNull((Spinner) main.findViewById(R.id.spnAzienda));
        assertNotNull((Spinner) main.findViewById(R.id.spnMagazzini));
        assertNotNull((TextInputEditText) main.findViewById(R.id.etUsername));
        assertNotNull((TextInputEditText) main.findViewById(R.id.etPassword));
        // The screen text is the assertion message, so a failure shows what the screen held.
        assertTrue(Screens.screenText(main), Screens.shows(main, "Connessione alla rete Assente. [Start]"));
        assertEquals("ACCEDI", ((Button) main.findViewById(R.id.btnAccedi)).getText().toString());
        assertTrue(Screens.screenText(main).contains("Mac Address: "));
    }
}
