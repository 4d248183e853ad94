/*
 * Shows one device's details as three pages: realtime, control and history. onCreate builds all
 * three pagers for the device named in the intent. The tab buttons call showPage, which swaps the
 * chosen page's root view into the FrameLayout and recolours the tabs. A page's data is loaded
 * only the first time that page is shown. The page constants index three parallel arrays (pagers,
 * loaded, tabs), so those arrays must keep the same order.
 */
package net.ralvalix.connect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.ralvalix.connect.R;
import net.ralvalix.connect.base.BasePager;
import net.ralvalix.connect.base.impl.ControlPage;
import net.ralvalix.connect.base.impl.HistoryServicePager;
import net.ralvalix.connect.base.impl.HomePager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设备详情：实时信息、控制、历史记录三个页面，一次显示一个，第一次显示时加载数据
 */
@ContentView(R.layout.activity_device)
public class DeviceActivity extends Activity {

    public static String currentTitle;

    /**
     * Indexes into pagers, loaded and tabs, which onCreate builds in this same order: realtime,
     * control, history.
     */
    private static final int PAGE_REALTIME = 0;
    private static final int PAGE_CONTROL = 1;
    private static final int PAGE_HISTORY = 2;

    @ViewInject(R.id.device_title)
    private TextView deviceTitle;
    @ViewInject(R.id.device_fl_pager)
    private FrameLayout flPager;
    @ViewInject(R.id.device_tab_realtime)
    private Button tabRealtime;
    @ViewInject(R.id.device_tab_control)
    private Button tabControl;
    @ViewInject(R.id.device_tab_history)
    private Button tabHistory;

    private String deviceName;
    private BasePager[] pagers;
    /**
     * One flag per pager, set the first time that page is shown, so each page's initData runs at
     * most once for this activity instance.
     */
    private boolean[] loaded;
    private Button[] tabs;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is not an Activity without the start
     * failing.
     */
    public static void actionStart(Context context, String deviceName) {
        Intent intent = new Intent(context, DeviceActivity.class);
        intent.putExtra("deviceName", deviceName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, and the injection on the
        // next line sets the @ContentView layout, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflates the @ContentView layout and fills the @ViewInject fields and @Event handlers;
        // deviceTitle and the tab buttons stay null until this has run.
        x.view().inject(this);

        deviceName = getIntent().getStringExtra("deviceName");
        deviceTitle.setText(deviceName);

        // Each pager gets the device name and builds its root view here, but loads no data until
        // showPage first selects it.
        pagers = new BasePager[]{
                new HomePager(this, deviceName),
                new ControlPage(this, deviceName),
                new HistoryServicePager(this, deviceName)};
        loaded = new boolean[pagers.length];
        // Must match the order of pagers so that tabs[i] highlights together with page i.
        tabs = new Button[]{tabRealtime, tabControl, tabHistory};
        // The realtime page is shown, and therefore loaded, as soon as the activity opens.
        showPage(PAGE_REALTIME);
    }

    @Event({R.id.device_tab_realtime, R.id.device_tab_control, R.id.device_tab_history})
    private void onClickTab(View view) {
        switch (view.getId()) {
            case R.id.device_tab_realtime:
                showPage(PAGE_REALTIME);
                break;
            case R.id.device_tab_control:
                showPage(PAGE_CONTROL);
                break;
            case R.id.device_tab_history:
                showPage(PAGE_HISTORY);
                break;
        }
    }

    @Event(R.id.device_back)
    private void onClickBack(View view) {
        finish();
    }

    /**
     * 只把选中页面的根布局放进 device_fl_pager，第一次显示时调用 initData
     */
    private void showPage(int index) {
        // Only one page root is attached at a time; without this removal, each switch would stack
        // another page on top of the last.
        flPager.removeAllViews();
        flPager.addView(pagers[index].mRootView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            // The selected tab gets the accent colour and every other tab is set back to black.
            tabs[i].setTextColor(i == index ? Color.parseColor("#1CB203") : Color.parseColor("#000000"));
        }
        // Revisiting a page only reattaches its existing root. For example, realtime → control →
        // realtime calls initData for page 0 and then page 1, and not again for page 0.
        if (!loaded[index]) {
            loaded[index] = true;
            pagers[index].initData();
        }
    }
}
