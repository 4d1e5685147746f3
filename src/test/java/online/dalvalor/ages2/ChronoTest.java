/*
 * Checks the chronocrates page that MainActivity shows in a WebView. Each test saves a birth
 * record, starts on it and selects the drawer item. It then queries the JavaScript bridge given to
 * the page and compares its day, month, year, slot texts and aspect texts with the chart's own
 * data. The rating-prompt test follows the same visit path while editing the apprater preferences
 * that decide when the prompt appears.
 */
package online.dalvalor.ages2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import texts.AspectTextLookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chronocrates page, reached through the drawer on a saved record, and its rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class ChronoTest {

    /** The planet of each page slot (Moon, Mercury, Venus, Sun, Mars, Jupiter, Saturn). */
    static final int[] SLOT_PLANETS = {1, 2, 3, 0, 4, 5, 6};
    /**
     * Two-letter planet codes indexed by the planet numbers used in SLOT_PLANETS, so
     * CODES[SLOT_PLANETS[0]] is "LU". They build the aspect lookup keys.
     */
    static final String[] CODES = {"SO", "LU", "ME", "VE", "MA", "JU", "SA"};

    /** Saves a record born in Lyon on 12 April 1985 at 14:30, makes it current and starts the app. */
    static MainActivity start(String firstName, String sex) {
        return Records.start(Records.save(firstName, sex, "1985-04-12", "1430", "", 45.75, 4.85, -1, -1), 0);
    }

    /** Opens the page from the drawer and returns the bridge the page reads. */
    static MainActivity.JsBridge visit(MainActivity activity) {
        // Calling the listener directly skips the drawer's own tap handling. idle then runs what
        // the selection posted, before the WebView is inspected.
        activity.onNavigationItemSelected(activity.navMenu.findItem(R.id.nav_chrono));
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.chrono);
        assertEquals("file:///android_asset/chronocrates.html", shadowOf(web).getLastLoadedUrl());
        // The bridge is the object registered on the WebView under the name Android.
        return (MainActivity.JsBridge) shadowOf(web).getJavascriptInterface("Android");
    }

    @Test
    public void pageServesTheRecordsPersonalizedTexts() {
        MainActivity.JsBridge bridge = visit(start("Paul", "H"));
        // Day, month and year come from the saved date 1985-04-12.
        assertEquals(12, bridge.getJn());
        assertEquals(4, bridge.getMn());
        assertEquals(1985, bridge.getAn());
        // Slots follow the ages of life: Moon first, the Sun fourth, Saturn last.
        assertTrue(bridge.getTexte(1).contains("The Moon governs"));
        assertTrue(bridge.getTexte(4).contains("the Sun rules"));
        assertTrue(bridge.getTexte(7).contains("Saturn"));
        for (int i = 1; i <= 7; i++) {
            String text = bridge.getTexte(i);
            assertTrue(text, text.contains("Paul"));
            // No PRENOM placeholder may survive, nor any unresolved letter/letter alternative. The
            // (?s) flag lets the pattern look across line breaks.
            assertFalse(text, text.contains("PRENOM") || text.matches("(?s).*[A-Za-z]/[A-Za-z].*"));
        }
        assertTrue(bridge.getTexte(1).contains("He needs protection"));
        assertTrue(bridge.getTexte(1).contains("of his whole life"));

        // A second record of the other sex must change both the name and the gendered words.
        bridge = visit(start("Anne", "F"));
        String moon = bridge.getTexte(1);
        assertTrue(moon.contains("Anne") && !moon.contains("Paul"));
        assertTrue(moon.contains("She needs protection"));
        assertTrue(moon.contains("of her whole life"));
    }

    @Test
    public void aspectTextsFollowTheChartsAspects() {
        MainActivity activity = start("Paul", "H");
        MainActivity.JsBridge bridge = visit(activity);
        AspectTextLookup lookup = new AspectTextLookup(activity);
        int shown = 0;
        for (int slot = 0; slot < 7; slot++) {
            int p = SLOT_PLANETS[slot];
            // Slots are 0-based in this loop but 1-based for the bridge.
            String texts = bridge.getTextesAspectsChronocrate(slot + 1);
            assertTrue(texts, texts.isEmpty() || texts.startsWith("<blockquote class='aspects'>"));
            for (int b = 0; b < 7; b++) {
                if (b == p) continue;
                // getAspect's value picks the expected text. A value of 1 must show only the "+"
                // text, 2 only the "-" text, and any other value neither. For the Moon against the
                // Sun the keys are LU+SO and LU-SO.
                int aspect = activity.getAspect(p, b);
                for (int sign = 1; sign <= 2; sign++) {
                    String key = CODES[p] + (sign == 1 ? "+" : "-") + CODES[b];
                    // Texts are compared after the same personalization the page gets, so the
                    // first name is already filled in.
                    String text = activity.personalizeText(lookup.lookup(key));
                    assertEquals(key + " in slot " + (slot + 1), aspect == sign, texts.contains(text));
                }
                if (aspect > 0) shown++;
            }
        }
        // Counting the shown aspects keeps the check from passing on a chart that has none.
        assertTrue("the chart has aspects among the seven planets", shown > 0);
    }

    @Test
    public void ratingPromptComesOnTheThirdVisitAfterFiveDaysUntilNever() {
        MainActivity activity = start("Paul", "H");
        SharedPreferences rater = activity.getSharedPreferences("apprater", 0);
        // 6 × 86 400 000 ms puts the first launch six days back, past the five-day threshold.
        long sixDaysAgo = System.currentTimeMillis() - 6 * 86400000L;
        // Three visits within five days: no prompt.
        visit(activity);
        visit(activity);
        visit(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Five days gone but only two visits: no prompt; the third brings it.
        rater.edit().clear().commit();
        // The preferences were just cleared, so this visit begins a new count. Its first-launch
        // date is then moved six days back.
        visit(activity);
        rater.edit().putLong("date_firstlaunch", sixDaysAgo).commit();
        visit(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        visit(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // "Rate it" opens the store's page.
        shadowOf(activity).clearNextStartedActivities();
        dialog.findViewById(R.id.bt_rater1).performClick();
        // Earlier started activities were cleared just before the click, so the one read here is
        // the store's.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=online.dalvalor.ages2", store.getDataString());
        assertFalse(dialog.isShowing());

        // "Later" only closes it: the next visit asks again.
        visit(activity);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.bt_rater2).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(rater.getBoolean("dontshowagain", false));

        // "Never" closes it for good.
        visit(activity);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog object shows that this visit built a new prompt.
        assertTrue(last != dialog && last.isShowing());
        last.findViewById(R.id.bt_rater3).performClick();
        assertFalse(last.isShowing());
        assertTrue(rater.getBoolean("dontshowagain", false));
        visit(activity);
        visit(activity);
        // After Never, later visits build no dialog, so the latest one is still the dismissed
        // prompt.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
