/*
 * Runs the app's main screen after login: it lists the account's devices in three pager tabs
 * (online, offline and abnormal), offers drawer actions and runs a device search. Device data
 * lives in GlobalContants.deviceJSON, and the tab counts and fragments come from it through
 * StringUtils and BokaiwulianRecyclerViewMaterialFragment, optionally narrowed by the search text
 * held in the key field. A submitted search posts a message to mHandler, which rebuilds the pager
 * adapter with the key; collapsing the search action rebuilds it without one. A device refresh
 * replaces the global JSON and then restarts this activity, so onCreate recomputes everything.
 * Logout and an empty device list clear the session globals and open MainActivity.
 */
package net.ralvalix.connect.bokaiwulian;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;

import net.ralvalix.connect.MainActivity;
import net.ralvalix.connect.R;
import net.ralvalix.connect.activity.ClientFunActivity;
import net.ralvalix.connect.activity.DrawerActivity;
import net.ralvalix.connect.activity.NewAboutActivity;
import net.ralvalix.connect.activity.NewLoginActivity;
import net.ralvalix.connect.fragment.ItemView;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.internationalUtils.GoogleServiceUtils;
import net.ralvalix.connect.internationalUtils.ResourceUtils;
import net.ralvalix.connect.util.Density;
import net.ralvalix.connect.util.PrefUtils;
import net.ralvalix.connect.util.StringUtils;
import net.ralvalix.connect.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Drawer-based activity whose views marked with ViewInject are filled in by x.view().inject in
 * onCreate, so those fields are null until that call has run.
 */
@ContentView(R.layout.activity_main_material)
public class BokaiwulianMainMaterialActivity extends DrawerActivity {

    @ViewInject(R.id.h_head)
    private ImageView mHHead;
    @ViewInject(R.id.h_back)
    private ImageView mHBack;
    @ViewInject(R.id.company_name)
    private TextView companyName;
    @ViewInject(R.id.device_update)
    private ItemView deviceUpdate;
    @ViewInject(R.id.device_local)
    private ItemView deviceLocal;
    @ViewInject(R.id.client_function)
    private ItemView clientFunction;
    @ViewInject(R.id.about)
    private ItemView about;
    @ViewInject(R.id.login_out)
    private ItemView loginOut;

    /**
     * Holds the toolbar, header and pager; its adapter is replaced at startup, after each search
     * submit and when the search action collapses.
     */
    private MaterialViewPager mViewPager;//设备上层view

    private SearchView searchView;
    /**
     * Each showProgressDialog call replaces this field, and the handler or a request callback
     * cancels it, so only the most recently shown dialog is the one closed.
     */
    private ProgressDialog progressDialog;
    /**
     * These are the Message.what values mHandler switches on; the search submit listener posts
     * CODE_ENTER_SEACHER.
     */
    protected static final int CODE_NET_ERROR = 0; // 网络错误
    protected static final int CODE_ENTER_HOME = 1; // 进入主页面
    protected static final int CODE_NO_DEEIVE = 2; // 进入登录页面
    protected static final int CODE_ENTER_SEACHER = 4;
    /**
     * Holds the text of the last submitted query; the search adapter passes it to the count
     * lookups and to each fragment it creates.
     */
    private String key;
    private SDKReceiver mReceiver;
    private CloudPushService mPushService;

