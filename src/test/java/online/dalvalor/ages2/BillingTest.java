/*
 * Drives the purchase screen and the start-up purchase check against b_2, whose static setters
 * decide before each test whether buying succeeds, what purchase history is answered and what
 * price a product shows. settle waits on the activity's billingClient between main-looper runs so
 * that answers reach the UI. Purchases end up as a count stored under "achats" in the app's
 * preferences.
 */
package online.dalvalor.ages2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.b_2;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Before
    public void unpaidService() {
        // Static state carries over between tests in one run, so every test starts unpaid, with an
        // empty history and no price for ages_2.
        b_2.setPaid(false);
        b_2.setHistory();
        b_2.setPrice("ages_2", null);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("online.dalvalor.ages2.prefs", 0);
    }

    /** Lets the service's worker finish what it was given, then runs its answers. */
    private static void settle(b_2 client) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The timeout on get makes a stuck worker fail the test after five seconds instead of
        // hanging it.
        client.f(() -> null, 5000L, null).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Achats, waits past the 3 s click guard and taps the 2-study pack. */
    private static Achats tapPackOfTwo() throws Exception {
        Achats achats = Robolectric.buildActivity(Achats.class).setup().get();
        settle(achats.billingClient);
        // Four seconds of fake clock clear the 3 s guard with a second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        achats.findViewById(R.id.the2).performClick();
        settle(achats.billingClient);
        return achats;
    }

    @Test
    public void unpaidTapShowsErrorAndSavesNothing() throws Exception {
        Achats achats = tapPackOfTwo();
        TextView info = achats.findViewById(R.id.info);
        assertEquals(achats.getString(R.string.error_achat), info.getText().toString());
        // A failed purchase must not even create the key.
        assertFalse(prefs().contains("achats"));
        assertEquals(null, shadowOf(achats).getNextStartedActivity());
    }

    @Test
    public void paidTapSavesPackAndOkReturnsCode3() throws Exception {
        // Starting from 1 saved purchase, the 2-study pack must bring the count to 1 + 2 = 3.
        prefs().edit().putInt("achats", 1).commit();
        b_2.setPaid(true);
        b_2.setPrice("ages_2", "1,99 €");
        Achats achats = tapPackOfTwo();
        TextView pack = achats.findViewById(R.id.the2);
        // The price the service gave is appended to the pack's label in parentheses.
        assertTrue(pack.getText().toString().endsWith(" (1,99 €)"));
        Intent buy = shadowOf(achats).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), buy.getComponent().getClassName());
        // Running the proxy activity that the purchase started completes the purchase flow, and
        // settle then lets its answer reach Achats.
        Robolectric.buildActivity(ProxyBillingActivity.class, buy).setup();
        settle(achats.billingClient);

        TextView info = achats.findViewById(R.id.info);
        assertEquals(String.format(achats.getString(R.string.info_achats), 2),
                info.getText().toString());
        assertEquals(3, prefs().getInt("achats", 0));
        // Consumed: the pack can be bought again.
        assertTrue(achats.billingClient.owned().isEmpty());

        achats.findViewById(R.id.id_ok).performClick();
        assertTrue(achats.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(achats).getResultCode());
        // OK hands the new count back to the caller as returnCode.
        assertEquals(3, shadowOf(achats).getResultIntent().getIntExtra("returnCode", 0));
    }

    @Test
    public void historyRaisesCountAtStartAndEmptyLeavesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(main.billingClient);
        // With an empty history nothing is counted and the key is never written.
        assertEquals(0, main.purchaseCount);
        assertFalse(prefs().contains("achats"));

        b_2.setHistory("ages_2", "ages_3");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(main.billingClient);
        // ages_2 and ages_3 count as 2 + 3 = 5 studies. The total is stored in the preferences and
        // announced by a toast whose XX is replaced by the count.
        assertEquals(5, main.purchaseCount);
        assertEquals(5, prefs().getInt("achats", 0));
        assertEquals(main.getString(R.string.old_achatsX).replace("XX", "5"),
                ShadowToast.getTextOfLatestToast());
    }
}
