/*
 * Robolectric tests of the technical report. visit opens it from the drawer, checks that the
 * report WebView loaded technique.html, and reads the HTML that the page would fetch from the
 * JavaScript bridge registered as Android. assertHas then matches regular expressions against that
 * HTML. One test builds its chart through ChartTest.start; the other saves a western record with
 * Records and starts the app on it.
 */
package online.dalvalor.ages2;

import android.os.Looper;
import android.webkit.WebView;

import app.astro.ChartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The technical report, opened from the drawer, as technique.html reads it through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class TechniqueTest {

    static String visit(MainActivity activity) {
        activity.onNavigationItemSelected(activity.navMenu.findItem(R.id.nav_tech));
        // idle runs everything the selection posted to the main looper, so the report has been
        // loaded before the WebView is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.tech);
        assertEquals("file:///android_asset/technique.html", shadowOf(web).getLastLoadedUrl());
        // The HTML comes from the bridge object itself, the one the page's script would call, so
        // the test can check the report without running any JavaScript.
        return ((MainActivity.JsBridge) shadowOf(web).getJavascriptInterface("Android")).getHtml();
    }

    static void assertHas(String html, String pattern) {
        // find rather than matches: the pattern may hit anywhere in the page, and the pattern
        // itself is the failure message.
        assertTrue(pattern, java.util.regex.Pattern.compile(pattern).matcher(html).find());
    }

    @Test
    public void reportShowsTheChart() {
        MainActivity activity = ChartTest.start("Alice");
        visit(activity);
        // A second visit still heads with the birth time (the phases have fields of their own).
        String html = visit(activity);
        assertTrue(html.contains("Alice born on 01/01/2000  12:00<br/>Ile-de-France (FR)"));
        // Planet rows: sign and house (the Sun just before the midheaven, Saturn retrograde in
        // the first house).
        assertHas(html, "<td>Sun</td><td>10°2\\d'</td><td>Capricorn</td><td>House IX</td>");
        assertHas(html, "<td>Moon</td><td>1\\d°\\d\\d'</td><td>Scorpio</td><td>House VII</td>");
        assertHas(html, "<td>Saturn</td><td>10°\\d\\d'</td><td>Taurus \\(retro\\)</td><td>House I</td>");
        // Houses: the ascendant in Aries holds Saturn alone.
        assertHas(html, "<td>House I</td><td>2\\d°\\d\\d'</td><td align='left'>Aries</td><td> \\(1 planet\\)</td>");
        // Aspects, a parallel among them.
        assertHas(html, "<td align='left'>Sun</td><td>sextile</td><td>Moon</td>");
        assertHas(html, "<td>Venus</td><td>parallel</td><td>Neptune</td>");
        // Distribution and cycles: a waning Moon, Mercury and Venus morning stars.
        assertTrue(html.contains("<td>FIRE</td>"));
        assertTrue(html.contains("Last Quarter Moon (24 days after the new moon)"));
        assertTrue(html.contains("Mercury prom\u00e9theus direct (morning star)"));
        assertTrue(html.contains("Venus lucifer direct (morning star)"));
        assertTrue(html.contains("4<sup>th</sup> quarter of the Sun-Mars cycle"));
    }

    @Test
    public void westernZoneAndEveningStarPastZeroAries() {
        // New York time (UT = local + 5) on 10 March 2023: the Sun at 19° Pisces, Venus at 14° Aries.
        MainActivity activity = Records.start(Records.save("Ann", "F", "2023-03-10", "0700", "", 40.71, -74.01, 5, 0), 0);
        String html = visit(activity);
        // The stored zone of 5 must read as UTC - 5 in the report.
        assertTrue(html.contains("Time zone: <b>UTC - 5</b>"));
        // Measured around the circle, Venus at 14° Aries (longitude 14) is 25° ahead of the Sun at
        // 19° Pisces (longitude 349), since 14 - 349 + 360 = 25, whereas the raw difference is
        // -335; the report must call Venus an evening star across that wrap.
        assertTrue(html.contains("Venus vesperus direct (evening star)"));
    }
}
