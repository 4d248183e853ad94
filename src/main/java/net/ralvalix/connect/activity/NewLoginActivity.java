/*
 * Runs the sign-in screen. It takes a phone number or user name plus a password and sends them to
 * one of two login endpoints. On success it stores the returned token and profile in
 * GlobalContants and in preferences, then fetches the device list and opens the matching main
 * screen. Input that passes the phone check goes to the direct API login first and falls back to
 * the gateway login on code 40010 or a transport failure; any other input goes straight to the
 * gateway. A separate trial button gets a trial token instead, and every successful path ends by
 * posting CODE_ENTER_HOME to mHandler, which loads devices and then calls enterHome.
 */
package net.ralvalix.connect.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.ams.common.util.StringUtil;

import net.ralvalix.connect.R;
import net.ralvalix.connect.base.BaseActivity;
import net.ralvalix.connect.base.BuildConfig;
import net.ralvalix.connect.bokaiwulian.BokaiwulianMainMaterialActivity;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.internationalUtils.ResourceUtils;
import net.ralvalix.connect.internationalUtils.ServerUrlUtils;
import net.ralvalix.connect.util.Density;
import net.ralvalix.connect.util.PrefUtils;
import net.ralvalix.connect.util.StringUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils ContentView annotation supplies the layout, and the ViewInject fields and Event
 * methods below rely on that injection having run before they are touched.
 */
