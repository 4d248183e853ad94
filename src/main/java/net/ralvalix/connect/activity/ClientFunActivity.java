/*
 * Shows a web page inside a WebView under a title bar with a back image and the company name. The
 * URL comes from the url extra set by actionStart, with the global token appended as a query
 * parameter. initHomePage loads it, enables JavaScript and zoom, and installs clients that keep
 * all navigation in this view, show a spinner while each page loads and turn JavaScript alerts
 * into native dialogs. Back, from the bar image or the hardware key, walks the web history first
 * and leaves the activity only when there is none.
 */
package net.ralvalix.connect.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.ralvalix.connect.R;
import net.ralvalix.connect.global.GlobalContants;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_clinet_fun)
public class ClientFunActivity extends Activity {

    @ViewInject(R.id.wv_webview)
    private WebView webView;

    @ViewInject(R.id.bar_img)
    private ImageView barImg;

    @ViewInject(R.id.bar_text)
    private TextView barText;
    /**
     * Starts as the url extra and is overwritten in onCreate with the token appended.
     */
    private String url;
    // : 現在的頭標
    private String currentTitle;


    /**
     * 現在頁面的回退按鈕
     *
     * @param view
     */
    @Event(R.id.bar_img)
    private void onClickBarimg(View view) {
        // A null view means a direct call rather than a click, and that closes the screen without
        // checking the web history.
        if (view != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            ClientFunActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        x.view().inject(this);
        url = getIntent().getStringExtra("url");
        // The token is appended with a question mark, so an extra that already has a query string
        // gets a second one, and a missing extra yields the text null?token= followed by the
        // token.
        url = url + "?token=" + GlobalContants.token;
        // inject must already have run, because initHomePage uses webView and the line below uses
        // barText.
        this.initHomePage();
        barText.setText(GlobalContants.companyName);
    }


    /**
     * android物理回退鍵的處理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the page has history; otherwise super handles it and the
        // activity finishes as usual.
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    public static void actionStart(Context context, String url) {
        Intent intent = new Intent(context, ClientFunActivity.class);
        intent.putExtra("url", url);
        // NEW_TASK lets a Context that is not an activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initHomePage() {
        // One dialog is shared by all page loads: onPageStarted shows it again for each page, and
        // onPageFinished or a main-frame error cancels it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); //可用JS
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);	//设置js可以直接打开窗口，如window.open()
        settings.setUseWideViewPort(true);	//设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true);	//将图片调整到适合webview的大小
        settings.setSupportZoom(true);	//支持缩放，默认为true
        settings.setBuiltInZoomControls(true);	//缩放单独设置
        settings.setDisplayZoomControls(false);  //隐藏原生的缩放控件
        // Every page is fetched from the network, ignoring any cached copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//缓存模式

        //定制WebChromeClient，用于获取页面标题
        webView.setWebChromeClient(new WebChromeClient() {
            //获取Title
            @Override
            public void onReceivedTitle(WebView view, String title) {
                currentTitle = title;
                System.out.println("---------" + currentTitle);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            //是否在本webView中打开连接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link into this same view and returning true keeps navigation inside
                // the app instead of handing it to a browser.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                progressDialog.setMessage(getResources().getString(R.string.client_fun_loading));
                progressDialog.setCanceledOnTouchOutside(false);// 设置对话框之外不可取消
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // 只处理页面本身的失败，图片、脚本等子资源失败不算
                if (request.isForMainFrame()) {
                    Toast.makeText(ClientFunActivity.this, getResources().getString(R.string.client_fun_server_error) + error.toString(), Toast.LENGTH_SHORT).show();
                    progressDialog.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // WebResourceRequest.getUrl needs API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 关闭等待圈
                progressDialog.cancel();
            }
        });

        //重写onJsAlert，进行alert事件的处理；它替换上面的 WebChromeClient，所以也在这里获取Title
        webView.setWebChromeClient(new WebChromeClient() {
            ProgressBar progressBar = new ProgressBar(ClientFunActivity.this);

            @Override
            public void onReceivedTitle(WebView view, String title) {
                currentTitle = title;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                //下面代码是扩展功能，在androi上显示一个alert信息框
                AlertDialog.Builder b = new AlertDialog.Builder(ClientFunActivity.this);
                b.setTitle(getResources().getString(R.string.client_fun_message));
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // confirm must be called, or the page's script stays blocked on the alert;
                        // returning true below tells WebView the alert was handled here.
                        result.confirm();
                    }
                });

                // Not cancelable, so the OK button is the only way out and confirm always runs.
                b.setCancelable(false);
                b.create().show();
                return true;
            }
        });
    }

}
