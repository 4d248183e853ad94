/*
 * Sets the app's resource locale to the value returned by getSysPreferredLocale by writing it into
 * the current Configuration and applying it with updateConfiguration.
 */
package net.ralvalix.connect.internationalUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LanguageUtils {
    private static final String TAG = "LanguageUtils";

    public static  void initLanguage(Context context){
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = getSysPreferredLocale();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static Locale getSysPreferredLocale() {
        // Both SDK branches assign Locale.ENGLISH, so strings resolve in English whatever the
        // device language.
        Locale locale = Locale.ENGLISH;
        if (Build.VERSION.SDK_INT < 24) {
           locale = Locale.ENGLISH;
        } else {
            locale = Locale.ENGLISH;
        }
        return locale;
    }
}
