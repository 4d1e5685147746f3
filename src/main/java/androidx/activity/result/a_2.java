package androidx.activity.result;

/**
 * Small helpers of the app's own code that the compiler outlined: a builder started with a text,
 * a product plus a sum, and the form's states in order.
 */
public final class a_2 {

    /** A builder that starts with text. */
    public static StringBuilder j(String text) {
        return new StringBuilder(text);
    }

    /** a·b·c + d, e.g. a quadratic term T·k·T added to the linear part of an orbital element. */
    public static double e(double a, double b, double c, double d) {
        return a * b * c + d;
    }

    /**
     * The birth-data form's states in order: 1 empty, 4 gender chosen, 10 country chosen, 11 state chosen, 12 city
     * chosen, 13 submitted. util.Strings.encodeState gives a state's index in this array.
     */
    public static int[] d() {
        return new int[]{1, 4, 10, 11, 12, 13};
    }
}
