/*
 * Handles a pick from one of the birth-place suggestion lists and moves the Coordonnees form
 * forward. A country pick reads its code and state flag from the atlas table pays. It clears any
 * state, city and coordinates chosen under a different country, then opens either state or city
 * suggestions. A state pick reads its code from the table etats and opens city suggestions,
 * clearing the city when the state changed. A city pick fills the city field and shows the OK
 * button; the database is opened before each query and closed right after it.
 */
package app.astro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import online.dalvalor.ages2.Coordonnees;
import online.dalvalor.ages2.R;

// mode 0 : choix du pays, 1 : choix de la ville, autre : choix de l'état
public final class BirthPlaceClickListener implements AdapterView.OnItemClickListener {

    /**
     * who fixes the branch taken by onItemClick for the whole life of the listener, so each
     * suggestion list needs its own instance.
     */
    public BirthPlaceClickListener(final Coordonnees mainActivity, final int who){
        mode=who;
        this.contxt=mainActivity;
    }
    public final int mode;
    public final Coordonnees contxt;
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, long id) {
        switch (mode) {
            case 0:
            {
                String naissancePays = (String) adapterView.getItemAtPosition(position);
                String countryCode = null;
                // recherche du code pays et de l'indicateur d'états
                contxt.atlasDatabase.database = contxt.atlasDatabase.openHelper.getReadableDatabase();
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("pays");
                // Reset before the query so that a country name with no row in pays leaves the
                // flag at 0 and the city step follows; countryCode then stays null.
                contxt.atlasDatabase.stateFlag = 0;
                Cursor cursor = builder.query(contxt.atlasDatabase.database, new String[]{"code", "etat"},
                        "nom=?", new String[]{String.valueOf(naissancePays)}, null, null, null);
                if (cursor.moveToFirst()) {
                    countryCode = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                    contxt.atlasDatabase.stateFlag = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
                }
                cursor.close();
                contxt.atlasDatabase.database.close();
                // An empty birthCountryName means no country was chosen yet, and picking the same
                // name again keeps the entered place; only a real change clears what depended on
                // the old country.
                if ((contxt.birthCountryName.length() == 0) || (naissancePays.compareTo(contxt.birthCountryName) == 0)) {
                    // nothing to do
                } else {
                    // trunk data to be reset
                    if (contxt.stateName.length() > 0) {
                        contxt.stateName = "";
                        contxt.stateCode = "";
                        // contxt.countryCode still holds the previous country here, because the
                        // new code is stored further down, so this picks the field the old state
                        // was typed into: the department field for FR, the state field otherwise.
                        if (contxt.countryCode.compareTo("FR") == 0) {
                            contxt.departmentInput.setText("");
                            contxt.departmentInput.setVisibility(View.GONE);
                            TextView etat_naissance = contxt.findViewById(R.id.dept_naissance);
                            etat_naissance.setVisibility(View.GONE);
                        } else {
                            contxt.stateInput.setText("");
                            contxt.stateInput.setVisibility(View.GONE);
                            TextView etat_naissance = contxt.findViewById(R.id.etat_naissance);
                            etat_naissance.setVisibility(View.GONE);
                        }
                    }
                    // City, offsets and coordinates belong to the old country and must not carry
                    // over into the new one.
                    contxt.cityName = "";
                    contxt.cityInput.setText("");
                    contxt.standardOffset = 0.0;
                    contxt.utcOffset = 0.0;
                    contxt.longitude = 0.0;
                    contxt.latitude = 0.0;
                    contxt.placeCode = "";
                }
                contxt.birthCountryName = naissancePays;
                contxt.countryCode = countryCode;
                contxt.formState = 10;
                // State code and name are cleared on every country pick, including a repeat of the
                // same country.
                contxt.stateCode = "";
                contxt.stateName = "";
                // A positive etat value sends the user to state suggestions; 0, which is also the
                // value when no row matched, goes straight to the city field.
                if (contxt.atlasDatabase.stateFlag > 0) {
                    contxt.withState = true;
                    contxt.setupStateSuggestions();
                } else {
                    contxt.withState = false;
                    contxt.cityInput.requestFocus();
                    contxt.setupCitySuggestions();
                }
            }
            break;
            case 1: {
                String naissanceVille = (String) adapterView.getItemAtPosition(position);
                contxt.cityName = naissanceVille;
                contxt.cityInput.setText(naissanceVille);
                contxt.formState = 12;
                // The OK button appears only after a city pick; the keyboard is then hidden
                // through the window token of the focused view, which must exist at this point.
                contxt.okButton.setVisibility(View.VISIBLE);
                ((InputMethodManager) contxt.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contxt.getCurrentFocus().getWindowToken(), 0);
            }
            break;
            default: {
                String naissanceDepartement = (String) adapterView.getItemAtPosition(position);
                contxt.departmentInput.setText(naissanceDepartement);
                contxt.formState = 11;
                // City and coordinates are cleared only when a different state replaces an earlier
                // one; the first state pick or a repeat of the same state keeps them.
                if (contxt.stateName.length() > 0 && contxt.stateName.compareTo(naissanceDepartement) != 0) {
                    contxt.cityInput.setText("");
                    contxt.placeCode = "";
                    contxt.cityName = "";
                    contxt.utcOffset = 0.0;
                    contxt.standardOffset = 0.0;
                    contxt.longitude = 0.0;
                    contxt.latitude = 0.0;
                }
                contxt.stateName = naissanceDepartement;
                // recherche du code de l'état dans le pays choisi
                String stateCode = null;
                contxt.atlasDatabase.database = contxt.atlasDatabase.openHelper.getReadableDatabase();
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("etats");
                // The code is looked up by the stored country code and the state name; with no
                // matching row stateCode stays null and is stored as null.
                Cursor cursor = builder.query(contxt.atlasDatabase.database, new String[]{"code"},
                        "pays=? AND etat=?",
                        new String[]{String.valueOf(contxt.countryCode), String.valueOf(naissanceDepartement)},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    stateCode = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                }
                cursor.close();
                contxt.atlasDatabase.database.close();
                contxt.stateCode = stateCode;
                contxt.cityInput.requestFocus();
                contxt.setupCitySuggestions();
            }
        }
    }
}
