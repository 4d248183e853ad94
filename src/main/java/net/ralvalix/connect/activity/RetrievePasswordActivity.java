/*
 * Lets a user reset a forgotten password in two steps: a captcha request keyed by email, then a
 * reset request that carries the captcha and the new password. The captcha reply fills the shared
 * mobile field, and the reset request sends that value back, so mobile stays empty unless a
 * captcha request has succeeded first. Both steps are asynchronous xUtils POSTs whose callbacks
 * report through toasts. A successful reset saves the credentials in preferences and opens the
 * login screen.
 */
package net.ralvalix.connect.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;

import net.ralvalix.connect.R;
import net.ralvalix.connect.base.BaseActivity;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.internationalUtils.ResourceUtils;
import net.ralvalix.connect.internationalUtils.ServerUrlUtils;
import net.ralvalix.connect.util.CountDownTimerUtils;
import net.ralvalix.connect.util.PrefUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_retrieve_password)
public class RetrievePasswordActivity extends BaseActivity {
    private final static String TAG = "RetrievePasswordActivity";
    @ViewInject(R.id.retrieve_email)
    private EditText editEmail;
    @ViewInject(R.id.retrieve_captcha)
    private EditText retrieveCaptcha;
    @ViewInject(R.id.retrieve_password)
    private EditText retrievePassword;
    @ViewInject(R.id.retrieve_get_captcha)
    private TextView getCaptcha;
    @ViewInject(R.id.retrieve_btn)
    private Button retrievetBtn;
    /**
     * Phone number taken from the data object of a successful captcha reply. It starts empty, is
     * sent as the mobile query parameter of the reset request, and is saved as user_mobile after a
     * successful reset.
     */
    private String mobile = "";
    /**
     * Replaced on every accepted captcha click and built over the captcha TextView with a 60,000
     * ms span and a 1,000 ms step.
     */
    private CountDownTimerUtils countDownTimer;
    /**
     * Spinner shown while the reset request runs. It is set by showProgressDialog and cancelled in
     * the reset callback's onFinished, so it is null until the first reset attempt.
     */
    private ProgressDialog progressDialog;