    /**
     * The handler is created on the main thread, so messages are handled on the UI thread where
     * the pager and dialogs may be touched. Every message first cancels the current progress
     * dialog, which relies on showProgressDialog having run before the message was sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.cancel();
            switch (msg.what) {
                case CODE_NET_ERROR:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.main_material_search_fail), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_ENTER_HOME:
                    progressDialog.cancel();
                    enterHome();
                    break;
                case CODE_NO_DEEIVE:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.main_material_no_devices), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_ENTER_SEACHER:
                    // 设置viewpage
                    mViewPager.getViewPager().setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                        // The counts are taken once, when this adapter is built, so the titles
                        // reflect the key as it was at submit time; a new search builds a new
                        // adapter with fresh counts.
                        int online = StringUtils.getDeviceNumByStatus(BokaiwulianMainMaterialActivity.this, "在线设备", key);
                        int offline = StringUtils.getDeviceNumByStatus(BokaiwulianMainMaterialActivity.this, "离线设备", key);
                        int abnormal = StringUtils.getDeviceNumByStatus(BokaiwulianMainMaterialActivity.this, "异常设备", key);

                        @Override
                        public Fragment getItem(int position) {
                            // The position maps to a status: 0 is online, 1 is offline and 2 is
                            // abnormal. For non-negative positions the modulo keeps the value
                            // within those three cases.
                            switch (position % 3) {
                                case 0:
                                    return BokaiwulianRecyclerViewMaterialFragment.newInstance("在线设备", key);
                                case 1:
                                    return BokaiwulianRecyclerViewMaterialFragment.newInstance("离线设备", key);
                                case 2:
                                    return BokaiwulianRecyclerViewMaterialFragment.newInstance("异常设备", key);
                                default:
                                    return null;
                            }
                        }

                        @Override
                        public int getCount() {
                            // The count is fixed at three tabs, and getItem and getPageTitle
                            // handle exactly these positions.
                            return 3;
                        }

                        @Override
                        public CharSequence getPageTitle(int position) {
                            switch (position % 3) {
                                case 0:
                                    return getResources().getString(R.string.layout_device_online) + "(" + online + ")";
                                case 1:
                                    return getResources().getString(R.string.layout_device_offline) + "(" + offline + ")";
                                case 2:
                                    return getResources().getString(R.string.layout_device_error) + "(" + abnormal + ")";
                            }
                            return "";
                        }
                    });

                    // Setting the offscreen limit to the page count (3) keeps every tab's fragment
                    // alive instead of recreating it on each swipe.
                    int pageCount = mViewPager.getViewPager().getAdapter().getCount();
                    mViewPager.getViewPager().setOffscreenPageLimit(pageCount);
                    // The title strip is re-linked after the adapter changes so that its tabs show
                    // the new titles with their counts.
                    mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
                    progressDialog.cancel();
                    searchView.clearFocus();
                    break;
            }
        }
    };

    /**********************  用户功能  **************************/


