/*
 * Acts as the launcher screen. On first start it checks stored preferences and the server on a
 * background thread, then routes to the guide, the login screen or the home screen, sometimes
 * showing a timed splash advert first. Every background step reports by sending a Message whose
 * what field is one of the CODE_ constants to mHandler, which runs the next step on the main
 * thread. The home route chains three requests (user info in initInfo, the device list in the
 * CODE_ENTER_HOME case, splash info in spalsh) and fills GlobalContants as it goes. An update path
 * (version check, dialog, storage permission, download, signature check, install) reports through
 * mHandler too and falls back to jumpNextPage on every failure or refusal.
 */
package net.ralvalix.connect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.ralvalix.connect.activity.MainMaterialActivity;
import net.ralvalix.connect.activity.NewLoginActivity;
import net.ralvalix.connect.activity.ServerSetActivity;
import net.ralvalix.connect.base.BaseActivity;
import net.ralvalix.connect.base.BuildConfig;
import net.ralvalix.connect.bokaiwulian.BokaiwulianMainMaterialActivity;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.internationalUtils.ResourceUtils;
import net.ralvalix.connect.thingWorxClass.QueryLoginDevice;
import net.ralvalix.connect.thingWorxClass.User;
import net.ralvalix.connect.thingWorxClass.Version;
import net.ralvalix.connect.util.OkHttpUtil;
import net.ralvalix.connect.util.PrefUtils;
import net.ralvalix.connect.util.StringUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Values for Message.what that mHandler switches on. Each must stay distinct because the
     * handler picks the next step by value alone. A value with no matching case, such as
     * CODE_UPDATE_SUCCESS, is ignored by the switch.
     */
    protected static final int CODE_UPDATE_DIALOG = 8;
    protected static final int CODE_NET_ERROR = 2;
    protected static final int CODE_JSON_ERROR = 7;
    protected static final int CODE_NEXT_PAGE = 9;
    protected static final int CODE_ENTER_HOME = 4;
    protected static final int CODE_NEXT_GUIDE = 3;
    protected static final int CODE_NO_DEEIVE = 5;
    protected static final int CODE_USER_NULL = 0;
    protected static final int CODE_NO_SERVER_SET = 6;
    protected static final int CODE_PERMISS_SUCCESS = 10;
    protected static final int CODE_PERMISS_ERROR = 11;
    protected static final int CODE_UPDATE_ERROR = 12;
    protected static final int CODE_UPDATE_SUCCESS = 13;
    private static final String TAG = "MainActivity";
    private static final String FILE_PATH = Environment.DIRECTORY_DOWNLOADS;//下载路径,SD卡下载文件的路径
    /**
     * Joins the downloads directory name with the file name, which gives a relative name rather
     * than an absolute path.
     */
    private static final String FILE_NAME = FILE_PATH + "/AutoUpdate.apk";//完整路径名
    /**
     * Request code that ties the storage permission request to the checks in permissionListener.
     */
    private static final int REQUEST_CODE_PERMISSION_SINGLE = 100;//权限请求码
    /**
     * Request code for the settings dialog; onActivityResult recognises it to show an extra
     * message.
     */
    private static final int REQUEST_CODE_SETTING = 300;
    @ViewInject(R.id.main_layout_skip)
    public LinearLayout layoutSkip;
    @ViewInject(R.id.main_tv_second)
    public TextView tvSecond;
    @ViewInject(R.id.main_iv_advertising)
    public ImageView imageView;
    /**
     * Target file for the update download. download() replaces it with a name that carries the new
     * version code, so version code 42 gives AutoUpdate42.apk in the external storage root.
     */
    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AutoUpdate.apk";
    /**
     * Splash countdown, kept so that onDestroy can cancel it and its onFinish cannot open the home
     * screen after the activity is gone.
     */
    private MyCountDownTimer mc;
    /**
     * Set on the first onStart so that returning to the foreground does not start a second routing
     * thread while the first check or countdown is still running.
     */
    private boolean nextPageStarted;
    /**
     * Update details are filled by checkVerson on its worker thread and read on the main thread by
     * the dialog and by download(). mVersionCode also names the download file.
     */
    private String mVersionName;
    private int mVersionCode;
    private String mDesc;
    private String mDownloadUrl;
    private Handler handler = new Handler();
    /**
     * Created on the main thread, so messages sent from worker threads and callbacks are handled
     * on the main thread, where dialogs, toasts and activity starts are allowed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CODE_ENTER_HOME:
                    // Device list lookup for the user whose token initInfo has just stored in
                    // GlobalContants.token. It must run after that assignment, or the query
                    // carries an old token.
                    String url = StringUtils.getServe(MainActivity.this) + StringUtils.getQueryDevice(MainActivity.this) + "?token=" + GlobalContants.token;
                    RequestParams params = new RequestParams(url);
                    params.setAsJsonContent(true);
                    params.setReadTimeout(30000);
                    x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            JSONObject jsonObject = JSON.parseObject(result);
                            int code = jsonObject.getInteger("code");
                            Log.i(TAG, "run: " + code);
                            if (code == 0) {
                                // Devices are kept as a JSON array string for later screens. The
                                // splash request runs only after they are stored, so the normal
                                // path reaches the home screen with them in place.
                                GlobalContants.deviceJSON = jsonObject.getJSONArray("data").toJSONString();
                                spalsh();
                            } else {
                                // Any non-zero code shows the server's msg text and sends the user
                                // back to log in.
                                Toast.makeText(MainActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                startActivity(new Intent(MainActivity.this, NewLoginActivity.class));
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A failed device query ends at the login screen rather than retrying.
                            startActivity(new Intent(MainActivity.this, NewLoginActivity.class));
                            finish();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            // A cancelled device query is handled the same way as a failed one.
                            startActivity(new Intent(MainActivity.this, NewLoginActivity.class));
                            finish();
                        }


                        @Override
                        public void onFinished() {

                        }
                    });
                    break;
                case CODE_NEXT_PAGE:
                    // Sent by checkVerson when the server version is not newer than the installed
                    // one.
                    jumpNextPage();
                    break;
                case CODE_NEXT_GUIDE:
                    startActivity(new Intent(MainActivity.this, GuideActivity.class));
                    finish();
                    break;
                case CODE_USER_NULL:
                    startActivity(new Intent(MainActivity.this, NewLoginActivity.class));
                    finish();
                    break;
                case CODE_NO_DEEIVE:
                    startActivity(new Intent(MainActivity.this, NewLoginActivity.class));
                    finish();
                    break;
                case CODE_NET_ERROR:
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.main_net_error), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(MainActivity.this, NewLoginActivity.class));
                    finish();
                    break;
                case CODE_NO_SERVER_SET:
                    enterSeverSet();
                    break;
                case CODE_JSON_ERROR:
                    // A malformed version response is reported to the user but then treated like
                    // no update.
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.main_json_error), Toast.LENGTH_SHORT).show();
                    jumpNextPage();
                    break;
                case CODE_UPDATE_DIALOG:
                    showUpdateDailog();//升级对话框
                    break;
                case CODE_PERMISS_SUCCESS:
                    // Sent by permissionListener once storage access is granted, so download() and
                    // its ProgressDialog start on the main thread.
                    download();//下载文件
                    break;
                case CODE_PERMISS_ERROR:
                    // A refused permission or a failed download skips the update and continues
                    // normal routing.
                    jumpNextPage();
                    break;
                case CODE_UPDATE_ERROR:
                    jumpNextPage();
                    break;
            }
        }

        ;
    };
    private TextView tvVersion;
    private ProgressDialog progressDialog;
    private TextView tvProgress;
    RelativeLayout rlRoot;
    /**
     * Receives the outcome of the storage permission request started from the update dialog. The
     * always-denied settings prompt at the end runs for any request code.
     */
    private PermissionListener permissionListener = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_SINGLE) {
                Toast.makeText(MainActivity.this, "获取权限成功", Toast.LENGTH_SHORT).show();
                // Going through mHandler instead of calling download() directly keeps every step
                // of the update path entering through the same dispatch.
                final Message message = Message.obtain();
                message.what = CODE_PERMISS_SUCCESS;
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSION_SINGLE) {
                // A denial continues routing via CODE_PERMISS_ERROR. If the user also chose never
                // to be asked again, the settings dialog below opens with REQUEST_CODE_SETTING,
                // and its return lands in onActivityResult.
                Toast.makeText(MainActivity.this, getResources().getString(R.string.feedback_update_17), Toast.LENGTH_SHORT).show();
                Message message = Message.obtain();
                message.what = CODE_PERMISS_ERROR;
                mHandler.sendMessage(message);
            }


            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                // 用默认的设置对话框。
                AndPermission.defaultSettingDialog(MainActivity.this, REQUEST_CODE_SETTING)
                        .setTitle(getResources().getString(R.string.feedback_update_18))
                        .setMessage(getResources().getString(R.string.feedback_update_19))
                        .setPositiveButton(getResources().getString(R.string.feedback_update_20))
                        .show();


            }

        }
    };

    /**
     * Both the countdown text and the skip area end the splash early and open the home screen. The
     * text is made clickable only once enterSpalsh shows the advert.
     */
    @Event(value = R.id.main_tv_second)
    private void onClickTvSecond(View view) {
        enterHome();
    }

    @Event(value = R.id.main_layout_skip)
    private void onClickSkip(View view) {
        enterHome();
    }

    /**
     * 隐藏广告视图，设置背景后开始页面跳转
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (nextPageStarted) {
            return; // 回到前台时启动检查或倒计时仍在进行，不再重复
        }
        nextPageStarted = true;
        // The advert and skip controls stay hidden until the splash response asks for them. The
        // background image follows the language choice reported by ResourceUtils.
        imageView.setVisibility(View.INVISIBLE);
        layoutSkip.setVisibility(View.INVISIBLE);
        tvSecond.setClickable(false);
        findViewById(R.id.rl_root).setBackgroundResource(ResourceUtils.needToGetEnRes(this) ? R.drawable.new_spy_2_en : R.drawable.new_spy_2);

        // Starts the background check; routing then continues through mHandler messages.
        jumpNextPage();
        // Cleared on each first start; the user-info success callback in initInfo sets it again.
        GlobalContants.companyAppkey = "";
    }

    /***
     * 安装
     *
     * @param file
     */
    private void installApp(File file) {
        // A missing file shows a message and continues routing instead of launching an installer
        // with no file.
        if (!file.exists()) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.main_no_download_file), Toast.LENGTH_SHORT).show();
            jumpNextPage();
            return;
        }
        // A file that fails the package and signature check is deleted before routing continues.
        if (!isSignedLikeThisApp(file)) {
            file.delete();
            Toast.makeText(MainActivity.this, getResources().getString(R.string.feedback_update_8), Toast.LENGTH_SHORT).show();
            jumpNextPage();
            return;
        }
        // 跳转到新版本安装页面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, "net.ralvalix.connect.fileProvider", file);//包名.fileProvider
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 给目标文件临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Pairs the content URI with the package MIME type so the system installer handles it.
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);

        } else {

            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_VIEW);

            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.setType("application/vnd.android.package-archive");

            intent.setData(Uri.fromFile(file));

            // setType and setData each clear the other field, so only this combined call leaves
            // both the URI and the package MIME type set.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
    }

    /**
     * 检查安装包与当前应用的包名和签名是否一致
     */
    private boolean isSignedLikeThisApp(File file) {
        // Reads the package name and signing certificates straight from the APK file. A null
        // result means the file could not be parsed as a package.
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Returns false for unparseable files, for files with no signatures and for files built
        // for another package. For example, an APK whose package name differs from
        // getPackageName() fails here before any certificate is compared.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Compares the certificates as sets, so order does not matter and duplicates collapse.
            // For example, installed {A} and archive {A} match, while archive {A, B} does not.
            return installedInfo.signatures != null
                    && new HashSet<>(Arrays.asList(installedInfo.signatures)).equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Failing to find this app's own package is treated as a mismatch.
            return false;
        }
    }

    /**
     * 显示升级对话框
     */
    protected void showUpdateDailog() {

        // Built on the main thread from the mVersionName and mDesc that checkVerson stored before
        // sending CODE_UPDATE_DIALOG.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder.setTitle(getResources().getString(R.string.feedback_update_2) + mVersionName);

        builder.setMessage(mDesc);

        builder.setPositiveButton(getResources().getString(R.string.feedback_update_3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.feedback_update_3), Toast.LENGTH_SHORT).show();
                // Asks for storage access first because download() writes to the external storage
                // root. The result comes back through permissionListener with
                // REQUEST_CODE_PERMISSION_SINGLE.
                AndPermission.with(MainActivity.this)
                        .requestCode(REQUEST_CODE_PERMISSION_SINGLE)
                        .permission(Permission.STORAGE)
                        .callback(permissionListener)
                        // rationale接口会接收到请求。
                        // 这时你要做的是将请求的对话框显示出来，让用户看清楚，
                        // 然后再重新发起请求。
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                // Shows the library's rationale dialog, from which the pending
                                // request can be resumed or cancelled.
                                AndPermission.rationaleDialog(MainActivity.this, rationale).show();

                            }
                        })
                        .start();
            }
        });

        // Declining and cancelling both continue routing, so neither choice leaves the launcher
        // waiting on this dialog.
        builder.setNegativeButton(getResources().getString(R.string.feedback_update_4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 不升级，继续页面跳转
                jumpNextPage();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 不升级，继续页面跳转
                jumpNextPage();
            }
        });

        builder.show();
    }

    public void download() {
        // Downloads only when external storage is mounted; otherwise a message is shown and
        // routing continues.
        String state = Environment.getExternalStorageState();//获取SD卡状态
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // The file name carries the target version code, so downloads of different versions do
            // not share one file.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AutoUpdate" + mVersionCode + ".apk";
            // 进度条
            progressDialog = new ProgressDialog(MainActivity.this);
            // 下载地址和文件存放地址
            RequestParams params = new RequestParams(mDownloadUrl);
            // xUtils writes the response body to this path and passes the resulting File to
            // onSuccess.
            params.setSaveFilePath(path);//保存路径
            x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // 开启对话框
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // The first and second placeholders are filled with the current progress and
                    // the max value.
                    progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
                    progressDialog.setMessage(getResources().getString(R.string.feedback_update_6));
                    progressDialog.show();
                    // Max and progress take the byte counts reported by xUtils, cast to int. For
                    // example, total 2048000 and current 1024000 draw the bar half full.
                    progressDialog.setMax((int) total);
                    progressDialog.setProgress((int) current);
                }

                @Override
                public void onSuccess(File file) {
                    // The dialog is dismissed before installApp, which checks the file and its
                    // signature before launching the installer.
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.feedback_update_7), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    // 开启系统安装程序
                    installApp(file);

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.feedback_update_8), Toast.LENGTH_SHORT).show();
                    // The failure goes through mHandler as CODE_UPDATE_ERROR, which continues
                    // routing.
                    Message message = Message.obtain();
                    message.what = CODE_UPDATE_ERROR;
                    mHandler.sendMessage(message);
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            Toast.makeText(this, getResources().getString(R.string.feedback_update_11), Toast.LENGTH_SHORT).show();
            jumpNextPage();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routing continues whatever screen returns here, including the permission settings page.
        // Only the return from settings shows the extra message.
        if (requestCode == REQUEST_CODE_SETTING) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.feedback_update_22), Toast.LENGTH_LONG).show();
        }
        jumpNextPage();
    }

    @Override
    protected void onDestroy() {
        // Stops the splash countdown so its onFinish cannot start the home screen after this
        // activity is destroyed.
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }

    /**
     * num is the advert display time in milliseconds and goes straight into the countdown. The
     * home screen opens when the countdown ends, unless the user taps skip first.
     */
    private void enterSpalsh(int num, String url) {
        imageView.setVisibility(View.VISIBLE);
        layoutSkip.setVisibility(View.VISIBLE);
        tvSecond.setVisibility(View.VISIBLE);
        tvSecond.setClickable(true);
        // Glide shows the language-specific launch image as a placeholder while the advert image
        // at url loads.
        RequestOptions options = new RequestOptions()
                .placeholder(ResourceUtils.needToGetEnRes(this) ? R.drawable.new_spy_2_en : R.drawable.new_spy_2);
        Glide.with(this).load(url).apply(options).into(imageView);
        // 设置背景图
        getWindow().setBackgroundDrawableResource(ResourceUtils.needToGetEnRes(MainActivity.this) ? R.drawable.new_spy_2_en : R.drawable.new_spy_2);
        // Ticks every 1000 ms. For example, displayTime 5000 runs about five seconds, with
        // MyCountDownTimer updating the label on each tick.
        mc = new MyCountDownTimer(num, 1000);
        mc.start();

    }

    /****
     * 请求闪屏广告信息
     */
    private void spalsh() {
        // Uses the saved server type, or the default type if none was saved, as the server query
        // parameter.
        String serverCode = PrefUtils.getString(this, "server_type", "bokaiyun");
        String url = BuildConfig.BOKAIWULIAN_APP_SERVER + "/api/v1/app/splash?token=" + GlobalContants.token + "&server=" + serverCode;
        RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        // The 3000 ms read timeout keeps a slow splash service from holding up launch. A timeout
        // ends in onError, which opens the home screen.
        params.setReadTimeout(3000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getInteger("code");
                Log.i(TAG, "run: " + code);
                if (code == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // cmd 1 asks for an advert with displayTime and photoUrl. Any other cmd, a
                    // non-zero code, an error or a cancel opens the home screen straight away.
                    int cmd = data.getInteger("cmd");
                    if (1 == cmd) {
                        int num = data.getInteger("displayTime");
                        String spalshUrl = data.getString("photoUrl");
                        enterSpalsh(num, spalshUrl);
                    } else {
                        enterHome();
                    }

                } else {
                    enterHome();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                enterHome();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                enterHome();
            }


            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 进入主界面
     */
    private void enterHome() {
        // Unknown server types fall back to the same home screen as the default type. Each branch
        // finishes this activity, so Back does not return to the launcher.
        String serverCode = PrefUtils.getString(this, "server_type", "bokaiyun");
        if ("bokaiyun".equals(serverCode)) {
            startActivity(new Intent(this, MainMaterialActivity.class));
            finish();
        } else if ("bokaiwulian".equals(serverCode)) {
            startActivity(new Intent(this, BokaiwulianMainMaterialActivity.class));
            finish();

        } else {

            startActivity(new Intent(this, MainMaterialActivity.class));
            finish();

        }

    }

    /****
     * 进入服务器设置界面
     */
    private void enterSeverSet() {

        // Unlike the other routes, this one does not finish the activity.
        ServerSetActivity.actionStart(this);
    }

    /**
     * 开启动画效果
     */
    private void startAnim() {
        // 旋转动画

        AnimationSet set = new AnimationSet(false);
        // The rotation, the scale from zero and the fade-in play together; the set is built with
        // false, so each keeps its own interpolator. The fade lasts 2000 ms against 1000 ms for
        // the others, so the set ends when the fade does.
        RotateAnimation animation = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        // 缩放动画
        ScaleAnimation animation1 = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation1.setDuration(1000);
        animation1.setFillAfter(true);
        // 渐变动画
        AlphaAnimation animation2 = new AlphaAnimation(0, 1);
        animation2.setDuration(2000);
        animation2.setFillAfter(true);
        set.addAnimation(animation);
        set.addAnimation(animation1);
        set.addAnimation(animation2);

        // Routing starts from onAnimationEnd, so it begins only after the whole set has played.
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画执行完成后跳转页面
                jumpNextPage();
            }
        });
        rlRoot.startAnimation(set);
    }

    /**
     * 根据设置情况决定页面的跳转
     */
    private void jumpNextPage() {
        // Routing always goes through initInfo, which decides the target on a worker thread and
        // reports to mHandler.
        initInfo();//初始化用户信息
    }

    /**
     * Runs the launch checks on a new thread and sends exactly one message to mHandler from the
     * finally block, whichever path the checks took.
     */
    private void initInfo() {
        // Start time for the minimum two-second launch screen that the finally block enforces.
        final long startTime = System.currentTimeMillis();
        // One Message is shared by every branch and by the network callbacks. Each sets what, and
        // the finally block sends it once.
        final Message msg = Message.obtain();
        new Thread() {
            public void run() {

                try {

                    // A guide not yet seen wins over everything else and opens GuideActivity.
                    boolean guide = PrefUtils.getBoolean(MainActivity.this,
                            "is_user_guide_showed", false);
                    if (!guide) {
                        msg.what = CODE_NEXT_GUIDE;
                    } else {
                        // "nono" is the default when no token has been saved, and it sends the
                        // user to log in.
                        String user = PrefUtils.getString(MainActivity.this, "bokaiyun_tocken", "nono");

                        if ("nono".equals(user)) {
                            msg.what = CODE_USER_NULL;
                        } else {
                            String serverCode = PrefUtils.getString(MainActivity.this, "server_type", "bokaiyun");
                            String userUrl = "/api/app/userInfo";
                            String url = "";
                            // Chooses the user-info endpoint by server type; unknown types use the
                            // same server as the default type.
                            if ("bokaiyun".equals(serverCode)) {
                                url = BuildConfig.APP_SERVER + userUrl + "?token=" + user;

                            } else if ("bokaiwulian".equals(serverCode)) {
                                url = BuildConfig.BOKAIWULIAN_APP_SERVER + "/api/v1/app/userInfo" + "?token=" + user;
                            } else {
                                url = BuildConfig.APP_SERVER + userUrl + "?token=" + user;
                            }
                            RequestParams params = new RequestParams(url);
                            params.setAsJsonContent(true);
                            // Read timeout of 100 seconds, while the worker thread waits on the
                            // latch below for the whole time.
                            params.setReadTimeout(100 * 1000);
                            // Counted down in onFinished, which xUtils calls after onSuccess,
                            // onError or onCancelled, so the wait ends on each outcome with
                            // msg.what already set.
                            final CountDownLatch replied = new CountDownLatch(1);
                            x.http().post(params, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    JSONObject jsonObject = JSON.parseObject(result);
                                    int code = jsonObject.getInteger("code");
                                    Log.i(TAG, "run: " + code);
                                    if (code == 0) {
                                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                        // Company, contact and user details are copied into
                                        // GlobalContants. The token becomes the session token that
                                        // the device query in mHandler uses.
                                        GlobalContants.companyAppkey = jsonObject1.getString("companyAppkey");
                                        GlobalContants.companyName = jsonObject1.getString("companyName");
                                        GlobalContants.mobile = jsonObject1.getString("mobile");
                                        GlobalContants.userName = jsonObject1.getString("userName");
                                        GlobalContants.token = user;
                                        GlobalContants.isTryUse = false;
                                        msg.what = CODE_ENTER_HOME;
                                    } else {
                                        // A non-zero code is treated like a missing login, and the
                                        // server's msg is shown.
                                        msg.what = CODE_USER_NULL;
                                        Toast.makeText(MainActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();

                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                    msg.what = CODE_USER_NULL;
                                    Toast.makeText(MainActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {
                                    msg.what = CODE_USER_NULL;//服务最终连接不上 就进入登陆界面
                                }

                                @Override
                                public void onFinished() {
                                    replied.countDown();
                                }
                            });
                            // 等应答定下 msg.what 后再在 finally 中发送
                            replied.await();

                        }

                    }
                } catch (Exception e) {
                    msg.what = CODE_NET_ERROR;

                    e.printStackTrace();


                } finally {
                    // Pads the launch to at least 2000 ms. For example, checks taking 500 ms sleep
                    // another 1500 ms, while checks taking 2500 ms send at once.
                    long endTime = System.currentTimeMillis();
                    long timeSpent = endTime - startTime;// 花费的时间
                    if (timeSpent < 2000) {
                        try {
                            Thread.sleep(2000 - timeSpent);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mHandler.sendMessage(msg);
                }
            }

            ;
        }.start();
    }

    /**
     * Alternative launch check that uses a stored server address, token name and saved credentials
     * instead of a saved token. It reports through the same message codes, with the same
     * two-second padding as initInfo.
     */
    private void initUserInfo() {
        final Message msg = Message.obtain();
        final long startTime = System.currentTimeMillis();
        new Thread() {
            public void run() {

                try {


                    boolean guide = PrefUtils.getBoolean(MainActivity.this,
                            "is_user_guide_showed", false);
                    if (!guide) {
                        msg.what = CODE_NEXT_GUIDE;
                    } else {
                        String userInBokaiyun = PrefUtils.getString(
                                MainActivity.this, "userBokaiyun", "no");
                        String ip = PrefUtils.getString(MainActivity.this,
                                "serverIP", "no");
                        String tockenName = PrefUtils.getString(MainActivity.this,
                                "tockenNmae", "no");
                        // A missing token name or server address sends the user to server settings
                        // before any credential check. Missing saved credentials send the user to
                        // login; "no" is the default for an absent preference.
                        if ("no".equals(tockenName) || "".equals(tockenName)) {
                            msg.what = CODE_NO_SERVER_SET;
                        } else if ("no".equals(ip) || "".equals(ip)) {
                            msg.what = CODE_NO_SERVER_SET;

                        } else if ("no".equals(userInBokaiyun)
                                || "".equals(userInBokaiyun)) {
                            msg.what = CODE_USER_NULL;
                        } else {

                            // 保存的用户信息经过三次 Base64 编码
                            byte[] userBytes = userInBokaiyun.getBytes();
                            for (int i = 0; i < 3; i++) {
                                // Each pass removes one Base64 layer, so after three passes the
                                // bytes are the JSON text of a User.
                                userBytes = Base64.decode(userBytes, Base64.DEFAULT);
                            }
                            User user = JSON.parseObject(StringUtils.toString(userBytes),
                                    User.class);
                            if (user == null) {
                                PrefUtils.setString(MainActivity.this,
                                        "bokaiyun", "userBokaiyun", "");
                                msg.what = CODE_USER_NULL;
                            }
                            if ("".equals(user.getUserName())
                                    || "".equals(user.getPassword())) {
                                msg.what = CODE_USER_NULL;
                            } else {
                                // Logs in through path segments. The user name and password are
                                // URI-encoded so characters such as a slash or a space cannot
                                // split the path.
                                String reStr = OkHttpUtil.getFromServer(ip, "/bokaiyun/login" + "/" + tockenName + "/" + Uri.encode(user.getUserName()) + "/" + Uri.encode(user.getPassword()));
                                // A reply of exactly ERROR is taken as a failed request.
                                if ("ERROR".equals(reStr)) {
                                    msg.what = CODE_NET_ERROR;
                                } else {
                                    QueryLoginDevice queryLoginDevice = JSON.parseObject(reStr, QueryLoginDevice.class);
                                    // On success, the device list, user, server address and token
                                    // name are stored globally for the device screens. Any other
                                    // status means no device.
                                    if ("success".equals(queryLoginDevice.getStatus())) {
                                        GlobalContants.deviceJSON = JSON.toJSONString(queryLoginDevice.getDeviceInfoList());
                                        msg.what = CODE_ENTER_HOME;
                                        GlobalContants.user = user;//设备界面必须用到的user
                                        GlobalContants.ServerIP = ip;
                                        GlobalContants.tocken = tockenName;
                                    } else {
                                        msg.what = CODE_NO_DEEIVE;
                                    }
                                }
                            }
                        }

                    }

                } catch (Exception e) {
                    msg.what = CODE_NET_ERROR;

                    e.printStackTrace();
                } finally {
                    long endTime = System.currentTimeMillis();
                    long timeSpent = endTime - startTime;// 花费的时间
                    if (timeSpent < 2000) {
                        try {
                            Thread.sleep(2000 - timeSpent);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mHandler.sendMessage(msg);
                }
            }

            ;
        }.start();
    }

    /**
     * 获取服务器 版本信息
     */

    private void checkVerson() {

        // Fetches the update descriptor on a worker thread and sends one message from the finally
        // block.
        new Thread() {
            public void run() {
                Message message = Message.obtain();
                try {
                    // 连接服务器
                    String ip = PrefUtils.getString(MainActivity.this,
                            "serverIP", "no");
                    if ("no".equals(ip) || "".equals(ip)) {
                        message.what = CODE_NO_SERVER_SET;

                    }
                    String jsonStr = OkHttpUtil.getFromServer(ip, "/bokaiyun/update");
                    if ("ERROR".equals(jsonStr)) {
                        message.what = CODE_NET_ERROR;
                    }
                    // A parse failure raises JSONException and becomes CODE_JSON_ERROR; any other
                    // exception becomes CODE_NET_ERROR.
                    Version v = JSON.parseObject(jsonStr, Version.class);
                    if (v != null) {
                        // 获取成功
                        mVersionCode = v.getVersionCode();

                        // Compares against the installed versionCode. For example, server 42 over
                        // installed 41 shows the update dialog, while 41 or 40 continues routing.
                        if (mVersionCode > getVersionCode()) {
                            // 超过当前版本号,有更新信息,应该提示用户升级
                            // 升级对话框--需要存在主线程中的
                            mVersionName = v.getVersionName();
                            mDesc = v.getDescription();
                            mDownloadUrl = v.getDownloadUrl();
                            message.what = CODE_UPDATE_DIALOG;

                        } else {
                            // 没有更新信息,不应该提示用户升级,应该进入下一页面

                            message.what = CODE_NEXT_PAGE;
                        }

                    }

                } catch (JSONException e) {

                    message.what = CODE_JSON_ERROR;

                    e.printStackTrace();
                } catch (Exception e) {

                    message.what = CODE_NET_ERROR;

                    e.printStackTrace();
                } finally {
                    // 在finally 中 发消息
                    mHandler.sendMessage(message);
                }


            }
        }.start();
    }

    /***
     * 返回当前应用版本的名字
     *
     */
    private String getVersionName() {
        // Returns the installed versionName, or an empty string if this app's own package cannot
        // be found.
        PackageManager packageManager = getPackageManager();
        //getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            int version = packInfo.versionCode;
            String versionName = packInfo.versionName;
            System.out.println("versionName=" + versionName + ";versionCode="
                    + version);
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /*
     * 返回版本Code
     */
    private int getVersionCode() {
        // Returns -1 when the lookup fails, so in checkVerson any non-negative server version code
        // counts as newer.
        PackageManager packageManager = getPackageManager();
        //getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);

            return packInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Drives the advert countdown label and opens the home screen when the time runs out.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The label switches to the jump text before enterHome finishes the activity.
            tvSecond.setText(getResources().getString(R.string.main_jump));
            enterHome();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, rounded down. For example, 2500 ms left shows (2), and with
            // under 1000 ms left the label already shows the jump text.
            long secondsLeft = millisUntilFinished / 1000;
            if (secondsLeft == 0) {
                tvSecond.setText(getResources().getString(R.string.main_jump));
            } else {
                String s = getResources().getString(R.string.main_count_down);
                tvSecond.setText(s + "(" + secondsLeft + ")");
            }

        }
    }


}
