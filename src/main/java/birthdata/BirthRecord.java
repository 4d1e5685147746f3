/*
 * Holds one person's birth data as read from, or written to, the users table that
 * UserDatabaseHelper creates. The Cursor constructor reads one row and splits the stored date and
 * time text into numeric fields. findById and countUsers each open their own helper and database
 * and close them before returning, and toContentValues builds the column map for writing a record
 * back.
 */
package birthdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Informations sur la date de naissance d'une personne
 *
 */
public final class BirthRecord
{
	public String firstName, sex, city, state, country, birthDate, birthTime, dstRule;
	public String countryCode, stateCode;
	public double longitude, latitude, dtu, ete;
	public int birthYear, birthMonth, birthDay, birthHour, birthMinute;
	public long id;
	public boolean noTime;

	public BirthRecord(Cursor c)
	{
		id = c.getLong(c.getColumnIndexOrThrow("id"));
		firstName = c.getString(c.getColumnIndexOrThrow("prenom"));
		sex = c.getString(c.getColumnIndexOrThrow("sexe"));
		birthDate = c.getString(c.getColumnIndexOrThrow("date_naissance"));
		birthTime = c.getString(c.getColumnIndexOrThrow("heure_naissance"));
		// The flag column is read as an integer, so any nonzero value means the birth time is
		// unknown.
		noTime = (c.getInt(c.getColumnIndexOrThrow("pasdheure")) != 0);
		country = c.getString(c.getColumnIndexOrThrow("pays"));
		state = c.getString(c.getColumnIndexOrThrow("etat"));
		city = c.getString(c.getColumnIndexOrThrow("ville"));
		countryCode = c.getString(c.getColumnIndexOrThrow("code_pays"));
		stateCode = c.getString(c.getColumnIndexOrThrow("code_etat"));
		dstRule = c.getString(c.getColumnIndexOrThrow("dst"));
		// Coordinates and offsets are read as text and parsed, so a null or non-numeric value
		// stops construction with an exception.
		latitude = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("latitude")));
		longitude = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("longitude")));
		dtu = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("dtu")));
		ete = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("ete")));
		// Only date text of at least ten characters, laid out like YYYY-MM-DD, is split; anything
		// shorter leaves year, month and day at 0.
		if (birthDate.length() >= 10 && birthDate.length() >= 4)
		{
			birthYear = toInt(birthDate.substring(0, 4));
			if (birthDate.length() >= 7)
				birthMonth = toInt(birthDate.substring(5, 7));
			else
				birthMonth = 0;
			if (birthDate.length() >= 10)
				birthDay = toInt(birthDate.substring(8, 10));
			else
				birthDay = 0;
		}
		else
			birthYear = birthMonth = birthDay = 0;
		// Only a four-character time such as 0930 is split, giving hour 9 and minute 30; any other
		// length gives 0 for both.
		if (birthTime.length() == 4)
		{
			if (birthTime.length() > 2)
				birthHour = toInt(birthTime.substring(0, 2));
			if (birthTime.length() >= 4)
				birthMinute = toInt(birthTime.substring(2, 4));
		}
		else
			birthHour = birthMinute = 0;
	}

	public BirthRecord()
	{
		// Champs vides
		dstRule = "";
		city = state = country = sex = firstName = countryCode = stateCode = birthTime = birthDate = "";
		dtu = ete = longitude = latitude = 0;
		noTime = false;
		// Date de naissance
		birthYear = birthMonth = birthDay = birthHour = birthMinute = 0;
	}

	public final static BirthRecord findById(Context c, long id) {
		// Connexion à la DB
		UserDatabaseHelper udbh = new UserDatabaseHelper(c);
		// The column list in the query below must cover every column the Cursor constructor reads,
		// or that constructor throws.
		SQLiteDatabase db = udbh.getReadableDatabase();

		// Sélection de l'id demandé
		Cursor cursor = db.query("users", new String[] { "prenom", "sexe",
				"date_naissance", "heure_naissance", "pasdheure", "pays",
				"etat", "ville", "dst", "code_pays", "code_etat", "latitude",
				"longitude", "dtu", "ete", "id" }, "id = " + id, null, null, null, null);
		if (cursor == null) return null;

		BirthRecord result = null;
		// With no matching row the result stays null.
		if (cursor.moveToFirst())
			result = new BirthRecord(cursor);

		cursor.close();
		db.close();
		udbh.close();
		return result;
	}

	public final static int countUsers(Context c) {
		UserDatabaseHelper udbh = new UserDatabaseHelper(c);
		SQLiteDatabase db = udbh.getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT * FROM users", null);
		// The row count of a full-table query is the number of stored users.
		int result = cursor.getCount();
		cursor.close();
		udbh.close();

		return result;
	}

	public final ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// A null first name is stored as an empty string; id and nom are left out, so an insert
		// gets its id from the table.
		values.put("prenom", firstName == null? "" : firstName);
		values.put("sexe", sex);
		values.put("date_naissance", birthDate);
		values.put("heure_naissance", birthTime);
		values.put("pasdheure", noTime);
		values.put("pays", country);
		values.put("etat", state);
		values.put("ville", city);
		values.put("code_pays", countryCode);
		values.put("code_etat", stateCode);
		values.put("dst", dstRule);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("dtu", dtu);
		values.put("ete", ete);
		return values;
	}


	/**
	 * Parses a decimal integer, returning 0 for any text that fails to parse, including null.
	 */
	public final int toInt(final String s)
	{
		int result = 0;
		try {
			result = Integer.parseInt(s);
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}
}