    private void turnOffPush() {
        // Stops push delivery on logout. Success needs no action; on failure the SDK's message is
        // shown after a failure string.
        mPushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailed(String s, String s1) {
                Toast.makeText(BokaiwulianMainMaterialActivity.this, getResources().getString(R.string.feedback_setup_failed) + s1, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 更新设备
     */
    private void updateDevice() {
        // The dialog shown here is closed in onFinished, which runs after success, error or cancel
        // alike.
        showProgressDialog(getResources().getString(R.string.bkwl_main_updating));
        String serve = StringUtils.getServe(this);
        String queryDevice = StringUtils.getQueryDevice(this);
        // The session token goes in the query string while the body is sent as JSON; the read
        // timeout here is 30 seconds, against 10 seconds for the client-function request.
        RequestParams requestParams = new RequestParams(serve + queryDevice + "?token=" + GlobalContants.token);
        requestParams.setAsJsonContent(true);
        requestParams.setReadTimeout(30000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject response = JSON.parseObject(result);
                int code = response.getInteger("code");
                // Code 0 is success: the device array is stored as a JSON string in the global,
                // and enterHome restarts this activity so that onCreate recounts the tabs from it.
                // Code 40020 shows an account error and opens login; any other code shows the
                // server's msg field.
                if (code == 0) {
                    //将设备保存到全局变量中
                    String deviceJSON = response.getJSONArray("data").toJSONString();
                    GlobalContants.deviceJSON = deviceJSON;
                    enterHome();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.bkwl_main_update_success), Toast.LENGTH_LONG).show();
                } else if (40020 == code) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.bkwl_main_account_error), Toast.LENGTH_LONG).show();
                    NewLoginActivity.actionStart(BokaiwulianMainMaterialActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures show the exception text, and the dialog is still closed by
                // onFinished.
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Toast.makeText(getApplicationContext(), "onCancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                progressDialog.cancel();
            }
        });
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            // The back key opens the launcher home screen instead of closing this activity.
            // Returning true consumes the key, so the activity is not finished.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 阿里云 push 推送
     */
    public void aliyunAlarm() {
        // 初始化推送服务
        mPushService = PushServiceFactory.getCloudPushService();
        //注册阿里云推送
        if (!GlobalContants.isTryUse) {
            // Trial users skip push binding. Other users bind the push account to their mobile
            // number and a tag holding the company name. Both calls are asynchronous, and each
            // reports only failures, as a toast.
            mPushService.bindAccount(GlobalContants.mobile, new CommonCallback() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFailed(String s, String s1) {
                    Toast.makeText(BokaiwulianMainMaterialActivity.this.getApplicationContext(), s1, Toast.LENGTH_SHORT).show();
                }
            });
            // The tag binding is issued right after the account binding and does not wait for that
            // call's result.
            mPushService.bindTag(1, new String[]{GlobalContants.companyName}, null, new CommonCallback() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFailed(String s, String s1) {
                    Toast.makeText(BokaiwulianMainMaterialActivity.this.getApplicationContext(), s1, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Wires each drawer item to its action. It must run after injection in onCreate, because it
     * uses the injected ItemViews.
     */
    private void initView() {
        //init company name
        companyName.setText(GlobalContants.companyName);
        //init sldemeMeun
        deviceUpdate.setItemClickListener(new ItemView.itemClickListener() {
            @Override
            public void itemClick(String itme) {
                updateDevice();
            }
        });
        deviceLocal.setItemClickListener(new ItemView.itemClickListener() {
            @Override
            public void itemClick(String itme) {
                // The map screen depends on the language resource: "CN" opens the overlay
                // activity, and "EN" opens the Google Maps variant when Google services are
                // available and the AMap variant otherwise. Any other value opens nothing.
                if ("CN".equals(getResources().getString(R.string.app_current_language))) {
                    BokaiwulianOverlayActivity.actionStart(BokaiwulianMainMaterialActivity.this.getApplication());
                } else if ("EN".equals(getResources().getString(R.string.app_current_language))) {
                    if (GoogleServiceUtils.isSupportGoogleService()){
                        BokaiwulianOverlayGoogleMapActivity.actionStart(BokaiwulianMainMaterialActivity.this.getApplication());
                    }else{
                        BokaiwulianOverlayAMapActivity.actionStart(BokaiwulianMainMaterialActivity.this.getApplication());
                    }
                }
            }
        });
        clientFunction.setItemClickListener(new ItemView.itemClickListener() {
            @Override
            public void itemClick(String itme) {
                // Asks the server for the client's extra function. On code 0 the function name is
                // shown in a toast and the returned url is passed to ClientFunActivity as the
                // "url" extra. No progress dialog is shown for this request, and onFinished does
                // nothing.
                String serve = StringUtils.getServe(BokaiwulianMainMaterialActivity.this);
                String addFun = StringUtils.getAddFun(BokaiwulianMainMaterialActivity.this);
                RequestParams requestParams = new RequestParams(serve + addFun + "?token=" + GlobalContants.token);
                requestParams.setAsJsonContent(true);
                //读取超时
                requestParams.setReadTimeout(10000);
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject response = JSON.parseObject(result);
                        int code = response.getInteger("code");
                        if (code == 0) {
                            JSONObject data = response.getJSONObject("data");
                            String funName = data.getString("funName");
                            Toast.makeText(getApplicationContext(), funName, Toast.LENGTH_LONG).show();
                            //复合功能
                            Intent intent = new Intent(BokaiwulianMainMaterialActivity.this, ClientFunActivity.class);
                            intent.putExtra("url", data.getString("url"));
                            startActivity(intent);
                        } else if (40020 == code) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.bkwl_main_account_error), Toast.LENGTH_LONG).show();
                            NewLoginActivity.actionStart(BokaiwulianMainMaterialActivity.this);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.bkwl_main_func_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Toast.makeText(getApplicationContext(), "onCancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        });
        about.setItemClickListener(new ItemView.itemClickListener() {
            @Override
            public void itemClick(String itme) {
                //关于界面
                NewAboutActivity.actionStart(BokaiwulianMainMaterialActivity.this);
            }
        });
        loginOut.setItemClickListener(new ItemView.itemClickListener() {
            @Override
            public void itemClick(String itme) {
                // Logout overwrites the stored token, mobile and password with "nono" and clears
                // the device JSON and user globals. It turns off push only for non-trial accounts,
                // then opens MainActivity and finishes this activity.
                Intent intent = new Intent(BokaiwulianMainMaterialActivity.this, MainActivity.class);
                PrefUtils.setString(BokaiwulianMainMaterialActivity.this, "bokaiyun", "bokaiyun_tocken", "nono");
                GlobalContants.deviceJSON = "";
                GlobalContants.user = null;
                PrefUtils.setString(BokaiwulianMainMaterialActivity.this, "user_mobile", "nono");
                PrefUtils.setString(BokaiwulianMainMaterialActivity.this, "user_password", "nono");
                if (!GlobalContants.isTryUse) {
                    turnOffPush();
                }
                //退出登录
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * logo点击事件
     */
    @Event({R.id.logo_white})
    private void onCilcLeftBg(View view) {
    }



    /**
     * Activity 入口函数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is set before setContentView, and injection runs after it; the findViewById
        // lookups below depend on the layout already being set.
        super.onCreate(savedInstanceState);
        //设置横竖屏
        setOrientation();
        setContentView(R.layout.activity_main_material);
        x.view().inject(this);
        mViewPager = (MaterialViewPager) this.findViewById(R.id.materialViewPager);
        View view = findViewById(R.id.drawer_layout);
        ImageView iv_white = (ImageView) view.findViewById(R.id.logo_white);
        // Both logos switch to their English images when ResourceUtils reports that English
        // resources are needed.
        iv_white.setImageResource(ResourceUtils.needToGetEnRes(BokaiwulianMainMaterialActivity.this) ? R.mipmap.bkwl_logo_da_en : R.mipmap.bkwl_logo_xiao);
        ImageView iv_headId = (ImageView) view.findViewById(R.id.h_head);
        iv_headId.setImageResource(ResourceUtils.needToGetEnRes(BokaiwulianMainMaterialActivity.this) ? R.mipmap.bkwl_logo_xiao_en : R.mipmap.bkwl_logo_xiao);
        setTitle("");
        ButterKnife.bind(this);

        // 创建广播接收者
        IntentFilter iFilter = new IntentFilter();
        // The receiver is registered here and unregistered in onDestroy. The two calls must stay
        // paired, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        mReceiver = new SDKReceiver();
        this.registerReceiver(mReceiver, iFilter);

        // MaterialViewPager supplies the toolbar, which is installed as the action bar so that
        // onCreateOptionsMenu places the search item in it.
        Toolbar toolbar = mViewPager.getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // These are unfiltered counts per status, read from the stored device data; they feed the
        // tab titles through initViemPage.
        int online = StringUtils.getDeviceNumByStatus(BokaiwulianMainMaterialActivity.this, "在线设备");
        int offline = StringUtils.getDeviceNumByStatus(BokaiwulianMainMaterialActivity.this, "离线设备");
        int abnormal = StringUtils.getDeviceNumByStatus(BokaiwulianMainMaterialActivity.this, "异常设备");
        /*用户没有设备判断*/
        if (online == 0 && offline == 0 && abnormal == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.show_net_error), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(BokaiwulianMainMaterialActivity.this, MainActivity.class);
            PrefUtils.setString(this, "bokaiyun", "userBokaiyun", "");
            PrefUtils.setString(this, "bokaiyun", "bokaiyun_tocken", "nono");
            GlobalContants.deviceJSON = "";
            GlobalContants.user = null;
            startActivity(intent);
        }
        initViemPage(online, offline, abnormal);
        // The header colour and image follow the tab: green for page 0, gray for page 1, red for
        // page 2, and null for any other page. The ImageViews are created only to load the three
        // drawables.
        mViewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {//设备上层头部
            @Override
            public HeaderDesign getHeaderDesign(int page) {
                ImageView view1 = new ImageView(BokaiwulianMainMaterialActivity.this);
                view1.setImageResource(R.drawable.device_bg);

                ImageView view2 = new ImageView(BokaiwulianMainMaterialActivity.this);
                view2.setImageResource(R.drawable.bg_light_bule_gree);

                ImageView view3 = new ImageView(BokaiwulianMainMaterialActivity.this);
                view3.setImageResource(R.drawable.bg_device_three);

                switch (page) {
                    case 0:
                        return HeaderDesign.fromColorResAndDrawable(R.color.green, view1.getDrawable());
                    case 1:
                        return HeaderDesign.fromColorResAndDrawable(R.color.gray, view2.getDrawable());
                    case 2:
                        return HeaderDesign.fromColorResAndDrawable(R.color.red, view3.getDrawable());
                }

                return null;
            }
        });
        // These are the same page-limit and title-strip steps as in the search path, applied after
        // the first adapter is set.
        int pageCount = mViewPager.getViewPager().getAdapter().getCount();
        mViewPager.getViewPager().setOffscreenPageLimit(pageCount);
        //link the viewpager to the title strip
        mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
        //刷新头部
        View logo = findViewById(R.id.logo_white);
        if (logo != null) {
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the logo asks the pager to refresh the header for the current page.
                    mViewPager.notifyHeaderChanged();
                }
            });
        }
        //init user information
        initView();
        //给手机推送alert告警
        aliyunAlarm();
    }

    // 初始化 viemPage
    public void initViemPage(final int mOnline, final int moffline, final int mAbnormal) {
        // Builds an unfiltered adapter: the fragments receive only the status and no search key,
        // and the titles use the counts passed in, so the caller decides which numbers appear.
        mViewPager.getViewPager().setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position % 3) {
                    case 0:
                        return BokaiwulianRecyclerViewMaterialFragment.newInstance("在线设备");
                    case 1:
                        return BokaiwulianRecyclerViewMaterialFragment.newInstance("离线设备");
                    case 2:
                        return BokaiwulianRecyclerViewMaterialFragment.newInstance("异常设备");
                    default:
                        return null;
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position % 3) {
                    case 0:
                        return getResources().getString(R.string.layout_device_online) + "(" + mOnline + ")";
                    case 1:
                        return getResources().getString(R.string.layout_device_offline) + "(" + moffline + ")";
                    case 2:
                        return getResources().getString(R.string.layout_device_error) + "(" + mAbnormal + ")";
                }
                return "";
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 成功进入主界面
     */
    private void enterHome() {
        // Starts a fresh instance of this activity and finishes the current one, so onCreate
        // rebuilds the counts, pager and drawer from the globals.
        Intent intent = new Intent(getApplicationContext(), BokaiwulianMainMaterialActivity.class);
        startActivity(intent);//进入主界面
        finish();//销毁当前界面
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消广播
        unregisterReceiver(mReceiver);
    }

    /**
     * 实现设备搜索
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Builds the search action; its listeners switch the pager between the filtered and
        // unfiltered adapters.
        getMenuInflater().inflate(R.menu.main_menu_layout, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getResources().getString(R.string.show_search_placeholder));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true overrides SearchView's default close handling, so the close
                // button does not clear or collapse the field; it only shows a toast.
                ToastUtil.show(BokaiwulianMainMaterialActivity.this, "关闭啦~", Toast.LENGTH_SHORT);
                return true;
            }

        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search action expand.
                return true;
            }


            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search drops the filter: counts are recomputed without a key and
                // the unfiltered adapter is reinstalled, while the key field keeps its old text.
                // With zero devices it blanks userBokaiyun, clears the globals and opens
                // MainActivity. Unlike the same branch in onCreate, this branch leaves the stored
                // token unchanged.
                int online = StringUtils.getDeviceNumByStatus(BokaiwulianMainMaterialActivity.this, "在线设备");
                int offline = StringUtils.getDeviceNumByStatus(BokaiwulianMainMaterialActivity.this, "离线设备");
                int abnormal = StringUtils.getDeviceNumByStatus(BokaiwulianMainMaterialActivity.this, "异常设备");
                /*用户没有设备判断*/
                if (online == 0 && offline == 0 && abnormal == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.show_net_error), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(BokaiwulianMainMaterialActivity.this, MainActivity.class);
                    PrefUtils.setString(BokaiwulianMainMaterialActivity.this, "bokaiyun", "userBokaiyun", "");
                    GlobalContants.deviceJSON = "";
                    GlobalContants.user = null;
                    startActivity(intent);
                }
                initViemPage(online, offline, abnormal);
                int pageCount = mViewPager.getViewPager().getAdapter().getCount();
                mViewPager.getViewPager().setOffscreenPageLimit(pageCount);
                //link the viewpager to the title strip
                mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView, so the results change only on
                // submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                //执行检索的业务逻辑
                showProgressDialog(getResources().getString(R.string.show_searching));
                //交给handler刷新检索结果
                final Message msg = Message.obtain();    //消息结构体
                // The query is saved into key before the message is sent, because the handler
                // reads key while it builds the filtered adapter. Returning false lets SearchView
                // carry on with its default submit handling.
                msg.what = CODE_ENTER_SEACHER;
                BokaiwulianMainMaterialActivity.this.key = query;
                mHandler.sendMessage(msg);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 进度条
     */
    private void showProgressDialog(String message) {
        // Each call builds a new dialog rather than reusing the old one. A touch outside does not
        // close it; only a cancel from the handler or a request callback does.
        progressDialog = new ProgressDialog(BokaiwulianMainMaterialActivity.this);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);  //点击屏幕不 取消对话框
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  //转圈样式
        progressDialog.show();
    }

    /**
     * 集中处理广播信息
     */
    public class SDKReceiver extends BroadcastReceiver {
        /**
         * Receives the broadcasts that match the filter given at registration in onCreate and
         * reads only their action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        }
    }

    public void setOrientation() {
        // Orientation handling is delegated to Density with the "height" argument. onCreate calls
        // this before setContentView.
        Density.setOrientation(this, "height");
    }

}
