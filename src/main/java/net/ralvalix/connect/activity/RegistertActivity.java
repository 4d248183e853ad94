/*
 * Collects a registration request (company, name, email, phone, optional position), checks the
 * fields, and posts them as URL query parameters to the server's apply endpoint. A progress dialog
 * covers the request, and the server's message is shown whatever the result. A zero result code
 * opens the login screen.
 */
package net.ralvalix.connect.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;

import net.ralvalix.connect.R;
import net.ralvalix.connect.base.BaseActivity;
import net.ralvalix.connect.base.BuildConfig;
import net.ralvalix.connect.internationalUtils.ResourceUtils;
import net.ralvalix.connect.internationalUtils.ServerUrlUtils;
import net.ralvalix.connect.util.CountDownTimerUtils;
import net.ralvalix.connect.util.Density;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@ContentView(R.layout.activity_register)
public class RegistertActivity extends BaseActivity {
    private static final String TAG = "RegistertActivity";

    @ViewInject(R.id.register_name)
    private EditText name;
    @ViewInject(R.id.register_company)
    private EditText companyName;
    @ViewInject(R.id.register_email)
    private EditText email;
    @ViewInject(R.id.register_position)
    private EditText position;
    @ViewInject(R.id.register_mobile)
    private EditText phoneNumber;
    @ViewInject(R.id.registert_btn)
    private Button registertBtn;

    private CountDownTimerUtils countDownTimer;
    private ProgressDialog progressDialog;
    private String captcha = "";

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, RegistertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Uses the English logo background when ResourceUtils.needToGetEnRes says so, and the
        // default one otherwise.
        findViewById(R.id.activity_register).setBackgroundResource(ResourceUtils.needToGetEnRes(this) ? R.mipmap.bkwl_logo_login_en : R.mipmap.bkwl_logo_login);
    }

    @Event(R.id.activity_register_back)
    private void onClickClose(View view) {
        finish();
    }

    @Event(R.id.registert_btn)
    private void onClickRegister(View view) {
        // The checks run in this order: company, name, email present, email format, phone present,
        // phone format. The first failure shows its own toast and sends nothing. Position is
        // optional.
        if (StringUtils.isEmpty(companyName.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.show_register_1), Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtils.isEmpty(name.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.show_register_2), Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtils.isEmpty(email.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.show_register_5), Toast.LENGTH_LONG).show();
            return;
        }
        if (!net.ralvalix.connect.util.StringUtils.checkEmail(email.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.retrieve_password_email_error), Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtils.isEmpty(phoneNumber.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.show_register_4), Toast.LENGTH_LONG).show();
            return;
        }
        if (!net.ralvalix.connect.util.StringUtils.checkInternationalPhone(phoneNumber.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.retrieve_password_mobile_error), Toast.LENGTH_LONG).show();
            return;
        }
        showProgressDialog(getResources().getString(R.string.show_register_6));
        // Every value is URL-encoded before it is joined into the query string, so spaces and
        // symbols in the input arrive intact.
        String parameter = "?enterprisename=" + encode(companyName.getText().toString()) +
                "&username=" + encode(name.getText().toString()) +
                "&useremail=" + encode(email.getText().toString()) +
                "&usercontactnumber=" + encode(phoneNumber.getText().toString().replace("+", "plus")) +
                "&userposition=" + encode(!StringUtils.isEmpty(position.getText().toString()) ? position.getText().toString() : "") +
                "&appkey=" + "YOUR_APP_KEY";
        // The server base, the path from ServerUrlUtils and the query string are joined in this
        // order to make the full request URL.
        String url = BuildConfig.SST_VERSION_SERVER + ServerUrlUtils.internationalServerUrl(getApplicationContext(), "/api/v1/app/apply") + parameter;
        RequestParams requestParams = new RequestParams(url);
        requestParams.setAsJsonContent(true);
        // The read timeout is 30 seconds (30 * 1000 ms).
        requestParams.setReadTimeout(30 * 1000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // A code of 0 means success. Any other code shows the server's message and leaves
                // the user on the form.
                int code = jsonObject.getInteger("code");
                String message = jsonObject.getString("msg");

                Log.i(TAG, "run: " + code);

                if (code == 0) {
                    Toast.makeText(RegistertActivity.this, message, Toast.LENGTH_LONG).show();
                    NewLoginActivity.actionStart(RegistertActivity.this);
                } else {
                    Toast.makeText(RegistertActivity.this, message, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or HTTP failure shows the exception's message; the dialog is still
                // closed in onFinished.
                Toast.makeText(RegistertActivity.this, ex.getMessage(),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the dialog opened before
                // the post always closes.
                progressDialog.cancel();
            }
        });


    }

    // URL-encodes a query value so user input cannot add or alter parameters
    private static String encode(String value) {
        try {
            // Every Java platform supports UTF-8, so the catch branch that returns the raw value
            // does not run in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void setOrientation() {
        Density.setOrientation(this, "height");
    }

    private void showProgressDialog(String content) {
        // A new dialog is made on each call and kept in the field so onFinished can cancel it; a
        // tap outside does not close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(content);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
}
