// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.noonesdk.PushServiceFactory.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static CloudPushService sService;

    /**
     * Creates the push service for this application, in Application.onCreate (once per process on a
     * phone; under Robolectric each test's new application gets its own, on its own preferences).
     */
    public static synchronized void init(Context context) {
        sService = new CloudPushServiceImpl(context.getApplicationContext());
    }

    public static CloudPushService getCloudPushService() {
        return sService;
    }
}
