package app.astro;

import android.app.TimePickerDialog;
import android.view.View;

import online.dalvalor.ages2.Coordonnees;
import online.dalvalor.ages2.R;

/**
 * Reacts to focus changes on the time and country fields of the form.
 *
 * <p>{@code kind} selects which behaviour runs:</p>
 * <ul>
 *     <li><b>0</b> — on focus, opens a {@link android.app.TimePickerDialog} pre-filled
 *     with the saved time.</li>
 *     <li><b>any other value</b> — on focus loss, validates the typed prefix against the
 *     country names; invalid entries trigger {@code Coordonnees.showMessageDialog}
 *     and clear the field.</li>
 * </ul>
 */
public final class FieldFocusListener implements View.OnFocusChangeListener {

    public final int kind;
    public final Coordonnees activity;

    public FieldFocusListener(Coordonnees activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch(kind) {
            // Time field
            case 0:
	        // The picker opens only when loadedFromDb is 0.
	        if(hasFocus && activity.loadedFromDb == 0) {
                    activity.hideKeyboard();
                    // false asks for a 12-hour display.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new BirthTimeListener(activity), activity.birthHour, activity.birthMinute, false);

                    if (activity.birthHour > 0 || activity.birthMinute > 0) {
                        timePickerDialog.updateTime(activity.birthHour, activity.birthMinute);
                    }

                    timePickerDialog.show();
                }
  	    break;
        default:
	        if(!hasFocus) {
	  	    String value = activity.countryInput.getText().toString();
	            // Entries shorter than 3 characters are neither checked nor cleared.
	            if(value.length() >= 3) {
		        boolean pays_ok = false;

		        for (String pays_ : activity.countryNames) {
                  // Case-sensitive prefix match: "Fra" accepts "France". A value longer than a
                  // name is compared with the whole name, so it passes only if the two are equal.
                  if (value.compareTo(pays_.substring(0, (value.length() < pays_.length()) ? value.length() : pays_.length())) == 0) {
                     pays_ok = true;
                     break;
                  }
              }

    		        if(!pays_ok) {
    			        if(value.length() > 2) {
                      	activity.showMessageDialog(activity.getText(R.string.pb_pays).toString());
                		  }
    			        activity.countryInput.setText("");
    		        }
                    }
    	    }
      	    break;
        }
    }
}
