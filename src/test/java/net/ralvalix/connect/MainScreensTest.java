/*
 * Logs in as a user would and checks the two main device screens: tabs by device state, search,
 * the drawer's actions, accounts without devices, each model's state rules, and card rebinding.
 * shown() flattens every tab into "Title[names]". It instantiates each ViewPager page and lays its
 * RecyclerView out large enough that every card becomes a child, so one assertion compares a whole
 * screen. tap() selects a tab by index and clicks a card by adapter position. login, shown and tap
 * are package-visible statics, so DeviceScreenTest reuses them.
 */
package net.ralvalix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.florent37.materialviewpager.MaterialViewPager;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;
import net.ralvalix.connect.activity.ClientFunActivity;
import net.ralvalix.connect.activity.DeviceActivity;
import net.ralvalix.connect.activity.MainMaterialActivity;
import net.ralvalix.connect.activity.NewAboutActivity;
import net.ralvalix.connect.activity.NewLoginActivity;
import net.ralvalix.connect.bokaiwulian.BokaiwulianMainMaterialActivity;
import net.ralvalix.connect.bokaiwulian.BokaiwulianRecyclerViewAdapter;
import net.ralvalix.connect.domain.DeviceCreatDataInfo;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.host.AppDriver;
import net.ralvalix.connect.util.PrefUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The two main device screens (cloud: MainMaterialActivity, gateway: BokaiwulianMainMaterialActivity). */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * A device can sit in two tabs: AC-SH-003 and BOILER-SH-005 are in both Online and Abnormal,
     * so the tab counts add up to more than the six devices.
     */
    private static final String CLOUD_ALL = "Online(4)[CNC-SH-001, AC-SH-003, PUMP-SH-004, BOILER-SH-005] "
            + "Offline(2)[CNC-SH-002, CHILLER-SH-006] Abnormal(2)[AC-SH-003, BOILER-SH-005]";
    private static final String GATEWAY_ALL = "Online(4)[GW-SZ-101, GW-SZ-103, GW-SZ-104, GW-SZ-106] "
            + "Offline(2)[GW-SZ-102, GW-SZ-105] Abnormal(2)[GW-SZ-103, GW-SZ-106]";

    private AppServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = AppDriver.pointAppAtServer();
        PrefUtils.setBoolean(app, "is_user_guide_showed", true); // the guide was seen on an earlier start
    }

    @Test
    public void cloudTabsShowDevicesByStateAndOpenOne() {
        tabsShowDevicesByStateAndOpenOne("13800138001", "cloud123", MainMaterialActivity.class, CLOUD_ALL, "BOILER-SH-005");
    }

    @Test
    public void gatewayTabsShowDevicesByStateAndOpenOne() {
        tabsShowDevicesByStateAndOpenOne("gwadmin", "gate123", BokaiwulianMainMaterialActivity.class, GATEWAY_ALL, "GW-SZ-106");
    }

    /**
     * Tab 2, position 1 is the second Abnormal card, e.g. BOILER-SH-005 for the cloud account,
     * which the opened device screen's title must show.
     */
    private void tabsShowDevicesByStateAndOpenOne(String user, String password, Class<?> screen, String all, String lastAbnormal) {
        AppDriver d = login(user, password);
        assertEquals(screen, d.current().getClass());
        assertEquals(all, shown(d));
        tap(d, 2, 1);
        assertEquals(DeviceActivity.class, d.current().getClass());
        assertEquals(lastAbnormal, ((TextView) d.view("device_title")).getText().toString());
    }

    @Test
    public void cloudSearchFiltersTabsAndCollapsingRestores() {
        // "vmc" is in neither CNC name, yet both CNC devices are found, so the search matches
        // fields beyond the shown name.
        searchFiltersTabsAndCollapsingRestores("13800138001", "cloud123", "vmc",
                "Online(1)[CNC-SH-001] Offline(1)[CNC-SH-002] Abnormal(0)[]", CLOUD_ALL);
    }

    @Test
    public void gatewaySearchFiltersTabsAndCollapsingRestores() {
        searchFiltersTabsAndCollapsingRestores("gwadmin", "gate123", "pd-8",
                "Online(2)[GW-SZ-103, GW-SZ-104] Offline(0)[] Abnormal(1)[GW-SZ-103]", GATEWAY_ALL);
    }

    private void searchFiltersTabsAndCollapsingRestores(String user, String password, String key, String found, String all) {
        AppDriver d = login(user, password);
        d.submit(key);
        assertEquals(found, shown(d));
        d.submit("no-such-device");
        // When nothing matches, every tab stays with a count of 0 and no cards.
        assertEquals("Online(0)[] Offline(0)[] Abnormal(0)[]", shown(d));
        d.back(); // collapses the search
        assertEquals(all, shown(d));
    }

    @Test
    public void cloudDrawer() {
        drawer("13800138001", "cloud123", MainMaterialActivity.class, "CNC-SH-002", "/bokaiyun-api/page/app/addFun",
                "Online(5)[CNC-SH-001, CNC-SH-002, AC-SH-003, PUMP-SH-004, BOILER-SH-005] "
                        + "Offline(1)[CHILLER-SH-006] Abnormal(3)[CNC-SH-002, AC-SH-003, BOILER-SH-005]");
    }

    @Test
    public void gatewayDrawer() {
        drawer("gwadmin", "gate123", BokaiwulianMainMaterialActivity.class, "GW-SZ-102", "/gateway/page/v1/app/addFun",
                "Online(5)[GW-SZ-101, GW-SZ-102, GW-SZ-103, GW-SZ-104, GW-SZ-106] "
                        + "Offline(1)[GW-SZ-105] Abnormal(3)[GW-SZ-102, GW-SZ-103, GW-SZ-106]");
    }

    /** Refresh after a change on the server, client function (also through its starter), about, an ended session, log out and a restart. */
    private void drawer(String user, String password, Class<?> screen, String device, String clientPage, String refreshed) {
        AppDriver d = login(user, password);
        // The server's data changes only after login, so just the refresh can bring in the new
        // state.
        server.setDeviceStatus(device, "alarm");
        d.click("device_update");
        assertEquals(refreshed, shown(d));
        assertEquals(app.getString(R.string.bkwl_main_update_success), ShadowToast.getTextOfLatestToast());

        d.click("client_function");
        assertEquals(ClientFunActivity.class, d.current().getClass());
        assertEquals(server.url() + clientPage + "?token=" + GlobalContants.token,
                shadowOf((WebView) d.view("wv_webview")).getLastLoadedUrl());
        d.back();
        // Opening through actionStart with the bare page URL must also append the current token.
        ClientFunActivity.actionStart(d.current(), server.url() + clientPage);
        d.settle(600);
        assertEquals(server.url() + clientPage + "?token=" + GlobalContants.token,
                shadowOf((WebView) d.view("wv_webview")).getLastLoadedUrl());
        d.back();
        d.click("about");
        assertEquals(NewAboutActivity.class, d.current().getClass());
        d.back();

        GlobalContants.token = "ended-on-the-server"; // a token the server no longer knows answers 40020
        d.click("device_update");
        assertEquals(NewLoginActivity.class, d.current().getClass());
        assertEquals(app.getString(R.string.bkwl_main_account_error), ShadowToast.getTextOfLatestToast());

        // Logs in again from the login screen the ended session left open.
        d.logIn(user, password);
        Activity main = d.current();
        assertEquals(screen, main.getClass());
        d.click("login_out");
        assertEquals(NewLoginActivity.class, d.current().getClass());
        // The device screen itself finishes on logout, so Back cannot return to it.
        assertTrue(main.isFinishing()); // Back cannot return to the logged-out device screen
        // Logging out replaces the saved token with "nono".
        assertEquals("nono", PrefUtils.getString(app, "bokaiyun_tocken", null));
        d.launch(MainActivity.class);
        // MainActivity's start-up routing takes time; after logout it must land on the login
        // screen.
        d.settle(4000);
        assertEquals(NewLoginActivity.class, d.current().getClass());
    }

    @Test
    public void accountsWithoutDevicesGetTheNetworkErrorAndTheLoginScreen() {
        for (String[] account : new String[][]{{"13800138003", "empty123"}, {"gwempty", "empty456"}}) {
            // Cleared for each account so a toast from the previous pass cannot satisfy the check.
            ShadowToast.reset();
            AppDriver d = login(account[0], account[1]);
            d.settle(4000); // the gateway screen goes through MainActivity
            // The account name is the failure message, so a failure names the account that did not
            // return to the login screen.
            assertEquals(account[0], NewLoginActivity.class, d.current().getClass());
            assertEquals(app.getString(R.string.show_net_error), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Tab counts and cards follow each device model's rules, with and without a key, and always agree. */
    @Test
    public void tabCountsAndCardsFollowTheRulesOfEachDeviceModel() {
        // Both models' fields, as the server sends them; C has no connection or alarm state at all.
        GlobalContants.deviceJSON = "["
                + "{name:'A-1',deviceName:'A-1',deviceDesc:'',isConnected:'true',isAlerted:'true',deviceStatus:{status:'online'},deviceAlarmStatus:'1'},"
                + "{name:'B-2',deviceName:'B-2',deviceDesc:'',isConnected:'false',isAlerted:'false',deviceStatus:{status:'offline'},deviceAlarmStatus:'0'},"
                + "{name:'C-3',deviceName:'C-3',deviceDesc:'',deviceStatus:{status:'inactive'}},"
                + "{name:'D-4',deviceName:'D-4',deviceDesc:'',assetType:'Pump',deviceType:'Pump',isConnected:'true',isAlerted:'false',"
                + "deviceStatus:{status:'online'},deviceAlarmStatus:'0'}]";
        // Kept so the gateway screen later gets exactly the same list the cloud screen was given.
        String deviceJSON = GlobalContants.deviceJSON;

        // Sets server_type in the bokaiyun preferences, then launches the screen directly, without
        // logging in.
        PrefUtils.setString(app, "bokaiyun", "server_type", "bokaiyun");
        AppDriver d = new AppDriver();
        d.launch(MainMaterialActivity.class);
        // On the cloud screen C-3, which has no connection state, appears in both Online and
        // Offline, and only A-1 is abnormal.
        assertEquals("Online(3)[A-1, C-3, D-4] Offline(2)[B-2, C-3] Abnormal(1)[A-1]", shown(d));
        // Every name contains "-", so a search that matches all devices must give the same tabs as
        // no search at all.
        d.submit("-"); // every name: the same tabs as without a key
        assertEquals("Online(3)[A-1, C-3, D-4] Offline(2)[B-2, C-3] Abnormal(1)[A-1]", shown(d));
        d.submit("PUMP");
        // "PUMP" finds D-4, whose name lacks it and whose type is "Pump", so matching ignores case
        // and looks at the type.
        assertEquals("Online(1)[D-4] Offline(0)[] Abnormal(0)[]", shown(d));

        // Reassigned before the second screen, so the gateway screen reads the same input.
        GlobalContants.deviceJSON = deviceJSON;
        PrefUtils.setString(app, "bokaiyun", "server_type", "bokaiwulian");
        d = new AppDriver();
        d.launch(BokaiwulianMainMaterialActivity.class);
        // On the gateway screen C-3 appears in no tab at all.
        assertEquals("Online(2)[A-1, D-4] Offline(1)[B-2] Abnormal(1)[A-1]", shown(d));
        d.submit("pump");
        assertEquals("Online(1)[D-4] Offline(0)[] Abnormal(0)[]", shown(d));
    }

    /** A gateway card bound again for a device without name, serial, model or type shows nothing of the one before. */
    @Test
    public void aReusedGatewayCardShowsOnlyItsNewDevice() {
        // The second device has no name, serial, model or type, so it shows whether binding clears
        // what the first device left in the card.
        BokaiwulianRecyclerViewAdapter adapter = new BokaiwulianRecyclerViewAdapter(app, JSON.parseArray("["
                + "{deviceName:'A-1',deviceSerialNumber:'S-1',deviceModelNumber:'M-1',deviceType:'Pump',deviceDesc:'',deviceStatus:{status:'online'}},"
                + "{deviceDesc:'',deviceStatus:{status:'online'}}]", DeviceCreatDataInfo.class));
        // A single holder is bound to position 0 and then to position 1, just as a recycled card
        // would be.
        BokaiwulianRecyclerViewAdapter.DeviceViewHolder card = adapter.onCreateViewHolder(new FrameLayout(app), 1);
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        for (int id : new int[]{R.id.bokaiwulian_card_device_name, R.id.bokaiwulian_card_device_serialNumber,
                R.id.bokaiwulian_card_device_model_number, R.id.bokaiwulian_card_device_type}) {
            String text = ((TextView) card.itemView.findViewById(id)).getText().toString();
            // The text must not end with any of the first device's values.
            assertFalse(text, text.matches(".*(A-1|S-1|M-1|Pump)"));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through NewLoginActivity, as a user does. */
    static AppDriver login(String user, String password) {
        AppDriver d = new AppDriver();
        d.launch(NewLoginActivity.class);
        d.logIn(user, password);
        return d;
    }

    /** Each tab's title and the device names on its cards, e.g. "Online(1)[A-1] Offline(0)[] ...". */
    static String shown(AppDriver d) {
        MaterialViewPager pager = (MaterialViewPager) d.view("materialViewPager");
        // The first child of the title strip holds one view per tab, and its text is the tab's
        // title with its count.
        ViewGroup tabs = (ViewGroup) pager.getPagerTitleStrip().getChildAt(0);
        StringBuilder sb = new StringBuilder();
        for (int tab = 0; tab < tabs.getChildCount(); tab++) {
            List<String> names = new ArrayList<>();
            RecyclerView list = list(pager.getViewPager(), tab);
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                // Cloud and gateway cards use different layouts, so the name view is looked up
                // under either id.
                TextView name = card.findViewById(R.id.card_device_name);
                if (name == null) {
                    name = card.findViewById(R.id.bokaiwulian_card_device_name);
                }
                String text = name.getText().toString();
                // Keeps only the text after the last space, e.g. "Name: A-1" gives "A-1".
                names.add(text.substring(text.lastIndexOf(' ') + 1));
            }
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) tabs.getChildAt(tab)).getText()).append(names);
        }
        return sb.toString();
    }

    /** Selects a tab by its title and taps a card. */
    static void tap(AppDriver d, int tab, int position) {
        MaterialViewPager pager = (MaterialViewPager) d.view("materialViewPager");
        ((ViewGroup) pager.getPagerTitleStrip().getChildAt(0)).getChildAt(tab).performClick();
        // The list has been laid out by list(), so a holder exists for the position; a position
        // beyond the laid-out cards would make this throw.
        list(pager.getViewPager(), tab).findViewHolderForAdapterPosition(position).itemView.performClick();
        d.settle(600);
    }

    /** The tab's device list, laid out tall enough for all its cards. */
    private static RecyclerView list(ViewPager pager, int tab) {
        // instantiateItem returns the Fragment for that tab, which must already have its view for
        // the lookup below.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // An exact 1080 by 8000 measure makes every card of a short list a child; cards that do
        // not fit in 8000 pixels would be missing from shown().
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }
}
