/*
 * Shows a device's control web page inside the pager. init builds a WebView whose URL joins the
 * server address, the control path, the device name and the token. A WebViewClient keeps links in
 * the view and shows a spinner per page load, and a WebChromeClient turns page alerts into native
 * dialogs. Two account alert texts log the user out to NewLoginActivity, and one other text
 * reloads the page once dismissed.
 */
package net.ralvalix.connect.base.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.ralvalix.connect.R;
import net.ralvalix.connect.activity.DeviceActivity;
import net.ralvalix.connect.activity.NewLoginActivity;
import net.ralvalix.connect.base.BasePager;
import net.ralvalix.connect.base.BuildConfig;
import net.ralvalix.connect.base.MyApplication;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.util.PrefUtils;
import net.ralvalix.connect.util.StringUtils;

/**
 * 控制界面
 */
public class ControlPage extends BasePager {

    /**
     * Full URL of the load, kept so the alert handler can reload the same page.
     */
    public String controlUrl;
    /**
     * Application context used only to look up localized strings for dialogs, toasts and alert
     * matching.
     */
    private Context mContext = MyApplication.getIntance().getBaseContext();
    private String deviceName;

    public ControlPage(Activity activity, String deviceName) {
        super(activity);
        this.deviceName = deviceName;
    }

    @Override
    public void initData() {
        init();
        DeviceActivity.currentTitle = "error";
    }

    public void init() {
        final WebView webView = new WebView(mActivity);
        final ProgressDialog mDialog = new ProgressDialog(mActivity);

        // Example: for device "pump1" the query is "?deviceName=pump1&token=" followed by the
        // current token, appended to the server address and control path from StringUtils.
        String urlParme = "?deviceName=" + deviceName + "&token=" + GlobalContants.token;
        controlUrl = StringUtils.getServe(mActivity) + StringUtils.getDisplayControl(mActivity) + urlParme;
        webView.loadUrl(controlUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //点击后继续在当前页面显示
                view.loadUrl(url);
                // Returning true after loading the URL in this view keeps every link inside the
                // WebView instead of handing it to another app.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //开始加载网页时显示进度对话框
                mDialog.setMessage(mContext.getResources().getString(R.string.pager_getData));
                // The same dialog is reused for each page start, and touches outside cannot close
                // it, so onPageFinished or a main-frame error closes it.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.show();
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the page itself failing is an error; a missing image or script is not. The
                // WebView is kept, so the alert handler can reload it.
                if (request.isForMainFrame()) {
                    Toast.makeText(mActivity, mContext.getResources().getString(R.string.pager_server_error), Toast.LENGTH_SHORT).show();
                    mDialog.cancel();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mDialog.cancel();

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            private ProgressBar progressBar = new ProgressBar(mActivity);

            //改写alart
            @Override
            public boolean onJsAlert(WebView view, String url, final String message,
                                     final JsResult result) {
                // Matches the alert text exactly against two localized account messages, and
                // either one ends the session instead of showing a dialog.
                if (mContext.getResources().getString(R.string.pager_account_error).equals(message) || mContext.getResources().getString(R.string.pager_account_overdue).equals(message)) {
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    // Confirmed at once so the page's script is not left waiting on the alert
                    // while the activity finishes.
                    result.confirm();
                    Intent intent = new Intent(mActivity, NewLoginActivity.class);
                    // Clears the saved user name, the shared device data and the user before
                    // opening the login screen, then finishes this activity so back does not
                    // return here.
                    PrefUtils.setString(mActivity, BuildConfig.USER_PREF_NAME, BuildConfig.USER_NAME, "");
                    GlobalContants.deviceJSON = "";
                    GlobalContants.user = null;
                    mActivity.startActivity(intent);
                    mActivity.finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(mContext.getResources().getString(R.string.pager_message_title));
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();

                                    // 收到该提示时重新加载控制页面
                                    if (mContext.getResources().getString(R.string.pager_control_property_name).equals(message))
                                        webView.loadUrl(controlUrl);

                                }
                            });
                    // The dialog cannot be dismissed by back or an outside touch, so OK is the
                    // only exit and result.confirm is always reached.
                    builder.setCancelable(false);
                    builder.create().show();
                }
                // Returning true tells the WebView the alert was handled here, so it shows no
                // alert of its own.
                return true;
            }
        });
        // JavaScript must be on for the page and for onJsAlert to be reached, and LOAD_NO_CACHE
        // ignores any cached copy.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        flContent.addView(webView);
    }
}
