package velverix.context.utility;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the settings the host app keeps in its default shared preferences.
 */
public class CommonSharedPreferences {

    /**
     * The int stored under key, 0 when unset.
     */
    public static int loadIntSavedPreferences(String key, Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, 0);
    }
}
