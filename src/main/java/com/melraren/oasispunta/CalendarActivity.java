/*
 * Shows a calendar whose date changes go to CalendarDateListener. When the BlockPressed extra is
 * true, the back key is ignored and cannot close the screen.
 */
package com.melraren.oasispunta;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CalendarView;

import androidx.appcompat.app.AppCompatActivity;

import app.almelio.CalendarDateListener;

public class CalendarActivity extends AppCompatActivity {

    public CalendarView calendarView;
    public boolean blockPressed = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        this.calendarView = (CalendarView) findViewById(R.id.calendarView);
        Intent intent = getIntent();
        // Defaults to false, so the back key works normally unless the caller sets the extra.
        this.blockPressed = intent.getBooleanExtra("BlockPressed", false);
        this.calendarView.setOnDateChangeListener(new CalendarDateListener(this));
    }

    @Override
    public final void onBackPressed() {
        if (this.blockPressed) {
            return;
        }
        super.onBackPressed();
    }
}
