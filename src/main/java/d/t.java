package d;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The chronocrates' planet texts, read from assets/chronocrates/planets.properties, whose keys 1–7
 * are the planets Sun, Moon, Mercury, Venus, Mars, Jupiter, Saturn.
 */
public final class t {
    public final Properties texts = new Properties();

    public t(Context context) {
        try (InputStream in = context.getAssets().open("chronocrates/planets.properties")) {
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // No texts: a(n) then gives "".
        }
    }

    /** The text of planet n - 1 (n = 1 for the Sun ... 7 for Saturn), or "" outside 1–7. */
    public final String a(int n) {
        return texts.getProperty(String.valueOf(n), "");
    }
}
