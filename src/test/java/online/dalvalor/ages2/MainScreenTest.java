/*
 * Exercises MainActivity's main screen: starting with or without a saved record, the drawer items
 * and which of them need a purchase, results from the form, list and purchase screens, printing,
 * the back key and recreation. Records are saved through Records, and the purchase history
 * answered at start is set on b_2 before the activity is built. settle then lets that answer reach
 * the activity. Print calls go to RecordingPrintManager, installed for the whole class by @Config,
 * so the print test can read the job name.
 */
package online.dalvalor.ages2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.android.billingclient.api.b_2;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.RecordingPrintManager.class)
public class MainScreenTest {

    /** The print service as the test sees it: the name of the last job handed to it. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * This field is static and never reset, so it keeps the last job of any test in the run.
         */
        static String lastJob;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            lastJob = name;
            // Returns no job; only the name is recorded.
            return null;
        }
    }

    @Before
    public void unpaidService() {
        // Static state outlives a test, so every test starts unpaid with an empty purchase
        // history.
        b_2.setPaid(false);
        b_2.setHistory();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("online.dalvalor.ages2.prefs", 0);
    }

    private static long saveRecord(String firstName) {
        // Every record shares the same birth data, and only the first name differs.
        return Records.save(firstName, "F", "1979-02-28", "2330", "", 45.76, 4.84, -1, 0);
    }

    /** Lets the billing service's worker finish, then runs what it posted. */
    private static void settle(MainActivity main) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Skips the wait when the activity has no billing client.
        if (main.billingClient != null) main.billingClient.f(() -> null, 5000L, null).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app on a saved record, with the purchase history the service is to answer. */
    private static MainActivity startOnRecord(String... history) throws Exception {
        // The history is set before the activity starts so that the start-up check sees it.
        b_2.setHistory(history);
        MainActivity main = Records.start(saveRecord("Claire"), 0);
        settle(main);
        return main;
    }

    /** Taps a drawer item as the NavigationView does; false when the item is disabled. */
    private static boolean tap(MainActivity main, int item) {
        return main.navMenu.performIdentifierAction(item, 0);
    }

    private static String shownUrl(MainActivity main, int webView) {
        WebView view = main.findViewById(webView);
        // A hidden WebView counts as not shown, even if it loaded a page earlier.
        return view.getVisibility() == View.VISIBLE ? shadowOf(view).getLastLoadedUrl() : null;
    }

    @Test
    public void startWithoutRecordOpensTheForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved record, the first thing started is the form.
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(Coordonnees.class.getName(), form.getComponent().getClassName());
        TextView version = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.version);
        assertEquals("Kronos V32.0", version.getText().toString());
        // Both items are disabled on this first start.
        assertFalse(main.navMenu.findItem(R.id.nav_nouveau).isEnabled());
        assertFalse(main.navMenu.findItem(R.id.nav_print).isEnabled());
    }

    @Test
    public void drawerItemsShowTheirPagesWithoutPurchase() throws Exception {
        MainActivity main = startOnRecord();
        // Without a purchase, the intro shows its free version.
        assertEquals("file:///android_asset/intro_gratuit.html", shownUrl(main, R.id.intro));
        assertTrue(tap(main, R.id.nav_tech));
        assertEquals("file:///android_asset/technique.html", shownUrl(main, R.id.tech));
        assertEquals(main.getString(R.string.tech_astro), main.getTitle().toString());
        assertTrue(tap(main, R.id.nav_chrono));
        assertEquals("file:///android_asset/chronocrates.html", shownUrl(main, R.id.chrono));
        assertTrue(tap(main, R.id.nav_ages));
        assertEquals(View.VISIBLE, main.findViewById(R.id.container).getVisibility());
        // Choosing the ages page hides the chronocrates WebView.
        assertNull(shownUrl(main, R.id.chrono));
        // what needs a purchase stays closed
        assertFalse(tap(main, R.id.nav_nouveau));
        assertFalse(tap(main, R.id.nav_liste));
        assertFalse(tap(main, R.id.nav_print));
        assertFalse(tap(main, R.id.nav_info));
        assertTrue(tap(main, R.id.nav_acheter));
        // The buy item stays open and starts Achats.
        assertEquals(Achats.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseFromServiceOpensIntroFormAndList() throws Exception {
        saveRecord("Anne");
        MainActivity main = startOnRecord("ages_1");
        // Restoring ages_1 from the history counts as one study.
        assertEquals(1, main.purchaseCount);
        // the drawer follows the restored purchase from the next page on
        tap(main, R.id.nav_tech);
        assertTrue(tap(main, R.id.nav_info));
        // With a purchase, the intro page switches from intro_gratuit.html to introduction.html.
        assertEquals("file:///android_asset/introduction.html", shownUrl(main, R.id.intro));
        assertTrue(tap(main, R.id.nav_nouveau));
        assertEquals(Coordonnees.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tap(main, R.id.nav_liste));
        assertEquals(ListeNatifs.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent result(int returnCode, long id) {
        // Builds the extras that the form, the list and Achats send back: returnCode and an id put
        // as a long.
        return new Intent().putExtra("returnCode", returnCode).putExtra("id", id);
    }

    @Test
    public void screenResultsLandWhereTheLauncherSays() throws Exception {
        MainActivity main = startOnRecord();
        tap(main, R.id.nav_chrono);
        // 1: a new record from the form is opened on the intro page and kept for the next start
        tap(main, R.id.nav_acheter);
        Intent store = shadowOf(main).getNextStartedActivity();
        long added = saveRecord("Anne");
        // Every result is delivered against the same Achats request, so the branch taken follows
        // returnCode. Code 1 loads the new record, stores its id as no_user and shows the intro
        // page.
        shadowOf(main).receiveResult(store, Activity.RESULT_OK, result(1, added));
        assertEquals("Anne", main.chart.firstName);
        assertEquals(added, prefs().getLong("no_user", 0));
        assertEquals(R.id.nav_info, main.currentPage);
        tap(main, R.id.nav_chrono);
        // The chronocrates texts now carry the new record's name.
        assertTrue(main.jsBridge.getTexte(1).contains("Anne"));
        // 2: a record chosen in the list is opened too; -1 (back) goes to the ages page
        tap(main, R.id.nav_tech);
        long chosen = saveRecord("Berthe");
        shadowOf(main).receiveResult(store, Activity.RESULT_OK, result(2, chosen));
        assertEquals("Berthe", main.chart.firstName);
        // An id of -1 opens no record and shows the ages page.
        shadowOf(main).receiveResult(store, Activity.RESULT_OK, result(2, -1));
        assertEquals(R.id.nav_ages, main.currentPage);
        // 3: back from the store after a purchase returns to the page shown before it
        tap(main, R.id.nav_tech);
        tap(main, R.id.nav_acheter);
        // The new count is written to the preferences first, and returnCode 3 makes MainActivity
        // read it again, giving 2.
        prefs().edit().putInt("achats", 2).commit();
        shadowOf(main).receiveResult(store, Activity.RESULT_OK, result(3, 0));
        assertEquals(2, main.purchaseCount);
        assertEquals(R.id.nav_tech, main.currentPage);
        // The buy item stays enabled after a purchase, so more packs can be bought.
        assertTrue(main.navMenu.findItem(R.id.nav_acheter).isEnabled());
    }

    @Test
    public void printHandsTheAgesToThePrintService() throws Exception {
        // With ages_2 restored, the print item is enabled.
        MainActivity main = startOnRecord("ages_2");
        tap(main, R.id.nav_ages);
        assertTrue(tap(main, R.id.nav_print));
        // The print document is the HTML given to printView, which holds one h2 per group of
        // R.array.ages and the titles of the loaded ages.
        String document = shadowOf(main.printView).getLastLoadDataWithBaseURL().data;
        for (String group : main.getResources().getStringArray(R.array.ages)) {
            assertTrue(group, document.contains("<h2>" + group + "</h2>"));
        }
        assertTrue(document.contains(main.agesLoader.ages.get(0).title));
        // The test calls onPageFinished itself, and the job that follows is named after the app
        // and the record's first name.
        shadowOf(main.printView).getWebViewClient().onPageFinished(main.printView, null);
        assertEquals("Kronos - Claire", RecordingPrintManager.lastJob);
    }

    @Test
    public void backClosesTheDrawerThenAsksTwiceBeforeLeaving() throws Exception {
        MainActivity main = startOnRecord();
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        // The first back press only closes the open drawer.
        main.onBackPressed();
        // the drawer slides shut: let its animation run to the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll applies the drawer's final scroll position once the fake clock has moved
        // past the animation.
        main.drawerLayout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The second back press only warns with a toast; the third finishes the activity.
        assertEquals(main.getString(R.string.sortir), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shownPageSurvivesRecreation() throws Exception {
        b_2.setHistory();
        // Storing the record's id under no_user makes the app open on it at start, without going
        // through Records.start.
        prefs().edit().putLong("no_user", saveRecord("Claire")).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller.get(), R.id.nav_tech);
        // recreate must bring back the shown page from saved state and reload its WebView.
        MainActivity main = controller.recreate().get();
        assertEquals(R.id.nav_tech, main.currentPage);
        assertEquals("file:///android_asset/technique.html", shownUrl(main, R.id.tech));
    }
}
