/*
 * Opens a birth-date picker on the Coordonnees form when the date field gains focus, provided
 * activity.loadedFromDb is 0. The chosen date goes to BirthDateListener, which writes it back to
 * the activity. Before showing the dialog, this listener fills empty birth fields with today's
 * date and limits the picker to dates from 1 January 1900 up to now.
 */
package app.astro;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

import online.dalvalor.ages2.Coordonnees;

/** Opens a date picker when the user focuses the date-of-birth field. */
public final class BirthDateFocusListener implements View.OnFocusChangeListener {

    public final Coordonnees activity;

    public BirthDateFocusListener(Coordonnees activity) {
        this.activity = activity;
    }

    /** When focus is gained, opens a date picker confined to the past. */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus && activity.loadedFromDb == 0) {
            activity.hideKeyboard();
            // All three fields at 0 means no date has been picked yet. Calendar.MONTH is 0-based,
            // hence the +1 here and the -1 when the month is passed to the picker.
            if(activity.birthDay == 0 && activity.birthMonth == 0 && activity.birthYear == 0) {
                Calendar calendar = Calendar.getInstance();
                activity.birthDay = calendar.get(Calendar.DAY_OF_MONTH);
                activity.birthMonth = calendar.get(Calendar.MONTH) + 1;
                activity.birthYear = calendar.get(Calendar.YEAR);
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new BirthDateListener(activity), activity.birthYear, activity.birthMonth - 1, activity.birthDay);
            Calendar calendar = Calendar.getInstance();
            DatePicker datePicker = datePickerDialog.getDatePicker();
            // The maximum is the current instant; the minimum keeps the current time of day, since
            // set changes only the year, month and day.
            datePicker.setMaxDate(calendar.getTimeInMillis());
            Calendar minDate = Calendar.getInstance();
            minDate.set(1900, 0, 1);
            datePicker = datePickerDialog.getDatePicker();
            datePicker.setMinDate(minDate.getTimeInMillis());
            // The current* fields are used only when some birth field is still not positive, e.g.
            // a date that is partly zero.
            if(activity.birthDay > 0 && activity.birthMonth > 0 && activity.birthYear > 0) {
                datePicker = datePickerDialog.getDatePicker();
                datePicker.updateDate(activity.birthYear, activity.birthMonth - 1, activity.birthDay);
            } else {
                datePicker = datePickerDialog.getDatePicker();
                datePicker.updateDate(activity.currentYear, activity.currentMonth - 1, activity.currentDay);
            }

            datePickerDialog.show();
        }
    }
}
