package util;

/** Text helpers of the app. */
public final class Strings {

	/**
	 * The index of formState among the form's states in order, androidx.activity.result.a_2.d(),
	 * which onRestoreInstanceState maps back to the state; 0, the empty form, for any other value.
	 */
	public static int encodeState(int formState) {
		int[] states = androidx.activity.result.a_2.d();
		for (int i = 0; i < states.length; i++) {
			if (states[i] == formState) return i;
		}
		return 0;
	}
}