    /**
     * Checks the form in a fixed order and shows only the first failing rule: email present, email
     * format, captcha present, password present, password length, then captcha length. The reset
     * request is sent only when every check passes.
     */
    @Event(R.id.retrieve_btn)
    private void onClickRetrieve(View v) {
        if (StringUtils.isEmpty(editEmail.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.retrieve_password_email_not_blank), Toast.LENGTH_LONG).show();
        } else if (!net.ralvalix.connect.util.StringUtils.checkEmail(editEmail.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.retrieve_password_email_error), Toast.LENGTH_LONG).show();
        } else if (StringUtils.isEmpty(retrieveCaptcha.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.retrieve_password_code_not_blank), Toast.LENGTH_LONG).show();
        } else if (StringUtils.isEmpty(retrievePassword.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.retrieve_password_password_not_blank), Toast.LENGTH_LONG).show();
        } else if (retrievePassword.getText().toString().length() < 5 || retrievePassword.getText().toString().length() > 20) {
            Toast.makeText(this, getResources().getString(R.string.retrieve_password_password_length_error), Toast.LENGTH_LONG).show();
        } else {
            // The captcha must be exactly 6 characters. A 5- or 7-character entry falls through to
            // the code error toast at the end of this method and never reaches the server.
            if (retrieveCaptcha.getText().length() == 6) {
                showProgressDialog(getResources().getString(R.string.retrieve_password_retring));
                final String email = editEmail.getText().toString();
                final String password = retrievePassword.getText().toString();
                String code = retrieveCaptcha.getText().toString();
                // Mobile and captcha are URL-encoded into the query string, while the password
                // travels in the POST body below.
                String str = "?mobile=" + Uri.encode(mobile) + "&appkey=YOUR_RETRIEVE_APP_KEY" + "&captcha=" + Uri.encode(code);

                // The retrieve path goes through ServerUrlUtils.internationalServerUrl with the
                // application context before it is joined to the server base URL and the gateway
                // prefix.
                RequestParams params = new RequestParams(GlobalContants.serverurl + "/gateway" + ServerUrlUtils.internationalServerUrl(getApplicationContext(), "/api/v1/app/retrievePassword") + str);
                params.addBodyParameter("password", password);
                // Read timeout of 30,000 ms; a request that times out ends in onError, which shows
                // the exception message.
                params.setReadTimeout(30000);

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject obj = JSON.parseObject(result);
                        // Code 0 means success: the credentials are stored under user_mobile and
                        // user_password for the login screen to read. Any other code shows the
                        // server's msg text.
                        if (obj.getInteger("code") == 0) {
                            Toast.makeText(RetrievePasswordActivity.this, getResources().getString(R.string.retrieve_password_success), Toast.LENGTH_LONG).show();
                            PrefUtils.setString(RetrievePasswordActivity.this, "user_mobile", mobile);
                            PrefUtils.setString(RetrievePasswordActivity.this, "user_password", password);
                            NewLoginActivity.actionStart(RetrievePasswordActivity.this);
                        } else {
                            Toast.makeText(RetrievePasswordActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(RetrievePasswordActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    // xUtils calls onFinished after success, error or cancellation, so the spinner
                    // closes on every outcome.
                    @Override
                    public void onFinished() {
                        progressDialog.cancel();
                    }

                });
            } else {
                Toast.makeText(this, getResources().getString(R.string.retrieve_password_code_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Bound to the view with id langauge and closes this screen.
     */
    @Event(R.id.langauge)
    private void onClickClose(View v) {
        finish();
    }

    @Event(R.id.retrieve_get_captcha)
    private void onClicketCaptcha(View v) {
        if (editEmail.getText().length() > 8) {//简单长度验证
            String email = editEmail.getText().toString();
            if (StringUtils.isEmpty(email)) {
                Toast.makeText(RetrievePasswordActivity.this, getResources().getString(R.string.retrieve_password_email_not_blank), Toast.LENGTH_LONG).show();
                return;
            } else if (!net.ralvalix.connect.util.StringUtils.checkEmail(email)) {
                Toast.makeText(RetrievePasswordActivity.this, getResources().getString(R.string.retrieve_password_email_error), Toast.LENGTH_LONG).show();
                return;
            }
            // The countdown starts before the request is sent, so it runs whatever the server
            // answers.
            countDownTimer = new CountDownTimerUtils(getCaptcha, 60000, 1000);
            countDownTimer.start();

            // Uses a fixed gateway path, without the ServerUrlUtils mapping that the reset request
            // applies.
            org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(GlobalContants.serverurl + "/gateway/api/v1/app/getEmailCaptcha?email=" + email + "&appkey=YOUR_CAPTCHA_APP_KEY");
            params.setReadTimeout(30000);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JSONObject obj = JSON.parseObject(result);
                    // On code 0 the mobile from the data object is kept for the later reset
                    // request; the server's msg is shown in both branches.
                    if (obj.getInteger("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        mobile = data.getString("mobile");
                        Toast.makeText(RetrievePasswordActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(RetrievePasswordActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(RetrievePasswordActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                // This request shows no spinner, so there is nothing to close here.
                @Override
                public void onFinished() {

                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.retrieve_password_email_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs each time the screen becomes visible, so the background and the toggle listener are set
     * again on every return.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Picks the English or the default background according to ResourceUtils.needToGetEnRes
        // for this context.
        View view = findViewById(R.id.activity_retrieve_password);
        // 根据语言设置背景图片
        view.setBackgroundResource(ResourceUtils.needToGetEnRes(this) ? R.mipmap.bkwl_logo_login_en : R.mipmap.bkwl_logo_login);
        //眼睛显示隐藏的控制
        ToggleButton togglePwd = (ToggleButton) findViewById(R.id.retrieve_togglePwd);
        // When checked, the password shows as plain text; when unchecked, it is masked.
        togglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    retrievePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    retrievePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Places the cursor at the end of the text after each switch.
                retrievePassword.setSelection(retrievePassword.getText().length());
            }
        });
    }

    /**
     * 显示进度框
     *
     * @param text 进度框显示的内容
     */
    private void showProgressDialog(String text) {
        // Each call creates a new dialog and replaces the field. Touches outside it do not dismiss
        // it, so it stays up until onFinished cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
     * Activity.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, RetrievePasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
