/*
 * Shows the main device screen: a three-tab pager of device lists (online, offline, abnormal) plus
 * a drawer of actions. Each tab title carries a count from StringUtils.getDeviceNumByStatus, and
 * the counts come from the device data held in GlobalContants.deviceJSON. Refreshing that data and
 * then calling enterHome restarts this activity, so onCreate rebuilds the pager from the new data.
 * A search submitted in the toolbar goes through mHandler as CODE_ENTER_SEACHER, which swaps in an
 * adapter filtered by the stored key; collapsing the search puts back the unfiltered adapter. At
 * the end of onCreate, push account and tag binding run unless the app is in trial use.
 */
package net.ralvalix.connect.activity;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;

import net.ralvalix.connect.MainActivity;
import net.ralvalix.connect.R;
import net.ralvalix.connect.base.BuildConfig;
import net.ralvalix.connect.fragment.ItemView;
import net.ralvalix.connect.fragment.RecyclerViewMaterialFragment;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.internationalUtils.GoogleServiceUtils;
import net.ralvalix.connect.internationalUtils.ResourceUtils;
import net.ralvalix.connect.util.PrefUtils;
import net.ralvalix.connect.util.StringUtils;
import net.ralvalix.connect.util.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main_material)
public class MainMaterialActivity extends DrawerActivity {
    /**
     * Assigned in onCreate by findViewById. It hosts the toolbar, the tab title strip and the
     * inner ViewPager, whose adapter is replaced on search submit and on search collapse.
     */
    private MaterialViewPager mViewPager;
    @ViewInject(R.id.client_function)
    private ItemView clinetFunction;
    @ViewInject(R.id.device_update)
    private ItemView deviceUpdate;
    @ViewInject(R.id.login_out)
    private ItemView loginOut;
    @ViewInject(R.id.about)
    private ItemView about;
    @ViewInject(R.id.device_local)
    private ItemView deviceLocal;

    /**
     * Each showProgressDialog call replaces this with a new dialog, so every later cancel call
     * acts only on the most recent dialog.
     */
    private ProgressDialog progressDialog;
    @ViewInject(R.id.h_head)
    private ImageView mHHead;
    private TextView textNname;
    @ViewInject(R.id.company_name)
    private TextView companyName;
    @ViewInject(R.id.h_back)
    private ImageView mHBack;
    /**
     * 网络错误
     */
    protected final static int CODE_NET_ERROR = 0;
    /**
     * 进入主页面
     */
    protected final static int CODE_ENTER_HOME = 1;

