/*
 * Holds one Calendar that starts at the current time, is overwritten by setDate, and is then
 * changed in place by each dialog. The date dialog writes year, month and day and opens the time
 * dialog, which writes hour and minute, zeroes the seconds and hands the calendar and its fields
 * to onSet. Both dialogs share one cancel listener, so backing out of either reports onCancel. A
 * cancelled time step leaves the new date already in the calendar.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a date and then a time: a date dialog, then a time dialog, both starting from the date
 * given with setDate. The pick is handed to the listener's onSet; a cancel of either dialog calls
 * onCancel.
 */
public class CustomDateTimePicker {

    private final Activity activity;
    private final ICustomDateTimeListener listener;
    /**
     * Shared by both dialogs and by every call to showDialog, so a second run starts from the last
     * pick.
     */
    private final Calendar calendar = Calendar.getInstance();
    private boolean is24HourFormat;

    public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void set24HourFormat(boolean is24HourFormat) {
        this.is24HourFormat = is24HourFormat;
    }

    public void setDate(Calendar calendar) {
        // Copies only the instant, so later changes to the caller's calendar do not reach this
        // one.
        this.calendar.setTime(calendar.getTime());
    }

    public void setDate(Date date) {
        // A null date leaves the calendar at its last value.
        if (date != null)
            calendar.setTime(date);
    }

    public void showDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The month comes zero-based from the dialog. set keeps the hour and minute
                // already there, which the time dialog then starts from.
                calendar.set(year, month, dayOfMonth);
                showTimeDialog();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnCancelListener(onCancelListener);
        datePickerDialog.show();
    }

    private void showTimeDialog() {
        // A one-slot array lets the listener, created inside the constructor call, reach the
        // dialog being built, which onSet then receives.
        final TimePickerDialog[] timePickerDialog = new TimePickerDialog[1];
        timePickerDialog[0] = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                Date date = calendar.getTime();
                // Calendar.HOUR is 0 for both 12:30 and 0:30, so hour12 becomes 12 for both, with
                // AM_PM telling them apart.
                int hour12 = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
                listener.onSet(timePickerDialog[0], calendar, date, calendar.get(Calendar.YEAR),
                        format("MMMM", date), format("MMM", date), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH), format("EEEE", date), format("EEE", date),
                        hourOfDay, hour12, minute, 0, calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24HourFormat);
        timePickerDialog[0].setOnCancelListener(onCancelListener);
        timePickerDialog[0].show();
    }

    private final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            listener.onCancel();
        }
    };

    private static String format(String pattern, Date date) {
        // Makes a new formatter per call in the default locale, so month and weekday names follow
        // the device language: "MMMM" gives the full month name, "EEE" the short weekday.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Two digits at least: 5 gives "05".
     */
    public static String pad(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public interface ICustomDateTimeListener {
        /**
         * monthNumber is 1-based; hour24 runs from 0 to 23 and hour12 from 1 to 12.
         */
        void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
                   String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName,
                   int hour24, int hour12, int min, int sec, String AM_PM);

        void onCancel();
    }
}
