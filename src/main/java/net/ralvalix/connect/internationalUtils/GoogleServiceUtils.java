package net.ralvalix.connect.internationalUtils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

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

    /**
     * Stops the location updates of a connected client and disconnects it, as a map screen does
     * when it is destroyed. A null client, never built, is left alone.
     */
    public static void disconnect(GoogleApiClient client, LocationListener listener) {
        if (client != null) {
            if (client.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(client, listener);
            }
            client.disconnect();
        }
    }

}
