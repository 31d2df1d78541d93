/*
 * Stores and reads strings in one private shared-preferences file under keys the caller picks,
 * plus two helpers that store the current business.
 */
package me.twig.twigme.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values that outlive the app's process, kept in its shared preferences as text.
 */
public final class StoredData {

    private static final String PREFERENCES = "TwigMeStoredData";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns the value stored under the key, or null when there is none.
     */
    public static String get(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void set(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the value; a null value removes the key.
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Stores the business that the user works in: its domain (read back as Constants.BUSINESS_ID)
     * and its tag id (Constants.BUSINESS_LEGACY_TAG_ID).
     */
    public static void setBusinessId(Context context, String businessDomain, String businessTagId) {
        // Both keys go in one edit, so they are saved together; changePreference later overwrites
        // only the businessTagID key and leaves business_legacy_id as it was.
        preferences(context).edit().putString("businessTagID", businessDomain).putString("business_legacy_id", businessTagId).apply();
    }

    /**
     * Makes the given business the one the app starts in next time.
     */
    public static void changePreference(Context context, String businessId) {
        set(context, "businessTagID", businessId);
    }
}
