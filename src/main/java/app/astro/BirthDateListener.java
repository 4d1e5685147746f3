package app.astro;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

import online.dalvalor.ages2.Coordonnees;

/** Listens for a date chosen in the calendar picker dialog. */
public final class BirthDateListener implements DatePickerDialog.OnDateSetListener {

    public final Coordonnees activity;

    public BirthDateListener(Coordonnees activity) {
        this.activity = activity;
    }

    /** Stores the chosen date and shows it in the date field. */
    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        activity.birthDay = dayOfMonth;
        // The picker's month is 0-based; the stored month is 1-based, so January, 0, becomes 1.
        activity.birthMonth = monthOfYear + 1;
        activity.birthYear = year;
        // The date is shown month/day/year despite Locale.FRENCH, e.g. "03/07/1983".
        String dateLabel = String.format(Locale.FRENCH, "%02d/%02d/%d",
							 activity.birthMonth, activity.birthDay, activity.birthYear);
        activity.dateInput.setText(dateLabel);
    }
}
