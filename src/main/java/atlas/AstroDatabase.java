/*
 * Answers the birth-data form's country, state and city pickers from a SQLite atlas that
 * AtlasOpenHelper builds on first use. Each lookup opens the database through the helper and
 * stores the handle in database. It reads every row of one query into a list, then closes the
 * cursor and the database before returning, so no connection stays open between calls.
 */
package atlas;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;

/**
 * The atlas: countries (pays), their states or French departments (etats), cities (atlas) and the
 * zone and summer time rules (dst), built from assets/atlas.sql. The fields hold what the birth-data
 * form last looked up: the country's state flag, the city's coordinates and rule key, and the
 * offsets in force at the birth date.
 */
public final class AstroDatabase {

	public SQLiteOpenHelper openHelper;
	public SQLiteDatabase database;
	public int stateFlag;
	public double latitude;
	public double longitude;
	public String dst;
	public double utcOffset;
	public double standardOffset;

	public AstroDatabase(Context context) {
		// The helper keeps the application context rather than the caller's, so it holds on to no
		// screen.
		openHelper = new AtlasOpenHelper(context.getApplicationContext());
	}

	/** The country's states, or for France its departments as "code name", e.g. "75 Paris". */
	public List<String> getRegions(String countryCode) {
		List<String> regions = new ArrayList<>();
		database = openHelper.getReadableDatabase();
		// Sorted by code rather than by name.
		Cursor cursor = database.query("etats", new String[]{"etat", "code"}, "pays=?",
				new String[]{countryCode}, null, null, "code");
		while (cursor.moveToNext()) {
			String name = cursor.getString(0);
			// Only France ("FR") gets the code prefix; other countries list bare names.
			regions.add("FR".equals(countryCode) ? cursor.getString(1) + " " + name : name);
		}
		cursor.close();
		database.close();
		return regions;
	}

	/** The cities of the country, of the given state only when one is given. */
	public List<String> getCities(String countryCode, String stateCode) {
		List<String> cities = new ArrayList<>();
		database = openHelper.getReadableDatabase();
		Cursor cursor;
		// A null or empty stateCode falls back to every city of the country, sorted by name.
		if (stateCode != null && stateCode.length() > 0) {
			cursor = database.query("atlas", new String[]{"ville"}, "code_pays=? AND code_etat=?",
					new String[]{countryCode, stateCode}, null, null, "ville");
		} else {
			cursor = database.query("atlas", new String[]{"ville"}, "code_pays=?",
					new String[]{countryCode}, null, null, "ville");
		}
		while (cursor.moveToNext()) {
			cities.add(cursor.getString(0));
		}
		cursor.close();
		database.close();
		return cities;
	}

	/** Builds atlas.db from assets/atlas.sql; a new version of the data rebuilds it. */
	static final class AtlasOpenHelper extends SQLiteOpenHelper {
		final Context context;

		AtlasOpenHelper(Context context) {
			// Version 1. Raising it makes SQLiteOpenHelper call onUpgrade, which drops the four
			// atlas tables and reruns the script.
			super(context, "atlas.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			DatabaseHelper.runScript(context, db, "atlas.sql");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (String table : new String[]{"pays", "etats", "atlas", "dst"}) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			onCreate(db);
		}
	}
}
