/*
 * Shows a device's main web page in the pager. The WebView is a field created with the pager, so
 * init and updateData load into the same view. initData calls init and then sets the shared
 * DeviceActivity title field to "error". init builds the URL from the server address, the device
 * page path, the device name and the current token, shows a spinner per page load and sets the
 * view to fit and zoom the page. updateData rebuilds the URL with the token current at that time
 * and reloads it.
 */
package net.ralvalix.connect.base.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;

import net.ralvalix.connect.R;
import net.ralvalix.connect.activity.DeviceActivity;
import net.ralvalix.connect.adapter.MyAdapter;
import net.ralvalix.connect.base.BasePager;
import net.ralvalix.connect.base.MyApplication;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.util.StringUtils;

/**
 * 主页面
 */
public class HomePager extends BasePager {

    private String deviceName;
    private Context mContext = MyApplication.getIntance().getBaseContext();

    /**
     * A field rather than a local, so updateData can reload the view that init added to flContent.
     */
    final WebView webView = new WebView(mActivity);

    public HomePager(Activity activity, String deviceName) {
        super(activity);
        this.deviceName = deviceName;
    }

    private static final String TAG = "HomePager";

    @Override
    public void initData() {
        init();
        DeviceActivity.currentTitle = "error";

    }

    private MyAdapter adapter;
    private ArrayList<String> mDataSet;
    public static int count = 1;

    public void init() {
        final ProgressDialog mDialog = new ProgressDialog(mActivity);
        //获取对应的网址
        String urlParme = "?deviceName=" + deviceName + "&token=" + GlobalContants.token;
        String baseUrl = StringUtils.getServe(mActivity) + StringUtils.getDisplayDeviece(mActivity);
        // Example: device "pump1" gives the base URL plus "?deviceName=pump1&token=" and the
        // current token.
        String url = baseUrl + urlParme;
        // 日志中不输出token
        Log.i(TAG, "run: " + baseUrl);
        Log.i(TAG, "run: " + baseUrl);
        Log.i(TAG, "run: " + baseUrl);
        Log.i(TAG, "run: " + baseUrl);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //点击后继续在当前页面显示
                view.loadUrl(url);
                // Returning true keeps links loading in this WebView; this overload serves the
                // String callback, and the one below serves the WebResourceRequest callback.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //开始加载网页时显示进度对话框
                mDialog.setMessage(mContext.getResources().getString(R.string.pager_getData));
                // One dialog is shared by every page start and is closed by onPageFinished or a
                // main-frame error.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDialog.show();
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // Handle the error: only the page itself failing, not a missing image or script
                if (request.isForMainFrame()) {
                    Toast.makeText(mActivity, mContext.getResources().getString(R.string.pager_server_error), Toast.LENGTH_SHORT).show();
                    mDialog.cancel();
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mDialog.cancel();
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // DOM storage lets the page's script keep data in localStorage, and wide viewport with
        // overview mode scales the page to the screen width on load.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom is enabled while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        flContent.addView(webView);
    }

    //刷新页面
    private void updateData() {
        //获取对应的网址
        String urlParme = "?deviceName=" + deviceName + "&token=" + GlobalContants.token;
        // Rebuilt from GlobalContants.token at call time, so a token changed since init is used.
        String baseUrl = StringUtils.getServe(mActivity) + StringUtils.getDisplayDeviece(mActivity);
        String url = baseUrl + urlParme;
        Log.i(TAG, "run2: " + baseUrl);
        Log.i(TAG, "run2: " + baseUrl);
        Log.i(TAG, "run2: " + baseUrl);
        Log.i(TAG, "run2: " + baseUrl);
        webView.loadUrl(url);
    }
}
