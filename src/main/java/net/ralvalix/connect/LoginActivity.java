/*
 * Signs a user in, or into a trial account, against a server whose address and token name are read
 * from preferences, and opens the main screen on success. Each button click shows a spinner, runs
 * the network call on a new background thread, and always posts exactly one Message with a result
 * code to mHandler from a finally block. The handler runs on the main thread, cancels the spinner
 * and maps the code to a toast, the server setup screen or enterHome. On success the shared
 * GlobalContants fields are filled before the message is sent, so the next screen can read them.
 */
package net.ralvalix.connect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import net.ralvalix.connect.activity.MainMaterialActivity;
import net.ralvalix.connect.activity.ServerSetActivity;
import net.ralvalix.connect.base.BaseActivity;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.thingWorxClass.QueryLoginDevice;
import net.ralvalix.connect.thingWorxClass.TryUse;
import net.ralvalix.connect.thingWorxClass.User;
import net.ralvalix.connect.util.OkHttpUtil;
import net.ralvalix.connect.util.PrefUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";

    @ViewInject(R.id.login_btnLogin)
    private Button button;

    @ViewInject(R.id.login_user)
    private EditText userName;
    @ViewInject(R.id.login_password)
    private EditText password;
    @ViewInject(R.id.login_remember)
    private CheckBox rem_pw;

    /**
     * A new dialog replaces this one on each showProgressDialog call, and the handler cancels
     * whichever dialog was shown last.
     */
    private ProgressDialog progressDialog;

    private String userNameValue, passwordValue;

    /**
     * Result codes sent as Message.what from the worker threads to mHandler.
     */
    protected static final int CODE_USER_NULL = 0;
    protected static final int CODE_NET_ERROR = 2;
    protected static final int CODE_JSON_ERROR = 3;
    protected static final int CODE_ENTER_HOME = 4;
    protected static final int CODE_NO_DEEIVE = 5;
    protected static final int CODE_NO_TRY_USE = 6;
    protected static final int CODE_NO_SERVER_SET = 7;

    /**
     * Built with no Looper argument, so it binds to the thread that creates the activity, the main
     * thread; this is why toasts and screen starts happen here and not in the workers.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every message follows a showProgressDialog call, so the field is set here;
            // cancelling first closes the spinner for any code, even one with no case below.
            progressDialog.cancel();

            switch (msg.what) {
                case CODE_NET_ERROR:
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.show_login_info_error), Toast.LENGTH_SHORT).show();
                    break;

                case CODE_ENTER_HOME:
                    enterHome();
                    break;
                case CODE_NO_DEEIVE:
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.show_no_devices), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_USER_NULL:
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.show_login_info_blank), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_NO_SERVER_SET:
                    ServerSetActivity.actionStart(LoginActivity.this);
                    break;
                case CODE_NO_TRY_USE:
                    // Shows the server's own message when the trial reply put one in msg.obj, else
                    // a generic error string.
                    Toast.makeText(LoginActivity.this, msg.obj != null ? (String) msg.obj : getResources().getString(R.string.server_set_url_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Event(R.id.login_btnLogin)
    private void onLoginClick(View view) {
        // The spinner is shown on the main thread before the worker starts, so it is up before any
        // result can arrive.
        showProgressDialog(getResources().getString(R.string.show_logining));
        new Thread() {
            @Override
            public void run() {
                // A fresh message has what equal to 0, the same value as CODE_USER_NULL, until a
                // branch below sets it.
                Message msg = Message.obtain();

                userNameValue = userName.getText().toString();
                passwordValue = password.getText().toString();

                try {
                    // Both fields must be non-empty; whitespace-only text still counts as filled.
                    if (!"".equals(userNameValue) && !"".equals(passwordValue)) {
                        User user = new User();
                        user.setUserName(userNameValue);
                        user.setPassword(passwordValue);

                        // The no default marks a missing key, so a missing or empty address or
                        // token name (read under the key tockenNmae) sends the user to server
                        // setup instead of making a request.
                        String serverIP = PrefUtils.getString(LoginActivity.this, "serverIP", "no");
                        String tockenName = PrefUtils.getString(LoginActivity.this, "tockenNmae", "no");
                        if ("no".equals(tockenName) || "".equals(tockenName) || "no".equals(serverIP) || "".equals(serverIP)) {
                            msg.what = CODE_NO_SERVER_SET;
                        } else {
                            // User name and password are URI-encoded as path segments, so a slash
                            // or space in them can't split the path; a reply equal to ERROR is
                            // treated as a network failure.
                            String deviceInfo = OkHttpUtil.getFromServer(serverIP, "/bokaiyun/login/" + tockenName + "/" + Uri.encode(user.getUserName()) + "/" + Uri.encode(user.getPassword()));
                            if ("ERROR".equals(deviceInfo)) {
                                msg.what = CODE_NET_ERROR;
                            } else {
                                // A null or malformed reply can throw here or leave
                                // queryLoginDevice null, and either case ends in the catch as
                                // CODE_NET_ERROR.
                                QueryLoginDevice queryLoginDevice = JSON.parseObject(deviceInfo, QueryLoginDevice.class);
                                //判断是不是登陆成功
                                if ("success".equals(queryLoginDevice.getStatus())) {
                                    msg.what = CODE_ENTER_HOME;
                                    String bokaiyun = JSON.toJSONString(user);
                                    // The user JSON is Base64-encoded three times, each pass over
                                    // the previous pass's text; Base64.DEFAULT adds line breaks
                                    // that later passes encode too, so reading it back takes three
                                    // decodes.
                                    for (int i = 0; i < 3; i++) {
                                        bokaiyun = Base64.encodeToString(bokaiyun.getBytes(), Base64.DEFAULT);
                                    }
                                    PrefUtils.setString(LoginActivity.this, "bokaiyun", "userBokaiyun", bokaiyun);
                                    // The device list is kept as a JSON string in a static field
                                    // for the main screen to read after enterHome.
                                    GlobalContants.deviceJSON = JSON.toJSONString(queryLoginDevice.getDeviceInfoList());
                                    msg.what = CODE_ENTER_HOME;
                                    // The global user, server and token are set only after a
                                    // success status, so any failure leaves their earlier values
                                    // in place.
                                    GlobalContants.user = user;
                                    GlobalContants.ServerIP = serverIP;
                                    GlobalContants.tocken = tockenName;
                                } else {
                                    // Any status other than success, including a missing one, is
                                    // shown as no devices.
                                    msg.what = CODE_NO_DEEIVE;
                                }
                            }
                        }
                    } else {
                        msg.what = CODE_USER_NULL;
                    }
                } catch (Exception e) {
                    // Any exception, from the request, from parsing or from a null reply, becomes
                    // the network error toast.
                    msg.what = CODE_NET_ERROR;
                    Log.i(TAG, "run: " + e.toString());
                } finally {
                    // finally guarantees one message per click, so the spinner is always
                    // cancelled.
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Event(R.id.bt_ser_set)
    private void onClickServerSet(View v) {
        ServerSetActivity.actionStart(this);
    }

    /**
     * 这方面是试用按钮方法封装
     */
    @Event(R.id.bt_try_user)
    private void onClickSUer(View view) {
        // Only the no default, a missing address, blocks the trial; an empty stored address still
        // goes on to the request.
        String mServerIP = PrefUtils.getString(this, "serverIP", "no");
        if ("no".equals(mServerIP)) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.show_server_url_blank), Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog(getResources().getString(R.string.show_get_auth));
            new Thread() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    try {
                        // The trial needs no credentials; an ERROR reply sets CODE_NO_TRY_USE with
                        // no obj, so the handler shows the generic URL error text.
                        String response = OkHttpUtil.getFromServer(mServerIP, "/bokaiyun/try/use");
                        if ("ERROR".equals(response)) {
                            msg.what = CODE_NO_TRY_USE;
                        } else {
                            TryUse tryUse = JSON.parseObject(response, TryUse.class);
                            // A status that is neither error nor success leaves what at 0, which
                            // the handler shows as the blank-login toast.
                            if ("error".equals(tryUse.getStatus())) {
                                // Toast 只能在主线程显示
                                msg.what = CODE_NO_TRY_USE;
                                msg.obj = tryUse.getMessage();
                            } else if ("success".equals(tryUse.getStatus())) {
                                GlobalContants.deviceJSON = JSON.toJSONString(tryUse.getDeviceInfoList());
                                // Unlike the normal login, the token comes from the reply and not
                                // from preferences, and ThingWorxSever is also set.
                                GlobalContants.user = new User(tryUse.getUser(), tryUse.getPassword());
                                GlobalContants.tocken = tryUse.getTocken();
                                GlobalContants.ServerIP = mServerIP;
                                GlobalContants.ThingWorxSever = tryUse.getThingWorxServer();
                                msg.what = CODE_ENTER_HOME;
                            }
                        }
                    } catch (Exception e) {
                        msg.what = CODE_NET_ERROR;
                        Log.i(TAG, "run: " + e.toString());
                    } finally {
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen; returning true consumes the key, so the default
        // back handling that would finish this activity never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        // Only mHandler's cancel is meant to close it, since touches outside are ignored.
        progressDialog.setCanceledOnTouchOutside(false);// 设置对话框之外不可取消
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    private void enterHome() {
        Intent intent = new Intent(LoginActivity.this, MainMaterialActivity.class);
        startActivity(intent);
        // finish removes the login screen, so pressing back on the main screen won't return here.
        finish();
    }

}
