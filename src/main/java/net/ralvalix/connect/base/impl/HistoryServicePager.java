/*
 * Shows a device's history web page in the pager, and can also build a log filter form. initData
 * sets the shared DeviceActivity title field to "error" and then calls init. init clears the
 * WebView cache, loads the history page for the device with the current token, shows a spinner per
 * page load and turns page alerts into native dialogs, with two account texts clearing the stored
 * user and opening NewLoginActivity. initSelect separately inflates the select_log layout with two
 * spinners and a start-date button and adds it to flContent.
 */
package net.ralvalix.connect.base.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Spinner;

import java.text.SimpleDateFormat;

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
 * 历史记录界面
 */
public class HistoryServicePager extends BasePager {

    /**
     * Application context used only to read string resources.
     */
    private Context mContext = MyApplication.getIntance().getBaseContext();
    private String deviceName;

    public HistoryServicePager(Activity activity, String deviceName) {
        super(activity);
        this.deviceName = deviceName;
    }

    @Override
    public void initData() {
        DeviceActivity.currentTitle = "error";

        init();
    }

    /**
     * 筛选日志
     */
    public void initSelect() {
        // Inflated without a parent, and it is attached to flContent only at the end, after the
        // spinners and button are set up.
        View view_select = View.inflate(mActivity, R.layout.select_log, null);
        Spinner spinner1 = (Spinner) view_select.findViewById(R.id.spinner_label);
        Spinner spinner3 = (Spinner) view_select.findViewById(R.id.spinner_no_arrow);
        final Button start_time = (Button) view_select.findViewById(R.id.btn_start_time);
        start_time.setOnClickListener(new View.OnClickListener() {
            // Evaluated once when the listener is created, so the style follows the theme current
            // at that moment, and theme 0 counts as light.
            boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
            Dialog.Builder builder = null;

            @Override
            public void onClick(View v) {
                // A new builder is made on each click, with the light or dark DatePicker style
                // chosen above.
                builder = new DatePickerDialog.Builder(isLightTheme ? R.style.Material_App_Dialog_DatePicker_Light : R.style.Material_App_Dialog_DatePicker) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                        // getDateInstance formats in the default locale's default date style, so
                        // the button text differs between languages.
                        String date = dialog.getFormattedDate(SimpleDateFormat.getDateInstance());
                        Toast.makeText(mActivity, "Date is " + date, Toast.LENGTH_SHORT).show();
                        start_time.setText(date);
                        super.onPositiveActionClicked(fragment);
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        Toast.makeText(mActivity, "Cancelled", Toast.LENGTH_SHORT).show();
                        super.onNegativeActionClicked(fragment);
                    }
                };
                builder.positiveAction("OK").negativeAction("CANCEL");
            }
        });
        // Builds ten labels: index 0 gives "Item 1" and index 9 gives "Item 10".
        String[] items = new String[10];
        for (int i = 0; i < items.length; i++) {
            items[i] = "Item " + String.valueOf(i + 1);
        }
        // One adapter is shared by both spinners, so they list the same ten items, using row_spn
        // rows and row_spn_dropdown rows in the popup.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.row_spn, items);
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinner1.setAdapter(adapter);
        spinner3.setAdapter(adapter);
        flContent.addView(view_select);

    }

    public void init() {
        final WebView webView = new WebView(mActivity);

        // Passing true also removes disk-cached files, and together with LOAD_NO_CACHE below each
        // visit fetches the history page afresh.
        webView.clearCache(true);
        // A transparent background lets the pager background show until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        final ProgressDialog mDialog = new ProgressDialog(mActivity);
        // Example: device "pump1" gives "?deviceName=pump1&token=" plus the current token,
        // appended to the server address and history path.
        String urlParme = "?deviceName=" + deviceName + "&token=" + GlobalContants.token;
        String baseUrl = StringUtils.getServe(mActivity) + StringUtils.getDisplayHistory(mActivity);
        String url = baseUrl + urlParme;
        webView.loadUrl(url);
        // 日志中不输出token
        Log.i("测试", "init: " + baseUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //点击后继续在当前页面显示
                view.loadUrl(url);
                // Returning true after loading the URL here keeps every link in this WebView.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //开始加载网页时显示进度对话框
                mDialog.setMessage(mContext.getResources().getString(R.string.pager_getData));
                // One dialog serves every page start, and outside touches cannot close it, so
                // onPageFinished or a main-frame error closes it.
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
                    // As in ControlPage, the WebView is kept after an error; only the dialog is
                    // closed.
                    mDialog.cancel();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the spinner shown by onPageStarted.
                mDialog.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            private ProgressBar progressBar = new ProgressBar(mActivity);

            //改写alart
            @Override
            public boolean onJsAlert(WebView view, String url, final String message,
                                     final JsResult result) {
                // Exact match against two localized account messages, and either one ends the
                // session rather than showing a dialog.
                if (mContext.getResources().getString(R.string.pager_account_error).equals(message) || mContext.getResources().getString(R.string.pager_account_overdue).equals(message)) {
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    // Confirmed before leaving so the page's script is not left waiting on the
                    // alert.
                    result.confirm();
                    Intent intent = new Intent(mActivity, NewLoginActivity.class);
                    // Clears the stored user name, the shared device data and the user, then
                    // starts the login screen and finishes this activity so back does not return
                    // to it.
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
                                    // Unlike ControlPage, OK only confirms, and no message
                                    // triggers a reload here.
                                    result.confirm();
                                }
                            });
                    // Not cancelable, so OK is the only way out and the alert is always confirmed.
                    builder.setCancelable(false);
                    builder.create().show();

                }
                // True marks the alert as handled, so the WebView shows no dialog of its own.
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript is required for the page and for onJsAlert to be reached.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Only the WebView is added here, and the filter form appears only if initSelect is also
        // called.
        flContent.addView(webView);
    }
}
