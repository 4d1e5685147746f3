/*
 * Lightweight view of a users row for listing: the Cursor constructor keeps only id, first name,
 * sex, a display-formatted date and the time, while the empty constructor leaves sex and birthTime
 * null.
 */
package birthdata;

import android.database.Cursor;

public final class Person {
	public long id;
	public String firstName, sex, birthDate, birthTime;
	public boolean noTime;

	public Person()
	{
		firstName = "";
		birthDate = "";
		id = 0;
		noTime = false;
	}
	public Person(Cursor c)
	{
		id = c.getLong(c.getColumnIndexOrThrow("id"));
		// The last name column must exist, but its value is not kept
		c.getString(c.getColumnIndexOrThrow("nom"));
		firstName = c.getString(c.getColumnIndexOrThrow("prenom"));
		sex = c.getString(c.getColumnIndexOrThrow("sexe"));
		String tmp = c.getString(c.getColumnIndexOrThrow("date_naissance"));
		// A stored date like YYYY-MM-DD becomes DD/MM/YYYY; shorter text gives an empty date.
		if (tmp.length() >= 10)
			birthDate = tmp.substring(8, 10) + "/" + tmp.substring(5, 7) + "/" + tmp.substring(0, 4);
		else
			birthDate = "";
		noTime = (c.getInt(c.getColumnIndexOrThrow("pasdheure")) != 0);
		if (noTime)
			birthTime = "";
		else
			birthTime = c.getString(c.getColumnIndexOrThrow("heure_naissance"));
	}
};
