/*
 * Runs an about screen that shows account details, the app version and a push toggle, and handles
 * app updates and switching the server address. Updates follow one path: checkVerson posts to the
 * version endpoint and stores the name, code, notes and download URL in fields. showUpdateDialog
 * reads those fields and asks for storage permission. A granted permission reaches mHandler, which
 * calls download, and installApp runs only if the downloaded APK's package and signatures match
 * the installed app. The push row's displayed text is shared state: onStart and the push callbacks
 * write it, and a tap reads it to choose between turning push on or off. The server dialog probes
 * a typed URL, then resets the global session and opens MainActivity.
 */
package net.ralvalix.connect.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.ralvalix.connect.MainActivity;
import net.ralvalix.connect.R;
import net.ralvalix.connect.base.BuildConfig;
import net.ralvalix.connect.fragment.ItemView;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.internationalUtils.ResourceUtils;
import net.ralvalix.connect.util.PrefUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is applied by the xUtils injection call in onCreate, not by a setContentView call in
 * this class.
 */
@ContentView(R.layout.activity_new_about)
public class NewAboutActivity extends Activity {

    /**
     * All ItemView fields stay null until x.view().inject(this) runs in onCreate, so initView must
     * come after it.
     */
    @ViewInject(R.id.about_company_name)
    private ItemView companyName;
    @ViewInject(R.id.about_username)
    private ItemView username;
    @ViewInject(R.id.about_appkey)
    private ItemView companyAppkey;
    @ViewInject(R.id.about_mobile)
    private ItemView userMobile;
    @ViewInject(R.id.about_version)
    private ItemView aboutVersion;
    @ViewInject(R.id.about_bokaiyun)
    private ItemView aboutBokaiyun;
    @ViewInject(R.id.about_help)
    private ItemView aboutHelp;
    @ViewInject(R.id.about_alarm)
    private ItemView aboutAlarm;
    @ViewInject(R.id.about_server_setting)
    private ItemView aboutServerSetting;
    /**
     * What mHandler receives; handleMessage has cases only for 2, 6, 8, 9, 10 and 11, so a message
     * with any other code is ignored.
     */
    protected static final int CODE_NET_ERROR = 2;
    protected static final int CODE_NO_SERVER_SET = 6;
    protected static final int CODE_JSON_ERROR = 7;
    protected static final int CODE_UPDATE_DIALOG = 8;
    protected static final int CODE_NEXT_PAGE = 9;
    protected static final int CODE_PERMISS_SUCCESS = 10;
    protected static final int CODE_PERMISS_ERROR = 11;
    protected static final int CODE_UPDATE_ERROR = 12;
    protected static final int CODE_UPDATE_SUCCESS = 13;

