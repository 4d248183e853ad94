package net.ralvalix.connect.internationalUtils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import net.ralvalix.connect.base.MyApplication;

public class GoogleServiceUtils {
    /**
     * Read once when the class first loads, so MyApplication's instance must already exist by
     * then.
     */
    private static Context mContext = MyApplication.getIntance().getBaseContext();

    public static boolean isSupportGoogleService() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(mContext);
        // Any code other than ConnectionResult.SUCCESS counts as unsupported.
        return result == ConnectionResult.SUCCESS;
    }

}
