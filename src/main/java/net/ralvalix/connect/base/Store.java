/*
 * Saves and reads the app language under the key "language" in the default shared preferences, and
 * BaseActivity reads it back to pick the locale.
 */
package net.ralvalix.connect.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Store {
    public static void setLanguageLocal(Context context,String language) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("language", language);
        editor.commit();
    }

    public static String getLanguageLocal(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when nothing was saved, and BaseActivity then leaves the locale unchanged.
        return prefs.getString("language","");
    }
}
