/*
 * Robolectric test of IntObjectMap, an int-keyed map whose toString lists keys in ascending order.
 * It mixes put and append, replaces a value, reads with a default, checks that a clone and its
 * source change apart, then adds 40 descending keys to force growth.
 */
package zalsarex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntObjectMapTest {

    @Test
    public void keepsKeysSortedAndClonesApart() {
        IntObjectMap<String> map = new IntObjectMap<>();
        map.put(5, "e");
        map.put(1, "a");
        map.append(9, "i");
        // Out of order: goes through put and lands in place.
        map.append(3, "c");
        // Putting an existing key replaces its value without adding an entry.
        map.put(5, "E");
        assertEquals("{1=a, 3=c, 5=E, 9=i}", map.toString());
        assertEquals("none", map.get(4, "none"));
        assertEquals("c", map.get(3, "none"));

        IntObjectMap<String> copy = map.clone();
        copy.put(4, "d");
        map.put(1, "A");
        assertEquals("{1=A, 3=c, 5=E, 9=i}", map.toString());
        assertEquals("{1=a, 3=c, 4=d, 5=E, 9=i}", copy.toString());

        // Growing past the first capacity keeps every mapping.
        for (int key = 100; key > 60; key--) {
            map.put(key, "k" + key);
        }
        // The 4 earlier keys plus keys 100 down to 61 (40 new ones) make 44; the copy's key 4
        // never reached map.
        assertEquals(44, map.size());
        assertEquals("k61", map.get(61, null));
        // Sorted keys run 1, 3, 5, 9, 61 and onward, so index 3 holds 9.
        assertEquals(9, map.keyAt(3));
    }
}
