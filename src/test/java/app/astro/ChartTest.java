/*
 * Checks the chart computed for a Paris birth at J2000 against published planet longitudes, motion
 * signs, retrograde marks, Mercury's phase and aspect codes. It then checks the ascendant and
 * midheaven for Paris and Sydney against formulas worked in the test, and four intermediate cusps
 * against listed values. start saves and opens the record, and each test calls computeChart itself
 * after setting the birth data.
 */
package app.astro;


import birthdata.BirthRecord;
import online.dalvalor.ages2.MainActivity;
import online.dalvalor.ages2.Records;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chart computed by MainActivity.computeChart with ChartCalculator and HouseCalculator. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    /** Saves a record born in Paris on 1 January 2000 at 12:00 UT, makes it current and starts the app. */
    public static MainActivity start(String firstName) {
        return Records.start(Records.save(firstName, "F", "2000-01-01", "1200", "Ile-de-France", 48.85, 2.35, 0, 0), 0);
    }

    static double gap(double a, double b) {
        // IEEEremainder brings the difference into −180..180, so the gap wraps: 359.5 against 0.5
        // gives 1.0, not 359.
        return Math.abs(Math.IEEEremainder(a - b, 360.0));
    }

    @Test
    public void positionsAtJ2000MatchTheEphemeris() {
        MainActivity activity = start("Alice");
        activity.computeChart();
        ChartState chart = activity.chart;
        // Sun, Moon, Mercury .. Pluto at 2000-01-01 12:00 UT (published ephemeris).
        double[] expected = {280.4, 223.3, 271.9, 241.6, 327.9, 25.3, 40.4, 314.8, 303.2, 251.5};
        for (int i = 0; i <= 9; i++) {
            assertTrue("planet " + i + " at " + chart.planetLongitudes[i],
                    gap(chart.planetLongitudes[i], expected[i]) < 1.0);
        }
        // Saturn was retrograde that day, Mercury a direct morning star.
        assertTrue(chart.planetMotions[6] < 0.0);
        assertEquals(1, chart.planetIds[6]);
        assertEquals(0, chart.planetIds[2]);
        assertEquals(2, chart.mercuryPhase);
        // Venus (-18.4°) and Neptune (-19.2°) share their declination: their sextile is marked
        // parallel too; Venus and Jupiter (+8.6°) stay a plain biquintile.
        assertEquals(-2, chart.aspects.findAspect(3, 8));
        assertEquals(-2, chart.aspects.findAspect(8, 3));
        assertEquals(10, chart.aspects.findAspect(3, 5));
    }

    @Test
    public void ascendantAndMidheavenNorthAndSouth() {
        MainActivity activity = start("Alice");
        // Paris at 12:00 UT, and Sydney at 22:00 local time (UTC+10), the same instant.
        // Then houses XI, XII, II and III: Placidus cusps worked out by iteration for that time.
        double[][] places = {{48.85, 2.35, 12, 0, 302.5, 332.7, 61.8, 83.2},
                {-33.87, 151.21, 22, -10, 95.6, 120.0, 195.7, 228.1}};
        for (double[] place : places) {
            BirthRecord record = activity.birthData;
            record.latitude = place[0];
            record.longitude = place[1];
            record.birthHour = (int) place[2];
            record.dtu = place[3];
            activity.computeChart();
            // Standard formulas: local sidereal time at J2000.0 (UT 12:00 that day) plus the
            // longitude, then the ascendant and the midheaven for the mean obliquity.
            double ramc = Math.toRadians((18.697374558 + place[1] / 15.0) * 15.0);
            double eps = Math.toRadians(23.4393);
            double phi = Math.toRadians(place[0]);
            // atan2 can return negative angles; gap and the (asc + 360) % 360 below absorb that.
            double asc = Math.toDegrees(Math.atan2(Math.cos(ramc),
                    -(Math.sin(ramc) * Math.cos(eps) + Math.tan(phi) * Math.sin(eps))));
            double mc = Math.toDegrees(Math.atan2(Math.sin(ramc), Math.cos(ramc) * Math.cos(eps)));
            // cusps[0] is the ascendant and cusps[9] the midheaven, each within 2°.
            double[] cusps = activity.chart.houseCusps;
            assertTrue("ascendant " + cusps[0] + " for " + asc, gap(cusps[0], asc) < 2.0);
            assertTrue("midheaven " + cusps[9] + " for " + mc, gap(cusps[9], mc) < 2.0);
            assertEquals((int) ((asc + 360.0) % 360.0 / 30.0), activity.chart.cuspSigns[0]);
            // Indices of houses XI, XII, II and III in houseCusps, paired with place[4] to
            // place[7]; the message adds 1 to name the house.
            int[] houses = {10, 11, 1, 2};
            for (int h = 0; h < 4; h++) {
                assertTrue("house " + (houses[h] + 1) + " at " + cusps[houses[h]],
                        gap(cusps[houses[h]], place[4 + h]) < 2.0);
            }
        }
    }
}
