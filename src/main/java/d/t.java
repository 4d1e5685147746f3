package d;

import android.content.Context;

import java.util.Properties;

import texts.AspectTextLookup;

/**
 * The chronocrates' planet texts, read from assets/chronocrates/planets.properties, whose keys 1–7
 * are the planets Sun, Moon, Mercury, Venus, Mars, Jupiter, Saturn.
 */
public final class t {
    public final Properties texts = new Properties();

    public t(Context context) {
        // No texts: a(n) then gives "".
        AspectTextLookup.load(context, "chronocrates/planets.properties", texts);
    }

    /** The text of planet n - 1 (n = 1 for the Sun ... 7 for Saturn), or "" outside 1–7. */
    public final String a(int n) {
        return texts.getProperty(String.valueOf(n), "");
    }
}
