// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.AliyunMessageIntentService.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a received intent into the matching callback. Nothing is delivered while the push channel
 * is off. Actions and extras (all extras are Strings except openType):
 * <ul>
 * <li>{@value #ACTION_RECEIVE}, extra "type":
 *     "message" → onMessage (CPushMessage from "title", "content");
 *     "notification" → onNotification("title", "summary", "extraMap");
 *     "notificationInApp" → onNotificationReceivedInApp("title", "summary", "extraMap",
 *     int "openType" (default 1), "openActivity", "openUrl").</li>
 * <li>{@value #ACTION_NOTIFICATION_OPENED}: "type" = "clickedWithNoAction" →
 *     onNotificationClickedWithNoAction("title", "summary", "extraMap"), otherwise
 *     onNotificationOpened("title", "summary", "extraMap").</li>
 * <li>{@value #ACTION_NOTIFICATION_REMOVED}: onNotificationRemoved("messageId").</li>
 * </ul>
 * "extraMap" is a JSON object; the Map callbacks get it parsed (an empty map when absent), the
 * opened/clicked callbacks get the string itself.
 */
public abstract class AliyunMessageIntentService extends IntentService {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !isPushChannelOn()) {
            return;
        }
        String action = intent.getAction();
        String type = intent.getStringExtra("type");
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        if (ACTION_RECEIVE.equals(action)) {
            if ("message".equals(type)) {
                onMessage(this, new CPushMessage(title, intent.getStringExtra("content")));
            } else if ("notification".equals(type)) {
                onNotification(this, title, summary, parseExtraMap(extraMap));
            } else if ("notificationInApp".equals(type)) {
                onNotificationReceivedInApp(this, title, summary, parseExtraMap(extraMap),
                        intent.getIntExtra("openType", 1), intent.getStringExtra("openActivity"),
                        intent.getStringExtra("openUrl"));
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            if ("clickedWithNoAction".equals(type)) {
                onNotificationClickedWithNoAction(this, title, summary, extraMap);
            } else {
                onNotificationOpened(this, title, summary, extraMap);
            }
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(this, intent.getStringExtra("messageId"));
        }
    }

    /**
     * Asks the push service; it answers at once, on this thread. A failed check counts as off.
     */
    private boolean isPushChannelOn() {
        final String[] status = {"off"};
        PushServiceFactory.getCloudPushService().checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                status[0] = response;
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                status[0] = "off";
            }
        });
        return "on".equals(status[0]);
    }

    private static Map<String, String> parseExtraMap(String extraMap) {
        if (extraMap == null || extraMap.length() == 0) {
            return new HashMap<>();
        }
        return JSON.parseObject(extraMap, new TypeReference<Map<String, String>>() {
        });
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
