/*
 * Maps the app_current_language string resource to a flag. Only "EN" gives true, while "CN" and
 * any other value give false.
 */
package net.ralvalix.connect.internationalUtils;

import android.content.Context;

import net.ralvalix.connect.R;

public class ResourceUtils {

    private static final String TAG = "ResourceUtils";

    public static boolean needToGetEnRes(Context context) {
        String currentLanguage = context.getResources().getString(R.string.app_current_language);
        if("CN".equals(currentLanguage)){
            return false;
        }else if("EN".equals(currentLanguage)){
            return true;
        }
        return false;
    }

}
