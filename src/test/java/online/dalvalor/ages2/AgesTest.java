/*
 * Drives the ages page end to end under Robolectric. openAges saves a birth record, starts the
 * activity with a purchase count and selects the ages menu item. The tests then read rows from the
 * adapter and compare them with the ages table, expected dates and natal notes, the locked text
 * shown without purchase, and the one-open-group rule. Rows are built through getChildView, so
 * each check sees the text and visibility the adapter sets.
 */
package online.dalvalor.ages2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import database.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class AgesTest {
    /**
     * Icons by planet code: planete 5 is the first entry, so ICONS[planete − 5] is the expected
     * image.
     */
    private static final int[] ICONS = {R.mipmap.jupiter, R.mipmap.saturne, R.mipmap.uranus,
            R.mipmap.neptune, R.mipmap.pluton};

    /** Saves Paul, born on the date ("yyyy-mm-dd") at 12:00 in Paris, as the current record and opens the ages. */
    private MainActivity openAges(String date, int purchases) {
        // purchases goes to Records.start; with 0, groups from the fourth on are locked, and with
        // 1 all stay open.
        MainActivity activity = Records.start(Records.save("Paul", "H", date, "1200", "", 48.85, 2.35, -1, -1), purchases);
        activity.onNavigationItemSelected(activity.navMenu.findItem(R.id.nav_ages));
        return activity;
    }

    private static View child(MainActivity a, int group, int child) {
        // A null convertView makes the adapter build a fresh row on each call.
        return a.agesAdapter.getChildView(group, child, false, null, a.expandableList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Title shown in the row ("➽ title") to its ages row: planete, tranche. */
    private static Map<String, int[]> agesRows(Context ctx) {
        Map<String, int[]> rows = new HashMap<>();
        DatabaseHelper db = new DatabaseHelper(ctx);
        // Only rows with planete above 0, keyed by the displayed title, so rows sharing a title
        // collapse into one entry.
        Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT title, planete, tranche FROM ages WHERE planete > ?", new String[]{"0"});
        while (c.moveToNext()) rows.put("\u27bd " + c.getString(0), new int[]{c.getInt(1), c.getInt(2)});
        c.close();
        db.close();
        return rows;
    }

    @Test
    public void agesItemListsThirteenGroupsOfPersonalizedPeriods() {
        MainActivity a = openAges("1985-05-25", 1);
        // Loading has finished: the progress view is gone and the list is shown.
        assertEquals(View.GONE, a.findViewById(R.id.progres).getVisibility());
        assertEquals(View.VISIBLE, a.expandableList.getVisibility());
        String[] names = a.getResources().getStringArray(R.array.ages);
        assertEquals(13, a.agesAdapter.getGroupCount());
        Map<String, int[]> rows = agesRows(a);
        int shown = 0;
        for (int g = 0; g < 13; g++) {
            assertEquals(names[g], a.agesAdapter.getGroup(g));
            assertTrue("group " + g + " is empty", a.agesAdapter.getChildrenCount(g) > 0);
            for (int c = 0; c < a.agesAdapter.getChildrenCount(g); c++, shown++) {
                View row = child(a, g, c);
                // Each row's title must exist in the table, with the row's group as its tranche.
                int[] expected = rows.get(text(row, R.id.nom_transit));
                assertEquals(g, expected[1]);
                ImageView icon = row.findViewById(R.id.img_planete);
                // getCreatedFromResId gives the resource the drawable was loaded from.
                assertEquals(ICONS[expected[0] - 5], shadowOf(icon.getDrawable()).getCreatedFromResId());
                String body = text(row, R.id.texte_transit);
                // Neither the PRENOM marker nor a '/' may remain in the shown text.
                assertFalse(body, body.contains("PRENOM") || body.contains("/"));
            }
        }
        // The number of rows shown equals the number of table rows with a planet.
        assertEquals(rows.size(), shown);
        // Tranche 0, first row: PRENOM is the first name, the placeholders take gender "H".
        assertEquals("Paul discovers that the world is larger than the family circle. He asks endless"
                + " questions and wants to try everything. Encourage his curiosity while giving it a frame.",
                text(child(a, 0, 0), R.id.texte_transit));
    }

    /** The row of the given title in a group. */
    private static View row(MainActivity a, int group, String title) {
        for (int c = 0; c < a.agesAdapter.getChildrenCount(group); c++) {
            View row = child(a, group, c);
            if (text(row, R.id.nom_transit).equals("\u27bd " + title)) return row;
        }
        throw new AssertionError(title + " not in group " + group);
    }

    @Test
    public void periodsShowDatesFromBirthAndNatalNotes() {
        MainActivity a = openAges("1985-05-25", 1);
        // Jupiter return, 11:7:10 to 12:1:10 after 25/05/1985: 35/12/1996 is 01/04/1997 and
        // 35/06/1997 is 07/05/1997 (dates are month/day/year).
        View jupiter = row(a, 1, "First Jupiter return");
        assertEquals("From 01/04/1997 till 07/05/1997 (11 years and 7 months - 12 years and 1 months)",
                text(jupiter, R.id.date_transit));
        // texte_tech shows the technique in brackets.
        assertEquals("[Jupiter conjunction natal Jupiter, return 1]", text(jupiter, R.id.texte_tech));
        // The chart has Mercury square Jupiter (a trine and a sextile from Mars and Venus don't count).
        assertEquals("\u25bc PERSONNEL : \n\u2022 Natal Mercury: Paul learns fast and loves books, languages and travels.",
                text(jupiter, R.id.texte_radix).trim());
        // Sun quincunx, Moon square and Mars sesquiquadrate Pluto: three notes, in radix order.
        String pluto = text(row(a, 5, "Pluto square"), R.id.texte_radix);
        // (?s) lets .* cross the newlines between notes, and the pattern requires the order Sun,
        // Moon, Mars.
        assertTrue(pluto, pluto.matches("(?s).*Natal Sun: Paul faces .* his place .*Natal Moon: .*Natal Mars: Paul's will .* he must .*"));
        // Mercury squares Jupiter too, but the natal table has no text for the waxing square.
        assertEquals(View.GONE, row(a, 0, "First Jupiter square").findViewById(R.id.texte_radix).getVisibility());
    }

    @Test
    public void periodsReachingFebruaryOfALeapYearKeepItsTwentyNinthDay() {
        // Born 19/07/1972: 11:7:10 later is 29/02/1984 (11:7 lands in month 14 of 1983).
        MainActivity a = openAges("1972-07-19", 1);
        // Month/day/year format, so 02/29/1984 shows the leap day kept.
        assertTrue(text(row(a, 1, "First Jupiter return"), R.id.date_transit).startsWith("From 02/29/1984 till 08/29/1984"));
    }

    @Test
    public void withoutPurchaseGroupsFromTheFourthKeepTheirFirstSentence() {
        MainActivity a = openAges("1985-05-25", 0);
        // must_buy is the notice appended to locked text.
        String buy = a.getString(R.string.must_buy);
        int lockedNotes = 0;
        for (int g = 0; g < 13; g++) {
            for (int c = 0; c < a.agesAdapter.getChildrenCount(g); c++) {
                View row = child(a, g, c);
                String body = text(row, R.id.texte_transit);
                // Groups 0 to 2 stay open: no notice and more than one sentence, counting
                // sentences by splitting on ". ".
                if (g < 3) {
                    assertFalse(body, body.contains(buy));
                    assertTrue(body, body.trim().split("\\. ").length > 1);
                } else {
                    // Locked groups show exactly one sentence, then ".../..." and the notice.
                    assertTrue(body, body.contains(".../...") && body.contains(buy));
                    assertEquals(body, 1, body.substring(0, body.indexOf(".../...")).trim().split("\\. ").length);
                }
                String note = text(row, R.id.texte_radix);
                // A personal note shrinks to an ellipsis.
                if (g >= 3 && note.length() > 0) {
                    assertEquals(".../...", note.trim());
                    lockedNotes++;
                }
            }
        }
        // Saturn return, Pluto square, Neptune square and Uranus opposition have notes.
        assertEquals(4, lockedNotes);
    }

    @Test
    public void openingAGroupClosesTheOneOpenBefore() {
        MainActivity a = openAges("1985-05-25", 0);
        ExpandableListView list = a.expandableList;
        clickGroup(list, 0);
        assertTrue(list.isGroupExpanded(0));
        clickGroup(list, 2);
        assertTrue(list.isGroupExpanded(2));
        assertFalse(list.isGroupExpanded(0));
        // expandedGroup records which group is open.
        assertEquals(2, a.expandedGroup);
        // A second click on the open group collapses it.
        clickGroup(list, 2);
        assertFalse(list.isGroupExpanded(2));
    }

    private static void clickGroup(ExpandableListView list, int group) {
        // Converts the group number to its flat position, which performItemClick needs; the group
        // view, that position and id = group then go through the list's click handling as a tap
        // would.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getExpandableListAdapter().getGroupView(group, false, null, list), flat, group);
    }
}