    private NewAboutActivity activity;
    /**
     * A new dialog is created on each download call, and that download's callbacks and cancel
     * listeners all use it through this field.
     */
    private ProgressDialog progressDialog;
    /**
     * checkVerson fills these four fields before it calls showUpdateDialog; the dialog title, its
     * message and download's URL and file name all read them.
     */
    private String mVersionName;
    private String mDesc;
    private String mDownloadUrl;
    private int mVersionCode;
    private PackageManager packageManager;
    /**
     * Created in a field initializer, so it binds to the thread that constructs the activity (the
     * main thread), and work posted from callbacks runs on the UI thread.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what ){

                case CODE_UPDATE_DIALOG:
                    showUpdateDialog();
                    break;
                case CODE_NET_ERROR:
                    Toast.makeText(NewAboutActivity.this , getResources().getString(R.string.feedback_update_14), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_PERMISS_ERROR:
                    Toast.makeText(NewAboutActivity.this , getResources().getString(R.string.feedback_update_12), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_NEXT_PAGE:
                    Toast.makeText(NewAboutActivity.this , getResources().getString(R.string.feedback_update_13), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_PERMISS_SUCCESS:
                    // The download starts only through this case, and only after the storage
                    // permission callback reports success.
                    download();
                    break;
                case CODE_NO_SERVER_SET :
                    Toast.makeText(NewAboutActivity.this , getResources().getString(R.string.feedback_update_15), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };
    /**
     * Code 100 tags the storage request so the listener ignores results for other requests; code
     * 300 comes back through onActivityResult after the settings screen closes.
     */
    private static final int REQUEST_CODE_PERMISSION_SINGLE = 100;
    private static final int REQUEST_CODE_SETTING = 300;
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
            if(requestCode == REQUEST_CODE_PERMISSION_SINGLE) {
                Toast.makeText(NewAboutActivity.this , getResources().getString(R.string.feedback_update_16), Toast.LENGTH_SHORT).show();
                Message message = Message.obtain();
                message.what = CODE_PERMISS_SUCCESS;
                // Success is posted as CODE_PERMISS_SUCCESS rather than handled here, so download
                // runs on a later handler pass.
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if(requestCode == REQUEST_CODE_PERMISSION_SINGLE) {
                Toast.makeText(NewAboutActivity.this , getResources().getString(R.string.feedback_update_17), Toast.LENGTH_SHORT).show();
                Message message = Message.obtain();
                message.what = CODE_PERMISS_ERROR;
                mHandler.sendMessage(message);
            }

            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if(AndPermission.hasAlwaysDeniedPermission(NewAboutActivity.this, deniedPermissions)) {
                // 用自定义的提示语。
                AndPermission.defaultSettingDialog(NewAboutActivity.this, REQUEST_CODE_SETTING)
                        .setTitle(getResources().getString(R.string.feedback_update_18))
                        .setMessage(getResources().getString(R.string.feedback_update_19))
                        .setPositiveButton(getResources().getString(R.string.feedback_update_20))
                        .show();
            }
        }
    };
    /**
     * Set in onStart; turnOnPush and turnOffPush use it, which works for taps made after onStart
     * has run.
     */
    private CloudPushService mPushService;
    private RelativeLayout mLayoutRoot;

    @Event(value = R.id.close)
    private void onClickClose(View view) {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A window feature must be requested before any content view exists, and the injection on
        // the next line sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sets the layout, fills the @ViewInject fields and binds @Event methods such as
        // onClickClose; initView needs the filled fields.
        x.view().inject(this);

        initView();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // onStart runs each time the screen becomes visible, so the logo and push status are
        // refreshed on every return to it.
        View rootView = findViewById(R.id.activity_new_about);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.h_head);
        imageView.setImageResource(ResourceUtils.needToGetEnRes(this) ? R.mipmap.bkwl_logo_xiao_en : R.mipmap.bkwl_logo_xiao);

        //获取推送服务
        mPushService = PushServiceFactory.getCloudPushService();

        //获取推送服务状态信息
        mPushService.checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onSuccess(String response) {

                if("off".equals(response)){
                    aboutAlarm.setRightDesc(getResources().getString(R.string.show_close));
                }else if("on".equals(response)){
                    aboutAlarm.setRightDesc(getResources().getString(R.string.show_open));
                }
            }

            @Override
            public void onFailed(String code, String message) {

                Toast.makeText(NewAboutActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
     */
    public static void actionStart(Context context ){

        Intent intent = new Intent(context , NewAboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 	方法描述： 初始化数据
     */
    private void initView() {

        // The company, user, appkey and mobile rows show values from GlobalContants, have no
        // arrow, and have click handlers that do nothing.
        companyName.setShowRightArrow(false);
        companyName.setRightDesc(GlobalContants.companyName);
        companyName.setItemClickListener(new ItemView.itemClickListener() {

            @Override
            public void itemClick(String desc) {

            }
        });

        username.setShowRightArrow(false);
        username.setRightDesc(GlobalContants.userName);
        username.setItemClickListener(new ItemView.itemClickListener() {

            @Override
            public void itemClick(String desc) {

            }
        });

        companyAppkey.setRightDesc(GlobalContants.companyAppkey);
        companyAppkey.setShowRightArrow(false);
        companyAppkey.setItemClickListener(new ItemView.itemClickListener() {

            @Override
            public void itemClick(String desc) {
            }
        });

        userMobile.setRightDesc(GlobalContants.mobile);
        userMobile.setShowRightArrow(false);
        userMobile.setItemClickListener(new ItemView.itemClickListener() {

            @Override
            public void itemClick(String desc) {

            }
        });

        // The row shows the installed versionName; if the lookup throws, the row keeps whatever
        // text the layout gave it.
        packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            aboutVersion.setRightDesc(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        aboutVersion.setItemClickListener(new ItemView.itemClickListener() {

            @Override
            public void itemClick(String desc) {
                // Each tap sends a new version request; nothing stops taps from overlapping.
                checkVerson();
            }
        });

        aboutBokaiyun.setItemClickListener(new ItemView.itemClickListener() {

            @Override
            public void itemClick(String desc) {
                Uri uri = Uri.parse("https://www.company.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });

        aboutHelp.setItemClickListener(new ItemView.itemClickListener() {

            @Override
            public void itemClick(String desc) {
                Uri uri = Uri.parse("https://company.example/e/tool/feedback/?bid=2");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });

        aboutAlarm.setItemClickListener(new ItemView.itemClickListener() {

            @Override
            public void itemClick(String desc) {
                // The tap compares the row's text with the localized open and close strings. If
                // the status check never set either string, neither branch matches and the tap
                // does nothing.
                if(getResources().getString(R.string.show_open).equals(aboutAlarm.getRightDesc())){
                    turnOffPush();
                }else if(getResources().getString(R.string.show_close).equals(aboutAlarm.getRightDesc())){
                    turnOnPush();
                }

            }
        });

        aboutServerSetting.setItemClickListener(new ItemView.itemClickListener() {

            @Override
            public void itemClick(String desc) {

                showServerSettingDialog();
            }
        });
    }

    /*
     * 检测应用版本
     */
    private void checkVerson() {
        // POSTs as JSON to the version endpoint under BuildConfig.SST_VERSION_SERVER, with a 10
        // second read timeout.
        RequestParams params = new RequestParams(BuildConfig.SST_VERSION_SERVER + "/api/v1/app/version?appkey=YOUR_APP_KEY");

        params.setAsJsonContent(true);
        params.setReadTimeout(10*1000);

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                JSONObject resultJson = JSON.parseObject(result );
                // A code of 0 means the data object holds version details; any other code shows
                // the server's msg text.
                if(resultJson.getInteger("code") == 0){

                    JSONObject dataObj = resultJson.getJSONObject("data");

                    int serverVersionCode = dataObj.getInteger("versionCode");
                    // Example: server versionCode 25 and installed 24 store the details and show
                    // the dialog; 24 against 24 shows the up-to-date toast. If getVersionCode
                    // returns -1, any server code of 0 or more counts as newer.
                    if(serverVersionCode > getVersionCode()){

                        //提示更新
                        mVersionName = dataObj.getString("versionName");
                        mVersionCode = serverVersionCode;
                        mDesc = dataObj.getString("addFun");
                        mDownloadUrl = dataObj.getString("apkUrl");

                        showUpdateDialog();
                    }else{
                        Toast.makeText(NewAboutActivity.this , getResources().getString(R.string.feedback_update_1), Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(NewAboutActivity.this, resultJson.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Toast.makeText(NewAboutActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 弹出服务设置对话框
     */
    protected void showServerSettingDialog() {

        // The dialog is shown before its window is customized; setting the window's content view
        // afterwards replaces the default AlertDialog content with the server setting layout.
        final AlertDialog alertDialog = new AlertDialog.Builder(NewAboutActivity.this).create();
        alertDialog.show();

        Window window = alertDialog.getWindow();

        //控制dialog在屏幕中显示的位置
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a display width of 1080 px gives a dialog width of (int)(1080 * 0.9) = 972
        // px.
        lp.width = (int) (display.getWidth() * 0.9); //设置宽度

        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);

        // A null background removes the dialog's default frame, so only the inflated layout is
        // drawn.
        window.setBackgroundDrawable(null);

        // Back and outside taps do not close the dialog; the cancel text view and the success path
        // are the ways out.
        alertDialog.setCancelable(false);

        if (window != null) {
            window.setContentView(R.layout.activity_server_setting);

            window.setGravity(Gravity.CENTER);

            final EditText serverUrl = (EditText) window.findViewById(R.id.about_server_url);

            // The field is left empty when the current URL equals the built-in default address,
            // and is prefilled with the URL otherwise.
            if(!"https://api.cloud.example".equals(GlobalContants.serverurl)){

                serverUrl.setText(GlobalContants.serverurl);
            }

            TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
            final TextView tv_agree = (TextView) window.findViewById(R.id.tv_agree);

            // AlertDialog windows set FLAG_ALT_FOCUSABLE_IM when built without an editable view;
            // clearing it lets the EditText bring up the soft keyboard.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            tv_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    alertDialog.cancel();
                }
            });

            tv_agree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Disabling the button stops repeated submissions while the probe runs; only
                    // onError turns it back on.
                    tv_agree.setEnabled(false);
                    tv_agree.setTextColor(getResources().getColor(R.color.dark_gray));

                    final String serverurlValue = serverUrl.getText().toString();

                    // The probe adds the gateway tryout path to whatever was typed. Any successful
                    // response counts as success, and the body is not read. The read timeout is 30
                    // seconds.
                    RequestParams params = new RequestParams(serverurlValue + "/gateway/api/v1/app/tryout?appkey=YOUR_TRYOUT_APP_KEY");

                    params.setAsJsonContent(true);
                    params.setReadTimeout(30*1000);

                    x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_setting_success), Toast.LENGTH_LONG).show();

                            // The 3000 ms delay lets the success toast show before the session is
                            // reset and MainActivity opens.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    // The globals are updated before MainActivity starts, so it
                                    // sees the new server address and gateway base URL.
                                    GlobalContants.serverurl = serverurlValue;
                                    //重构 http参数
                                    BuildConfig.BOKAIWULIAN_APP_SERVER = serverurlValue + "/gateway";

                                    Intent intent = new Intent(NewAboutActivity.this, MainActivity.class);
                                    // The stored token, mobile and password are overwritten with
                                    // "nono", and the cached device JSON and user object are
                                    // cleared.
                                    PrefUtils.setString(NewAboutActivity.this, "bokaiyun", "bokaiyun_tocken", "nono");

                                    /*清空持久化数据*/
                                    GlobalContants.deviceJSON = "";
                                    GlobalContants.user = null;
                                    PrefUtils.setString(NewAboutActivity.this , "user_mobile" , "nono");
                                    PrefUtils.setString(NewAboutActivity.this , "user_password" , "nono");

                                    /*退出阿里推送*/
                                    if(!GlobalContants.isTryUse){
                                        // Push is turned off only when the app is not in try-use
                                        // mode.
                                        turnOffPush();
                                    }

                                    startActivity(intent);
                                }
                            }, 3000);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                            // On failure the button becomes clickable and blue again, so another
                            // URL can be tried.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_setting_fail), Toast.LENGTH_LONG).show();
                            tv_agree.setEnabled(true);
                            tv_agree.setTextColor(getResources().getColor(R.color.blue));
                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            });
        }
    }

    /**
     * 显示版本更新对话框
     */
    protected void showUpdateDialog() {

        // The title joins a localized prefix with mVersionName, and the message is the feature
        // notes from the version response.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.feedback_update_2)+mVersionName);
        builder.setMessage(mDesc);
        builder.setPositiveButton(getResources().getString(R.string.feedback_update_3), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Asks for storage permission under code 100; the result goes to
                // permissionListener, and the rationale dialog appears if the user denied it
                // before without choosing "don't ask again".
                AndPermission.with(NewAboutActivity.this)
                        .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                        .permission(Permission.STORAGE)
                        .callback( permissionListener)
                        /*
                         * 用户拒绝过权限，并且没有勾选“下次不再询问”时，再次申请权限前提示用户的对话框。
                         */
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                AndPermission.rationaleDialog(NewAboutActivity.this, rationale).show();
                            }
                        })
                        .start();
            }
        });

        // Declining only shows a toast; nothing is stored, so the next version check offers the
        // same update again.
        builder.setNegativeButton(getResources().getString(R.string.feedback_update_4), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Toast.makeText(NewAboutActivity.this , getResources().getString(R.string.feedback_update_5), Toast.LENGTH_SHORT).show();
            }
        });

        // Dismissing the dialog by back or an outside tap shows the same toast as the negative
        // button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                Toast.makeText(NewAboutActivity.this , getResources().getString(R.string.feedback_update_5), Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }


    /**
     * 开始下载应用文件
     */
    public void download() {

        // 检查SDCard的可写性
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // Example: mVersionCode 25 gives "<external storage root>/AutoUpdate25.apk"; the
            // separator goes only before "AutoUpdate".
            String target = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AutoUpdate"
                    + mVersionCode  + ".apk";

            progressDialog = new ProgressDialog(this);
            // The dialog can be cancelled, and its cancel listener below aborts the request
            // through the Cancelable handle.
            progressDialog.setCancelable(true);

            RequestParams params = new RequestParams(mDownloadUrl);
            params.setSaveFilePath(target);

            // The Cancelable handle is final so the dialog's button and cancel listeners can abort
            // the transfer.
            final org.xutils.common.Callback.Cancelable cancelable = x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {

                /**
                 * 开始下载
                 */
                @Override
                public void onStarted() {

                }

                /**
                 * 等待中
                 */
                @Override
                public void onWaiting() {

                }

                /**
                 * 下载过程中
                 */
                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                    // The style, message and show call are repeated on each progress report, so
                    // the dialog first appears with the first report.
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Bytes are shown as megabytes: current 1572864 and total 10485760 give
                    // "1.50M/10.00M".
                    progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM", current/1024f/1024f, total/1024f/1024f));
                    progressDialog.setMessage(getResources().getString(R.string.feedback_update_6));
                    progressDialog.show();
                    // Max and progress use raw byte counts cast to int.
                    progressDialog.setMax((int)total);
                    progressDialog.setProgress((int)current);
                }

                /**
                 * 下载完成
                 */
                @Override
                public void onSuccess(File result) {

                    Toast.makeText(NewAboutActivity.this, getResources().getString(R.string.feedback_update_7), Toast.LENGTH_SHORT).show();
                    // The dialog is closed before installApp runs its checks and opens the
                    // installer.
                    progressDialog.dismiss();

                    //安装应用
                    installApp(result);
                }

                /**
                 * 网络请求错误
                 */
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                    ex.printStackTrace();
                    Toast.makeText(NewAboutActivity.this, getResources().getString(R.string.feedback_update_8), Toast.LENGTH_SHORT).show();

                    // CODE_UPDATE_ERROR has no case in handleMessage, so this message causes no
                    // further action.
                    Message msg = Message.obtain();
                    msg.what = CODE_UPDATE_ERROR;
                    mHandler.sendMessage(msg);

                    progressDialog.dismiss();
                }

                /**
                 * 取消下载
                 */
                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                }

                /**
                 * 请求结束
                 */
                @Override
                public void onFinished() {

                }
            });

            // The button and a cancel by back both dismiss the dialog, abort the request and show
            // the same cancelled toast.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.feedback_update_9), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    cancelable.cancel();
                    Toast.makeText(NewAboutActivity.this, getResources().getString(R.string.feedback_update_10), Toast.LENGTH_SHORT).show();
                }
            });
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.dismiss();
                    cancelable.cancel();
                    Toast.makeText(NewAboutActivity.this, getResources().getString(R.string.feedback_update_10), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.feedback_update_11), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 安装应用
     *
     */
    private void installApp(File file) {

        // The checks run in order: the file must exist, then pass the signature check, and only
        // then is the installer opened.
        if (!file.exists()) {
            Toast.makeText(this, getResources().getString(R.string.feedback_update_21), Toast.LENGTH_SHORT).show();
            return;
        }
        // A file that fails the package or signature check is deleted before the error toast, so
        // it cannot be installed later from disk.
        if (!isSignedAsInstalledApp(file)) {
            file.delete();
            Toast.makeText(this, getResources().getString(R.string.feedback_update_8), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            //参数1 上下文, 参数2 FileProvider的authority, 参数3 共享的文件
            Uri apkUri = FileProvider.getUriForFile(this, "net.ralvalix.connect.fileProvider", file);

            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addCategory(Intent.CATEGORY_DEFAULT);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            // setType and setData each clear the other field, so the setDataAndType call that
            // follows supplies the values that stay.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("application/vnd.android.package-archive");
            intent.setData(Uri.fromFile(file));
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedAsInstalledApp(File file) {

        // Returns true only when the archive parses, both packages have signatures, the package
        // names match, and the two signature sets are equal. Sets ignore order, so {A, B} equals
        // {B, A}, but {A, B} does not equal {A}.
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the return from the permission settings screen is handled. It shows a toast and
        // does not recheck the permission or restart the download.
        switch (requestCode) {
            case REQUEST_CODE_SETTING: {
                Toast.makeText(NewAboutActivity.this, getResources().getString(R.string.feedback_update_22), Toast.LENGTH_LONG).show();

                break;
            }
        }
    }

    /**
     * 	方法描述：获取本应用的版本号
     */
    private int getVersionCode() {

        // Returns -1 if the lookup fails, which makes any server version of 0 or more look newer
        // in checkVerson.
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 开启推送
     */
    private void turnOnPush(){

        // On success the row text becomes the open string, which the next tap reads; failures are
        // not reported.
        mPushService.turnOnPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {

                Toast.makeText(NewAboutActivity.this, getResources().getString(R.string.feedback_open_success), Toast.LENGTH_LONG).show();
                aboutAlarm.setRightDesc(getResources().getString(R.string.show_open));
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {

            }
        });
    }

    /**
     * 关闭推送
     */
    private void turnOffPush(){

        // Called by the push row toggle and by the server switch in showServerSettingDialog. On
        // success the row shows the close string; on failure a toast shows the SDK's error
        // message.
        mPushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {

                Toast.makeText(NewAboutActivity.this, getResources().getString(R.string.feedback_close_success), Toast.LENGTH_LONG).show();
                aboutAlarm.setRightDesc(getResources().getString(R.string.show_close));
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {

                Toast.makeText(NewAboutActivity.this, getResources().getString(R.string.feedback_setup_failed) + errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }
}
