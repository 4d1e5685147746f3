/*
 * Shows the saved people from the local "users" table and returns the one tapped. onCreate reads
 * every row, newest id first, into Person objects for a PersonAdapter; a tap stores the choice in
 * shared preferences and returns its first name, birth date and id with returnCode 2, while the
 * back key returns id -1 with the same returnCode and RESULT_OK. The caller therefore tells a
 * choice from a cancel only by the id.
 */
package online.dalvalor.ages2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.astro.PersonAdapter;

import birthdata.Person;
import birthdata.UserDatabaseHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Affiche la liste des natifs pour en sélectionner un
 */
public class ListeNatifs extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Id of the tapped person; 0 until a row is tapped.
     */
    public long selectedId;
    public ListView listView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.liste_natifs);
        Resources res = getApplicationContext().getResources();
        String title = res.getString(R.string.ancien);
        TextView tv = findViewById(R.id.title_liste);
        tv.setText(title);

        selectedId = 0;
        listView = findViewById(R.id.listNatif);
        List<Person> personList = new ArrayList<>();

        // Retrieve data from the local database
        UserDatabaseHelper dbHelper = new UserDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Seven columns of every row, with no filter, sorted so the highest id comes first; each
        // Person is built from the cursor row.
        Cursor cursor = db.query("users",
                new String[]{"id",
                "nom",
                "prenom",
                "date_naissance",
                "heure_naissance",
                "pasdheure",
                 "sexe"},
                null, null, null, null, "id DESC");

        while (cursor.moveToNext()) {
            personList.add(new Person(cursor));
        }

        // The cursor is closed before the database and the helper, and all three before the
        // adapter is built, so the list relies only on the Person objects.
        cursor.close();
        db.close();
        dbHelper.close();

        // Populate ListView with the data
        PersonAdapter personAdapter = new PersonAdapter(this, personList);
        listView.setAdapter(personAdapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Adapter adapter = listView.getAdapter();
        // position indexes the adapter in query order, so 0 is the highest id.
        Person item = (Person) adapter.getItem(position);
        String prenom = item.firstName;
        String date = item.birthDate;
        selectedId = item.id;

        SharedPreferences sharedPref = getSharedPreferences("online.dalvalor.ages2.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Saved as first name, birth date and id joined by colons; for example "A", "B" and 7 give
        // "A:B:7".
        String s = item.firstName + ":" + item.birthDate + ":" + item.id;
        editor.putString("natif", s);
        // type_natif 1 is stored both here and in the result intent.
        editor.putInt("type_natif", 1);
        editor.apply();

        // Reuses the intent that started this activity, so any extras the caller sent come back
        // alongside the new ones.
        Intent output = getIntent();
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            output.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            output.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        output.putExtra("prenom", prenom);
        output.putExtra("date_naissance", date);
        output.putExtra("id", selectedId);
        output.putExtra("type_natif", 1);
        output.putExtra("returnCode", 2);
        setResult(RESULT_OK, output);
        finish();
    }

    @Override
    public final void onBackPressed() {
        Intent output = getIntent();
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            output.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            output.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Stored as a long so a getLongExtra read sees -1 and not its default, marking that
        // nothing was chosen.
        output.putExtra("id", (long) -1);
        output.putExtra("returnCode", 2);
        setResult(RESULT_OK, output);
        finish();
    }
}
