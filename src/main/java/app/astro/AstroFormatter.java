package app.astro;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

import online.dalvalor.ages2.R;

/**
 * Formats ChartState values into text and HTML rows. Several methods also write derived values
 * back into the chart.
 */
public final class AstroFormatter {

    // --- Chart reference ---
    public final ChartState chart;

    public final int screenWidthDp;

    // --- Resource arrays ---
    public final String[] planetNames;
    public final String[] signNames;
    public final String[] houseNames;
    public final String[] aspectNames;

    public final int[] aspectOrder = new int[] {4, 3, 2, 1, 0, 2, 3, 9, 5, 6, 7, 8};

    // =========================================================================
    // Constructor
    // =========================================================================

    public AstroFormatter(Context context, DisplayMetrics dm, ChartState state) {
        // Width in dp, truncated. For example, 1080 px at density 2.625 gives 411.
        this.screenWidthDp = (int) (dm.widthPixels / dm.density);
        this.chart = state;
        this.planetNames = context.getResources().getStringArray(R.array.planetes);
        this.signNames = context.getResources().getStringArray(R.array.signes);
        this.houseNames = context.getResources().getStringArray(R.array.maisons);
        this.aspectNames = context.getResources().getStringArray(R.array.aspects_planetes);
    }

    /**
     * Returns a one-line description: 1 = moon phase, 2 = Mercury status, 3 = Venus status.
     */
    public final String describeEvent(int eventType) {
        // Side effects: the status goes into chart.mercuryPhase or chart.venusPhase, and phase data
        // into chart.second and chart.moonPhase. An unknown eventType yields "". A status outside 1–4
        // yields the bare planet name.
        int phaseIndex;
        if (eventType != 1) {
            if (eventType != 2) {
                if (eventType == 3) {
                    chart.venusPhase = getPlanetStatus(3);
                    int status = chart.venusPhase;
                    return status != 1 ? status != 2 ? status != 3 ? status != 4 ? "\u2799 Venus " : "\u2799 Venus vesperus retrograde (evening star)" : "\u2799 Venus vesperus direct (evening star)" : "\u2799 Venus lucifer direct (morning star)" : "\u2799 Venus lucifer retrograde (morning star)";
                }
                return "";
            }
            chart.mercuryPhase = getPlanetStatus(2);
            int status2 = chart.mercuryPhase;
            return status2 != 1 ? status2 != 2 ? status2 != 3 ? status2 != 4 ? "\u2799 Mercury " : "\u2799 Mercury epimetheus retrograde (evening star)" : "\u2799 Mercury epimetheus direct (evening star)" : "\u2799 Mercury prom\u00e9theus direct (morning star)" : "\u2799 Mercury prometheus retrograde (morning star)";
        }
        String[] phaseNames = {
                "New Moon",
                "Waxing Crescent Moon",
                "First Quarter Moon",
                "Waxing Gibbous Moon",
                "Full Moon",
                "Waning Gibbous Moon",
                "Last Quarter Moon",
                "Dark Moon"
        };
        // Longitude at index 1 minus index 0, normalized into 0–360. For example, 10 − 350 = −340
        // becomes 20.
        double elongation = chart.planetLongitudes[1] - chart.planetLongitudes[0];
        if (elongation < 0.0d) {
            elongation += 360.0d;
        }
        // Day count at 12.5° per day, truncated. For example, 100° gives 8.
        chart.second = (int) (elongation / 12.5d);
        // Eight 45° bands choose the phase name; 315° and above falls to index 7.
        if (elongation < 45.0d) {
            phaseIndex = 0;
        } else if (elongation >= 45.0d && elongation < 90.0d) {
            phaseIndex = 1;
        } else if (elongation >= 90.0d && elongation < 135.0d) {
            phaseIndex = 2;
        } else if (elongation >= 135.0d && elongation < 180.0d) {
            phaseIndex = 3;
        } else if (elongation >= 180.0d && elongation < 225.0d) {
            phaseIndex = 4;
        } else if (elongation >= 225.0d && elongation < 270.0d) {
            phaseIndex = 5;
        } else {
            phaseIndex = elongation >= 270.0d && elongation < 315.0d ? 6 : 7;
        }
        chart.moonPhase = phaseIndex;
        StringBuilder sb = new StringBuilder();
        sb.append("\u2799 ");
        sb.append(phaseNames[chart.moonPhase]);
        sb.append(" (");
        sb.append(chart.second);
        // Singular wording only for exactly 1.
        sb.append(chart.second == 1 ? " day after the new moon)" : " days after the new moon)");
        return sb.toString();
    }

