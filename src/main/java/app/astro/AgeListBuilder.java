/*
 * Builds the dated list of life periods for one chart. The constructor reads each ages row with a
 * positive planet, in tranche order, and shifts the row's year:month:day start and end offsets
 * onto the birth date held in profile to make a date-range label. For each row it also gathers
 * natal texts for the aspects that the profile's AspectList reports. It passes both the row text
 * and the gathered note through personalize, then stores an AgeRecord. All work runs synchronously
 * in the constructor, and computed turns true only after every row is stored.
 */
package app.astro;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import database.DatabaseHelper;
import online.dalvalor.ages2.R;

/**
 * Computes the "Ages" (life-period) list.
 *
 * <p>The constructor fills {@link #ages} with {@link AgeRecord} rows (dates, titles,
 * descriptions, and the personalized texts).</p>
 */
public final class AgeListBuilder {
    public final Context context;
    /**
     * Filled in cursor order, so tranche ascending; it stays empty if the ages query returns no
     * rows.
     */
    public final ArrayList<AgeRecord> ages;
    /**
     * Set only as the constructor's last step, after every row is stored and the status view is
     * hidden.
     */
    public boolean computed;
    public final TextView statusView;
    /**
     * Supplies the birth date, first name, gender and aspect list used to adjust every row.
     */
    public final ChartState profile;

