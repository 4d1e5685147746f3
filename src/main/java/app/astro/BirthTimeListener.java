package app.astro;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Locale;

import online.dalvalor.ages2.Coordonnees;

/** Listens for a time chosen in the clock picker dialog. */
public final class BirthTimeListener implements TimePickerDialog.OnTimeSetListener {

    public final Coordonnees activity;

    public BirthTimeListener(Coordonnees activity) {
        this.activity = activity;
    }

    /** Stores the chosen hour/minute and shows them in the time field. */
    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay is 0–23 even in a 12-hour picker, so the label is 24-hour, e.g. 9:05 PM shows
        // "21:05".
        activity.birthHour = hourOfDay;
        activity.birthMinute = minute;
        String timeLabel = String.format(Locale.ENGLISH, "%02d:%02d",
					 hourOfDay, activity.birthMinute);
        activity.timeInput.setText(timeLabel);
    }
}
