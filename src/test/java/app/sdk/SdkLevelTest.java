/*
 * Runs under Robolectric pinned to SDK 35 and checks that SdkLevel.tier reads 2 there.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SdkLevelTest {

    @Test
    public void lollipopAndLaterIsTierTwo() {
        assertEquals(2, SdkLevel.tier);
    }
}
