// Stand-in for the billing service: its log and answer-bundle helpers.
package c1;

import android.os.Bundle;
import android.util.Log;

public final class a_2 {

    public static void a(String tag, String message) {
        Log.d(tag, message);
    }

    public static void b(String tag, String message) {
        Log.w(tag, message);
    }

    /** The response code of a service answer; 6 (error) when there is no answer. */
    public static int d(Bundle bundle, String tag) {
        if (bundle == null) {
            b(tag, "Unexpected null bundle received!");
            return 6;
        }
        return bundle.getInt("RESPONSE_CODE", 6);
    }

    /** The debug message of a service answer, logged; "" when there is none. */
    public static String e(Bundle bundle, String tag) {
        String message = bundle == null ? null : bundle.getString("DEBUG_MESSAGE");
        if (message == null) {
            return "";
        }
        a(tag, message);
        return message;
    }
}
