/*
 * Handles a pick from a state list whose entries carry a code before the name. It splits each
 * entry into contxt.stateCode and contxt.stateName, clears the city and coordinates when the state
 * changes, and then opens city suggestions.
 */
package app.astro;

import android.view.View;
import android.widget.AdapterView;

import online.dalvalor.ages2.Coordonnees;

public final class CityClickListener implements AdapterView.OnItemClickListener {

    public CityClickListener(final Coordonnees mainActivity){
        this.contxt=mainActivity;
    }
    public final Coordonnees contxt;
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, long id) {
        String naissanceDepartement = (String) adapterView.getItemAtPosition(position);
        contxt.formState = 11;
        contxt.departmentInput.setText(naissanceDepartement);
        // format "code nom"
        int sp = naissanceDepartement.indexOf(" ");
        // For "12 Aveyron" sp is 2, giving code "12" and name "Aveyron"; an entry with no space
        // makes sp -1 and substring throws.
        String stateCode = naissanceDepartement.substring(0, sp);
        String etat_temp = naissanceDepartement.substring(sp + 1);
        // Only a change from an earlier state clears the city; the first pick keeps it.
        if (contxt.stateName.length() > 0 && etat_temp.compareTo(contxt.stateName) != 0) {
            contxt.cityInput.setText("");
            contxt.placeCode = "";
            contxt.cityName = "";
            contxt.utcOffset = 0.0;
            contxt.standardOffset = 0.0;
            contxt.longitude = 0.0;
            contxt.latitude = 0.0;
        }
        contxt.stateName = etat_temp;
        contxt.stateCode = stateCode;
        contxt.cityInput.requestFocus();
        contxt.setupCitySuggestions();
    }
}
