/*
 * Shows one stored birth record at a time and builds four pages from it: an intro, a technical
 * summary, a grouped ages list and per-planet chronocrates texts. It switches visibility between
 * three web views and the list container to move between them. The record id comes from prefs key
 * "no_user" or from the child screens' results in resultLauncher, and computeChart turns that
 * record into chart, which showTechnique, showAges and showChronocrates read. Results are cached
 * behind positionsComputed, agesLoaded and aspectsComputed, and choosing a new record clears all
 * three before the chart is recomputed. currentPage and previousPage track the shown page for
 * updateMenu, the return from the purchase screen and saved state, while purchaseCount gates
 * drawer items, the intro page and locked ages entries. Page scripts pull numbers and HTML from
 * JsBridge, so the matching fields are set before each page is loaded.
 */
package online.dalvalor.ages2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.b_2;
import com.google.android.material.navigation.NavigationView;

import app.astro.AstroFormatter;
import app.astro.AgeListBuilder;
import app.astro.AgeRecord;
import app.astro.AspectList;
import app.astro.ChartCalculator;
import app.astro.ChartState;
import app.astro.DialogClickListener;
import app.astro.EmptyChildClickListener;
import app.astro.EmptyGroupCollapseListener;
import app.astro.GroupToggleClickListener;
import app.astro.HouseCalculator;
import app.astro.HtmlEntry;
import app.astro.PurchaseHistoryListener;
import app.astro.RateDialogListener;
import app.astro.ShowToastRunnable;
import app.astro.SingleExpandListener;
import app.astro.TransitListAdapter;

import billing.PurchaseUpdateListener;

import birthdata.BirthRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import texts.AspectTextLookup;
import texts.PlanetTexts;

