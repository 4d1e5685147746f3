/*
 * Loads one properties asset into memory at construction and answers key lookups from it; the
 * static load is shared with PlanetTexts.
 */
package texts;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The chronocrates' aspect texts, read from assets/chronocrates/aspects.properties. A key joins the
 * period's planet code, "+" (harmonious) or "-" (tense) and the other planet's code, e.g. "SO+LU"
 * or "MA-SA".
 */
public final class AspectTextLookup {
    public final Properties texts = new Properties();

    public AspectTextLookup(Context context) {
        // No texts: every lookup gives null.
        load(context, "chronocrates/aspects.properties", texts);
    }

    /** Reads a UTF-8 properties asset into texts; a missing asset leaves them empty. */
    public static void load(Context context, String asset, Properties texts) {
        try (InputStream in = context.getAssets().open(asset)) {
            // Reads through an explicit UTF-8 reader, since Properties.load on a raw stream would
            // decode ISO-8859-1.
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Cleared on any read failure, including one part-way through, so the texts load
            // completely or not at all.
            texts.clear();
        }
    }

    /** The text for key, or null where there is none. */
    public final String lookup(String key) {
        return texts.getProperty(key);
    }
}
