/*
 * Application entry point. It keeps a static reference to itself and initialises xUtils, which the
 * activities' @ContentView and @Event annotations depend on. It then registers with Aliyun cloud
 * push and sends incoming push messages to MyMessageIntentService.
 */
package net.ralvalix.connect.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import net.ralvalix.connect.aliyun.MyMessageIntentService;

import org.xutils.x;

/**
 * 应用入口：保存全局实例，初始化 xUtils 和阿里云推送
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";

    /**
     * Set in onCreate; getIntance returns null for any caller that runs before the Application has
     * been created.
     */
    private static MyApplication instance;

    public static MyApplication getIntance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other initialisation, so code that runs during xUtils or push setup can
        // already reach the instance.
        instance = this;
        //===============注解框架初始化=================
        x.Ext.init(this);
        //=========================================
        initCloudChannel(this);
    }

    /**
     * 初始化阿里云推送通道，并把推送交给 MyMessageIntentService 处理
     */
    private void initCloudChannel(Context applicationContext) {
        // The factory must be initialised before getCloudPushService can hand out the service.
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration completes asynchronously. Both callbacks only log, so a failed registration
        // does not stop the app from starting.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "init cloudchannel success: " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.i(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        pushService.setPushIntentService(MyMessageIntentService.class);
    }
}