    /**
     * Shows the "compute" status, then populates {@link #ages} from the ages table, adding
     * the personal texts of the natal table for the matching aspects and personalizing the
     * texts. Marks completion and hides the status view before returning.
     */
    public AgeListBuilder(Context context, TextView statusView, ChartState profile) {
        this.context = context;
        this.computed = false;
        this.statusView = statusView;
        this.profile = profile;
        this.ages = new ArrayList<AgeRecord>();
        // Shown while the rows are built, and gone once all are.
        statusView.setVisibility(View.VISIBLE);
        String label = context.getResources().getText(R.string.compute).toString();
        statusView.setText(label);
        DatabaseHelper db = new DatabaseHelper(context);
        SQLiteDatabase database = db.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("ages");
        // The selection skips rows whose planete is 0 or less, and the sort by tranche fixes the
        // order of the list.
        Cursor cursor = qb.query(database, new String[]{"planete", "aspect", "cycle", "tranche", "age_debut", "age_fin", "title", "technique", "texte"}, "planete > 0", null, null, null, "tranche ASC");

        while (cursor.moveToNext()) {
            String age_debut;
            String age_fin;
            String personalNote = "";
            String title;
            String technique;
            String age_desc;
            // planete, cycle and tranche go through parseIntOrZero, so a null or non-numeric value
            // becomes 0; aspect is read as a plain int.
            int planet = this.parseIntOrZero(cursor.getString(cursor.getColumnIndexOrThrow("planete")));
            int aspectType = cursor.getInt(cursor.getColumnIndexOrThrow("aspect"));
            int cycle = parseIntOrZero(cursor.getString(cursor.getColumnIndexOrThrow("cycle")));
            int tranche = this.parseIntOrZero(cursor.getString(cursor.getColumnIndexOrThrow("tranche")));
            // age_debut and age_fin are year:month:day offsets from birth; each must hold three
            // numeric parts, otherwise Integer.parseInt or the array index throws out of the
            // constructor.
            String[] parts = cursor.getString(cursor.getColumnIndexOrThrow("age_debut")).split(":");
            int age_debut_y = Integer.parseInt(parts[0]);
            int age_debut_m = Integer.parseInt(parts[1]);
            int age_debut_d = Integer.parseInt(parts[2]);
            parts = cursor.getString(cursor.getColumnIndexOrThrow("age_fin")).split(":");
            int age_fin_y = Integer.parseInt(parts[0]);
            int age_fin_m = Integer.parseInt(parts[1]);
            int age_fin_d = Integer.parseInt(parts[2]);
            int day = this.profile.day;
            int month = this.profile.month;
            int year = this.profile.year;
            // February is 28 here; the leap day is added separately from startLeap or endLeap.
            int[] daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            // Offsets are added field by field, then normalised: months above 12 roll into years,
            // and one month's length is taken off when the day overflows. Example: birth
            // 28/01/2000 plus 29:1:3 gives day 31, month 2, year 2029; 2029 is not leap, so 31
            // exceeds 28 and becomes day 3 of month 3.
            int startDay = day + age_debut_d;
            int startMonth = age_debut_m + month;
            int startYear = age_debut_y + year;
            int startLeap = 0;
            // A loop rather than a single check, so month sums past 24 also reduce to 1..12.
            while(startMonth > 12) {
                startMonth -= 12;
                ++startYear;
            }

            // Gregorian leap rule, checked on the year after the month rollover, since that is the
            // year the February in question falls in.
            if(startYear % 4 == 0 && startYear % 100 != 0 || startYear % 400 == 0) {
                ++startLeap;
            }

            // Only one month's length is subtracted, and the leap day counts only when the
            // overflowing month is February.
            if(startDay > daysInMonth[startMonth - 1] + (startMonth == 2 ? startLeap : 0)) {
                startDay = startMonth == 2 ? startDay - daysInMonth[startMonth - 1] - startLeap : startDay - daysInMonth[startMonth - 1];
                ++startMonth;
                // Passing December here moves the date into January of the next year.
                if(startMonth > 12) {
                    startMonth -= 12;
                    ++startYear;
                }
            }

            // Same normalisation as the start date, applied to the age_fin offset.
            int endDay = day + age_fin_d;
            int endMonth = month + age_fin_m;
            int endYear = year + age_fin_y;
            int endLeap = 0;
            while(endMonth > 12) {
                endMonth -= 12;
                ++endYear;
            }

            if(endYear % 4 == 0 && endYear % 100 != 0 || endYear % 400 == 0) {
                ++endLeap;
            }

            if(endDay > daysInMonth[endMonth - 1] + (endMonth == 2 ? endLeap : 0)) {
                endDay = endMonth == 2 ? endDay - daysInMonth[endMonth - 1] - endLeap : endDay - daysInMonth[endMonth - 1];
                ++endMonth;
                if(endMonth > 12) {
                    endMonth -= 12;
                    ++endYear;
                }
            }

            // The labels name only the years and months of the offset; the day part shifts the
            // dates but is not shown.
            if(age_debut_m != 0) {
                age_debut = String.format(Locale.ENGLISH, "%d years and %d months", age_debut_y, age_debut_m);
            } else {
                age_debut = String.format(Locale.ENGLISH, "%d years", age_debut_y);
            }

            if(age_fin_m != 0) {
                age_fin = String.format(Locale.ENGLISH, "%d years and %d months", age_fin_y, age_fin_m);
            } else {
                age_fin = String.format(Locale.ENGLISH, "%d years", age_fin_y);
            }

            // Dates print month first and zero-padded, e.g. "From 03/03/2029 till 03/03/2039 (29
            // years and 1 months - 39 years and 1 months)" for offsets 29:1:3 and 39:1:3 from
            // 28/01/2000.
            String dates = String.format(Locale.ENGLISH, "From %02d/%02d/%d till %02d/%02d/%d (%s - %s)", startMonth, startDay, startYear, endMonth, endDay, endYear, age_debut, age_fin);
            title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            technique = cursor.getString(cursor.getColumnIndexOrThrow("technique"));
            age_desc = cursor.getString(cursor.getColumnIndexOrThrow("texte"));
            // The row text is personalised on its own; the personal note is personalised
            // separately once it is assembled.
            age_desc = this.personalize(age_desc);
            // A separate connection is opened for each ages row for the natal lookups, and it is
            // closed after the radix loop.
            DatabaseHelper persDb = new DatabaseHelper(this.context);
            SQLiteDatabase database_pers = persDb.getReadableDatabase();
            SQLiteQueryBuilder qb_pers = new SQLiteQueryBuilder();
            // The header is kept only if at least one natal text is found; matched texts are
            // appended straight after it with no separator.
            StringBuilder personalText = new StringBuilder("▼ PERSONNEL :\n");
            int personalTextsFound = 0;

            // Each radix index from 0 to 4 is looked up against this row's planet; findAspect
            // matches the pair in either order and returns 0 when none is stored.
            for(int radix = 0; radix < 5; ++radix) {
                int radixAspect = this.profile.aspects.findAspect(radix, planet);
                boolean isValid = false;
                // Only aspect codes 1, 3, 5, 6, 9 and 11 lead to a natal query; 0 and any other
                // code, including negated values that AspectList can hold, are skipped.
                if(radixAspect == 1) {
                    isValid = true;
                } else if(radixAspect == 3) {
                    isValid = true;
                } else if(radixAspect == 6) {
                    isValid = true;
                } else if(radixAspect == 5) {
                    isValid = true;
                } else if(radixAspect == 9) {
                    isValid = true;
                } else if(radixAspect == 11) {
                    isValid = true;
                }

                if(isValid) {
                    qb_pers.setTables("natal");
                    // The natal row must match the radix, the planet, and this ages row's aspect
                    // and cycle; only the first matching row's text is used.
                    String where = String.format(Locale.ENGLISH, "radix='%d' AND planete='%d' AND aspect='%d' AND cycle='%d'", radix, planet, aspectType, cycle);
                    Cursor cursor_pers = qb_pers.query(database_pers, new String[]{"texte"}, where, null, null, null, null);
                    if(cursor_pers.moveToFirst()) {
                        String sdesc = cursor_pers.getString(cursor_pers.getColumnIndexOrThrow("texte"));
                        // PRENOM is replaced here, and personalize later runs again on the whole
                        // note, which also handles the gender placeholders.
                        if(sdesc.contains("PRENOM")) {
                            Pattern p = Pattern.compile("PRENOM");
                            Matcher m = p.matcher(sdesc);
                            sdesc = m.replaceAll(this.profile.firstName);
                        }

                        ++personalTextsFound;
                        personalText.append(sdesc);
                    }
                    // Closed whether or not a row matched, since each radix opens its own cursor.
                    cursor_pers.close();
                }
            }

            database_pers.close();
            persDb.close();
            // With no match, personalNote stays empty, so the record gets no personal text.
            if(personalTextsFound > 0) {
                personalNote = personalText.toString();
            }

            if(personalNote.length() > 0) {
                personalNote = this.personalize(personalNote);
            }

            // tranche is stored as parsed, so a value that failed to parse appears as 0.
            this.ages.add(new AgeRecord(dates, planet, tranche, title, technique, age_desc, personalNote));
        }

        // Cleanup and the status change come only after every row is built, and computed is set
        // last.
        cursor.close();
        database.close();
        this.statusView.setVisibility(View.GONE);
        this.computed = true;
    }

