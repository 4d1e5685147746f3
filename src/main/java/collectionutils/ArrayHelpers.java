/*
 * Sizes int arrays to allocation-friendly lengths and finds keys in the sorted prefix of an int
 * array.
 */
package collectionutils;

/** Capacity and key-lookup helpers for the int-keyed array maps. */
public final class ArrayHelpers {

    private ArrayHelpers() {
    }

    /**
     * An int array length worth allocating for at least need entries: the byte size is rounded up
     * to a power of two less 12 bytes (the array header), so allocations fill whole blocks.
     */
    public static int idealIntArraySize(int need) {
        // Example: need 10 is 40 bytes; 16−12 and 32−12 are too small, 64−12 = 52 fits, so 13
        // ints. need 0 gives 4 bytes, one int.
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                bytes = (1 << i) - 12;
                break;
            }
        }
        return bytes / 4;
    }

    /**
     * Searches the first size entries of the ascending array for value. Returns its index, or the
     * complement (~) of the index where it would be inserted when it is absent.
     */
    public static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint right even when lo + hi exceeds
            // Integer.MAX_VALUE.
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Example: {2, 5, 9} searched for 6 ends with lo = 2 and returns ~2 = −3; size 0 returns
        // −1. Callers get the insertion point back with ~result.
        return ~lo;
    }
}
