/*
 * Configures the backend server and an authorization code, and also offers a trial login. Each
 * click handler runs its network calls on a new worker thread through OkHttpUtil.getFromServer.
 * Each then posts exactly one Message to mHandler from a finally block. The handler runs on the
 * main thread, closes the progress dialog, and turns the message code into a toast, a confirmation
 * dialog or a jump to the home screen. A verified server and code are saved in preferences, which
 * onCreate reads back to prefill the form; a trial login fills the static fields of GlobalContants
 * instead.
 */
package net.ralvalix.connect.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import net.ralvalix.connect.LoginActivity;
import net.ralvalix.connect.R;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.thingWorxClass.ReadInfo;
import net.ralvalix.connect.thingWorxClass.TryUse;
import net.ralvalix.connect.thingWorxClass.User;
import net.ralvalix.connect.util.OkHttpUtil;
import net.ralvalix.connect.util.PrefUtils;
import net.ralvalix.connect.util.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.server_set)
public class ServerSetActivity extends Activity {


    private static final String TAG = "ServerSetActivity";
    /**
     * Input for the server address; it is passed to every OkHttpUtil call and saved as serverIP on
     * success.
     */
    @ViewInject(R.id.ThingWorx_IP)
    private EditText serverText;
    /**
     * Input for the authorization code, saved as tockenNmae once the server accepts it.
     */
    @ViewInject(R.id.Sever_IP)
    private EditText tockenText;
    /**
     * Visible only while no server address is saved; onCreate hides it otherwise.
     */
    @ViewInject(R.id.try_use)
    private TextView tryUseTextView;
    private ProgressDialog progressDialog;

