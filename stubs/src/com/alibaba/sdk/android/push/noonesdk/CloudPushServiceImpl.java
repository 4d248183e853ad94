// Stand-in for the Aliyun push SDK's CloudPushService implementation: keeps the state in a preference file.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Channel state, bound account and bound tags live in the preference file "aliyun_push_stand_in",
 * so they survive a restart of the app. Every call answers at once, on the calling thread.
 */
class CloudPushServiceImpl implements CloudPushService {

    private static final String PREF_NAME = "aliyun_push_stand_in";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_CHANNEL_ON = "channel_on";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_TAGS = "tags_";

    private final SharedPreferences mPrefs;
    private Class<? extends AliyunMessageIntentService> mIntentService;

    CloudPushServiceImpl(Context context) {
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void register(Context context, CommonCallback callback) {
        String deviceId = mPrefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            // The device id here is a random local value that reaches no server; in the SDK,
            // registration goes to the Aliyun push server and can end in onFailed.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            mPrefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        callback.onSuccess(deviceId);
    }

    @Override
    public void setPushIntentService(Class<? extends AliyunMessageIntentService> serviceClass) {
        // This is only stored, and no message is ever delivered to this service, while the SDK
        // hands incoming messages and notifications to it.
        mIntentService = serviceClass;
    }

    @Override
    public void turnOnPushChannel(CommonCallback callback) {
        mPrefs.edit().putBoolean(KEY_CHANNEL_ON, true).apply();
        callback.onSuccess("on");
    }

    @Override
    public void turnOffPushChannel(CommonCallback callback) {
        mPrefs.edit().putBoolean(KEY_CHANNEL_ON, false).apply();
        callback.onSuccess("off");
    }

    @Override
    public void checkPushChannelStatus(CommonCallback callback) {
        callback.onSuccess(mPrefs.getBoolean(KEY_CHANNEL_ON, true) ? "on" : "off");
    }

    @Override
    public void bindAccount(String account, CommonCallback callback) {
        mPrefs.edit().putString(KEY_ACCOUNT, account).apply();
        callback.onSuccess(account);
    }

    @Override
    public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
        // A copy: the set returned by getStringSet must not be changed.
        Set<String> bound = new HashSet<>(mPrefs.getStringSet(KEY_TAGS + target, new HashSet<String>()));
        for (String tag : tags) {
            bound.add(tag);
        }
        mPrefs.edit().putStringSet(KEY_TAGS + target, bound).apply();
        callback.onSuccess(TextUtils.join(",", bound));
    }
}
