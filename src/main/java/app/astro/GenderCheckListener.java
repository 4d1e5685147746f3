/*
 * Records the gender chosen in contxt.genderGroup and moves the form on to the date field.
 */
package app.astro;

import android.widget.RadioGroup;

import online.dalvalor.ages2.Coordonnees;

public final class GenderCheckListener implements RadioGroup.OnCheckedChangeListener
{
    public GenderCheckListener(final Coordonnees mainActivity){
        this.contxt=mainActivity;
    }
    public final Coordonnees contxt;

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int newCheckIndex) {
        String[] genders = new String[]{"F", "H"};
        // The checked radio id is turned into its child position: the first child gives "F" and
        // the second "H"; a third child would fall outside the array.
        int new_value = contxt.genderGroup.indexOfChild(contxt.findViewById(newCheckIndex));
        contxt.gender = genders[new_value];
        contxt.formState = 4;
        contxt.dateInput.requestFocus();
    }

}