    /**
     * An empty code is rejected on the main thread. Otherwise a spinner appears and a worker
     * thread checks the server first, then the code.
     */
    @Event(R.id.Sever_Login)
    private void onLoginClick(View view) {
        final String mServerIP = serverText.getText().toString();

        final String mAuthorizationCode = tockenText.getText().toString();
        if (mAuthorizationCode == null || "".equals(mAuthorizationCode)) {
            ToastUtil.show(ServerSetActivity.this, getResources().getString(R.string.server_set_auth_code_blank));
        } else {
            showProgressDialog(getResources().getString(R.string.server_set_auth_service));
            new Thread() {
                @Override
                public void run() {
                    // Message.obtain gives what = 0, which equals CODE_NET_ERROR, so any path
                    // below that sets no code reports a connection error.
                    Message msg = Message.obtain();
                    try {
                        // 1验证连接服务器
                        String result = OkHttpUtil.getFromServer(mServerIP, "/bokaiyun/index");

                        // The ERROR string from getFromServer is treated as an unreachable server.
                        if ("ERROR".equals(result)) {
                            msg.what = CODE_NET_ERROR;
                        } else {
                            ReadInfo readInfo = JSON.parseObject(result, ReadInfo.class);

                            // Step 1 counts as reachable only when the flag is success; any other
                            // flag becomes a connection error.
                            if ("success".equals(readInfo.getFlag())) {
                                // 2验证授权码是否正确
                                result = OkHttpUtil.getFromServer(mServerIP, "/bokaiyun/queryTocken/Android/ThingWorx/" + mAuthorizationCode);
                                // 授权码查询失败
                                if ("ERROR".equals(result)) {
                                    msg.what = CODE_TOCKEN_ERROR;
                                    // The return still runs the finally block, so the handler
                                    // receives CODE_TOCKEN_ERROR.
                                    return;
                                }
                                readInfo = JSON.parseObject(result, ReadInfo.class);
                                // A flag other than success or error leaves what at 0, so the user
                                // sees the connection error toast.
                                if ("success".equals(readInfo.getFlag())) {
                                    // 3验证成功,进入Android app登录
                                    msg.what = CODE_SUCESS;

                                    // Saved before the handler runs, so onCreate can prefill them
                                    // next time. The server's message is stored as thingWorxIP.
                                    PrefUtils.setString(ServerSetActivity.this, "serverIP", mServerIP);
                                    PrefUtils.setString(ServerSetActivity.this, "tockenNmae", mAuthorizationCode);
                                    PrefUtils.setString(ServerSetActivity.this, "thingWorxIP", readInfo.getMessage());

                                } else if ("error".equals(readInfo.getFlag())) {
                                    msg.what = CODE_NO_TOCKEN;
                                }

                            } else {
                                // 服务器连接异常
                                msg.what = CODE_NET_ERROR;
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        // 服务器连接异常
                        msg.what = CODE_NET_ERROR;
                    } finally {
                        // Sent exactly once per attempt, which the handler relies on to close the
                        // spinner.
                        mHandler.sendMessage(msg);
                    }

                }

            }.start();
        }
    }

    /**
     * Needs a saved serverIP; the "no" default means none is stored. The trial request runs on a
     * worker thread and reports through the same handler.
     */
    @Event(R.id.Try_Login)
    private void onClickTryUse(View view) {
        final String mServerIP = PrefUtils.getString(this, "serverIP", "no");
        if ("no".equals(mServerIP)) {
            Toast.makeText(ServerSetActivity.this, getResources().getString(R.string.show_server_url_blank), Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog(getResources().getString(R.string.show_get_auth));
            new Thread() {

                @Override
                public void run() {
                    Message msg = Message.obtain();
                    try {
                        String result = OkHttpUtil.getFromServer(mServerIP, "/bokaiyun/try/use");
                        if ("ERROR".equals(result)) {
                            msg.what = CODE_NO_TRY_USE;
                        } else {
                            TryUse tryUse = JSON.parseObject(result, TryUse.class);
                            // A Toast cannot be shown from this worker thread, so the server's
                            // message rides in msg.obj for the handler to display.
                            if ("error".equals(tryUse.getStatus())) {
                                // Toast 只能在主线程显示
                                msg.what = CODE_NO_TRY_USE;
                                msg.obj = tryUse.getMessage();
                            } else if ("success".equals(tryUse.getStatus())) {
                                // The trial session goes into the static GlobalContants fields,
                                // with the device list serialized back to a JSON string. The
                                // handler then opens the home screen.
                                GlobalContants.deviceJSON = JSON.toJSONString(tryUse.getDeviceInfoList());
                                GlobalContants.user = new User(tryUse.getUser(), tryUse.getPassword());
                                GlobalContants.tocken = tryUse.getTocken();
                                GlobalContants.ServerIP = mServerIP;
                                GlobalContants.ThingWorxSever = tryUse.getThingWorxServer();
                                msg.what = CODE_ENTER_HOME;
                            }
                        }

                    } catch (Exception e) {
                        // Any exception, including a JSON parse failure, becomes CODE_NET_ERROR.
                        msg.what = CODE_NET_ERROR;
                        Log.i(TAG, "run: " + e.toString());
                    } finally {
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start this screen.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ServerSetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 服务器连接异常
    protected static final int CODE_NET_ERROR = 0;
    // 服务器连接成功
    protected static final int CODE_SUCESS = 1;
    // 授权码有误
    protected static final int CODE_TOCKEN_ERROR = 2;
    // 授权码不存在
    protected static final int CODE_NO_TOCKEN = 3;
    //试用账号不存在
    protected static final int CODE_NO_TRY_USE = 4;
    //试用账号登录成功,进入主界面
    protected static final int CODE_ENTER_HOME = 5;

    /**
     * Created on the main thread while the activity is constructed, so the no-argument constructor
     * binds it to the main looper and handleMessage runs where dialogs and toasts are allowed.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Every message follows a showProgressDialog call, so the spinner is closed first
            // whatever the outcome.
            progressDialog.cancel();
            switch (msg.what) {
                case CODE_NET_ERROR:
                    Toast.makeText(ServerSetActivity.this, getResources().getString(R.string.server_set_url_error), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_SUCESS:
                    showNormalDialog();
                    break;

                case CODE_TOCKEN_ERROR:
                case CODE_NO_TOCKEN:
                    Toast.makeText(ServerSetActivity.this, getResources().getString(R.string.server_set_code_error), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_NO_TRY_USE:
                    // msg.obj is set only when the server answered with an error status. An ERROR
                    // response leaves it null, and the generic server error text is shown instead.
                    Toast.makeText(ServerSetActivity.this, msg.obj != null ? (String) msg.obj : getResources().getString(R.string.server_set_url_error), Toast.LENGTH_SHORT).show();
                    break;

                case CODE_ENTER_HOME:
                    // The trial path skips the login screen, opens MainMaterialActivity directly
                    // and closes this screen.
                    Intent intent2 = new Intent(ServerSetActivity.this, MainMaterialActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
            }
        }

        ;

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_set);

        // Binds the @ViewInject fields and @Event handlers; the field accesses below depend on it
        // having run.
        x.view().inject(this);

        String serverIP = PrefUtils.getString(ServerSetActivity.this, "serverIP", "no");
        String tockenName = PrefUtils.getString(ServerSetActivity.this, "tockenNmae", "no");

        // With no saved server, or an empty one, a default URL is stored and shown and the trial
        // text stays visible. Otherwise the saved code and server are shown and the trial text is
        // hidden.
        if ("no".equals(serverIP)||"".equals(serverIP)) {
            String mServerIP = "http://server.example:8080";
            PrefUtils.setString(ServerSetActivity.this, "serverIP", mServerIP);
            serverText.setText(PrefUtils.getString(ServerSetActivity.this, "serverIP", ""));
        } else {
            tockenText.setText(tockenName);
            serverText.setText(serverIP);
            tryUseTextView.setVisibility(View.GONE);

        }
    }

    /**
     * Asks whether to go to login after a verified code. Only the positive button opens
     * LoginActivity and finishes this screen; the negative one just dismisses the dialog.
     */
    private void showNormalDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(ServerSetActivity.this);
        normalDialog.setTitle(getResources().getString(R.string.server_set_code_successs));
        normalDialog.setMessage(getResources().getString(R.string.server_set_login));
        normalDialog.setPositiveButton(getResources().getString(R.string.server_set_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ServerSetActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        normalDialog.setNegativeButton(getResources().getString(R.string.server_set_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * 显示进度框
     *
     * @param text 进度框显示的内容
     */
    private void showProgressDialog(String text) {
        // Each call creates a fresh dialog and replaces the field that mHandler cancels.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Closes the screen without saving anything.
     */
    @Event(R.id.close)
    private void onClick(View view) {
        finish();
    }
}
