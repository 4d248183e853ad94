// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.CloudPushService (the members this app calls).
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    /**
     * Registers this device; the response is the device id.
     */
    void register(Context context, CommonCallback callback);

    /**
     * The service that receives the pushes (a subclass of AliyunMessageIntentService).
     */
    void setPushIntentService(Class<? extends AliyunMessageIntentService> serviceClass);

    /**
     * Response "on".
     */
    void turnOnPushChannel(CommonCallback callback);

    /**
     * Response "off".
     */
    void turnOffPushChannel(CommonCallback callback);

    /**
     * Response "on" or "off".
     */
    void checkPushChannelStatus(CommonCallback callback);

    /**
     * Response: the bound account.
     */
    void bindAccount(String account, CommonCallback callback);

    /**
     * Adds tags for a target (1 = this device); response: the tags now bound to that target,
     * comma separated.
     */
    void bindTag(int target, String[] tags, String alias, CommonCallback callback);
}
