package zalsarex;

import collectionutils.ArrayHelpers;

/**
 * A simple array-based map from int keys to Objects. Controlled by an index=>key array, and an
 * index=>value array. Capacity growth and key lookup are computed by ArrayHelpers.
 */
public final class IntObjectMap<E> implements Cloneable {

  /**
   * Marks a slot whose mapping is gone: get reports such a key as absent, and put may reuse the
   * slot in place.
   */
  public static final Object TOMBSTONE = new Object();

  public int[] keys;
  public Object[] values;
  public int size;

  public IntObjectMap() {
    int initialCapacity = ArrayHelpers.idealIntArraySize(10);
    keys = new int[initialCapacity];
    values = new Object[initialCapacity];
  }

  /** Always adds the new mapping at the end of the occupied space. */
  public final void append(int key, E value) {
    int pos = size;
    // Keys must stay in ascending order for binarySearch. A key not above the last one goes
    // through put, which also replaces on an equal key.
    if (pos != 0 && key <= keys[pos - 1]) {
      // Dead simple fallback to the standard implementation.
      put(key, value);
      return;
    }
    if (pos >= keys.length) {
      int n = ArrayHelpers.idealIntArraySize(pos + 1);

      int[] nkeys = new int[n];
      Object[] nvalues = new Object[n];

      System.arraycopy(keys, 0, nkeys, 0, keys.length);
      System.arraycopy(values, 0, nvalues, 0, values.length);

      keys = nkeys;
      values = nvalues;
    }
    keys[pos] = key;
    values[pos] = value;
    size = pos + 1;
  }

  @Override
  public final IntObjectMap<E> clone() {
    IntObjectMap<E> clone = null;
    try {
      // super.clone copies fields shallowly. Both arrays are cloned so the two maps never share
      // storage, but the value objects themselves are shared.
      clone = (IntObjectMap<E>) super.clone();
      clone.keys = keys.clone();
      clone.values = values.clone();
    } catch (CloneNotSupportedException cnse) {
      throw new AssertionError(cnse); // Cannot happen.
    }
    return clone;
  }

  /**
   * Gets the Object mapped from the specified key, or <code>valueIfKeyNotFound</code> if no such
   * mapping has been made.
   */
  public final E get(int key, E valueIfKeyNotFound) {
    int i = ArrayHelpers.binarySearch(keys, size, key);
    if (i < 0 || values[i] == TOMBSTONE) {
      return valueIfKeyNotFound;
    } else {
      return (E) values[i];
    }
  }

  /** Returns the key corresponding to the specified index. */
  public final int keyAt(int index) {
    return keys[index];
  }

  /** Adds a mapping from the specified key to the specified value, replacing the previous mapping
   * from the specified key if there was one.
   */
  public final void put(int key, E value) {
    int i = ArrayHelpers.binarySearch(keys, size, key);
    if (i >= 0) {
      values[i] = value;
    } else {
      // A negative search result is the complement of the insertion point, e.g. -3 means insert at
      // index 2.
      i = ~i;

      // keys[i] is the first key above the new key, and keys[i-1] is below it. Overwriting a
      // tombstone here keeps the order without shifting or growing.
      if (i < size && values[i] == TOMBSTONE) {
        keys[i] = key;
        values[i] = value;
        return;
      }

      if (size >= keys.length) {
        int n = ArrayHelpers.idealIntArraySize(size + 1);

        int[] nkeys = new int[n];
        Object[] nvalues = new Object[n];

        System.arraycopy(keys, 0, nkeys, 0, keys.length);
        System.arraycopy(values, 0, nvalues, 0, values.length);

        keys = nkeys;
        values = nvalues;
      }

      // Shifts the tail right by one to open slot i. arraycopy copes with the overlapping ranges.
      if (size - i != 0) {
        System.arraycopy(keys, i, keys, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
      }

      keys[i] = key;
      values[i] = value;
      size++;
    }
  }

  /** Returns the number of key-value mappings that this IntObjectMap currently stores. */
  public final int size() {
    return size;
  }

  /** Returns the value corresponding to the specified index. */
  public final E valueAt(int index) {
    return (E) values[index];
  }

  @Override
  public final String toString() {
    if (size() <= 0) {
      return "{}";
    }

    // 28 characters per entry is only an initial capacity guess. The builder grows if needed.
    StringBuilder buffer = new StringBuilder(size * 28);
    buffer.append('{');
    for (int i = 0; i < size; i++) {
      if (i > 0) {
        buffer.append(", ");
      }
      int key = keyAt(i);
      buffer.append(key);
      buffer.append('=');
      Object value = valueAt(i);
      // Prevents endless recursion when the map holds itself as a value.
      if (value != this) {
        buffer.append(value);
      } else {
        buffer.append("(this Map)");
      }
    }
    buffer.append('}');
    return buffer.toString();
  }
}