@ContentView(R.layout.activity_new_login)
public class NewLoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Values for the what field of messages sent to mHandler, each selecting one branch of
     * handleMessage; within this class only CODE_ENTER_HOME is posted, from the trial and login
     * callbacks.
     */
    protected static final int CODE_USER_NULL = 0;
    protected static final int CODE_NET_ERROR = 2;
    protected static final int CODE_JSON_ERROR = 3;
    protected static final int CODE_ENTER_HOME = 4;
    protected static final int CODE_NO_DEEIVE = 5;
    protected static final int CODE_NO_TRY_USE = 6;
    protected static final int CODE_NO_SERVER_SET = 7;
    protected static final int CODE_LOGIN_ERR = 8;

    /**
     * Holds either a phone number or a user name; StringUtils.checkPhone in onLoginClick decides
     * which login endpoint receives it.
     */
    @ViewInject(R.id.new_login_user)
    private EditText mobile;

    @ViewInject(R.id.new_login_password)
    private EditText password;

    /**
     * Hidden in onStart, so the user never edits it directly; its text comes from
     * GlobalContants.serverurl or the saved server preference, and onLoginClick reads it as the
     * base URL of every login request.
     */
    @ViewInject(R.id.new_server_url)
    private EditText serverurl;
    /**
     * Login is refused with a notice until this box is ticked.
     */
    @ViewInject(R.id.new_login_checkBox)
    private CheckBox agreeagreement;

    @ViewInject(R.id.new_login_btnLogin)
    private Button button;

    @ViewInject(R.id.new_login_useragreement)
    private TextView useragreement;

    /**
     * Text shown by the CODE_LOGIN_ERR branch of mHandler.
     */
    public String message = "";
    /**
     * Filled from the data object of a successful login response, then copied to
     * GlobalContants.token and to preferences; expireTime is stored the same way.
     */
    public String token = "";
    public String expireTime = "";


    /**
     * Snapshots of the three inputs taken at each login press; the nested callbacks read these
     * rather than the live fields. serverurlValue stays null until the first login press, which
     * onClickUser treats as empty.
     */
    private String mobileValue;
    private String passwordValue;
    private String serverurlValue;
    /**
     * Replaced by every showProgressDialog call, so each cancel acts on whichever dialog was shown
     * last.
     */
    private ProgressDialog progressDialog;

    /**
     * Kept as a field so the button listeners built inside showSingleAlertDialog can dismiss the
     * dialog they belong to.
     */
    private AlertDialog alertDialog2; //单项选择框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the root view is looked up only once the content is in
        // place.
        View view = findViewById(R.id.activity_new_login);
        // Picks the English or default background logo from ResourceUtils.needToGetEnRes; the same
        // check also sets the retrieve-password link to 16 dp text.
        int loginBkgResId = ResourceUtils.needToGetEnRes(this)? R.mipmap.bkwl_logo_login_en :R.mipmap.bkwl_logo_login;
        view.setBackgroundResource(loginBkgResId);

        if (ResourceUtils.needToGetEnRes(this)){
            TextView tvRetrievePassword = (TextView)view.findViewById(R.id.new_retrieve_password);
            tvRetrievePassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
    }

    @Event(R.id.new_retrieve_password)
    private void onClickRetrievePassword(View view) {
        RetrievePasswordActivity.actionStart(this);
    }
    @Event(R.id.registert)
    private void onClickregistert(View view) {
        RegistertActivity.actionStart(this);
    }

    /**
     * Runs on every return to this screen: it clears the company app key left by an earlier API
     * login, hides the server field and refills the three inputs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GlobalContants.companyAppkey="";
        serverurl.setVisibility(View.GONE);
        // The global server URL is the default, and a saved server preference, when present,
        // overrides it.
        serverurl.setText(GlobalContants.serverurl);
        // "nono" is the fallback returned when a preference is missing; only values other than it
        // are copied into the fields, so a missing entry leaves a field as it was.
        String mobileValue = PrefUtils.getString(this,"user_mobile","nono");
        String passwordValue = PrefUtils.getString(this,"user_password","nono");
        String serverValue = PrefUtils.getString(this,"user_server","nono");
        if (!"nono".equals(serverValue)){
            serverurl.setText(serverValue);
        }
        if (!"nono".equals(mobileValue)){
            mobile.setText(mobileValue);
        }
        if (!"nono".equals(passwordValue)){
            password.setText(passwordValue);
        }

        /////////配置密码眼睛选择
        ToggleButton toggleButton = (ToggleButton) this.findViewById(R.id.togglePwd);
        // Eye toggle: checked shows the password as plain text, unchecked masks it, and after
        // either switch the cursor is put back at the end of the text.
        toggleButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            //显示为普通文本
                            password.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                        } else {
                            //显示为密文
                            password.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                        }
                        //光标移到末尾
                        password.setSelection(password.getText().length());
                    }
                });

    }

    @Event(R.id.new_login_useragreement)
    private void onClickUseragreement(View view) {

        // Opens the privacy agreement address from string resources in whatever app handles
        // ACTION_VIEW for it.
        Uri uri = Uri.parse(getResources().getString(R.string.url_user_privacy_agreement));
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    /**
     * Trial sign-in, bound by a raw view id. It uses serverurlValue when a login press has set it,
     * and otherwise the BuildConfig default server. It posts to the internationalized tryout path,
     * and on code 0 stores the trial token and profile globally, sets isTryUse and records the
     * gateway server type before posting CODE_ENTER_HOME.
     */
    @Event(2131296518)
    private void onClickUser(View view) {
        showProgressDialog(getResources().getString(R.string.show_getting_try_info));
        String server = "";
        if (com.blankj.utilcode.util.StringUtils.isEmpty(serverurlValue)){
            server = BuildConfig.BOKAIWULIAN_APP_SERVER;
        }else{
            server = serverurlValue;
        }
        RequestParams params = new RequestParams(server +
                ServerUrlUtils.internationalServerUrl(getApplicationContext(), "/api/v1/app/tryout") +
                "?appkey=YOUR_TRYOUT_APPKEY");
        params.setAsJsonContent(true);
        // Read timeouts are 30 seconds, given in milliseconds, on every request in this class.
        params.setReadTimeout(30000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JSON.parseObject(result);
                // Any nonzero code only shows the server's msg text and leaves global state
                // untouched.
                int code = json.getInteger("code");
                Log.i(TAG, "run: " + code);
                if (code == 0) {
                    JSONObject data = json.getJSONObject("data");
                    GlobalContants.token = data.getString("token");
                    GlobalContants.isTryUse = true;
                    Message msg = Message.obtain();
                    msg.what = CODE_ENTER_HOME;
                    // This server type is what enterHome later reads to choose the main screen.
                    PrefUtils.setString(NewLoginActivity.this,"bokaiyun","server_type","bokaiwulian");
                    GlobalContants.companyName = data.getString("companyName");
                    GlobalContants.mobile = data.getString("mobile");
                    GlobalContants.userName = data.getString("userName");

                    // sendMessage only queues the message, so the device query in handleMessage
                    // starts after this callback returns.
                    mHandler.sendMessage(msg);
                } else {
                    Toast.makeText(NewLoginActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure shows the exception message and keeps the user on this
                // screen.
                Toast.makeText(NewLoginActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Cancels the trial dialog whatever the outcome.
                progressDialog.cancel();
            }
        });


    }

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * and its branches touch views from that thread. Every message first cancels the current
     * progress dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.cancel();
            switch (msg.what) {
                case CODE_USER_NULL:
                    Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.show_login_info_blank), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_NO_SERVER_SET:
                    ServerSetActivity.actionStart(NewLoginActivity.this);
                    break;
                case CODE_NET_ERROR:
                    Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.show_login_info_error), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_NO_DEEIVE:
                    Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.show_no_devices), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_JSON_ERROR:
                    break;
                // Second step of every successful sign-in. It builds the device query URL from the
                // StringUtils helpers and the fresh token, stores the returned array as JSON text
                // in GlobalContants.deviceJSON, and only then calls enterHome, so the main screen
                // is never opened before a device list has arrived. A nonzero code shows msg and
                // keeps the user here.
                case CODE_ENTER_HOME:
                    String serve = StringUtils.getServe(NewLoginActivity.this);
                    String addDevices = StringUtils.getQueryDevice(NewLoginActivity.this);
                    //查询设备列表
                    showProgressDialog(getResources().getString(R.string.show_getting_devices));
                    // The token travels in the query string.
                    RequestParams params2 = new RequestParams(serve + addDevices + "?token=" + GlobalContants.token);
                    params2.setAsJsonContent(true);
                    params2.setReadTimeout(30000);
                    x.http().post(params2, new org.xutils.common.Callback.CommonCallback<String>() {


                        @Override
                        public void onSuccess(String result) {
                            JSONObject json = JSON.parseObject(result);
                            int code = json.getInteger("code");
                            Log.i(TAG, "run:json " + code);
                            if (code == 0) {
                                JSONArray data = json.getJSONArray("data");
                                GlobalContants.deviceJSON = data.toJSONString();
                                enterHome();
                            } else {
                                Toast.makeText(NewLoginActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Toast.makeText(NewLoginActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            Toast.makeText(NewLoginActivity.this, "onCancelled", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFinished() {
                            progressDialog.cancel();
                        }
                    });

                    break;
                case CODE_LOGIN_ERR:
                    Toast.makeText(NewLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Single-choice dialog with two fixed items. Picking an item only shows it in a toast, and
     * both buttons just dismiss through alertDialog2, so the choice is not kept anywhere.
     */
    public void showSingleAlertDialog(View view) {
        final String[] items = { "项目名称1", "项目名称2"};
        AlertDialog.Builder alertBuilder2 = new AlertDialog.Builder(this);
        alertBuilder2.setTitle("请选择项目类型");
        alertBuilder2.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(NewLoginActivity.this, items[which], Toast.LENGTH_SHORT).show();
            }
        });
        alertBuilder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog2.dismiss();
            }
        });
        alertBuilder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog2.dismiss();
            }
        });
        alertDialog2 = alertBuilder2.create();
        alertDialog2.show();

    }


    /**
     * Reads the three inputs and checks, in order, that the agreement is ticked, the server URL is
     * present, and the user and password are both non-empty. An empty server URL only fills in the
     * default address and returns, so a second press is needed to sign in. An empty user or
     * password does nothing at all.
     */
    @Event(R.id.new_login_btnLogin)
    private void onLoginClick(View view) {
        serverurlValue = serverurl.getText().toString();
        mobileValue = mobile.getText().toString();
        passwordValue = password.getText().toString();
        if (!agreeagreement.isChecked()){
            Toast.makeText(NewLoginActivity.this, getResources().getString(R.string.show_agree_notice),
                    Toast.LENGTH_LONG).show();
        }else if (StringUtil.isEmpty(serverurlValue)){
            // No request is sent on this press; the next press reads this text as the server.
            serverurl.setText("https://api.iot-server.example");
        } else if (!StringUtil.isEmpty(mobileValue) && !StringUtil.isEmpty(passwordValue)) {
            showProgressDialog(getResources().getString(R.string.show_logining));
            // Example: a value accepted by checkPhone is posted to the server plus the direct API
            // login path; a user name that fails the check goes to the server plus /gateway plus
            // the internationalized login path.
            if (StringUtils.checkPhone(mobileValue)){
                // The mobile is URL-encoded into the query string, while the password is sent as a
                // body parameter.
                RequestParams params = new RequestParams(serverurlValue + "/bokaiyun-api/api/app/login"
                        + "?mobile=" + Uri.encode(mobileValue) + "&appkey=YOUR_CLOUD_APPKEY");
                params.addBodyParameter("password", passwordValue);
                params.setReadTimeout(30000);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject json = JSON.parseObject(result);
                        int code = json.getInteger("code");
                        Log.i(TAG, "run: " + code);
                        // Only this success path sets companyAppkey, rewrites
                        // BuildConfig.APP_SERVER to the server plus the API prefix, and records
                        // the server type that makes enterHome open MainMaterialActivity.
                        if (code == 0) {
                            JSONObject data = json.getJSONObject("data");
                            token = data.getString("token");
                            expireTime = data.getString("expireTime");
                            GlobalContants.token = token;
                            PrefUtils.setString(NewLoginActivity.this, "bokaiyun", "bokaiyun_tocken", token);
                            PrefUtils.setString(NewLoginActivity.this, "bokaiyun", "bokaiyun_expireTime", expireTime);

                            GlobalContants.companyAppkey = data.getString("companyAppkey");
                            GlobalContants.companyName = data.getString("companyName");
                            GlobalContants.mobile = data.getString("mobile");
                            GlobalContants.userName = data.getString("userName");
                            GlobalContants.serverurl = serverurlValue;
                            BuildConfig.APP_SERVER = serverurlValue + "/bokaiyun-api";
                            GlobalContants.isTryUse = false;
                            PrefUtils.setString(NewLoginActivity.this,"bokaiyun","server_type","bokaiyun");
                            Message msg = Message.obtain();
                            msg.what = CODE_ENTER_HOME;
                            mHandler.sendMessage(msg);
                        } else if(code == 40010){
                            RequestParams params = new RequestParams(serverurlValue + "/gateway"+
                                    ServerUrlUtils.internationalServerUrl(getApplicationContext(), "/api/v1/app/login")  + "?username=" + Uri.encode(mobileValue) + "&appkey=YOUR_IOT_APPKEY");
                            params.addBodyParameter("password", passwordValue);
                            params.setReadTimeout(30000);
                            x.http().post(params, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    JSONObject json = JSON.parseObject(result);
                                    int code = json.getInteger("code");
                                    Log.i(TAG, "run: " + code);
                                    if (code == 0) {
                                        JSONObject data = json.getJSONObject("data");
                                        token = data.getString("token");
                                        expireTime = data.getString("expireTime");
                                        GlobalContants.token = token;
                                        PrefUtils.setString(NewLoginActivity.this, "bokaiyun", "bokaiyun_tocken", token);
                                        PrefUtils.setString(NewLoginActivity.this, "bokaiyun", "bokaiyun_expireTime", expireTime);

                                        GlobalContants.companyName = data.getString("companyName");
                                        GlobalContants.mobile = data.getString("mobile");
                                        GlobalContants.userName = data.getString("userName");
                                        GlobalContants.serverurl = serverurlValue;
                                        // Gateway success rewrites
                                        // BuildConfig.BOKAIWULIAN_APP_SERVER to the entered server
                                        // plus /gateway, so later reads of that field point at the
                                        // server just used.
                                        BuildConfig.BOKAIWULIAN_APP_SERVER = serverurlValue + "/gateway";
                                        GlobalContants.isTryUse = false;
                                        PrefUtils.setString(NewLoginActivity.this,"bokaiyun","server_type","bokaiwulian");
                                        Message msg = Message.obtain();
                                        msg.what = CODE_ENTER_HOME;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        Toast.makeText(NewLoginActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                    }

                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    Toast.makeText(NewLoginActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {
                                    Toast.makeText(NewLoginActivity.this, "onCancelled", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onFinished() {
                                    progressDialog.cancel();
                                }
                            });
                        }else{
                            Toast.makeText(NewLoginActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        }

                    }

                    // A transport failure on the direct API attempt is not shown to the user; it
                    // is answered with the gateway login instead, so a server that only serves the
                    // gateway path still signs in.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        RequestParams params = new RequestParams(serverurlValue + "/gateway"+
                                ServerUrlUtils.internationalServerUrl(getApplicationContext(), "/api/v1/app/login")  + "?username=" + Uri.encode(mobileValue) + "&appkey=YOUR_IOT_APPKEY");
                        params.addBodyParameter("password", passwordValue);
                        params.setReadTimeout(30000);
                        x.http().post(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                JSONObject json = JSON.parseObject(result);
                                int code = json.getInteger("code");
                                Log.i(TAG, "run: " + code);
                                if (code == 0) {
                                    JSONObject data = json.getJSONObject("data");
                                    token = data.getString("token");
                                    expireTime = data.getString("expireTime");
                                    GlobalContants.token = token;
                                    PrefUtils.setString(NewLoginActivity.this, "bokaiyun", "bokaiyun_tocken", token);
                                    PrefUtils.setString(NewLoginActivity.this, "bokaiyun", "bokaiyun_expireTime", expireTime);

                                    GlobalContants.companyName = data.getString("companyName");
                                    GlobalContants.mobile = data.getString("mobile");
                                    GlobalContants.userName = data.getString("userName");
                                    GlobalContants.serverurl = serverurlValue;
                                    BuildConfig.BOKAIWULIAN_APP_SERVER = serverurlValue + "/gateway";
                                    GlobalContants.isTryUse = false;
                                    PrefUtils.setString(NewLoginActivity.this,"bokaiyun","server_type","bokaiwulian");
                                    Message msg = Message.obtain();
                                    msg.what = CODE_ENTER_HOME;
                                    mHandler.sendMessage(msg);
                                } else {
                                    Toast.makeText(NewLoginActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                }

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                Toast.makeText(NewLoginActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                Toast.makeText(NewLoginActivity.this, "onCancelled", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFinished() {
                                progressDialog.cancel();
                            }
                        });

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Toast.makeText(NewLoginActivity.this, "onCancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {
                        // Runs after the outer request whatever its outcome, even while a gateway
                        // retry started from it is still in flight.
                        progressDialog.cancel();
                    }
                });
            }else{
                // Non-phone input uses the gateway login only, with no direct API attempt.
                RequestParams params = new RequestParams(serverurlValue + "/gateway"+
                        ServerUrlUtils.internationalServerUrl(getApplicationContext(), "/api/v1/app/login")  + "?username=" + Uri.encode(mobileValue) + "&appkey=YOUR_IOT_APPKEY");
                params.addBodyParameter("password", passwordValue);
                params.setReadTimeout(30000);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject json = JSON.parseObject(result);
                        int code = json.getInteger("code");
                        Log.i(TAG, "run: " + code);
                        if (code == 0) {
                            JSONObject data = json.getJSONObject("data");
                            token = data.getString("token");
                            expireTime = data.getString("expireTime");
                            GlobalContants.token = token;
                            PrefUtils.setString(NewLoginActivity.this, "bokaiyun", "bokaiyun_tocken", token);
                            PrefUtils.setString(NewLoginActivity.this, "bokaiyun", "bokaiyun_expireTime", expireTime);

                            GlobalContants.companyName = data.getString("companyName");
                            GlobalContants.mobile = data.getString("mobile");
                            GlobalContants.userName = data.getString("userName");
                            GlobalContants.serverurl = serverurlValue;
                            BuildConfig.BOKAIWULIAN_APP_SERVER = serverurlValue + "/gateway";
                            GlobalContants.isTryUse = false;
                            PrefUtils.setString(NewLoginActivity.this,"bokaiyun","server_type","bokaiwulian");
                            Message msg = Message.obtain();
                            msg.what = CODE_ENTER_HOME;
                            mHandler.sendMessage(msg);
                        } else {
                            Toast.makeText(NewLoginActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(NewLoginActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Toast.makeText(NewLoginActivity.this, "onCancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {
                        progressDialog.cancel();
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back does not close the login screen; it starts the launcher home with CLEAR_TOP and
        // consumes the key, so this activity stays in place behind it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent= new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * NEW_TASK lets callers start this screen from a context that is not an Activity.
     */
    public static void actionStart(Context context) {
        Intent intent  = new Intent(context, NewLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Each call builds a new dialog and overwrites the field, so a dialog still showing from an
     * earlier call can no longer be cancelled through it; touches outside do not close it.
     */
    private void showProgressDialog(String tips) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(tips);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
    /**
     * Chooses the main screen from the stored server type. The API login type opens
     * MainMaterialActivity, while the gateway type, the missing-value fallback "nono" and any
     * other value all open the gateway main activity. Every branch calls finish, so login leaves
     * the back stack.
     */
    private void enterHome() {
        String serverTp = PrefUtils.getString(this,"server_type","nono");
        if ("bokaiyun".equals(serverTp)){
            Intent intent = new Intent(
                    NewLoginActivity.this, MainMaterialActivity.class);

            startActivity(intent);

            finish();
        }else if ("bokaiwulian".equals(serverTp)){
            Intent intent = new Intent(
                    NewLoginActivity.this, BokaiwulianMainMaterialActivity.class);

            startActivity(intent);

            finish();
        }else {
            Intent intent = new Intent(
                    NewLoginActivity.this, BokaiwulianMainMaterialActivity.class);

            startActivity(intent);

            finish();
        }
    }

    /**
     * Hook from BaseActivity that passes this screen to Density.setOrientation with the value
     * "height".
     */
    @Override
    public void setOrientation() {
        Density.setOrientation(this, "height");
    }
}
