// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.noonesdk.PushServiceFactory.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static CloudPushService sService;

    /**
     * Creates the push service once per process, in Application.onCreate.
     */
    public static synchronized void init(Context context) {
        if (sService == null) {
            sService = new CloudPushServiceImpl(context.getApplicationContext());
        }
    }

    public static CloudPushService getCloudPushService() {
        return sService;
    }
}
