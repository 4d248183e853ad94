/*
 * Picks a server URL from the app_current_language resource. "EN" adds a suffix, and "CN" or any
 * other value keeps the URL as given.
 */
package net.ralvalix.connect.internationalUtils;

import android.content.Context;

import net.ralvalix.connect.R;

public class ServerUrlUtils {

    private static final String TAG = "ServerUrlUtils";

    public static String internationalServerUrl(Context context, String serverUrl) {
        String currentLanguage = context.getResources().getString(R.string.app_current_language);
        if("CN".equals(currentLanguage)){
            return serverUrl;
        }else if("EN".equals(currentLanguage)){
            // The suffix is appended directly, so "service" becomes "serviceEn".
            return serverUrl + "En";
        }else {
            return serverUrl;
        }
    }

}
