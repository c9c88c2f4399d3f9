/*
 * Returns a date picked on a calendar to the calling screen. On any day selection it writes the
 * date as dd/MM/yyyy into the launching intent under "CalendarResult", sets result code 1 and
 * finishes the activity.
 */
package app.almelio;

import android.app.Activity;
import android.content.Intent;
import android.widget.CalendarView;

import com.melraren.oasispunta.CalendarActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class CalendarDateListener implements CalendarView.OnDateChangeListener
{
    public final CalendarActivity activity;

    public CalendarDateListener(CalendarActivity calendarActivity) { activity = calendarActivity; }

    /**
     * The month arrives zero-based, which is what Calendar.set expects, so month 0 is formatted as
     * 01.
     */
    @Override
    public final void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth)
    { Activity a = activity; Intent intent = a.getIntent(); Calendar calendar = Calendar.getInstance(); calendar.set(year, month, dayOfMonth); intent.putExtra("CalendarResult", new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime())); a.setResult(1, a.getIntent()); a.finish(); }
}
