/*
 * Converts between the form's state codes and their positions in a fixed list.
 */
package util;

/** Text helpers of the app. */
public final class Strings {

	/**
	 * The birth-data form's states in order: 1 empty, 4 gender chosen, 10 country chosen, 11 state
	 * chosen, 12 city chosen, 13 submitted. onRestoreInstanceState maps a saved index back to its
	 * state.
	 */
	public static int[] formStates() {
		// A new array on each call, so a caller that changes it leaves the list intact.
		return new int[]{1, 4, 10, 11, 12, 13};
	}

	/**
	 * The index of formState among formStates(); 0, the empty form, for any other value.
	 */
	public static int encodeState(int formState) {
		int[] states = formStates();
		for (int i = 0; i < states.length; i++) {
			if (states[i] == formState) return i;
		}
		// Example: 11 gives 3; 7 is not in the list and gives 0, like 1 does.
		return 0;
	}
}
