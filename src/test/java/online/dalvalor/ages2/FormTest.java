/*
 * Fills in the birth-data form Coordonnees the way a user would and checks what it saves through
 * BirthRecord. fillPerson types the name, taps a gender (which opens the date picker) and focuses
 * the time field (which opens the time picker). fillPlace picks the country, region and city from
 * their suggestion lists, and submit presses OK twice and reads the result intent. Saved rows are
 * read back by id to check date, time, place, the zone offset dtu and the summer-time offset ete.
 * The last test writes rows straight into the users table and checks the ListeNatifs list.
 */
package online.dalvalor.ages2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import birthdata.BirthRecord;
import birthdata.UserDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    /**
     * The Robolectric application, shared by the database helper and the BirthRecord lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Picks an item of the field's suggestions as its drop-down list does. */
    private static void pick(AutoCompleteTextView field, String item) {
        // Only an item the adapter actually offers can be picked; anything else fails the test.
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(adapter.getItem(i))) {
                // setText with false sets the text without filtering, so no drop-down opens.
                field.setText(item, false);
                // onItemClick needs an AdapterView parent. A throwaway ListView on the same
                // adapter lets the listener read the item at position i, which also serves as the
                // row id.
                ListView list = new ListView(field.getContext());
                list.setAdapter(adapter);
                field.getOnItemClickListener().onItemClick(list, null, i, i);
                return;
            }
        }
        fail(item + " is not suggested");
    }

    private static void pressPositive(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted to the main looper before the next step.
        ShadowLooper.idleMainLooper();
    }

    private static String message() {
        // Messages appear in the app's own dialog layout and are read from its dialog_message
        // view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    /** First name, gender, then date and time through their pickers. */
    private static void fillPerson(Coordonnees form, String name, int gender, int y, int m, int d, int h, int mi) {
        form.firstNameInput.setText(name);
        // Tapping a gender opens the date picker, which the next line expects to be the latest
        // dialog.
        form.findViewById(gender).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so July is passed as 6.
        datePicker.updateDate(y, m - 1, d);
        pressPositive(datePicker);
        // Giving the time field focus opens the time picker.
        form.timeInput.requestFocus();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(h, mi);
        pressPositive(timePicker);
    }

    /** Country, then the state or department when given, then the city from the suggestions. */
    private static void fillPlace(Coordonnees form, String country, String state, String city) {
        pick(form.countryInput, country);
        // France shows a department field and the United States a state field. Whichever one is
        // visible gets the choice, and countries with neither pass null.
        if (state != null) pick(form.departmentInput.getVisibility() == View.VISIBLE ? form.departmentInput : form.stateInput, state);
        // Robolectric's activity reports no focus of its own; the window knows the real one
        shadowOf(form).setCurrentFocus(form.getWindow().getCurrentFocus());
        pick(form.cityInput, city);
    }

    /** OK twice: the first press asks to check once more. Returns the saved record's id. */
    private static long submit(Coordonnees form) {
        // The first press only shows the confirmation message and leaves the form open. The second
        // press saves and finishes it.
        form.okButton.performClick();
        assertEquals("Please check the information one last time (especially the date and time of birth) before submitting this form.", message());
        assertFalse(form.isFinishing());
        form.okButton.performClick();
        assertTrue(form.isFinishing());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(1, result.getIntExtra("returnCode", 0));
        // 0 is returned if the form sent no id.
        return result.getLongExtra("id", 0);
    }

    private long save(String country, String state, String city, int y, int m, int d, int h) {
        Coordonnees form = Robolectric.setupActivity(Coordonnees.class);
        // Every record saved this way is for Ann, female, born at minute 0 of the given hour.
        fillPerson(form, "Ann", R.id.radio_feminin, y, m, d, h, 0);
        fillPlace(form, country, state, city);
        return submit(form);
    }

    @Test
    public void formSavesTheBirthDataWithTheRuleInForce() {
        Coordonnees form = Robolectric.setupActivity(Coordonnees.class);
        fillPerson(form, "Marie", R.id.radio_feminin, 1985, 7, 14, 9, 30);
        // The form displays month/day/year, while the record stores year-month-day and the time as
        // HHmm.
        assertEquals("07/14/1985", form.dateInput.getText().toString());
        assertEquals("09:30", form.timeInput.getText().toString());
        fillPlace(form, "France", "75 Paris", "Paris");
        assertEquals(View.VISIBLE, form.okButton.getVisibility());
        long id = submit(form);

        BirthRecord saved = BirthRecord.findById(context, id);
        assertEquals("Marie", saved.firstName);
        assertEquals("F", saved.sex);
        assertEquals("1985-07-14", saved.birthDate);
        assertEquals("0930", saved.birthTime);
        assertEquals("France", saved.country);
        // "75 Paris" is split into the code 75 and the name Paris.
        assertEquals("75", saved.stateCode);
        assertEquals("Paris", saved.state);
        assertEquals("Paris", saved.city);
        assertEquals(48.8566, saved.latitude, 1e-9);
        assertEquals("FRAN", saved.dstRule);
        // central European time, and summer time from the EU rules the French rule goes on with
        assertEquals(-1.0, saved.dtu, 1e-9);
        assertEquals(-1.0, saved.ete, 1e-9);
    }

    @Test
    public void zoneAndSummerTimeFollowTheBirthDate() {
        // winter in Paris: no summer-time row in force
        BirthRecord winter = BirthRecord.findById(context, save("France", "75 Paris", "Paris", 1985, 1, 15, 12));
        assertEquals(-1.0, winter.dtu, 1e-9);
        // January in Paris keeps dtu at -1 but adds no summer hour.
        assertEquals(0.0, winter.ete, 1e-9);
        // a country with neither states nor departments, summer (war) time of its own rows
        BirthRecord war = BirthRecord.findById(context, save("India", null, "Mumbai", 1944, 6, 1, 12));
        // A country without states or departments saves an empty state code.
        assertEquals("", war.stateCode);
        // India's 5 h 30 east of Greenwich gives -5.5.
        assertEquals(-5.5, war.dtu, 1e-9);
        assertEquals(-1.0, war.ete, 1e-9);
        // before standard time: local mean time of the city (longitudes count positive west)
        BirthRecord lmt = BirthRecord.findById(context, save("France", "69 Rhône", "Lyon", 1900, 6, 1, 12));
        // Lyon's longitude of 4.8357° east divided by 15° per hour gives about -0.3224 h, roughly
        // 19 minutes 20 seconds ahead of Greenwich.
        assertEquals(-4.8357 / 15.0, lmt.dtu, 1e-9);
        assertEquals(0.0, lmt.ete, 1e-9);
    }

    @Test
    public void emptyFirstNameAndUnknownCountryShowTheirMessage() {
        Coordonnees form = Robolectric.setupActivity(Coordonnees.class);
        // OK on an empty form stops at the first name, before any other check.
        form.okButton.performClick();
        assertEquals("First name is mandatory.", message());

        fillPerson(form, "Paul", R.id.radio_masculin, 1970, 3, 2, 8, 0);
        form.countryInput.requestFocus();
        // The unknown country is typed without filtering, and moving focus to the city is what
        // triggers the country check.
        form.countryInput.setText("Atlantis", false);
        form.cityInput.requestFocus();
        assertEquals(context.getString(R.string.pb_pays), message());
        // The rejected country is cleared, so OK then reports it as missing.
        assertEquals("", form.countryInput.getText().toString());
        form.okButton.performClick();
        assertEquals("Please, choose a birth country in the suggestion list for the native.", message());

        assertFalse(form.isFinishing());
        // None of the failed attempts writes a row.
        assertEquals(0, BirthRecord.countUsers(context));
    }

    @Test
    public void recordOpenedByIdFillsTheFormAndBackReturnsNoId() {
        long id = save("France", "75 Paris", "Paris", 1985, 7, 14, 9);
        // The id_user extra opens an existing record for editing.
        Intent intent = new Intent(context, Coordonnees.class).putExtra("id_user", id);
        Coordonnees form = Robolectric.buildActivity(Coordonnees.class, intent).setup().get();
        assertEquals("Ann", form.firstNameInput.getText().toString());
        assertEquals(R.id.radio_feminin, ((RadioGroup) form.findViewById(R.id.Genre)).getCheckedRadioButtonId());
        assertEquals("07/14/1985", form.dateInput.getText().toString());
        // save used minute 0, so hour 9 shows as 09:00.
        assertEquals("09:00", form.timeInput.getText().toString());
        assertEquals("France", form.countryInput.getText().toString());
        assertEquals("75 Paris", form.departmentInput.getText().toString());
        assertEquals("Paris", form.cityInput.getText().toString());

        // Submitting an edited record returns the same id and updates it in place, so the count
        // stays at 1.
        assertEquals(id, submit(form));
        assertEquals("1985-07-14", BirthRecord.findById(context, id).birthDate);
        assertEquals(1, BirthRecord.countUsers(context));

        // back with a record saved: nothing chosen
        Coordonnees again = Robolectric.setupActivity(Coordonnees.class);
        // Pressing back on a new form while a record is already saved returns returnCode 1 and an
        // id of -1.
        again.onBackPressed();
        Intent result = shadowOf(again).getResultIntent();
        assertEquals(1, result.getIntExtra("returnCode", 0));
        // The id is read as a Number so the check holds whether it was put as an int or a long.
        assertEquals(-1, ((Number) result.getExtras().get("id")).intValue());
    }

    @Test
    public void recordWithoutBirthTimeStaysWithoutOneWhenEdited() {
        long id = save("France", "75 Paris", "Paris", 1985, 7, 14, 9);
        SQLiteDatabase db = new UserDatabaseHelper(context).getWritableDatabase();
        // The row is changed outside the form: heure_naissance is emptied and pasdheure is set.
        db.execSQL("UPDATE users SET heure_naissance = '', pasdheure = 1 WHERE id = ?", new Object[]{id});
        db.close();
        Coordonnees form = Robolectric.buildActivity(Coordonnees.class,
                new Intent(context, Coordonnees.class).putExtra("id_user", id)).setup().get();
        // A record without a birth time opens with the time field disabled, and saving keeps it
        // that way.
        assertFalse(form.timeInput.isEnabled());
        submit(form);
        BirthRecord saved = BirthRecord.findById(context, id);
        assertTrue(saved.noTime);
        assertEquals("", saved.birthTime);
    }

    @Test
    public void formStateSurvivesRecreation() {
        ActivityController<Coordonnees> controller = Robolectric.buildActivity(Coordonnees.class).setup();
        fillPerson(controller.get(), "John", R.id.radio_masculin, 1990, 7, 4, 8, 15);
        fillPlace(controller.get(), "United States", "New York", "New York");
        // recreate destroys the activity and builds a new one from its saved instance state.
        Coordonnees form = controller.recreate().get();

        // formState must be restored as 12, together with every field filled before recreation.
        assertEquals(12, form.formState);
        assertEquals("John", form.firstNameInput.getText().toString());
        assertEquals(R.id.radio_masculin, ((RadioGroup) form.findViewById(R.id.Genre)).getCheckedRadioButtonId());
        assertEquals("07/04/1990", form.dateInput.getText().toString());
        assertEquals("08:15", form.timeInput.getText().toString());
        assertEquals("New York", form.stateInput.getText().toString());
        assertEquals(View.VISIBLE, form.okButton.getVisibility());
        BirthRecord saved = BirthRecord.findById(context, submit(form));
        assertEquals("1990-07-04", saved.birthDate);
        assertEquals("0815", saved.birthTime);
        // The state code NY is derived from the chosen state name New York.
        assertEquals("NY", saved.stateCode);
        assertEquals("New York", saved.city);
        // eastern time, and summer time from the US rules the New York rule goes on with
        assertEquals(5.0, saved.dtu, 1e-9);
        assertEquals(-1.0, saved.ete, 1e-9);
    }

    private long insert(String name, String sex, String date, String time, boolean noTime) {
        // Builds a row directly through toContentValues, bypassing the form, and leaves the place
        // fields unset.
        BirthRecord record = new BirthRecord();
        record.firstName = name;
        record.sex = sex;
        record.birthDate = date;
        record.birthTime = time;
        record.noTime = noTime;
        SQLiteDatabase db = new UserDatabaseHelper(context).getWritableDatabase();
        long id = db.insert("users", null, record.toContentValues());
        db.close();
        return id;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the drawable resource the icon was loaded from, for comparison
        // with R.drawable.male or R.drawable.female.
        return shadowOf(((ImageView) row.findViewById(R.id.img_sexe)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savedRecordsListReturnsTheChosenId() {
        long ann = insert("Ann", "F", "1985-07-14", "0930", false);
        insert("Bob", "H", "1990-01-15", "", true);
        ListeNatifs list = Robolectric.setupActivity(ListeNatifs.class);
        ListView view = list.findViewById(R.id.listNatif);
        // populateItems makes the ListView create its rows so getChildAt can return them.
        shadowOf(view).populateItems();
        // Bob, inserted second, appears in the first row.
        View bob = view.getChildAt(0), annRow = view.getChildAt(1);
        assertEquals("Bob", text(bob, R.id.noms));
        // The list writes dates as day/month/year. A record without a time shows a note in place
        // of the time, and one with a time appends it after a dash.
        assertEquals("15/01/1990 (unknown birth time)", text(bob, R.id.dob));
        assertEquals(R.drawable.male, icon(bob));
        assertEquals("Ann", text(annRow, R.id.noms));
        assertEquals("14/07/1985 - 09:30", text(annRow, R.id.dob));
        assertEquals(R.drawable.female, icon(annRow));

        // Clicking position 1, Ann's row, returns returnCode 2 with her id.
        shadowOf(view).performItemClick(1);
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(2, result.getIntExtra("returnCode", 0));
        assertEquals(ann, result.getLongExtra("id", 0));

        ListeNatifs back = Robolectric.setupActivity(ListeNatifs.class);
        back.onBackPressed();
        // Back without a choice returns -1 as a long and finishes the list.
        assertEquals(-1L, shadowOf(back).getResultIntent().getLongExtra("id", 0));
        assertTrue(back.isFinishing());
    }
}
