/*
 * Appends both strings to the caller's builder, whose earlier contents stay in the returned text.
 */
package n;

/** The app's own outlined concatenation: appends a then b to the builder and returns the text. */
public final class g_2 {

    public static String a(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }
}
