package net.ralvalix.connect.aliyun;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

import net.ralvalix.connect.R;

/**
 * 自定义的IntentService,继承AliyunMessageIntentService.
 * <p/>
 * 这里记录Push的通知和消息回调.
 */
public class MyMessageIntentService extends AliyunMessageIntentService {

    /**
     * One tag for every callback here, so filtering the log on it shows the whole push flow in
     * order.
     */
    private static final String TAG = "MyMessageIntentService";

    /**
     * 应用内收到通知
     *
     * @param context
     * @param openType     打开方式: 1或者为null跳转到应用首页, 2跳转到应用内的特定Activity, 3打开一个网页, 4不跳转
     * @param openActivity 打开的activity
     * @param openUrl      打开的url地址
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        // Each callback in this service only logs. openType is printed as the raw code listed
        // above and nothing is opened from here.
        Log.i(TAG, "onNotificationReceivedInApp ：  : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    /**
     * 接收通知回调
     *
     * @param context
     * @param title   通知标题
     * @param summary 通知内容
     * @param extraMap 额外的键值对数据
     */
    @Override
    protected void onNotification(final Context context, final String title, final String summary, Map<String, String> extraMap) {
        // The prefix comes from a string resource, so its wording follows the locale active for
        // this service's resources.
        Log.i(TAG, getResources().getString(R.string.myMessageIntent_get_notice) + title + ", summary:" + summary);
    }

    /**
     * 接收消息
     *
     * @param context
     * @param message
     */
    @Override
    protected void onMessage(final Context context, final CPushMessage message) {
        // message is dereferenced without a check, so the push SDK must always pass a non-null
        // CPushMessage.
        Log.i(TAG, getResources().getString(R.string.myMessageIntent_get_info) + message.getTitle() + ", content:" + message.getContent());
    }

    /**
     * 通知被打开
     *
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onNotificationOpened(final Context context, final String title, final String summary, final String extraMap) {
        // Here extraMap arrives as one String, not the Map given to onNotification, so it is
        // logged as is.
        Log.i(TAG, "onNotificationOpened ：  : " + title + " : " + summary + " : " + extraMap);
    }

    /**
     * 无跳转动作的通知被点击，这里不跳转页面
     *
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onNotificationClickedWithNoAction(final Context context, final String title, final String summary, final String extraMap) {
        Log.i(TAG, "onNotificationClickedWithNoAction ：  : " + title + " : " + summary + " : " + extraMap);
    }

    /**
     * 通知被删除
     *
     * @param context
     */
    @Override
    protected void onNotificationRemoved(final Context context, final String messageId) {
        // A removal only carries the message id, with no title or summary.
        Log.i(TAG, "onNotificationRemoved ： " + messageId);
    }

}