    /**
     * Returns info as 2 HTML table rows: [0] = row with symbols (class 'astro'), [1] = row with names.
     * Returns null if no relevant info for this cell.
     */
    public final String[] buildTableRows(int rowParam) {
        // rowParam ≥ 1000 selects aspect rowParam − 1000, and 0–12 selects a cusp/planet row.
        // Values from 13 to 999 return null.
        String[] result = new String[2];
        int iMinutes;
        double orbite;
        double alpha;

        if (rowParam >= 1000) {
            // Aspect info
            int[] tAspects;
            if (chart.aspects.aspects[rowParam - 1000] != null) {
                tAspects = new int[3];
                tAspects[0] = chart.aspects.aspects[rowParam - 1000].planetA;
                tAspects[1] = chart.aspects.aspects[rowParam - 1000].planetB;
                tAspects[2] = chart.aspects.aspects[rowParam - 1000].aspect;
            } else {
                tAspects = null;
            }
            if (tAspects == null) return null;

            int planetA = tAspects[0];
            int planetB = tAspects[1];
            int aspType = tAspects[2];

            // Type 12 rows carry no angle, only the ≤ 1° note. Both indices must be 9 or below.
            if (aspType == 12) {
                if (planetA > 9 || planetB > 9) return null;
                result[0] = String.format(Locale.ENGLISH,
                        "<tr><td class='astro'>%s %s %s</td><td>(\u2264 1\u00b0)</td></tr>",
                        "abcdefghijklmMO".charAt(planetA),
                        "rstuvwxyz{|}x".charAt(11),
                        "abcdefghijklmMO".charAt(planetB));
                result[1] = String.format(Locale.ENGLISH,
                        "<tr><td>%s</td><td>%s</td><td>%s</td><td>[\u2264 1\u00b0]</td></tr>",
                        planetNames[planetA], aspectNames[aspType - 1], planetNames[planetB]);
                return result;
            }

            if (planetB > 9 && planetB < 13) return null;
            if (planetB == 13) {
                alpha = chart.planetLongitudes[planetA] - chart.houseCusps[0];
            } else if (planetB == 14) {
                alpha = chart.planetLongitudes[planetA] - chart.houseCusps[9];
            } else {
                alpha = chart.planetLongitudes[planetA] - chart.planetLongitudes[planetB];
            }
            // Separation normalized into 0–360 before formatting.
            if (alpha < 0.0d) alpha += 360.0d;

            if (aspType >= 0) {
                if (aspType == 12) {
                    if (planetA > 9 || planetB > 9) return null;
                    result[0] = String.format(Locale.ENGLISH,
                            "<tr><td class='astro'>%s %s %s</td><td>&nbsp;</td></tr>",
                            "abcdefghijklmMO".charAt(planetA),
                            "rstuvwxyz{|}x".charAt(11),
                            "abcdefghijklmMO".charAt(planetB));
                    result[1] = String.format(Locale.ENGLISH,
                            "<tr><td>%s</td><td>%s</td><td>%s</td><td>&nbsp;</td></tr>",
                            planetNames[planetA], aspectNames[11], planetNames[planetB]);
                    return result;
                }
                result[0] = String.format(Locale.ENGLISH,
                        "<tr><td class='astro'>%s %s %s</td><td>(%s)</td></tr>",
                        "abcdefghijklmMO".charAt(planetA),
                        "rstuvwxyz{|}x".charAt(aspType - 1),
                        "abcdefghijklmMO".charAt(planetB),
                        formatAngle(alpha, 1));

                result[1] = "<tr><td align='left'>" + planetNames[planetA] + "</td>"
                        + "<td>" + aspectNames[aspType - 1] + "</td>"
                        + "<td>" + planetNames[planetB] + "</td>"
                        + "<td>[\u03b1 = " + formatAngle(alpha, 1) + "]</td></tr>";
            } else {
                // A negative type yields two rows. The first uses name index −aspType − 1 (for
                // example −4 gives 3), and the second uses index 11 with the ≤ 1° note.
                int absAsp = -aspType - 1;
                result[0] = String.format(Locale.ENGLISH,
                        "<tr><td class='astro'>%s %s %s</td><td>(%s)</td></tr>"
                        + "<tr><td class='astro'>%s %s %s</td><td>(\u2264 1\u00b0)</td></tr>",
                        "abcdefghijklmMO".charAt(planetA),
                        "rstuvwxyz{|}x".charAt(absAsp),
                        "abcdefghijklmMO".charAt(planetB),
                        formatAngle(alpha, 1),
                        "abcdefghijklmMO".charAt(planetA),
                        "rstuvwxyz{|}x".charAt(11),
                        "abcdefghijklmMO".charAt(planetB));

                result[1] = "<tr><td>" + planetNames[planetA] + "</td>"
                        + "<td>" + aspectNames[absAsp] + "</td>"
                        + "<td>" + planetNames[planetB] + "</td>"
                        + "<td>[" + formatAngle(alpha, 1) + "]</td></tr>"
                        + String.format(Locale.ENGLISH,
                                "<tr><td>%s</td><td>%s</td><td>%s</td><td>[\u2264 1\u00b0]</td></tr>",
                                planetNames[planetA],
                                aspectNames[11],
                                planetNames[planetB]);
            }
            return result;
        }

        if (rowParam > 12) return null;

        // Cusp/planet info
        orbite = chart.planetLongitudes[rowParam];
        // Degrees within the sign, sign index, and minutes. For example, 45.5 gives 15°30' in sign
        // 1.
        int iAngle = (int) orbite % 30;
        int iSigne = (int) (orbite / 30.0d);
        iMinutes = (int) ((orbite - Math.floor(orbite)) * 60.0d);

        String retroMark = "";
        String retroMark2 = "";
        // The retrograde mark appears only for rows 2–9 whose planetIds entry is positive.
        if (rowParam > 1 && rowParam < 10 && chart.planetIds[rowParam] > 0) {
            retroMark = " (R)";
            retroMark2 = " (retro)";
        }

        result[0] = String.format(Locale.ENGLISH,
                "<tr><td class='astro'>%s %02d\u00b0%02d' %s%s</td><td>%s</td></tr>",
                "abcdefghijklmMO".charAt(rowParam),
                iAngle, iMinutes,
                "ABCDEFGHIJKLM".charAt(iSigne),
                retroMark,
                houseNames[chart.planetHouses[rowParam] - 1]);

        result[1] = String.format(Locale.ENGLISH,
                "<tr><td>%s</td><td>%02d\u00b0%02d'</td><td>%s%s</td><td>House %s</td></tr>",
                planetNames[rowParam], iAngle, iMinutes,
                signNames[iSigne], retroMark2,
                houseNames[chart.planetHouses[rowParam] - 1]);

        return result;
    }

