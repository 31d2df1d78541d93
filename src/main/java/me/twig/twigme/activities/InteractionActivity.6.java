package me.twig.twigme.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import me.twig.twigme.R;
import me.twig.twigme.helpers.CustomDateTimePicker;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.TimePickerCustom;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.util.Utils;
import me.twig.twigme.util.colorpicker.ColorPicker;

public class InteractionActivity extends BaseActivity {

    Activity thisActivity;
    /**
     * Keyed by widget view, then by property name; clearScrollView reads the "hidden" entry to
     * decide which views stay visible.
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    /**
     * The picker callbacks notify table cards only when this map is non-empty.
     */
    private Map<String, View> tableCardsViews = new HashMap<>();

    /**
     * Collapses every mapped view except the ones whose tag equals the edit text's tag. The edit
     * text must carry a non-null tag.
     */
    private void clearScrollView(CustomEditText currentEditText) {

        String currentEditTextTag = currentEditText.getTag().toString();

        for(Map.Entry<View,Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {

            View currentView = entry.getKey();

            if ((currentView.getTag() != null) && (currentView.getTag().toString().equals(currentEditTextTag))) {
                continue;
            } else {
                // A missing property, a null value or anything other than "true" (any case) counts
                // as not hidden.
                InputWidgetDataModel.WidgetProperties widgetProperties = entry.getValue().get("hidden");

                // Views not marked as hidden are collapsed
                if ((widgetProperties == null) || (widgetProperties.getValue() == null) || (!widgetProperties.getValue().equalsIgnoreCase("true"))) {
                    currentView.setVisibility(View.GONE);
                }

            }
        }

    }

    private void showTimePickerDialog(final Context context, final TimePickerCustom timePickerCustom) {
        final Date start;

        start = new Date();

        Calendar mcurrentTime = Calendar.getInstance(Locale.getDefault());
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        mcurrentTime.setTime(start);

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                Calendar selectedTime = Calendar.getInstance(Locale.getDefault());
                // HOUR is the 12-hour field and takes the current AM_PM, so during PM a 24-hour
                // pick such as 15 is reduced to 3.
                if (selectedTime.get(Calendar.AM_PM) == Calendar.PM) {
                    if (selectedHour >= 12) {
                        selectedHour -= 12;
                    } else {
                        selectedHour += 12;
                    }
                }
                selectedTime.set(Calendar.HOUR, selectedHour);
                selectedTime.set(Calendar.MINUTE, selectedMinute);
                selectedTime.set(Calendar.SECOND, 0);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                timePickerCustom.setText(sdf.format(selectedTime.getTime()));
                timePickerCustom.setError(null);

                timePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);

                if (tableCardsViews.size() > 0) {
                    tableCardUpfrontWidgetChanged(timePickerCustom);
                }
            }
        }, hour, minute, true);
        // TimePickerDialog is its own click listener, so OK commits the pick through onTimeSet;
        // Cancel with a null listener only dismisses.
        mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), mTimePicker);
        mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);

        // Reopening starts from the entered time, or from the current hour and minute when the
        // field is empty.
        if (timePickerCustom.getText().length() > 0) {
            mTimePicker.updateTime(Utils.getHourFromTimeString(timePickerCustom.getText().toString()), Utils.getMinutesFromTimeString(timePickerCustom.getText().toString()));
        }

        mTimePicker.show();
    }

    private void showDatePickerDialog(final Context context, final DatePickerCustom datePickerCustom) {
        Date start;

        start = new Date();

        Calendar mcurrentDate = Calendar.getInstance(Locale.getDefault());

        mcurrentDate.setTime(start);

        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker;
        mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                Calendar currentDate = Calendar.getInstance(Locale.getDefault());
                // DatePicker months are 0-based, like Calendar's, so selectedMonth goes in
                // unchanged.
                currentDate.set(selectedYear, selectedMonth, selectedDay);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                datePickerCustom.setText(sdf.format(currentDate.getTime()));
                datePickerCustom.setError(null);

                datePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);

                if (tableCardsViews.size() > 0) {
                    tableCardUpfrontWidgetChanged(datePickerCustom);
                }
            }
        }, mYear, mMonth, mDay);
        mDatePicker.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.ok), mDatePicker);
        mDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);

        if (datePickerCustom.getText().length() > 0) {
            // The field holds dd-MM-yyyy, but the Utils getters are fed yyyy-MM-dd, so the text is
            // reformatted first.
            String value = Utils.convertDateTime(datePickerCustom.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
            mDatePicker.updateDate(Utils.getYearFromDateString(value), Utils.getMonthFromDateString(value), Utils.getDayFromDateString(value));
        }

        mDatePicker.show();
    }

    private void showDateTimePickerDialog(Context context, final DateTimePicker dateTimePicker) {

        CustomDateTimePicker customDateTimePicker = new CustomDateTimePicker(this, new CustomDateTimePicker.ICustomDateTimeListener() {

            @Override
            public void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName, String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM) {

                // Day 5, month 3, 14:07 gives "05-03-<year> 14:07:00". Seconds are always 00, and
                // hour24 keeps the text in 24-hour form.
                String formattedDate = CustomDateTimePicker.pad(date) + "-" + CustomDateTimePicker.pad(monthNumber) + "-" + year
                        + " " + CustomDateTimePicker.pad(hour24) + ":" + CustomDateTimePicker.pad(min) + ":00";

                dateTimePicker.setText(formattedDate);
                dateTimePicker.setError(null);

                dateTimePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);

                Calendar.getInstance().getTimeZone();
                Utils.convertDateTimeLocal(Utils.convertDateTimeUTC(formattedDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

                if (tableCardsViews.size() > 0) {
                    tableCardUpfrontWidgetChanged(dateTimePicker);
                }
            }

            @Override
            public void onCancel() {

            }
        });

    /*Preselect the entered date and time, or the current one when empty*/

        customDateTimePicker.set24HourFormat(true);

        if (dateTimePicker.getText().length() > 0) {
            customDateTimePicker.setDate(Utils.convertDateStringToDate(dateTimePicker.getText().toString(), "dd-MM-yyyy HH:mm:ss"));
        } else {
            customDateTimePicker.setDate(Calendar.getInstance());
        }

        customDateTimePicker.showDialog();
    }

    private void showColorPickerDialog(final Context context, final EditText editText) {
        ColorPicker cp = new ColorPicker(thisActivity);
        cp.show();

        cp.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
            @Override
            public void onChooseColor(int position, int color, String hex) {
                // Masking drops the alpha byte and %06X pads to six uppercase digits, e.g.
                // 0x8000FF80 becomes "00FF80".
                String hexColor = String.format("%06X", (0xFFFFFF & color)) ;
                String hexAlpha = hex;

                String hexNotation = "#" + hexAlpha + hexColor;

                // The stored value carries no alpha, only "#RRGGBB".
                String finalVal = "#" + hexColor;

                final Pattern hexPattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
                boolean match = hexPattern.matcher(finalVal).matches();

                if (match) {
                    editText.setText(finalVal);
                } else  {
                    Utils.showToast(context, "Oops! Something went wrong! Please select color");
                }
            }
        });
    }
}
