/*
 * Loads the planet texts once and returns one by its number, using the loader of AspectTextLookup.
 */
package texts;

import android.content.Context;

import java.util.Properties;

/**
 * The chronocrates' planet texts, read from assets/chronocrates/planets.properties, whose keys 1–7
 * are the planets Sun, Moon, Mercury, Venus, Mars, Jupiter, Saturn.
 */
public final class PlanetTexts {
    public final Properties texts = new Properties();

    public PlanetTexts(Context context) {
        // No texts: text(n) then gives "".
        AspectTextLookup.load(context, "chronocrates/planets.properties", texts);
    }

    /** The text of planet n - 1 (n = 1 for the Sun ... 7 for Saturn), or "" outside 1–7. */
    public final String text(int n) {
        // Keys are the decimal numbers as strings, so text(3) reads key "3"; an absent key gives
        // the default.
        return texts.getProperty(String.valueOf(n), "");
    }
}