    /**
     * 没有发现设备
     */
    protected final static int CODE_NO_DEEIVE = 2;
    /**
     * Set in onCreateOptionsMenu from the search menu item. The search case in mHandler clears its
     * focus after the filtered adapter is installed.
     */
    private SearchView searchView;
    protected final static int CODE_ENTER_SEACHER = 4;
    /**
     * Holds the last submitted search text. onQueryTextSubmit writes it before the message is
     * sent, and the search adapter reads it both for the tab counts and for every fragment it
     * creates.
     */
    private String key;
    /**
     * Obtained in aliyunAlarm at the end of onCreate, before any drawer click can reach
     * turnOffPush.
     */
    private CloudPushService mPushService;
    private Button button;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, the main thread, and its cases may touch views. Every message first
     * cancels progressDialog, so a dialog must be shown before any message is sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.cancel();
            switch (msg.what) {
                //enter home
                case CODE_ENTER_HOME:
                    progressDialog.cancel();
                    enterHome();
                    break;
                //网络错误
                case CODE_NET_ERROR:
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.main_material_search_fail), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_NO_DEEIVE:
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.main_material_no_devices), Toast.LENGTH_SHORT).show();
                    break;
                case CODE_ENTER_SEACHER:
                    // Replaces the pager adapter with one filtered by key. The three counts are
                    // fields computed once when the adapter is built, so the tab titles stay fixed
                    // at the values from this search.
                    mViewPager.getViewPager().setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                        int online = StringUtils.getDeviceNumByStatus(MainMaterialActivity.this, "在线设备", key);
                        int offline = StringUtils.getDeviceNumByStatus(MainMaterialActivity.this, "离线设备", key);
                        int abnormal = StringUtils.getDeviceNumByStatus(MainMaterialActivity.this, "异常设备", key);

                        @Override
                        public Fragment getItem(int position) {
                            // With getCount fixed at 3, positions run from 0 to 2. For example,
                            // position 1 gives the offline list filtered by key.
                            switch (position % 3) {
                                case 0:
                                    return RecyclerViewMaterialFragment.newInstance("在线设备",key);
                                case 1:
                                    return RecyclerViewMaterialFragment.newInstance("离线设备",key);
                                case 2:
                                    return RecyclerViewMaterialFragment.newInstance("异常设备",key);
                            }
                            return null;
                        }

                        @Override
                        public int getCount() {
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
                    // A limit equal to the count (3) keeps every page alive offscreen, so
                    // switching tabs does not rebuild the fragments.
                    mViewPager.getViewPager().setOffscreenPageLimit(mViewPager.getViewPager().getAdapter().getCount());
                    // The title strip has to be rebound after the adapter changes, or it keeps
                    // showing the titles and counts of the old adapter.
                    mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
                    progressDialog.cancel();
                    searchView.clearFocus();
                    break;
            }
        }
    };

    /**
     * 关闭推送
     */
    private void turnOffPush() {
        // Runs asynchronously. Success does nothing, and failure shows a toast with the SDK's
        // error message. Because logout calls this and then finishes the activity, the callback
        // can arrive after the activity is finished.
        mPushService.turnOffPushChannel(new com.alibaba.sdk.android.push.CommonCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Toast.makeText(MainMaterialActivity.this, getResources().getString(R.string.feedback_setup_failed) + errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 更新设备列表
     */
    private void updateDevice() {
        // Shows a spinner, then posts to the queryDevice endpoint with the global token in the
        // query string. On code 0 it stores the data array as JSON text in
        // GlobalContants.deviceJSON and restarts this activity through enterHome so the tabs
        // recount.
        showProgressDialog(getResources().getString(R.string.bkwl_main_updating));
        RequestParams requestParams = new RequestParams(BuildConfig.APP_SERVER + "/api/app/queryDevice?token=" + GlobalContants.token);
        //1.要想上传json数据，这个必须设置为true
        requestParams.setAsJsonContent(true);
        // The read timeout is 30 seconds, three times the 10 seconds used for the client-function
        // request.
        requestParams.setReadTimeout(30 * 1000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getInteger("code");
                if (code == 0) {
                    GlobalContants.deviceJSON = jsonObject.getJSONArray("data").toJSONString();
                    enterHome();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.bkwl_main_update_success), Toast.LENGTH_LONG).show();
                } else if (40020 == code) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.bkwl_main_account_error), Toast.LENGTH_LONG).show();
                    NewLoginActivity.actionStart(MainMaterialActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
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
                // xUtils calls onFinished after success, error or cancel, so the spinner is
                // dismissed in each of those outcomes.
                progressDialog.cancel();
            }
        });
    }

    /**
     * 捕获物理按键返回键
     * 实现"类HOME键"功能
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back launches the home screen instead of finishing this activity, so it stays in its
        // task. Returning true consumes the key, which keeps super from running its own back
        // handling; onRestart then handles the return.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            Intent i= new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 阿里云报警服务
     */
    public void aliyunAlarm() {
        mPushService = PushServiceFactory.getCloudPushService();
        // In trial use no account or tag is bound, and logout skips turnOffPush for the same flag.
        if (!GlobalContants.isTryUse){
            //账号绑定 通过后台反查绑定设备。
            mPushService.bindAccount(GlobalContants.mobile, new com.alibaba.sdk.android.push.CommonCallback() {

                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onFailed(String s, String s1) {
                }
            });
            // Binds a single tag, the company app key. The results of both binds are ignored.
            mPushService.bindTag(1, new String[]{GlobalContants.companyAppkey}, null, new com.alibaba.sdk.android.push.CommonCallback() {
                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onFailed(String s, String s1) {
                }
            });
        }
    }

    /**
     * Must run after injection, because it dereferences the injected ItemViews and companyName.
     * onCreate calls it after x.view().inject.
     */
    private void initView() {
        companyName.setText(GlobalContants.companyName);
        deviceUpdate.setItemClickListener(new ItemView.itemClickListener() {
            @Override
            public void itemClick(String mItemName) {
               updateDevice();
            }
        });
        deviceLocal.setItemClickListener(new ItemView.itemClickListener() {
            @Override
            public void itemClick(String mItemName) {
                // The map screen depends on the app_current_language string resource. CN opens
                // NewOverlayActovity. EN opens NewOverlayGoogleMapActivity when Google services
                // are supported and NewOverlayAMapActivity when they are not. Any other value does
                // nothing.
                if ("CN".equals(getResources().getString(R.string.app_current_language))){
                    NewOverlayActovity.actionStart(getApplication());
                }else  if ("EN".equals(getResources().getString(R.string.app_current_language))){
                    if (GoogleServiceUtils.isSupportGoogleService()){
                        NewOverlayGoogleMapActivity.actionStart(getApplication());
                    }else {
                        NewOverlayAMapActivity.actionStart(getApplication());
                    }
                }
            }
        });
        clinetFunction.setItemClickListener(new ItemView.itemClickListener() {
            @Override
            public void itemClick(String mItemName) {

                // The URL is built from StringUtils.getServe plus getAddFun, with the token in the
                // query string. No spinner is shown for this request, which is why onFinished is
                // empty.
                final String serve = StringUtils.getServe(MainMaterialActivity.this);
                String addFun = StringUtils.getAddFun(MainMaterialActivity.this);
                RequestParams requestParams = new RequestParams(serve + addFun + "?token=" + GlobalContants.token);
                //1.要想上传json数据，这个必须设置为true
                requestParams.setAsJsonContent(true);
                requestParams.setReadTimeout(10 * 1000);
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        int code = jsonObject.getInteger("code");
                        // On code 0 it shows data.funName as a toast and passes data.url as the
                        // "url" extra to ClientFunActivity. Codes 40020 and others are handled the
                        // same way as in updateDevice.
                        if (code == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String funName = data.getString("funName");
                            Toast.makeText(getApplicationContext(), funName, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(MainMaterialActivity.this, ClientFunActivity.class);
                            intent.putExtra("url", data.getString("url"));
                            startActivity(intent);
                        } else if (40020 == code) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.bkwl_main_account_error), Toast.LENGTH_LONG).show();
                            NewLoginActivity.actionStart(MainMaterialActivity.this);
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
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
            public void itemClick(String mItemName) {
              NewAboutActivity.actionStart(MainMaterialActivity.this);
            }
        });
        loginOut.setItemClickListener(new ItemView.itemClickListener() {
            @Override
            public void itemClick(String mItemName) {
                Intent intent = new Intent(MainMaterialActivity.this, MainActivity.class);
                // Stored token and credentials are overwritten with "nono" rather than removed,
                // and the in-memory device list and user are cleared. This activity is finished,
                // so Back cannot return to it.
                PrefUtils.setString(MainMaterialActivity.this,"bokaiyun","bokaiyun_tocken","nono");
                GlobalContants.deviceJSON = "";
                GlobalContants.user = null;
                PrefUtils.setString(MainMaterialActivity.this,"user_mobile", "nono");
                PrefUtils.setString(MainMaterialActivity.this,"user_password", "nono");
                // This mirrors aliyunAlarm: push is turned off only when it was bound, that is,
                // when not in trial use.
                if (!GlobalContants.isTryUse){
                    turnOffPush();
                }
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before x.view().inject(this) and findViewById, because both look
        // views up in it.
        setContentView(R.layout.activity_main_material);
        x.view().inject(this);
        mViewPager = (MaterialViewPager) findViewById(R.id.materialViewPager);
        View drawerLayout = findViewById(R.id.drawer_layout);
        ImageView logoWhite = (ImageView) drawerLayout.findViewById(R.id.logo_white);
        // Both logos use the English image when ResourceUtils.needToGetEnRes is true and the
        // default image otherwise.
        logoWhite.setImageResource(!ResourceUtils.needToGetEnRes(this)? R.mipmap.bkwl_logo_xiao :R.mipmap.bkwl_logo_xiao_en);
        ImageView headLogo = (ImageView) drawerLayout.findViewById(R.id.h_head);
        headLogo.setImageResource(!ResourceUtils.needToGetEnRes(this)? R.mipmap.bkwl_logo_xiao :R.mipmap.bkwl_logo_xiao_en);
        if (ResourceUtils.needToGetEnRes(this)){
            // Sets the height to 200 pixels on the existing layout params before the first layout
            // pass, so no requestLayout call is needed.
            logoWhite.getLayoutParams().height = 200;
        }
        setTitle("");
        ButterKnife.bind(this);
        IntentFilter filter = new IntentFilter();
        Toolbar toolbar = mViewPager.getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        //在线设备个数
        final int mOnline = StringUtils.getDeviceNumByStatus(this, "在线设备");
        //下线设备个数
        final int moffline = StringUtils.getDeviceNumByStatus(this, "离线设备");
        //异常设备个数
        final int mAbnormal = StringUtils.getDeviceNumByStatus(this, "异常设备");
        // When all three counts are 0, it shows a toast, clears a stored preference, resets the
        // device JSON and the user, and starts NewLoginActivity. This activity is not finished,
        // and the pager below is still built with zero counts.
        if (mOnline == 0 && moffline == 0 && mAbnormal == 0) {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.show_net_error), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, NewLoginActivity.class);
            PrefUtils.setString(MainMaterialActivity.this,"bokaiyun","userBokaiyun","");
            GlobalContants.deviceJSON = "";
            GlobalContants.user = null;
            startActivity(intent);
        }
        // The adapter has to be set here, before the getAdapter().getCount() call further down, or
        // that call would find no adapter.
        initViemPage(mOnline, moffline, mAbnormal);

        // Page 0 gets green with device_bg, page 1 gets gray with bg_light_bule_gree, and page 2
        // gets green with bg_device_three; any other page gets null. Each call creates three
        // ImageViews only to load their drawables.
        mViewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
            @Override
            public HeaderDesign getHeaderDesign(int page) {
                ImageView image = new ImageView(MainMaterialActivity.this);
                image.setImageResource(R.drawable.device_bg);
                ImageView image2 = new ImageView(MainMaterialActivity.this);
                image2.setImageResource(R.drawable.bg_light_bule_gree);
                ImageView image3 = new ImageView(MainMaterialActivity.this);
                image3.setImageResource(R.drawable.bg_device_three);
                switch (page) {
                    case 0:
                        return HeaderDesign.fromColorResAndDrawable(
                                R.color.green,
                                image.getDrawable());
                    case 1:
                        return HeaderDesign.fromColorResAndDrawable(
                                R.color.gray,
                                image2.getDrawable());
                    case 2:
                        return HeaderDesign.fromColorResAndDrawable(
                                R.color.green,
                                image3.getDrawable());
                }
                return null;
            }
        });
        // Same offscreen limit and title-strip binding as in the search path, here applied to the
        // unfiltered adapter.
        mViewPager.getViewPager().setOffscreenPageLimit(mViewPager.getViewPager().getAdapter().getCount());
        mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
        View logo = findViewById(R.id.logo_white);
        if (logo != null) {
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the logo asks MaterialViewPager to apply the header design for the
                    // current page again.
                    mViewPager.notifyHeaderChanged();
                }
            });
        }
        // initView and aliyunAlarm run last, after injection and pager setup. aliyunAlarm sets
        // mPushService, which logout needs later.
        initView();
        aliyunAlarm();
    }
    /**
     * Installs the unfiltered adapter. The counts are captured as parameters, so the titles stay
     * fixed until the adapter is rebuilt. Callers must then set the offscreen limit and rebind the
     * title strip, as onCreate and the search collapse both do.
     */
    public void initViemPage(int mOnline, int moffline, int mAbnormal) {
        mViewPager.getViewPager().setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position % 3) {
                    case 0:
                        return RecyclerViewMaterialFragment.newInstance("在线设备");
                    case 1:
                        return RecyclerViewMaterialFragment.newInstance("离线设备");
                    case 2:
                        return RecyclerViewMaterialFragment.newInstance("异常设备");
                }
                return null;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // For example, position 2 with mAbnormal = 4 gives the device-error string
                // followed by "(4)".
                if ((position % 3) == 0) {
                    return getResources().getString(R.string.layout_device_online) + "(" + mOnline + ")";
                } else if ((position % 3) == 1) {
                    return getResources().getString(R.string.layout_device_offline) + "(" + moffline + ")";
                } else if ((position % 3) == 2) {
                    return getResources().getString(R.string.layout_device_error) + "(" + mAbnormal + ")";
                }
                return "";
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Whenever the activity returns from the stopped state, for example after Back sent the
        // user home or after a screen opened from the drawer, enterHome starts a fresh copy and
        // finishes this one. The tabs then recount from the current GlobalContants.deviceJSON.
        enterHome();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 进入首页;
     */
    private void enterHome() {
        // Starts a new instance of this same activity from the application context and then
        // finishes the current one, so onCreate runs again with the current global data.
        Intent intent = new Intent(getApplicationContext(), MainMaterialActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu_layout, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // This is the only place searchView is assigned, so the handler's search case relies on
        // the menu having been created.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getResources().getString(R.string.show_search_placeholder));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                ToastUtil.show(MainMaterialActivity.this, "关闭啦~",Toast.LENGTH_SHORT);
                // Returning true overrides SearchView's default close behavior, so the text is not
                // cleared and the view is not collapsed by this listener.
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search item expand.
                return true;
            }

            // Collapsing the search leaves filtered mode. It recounts without a key, applies the
            // same zero-count check as onCreate, then reinstalls and rebinds the unfiltered
            // adapter.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                //在线设备个数
                final int mOnline = StringUtils.getDeviceNumByStatus(MainMaterialActivity.this, "在线设备");
                //下线设备个数
                final int moffline = StringUtils.getDeviceNumByStatus(MainMaterialActivity.this, "离线设备");
                //异常设备个数
                final int mAbnormal = StringUtils.getDeviceNumByStatus(MainMaterialActivity.this, "异常设备");
                if (mOnline == 0 && moffline == 0 && mAbnormal == 0) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.show_net_error), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainMaterialActivity.this, NewLoginActivity.class);
                    PrefUtils.setString(MainMaterialActivity.this,"bokaiyun","userBokaiyun","");
                    GlobalContants.deviceJSON = "";
                    GlobalContants.user = null;
                    startActivity(intent);
                }
                initViemPage(mOnline, moffline, mAbnormal);
                mViewPager.getViewPager().setOffscreenPageLimit(mViewPager.getViewPager().getAdapter().getCount());
                mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The dialog is shown before the message is sent because the handler cancels it.
                // key is written before sendMessage so the handler reads the new query.
                showProgressDialog(getResources().getString(R.string.show_searching));
                Message message = Message.obtain();
                message.what = CODE_ENTER_SEACHER;
                key = s;
                // The message is queued on the main looper, so the filtered adapter is built only
                // after this callback returns, letting the spinner appear first. Returning false
                // leaves the default submit handling to SearchView.
                mHandler.sendMessage(message);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Event(R.id.h_head)
    private void onCilcLeftBg(View view) {
    }

    /**
     * Creates a new spinner dialog on every call. Touches outside do not dismiss it, but
     * cancelability is left at its default, so Back can still cancel it.
     */
    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }
}
