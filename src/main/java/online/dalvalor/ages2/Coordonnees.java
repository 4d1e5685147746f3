/*
 * Collects a native's first name, gender, birth date and time, and birth place on one form. It
 * checks the place against an offline atlas database and derives the time-zone offsets in force at
 * the birth moment. It then stores the record in the users table and hands it back to the calling
 * activity as a result intent. onCreate fills the widgets from a stored record when an id_user
 * extra is present and loads the country suggestions. submitForm and onBackPressed both run
 * validateForm, which also sets the coordinates and rule code as a side effect, before
 * saveNativeUser writes the row. The public fields are the state shared with the listener objects,
 * which all receive this activity, and they survive recreation through the instance-state bundle.
 */
package online.dalvalor.ages2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.astro.BirthDateFocusListener;
import app.astro.BirthPlaceClickListener;
import app.astro.CityClickListener;
import app.astro.ClickDispatcher;
import app.astro.DialogClickListener;
import app.astro.FieldFocusListener;
import app.astro.GenderCheckListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import atlas.AstroDatabase;

import birthdata.BirthRecord;
import birthdata.UserDatabaseHelper;

import util.Strings;

public class Coordonnees extends Activity {
	public static final int NO_VALUE = 0;

	public SharedPreferences preferences;
	public Context appContext;
	public Button okButton;
	public EditText firstNameInput;
	public EditText dateInput;
	public EditText timeInput;
	public String firstName;

	public String gender;
	public RadioGroup genderGroup;

	/**
	 * Day, month and year stay 0 until known. Hour and minute become -1 when a stored record has
	 * no four-character time, and saveNativeUser turns a negative hour into noTime.
	 */
	public int birthDay;
	public int birthMonth;
	public int birthYear;
	public int birthHour;
	public int birthMinute;
	/**
	 * Today's date with the month counted 1 to 12, used only by validateForm to reject a birth
	 * date equal to the current day.
	 */
	public int currentDay;
	public int currentMonth;
	public int currentYear;
	public String birthDate;

	public AutoCompleteTextView countryInput;
	public AutoCompleteTextView cityInput;
	public AutoCompleteTextView departmentInput;
	public AutoCompleteTextView stateInput;
	public String birthCountryName;
	public String countryCode;
	public String cityName;
	public String stateCode;
	public String stateName;
	/**
	 * Rule code of the birth place, taken from the atlas dst column by validateForm; submitForm
	 * uses its first four characters as the key into the dst table.
	 */
	public String placeCode;

	public ArrayList cityList;
	public ArrayAdapter<String> cityAdapter;
	public ArrayAdapter<String> regionAdapter;

	public double latitude;
	public double longitude;
	/**
	 * Offsets in hours. submitForm copies them from the atlas object after the dst lookup:
	 * standardOffset from rows of type F, utcOffset from the first matching row of any other type.
	 */
	public double standardOffset;
	public double utcOffset;

	/**
	 * Starts at 1 in onCreate and becomes 13 in submitForm; onSaveInstanceState writes the bundle
	 * only while it differs from 1.
	 */
	public int formState;
	public String[] countryNames;
	public long userId;
	public int nativeType;
	public AstroDatabase atlasDatabase;
	/**
	 * confirmed turns true on the first valid submit, so saving needs a second submit. When
	 * withState is true, validateForm requires a state name or code.
	 */
	public Boolean confirmed;
	public Boolean withState;

