/*
 * Computes once, at class load, a two-valued tier from the running device's API level.
 */
package app.sdk;

import android.os.Build;

public final class SdkLevel {

    // 2 on Lollipop and later, 1 before
    public static final int tier;

    static {
        tier = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 2 : 1;
    }
}