    /** Replaces the first-name and he/she-style placeholders in a text using {@link #profile}. */
    public final String personalize(String text) {
        // Each placeholder is checked with contains before its pattern is compiled, so text
        // without it passes through unchanged. The patterns hold no regex metacharacters, so they
        // match literally and case-sensitively.
        String sdesc = text;
        String personalite = "";

        Pattern p;
        Matcher m;
        // profile.firstName is passed to replaceAll as a replacement, so a '$' or '\' in it is
        // treated as a group reference, not copied.
        if (sdesc.contains("PRENOM")) {
            p = Pattern.compile("PRENOM");
            m = p.matcher(sdesc);
            sdesc = m.replaceAll(this.profile.firstName);
        }

        if (sdesc.contains("he/she")) {
            // gender "H" selects the masculine forms; any other value selects the feminine
            // ones. Matching is case-sensitive, so e.g. "HIS/HER" stays as it is.
            if (this.profile.gender.equals("H")) {
                personalite = "he";
            } else {
                personalite = "she";
            }

            p = Pattern.compile("he/she");
            m = p.matcher(sdesc);
            sdesc = m.replaceAll(personalite);
        }

        // The capitalised variant is handled on its own, so sentence-initial forms keep their
        // capital.
        if (sdesc.contains("He/She")) {
            if (this.profile.gender.equals("H")) {
                personalite = "He";
            } else {
                personalite = "She";
            }

            p = Pattern.compile("He/She");
            m = p.matcher(sdesc);
            sdesc = m.replaceAll(personalite);
        }

        // The spaced form is a separate literal, because the unspaced pattern below does not match
        // "him / her".
        if (sdesc.contains("him / her")) {
            if (this.profile.gender.equals("H")) {
                personalite = "him";
            } else {
                personalite = "her";
            }

            p = Pattern.compile("him / her");
            m = p.matcher(sdesc);
            sdesc = m.replaceAll(personalite);
        }

        if (sdesc.contains("him/her")) {
            if (this.profile.gender.equals("H")) {
                personalite = "him";
            } else {
                personalite = "her";
            }

            p = Pattern.compile("him/her");
            m = p.matcher(sdesc);
            sdesc = m.replaceAll(personalite);
        }

        if (sdesc.contains("his/her")) {
            if (this.profile.gender.equals("H")) {
                personalite = "his";
            } else {
                personalite = "her";
            }

            p = Pattern.compile("his/her");
            m = p.matcher(sdesc);
            sdesc = m.replaceAll(personalite);
        }

        if (sdesc.contains("His/Her")) {
            if (this.profile.gender.equals("H")) {
                personalite = "His";
            } else {
                personalite = "Her";
            }

            p = Pattern.compile("His/Her");
            m = p.matcher(sdesc);
            sdesc = m.replaceAll(personalite);
        }

        // This does not overlap the shorter patterns above, since "himself/herself" contains
        // neither "him/her" nor "he/she".
        if (sdesc.contains("himself/herself")) {
            if (this.profile.gender.equals("H")) {
                personalite = "himself";
            } else {
                personalite = "herself";
            }

            p = Pattern.compile("himself/herself");
            m = p.matcher(sdesc);
            sdesc = m.replaceAll(personalite);
        }

        // Returns the input unchanged when no placeholder occurs; a null text throws at the first
        // contains.
        return sdesc;
    }

    /** Parses an integer, returning {@code 0} when the value is missing or invalid. */
    public final int parseIntOrZero(String value) {
        // Any exception yields 0, including NumberFormatException for null, blank, non-numeric or
        // out-of-int-range input such as "3000000000".
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