    /**
     * Returns planet retrograde/direct status relative to the sun.
     *
     * @return 1 = prometheus retrograde, 2 = prometheus direct,
     *         3 = epimetheus direct,     4 = epimetheus retrograde
     */
    public final int getPlanetStatus(int planeteIndex) {
        // Truncated to whole degrees, so a gap under 1° becomes 0 and takes the 3/4 branch.
        int jourNuit = (int) (chart.planetLongitudes[0] - chart.planetLongitudes[planeteIndex]);
        // Handles wrap past 0° both ways. For example, index 0 at 10° and the planet at 350° still
        // take the 1/2 branch, and index 0 at 350° with the planet at 5° the 3/4 branch.
        if (((jourNuit > 0.0d) && !((chart.planetLongitudes[0] > 325.0d) && (chart.planetLongitudes[planeteIndex] < 45.0d))) || ((jourNuit < 0.0d) && (chart.planetLongitudes[0] < 45.0d) && (chart.planetLongitudes[planeteIndex] > 325.0d))) {
            if (chart.planetIds[planeteIndex] != 0) {
                return 1;
            }
            return 2;
        }
        if (chart.planetIds[planeteIndex] != 0) {
            return 4;
        }
        return 3;
    }

    // --- Formatting helpers ---

    /**
     * Formats an angle in degrees/minutes or hours/minutes depending on format.
     * format 0 = "hh:mm", 1 = degrees°min', 2 = DD°MM', 4 = HH h min
     */
    public final String formatAngle(double degres, int format) {
        // The sign is dropped and minutes are truncated, so 12.99 gives 12 and 59. Formats other
        // than 0, 1, 2 and 4 return "".
        if (degres < 0.0d) {
            degres = -degres;
        }
        int heures = (int) degres;
        int minutes = (int) ((degres - heures) * 60.0d);
        if (format == 0) {
            return String.format(Locale.ENGLISH, "%02d:%02d", heures, minutes);
        } else if (format == 1) {
            return String.format(Locale.ENGLISH, "%d\u00b0%02d'", heures, minutes);
        } else if (format == 2) {
            return String.format(Locale.ENGLISH, "%02d\u00b0%02d'", heures, minutes);
        } else {
            return format == 4 ? String.format(Locale.ENGLISH, "%02dH%02d'", heures, minutes) : "";
        }
    }
}
