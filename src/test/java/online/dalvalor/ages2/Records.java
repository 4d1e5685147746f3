/*
 * Writes a French birth record into users.db through the app's own BirthRecord and
 * UserDatabaseHelper, then points the app's preferences at it and launches MainActivity under
 * Robolectric. Tests call save first and pass its id to start, so the app starts on that record.
 */
package online.dalvalor.ages2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import birthdata.BirthRecord;
import birthdata.UserDatabaseHelper;

/** Birth records saved in users.db as the form saves them, for the tests that start the app on one. */
public final class Records {

    /**
     * Saves a French record (date "yyyy-mm-dd", time "hhmm", longitude positive east, zone and
     * summer time as the form stores them) and returns its id.
     */
    public static long save(String firstName, String sex, String date, String time, String state,
                            double latitude, double longitude, double zone, double summerTime) {
        BirthRecord record = new BirthRecord();
        record.firstName = firstName;
        record.sex = sex;
        record.birthDate = date;
        record.birthTime = time;
        record.country = "France";
        record.countryCode = "FR";
        record.state = state;
        record.latitude = latitude;
        record.longitude = longitude;
        record.dtu = zone;
        record.ete = summerTime;
        SQLiteDatabase db = new UserDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // insert returns the new row id, or -1 when the row cannot be written; start stores
        // whatever value it gets under no_user.
        long id = db.insert("users", null, record.toContentValues());
        db.close();
        return id;
    }

    /** Makes the record the one the app opens, with the purchases already counted, and starts it. */
    public static MainActivity start(long id, int purchases) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes both values synchronously, before the activity below is created and reads
        // them.
        context.getSharedPreferences("online.dalvalor.ages2.prefs", 0).edit()
                .putLong("no_user", id).putInt("achats", purchases).commit();
        // setup runs create, start, post-create, resume and visible, so the returned activity has
        // finished its start-up.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