	/**
	 * loadedFromDb is 1 only while onCreate copies a stored record into the widgets. mode holds
	 * BirthRecord.countUsers from creation and picks the branch onBackPressed takes.
	 */
	public int loadedFromDb;
	public int mode;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coordonnees);
		formState = 1;

		appContext = getApplicationContext();
		userId = 0;
		loadedFromDb = 0; // 0=hand-entered birth data, 1=birthdata from database
		regionAdapter = null;
		cityAdapter = null;
		confirmed = false;
		withState = confirmed;

		Intent intent = getIntent();

		boolean hasId = intent.hasExtra("id_user");
		// Without the extra, userId stays 0, which saveNativeUser treats as a new row to insert.
		if (hasId) userId = intent.getLongExtra("id_user", 0);
		nativeType = intent.getIntExtra("type_natif", 0);
		preferences = getSharedPreferences("online.dalvalor.ages2.prefs", 0);

		dateInput = findViewById(R.id.date);
		timeInput = findViewById(R.id.heure);
		firstNameInput = findViewById(R.id.prenom);
		countryInput = findViewById(R.id.pays);
		cityInput = findViewById(R.id.ville);
		departmentInput = findViewById(R.id.dept);
		stateInput = findViewById(R.id.etat);

		// initialisation des variables
		stateCode = countryCode = gender = cityName = stateName = birthCountryName = firstName = "";
		currentYear = currentMonth = currentDay = birthMinute = birthHour = birthYear = birthMonth = birthDay = 0;
		mode = BirthRecord.countUsers(this);

		Calendar c = Calendar.getInstance();
		currentYear = c.get(Calendar.YEAR);
		// Calendar months run 0 to 11, hence the +1 to match birthMonth.
		currentMonth = c.get(Calendar.MONTH) + 1;
		currentDay = c.get(Calendar.DAY_OF_MONTH);
		atlasDatabase = new AstroDatabase(this);

		genderGroup = findViewById(R.id.Genre);
		genderGroup.setOnCheckedChangeListener(new GenderCheckListener(this));

		dateInput.setOnFocusChangeListener(new BirthDateFocusListener(this));
		timeInput.setOnFocusChangeListener(
				new FieldFocusListener(this, 0));

		// Id 0 opens with the soft keyboard forced up, a positive id loads the stored record, and
		// a negative id does neither.
		if (userId == 0) {
			InputMethodManager imm =
					(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		} else if (userId > 0) {
			BirthRecord birthRecord = BirthRecord.findById(appContext, userId);

			if (birthRecord != null) {
				loadedFromDb = 1;

				// first name
				firstNameInput.setText(birthRecord.firstName);

				// gender
				if (birthRecord.sex == null) birthRecord.sex = "H";
				if (birthRecord.sex.length() > 0) {
					genderGroup = findViewById(R.id.Genre);
					if (birthRecord.sex.compareTo("F") == 0)
						genderGroup.check(R.id.radio_feminin);
					else genderGroup.check(R.id.radio_masculin);
				}
				// Expects yyyy-mm-dd: for "1975-04-23" day is 23 from characters 8 to 9, month 4
				// from 5 to 6, year 1975 from 0 to 3. The day needs exactly 10 characters; month
				// and year need at least 8.
				birthDay = birthRecord.birthDate.length() == 10 ? birthRecord.toInt(birthRecord.birthDate.substring(
						8,
						10)) : 0;
				birthMonth = birthRecord.birthDate.length() >= 8 ? birthRecord.toInt(birthRecord.birthDate.substring(
						5,
						7)) : 0;
				birthYear = birthRecord.birthDate.length() >= 8 ? birthRecord.toInt(birthRecord.birthDate.substring(
						0,
						4)) : 0;

				// Expects hhmm: "0930" gives hour 9 and minute 30. Any other length gives -1 for
				// both.
				birthHour = birthRecord.birthTime.length() == 4 ? birthRecord.toInt(birthRecord.birthTime.substring(
						0,
						2)) : -1;
				birthMinute = birthRecord.birthTime.length() == 4 ? birthRecord.toInt(birthRecord.birthTime.substring(
						2,
						4)) : -1;
				// The date field shows month first, so the example above reads 04/23/1975;
				// validateForm parses it back in the same order.
				dateInput.setText(
						String.format(Locale.ENGLISH, "%02d/%02d/%d", birthMonth, birthDay, birthYear));
				// With no stored time the time field is disabled and left empty.
				if (birthRecord.noTime) timeInput.setEnabled(false);
				else timeInput.setText(String.format(Locale.ENGLISH,
				                                     "%02d:%02d", birthHour, birthMinute));

				// place
				if (birthRecord.country.length() > 0) {
					if (birthRecord.country.length() > 0) {
						birthCountryName = birthRecord.country;
						if (birthRecord.country.length() > 0) countryInput.setText(birthRecord.country);
					}

					countryCode = birthRecord.countryCode;

					// state
					if (birthRecord.state.length() > 0 || birthRecord.stateCode.length() > 0) {
						if (birthRecord.countryCode.compareTo("FR") == 0) {
							TextView textViewDept = findViewById(R.id.dept_naissance);
							textViewDept.setVisibility(View.VISIBLE);
							departmentInput.setVisibility(View.VISIBLE);
							if (birthRecord.stateCode.length() > 0 && birthRecord.state.length() > 0) {
								departmentInput.setText(String.format(Locale.ENGLISH,
								                                      "%s %s", birthRecord.stateCode,
								                                      birthRecord.state));
								stateCode =
										birthRecord.stateCode;
								stateName =
										birthRecord.state;
							}
						} else {
							TextView textViewState = findViewById(R.id.etat_naissance);
							textViewState.setVisibility(View.VISIBLE);
							stateInput.setVisibility(View.VISIBLE);
							if (birthRecord.stateCode.length() > 0 && birthRecord.state.length() > 0) {
								stateInput.setText(birthRecord.state);
								stateCode =
										birthRecord.stateCode;
								stateName =
										birthRecord.state;
							}
						}
						// Loads region suggestions for countryCode and also moves focus to the
						// matching field.
						setupStateSuggestions();
					}

					// city
					if (birthRecord.city.length() > 0) {
						cityInput.setText(birthRecord.city);
						cityName = birthRecord.city;
						latitude = birthRecord.latitude;
						longitude = birthRecord.longitude;
						placeCode = birthRecord.dstRule;
						standardOffset = birthRecord.dtu;
						utcOffset = birthRecord.ete;
						okButton = findViewById(R.id.button_ok);
						okButton.setVisibility(View.VISIBLE);

						// cityList is still null here, so this first call also attaches the city
						// item listener.
						setupCitySuggestions();
					}
				}
				loadedFromDb = 0;
			}
		}

		okButton = findViewById(R.id.button_ok);
		okButton.setOnClickListener(new ClickDispatcher(this, 1));

		// country
		String[] allCountries = null;
		// Reads the nom column of every pays row, in cursor order, into an array sized from
		// getCount, which feeds the country suggestions.
		atlasDatabase.database = atlasDatabase.openHelper.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] columns = {"nom"};
		builder.setTables("pays");
		Cursor cursor = builder.query(atlasDatabase.database, columns, "", null, null, null, null);
		int count = cursor.getCount();
		if (count != 0) {
			allCountries = new String[count];
			int i = 0;
			while (cursor.moveToNext()) {
				allCountries[i] = cursor.getString(cursor.getColumnIndexOrThrow("nom"));
				i++;
			}
			cursor.close();
			atlasDatabase.database.close();
		}
		countryNames = allCountries;

		// AutoCompleteTextView for countries
		ArrayAdapter<String> countryAdapter =
				new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, countryNames);
		countryInput.setAdapter(countryAdapter);
		// Suggestions appear after one typed character.
		countryInput.setThreshold(1);

		countryInput.setOnFocusChangeListener(new FieldFocusListener(this, 1));
		countryInput.setOnItemClickListener(new BirthPlaceClickListener(this, 0));

	}

	/**
	 * Static entry for the OK button. It validates the form, asks for confirmation once, resolves
	 * the offsets for the birth hour, saves the native and finishes with RESULT_OK and returnCode
	 * 1.
	 */
	public static void submitForm(Coordonnees form) {
		if (!form.validateForm()) { return; }

		// The first valid submit only sets confirmed and shows a reminder, so the form is saved on
		// the second valid submit.
		if (!form.confirmed) {
			form.confirmed = true;
			form.showMessageDialog(
					"Please check the information one last time (especially the date and time of birth) before submitting this form.");
			return;
		}

		form.formState = 13;
		SharedPreferences.Editor editor = form.preferences.edit();

		if (form.firstName.equals("KRON1950")) {
			form.firstName = "Pierre-Louis";
			int achats = form.preferences.getInt("achats", 0);
			achats += 5;
			editor.putInt("achats", achats);
			editor.apply();
			Toast.makeText(form.getBaseContext(), "New first name.", Toast.LENGTH_LONG)
					.show();
			form.firstNameInput.setText("");
			form.firstNameInput.requestFocus();
			return;
		}

		// Builds yyyymmddhh, for example 1975, 4, 23, 9 gives "1975042309". Its fixed width makes
		// string order match time order in the range test below.
		String sDateHeureNatif = String.format(Locale.ENGLISH, "%d%02d%02d%02d", form.birthYear, form.birthMonth,
				form.birthDay, form.birthHour);

		// daylight saving time and time zone offsets of the birth place at the birth date
		AstroDatabase atlas = form.atlasDatabase;
		String dstRule = form.placeCode;
		double birthLongitude = form.longitude;
		// The lookup runs only with a rule of at least four characters and a ten-character date
		// key; otherwise the offsets already held are used.
		if (dstRule != null && dstRule.length() >= 4 && sDateHeureNatif.length() >= 10) {
			String selection = String.format(Locale.ENGLISH, "cle='%s' AND no>='%d'", dstRule.substring(0, 4), 1);
			String[] columns = {"date1", "date2", "type", "dif"};
			atlas.database = atlas.openHelper.getReadableDatabase();
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("dst");
			Cursor cursor = builder.query(atlas.database, columns, selection, null, null, null, null);
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					String date1 = cursor.getString(cursor.getColumnIndexOrThrow("date1"));
					String date2 = cursor.getString(cursor.getColumnIndexOrThrow("date2"));
					// A row applies when date1 <= key < date2 in string order. Rows whose date1
					// contains four asterisks instead chain to another rule.
					if (!date1.contains("****")) {
						if (sDateHeureNatif.compareTo(date1) >= 0 && sDateHeureNatif.compareTo(date2) < 0) {
							String dif = cursor.getString(cursor.getColumnIndexOrThrow("dif"));
							String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
							double offset;
							// For longitude 2.35, LON gives an offset of -2.35 / 15, about -0.157
							// h.
							if (dif.contains("LON")) {
								// local mean time, ahead of UT by the longitude (counted positive east)
								offset = -birthLongitude / 15.0;
							} else {
								// signed offset written as [+-]hhmmss
								int hours = 0;
								// For "-013000": hours 1, minutes 30/60 = 0.5, seconds 0, total
								// 1.5, negated by the leading minus to -1.5. An unparsable hour
								// part counts as 0.
								try {
									hours = Integer.parseInt(dif.substring(1, 3));
								} catch (Exception e) {}
								double minutes = Double.parseDouble(dif.substring(3, 5)) / 60.0;
								offset = Double.parseDouble(dif.substring(5, 7)) / 3600.0 + (minutes + hours);
								if (dif.substring(0, 1).matches("-")) {
									offset = -offset;
								}
							}
							// A type F match sets standardOffset and the scan goes on. The first
							// matching row of any other type sets utcOffset and ends the scan.
							if (!type.matches("F")) {
								atlas.utcOffset = offset;
								break;
							}
							atlas.standardOffset = offset;
						}
						continue;
					}
					// the rule continues under another key and row number
					String key = date1.substring(4, 8);
					String number = date1.substring(8, 11);
					int firstRow = 0;
					try {
						firstRow = Integer.parseInt(number);
					} catch (Exception e) {}
					String nextSelection = String.format(Locale.ENGLISH, "cle='%s' AND no>='%d'", key, firstRow);
					cursor.close();
					cursor = builder.query(atlas.database, columns, nextSelection, null, null, null, null);
					if (cursor.getCount() <= 0) {
						break;
					}
				}
			}
			cursor.close();
			atlas.database.close();
		}
		// If no row matched, the values the atlas object already held are copied unchanged.
		form.standardOffset = form.atlasDatabase.standardOffset;
		form.utcOffset = form.atlasDatabase.utcOffset;

		// Stored as name:yyyymmdd:id, for example birth 1975-04-23 and id 0 give name:19750423:0.
		String returnExtra = String.format(
				Locale.ENGLISH,
				"%s:%d%02d%02d:%d",
				form.firstName,
				form.birthYear,
				form.birthMonth,
				form.birthDay,
				form.userId);

		editor.putString("natif", returnExtra);
		editor.putLong("no_user", form.userId);
		editor.apply();
		// Must run before the intent is built: it sets birthDate, and for a new native it replaces
		// userId with the inserted row id.
		form.saveNativeUser();

		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// android.os.Build.VERSION_CODES.O
			intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.putExtra("prenom", form.firstName);
		intent.putExtra("date_naissance", form.birthDate);
		intent.putExtra("sexe", form.gender);
		intent.putExtra("type_natif", form.nativeType);
		intent.putExtra("id", form.userId);
		intent.putExtra("returnCode", 1);
		form.setResult(Activity.RESULT_OK, intent);
		form.finish();
	}

	/**
	 * Copies the form fields into a BirthRecord. It inserts the record into users when userId is 0
	 * and keeps the new row id, otherwise it updates the row with that id.
	 */
	public final void saveNativeUser() {
		BirthRecord nativeUser = new BirthRecord();
		nativeUser.firstName = firstName;
		nativeUser.sex = gender;
		// A negative hour, set when a stored record had no time, saves an empty birthTime.
		nativeUser.noTime = birthHour < 0;
		// Written to the field as well, because the result intent reads birthDate afterwards.
		birthDate = String.format(Locale.ENGLISH, "%d-%02d-%02d", birthYear, birthMonth, birthDay);
		nativeUser.birthDate = birthDate; // "yyyy-mm-dd"
		nativeUser.birthTime = nativeUser.noTime ? "" : String.format(Locale.ENGLISH, "%02d%02d", birthHour, birthMinute);
		nativeUser.latitude = latitude;
		nativeUser.longitude = longitude;
		nativeUser.dtu = standardOffset;
		nativeUser.ete = utcOffset;
		nativeUser.dstRule = placeCode;
		nativeUser.country = birthCountryName;
		nativeUser.countryCode = countryCode;
		nativeUser.stateCode = stateCode;
		nativeUser.state = stateName;
		nativeUser.city = cityName;
		if (userId == 0) {
			// insert
			SQLiteOpenHelper helper = new UserDatabaseHelper(appContext);
			SQLiteDatabase db = helper.getWritableDatabase();
			// SQLiteDatabase.insert returns -1 when the insert fails, and that value then becomes
			// userId.
			nativeUser.id = db.insert("users", null, nativeUser.toContentValues());
			db.close();
			helper.close();
			Log.i("User:", "insert OK");
			userId = nativeUser.id;
		} else {
			// update
			nativeUser.id = userId;
			String where = "id=" + nativeUser.id;
			SQLiteOpenHelper helper = new UserDatabaseHelper(appContext);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.update("users", nativeUser.toContentValues(), where, null);
			Log.i("User:", "update OK");
			db.close();
			helper.close();
		}
	}

	/**
	 * Returns false after showing a message and focusing the field at fault. On success it has
	 * also rewritten the birth date parts, placeCode, latitude and longitude, which submitForm
	 * relies on.
	 */
	public final boolean validateForm() {
		// first name
		if (firstNameInput.getText() != null) firstName = firstNameInput.getText().toString();
		if (firstName.length() == 0) {
			showMessageDialog("First name is mandatory.");
			firstNameInput.requestFocus();
			return false;
		}

		// gender
		if (gender.length() == 0) {
			showMessageDialog("Please indicate the gender of the native.");
			return false;
		}

		// date
		if (birthDay == 0 || birthMonth == 0 || birthYear == 0) {
			showMessageDialog("Date of birth is incomplete or incorrect.");
			dateInput.requestFocus();
			return false;
		}
		if (birthDay > 0 && birthMonth > 0 && birthYear > 0) {
			// Re-reads the typed M/D/Y text so edits made after the date listener are kept:
			// "4/23/1975" gives month 4, day 23, year 1975 and is rewritten as 04/23/1975. Parts
			// that fail to parse or fall out of range keep the old values.
			String[] dateExtract = dateInput.getText().toString().split("/");
			if (dateExtract.length == 3) {
				// M/D/Y
				int newMonth = parseIntOrZero(dateExtract[0]);
				if (newMonth != birthMonth && newMonth > 0 && newMonth < 13) birthMonth = newMonth;
				int newDay = parseIntOrZero(dateExtract[1]);
				if (newDay != birthDay && newDay > 0 && newDay < 32) birthDay = newDay;
				int newYear = parseIntOrZero(dateExtract[2]);
				// Only years after 1900 replace the stored year.
				if (newYear > 1900 && newYear != birthYear) birthYear = newYear;
				String dateString = String.format(Locale.getDefault(), "%02d/%02d/%d", birthMonth, birthDay, birthYear);
				dateInput.setText(dateString);
			}
			// date is now ok
			if (currentDay > 0 && currentMonth > 0 && currentYear > 0) {
				// Rejects a birth date equal to today.
				if (birthDay == currentDay && birthMonth == currentMonth && birthYear == currentYear) {
					showMessageDialog("Date of birth cannot be the current date!");
					return false;
				}
			}
		}

		// country
		if (birthCountryName.length() == 0 || countryCode.length() == 0) {
			showMessageDialog("Please, choose a birth country in the suggestion list for the native.");
			countryInput.requestFocus();
			return false;
		}

		// With withState set, a name or a code is enough; without it the state may stay empty.
		if (withState && (stateName.length() == 0 && stateCode.length() == 0)) {
			showMessageDialog("Please, choose a county or a state in the suggestion list.");
			stateInput.requestFocus();
			return false;
		}
		// state may be empty!

		// city
		if (cityName.length() == 0) {
			showMessageDialog(getText(R.string.pb_place).toString());
			cityInput.requestFocus();
			return false;
		}

		// coordinates of the city in the atlas
		atlasDatabase.database = atlasDatabase.openHelper.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] columns = {"latitude", "longitude", "dst"};
		String selection;
		String[] selectionArgs;
		// A known stateCode narrows the atlas search to that state; otherwise country and city
		// name alone select the row.
		if (stateCode.length() > 0) {
			selection = "code_pays=? AND code_etat=? AND ville=?";
			selectionArgs = new String[]{countryCode, stateCode, cityName};
		} else {
			selection = "code_pays=? AND ville=?";
			selectionArgs = new String[]{countryCode, cityName};
		}
		builder.setTables("atlas");
		Cursor cursor = builder.query(atlasDatabase.database, columns, selection, selectionArgs, null, null, null);
		boolean cityFound;
		if (cursor.getCount() == 0) {
			cityFound = false;
		} else {
			// Only the first matching row is used, and its latitude and longitude text are parsed
			// as doubles.
			cursor.moveToNext();
			atlasDatabase.latitude = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("latitude")));
			atlasDatabase.longitude = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("longitude")));
			atlasDatabase.dst = cursor.getString(cursor.getColumnIndexOrThrow("dst"));
			cityFound = true;
		}
		cursor.close();
		atlasDatabase.database.close();
		if (!cityFound) {
			showMessageDialog(getString(R.string.probleme));
			cityInput.requestFocus();
			return false;
		}
		placeCode = atlasDatabase.dst;
		latitude = atlasDatabase.latitude;
		longitude = atlasDatabase.longitude;
		return true;
	}

	/**
	 * Returns 0 for any parse failure, such as an empty string, letters or null, which callers
	 * treat as no value.
	 */
	public final int parseIntOrZero(String maybeInt) {
		try {
			return Integer.parseInt(maybeInt);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Shows a message in the custom dialog layout, titled with the upper-cased app name. The close
	 * button receives the dialog through DialogClickListener.
	 */
	public final void showMessageDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name).toUpperCase(Locale.getDefault())
				+ " (V. Kronos V32.0)");
		LayoutInflater inflater = getLayoutInflater();
		// The throwaway LinearLayout only supplies layout parameters; attachToRoot false keeps the
		// view unattached for builder.setView.
		View content = inflater.inflate(R.layout.dialog, new LinearLayout(appContext), false);
		builder.setView(content);
		TextView messageLabel = content.findViewById(R.id.dialog_message);
		messageLabel.setText(message);
		final Dialog boite = builder.create();

		final Button boutonFermer = content.findViewById(R.id.id_bt_fermer);
		boutonFermer.setOnClickListener(new DialogClickListener(
				boite, 2));
		boite.show();
	}

	public final void hideKeyboard() {
		// Does nothing when no view holds focus, since the window token comes from the focused
		// view.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Shows the department field for France or the state field otherwise, and fills it with the
	 * atlas regions of countryCode.
	 */
	public final void setupStateSuggestions() {
		if (countryCode.compareTo("FR") == 0) {
			TextView textViewDept = findViewById(R.id.dept_naissance);
			textViewDept.setVisibility(View.VISIBLE);
			departmentInput.setVisibility(View.VISIBLE);
			departmentInput.requestFocus();
			// The atlas object is recreated only in this branch when null; the other branch uses
			// the one made in onCreate.
			if (atlasDatabase == null) atlasDatabase = new AstroDatabase(appContext);
			// AutoCompleteTextView for state
			List<String> allRegions = atlasDatabase.getRegions(countryCode);
			// Only the first call attaches the adapter to a field. Later calls clear and refill
			// the same adapter in place.
			if (regionAdapter != null) {
				regionAdapter.clear();
				for (int i = 0; i < allRegions.size(); i++) {
					regionAdapter.add(allRegions.get(i));
				}
				regionAdapter.setNotifyOnChange(true);
			} else {
				regionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, allRegions);
				departmentInput.setAdapter(regionAdapter);
			}
			departmentInput.setThreshold(1);
			departmentInput.requestFocus();

			departmentInput.setOnItemClickListener(new CityClickListener(this));
		} else {
			TextView textViewState = findViewById(R.id.etat_naissance);
			textViewState.setVisibility(View.VISIBLE);
			stateInput = findViewById(R.id.etat);
			stateInput.setVisibility(View.VISIBLE);
			stateInput.setFocusable(true);

			// AutoCompleteTextView for state
			List<String> allRegions = atlasDatabase.getRegions(countryCode);
			if (regionAdapter != null) {
				regionAdapter.clear();
				for (int i = 0; i < allRegions.size(); i++) {
					regionAdapter.add(allRegions.get(i));
				}
				regionAdapter.setNotifyOnChange(true);
			} else {
				regionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, allRegions);
				stateInput.setAdapter(regionAdapter);
			}
			stateInput.setThreshold(1);
			stateInput.requestFocus();
			stateInput.setOnItemClickListener(new BirthPlaceClickListener(this, 2));
		}
	}

	/**
	 * Fills the city suggestions from the atlas for the current country and state.
	 */
	public final void setupCitySuggestions() {
		if (cityList == null) {
			cityList = (ArrayList) atlasDatabase.getCities(countryCode, stateCode);
			// On the first call an empty or null result returns early, leaving cityList null so
			// the next call takes this branch again.
			if (cityList == null || cityList.isEmpty()) return;

			if (cityAdapter == null) {
				cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cityList);
				cityInput.setAdapter(cityAdapter);
			} else {
				cityAdapter.clear();
				for (int i = 0; i < cityList.size(); i++)
					cityAdapter.add((String) cityList.get(i));
				cityAdapter.setNotifyOnChange(true);
			}
			// City suggestions start after two characters, and the item listener is attached only
			// on this first filled call.
			cityInput.setThreshold(2);
			cityInput.setOnItemClickListener(new BirthPlaceClickListener(this, 1));
		} else {
			// Later calls refetch for the current codes and refill the existing adapter, keeping
			// the listener already attached.
			cityList = (ArrayList) atlasDatabase.getCities(countryCode, stateCode);
			if (cityAdapter == null) {
				cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cityList);
				cityInput.setAdapter(cityAdapter);
			} else {
				cityAdapter.clear();
				for (int i = 0; i < cityList.size(); i++) {
					cityAdapter.add((String) cityList.get(i));
				}
				cityAdapter.setNotifyOnChange(true);
			}
		}
	}

	/**
	 * With mode 0 the form cannot be left without a valid native, which is saved and returned with
	 * returnCode 2. With mode above 0 it finishes with empty values, id -1 and returnCode 1.
	 */
	@Override
	public final void onBackPressed() {
		if (mode == 0) {
			// Unlike submitForm, there is no second confirmation and no dst lookup, so the offsets
			// saved are those already held.
			if (!validateForm()) { return; }
			SharedPreferences.Editor editor = preferences.edit();
			if (firstName.equals("KRON1950")) {
				firstName = "Pierre-Louis";
				int achats = preferences.getInt("achats", 0);
				achats += 5;
				editor.putInt("achats", achats);
				editor.apply();
				Toast.makeText(getBaseContext(), "New first name.", Toast.LENGTH_LONG)
						.show();
				firstNameInput.setText("");
				firstNameInput.requestFocus();
				return;
			}

			String chaine = String.format(Locale.ENGLISH, "%s:%d%02d%02d:%d", firstName, birthYear, birthMonth, birthDay,
					userId);
			editor.putString("natif", chaine);
			editor.putLong("no_user", userId);
			editor.apply();
			saveNativeUser();

			Intent returnIntent = new Intent();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// android.os.Build.VERSION_CODES.O
				returnIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				returnIntent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			returnIntent.putExtra("returnCode", 2);
			returnIntent.putExtra("prenom", firstName);
			returnIntent.putExtra("date_naissance", birthDate);
			returnIntent.putExtra("sexe", gender);
			returnIntent.putExtra("type_natif", nativeType);
			returnIntent.putExtra("id", userId);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			return;

		} else if (mode > 0) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("returnCode", 1);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// android.os.Build.VERSION_CODES.O
				returnIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				returnIntent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			returnIntent.putExtra("prenom", "");
			returnIntent.putExtra("date_naissance", "");
			returnIntent.putExtra("sexe", "");
			returnIntent.putExtra("type_natif", nativeType);
			returnIntent.putExtra("id", -1);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
		// Reached only when mode is not 0; every mode 0 path returns earlier.
		super.onBackPressed();
	}

	@Override
	public final void onRestoreInstanceState(Bundle b) {
		super.onRestoreInstanceState(b);

		// formulaire holds the value written by Strings.encodeState and is decoded by indexing
		// Strings.formStates(). A bundle without it yields 0 and uses index 0.
		int state = b.getInt("formulaire");
		formState = Strings.formStates()[state];
		String text = b.getString("prenom");
		if (text != null && text.length() > 0) {
			firstName = text;
			firstNameInput.setText(firstName);
		}
		text = b.getString("sexe");
		if (text != null && text.length() > 0) {
			gender = text;
			genderGroup = findViewById(R.id.Genre);
			if (gender.compareTo("F") == 0) genderGroup.check(R.id.radio_feminin);
			else genderGroup.check(R.id.radio_masculin);
		}
		// Only positive values replace the current fields, so a saved hour or minute of 0 or -1 is
		// not restored. The time text is written only when hour or minute is positive.
		int value = b.getInt("J");
		if (value > 0) birthDay = value;
		value = b.getInt("M");
		if (value > 0) birthMonth = value;
		value = b.getInt("A");
		if (value > 0) birthYear = value;
		if (birthDay > 0 && birthMonth > 0 && birthYear > 0) {
			String dateString =
					String.format(Locale.ENGLISH, "%02d/%02d/%d", birthMonth, birthDay, birthYear);
			dateInput.setText(dateString);
		}
		value = b.getInt("HE");
		if (value > 0) birthHour = value;
		value = b.getInt("MI");
		if (value > 0) birthMinute = value;
		if (birthHour > 0 || birthMinute > 0) timeInput.setText(String.format(Locale.ENGLISH, "%02d:%02d", birthHour,
				birthMinute));

		text = b.getString("pays");
		if (text != null && text.length() > 0) {
			birthCountryName = text;
			countryCode = b.getString("code_pays");
			countryInput.setText(birthCountryName);
		}
		withState = b.getBoolean("avec_etat");
		text = b.getString("etat");
		if (text != null && text.length() > 0) {
			stateName = text;
			stateInput.setText(stateName);
			stateCode = b.getString("code_etat");
			// For France the department field shows only the code, while the state field also
			// receives the name.
			if (countryCode.compareTo("FR") == 0) {
				TextView tv_etat = findViewById(R.id.dept_naissance);
				tv_etat.setVisibility(View.VISIBLE);
				departmentInput.setVisibility(View.VISIBLE);
				departmentInput.setText(stateCode);
			} else {
				TextView tv_etat = findViewById(R.id.etat_naissance);
				tv_etat.setVisibility(View.VISIBLE);
				stateInput = findViewById(R.id.etat);
				stateInput.setVisibility(View.VISIBLE);
				stateInput.setText(stateName);
			}
		} else if (withState) {
			setupStateSuggestions();
			return;
		}

		text = b.getString("ville");
		if (text != null && text.length() > 0) {
			cityName = text;
			cityInput.setText(cityName);
			// okButton was looked up in onCreate, which runs before this method.
			okButton.setVisibility(View.VISIBLE);
		} else {
			setupCitySuggestions();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle savedInstanceState) {
		// While formState is still 1 nothing is saved, so a later restore reads defaults: 0 for
		// the ints and null for the strings.
		if (formState != 1) {
			savedInstanceState.putInt("formulaire", Strings.encodeState(formState));
			savedInstanceState.putString("prenom", firstName);
			savedInstanceState.putString("sexe", gender);
			savedInstanceState.putInt("J", birthDay);
			savedInstanceState.putInt("M", birthMonth);
			savedInstanceState.putInt("A", birthYear);
			savedInstanceState.putInt("HE", birthHour);
			savedInstanceState.putInt("MI", birthMinute);
			savedInstanceState.putString("pays", birthCountryName);
			savedInstanceState.putString("code_pays", countryCode);
			savedInstanceState.putBoolean("avec_etat", withState);
			savedInstanceState.putString("etat", stateName);
			savedInstanceState.putString("code_etat", stateCode);
			savedInstanceState.putString("ville", cityName);
			savedInstanceState.putLong("id", userId);
		}
		super.onSaveInstanceState(savedInstanceState);
	}
}