/**
 * The activity is its own drawer listener, so every drawer tap reaches onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Zero, used as the default purchase count read from prefs and as previousPage before any page
     * has been shown.
     */
    public static final int NO_VALUE = 0;
    /**
     * Id of the record on screen, stored under "no_user"; 0 means no record is stored, and
     * onCreate answers that by opening the entry screen.
     */
    public long userId;
    /**
     * Time of the last back press that only showed the exit toast; a second press within 2000 ms
     * of it closes the activity.
     */
    public long lastBackPressTime;
    public Menu navMenu;
    public DrawerLayout drawerLayout;
    /**
     * Purchases read from prefs key "achats". A value of 0 disables most drawer items, picks the
     * free intro page and shortens ages entries in groups 3 and up; page scripts read it through
     * getAchats.
     */
    public int purchaseCount;
    public Context appContext;
    public AlertDialog dialog;
    public AgeListBuilder agesLoader;
    public DisplayMetrics displayMetrics;
    public ExpandableListView expandableList;
    public TransitListAdapter agesAdapter;
    /**
     * Ordered titles of the 13 ages groups; they are also the keys of childrenByGroup, so both are
     * refilled together.
     */
    public ArrayList groupTitles;
    /**
     * Entries of each group, keyed by group title, as built by populateAges and read by
     * agesAdapter.
     */
    public HashMap<String, List<HtmlEntry>> childrenByGroup;
    public WebView techWebView;
    public WebView chronoWebView;
    public WebView introWebView;
    /**
     * Keeps a reference to the off-screen print WebView while its page loads and the print job
     * starts.
     */
    public WebView printView;
    public MainActivity.JsBridge jsBridge;
    public Handler mainHandler;
    /**
     * positionsComputed means chart holds the current record, agesLoaded that the ages list was
     * built, and aspectsComputed that planetTexts and aspectTexts are filled; a newly chosen
     * record clears all three.
     */
    public boolean positionsComputed;
    public boolean agesLoaded;
    public boolean aspectsComputed;
    public boolean billingStarted;
    /**
     * Options menu item whose icon shows the current page; it is null until onCreateOptionsMenu
     * runs, which is why it is null-checked before setIcon.
     */
    public MenuItem timeMenuItem;
    public Menu optionsMenu;
    public b_2 billingClient;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public BirthRecord birthData;
    public ChartCalculator calculator;
    public ChartState chart;
    /**
     * Count of stored records from BirthRecord.countUsers; it decides whether the list screen may
     * open and whether the entry screen must.
     */
    public int nativeCount;
    /**
     * Drawer item id of the page on screen, saved as "page" and passed to updateMenu; previousPage
     * keeps the one before so the purchase result can move the menu back.
     */
    public int currentPage;
    public int previousPage;
    /**
     * HTML of the technical page built by showTechnique and handed to page script through getHtml.
     */
    public String htmlContent;
    /**
     * Seven personalized texts in the slot order of the ids array in showChronocrates; getTexte
     * reads them with indexes 1 to 7.
     */
    public String[] planetTexts;
    public String[] aspectTexts;
    /**
     * Index of the open ages group, or -1 when none is open; it is saved with the instance state
     * and reopened when the activity is recreated.
     */
    public int expandedGroup = -1;

    /**
     * Receives the result of every screen launched through this launcher. The int extra returnCode
     * picks the branch: 1 and 2 carry a record id, 3 follows the purchase screen and 4 re-enables
     * printing. Any other code, or a result without data, changes nothing.
     */
    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            activityResult -> {
                if (activityResult != null) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        int code = data.getIntExtra("returnCode", 0);
                        if (code == 1) {
                            long id = data.getLongExtra("id", 0L);
                            // An id of 0 or less means no record was returned; when records are on
                            // file the ages item is marked, and when none exist the entry screen
                            // opens again.
                            if (id <= 0L) {
                                nativeCount = BirthRecord.countUsers(this);
                                if (nativeCount != 0) {
                                    timeMenuItem.setIcon(loadIcon(R.mipmap.ic_icon_round));
                                    currentPage = R.id.nav_ages;
                                    updateMenu(R.id.nav_ages);
                                    return;
                                }
                                openCoordinates();
                                return;
                            }
                            // A positive id is looked up; when it is found it becomes the stored
                            // current record and the intro page is shown over a freshly computed
                            // chart.
                            birthData = BirthRecord.findById(this, id);
                            if (birthData != null) {
                                userId = id;
                                // Stored under "no_user" so that onCreate reopens this record on
                                // the next start.
                                prefsEditor.putLong("no_user", id);
                                prefsEditor.apply();
                                prefsEditor.commit();
                                // Clearing the flags makes the chart, the ages list and the
                                // chronocrates texts be rebuilt for the new record instead of
                                // reusing the previous one's.
                                agesLoaded = false;
                                positionsComputed = false;
                                aspectsComputed = false;
                                computeChart();
                                showIntro();
                                updateMenu(R.id.nav_info);
                                return;
                            }
                            // When the id matches no record, the user goes to the entry screen if
                            // no records remain, or to the list otherwise.
                            Toast.makeText(this, "Une erreur s'est produite!", Toast.LENGTH_LONG).show();
                            nativeCount = BirthRecord.countUsers(this);
                            if (nativeCount == 0) {
                                updateMenu(R.id.nav_nouveau);
                                openCoordinates();
                                return;
                            }
                            openNativesList();
                            updateMenu(R.id.nav_liste);
                        } else if (code == 2) {
                            // Here a missing id defaults to 1 and so is read as a real record id;
                            // -1 means nothing was picked and -100 asks for the entry screen.
                            long id = data.getLongExtra("id", 1L);
                            if (id == -1L) {
                                // If records were already counted, the ages item is marked.
                                // Otherwise the count is refreshed first, and an empty store sends
                                // the user to entry.
                                if (nativeCount != 0) {
                                    currentPage = R.id.nav_ages;
                                    updateMenu(R.id.nav_ages);
                                    timeMenuItem.setIcon(loadIcon(R.mipmap.ic_icon_round));
                                    return;
                                }
                                nativeCount = BirthRecord.countUsers(this);
                                if (nativeCount == 0) {
                                    openCoordinates();
                                } else {
                                    openNativesList();
                                }
                                return;
                            } else if (id == -100L) {
                                // Launched through the same launcher, so its result comes back to
                                // this handler.
                                Intent intent = new Intent(this, Coordonnees.class);
                                this.resultLauncher.launch(intent);
                                return;
                            }
                            // userId is set before the lookup, so on failure it is reloaded from
                            // "no_user" below.
                            userId = id;
                            birthData = BirthRecord.findById(this, id);
                            if (birthData != null) {
                                prefsEditor.putLong("no_user", userId);
                                prefsEditor.apply();
                                prefsEditor.commit();
                                agesLoaded = false;
                                positionsComputed = false;
                                aspectsComputed = false;
                                computeChart();
                                showIntro();
                                updateMenu(R.id.nav_info);
                                timeMenuItem.setIcon(loadIcon(R.mipmap.ic_icon_round));
                            } else {
                                // When the picked record is missing, the last stored record is
                                // tried; only if that also fails is the user sent to entry or to
                                // the list.
                                userId = prefs.getLong("no_user", 0L);
                                birthData = BirthRecord.findById(this, userId);
                                if (birthData == null) {
                                    if (BirthRecord.countUsers(this) == 0) {
                                        openCoordinates();
                                    } else {
                                        openNativesList();
                                    }
                                }
                            }
                        } else if (code == 3) {
                            // The purchase count is re-read from prefs key "achats" once the
                            // purchase screen returns, instead of keeping the value loaded at
                            // start.
                            purchaseCount = prefs.getInt("achats", 0);
                            MenuItem navItem = navMenu.findItem(R.id.nav_acheter);
                            timeMenuItem.setIcon(loadIcon(R.mipmap.ic_icon_round));
                            // The buy item is re-enabled and unchecked. Only with a recorded
                            // purchase does the menu move back to previousPage, which
                            // onNavigationItemSelected saved before launching the purchase screen.
                            navItem.setEnabled(true);
                            navItem.setChecked(false);
                            if (purchaseCount > 0) {
                                currentPage = previousPage;
                                updateMenu(previousPage);
                            }
                        } else if (code == 4) {
                            // Code 4 only re-enables the print item.
                            navMenu.findItem(R.id.nav_print).setEnabled(true);
                        }
                    }
                }
            });

    /**
     * Builds the technical page's HTML into htmlContent and shows the technique web view. If no
     * chart exists, it computes one first, which requires birthData to be set.
     */
    public final void showTechnique() {
        if (chart == null) computeChart();
        // The page ids change before the HTML is built, so they move even when no chart is
        // available and nothing is shown.
        previousPage = currentPage;
        currentPage = R.id.nav_tech;
        ChartState natal = chart;
        // The formatter supplies angle text, names, table rows and event texts from the chart; its
        // screenWidthDp later picks the table sizes.
        AstroFormatter formatter = new AstroFormatter(getApplication(), displayMetrics, natal);
        String html;
        if (natal == null) {
            html = null;
        } else {
            // Fifteen names, indexed by whole zone hours 0 to 14.
            String[] zoneNames = {"GMT (UTC+0)", "CET (UTC+1)", "ETT (UTC+2)", "MSK (UTC+3)", "SAMT (UTC+4)",
                    "YKT (UTC+5)", "OMST (UTC+6)", "KRAT (UTC+7)", "AWST (UTC+8)", "YAKT (UTC+9)", "AEST (UTC+10)",
                    "SRET (UTC+11)", "PETT (UTC+12)", "UTC + 13", "UTC + 14"};
            Locale locale = Locale.ENGLISH;
            // Dates print month first with English digits; month 3, day 7, year 1985 gives
            // "03/07/1985".
            String date = String.format(locale, "%02d/%02d/%d", natal.month, natal.day, natal.year);
            String time = String.format(locale, " %02d:%02d", natal.hour, natal.minute);
            String heading = String.format(locale, "%s born on %s %s<br/>%s (%s)", natal.firstName, date, time,
                    natal.state, natal.countryCode);
            StringBuilder builder = new StringBuilder("<a name='technique'></a><h1 class='title'>" + heading + "</h1>");
            // Coordinates print through formatAngle with mode 1; a negative latitude is labelled
            // South and a negative longitude West.
            String latitude = "Latitude: <b>" + formatter.formatAngle(natal.latitude, 1)
                    + (natal.latitude < 0.0 ? " (South)" : " (North)");
            builder.append("<blockquote id='geo'>");
            builder.append(latitude);
            builder.append("<br/>");
            builder.append("</b>Longitude : <b>" + formatter.formatAngle(natal.longitude, 1)
                    + (natal.longitude < 0.0 ? " (West)" : " (Est)"));
            builder.append("</b><br/><br/>");
            // zoneHours is the absolute whole part of the zone, so -3.0 and 3.0 both give 3.
            double timeZone = natal.timeZone;
            int zoneHours;
            if (timeZone <= 0.0) {
                zoneHours = (int) -timeZone;
            } else {
                zoneHours = (int) timeZone;
            }
            double absZone = Math.abs(timeZone);
            double wholeHours = zoneHours;
            // A fractional zone is printed as a number and a whole-hour zone by name. Example: 5.5
            // leaves 0.5 after subtracting 5, so it prints numerically, while -2.0 prints
            // zoneNames[2] and 5.0, west of Greenwich, "UTC - 5".
            builder.append(absZone - wholeHours != 0.0
                    ? String.format(locale, "Time zone: <b>%s</b>", formatter.formatAngle(natal.timeZone, 4))
                    : String.format(locale, "Time zone: <b>%s</b>", timeZone > 0.0 ? "UTC - " + zoneHours : zoneNames[zoneHours]));
            builder.append("<br/>");
            // A summer time of zero prints a cross mark instead of a number; any other value
            // prints with two decimals, e.g. 1 gives 1.00.
            double summerTime = natal.summerTime;
            builder.append(summerTime != 0.0 ? String.format(locale, "Summer time: <b>%.2f</b>", summerTime)
                    : "Heure d'\u00e9t\u00e9 : <b>\u00d7</b>");
            builder.append("<br/><br/>");
            builder.append("Sidereal Time of Birth: <b>" + formatter.formatAngle(natal.siderealTime, 4) + "</b>"
                    + "<br/>Domification : <b>Placidius</b>");
            builder.append("</blockquote>");
            builder.append("<h2>\u27a2 Positions of planets</h2>");
            builder.append("<table border='0' cellspacing='0' cellpadding='0' align='center' width='100%%'><tr><th><table cellspacing='0' cellpadding='6' border='0' align='center'>");
            // Rows come from buildTableRows for indexes 0 to 12, the slots computeChart fills in
            // planetLongitudes; a null result skips that slot, and element 1 holds the HTML row.
            for (int planet = 0; planet <= 12; planet++) {
                String[] row = formatter.buildTableRows(planet);
                if (row != null) {
                    builder.append(row[1]);
                }
            }
            builder.append("</table></td></tr></table>");
            builder.append("<h2>\u27a2 Positions of astrological houses</h2>");
            builder.append("<table border='0' cellspacing='0' cellpadding='0' align='center' width='100%%'><tr><th><table cellspacing='0' cellpadding='6' border='0' align='center'>");
            // Each of the 12 cusps is split into degrees within the sign, a sign index and arc
            // minutes. Example: 125.5 gives (int)125.5 % 30 = 5 degrees, 125.5 / 30 = sign 4 and
            // 0.5 × 60 = 30 minutes.
            for (int house = 0; house <= 11; house++) {
                double cusp = formatter.chart.houseCusps[house];
                int degrees = (int) cusp % 30;
                int sign = (int) (cusp / 30.0);
                int minutes = (int) ((cusp - Math.floor(cusp)) * 60.0);
                int[] planetsPerHouse = formatter.chart.planetsPerHouse;
                String planetCount;
                // Houses holding planets get a count, singular for one and plural above; empty
                // houses get nothing.
                if (planetsPerHouse[house] > 0) {
                    if (planetsPerHouse[house] == 1) {
                        planetCount = " (" + formatter.chart.planetsPerHouse[house] + " planet)";
                    } else {
                        planetCount = " (" + formatter.chart.planetsPerHouse[house] + " planets)";
                    }
                } else {
                    planetCount = "";
                }
                builder.append(String.format(Locale.ENGLISH,
                        "<tr><td>House %s</td><td>%02d\u00b0%02d'</td><td align='left'>%s</td><td>%s</td></tr>",
                        formatter.houseNames[house], degrees, minutes, formatter.signNames[sign], planetCount));
            }
            builder.append("</table></th></tr></table>");
            builder.append("<h2>\u27a2 Angular relations of planets</h2>");
            builder.append("<table border='0' cellspacing='0' cellpadding='0' align='center' width='100%%'><tr><th><table cellspacing='0' cellpadding='6' border='0' align='center'>");
            // Aspect rows are requested with 1000 plus the aspect number, above the 0 to 12 range
            // used for planets; rows with empty HTML are left out.
            for (int aspect = 0; aspect < formatter.chart.aspects.count; aspect++) {
                String[] row = formatter.buildTableRows(aspect + 1000);
                if (row != null && row[1].length() >= 1) {
                    builder.append(row[1]);
                }
            }
            builder.append("</table></th></tr></table>");
            builder.append("<h2>\u27a2 Planets distribution</h2>");
            // Weights of planets 0 to 9. scores sums these weights for each grouping and counts
            // tallies the planets in it, so each table row can show both.
            int[] weights = {10, 8, 4, 4, 4, 2, 2, 1, 1, 1};
            int[] scores = new int[23];
            int[] counts = new int[23];
            for (int i = 0; i <= 22; i++) {
                scores[i] = 0;
                counts[i] = 0;
            }
            // Slot layout: 0 to 3 are triplicities (signs 1,5,9 / 2,6,10 / 3,7,11 / 4,8,12) and 4
            // to 6 are modes (1,4,7,10 / 2,5,8,11 / 3,6,9,12). Slots 7 to 10 group houses, and 11
            // to 22 hold further sign and house groups.
            for (int planet = 0; planet <= 9; planet++) {
                int weight = weights[planet];
                int[] rulers = formatter.aspectOrder;
                ChartState state = formatter.chart;
                // the ruler of the ascendant sign weighs more
                if (planet == rulers[state.cuspSigns[0]]) {
                    weight += 4;
                }
                // Signs become 1 to 12 here; a planet in sign index 0 counts as sign 1, so it
                // lands in slots 15, 18, 0 and 4.
                int sign = state.planetSigns[planet] + 1;
                if (sign >= 1 && sign <= 6) {
                    counts[15]++;
                    scores[15] += weight;
                }
                if (sign >= 7 && sign <= 12) {
                    counts[16]++;
                    scores[16] += weight;
                }
                if (sign >= 4 && sign <= 9) {
                    counts[17]++;
                    scores[17] += weight;
                }
                // This range wraps around the zodiac, covering signs 9 to 12 and 1 to 4.
                if (sign >= 9 || sign <= 4) {
                    counts[18]++;
                    scores[18] += weight;
                }
                if (sign == 1 || sign == 5 || sign == 9) {
                    counts[0]++;
                    scores[0] += weight;
                }
                if (sign == 2 || sign == 6 || sign == 10) {
                    counts[1]++;
                    scores[1] += weight;
                }
                if (sign == 3 || sign == 7 || sign == 11) {
                    counts[2]++;
                    scores[2] += weight;
                }
                if (sign == 4 || sign == 8 || sign == 12) {
                    counts[3]++;
                    scores[3] += weight;
                }
                if (sign == 1 || sign == 4 || sign == 7 || sign == 10) {
                    counts[4]++;
                    scores[4] += weight;
                }
                if (sign == 2 || sign == 5 || sign == 8 || sign == 11) {
                    counts[5]++;
                    scores[5] += weight;
                }
                if (sign == 3 || sign == 6 || sign == 9 || sign == 12) {
                    counts[6]++;
                    scores[6] += weight;
                }
                // The tests treat houses as numbered 1 to 12, so house 12 and house 1 share slot
                // 19.
                int house = state.planetHouses[planet];
                if (house < 4) {
                    counts[11]++;
                    scores[11] += weight;
                }
                if (house > 3 && house < 7) {
                    counts[12]++;
                    scores[12] += weight;
                }
                if (house > 6 && house < 10) {
                    counts[13]++;
                    scores[13] += weight;
                }
                if (house > 9) {
                    counts[14]++;
                    scores[14] += weight;
                }
                // Slot 8 takes houses below 7 and slot 7 takes the rest; rows 7 and 8 label them
                // NORTH and SOUTH, so NORTH counts houses 7 and up.
                if (house < 7) {
                    counts[8]++;
                    scores[8] += weight;
                } else {
                    counts[7]++;
                    scores[7] += weight;
                }
                // Slot 10 takes houses 4 to 9 and slot 9 takes the others; rows 9 and 10 label
                // them EAST and WEST.
                if (house >= 4 && house <= 9) {
                    counts[10]++;
                    scores[10] += weight;
                } else {
                    counts[9]++;
                    scores[9] += weight;
                }
                if (house == 12 || house == 1) {
                    counts[19]++;
                    scores[19] += weight;
                }
                if (house == 3 || house == 4) {
                    counts[20]++;
                    scores[20] += weight;
                }
                if (house == 6 || house == 7) {
                    counts[21]++;
                    scores[21] += weight;
                }
                if (house == 9 || house == 10) {
                    counts[22]++;
                    scores[22] += weight;
                }
            }
            // The ascendant sign adds a fixed 7 to one triplicity and one mode, and also adds one
            // to their counts, so those counts can exceed the planets placed there.
            int ascendantSign = formatter.chart.cuspSigns[0] + 1;
            if (ascendantSign == 1 || ascendantSign == 5 || ascendantSign == 9) {
                counts[0]++;
                scores[0] += 7;
            }
            if (ascendantSign == 2 || ascendantSign == 6 || ascendantSign == 10) {
                counts[1]++;
                scores[1] += 7;
            }
            if (ascendantSign == 3 || ascendantSign == 7 || ascendantSign == 11) {
                counts[2]++;
                scores[2] += 7;
            }
            if (ascendantSign == 4 || ascendantSign == 8 || ascendantSign == 12) {
                counts[3]++;
                scores[3] += 7;
            }
            if (ascendantSign == 1 || ascendantSign == 4 || ascendantSign == 7 || ascendantSign == 10) {
                counts[4]++;
                scores[4] += 7;
            }
            if (ascendantSign == 2 || ascendantSign == 5 || ascendantSign == 8 || ascendantSign == 11) {
                counts[5]++;
                scores[5] += 7;
            }
            if (ascendantSign == 3 || ascendantSign == 6 || ascendantSign == 9 || ascendantSign == 12) {
                counts[6]++;
                scores[6] += 7;
            }
            // Each percentage divides by its own group's total. Example: when the ascendant ruler
            // is among planets 0 to 9, the element scores sum to 37 + 4 + 7 = 48, so a FIRE score
            // of 10 prints as 20,83% with the French decimal comma.
            int elementTotal = 0;
            for (int i = 0; i <= 3; i++) {
                elementTotal += scores[i];
            }
            int modeTotal = 0;
            for (int i = 4; i <= 6; i++) {
                modeTotal += scores[i];
            }
            int northSouthTotal = 0;
            for (int i = 7; i <= 8; i++) {
                northSouthTotal += scores[i];
            }
            int eastWestTotal = 0;
            for (int i = 9; i <= 10; i++) {
                eastWestTotal += scores[i];
            }
            // Screens narrower than 400 dp get a 105% header font and 4-pixel cell padding instead
            // of 120% and 8.
            int fontSize;
            int padding;
            if (formatter.screenWidthDp < 400) {
                fontSize = 105;
                padding = 4;
            } else {
                fontSize = 120;
                padding = 8;
            }
            StringBuilder table = new StringBuilder(String.format(Locale.FRENCH,
                    "<table border='0' cellspacing='0' cellpadding='0' align='center' width='100%%'><tr><th><table cellspacing='0' cellpadding='%d' border='1' align='center' borderColor='lightblue'>",
                    padding));
            table.append(String.format(Locale.FRENCH,
                    "<tr style='background-color:#003575'><th style='font-size:%d%%'>ELEMENTS</th><th style='font-size:%d%%'>PLANETS</th><th style='font-size:%d%%'>VALUES</th></tr>",
                    fontSize, fontSize, fontSize));
            String[] labels = {"FIRE", "EARTH", "AIR", "WATER", "CARDINAL", "FIXED", "MUTABLE", "NORTH", "SOUTH",
                    "EAST", "WEST"};
            // Rows 0 to 3, 4 to 6, 7 to 8 and 9 to 10 each divide by their group's total; a total
            // of 0 prints 0% rather than dividing by zero.
            for (int row = 0; row <= 10; row++) {
                int total;
                if (row <= 3) {
                    total = elementTotal;
                } else if (row <= 6) {
                    total = modeTotal;
                } else if (row <= 8) {
                    total = northSouthTotal;
                } else {
                    total = eastWestTotal;
                }
                String line;
                if (total != 0) {
                    line = String.format(Locale.FRENCH, "<tr><td>%s</td><th>%d</th><th>%.2f%%</th></tr>",
                            labels[row], counts[row], (double) scores[row] * 100.0 / (double) total);
                } else {
                    line = String.format(Locale.FRENCH, "<tr><td>%s</td><th>0</th><th>0%%</th></tr>", labels[row]);
                }
                table.append(line);
                // After rows 3 and 6 the inner table closes and a new one opens with its own
                // header, giving three tables: elements, modes and locations.
                if (row == 3 || row == 6) {
                    table.append(String.format(Locale.FRENCH,
                            "</table></th></tr><tr><th>&nbsp;</th></tr><tr><th><table cellspacing='0' cellpadding='%d' border='1' align='center' borderColor='lightblue'>",
                            padding));
                }
                if (row == 3) {
                    table.append("<tr style='background-color:#003575'><th style='font-size:120%'>GRADES</th><th style='font-size:120%'>PLANETS</th><th style='font-size:120%'>VALUES</th></tr>");
                } else if (row == 6) {
                    table.append("<tr style='background-color:#003575'><th style='font-size:120%'>LOCATION</th><th style='font-size:120%'>PLANETS</th><th style='font-size:120%'>VALUES</th></tr>");
                }
            }
            builder.append(table.append("</table></th></tr></table><br/>").toString());
            // describeEvent with 1, 2 and 3 supplies the texts placed under the Moon, Mercury and
            // Venus headings.
            String moonPhase = formatter.describeEvent(1);
            builder.append("<h2>\u27a2 Cycles and Inter-cycles</h2>");
            builder.append("<table border='0' cellspacing='0' cellpadding='0' align='center' width='100%%'><tr><th><table cellspacing='0' cellpadding='6' border='0' align='center'>");
            builder.append("<tr><td><h3>\u272d Moon phase</h3></td></tr>");
            builder.append("<tr><td>");
            builder.append(moonPhase);
            builder.append("</td></tr>");
            String mercuryPhase = formatter.describeEvent(2);
            builder.append("<tr><td><h3>\u272d Mercury phase</h3></td></tr>");
            builder.append("<tr><td>");
            builder.append(mercuryPhase);
            builder.append("</td></tr>");
            String venusPhase = formatter.describeEvent(3);
            builder.append("<tr><td><h3>\u272d Venus phase</h3></td></tr>");
            builder.append("<tr><td>");
            builder.append(venusPhase);
            builder.append("</td></tr>");
            builder.append("<tr><td><h3>\u272d Intercycles of the outer planets</h3></td></tr>");
            // For planets 4 to 9, the Sun's longitude minus the planet's, wrapped into 0 to 360,
            // picks the quarter. Example: Sun 10 and planet 300 give -290, then 70, the first
            // quarter; exactly 90 still counts as the first.
            for (int planet = 4; planet <= 9; planet++) {
                double[] longitudes = formatter.chart.planetLongitudes;
                double angle = longitudes[0] - longitudes[planet];
                if (angle < 0.0) {
                    angle += 360.0;
                }
                String cycle = (angle <= 90.0 ? "1<sup>st</sup>"
                        : angle <= 180.0 ? "2<sup>nd</sup>" : angle <= 270.0 ? "3<sup>rd</sup>" : "4<sup>th</sup>")
                        + " quarter of the Sun-" + formatter.planetNames[planet] + " cycle [\u03b1="
                        + formatter.formatAngle(angle, 1) + "]";
                builder.append("<tr><td>\u2799 ");
                builder.append(cycle);
                builder.append("</td></tr>");
            }
            html = builder.append("</table></td></tr></table>").append("<p>&nbsp;</p><p>&nbsp;</p>").toString();
        }
        // A null html leaves every view as it was; that only happens when chart is still null
        // after computeChart.
        htmlContent = html;
        if (htmlContent == null) return;

        // Only the technique view stays visible; the list container and the other two web views
        // are hidden.
        findViewById(R.id.container).setVisibility(View.GONE);
        chronoWebView.setVisibility(View.GONE);
        introWebView.setVisibility(View.GONE);
        // Registered under "Android" so that script in the loaded page can reach JsBridge by that
        // name.
        techWebView.addJavascriptInterface(jsBridge, "Android");
        techWebView.getSettings().setJavaScriptEnabled(true);
        techWebView.clearCache(true);
        techWebView.clearHistory();
        techWebView.loadUrl("file:///android_asset/technique.html");
        techWebView.setVisibility(View.VISIBLE);
        // The view starts transparent and fades to full opacity over 1500 ms.
        techWebView.setAlpha(0f);
        techWebView.animate().alpha(1f).setDuration(1500L).setListener(new TechniqueFadeListener());
    }

    /**
     * Refills groupTitles and childrenByGroup from agesLoader.ages and notifies the adapter. It
     * needs agesLoader built and setupAdapter run first, because that is where groupTitles and
     * agesAdapter are created.
     */
    public final void populateAges() {
        String[] rawTitles = getResources().getStringArray(R.array.ages);
        // On displays with scaledDensity 2 or more, the single star marker in each title is
        // tripled.
        if (displayMetrics.scaledDensity >= 2.0f) {
            for (int i = 0; i < rawTitles.length; i++) {
                rawTitles[i] = rawTitles[i].replace("\u272d", "\u272d\u272d\u272d");
            }
        }
        // Each call refills the 13 titles, so a later visit does not repeat the groups.
        groupTitles.clear();
        // The string array must hold at least 13 items; any extra items are ignored.
        groupTitles.addAll(Arrays.asList(rawTitles).subList(0, 13));
        // The locked-entry message is loaded only when nothing is purchased; otherwise it is an
        // empty string.
        String upsell = purchaseCount > 0 ? "" : getApplication().getResources().getString(R.string.must_buy);
        for (int groupIdx = 0; groupIdx < 13; groupIdx++) {
            ArrayList<HtmlEntry> row = new ArrayList<>();
            // Each group scans the whole record list and keeps, in list order, the records whose
            // group matches.
            for (int recIdx = 0; recIdx < agesLoader.ages.size(); recIdx++) {
                AgeRecord rec = agesLoader.ages.get(recIdx);
                if (rec.group == groupIdx) {
                    String title = rec.title;
                    // At scaledDensity 2 or less, "(From " moves to a new line; at exactly 2.0
                    // both this and the star tripling apply.
                    if (displayMetrics.scaledDensity <= 2.0f) {
                        title = title.replace("(From ", "\n(From ");
                    }
                    // Without a purchase, groups 0 to 2 stay whole and later groups keep the
                    // summary only up to its first period. Example: "Mars rules. More text"
                    // becomes "Mars rules.<p>.../...<br/>" plus the message and "</p>"; a summary
                    // with no period keeps none of its own text. A note becomes a bare ellipsis,
                    // or stays empty if there was none.
                    if (purchaseCount <= 0 && groupIdx >= 3) {
                        String summary = rec.htmlSummary;
                        int dotPos = summary.indexOf(".");
                        String lockedSummary = dotPos != -1
                                ? summary.substring(0, dotPos + 1) + "<p>.../...<br/>" + upsell + "</p>"
                                : "<p>.../...<br/>" + upsell + "</p>";
                        String lockedNote = rec.htmlNote.length() > 0 ? "<p>.../...</p>" : "";
                        row.add(new HtmlEntry(rec.index, title, rec.subtitle, rec.summary, lockedSummary, lockedNote));
                        // A message longer than 150 characters appears on the first locked entry
                        // only; later entries get the ellipsis with an empty message.
                        if (upsell.length() > 150) upsell = "";
                    } else {
                        row.add(new HtmlEntry(rec.index, title, rec.subtitle, rec.summary, rec.htmlSummary, rec.htmlNote));
                    }
                }
            }
            // The map is keyed by title, so two equal titles would share one list.
            childrenByGroup.put((String) groupTitles.get(groupIdx), row);
        }
        agesAdapter.notifyDataSetChanged();
    }

    /**
     * Loads prefs, the toolbar, the drawer and the views, and reads the stored record id and
     * purchase count. It then opens the entry screen when no record is stored, or shows a page,
     * the saved one when the activity is recreated.
     */
    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.setContentView(R.layout.activity_main);
        this.appContext = this.getApplicationContext();
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        mainHandler = new Handler(appContext.getMainLooper());
        // Mode 0 is MODE_PRIVATE; this file holds "no_user" and "achats".
        prefs = getSharedPreferences("online.dalvalor.ages2.prefs", 0);
        prefsEditor = prefs.edit();
        // Cleared so that setupAdapter creates the list, the map and the adapter on the first
        // visit to the ages page.
        groupTitles = null;
        childrenByGroup = null;
        agesAdapter = null;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Page and expanded group are read here, but expandedGroup is reset to -1 below and read
        // again only when the ages page is restored.
        if (savedState != null) {
            currentPage = savedState.getInt("page");
            expandedGroup = savedState.getInt("lastExpandedPosition");
        }
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        // The toggle is registered so it follows drawer slides.
        drawerLayout.addDrawerListener(drawerToggle);
        navMenu = navView.getMenu();
        lastBackPressTime = 0L;
        // sync the drawer indicator with the drawer state
        drawerToggle.syncState();
        navView.setNavigationItemSelectedListener(this);
        TextView versionView = navView.getHeaderView(0).findViewById(R.id.version);
        versionView.setText("Kronos V32.0");
        techWebView = findViewById(R.id.tech);
        chronoWebView = findViewById(R.id.chrono);
        introWebView = findViewById(R.id.intro);
        // The bridge keeps the display metrics it needs to convert sizes to dp.
        jsBridge = new MainActivity.JsBridge(displayMetrics);
        userId = prefs.getLong("no_user", 0L);
        purchaseCount = prefs.getInt("achats", NO_VALUE);
        expandedGroup = -1;
        nativeCount = BirthRecord.countUsers(this);
        billingStarted = false;
        aspectsComputed = false;
        agesLoaded = false;
        // With no purchase, the new, list and print items are disabled. Otherwise the header adds
        // records over purchases, e.g. 2 records and 3 purchases show "- 2/3 studies".
        if (purchaseCount == 0) {
            navMenu.findItem(R.id.nav_nouveau).setEnabled(false);
            navMenu.findItem(R.id.nav_liste).setEnabled(false);
            navMenu.findItem(R.id.nav_print).setEnabled(false);
        } else if (purchaseCount == 1) {
            versionView.setText(String.format(Locale.getDefault(), "%s - %d/%d study", "Kronos V32.0", nativeCount, purchaseCount));
            navMenu.findItem(R.id.nav_print).setEnabled(true);
        } else {
            versionView.setText(String.format(Locale.getDefault(), "%s - %d/%d studies", "Kronos V32.0", nativeCount, purchaseCount));
            navMenu.findItem(R.id.nav_print).setEnabled(true);
        }
        previousPage = NO_VALUE;
        // Created only when no purchase is recorded; billingStarted is set to true first.
        if (purchaseCount == 0 && !billingStarted) {
            billingStarted = true;
            PurchaseUpdateListener listener = new PurchaseUpdateListener();
            billingClient = new b_2(this, listener);
            billingClient.b(new PurchaseHistoryListener(this));
        }
        // A stored id of 0 means no record yet, so the entry screen opens and no page is shown.
        if (userId == 0L) {
            openCoordinates();
        } else {
            calculator = new ChartCalculator();
            // birthData comes from the stored id; the chart is not computed here, because each
            // page method computes it when it needs it.
            birthData = BirthRecord.findById(this, userId);
            currentPage = R.id.nav_info;
            // A bundle with "page" reopens that page; otherwise the intro is shown and the menu is
            // synced to it.
            if (savedState != null && savedState.containsKey("page")) {
                currentPage = savedState.getInt("page");
                if (currentPage == R.id.nav_info) {
                    showIntro();
                } else if (currentPage == R.id.nav_ages) {
                    // expandableList is looked up again here because showAges sets it only when
                    // the list finishes building.
                    showAges();
                    if (savedState.containsKey("lastExpandedPosition")) {
                        expandedGroup = savedState.getInt("lastExpandedPosition");
                        if (expandedGroup != -1) {
                            expandableList = findViewById(R.id.expandableListView);
                            expandableList.expandGroup(expandedGroup);
                        }
                    }
                } else if (currentPage == R.id.nav_chrono) {
                    if (timeMenuItem != null) {
                        timeMenuItem.setIcon(loadIcon(R.mipmap.ic_icon_round));
                    }
                    showChronocrates();
                } else if (currentPage == R.id.nav_tech) {
                    if (timeMenuItem != null) {
                        timeMenuItem.setIcon(loadIcon(R.drawable.ic_tech));
                    }
                    showTechnique();
                }
            } else {
                showIntro();
                updateMenu(currentPage);
            }
        }
    }

    /**
     * Computes longitudes, motions, declinations, house cusps, aspects and related values for
     * birthData into a new ChartCalculator's chart. It then points chart at that result and sets
     * positionsComputed. birthData must not be null.
     */
    public final void computeChart() {
        ChartCalculator engine = new ChartCalculator();
        calculator = engine;
        // These flags make the house block below also run extras and the summary; computeHouses
        // must be true for cusps, signs, aspects and phases to be filled.
        engine.extrasEnabled = true;
        engine.computeHouses = true;
        engine.summaryEnabled = true;
        BirthRecord b = birthData;
        int d = b.birthDay;
        int m = b.birthMonth;
        int y = b.birthYear;
        int h = b.birthHour;
        int mi = b.birthMinute;
        double lat = b.latitude;
        double lon = b.longitude;
        double dtu = b.dtu;
        double ete = b.ete;
        // Seconds are fixed at 0, so birth times resolve only to the minute.
        double hours = h;
        double minutes = mi;
        double seconds = 0;
        // Julian millennia since J2000
        double T = (engine.dayNumber(d, m, y) + 365.0 + (seconds / 3600.0 + (minutes / 60.0 + (dtu + ete + hours))) / 24.0
                - (engine.dayNumber(1, 1, 2000) + 365.0 + 0.5)) / 365250.0;
        // The birth inputs are copied into the chart as given; showTechnique and the house block
        // read them back from there.
        ChartState chart = engine.chart;
        chart.year = y;
        chart.day = d;
        chart.month = m;
        chart.hour = h;
        chart.minute = mi;
        chart.latitude = lat;
        chart.longitude = lon;
        chart.timeZone = dtu;
        chart.summerTime = ete;

        // Sun
        double epsilon = 8.789672e-06 * T * T * T + (0.4090928041454 - 0.0022696552 * T - 2.8604007e-07 * T * T);
        double L = 3.6942802e-07 * T * T * T
                + (T * 0.00053001819 * T + (6283.319663 * T + 4.89506296759));
        double k = 7.3831e-05 * T * T * T
                + (T * 0.000281128 * T + (-0.003740816 - 0.004793106 * T));
        double lambda = 3.2299e-05 * T * T * T + (0.016284477 - 0.001532379 * T - 0.000720171 * T * T);
        double omega = Math.atan(lambda / k);
        double theta = lambda / Math.sin(omega);
        if (theta < 0.0) theta = -theta;
        // M is the mean anomaly. Five fixed-point steps of E = M + theta·sin E solve Kepler's
        // equation, and each step shrinks the error by a factor of about theta.
        double M = L - omega;
        double eccAnomaly = M;
        for (int i = 1; i <= 5; i++) {
            eccAnomaly = Math.sin(eccAnomaly) * theta + M;
        }
        // The true anomaly comes from tan(v/2) = sqrt((1+e)/(1−e))·tan(E/2), and adding omega
        // gives the longitude. r is the distance, scaled by the axis factor 1.00000101778.
        double sqrt = Math.sqrt((theta + 1.0) / (1.0 - theta));
        double v = Math.atan(Math.tan(eccAnomaly / 2.0) * sqrt) * 2.0 + omega;
        double sinEpsilon = Math.sin(epsilon);
        // With the Sun's ecliptic latitude taken as 0, the declination reduces to asin(sin v · sin
        // epsilon).
        double dec = Math.asin(Math.sin(v) * sinEpsilon);
        double r = (1.0 - Math.cos(eccAnomaly) * theta) * 1.00000101778;
        double x = Math.cos(v) * r;
        double y_ = r * Math.sin(v);
        engine.sunX = x;
        engine.sunY = y_;
        engine.chart.declinations[0] = dec * 180.0 / Math.PI;
        engine.obliquity = epsilon;
        // atan folds E/2 into (−π/2, π/2), so v lies within π of omega and one 2π shift
        // (6.283185307179586) brings it into range.
        if (v < 0.0) {
            v += 6.283185307179586;
        }
        double ar = v > 6.283185307179586 ? v - 6.283185307179586 : v;
        double[] longitudes = engine.chart.planetLongitudes;
        longitudes[0] = ar * 180.0 / Math.PI;
        // The point opposite the Sun, wrapped into 0 to 360, is kept as earthLongitude.
        double opposite = longitudes[0] + 180.0;
        if (opposite > 360.0) {
            opposite -= 360.0;
        }
        engine.earthLongitude = opposite < 0.0 ? opposite + 360.0 : opposite;

        // Moon
        double T10 = 10.0 * T;
        // The Moon uses T10 = 10·T in place of T, with mean arguments in radians; elongation,
        // argLatitude, moonAnomaly, sunAnomaly and moonMeanLon combine in the sine series below.
        double T10sq = T10 * T10;
        double obliquity2 = 8.789672e-09 * T10 * T10 * T10 + (0.4090928042 - 0.00022696552 * T10 - 2.8604007e-09 * T10sq);
        double elongation = 7771.377144 * T10 + 5.19846674 - 2.8509468e-05 * T10sq;
        double argLatitude = 8433.466157 * T10 + 1.627905233 - 5.9453671e-05 * T10sq;
        double moonAnomaly = 0.00015696909 * T10sq + (8328.691424 * T10 + 2.355555898);
        double sunAnomaly = 628.3019549 * T10 + 6.240060126 - 2.7198047e-06 * T10sq;
        double moonMeanLon = 8399.709112 * T10 + 3.810344426 - T10sq * 2.3209485e-05;
        // The mean node in degrees is moonMeanLon − argLatitude; it is wrapped into 0 to 360 below
        // and stored at index 10.
        double meanNode = engine.radToDeg(moonMeanLon - argLatitude);
        // The five sine terms take their arguments in degrees and convert them with π / 180. The
        // result minus 180, in degrees and wrapped into 0 to 360, is stored at index 12.
        double perigee = moonMeanLon - moonAnomaly
                - Math.sin((413335.0 * T10 + 101.0) * Math.PI / 180.0) * 0.27052603405912107
                - Math.sin((326.0 - 63864.0 * T10) * Math.PI / 180.0) * 0.16755160819145562
                - Math.sin((477199.0 * T10 + 135.0) * Math.PI / 180.0) * 0.047123889803846894;
        perigee = Math.sin((349472.0 * T10 + 67.0) * Math.PI / 180.0) * 0.04537856055185257 + perigee;
        perigee = Math.sin((826671.0 * T10 + 201.0) * Math.PI / 180.0) * 0.03665191429188092 + perigee;
        double apogee = (Math.sin((T10 * 1.367733E06 + 11.0) * Math.PI / 180.0) * 0.02617993877991494 + perigee)
                * 180.0 / Math.PI - 180.0;
        while (apogee > 360.0) {
            apogee -= 360.0;
        }
        while (apogee < 0.0) {
            apogee += 360.0;
        }
        engine.chart.planetLongitudes[12] = apogee;
        // Each term adds an amplitude times the sine of a combination of the mean arguments;
        // amplitudes are in radians, and the sum is reduced modulo 2π at the end.
        double moonLon = Math.sin(moonAnomaly) * 0.10975981 + moonMeanLon;
        double twoMp = moonAnomaly * 2.0;
        moonLon = Math.sin(twoMp) * 0.003728314 + moonLon;
        double threeMp = moonAnomaly * 3.0;
        moonLon = Math.sin(threeMp) * 0.0001751147 + moonLon;
        double twoD = elongation * 2.0;
        moonLon = Math.sin(twoD) * 0.0114895994 + moonLon - Math.sin(sunAnomaly) * 0.0032390886
                - Math.sin(elongation) * 0.00060674432;
        double twoDminusMp = twoD - moonAnomaly;
        moonLon = Math.sin(twoDminusMp) * 0.02223564 + moonLon;
        double twoF = argLatitude * 2.0;
        moonLon = moonLon - Math.sin(twoF) * 0.0019955415;
        double twoDminus2Mp = twoD - twoMp;
        moonLon = Math.sin(twoDminus2Mp) * 0.0010261566 + moonLon;
        double twoDminusMpMinusM = twoDminusMp - sunAnomaly;
        moonLon = Math.sin(twoDminusMpMinusM) * 0.00099852225 + moonLon;
        double twoDplusMp = twoD + moonAnomaly;
        moonLon = Math.sin(twoDplusMp) * 0.00093059986 + moonLon;
        double twoDminusM = twoD - sunAnomaly;
        moonLon = Math.sin(twoDminusM) * 0.00080066979 + moonLon;
        double mpMinusM = moonAnomaly - sunAnomaly;
        moonLon = Math.sin(mpMinusM) * 0.00071602132 + moonLon;
        double mpPlusM = moonAnomaly + sunAnomaly;
        moonLon = moonLon - Math.sin(mpPlusM) * 0.00053169516;
        moonLon = Math.sin(twoD - twoF) * 0.0002674717 + moonLon;
        double twoFplusMp = twoF + moonAnomaly;
        moonLon = moonLon - Math.sin(twoFplusMp) * 0.00021865097 - Math.sin(twoF - moonAnomaly) * 0.00019164684;
        double fourD = elongation * 4.0;
        double fourDminusMp = fourD - moonAnomaly;
        moonLon = Math.sin(fourDminusMp) * 0.00018631389 + moonLon;
        moonLon = Math.sin(fourD - twoMp) * 0.00014917716 + moonLon - Math.sin(twoDminusMp + sunAnomaly) * 0.00013802645;
        double twoDplusM = twoD + sunAnomaly;
        moonLon = moonLon - Math.sin(twoDplusM) * 0.0001183915 - Math.sin(elongation - moonAnomaly) * 9.0223826e-05;
        moonLon = Math.sin(elongation + moonAnomaly) * 8.7363425e-05 + moonLon;
        moonLon = Math.sin(twoDplusMp - sunAnomaly) * 7.0685834e-05 + moonLon;
        moonLon = Math.sin(twoD + twoMp) * 6.9764688e-05 + moonLon;
        moonLon = Math.sin(fourD) * 6.7389101e-05 + moonLon;
        // Java's % keeps the sign, so moonLon can still be negative here; the loops after radToDeg
        // move it into 0 to 360, e.g. -30 becomes 330.
        moonLon = (Math.sin(twoD - threeMp) * 6.394692e-05 - Math.sin(twoD - twoFplusMp) * 4.5427041e-05 + moonLon)
                % 6.283185307179586;
        double moonDeg = engine.radToDeg(moonLon);
        while (moonDeg > 360.0) {
            moonDeg -= 360.0;
        }
        while (meanNode > 360.0) {
            meanNode -= 360.0;
        }
        while (meanNode < 0.0) {
            meanNode += 360.0;
        }
        while (moonDeg < 0.0) {
            moonDeg += 360.0;
        }
        double[] moonLongitudes = engine.chart.planetLongitudes;
        moonLongitudes[10] = meanNode;
        moonLongitudes[1] = moonDeg;
        // The Moon's ecliptic latitude is built the same way, with argLatitude in every term.
        double latMoon = Math.sin(argLatitude) * 0.0895026105;
        latMoon = Math.sin(moonAnomaly + argLatitude) * 0.0048974908 + latMoon;
        latMoon = Math.sin(moonAnomaly - argLatitude) * 0.0048466338 + latMoon;
        latMoon = Math.sin(twoMp + argLatitude) * 0.00030014814 + latMoon;
        latMoon = Math.sin(twoMp - argLatitude) * 0.00015397682 + latMoon;
        latMoon = Math.sin(twoD + argLatitude) * 0.00056849252 + latMoon;
        latMoon = Math.sin(twoD - argLatitude) * 0.003023589 + latMoon;
        latMoon = Math.sin(twoDminusMp + argLatitude) * 0.00096710633 + latMoon;
        latMoon = Math.sin(twoDminusMp - argLatitude) * 0.00080760262 + latMoon;
        latMoon = Math.sin(twoDplusMp - argLatitude) * 0.00036390114 + latMoon;
        latMoon = Math.sin(twoDminusM - argLatitude) * 0.00014394118 + latMoon;
        latMoon = Math.sin(twoDminus2Mp - argLatitude) * 7.5437008e-05 + latMoon;
        latMoon = Math.sin(twoDplusMp + argLatitude) * 7.3303828e-05 + latMoon
                - Math.sin(twoDplusM - argLatitude) * 5.885638e-05;
        latMoon = Math.sin(twoDminusMpMinusM + argLatitude) * 4.3148417e-05 + latMoon;
        latMoon = Math.sin(twoDminusM + argLatitude) * 3.8785094e-05 + latMoon;
        latMoon = Math.sin(twoDminusMpMinusM - argLatitude) * 3.61671e-05 + latMoon;
        latMoon = Math.sin(mpMinusM + argLatitude) * 3.2773404e-05 + latMoon;
        latMoon = Math.sin(fourDminusMp - argLatitude) * 3.190074e-05 + latMoon
                - Math.sin(sunAnomaly + argLatitude) * 3.1464407e-05;
        latMoon = Math.sin(mpMinusM - argLatitude) * 2.7391972e-05 + latMoon
                - Math.sin(mpPlusM + argLatitude) * 2.5840569e-05;
        latMoon = Math.sin(mpPlusM - argLatitude) * 2.4725497e-05 + latMoon;
        // Declination from ecliptic longitude λ and latitude β: asin(sin λ · sin ε · cos β + cos ε
        // · sin β), with ε = obliquity2 from T10 and λ = moonLon in radians.
        double sinLat = Math.sin(latMoon);
        double latTerm = Math.cos(obliquity2) * sinLat;
        double cosLat = Math.cos(latMoon);
        double obliquityTerm = Math.sin(obliquity2) * cosLat;
        double asinPhi = Math.asin(Math.sin(moonLon) * obliquityTerm + latTerm);
        engine.chart.declinations[1] = asinPhi * 180.0 / Math.PI;

        // Mercury
        x = engine.sunX;
        y_ = engine.sunY;
        epsilon = engine.obliquity;
        // Each planetPosition call passes the planet index; two values that Jupiter to Uranus
        // precompute and the inner planets pass as 0.0; four polynomials in the order the Jupiter
        // call names H, K, Q and P; the mean longitude; the Sun's x and y with the obliquity; and
        // an axis value. It returns longitude and motion. quadratic053 is reused for Uranus.
        double quadratic053 = 0.00053 * T * T;
        ChartCalculator.PlanetResult merc = engine.planetPosition(2, 0.0, 0.0,
                0.012331538 * T + 0.20072331 - 0.00733 * T * T,
                0.044660598 - 0.054483487 * T - 0.0018 * T * T,
                T * 0.00095 * T + (0.008527127 * T + 0.045635505),
                0.040615634 - 0.009342389 * T - 0.00092 * T * T,
                quadratic053 + (26088.14707 * T + 4.402608842),
                x, y_, epsilon, 0.38709830982);
        engine.chart.planetLongitudes[2] = merc.longitude;
        engine.chart.planetMotions[2] = merc.motion;

        // Venus
        x = engine.sunX;
        y_ = engine.sunY;
        epsilon = engine.obliquity;
        double T2 = T * T;
        ChartCalculator.PlanetResult venus = engine.planetPosition(3, 0.0, 0.0,
                0.005066847 - 0.001456941 * T - 6e-05 * T2,
                T2 * 0.00022 + (-0.004492821 - 0.000923135 * T),
                0.001158456 * T + 0.028822858 - T2 * 0.00035,
                0.006824101 - 0.004512949 * T - 0.00012 * T2,
                T2 * 0.00054 + (10213.52942 * T + 3.176146696),
                x, y_, epsilon, 0.72332981996);
        engine.chart.planetLongitudes[3] = venus.longitude;
        engine.chart.planetMotions[3] = venus.motion;

        // Mars
        x = engine.sunX;
        y_ = engine.sunY;
        epsilon = engine.obliquity;
        // Mars passes its mean longitude and K through named locals; its other polynomials are
        // written inline.
        double marsMeanLon = T * 0.00054 * T + (3340.856278 * T + 6.203480913);
        double marsK = T * 0.00429 * T + (0.013005053 * T + 0.085365603);
        ChartCalculator.PlanetResult mars = engine.planetPosition(4, 0.0, 0.0,
                T * 0.00224 * T + (0.027062765 * T + -0.037899732), marsK,
                0.001371039 * T + 0.012284493 - 0.0001 * T * T,
                0.010470426 - 0.001689431 * T - 8e-05 * T * T, marsMeanLon,
                x, y_, epsilon, 1.52367934191);
        engine.chart.planetLongitudes[4] = mars.longitude;
        engine.chart.planetMotions[4] = mars.motion;

        // Jupiter, with periodic perturbations by Saturn
        x = engine.sunX;
        y_ = engine.sunY;
        epsilon = engine.obliquity;
        // The perihelion angle is atan(H / K), plus π when K is negative so that it falls in the
        // right quadrant; the eccentricity is |H / sin| of that angle.
        double jupiterAxis = 1.91323e-06 * T + 5.20260319132;
        double jupiterMeanLon = T * 0.00039 * T + (529.9348075 * T + 0.5995464972);
        double jupiterK = 0.046985721 - 0.001796949 * T - 0.00204 * T * T;
        double jupiterH = T * 4e-05 * T + (0.013628604 * T + 0.012003857);
        double jupiterP = T * 0.00011 * T + (-0.002065611 - 0.001905724 * T);
        double quadratic016 = 0.00016 * T * T;
        double jupiterQ = 0.011183772 - 0.000839731 * T - quadratic016;
        double jupiterPerihelion = Math.atan(jupiterH / jupiterK);
        if (jupiterK < 0.0) {
            jupiterPerihelion += Math.PI;
        }
        double jupiterEcc = Math.abs(jupiterH / Math.sin(jupiterPerihelion));
        // A single argument linear in T drives the periodic corrections to the eccentricity,
        // perihelion, mean longitude and axis passed below.
        double jupiterArg = 7.11355 * T + 3.08686;
        double jupiterSin = Math.sin(jupiterArg);
        double jupiterCos = Math.cos(jupiterArg);
        double jupiterEccCorr = 2.2515e-06 * jupiterCos + 6.3e-06 * jupiterSin + jupiterEcc;
        // The perihelion correction is divided by the corrected eccentricity, so the same terms
        // move the angle more for a nearly circular orbit.
        double jupiterPerihelionCorr = (jupiterSin * 0.00012217 - jupiterCos * 0.00034906) / jupiterEccCorr
                + jupiterPerihelion;
        ChartCalculator.PlanetResult jupiter = engine.planetPosition(5, jupiterEccCorr, jupiterPerihelionCorr,
                jupiterH, jupiterK, jupiterQ, jupiterP, 0.00578402 * jupiterSin + jupiterMeanLon,
                x, y_, epsilon, 4.5902e-06 * jupiterCos + jupiterAxis);
        engine.chart.planetLongitudes[5] = jupiter.longitude;
        engine.chart.planetMotions[5] = jupiter.motion;

        // Saturn, with periodic perturbations by Jupiter
        x = engine.sunX;
        y_ = engine.sunY;
        epsilon = engine.obliquity;
        // Saturn follows Jupiter's pattern with its own argument, then adds a longitude correction
        // built from multiples of greatInequality.
        double saturnAxis = 9.554909959574 - 2.139 * T;
        double saturnMeanLon = T * 0.000907 * T + (213.54295627 * T + 0.8740167563);
        double saturnK = T * 0.00128 * T + (-0.002960036 - 0.018813138 * T);
        double saturnH = 0.055429643 - 0.004477771 * T - 0.00326 * T * T;
        double saturnP = -0.008717474 - 0.002914183 * T + quadratic016;
        double saturnQ = 0.019891473 - 0.001633044 * T - 0.00022 * T * T;
        double saturnPerihelion = Math.atan(saturnH / saturnK);
        if (saturnK < 0.0) {
            saturnPerihelion += Math.PI;
        }
        double saturnRawEcc = saturnH / Math.sin(saturnPerihelion);
        double saturnEcc = saturnRawEcc < 0.0 ? -saturnRawEcc : saturnRawEcc;
        double saturnArg = 7.3738 * T + 3.08686;
        double sin3 = Math.sin(saturnArg);
        double sin4 = Math.sin(saturnArg * 2.0);
        double cos2 = Math.cos(saturnArg);
        double saturnAxisCorr = 5.12e-05 * cos2 + 8.55e-07 * sin3 + saturnAxis;
        double saturnLonCorr = sin4 * 0.000139626 + (-0.01421 * sin3 - 0.000191986 * cos2) + saturnMeanLon;
        double saturnEccCorr = 2.33874e-05 * cos2 + -1.384e-05 * sin3 + saturnEcc;
        double saturnPerihelionCorr = (cos2 * 0.00080285 + sin3 * 0.0013613568) / saturnEccCorr + saturnPerihelion;
        double greatInequality = 4.1955 - 213.29533 * T;
        double sin5 = Math.sin(greatInequality);
        double twoInequality = greatInequality * 2.0;
        double sin6 = Math.sin(twoInequality);
        double sin7 = Math.sin(3.0 * greatInequality);
        double sin8 = Math.sin(4.0 * greatInequality);
        double cos3 = Math.cos(greatInequality);
        double cos4 = Math.cos(twoInequality);
        // These coefficients are in degrees; dividing by 57.29577951308232, the number of degrees
        // in a radian, turns them into radians before they join the mean longitude.
        double saturnPerturbation = Math.sin(saturnLonCorr) * ((0.015 * cos4 + (0.082 * cos3 + (-0.006 - sin5 * 0.009)
                - 0.017 * sin6) - sin7 * 0.006) / 57.29577951308232)
                + (-0.149 * sin5 - 0.041 * sin6 - sin7 * 0.015 - sin8 * 0.006) / 57.29577951308232;
        saturnPerturbation = Math.cos(saturnLonCorr) * ((0.014 * cos4 + (0.025 * cos3 + 0.086 * sin5))
                / 57.29577951308232) + saturnPerturbation;
        // Terms in the sine and cosine of the corrected longitude and of twice it are summed into
        // the mean longitude passed below.
        double twoSaturnLon = saturnLonCorr * 2.0;
        saturnPerturbation = Math.sin(twoSaturnLon)
                * ((cos4 * 0.005 + (0.009 * sin6 + (sin5 * 0.006 - cos3 * 0.005))) / 57.29577951308232)
                + saturnPerturbation;
        ChartCalculator.PlanetResult saturn = engine.planetPosition(6, saturnEccCorr, saturnPerihelionCorr,
                saturnH, saturnK, saturnQ, saturnP,
                Math.cos(twoSaturnLon) * ((sin6 * 0.005 + cos3 * -0.005 - cos4 * 0.008) / 57.29577951308232)
                        + saturnPerturbation + saturnLonCorr,
                x, y_, epsilon, saturnAxisCorr);
        engine.chart.planetLongitudes[6] = saturn.longitude;
        engine.chart.planetMotions[6] = saturn.motion;

        // Uranus
        x = engine.sunX;
        y_ = engine.sunY;
        epsilon = engine.obliquity;
        double uranusAxis = 19.21844606178 - 3.716e-07 * T;
        double uranusMeanLon = 75.02543114 * T + 5.481293871 + quadratic053;
        double uranusK = T * 0.00154 * T + (-0.045951324 - 0.001191266 * T);
        double uranusH = 0.005637913 - 0.011954073 * T - 0.00013 * T * T;
        double uranusP = 0.001859151 - 0.00057132 * T - 2e-05 * T * T;
        double uranusQ = T * 1e-05 * T + (0.00023406 * T + 0.00648617);
        double uranusPerihelion = Math.atan(uranusH / uranusK);
        if (uranusK < 0.0) {
            uranusPerihelion += Math.PI;
        }
        double uranusEcc = Math.abs(uranusH / Math.sin(uranusPerihelion));
        // Uranus uses one argument and its double for corrections to the eccentricity, perihelion,
        // mean longitude and axis.
        double uranusArg = 1.48447 * T + 5.10656;
        double sin9 = Math.sin(uranusArg);
        double sin10 = Math.sin(2.0 * uranusArg);
        double cos5 = Math.cos(uranusArg);
        double uranusEccCorr = 3.6652e-05 * cos5 + -5.8468e-06 * sin9 + uranusEcc;
        double uranusPerihelionCorr = (sin10 * 0.000104719 + (cos5 * 0.000338594 + sin9 * 0.002099631))
                / uranusEccCorr + uranusPerihelion;
        ChartCalculator.PlanetResult uranus = engine.planetPosition(7, uranusEccCorr, uranusPerihelionCorr,
                uranusH, uranusK, uranusQ, uranusP,
                0.000628318 * sin10 + (0.0014311 * cos5 + 0.0150796 * sin9) + uranusMeanLon,
                x, y_, epsilon, cos5 * -6.674139e-05 + uranusAxis);
        engine.chart.planetLongitudes[7] = uranus.longitude;
        engine.chart.planetMotions[7] = uranus.motion;

        // Neptune
        ChartCalculator.PlanetResult neptune = engine.neptunePosition(T, engine.sunX, engine.sunY, engine.obliquity);
        // Neptune comes from its own method, given T, the Sun's coordinates and the obliquity.
        engine.chart.planetLongitudes[8] = neptune.longitude;
        engine.chart.planetMotions[8] = neptune.motion;

        // Pluto
        x = engine.sunX;
        y_ = engine.sunY;
        epsilon = engine.obliquity;
        // Pluto passes fixed numbers where Jupiter to Uranus pass corrected values, and linear
        // terms in T for its mean longitude and one polynomial slot.
        ChartCalculator.PlanetResult pluto = engine.planetPosition(9, 0.250236, 3.909712, 0.0, 0.0,
                T * 0.2537 + 1.927583, 0.299681, 25.36813 * T + 4.172280893,
                x, y_, epsilon, 39.438712);
        engine.chart.planetLongitudes[9] = pluto.longitude;
        engine.chart.planetMotions[9] = pluto.motion;

        double diffDays = engine.dayNumber(d, m, y);
        if (engine.computeHouses) {
            // Sidereal time and house cusps
            double gstRaw = (Math.floor(diffDays) * 0.985647342 + 98.96499) / 360.0;
            double siderealFrac = (gstRaw - Math.floor(gstRaw)) * 24.0;
            ChartState st = engine.chart;
            double stHour = st.hour;
            double stMinute = st.minute;
            // utcFrac is clock time plus zone and summer time, as a fraction of a day; lonHours
            // adds the longitude at 15 degrees per hour.
            double utcH = st.timeZone + stHour + st.summerTime;
            double utcFrac = (utcH + stMinute / 60.0) / 24.0;
            double lonHours = st.longitude / 15.0;
            double gmst = utcFrac / 15.0 + (utcFrac * 24.0 + siderealFrac) + lonHours - lonHours / 360.0;
            // Southern latitudes add 12 hours; the loops then wrap the sum into 0 to 24, e.g. 27.5
            // becomes 3.5.
            if (st.latitude < 0.0) {
                gmst += 12.0;
            }
            while (gmst >= 24.0) gmst -= 24.0;
            while (gmst < 0.0) gmst += 24.0;
            engine.chart.siderealTime = gmst;

            // The house calculator gets the birth data and this sidereal time, and its cusps array
            // becomes the chart's houseCusps.
            HouseCalculator houseCalc = new HouseCalculator();
            houseCalc.computeHouses(d, m, y, h, mi, lat, lon, dtu, ete, gmst);
            engine.chart.houseCusps = houseCalc.cusps;
            for (int hh = 0; hh <= 11; hh++) {
                ChartState cs = engine.chart;
                double[] cusps = cs.houseCusps;
                // A cusp over 360 is reduced once, and its sign index is the whole part of cusp /
                // 30; e.g. 95 gives sign 3, and 365 becomes 5, sign 0.
                if (cusps[hh] > 360.0) {
                    cusps[hh] -= 360.0;
                }
                cs.cuspSigns[hh] = (int) (cusps[hh] / 30.0);
            }
            // Part of Fortune: Moon - Sun + Ascendant
            ChartState cs = engine.chart;
            double[] lons = cs.planetLongitudes;
            // Example: Moon 100, Sun 300 and ascendant 50 give −150, which wraps to 210, sign 7.
            lons[11] = lons[1] - lons[0] + cs.houseCusps[0];
            while (engine.chart.planetLongitudes[11] < 0.0) {
                engine.chart.planetLongitudes[11] += 360.0;
            }
            if (engine.chart.planetLongitudes[11] > 360.0) {
                engine.chart.planetLongitudes[11] -= 360.0;
            }
            ChartState cs11 = engine.chart;
            cs11.planetSigns[11] = (int) (cs11.planetLongitudes[11] / 30.0);
            // Planets are placed before aspects and phases are computed from them; extras and the
            // summary run last.
            engine.placePlanets();
            engine.computeAspects();
            engine.chart.mercuryPhase = engine.planetPhase(2);
            engine.chart.venusPhase = engine.planetPhase(3);
            if (engine.extrasEnabled) {
                engine.computeExtras();
            }
            if (engine.summaryEnabled) {
                engine.computeSummary();
            }
        }
        // Name, sex, country and state are copied from birthData so that formatter output and
        // personalizeText can use them.
        ChartState state = calculator.chart;
        BirthRecord record = birthData;
        state.gender = record.sex;
        state.firstName = record.firstName;
        state.countryCode = record.countryCode;
        state.state = record.state;
        // chart is assigned only after it is fully filled, and positionsComputed lets the page
        // methods skip recomputing.
        this.chart = calculator.chart;
        positionsComputed = true;
    }

    /**
     * Builds the seven planet texts and their aspect blocks once per record, shows the
     * chronocrates web view, and counts calls toward a rating prompt. It returns at once when no
     * record is loaded.
     */
    public final void showChronocrates() {
        if (birthData == null) return;
        if (!positionsComputed) computeChart();
        previousPage = currentPage;
        currentPage = R.id.nav_chrono;

        if (!aspectsComputed) {
            // ids fixes the order of the seven slots: slot i holds PlanetTexts entry ids[i] + 1
            // and the aspect block of planet ids[i], so slot 0 uses entry 2 and planet 1.
            int[] ids = new int[]{1, 2, 3, 0, 4, 5, 6};
            String[] planets = new String[]{"SO", "LU", "ME", "VE", "MA", "JU", "SA"};
            String[] signs = new String[]{"+", "-"};
            planetTexts = new String[7];
            PlanetTexts chronoTexts = new PlanetTexts(appContext);
            for (int i = 0; i < 7; i++) {
                String raw = chronoTexts.text(ids[i] + 1);
                planetTexts[i] = personalizeText(raw);
            }
            AspectTextLookup lookup = new AspectTextLookup(appContext);
            aspectTexts = new String[7];
            for (int a = 0; a < 7; a++) {
                // For each planet b from 0 to 6 with a nonzero getAspect result, the key joins
                // planets[p], "+" for 1 or "-" for 2, and planets[b]. Example: p 1, b 0 and result
                // 2 give "LU-SO". Keys with no text are skipped.
                int p = ids[a];
                aspectTexts[a] = "";
                for (int b = 0; b < 7; b++) {
                    int asp = getAspect(p, b);
                    if (asp > 0) {
                        String prefix = planets[p];
                        String key = prefix + signs[asp - 1] + planets[b];
                        String text = lookup.lookup(key);
                        if (text != null) {
                            text = personalizeText(text);
                            aspectTexts[a] = aspectTexts[a] + text;
                        }
                    }
                }
                // Slots without aspect texts stay empty strings; the others are wrapped in a
                // blockquote under a heading.
                if (aspectTexts[a].length() > 0)
                    aspectTexts[a] = "<blockquote class='aspects'><h3>\u25BC PERSONAL \u25BC</h3>"
                            + aspectTexts[a] + "</blockquote>";
            }
            // Set only after both arrays are filled; choosing a new record clears it.
            aspectsComputed = true;
        }

        findViewById(R.id.container).setVisibility(View.GONE);
        techWebView.setVisibility(View.GONE);
        introWebView.setVisibility(View.GONE);
        // Script in the page reaches getTexte and getTextesAspectsChronocrate through the name
        // "Android", using indexes 1 to 7.
        chronoWebView.addJavascriptInterface(jsBridge, "Android");
        chronoWebView.getSettings().setJavaScriptEnabled(true);
        chronoWebView.loadUrl("file:///android_asset/chronocrates.html");
        chronoWebView.setVisibility(View.VISIBLE);
        chronoWebView.setAlpha(0f);
        chronoWebView.animate().alpha(1f).setDuration(1500L).setListener(new ChronocratesFadeListener());

        // The prompt state lives in its own prefs file, "apprater"; once dontshowagain is true,
        // none of this block runs.
        SharedPreferences sp = getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (!sp.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = sp.edit();
            // The counter grows on every call while the prompt is active, and the first call
            // stores its time.
            long launches = sp.getLong("launch_count", 0L) + 1L;
            editor.putLong("launch_count", launches);
            Long firstLaunch = sp.getLong("date_firstlaunch", 0L);
            if (firstLaunch == 0L) {
                firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", firstLaunch);
            }
            // ask for a rating after 3 launches and 5 days
            if (launches >= 3L && System.currentTimeMillis() >= firstLaunch + 432000000L) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
                String title = getResources().getString(R.string.app_name);
                builder.setTitle(title);
                View layout = getLayoutInflater().inflate(R.layout.apprater, null);
                builder.setView(layout);
                AlertDialog d = builder.create();
                Button bt1 = layout.findViewById(R.id.bt_rater1);
                bt1.setOnClickListener(new DialogClickListener(d, 0));
                bt1.setOnClickListener(new RateDialogListener(this, d, 0));
                layout.findViewById(R.id.bt_rater2).setOnClickListener(new DialogClickListener(d, 1));
                layout.findViewById(R.id.bt_rater3).setOnClickListener(new RateDialogListener(editor, d, 1));
                d.show();
            }
            // Counters are saved whether or not the dialog shows; the same editor is also handed
            // to the third button's listener.
            editor.apply();
        }
    }

    /**
     * Opens the records list with type_retour 2, the purchase count and the current id, but only
     * when there is more than one record or any purchase. Otherwise it does nothing and the page
     * ids stay as they were.
     */
    public final void openNativesList() {
        Intent intent = new Intent(this, ListeNatifs.class);
        if (nativeCount > 1 || purchaseCount != 0) {
            previousPage = currentPage;
            currentPage = R.id.nav_liste;
            intent.putExtra("achats", purchaseCount);
            intent.putExtra("id_user", userId);
            intent.putExtra("type_retour", 2);
            resultLauncher.launch(intent);
        }
    }

    /**
     * Opens the entry screen for a new record and marks the new item as the current page; the
     * result returns to resultLauncher.
     */
    public final void openCoordinates() {
        previousPage = currentPage;
        currentPage = R.id.nav_nouveau;
        Intent intent = new Intent(this, Coordonnees.class);
        resultLauncher.launch(intent);
    }

    /**
     * Replaces placeholders with the chart's first name and sex-matched pronouns; gender "H" picks
     * the masculine forms and any other value the feminine ones. Example: "PRENOM lost his/her
     * way" with firstName "Ana" and gender "F" gives "Ana lost her way". chart must be set.
     */
    public final String personalizeText(String rawText) {
        String result = rawText;
        if (result.contains("PRENOM")) {
            result = result.replaceAll("PRENOM", chart.firstName);
        }
        if (result.contains("he/she")) {
            String val = chart.gender.equals("H") ? "he" : "she";
            result = result.replaceAll("he/she", val);
        }
        if (result.contains("He/She")) {
            String val = chart.gender.equals("H") ? "He" : "She";
            result = result.replaceAll("He/She", val);
        }
        // "him / her" with spaces is a separate placeholder, and matching is case-sensitive, so
        // the capitalised forms have their own checks.
        if (result.contains("him / her")) {
            String val = chart.gender.equals("H") ? "him" : "her";
            result = result.replaceAll("him / her", val);
        }
        if (result.contains("him/her")) {
            String val = chart.gender.equals("H") ? "him" : "her";
            result = result.replaceAll("him/her", val);
        }
        if (result.contains("his/her")) {
            String val = chart.gender.equals("H") ? "his" : "her";
            result = result.replaceAll("his/her", val);
        }
        if (result.contains("His/Her")) {
            String val = chart.gender.equals("H") ? "His" : "Her";
            result = result.replaceAll("His/Her", val);
        }
        if (result.contains("himself/herself")) {
            String val = chart.gender.equals("H") ? "himself" : "herself";
            result = result.replaceAll("himself/herself", val);
        }
        return result;
    }

    /**
     * Sets the enabled and checked state of the eight drawer items and the title from activeId.
     * titles and ids are parallel arrays, so they must change together.
     */
    public final void updateMenu(int activeId) {
        int[] titles = new int[]{
                R.string.id_nouveau, R.string.id_base_donnees, R.string.info, R.string.tech_astro,
                R.string.all_ages, R.string.chronocrates, R.string.print, R.string.acheter,};
        int[] ids = {
                R.id.nav_nouveau, R.id.nav_liste, R.id.nav_info, R.id.nav_tech,
                R.id.nav_ages, R.id.nav_chrono, R.id.nav_print, R.id.nav_acheter
        };
        for (int i = 0; i < ids.length; i++) {
            MenuItem item = navMenu.findItem(ids[i]);
            // The first three items (new, list, info) are disabled without purchases, and the list
            // is also disabled when only one record exists. With purchases they end enabled but
            // are never checked, so the title follows activeId only for the later items.
            if (i < 3) {
                if (purchaseCount == 0 || i == 1 && purchaseCount > 0 && nativeCount == 1) {
                    item.setEnabled(false);
                    continue;
                }
                if (i == 2) {
                    int dummy = nativeCount;
                }
            } else if (ids[i] == R.id.nav_print) {
                // Print stays disabled until a purchase exists and the ages list has been loaded.
                if (purchaseCount == 0) {
                    item.setEnabled(false);
                    continue;
                }
                if (!agesLoaded || purchaseCount <= 0) {
                    item.setEnabled(false);
                    continue;
                }
            } else if (ids[i] == activeId) {
                // The active item is checked and disabled so it cannot be chosen again, and its
                // string becomes the title; e.g. nav_ages sets the all_ages title.
                item.setChecked(true);
                item.setEnabled(false);
                this.setTitle(getString(titles[i]));
                continue;
            } else {
                item.setChecked(false);
            }
            // Every item not handled above ends enabled.
            item.setEnabled(true);
        }
    }

    /**
     * Loads a drawable through the application context, used for the options menu icon.
     */
    public final Drawable loadIcon(int resId) {
        return ContextCompat.getDrawable(appContext, resId);
    }

    /**
     * Attaches the list listeners; expandableList must already be found, which showAges does on
     * its first load.
     */
    public final void bindListeners() {
        expandableList.setOnChildClickListener(EmptyChildClickListener.INSTANCE);
        expandableList.setOnGroupClickListener(GroupToggleClickListener.INSTANCE);
        expandableList.setOnGroupExpandListener(new SingleExpandListener(this));
        expandableList.setOnGroupCollapseListener(EmptyGroupCollapseListener.INSTANCE);
    }

    /**
     * Creates the group list, map and adapter only once, so populateAges always fills the same
     * objects the adapter holds.
     */
    public final void setupAdapter() {
        if (groupTitles == null) groupTitles = new ArrayList<>();
        if (childrenByGroup == null) childrenByGroup = new HashMap<>();
        if (agesAdapter == null)
            agesAdapter = new TransitListAdapter(this, groupTitles, childrenByGroup);
        expandableList.setAdapter(agesAdapter);
    }

    /**
     * Returns 1 or 2 for the aspect between two planets, or 0 for none; the lower index goes
     * first, so (5, 2) asks findAspect(2, 5). Codes 1, 2, 4, 7 and 8 give 1, codes 3, 5, 6 and 9
     * give 2, and anything else gives 0.
     */
    public final int getAspect(int planet1, int planet2) {
        AspectList aspects = chart.aspects;
        int aspect;
        if (planet2 > planet1) {
            aspect = aspects.findAspect(planet1, planet2);
        } else {
            aspect = aspects.findAspect(planet2, planet1);
        }
        if (aspect <= 0) return 0;
        switch (aspect) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 8:
                return 1;
            case 3:
            case 5:
            case 6:
            case 9:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Closes an open drawer first. Otherwise the first back press only shows a toast and stores
     * its time, and a second press within 2000 ms finishes the activity.
     */
    @Override
    public final void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            long now = System.currentTimeMillis();
            if (lastBackPressTime + 2000L > now) {
                super.onBackPressed();
                this.finish();
            } else {
                Toast.makeText(this, getString(R.string.sortir), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Opens the page or screen of the drawer item, keeps the menu in step and closes the drawer.
     * The store's answer comes back through resultLauncher with returnCode 3.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_nouveau) {
            openCoordinates();
        } else if (id == R.id.nav_liste) {
            openNativesList();
        } else if (id == R.id.nav_info) {
            showIntro();
        } else if (id == R.id.nav_tech) {
            // The tech page sets its own icon and the ages and chrono pages the round one, but
            // only once the options menu exists.
            if (timeMenuItem != null) timeMenuItem.setIcon(loadIcon(R.drawable.ic_tech));
            showTechnique();
        } else if (id == R.id.nav_ages) {
            if (timeMenuItem != null) timeMenuItem.setIcon(loadIcon(R.mipmap.ic_icon_round));
            showAges();
        } else if (id == R.id.nav_chrono) {
            if (timeMenuItem != null) timeMenuItem.setIcon(loadIcon(R.mipmap.ic_icon_round));
            showChronocrates();
        } else if (id == R.id.nav_acheter) {
            // previousPage is saved here so that returnCode 3 can move the menu back to it.
            previousPage = currentPage;
            currentPage = R.id.nav_acheter;
            resultLauncher.launch(new Intent(this, Achats.class));
        } else if (id == R.id.nav_print) {
            printAges();
        }
        // Runs after every branch; a branch that leaves currentPage unchanged, such as a list that
        // was not opened, keeps the menu on the page already shown.
        updateMenu(currentPage);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Prints the ages list, its groups and texts, as one HTML document: a WebView lays it out and
     * its print adapter goes to the PrintManager once the page has loaded.
     */
    public final void printAges() {
        // Builds the ages list if needed; the loop below needs all 13 groups in groupTitles and
        // childrenByGroup.
        if (!agesLoaded) showAges();
        StringBuilder html = new StringBuilder("<html><body><h1>" + getString(R.string.all_ages) + "</h1>");
        for (int groupIdx = 0; groupIdx < 13; groupIdx++) {
            String group = (String) groupTitles.get(groupIdx);
            html.append("<h2>").append(group).append("</h2>");
            for (HtmlEntry entry : childrenByGroup.get(group)) {
                // Each entry writes its title, subtitle and bracketed summary as text, then its
                // summary and note through Html.toHtml.
                html.append("<h3>").append(entry.title).append("</h3><p>").append(entry.subtitle)
                        .append("<br/>[").append(entry.summary).append("]</p>")
                        .append(Html.toHtml(entry.htmlSummary)).append(Html.toHtml(entry.htmlNote));
            }
        }
        printView = new WebView(this);
        printView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The job name joins the app name and the record's first name, so chart must be
                // set when the page finishes.
                String jobName = getString(R.string.app_name) + " - " + chart.firstName;
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                printManager.print(jobName, view.createPrintDocumentAdapter(jobName),
                        new PrintAttributes.Builder().build());
            }
        });
        // The document loads with no base URL as UTF-8 HTML, and onPageFinished above starts
        // printing once it is laid out.
        printView.loadDataWithBaseURL(null, html.append("</body></html>").toString(), "text/html", "UTF-8", null);
    }

    /**
     * Keeps the menu and its time item, which other methods use to change the icon once they
     * exist.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.ages, menu);
        optionsMenu = menu;
        timeMenuItem = menu.findItem(R.id.time);
        return true;
    }

    /**
     * Pending preference edits are written before the activity goes away.
     */
    @Override
    public final void onDestroy() {
        prefsEditor.commit();
        prefsEditor.apply();
        super.onDestroy();
    }

    /**
     * Reads back the purchases, record count and page saved by onSaveInstanceState, shows that
     * page again and reopens the saved ages group.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        if (savedState.containsKey("achats")) {
            purchaseCount = savedState.getInt("achats");
        }
        if (savedState.containsKey("nb_natifs")) {
            nativeCount = savedState.getInt("nb_natifs");
        }
        if (savedState.containsKey("page")) {
            currentPage = savedState.getInt("page");
        }
        if (currentPage == R.id.nav_info) {
            showIntro();
        } else if (currentPage == R.id.nav_ages) {
            showAges();
            if (savedState.containsKey("lastExpandedPosition")) {
                expandedGroup = savedState.getInt("lastExpandedPosition");
                if (expandedGroup != -1) {
                    expandableList = findViewById(R.id.expandableListView);
                    expandableList.expandGroup(expandedGroup);
                }
            }
        } else if (currentPage == R.id.nav_chrono) {
            if (timeMenuItem != null) {
                timeMenuItem.setIcon(loadIcon(R.mipmap.ic_icon_round));
            }
            showChronocrates();
        } else if (currentPage == R.id.nav_tech) {
            if (timeMenuItem != null) {
                timeMenuItem.setIcon(loadIcon(R.drawable.ic_tech));
            }
            showTechnique();
        }
    }

    /**
     * These keys match those read back in onCreate and onRestoreInstanceState.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("page", currentPage);
        outState.putInt("nb_natifs", nativeCount);
        outState.putInt("achats", purchaseCount);
        outState.putInt("lastExpandedPosition", expandedGroup);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the ages list container. The first visit builds the list through AgeListBuilder,
     * computing the chart if needed; later visits only refill the groups, so a new purchase
     * unlocks entries.
     */
    public final void showAges() {
        previousPage = currentPage;
        currentPage = R.id.nav_ages;
        if (agesLoaded) {
            techWebView.setVisibility(View.GONE);
            chronoWebView.setVisibility(View.GONE);
            introWebView.setVisibility(View.GONE);
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            bindListeners();
            // setupAdapter must run before populateAges, which clears groupTitles and notifies
            // agesAdapter.
            setupAdapter();
            populateAges();
            return;
        }
        if (!positionsComputed) {
            computeChart();
        }
        techWebView.setVisibility(View.GONE);
        chronoWebView.setVisibility(View.GONE);
        introWebView.setVisibility(View.GONE);
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        // The builder gets the progress view. Only when its computed flag is set is the list shown
        // and agesLoaded set; otherwise the progress view stays and the next call builds again.
        agesLoader = new AgeListBuilder(this, findViewById(R.id.progres), chart);
        if (agesLoader.computed) {
            expandableList = findViewById(R.id.expandableListView);
            findViewById(R.id.progres).setVisibility(View.GONE);
            expandableList.setVisibility(View.VISIBLE);
            bindListeners();
            setupAdapter();
            populateAges();
            agesLoaded = true;
            // Print can be enabled now, because updateMenu checks agesLoaded.
            updateMenu(R.id.nav_ages);
        }
    }

    /**
     * Shows the intro web view, with the paid or free page chosen by purchaseCount, and sets the
     * info icon; if the options menu does not exist yet, the icon is left alone.
     */
    public final void showIntro() {
        previousPage = currentPage;
        currentPage = R.id.nav_info;
        if (timeMenuItem == null) {
            if (optionsMenu != null) {
                timeMenuItem = optionsMenu.findItem(R.id.time);
                timeMenuItem.setIcon(loadIcon(R.drawable.ic_info));
            }
        } else {
            timeMenuItem.setIcon(loadIcon(R.drawable.ic_info));
        }
        String url = purchaseCount > 0
                ? "file:///android_asset/introduction.html"
                : "file:///android_asset/intro_gratuit.html";
        findViewById(R.id.container).setVisibility(View.GONE);
        techWebView.setVisibility(View.GONE);
        chronoWebView.setVisibility(View.GONE);
        introWebView.setVisibility(View.VISIBLE);
        // JavaScript is enabled here, but no bridge is added to this view.
        introWebView.getSettings().setJavaScriptEnabled(true);
        introWebView.loadUrl(url);
        introWebView.setAlpha(0f);
        introWebView.animate().alpha(1f).setDuration(1500L).setListener(new IntroFadeListener());
    }

    /**
     * Methods that page script calls under the name "Android". They run on a thread other than the
     * main one, which is why Avertissement posts its toast through mainHandler.
     */
    public final class JsBridge {
        public final DisplayMetrics metrics;

        public JsBridge(DisplayMetrics metrics) {
            this.metrics = metrics;
        }

        @JavascriptInterface
        public int getAchats() {
            return purchaseCount;
        }

        @JavascriptInterface
        public int getHeight() {
            // Size in dp is pixels divided by density; e.g. 2400 px at density 3.0 gives 800.
            return (int) ((float) metrics.heightPixels / metrics.density);
        }

        @JavascriptInterface
        public int getWidth() {
            return (int) ((float) metrics.widthPixels / metrics.density);
        }

        /**
         * Returns null until showTechnique has built a page.
         */
        @JavascriptInterface
        public String getHtml() {
            return htmlContent;
        }

        /**
         * Posts a toast with the avertir string to the main looper.
         */
        @JavascriptInterface
        public void Avertissement() {
            String msg = getString(R.string.avertir);
            mainHandler.post(new ShowToastRunnable(MainActivity.this, msg));
        }

        /**
         * Day, year and month of the current record; birthData must be set.
         */
        @JavascriptInterface
        public int getJn() {
            return birthData.birthDay;
        }

        @JavascriptInterface
        public int getAn() {
            return birthData.birthYear;
        }

        @JavascriptInterface
        public int getMn() {
            return birthData.birthMonth;
        }

        /**
         * Indexes 1 to 7 map to slot index − 1, and anything else returns an empty string;
         * showChronocrates must have filled the array first.
         */
        @JavascriptInterface
        public String getTexte(int index) {
            if (index <= 0 || index >= 8) return "";
            return planetTexts[index - 1];
        }

        /**
         * Same index rule for the aspect blocks; a slot without aspects returns an empty string.
         */
        @JavascriptInterface
        public String getTextesAspectsChronocrate(int index) {
            if (index <= 0 || index >= 8) return "";
            return aspectTexts[index - 1];
        }
    }
}
