/*
 * Drives the device map screens reached from the drawer's "device_local" item and checks their
 * markers, info windows, navigation sheet and the step into the device screen. The PlayServices
 * shadow reads a static flag, and that flag decides whether a Google map screen or an AMap screen
 * opens. Each test sets the flag before logging in, and setUp puts it back to false. AMap markers
 * are read and tapped by reflection through a chain of private fields on the map object. Google
 * markers are the ImageView children of the google_map view, and each is named by tapping it and
 * reading its info window. Installing a package through the shadow package manager turns a
 * navigation button from a toast into an external VIEW intent, which the driver records as its
 * last external launch.
 */
package net.ralvalix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.autonavi.amap.mapcore.interfaces.IMarker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.ralvalix.connect.activity.DeviceActivity;
import net.ralvalix.connect.activity.MainMaterialActivity;
import net.ralvalix.connect.activity.NewLoginActivity;
import net.ralvalix.connect.activity.NewOverlayAMapActivity;
import net.ralvalix.connect.activity.NewOverlayActovity;
import net.ralvalix.connect.activity.NewOverlayGoogleMapActivity;
import net.ralvalix.connect.bokaiwulian.BokaiwulianMainMaterialActivity;
import net.ralvalix.connect.bokaiwulian.BokaiwulianOverlayAMapActivity;
import net.ralvalix.connect.bokaiwulian.BokaiwulianOverlayActivity;
import net.ralvalix.connect.bokaiwulian.BokaiwulianOverlayGoogleMapActivity;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.host.AppDriver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The device map screens opened from the drawer's "device_local" of both main screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMapTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class DeviceMapTest {

    /** What GoogleServiceUtils reads: Play services present (SUCCESS) or missing. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Static, so the shadow instance that Robolectric creates reads the value the test set;
         * setUp clears it before every test so one test's choice cannot leak into the next.
         */
        static boolean present;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Only a true flag yields SUCCESS; otherwise SERVICE_MISSING is reported, and the
            // tests then expect an AMap-based screen instead of a Google one.
            return present ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        AppDriver.pointAppAtServer();
        // AMap is the default; only the tests that assign true afterwards get the Google screens.
        PlayServices.present = false;
        app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front so the map screens already hold them;
        // googleMapLocationStartsOnALaterGrant denies them again to test a grant that comes later.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseAMapScreen() {
        // With the zh qualifier and no Play services, the cloud account's drawer item opens
        // NewOverlayActovity, and all labels below come out in Chinese.
        AppDriver d = openMap("13800138001", "cloud123");
        assertTrue(d.current() instanceof NewOverlayActovity);
        Map<String, Marker> markers = amapMarkers(d.current());
        // amapMarkers fills a LinkedHashMap in the map's own list order, so this string also
        // checks the order in which the markers were added.
        assertEquals("[CNC-SH-001, CNC-SH-002, AC-SH-003]", markers.keySet().toString());

        // The returned view is the info window the screen's adapter builds for AC-SH-003, after
        // its click listener has run.
        View window = tapAMap(d.current(), markers.get("AC-SH-003"));
        // texts joins the four info-window fields with '|', giving name, status, model and alarm
        // state in that order.
        assertEquals("设备名称：  AC-SH-003|设备状态：  在线|型号：  GA37|告警状态：  告警", texts(window));
        window.findViewById(R.id.map_device_map).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.baidu_map).performClick();
        // Baidu Maps is not installed in this test, so the button only shows a toast and launches
        // nothing.
        assertEquals("未安装百度地图", ShadowToast.getTextOfLatestToast());
        sheet.getContentView().findViewById(R.id.cancel_map).performClick();
        assertFalse(sheet.isShowing());

        // The info button leads to DeviceActivity for the tapped device; going back and closing
        // the map must return to the cloud main screen.
        window.findViewById(R.id.map_device_info).performClick();
        d.settle(300);
        assertTrue(d.current() instanceof DeviceActivity);
        assertEquals("AC-SH-003", ((TextView) d.view("device_title")).getText().toString());
        d.click("device_back");
        d.click("map_device_close");
        assertTrue(d.current() instanceof MainMaterialActivity);
    }

    @Test
    public void englishAMapScreen() {
        // Without the zh qualifier and without Play services, the gateway account opens its own
        // AMap screen.
        AppDriver d = openMap("gwadmin", "gate123");
        assertTrue(d.current() instanceof BokaiwulianOverlayAMapActivity);
        Map<String, Marker> markers = amapMarkers(d.current());
        assertEquals("[GW-SZ-101, GW-SZ-102, GW-SZ-103, GW-SZ-105, GW-SZ-107]", markers.keySet().toString());

        View window = tapAMap(d.current(), markers.get("GW-SZ-102"));
        // Status and alarm come from separate fields: this device reads Offline in status but
        // Online in the alarm line.
        assertEquals("Name:   GW-SZ-102|Status:   Offline|Model:   EM200|Alarm:   Online", texts(window));
        window.findViewById(R.id.map_device_map).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        // The package is installed after the sheet is already showing, so the installed check must
        // happen at click time, not when the sheet is built.
        install("com.autonavi.minimap");
        sheet.getContentView().findViewById(R.id.gaode_map).performClick();
        d.settle(300);
        // The route carries the app's package as sourceApplication, plus the tapped device's
        // latitude, longitude and name.
        assertEquals("android.intent.action.VIEW amapuri://route/plan/?sourceApplication=net.ralvalix.connect"
                + "&dlat=23.1291&dlon=113.2644&dname=GW-SZ-102&dev=0&t=0", d.lastExternal());

        window.findViewById(R.id.map_device_info).performClick();
        d.settle(300);
        assertEquals("GW-SZ-102", ((TextView) d.view("device_title")).getText().toString());
        d.click("device_back");
        d.click("map_device_close");
        assertTrue(d.current() instanceof BokaiwulianMainMaterialActivity);
    }

    @Test
    public void googleMapScreen() {
        PlayServices.present = true;
        AppDriver d = openMap("13800138001", "cloud123");
        assertTrue(d.current() instanceof NewOverlayGoogleMapActivity);
        // Naming the markers clicks every one of them, so the info window shown afterwards belongs
        // to the last marker in the list, not to the one tapped next.
        Map<String, View> markers = googleMarkers(d);
        assertEquals("[CNC-SH-001, CNC-SH-002, AC-SH-003]", markers.keySet().toString());

        markers.get("AC-SH-003").performClick();
        // On the Google screen the info window is inline in the layout, so the four fields are
        // read from the parent of tv_entname; its labels are English despite the cloud account.
        assertEquals("Name:   AC-SH-003|Status:   Online|Model:   GA37|Alarm:   Alarm",
                texts((View) d.view("tv_entname").getParent()));
        // A long press on the window opens the navigation sheet, while the plain click further
        // down opens the device screen.
        d.view("tv_entname").performLongClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        install("com.baidu.BaiduMap");
        sheet.getContentView().findViewById(R.id.baidu_map).performClick();
        d.settle(300);
        // The coordinates appear in the long decimal form the Google screen produces, unlike the
        // short strings on the AMap screens, so the expected route differs in form from
        // navigationSheetOpensInstalledMapAppsOnly.
        assertEquals("android.intent.action.VIEW baidumap://map/direction?destination=latlng:30.274099349975586,120.15509796142578|name:AC-SH-003"
                + "&coord_type=gcj02&mode=driving", d.lastExternal());
        sheet.getContentView().findViewById(R.id.cancel_map).performClick();
        assertFalse(sheet.isShowing());
        d.view("tv_entname").performClick();
        d.settle(300);
        assertEquals("AC-SH-003", ((TextView) d.view("device_title")).getText().toString());
        d.click("device_back");
        d.click("activity_map_back");
        assertTrue(d.current() instanceof MainMaterialActivity);
    }

    /** The gateway's Google screen routes to the long-pressed device, not to the map's first centre. */
    @Test
    public void gatewayGoogleMapNavigatesToTheDevice() {
        PlayServices.present = true;
        AppDriver d = openMap("gwadmin", "gate123");
        assertTrue(d.current() instanceof BokaiwulianOverlayGoogleMapActivity);
        // A marker other than the first is chosen so that routing to the map's first centre would
        // give different coordinates and fail the assertion.
        googleMarkers(d).get("GW-SZ-102").performClick();
        d.view("tv_entname").performLongClick();
        install("com.autonavi.minimap");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gaode_map).performClick();
        d.settle(300);
        assertEquals("android.intent.action.VIEW amapuri://route/plan/?sourceApplication=net.ralvalix.connect"
                + "&dlat=23.1291&dlon=113.2644&dname=GW-SZ-102&dev=0&t=0", d.lastExternal());
    }

    /**
     * Alarm red, online green, anything else grey; a device without coordinates gets no marker, one south of
     * the equator or west of Greenwich gets its marker.
     */
    @Test
    public void markerIconFollowsDeviceState() {
        // Only logs in; each map screen is then launched directly, so the drawer is not involved.
        AppDriver d = login("gwadmin", "gate123");
        // The top-left pixel of each icon drawable acts as its fingerprint, and the same pixel of
        // each marker's bitmap is compared with it.
        int red = pixel(R.drawable.local_red_1);
        int green = pixel(R.drawable.local_gree_1);
        int grey = pixel(R.drawable.local_gray_1);
        // Map.equals ignores order, so only the pairs of name and colour are compared here, never
        // the marker order.
        Map<String, Integer> expected = new LinkedHashMap<>();
        expected.put("GW-SZ-101", green);
        expected.put("GW-SZ-102", grey);
        expected.put("GW-SZ-103", red);
        expected.put("GW-SZ-105", grey);
        expected.put("GW-SZ-107", grey);
        // The second pass negates those two coordinate strings in the device JSON, moving the
        // affected devices south of the equator or west of Greenwich; the expected markers and
        // colours stay the same.
        for (String devices : List.of(GlobalContants.deviceJSON,
                GlobalContants.deviceJSON.replace("22.5431", "-22.5431").replace("113.2644", "-113.2644"))) {
            // Screens launched after this line read the changed list; the test does not put the
            // original value back.
            GlobalContants.deviceJSON = devices;
            for (Class<? extends Activity> screen : List.of(NewOverlayActovity.class, NewOverlayAMapActivity.class,
                    NewOverlayGoogleMapActivity.class, BokaiwulianOverlayActivity.class,
                    BokaiwulianOverlayAMapActivity.class, BokaiwulianOverlayGoogleMapActivity.class)) {
                d.launch(screen);
                Map<String, Integer> icons = new LinkedHashMap<>();
                // An R.id.AMap view marks an AMap screen, and its icons come from the marker
                // options; otherwise the screen is a Google one, and its icons come from the
                // marker ImageViews.
                if (d.current().findViewById(R.id.AMap) != null) {
                    amapMarkers(d.current()).forEach((name, m) -> icons.put(name,
                            m.getOptions().getIcon().getBitmap().getPixel(0, 0)));
                } else {
                    googleMarkers(d).forEach((name, v) -> icons.put(name,
                            ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getPixel(0, 0)));
                }
                // The screen's simple name is the failure message, so a mismatch names the screen
                // that drew the wrong icon.
                assertEquals(screen.getSimpleName(), expected, icons);
            }
        }
    }

    /** Saving the state (home, another app) leaves each AMap screen open. */
    @Test
    public void amapScreensStayOpenWhenTheirStateIsSaved() {
        // Only the AMap screens are covered; the Google screens are not built here.
        for (Class<? extends Activity> screen : List.of(NewOverlayActovity.class, NewOverlayAMapActivity.class,
                BokaiwulianOverlayActivity.class, BokaiwulianOverlayAMapActivity.class)) {
            // setup() runs create, start and resume, then pause and stop lead into
            // saveInstanceState, as when the user leaves the app.
            ActivityController<? extends Activity> a = Robolectric.buildActivity(screen).setup().pause().stop()
                    .saveInstanceState(new Bundle());
            // isFinishing stays false only if the screen did not finish itself while its state was
            // being saved.
            assertFalse(screen.getSimpleName(), a.get().isFinishing());
            // Each controller is destroyed before the next screen is built, so one screen's map
            // does not outlive its loop pass.
            a.destroy();
        }
    }

    /** A location grant that comes after the Google map is ready starts location. */
    @Test
    public void googleMapLocationStartsOnALaterGrant() {
        PlayServices.present = true;
        for (String[] account : new String[][]{{"13800138001", "cloud123"}, {"gwadmin", "gate123"}}) {
            // Denied again for each account, because the previous pass granted them.
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            AppDriver d = openMap(account[0], account[1]);
            // Answers the pending permission request with a grant after the Google map is already
            // ready.
            d.permission(true);
            Activity map = d.current();
            // mMap and mMyLocationEnabled are read by reflection from the screen and its map
            // object; location must be enabled on the map after the late grant.
            assertTrue(map.getClass().getSimpleName(), (Boolean) field(field(map, "mMap"), "mMyLocationEnabled"));
            // A non-null mGoogleApiClient shows that the screen built its location client once the
            // grant arrived.
            assertNotNull(field(map, "mGoogleApiClient"));
        }
    }

    /** After the gateway's Google screen was on top, the cloud one shows each device once and its window works. */
    @Test
    public void googleMapScreenComesBackWhole() throws Exception {
        PlayServices.present = true;
        AppDriver d = openMap("13800138001", "cloud123");
        // The gateway's Google screen is put on top of the cloud one and then left, so the cloud
        // screen must come back with its own map intact.
        d.start("BokaiwulianOverlayGoogleMapActivity");
        d.back();
        ViewGroup map = (ViewGroup) d.view("google_map");
        int drawn = 0;
        for (int i = 0; i < map.getChildCount(); i++) {
            drawn += map.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        // Three is the cloud account's device count; more ImageView children would mean markers
        // were added again when the screen came back.
        assertEquals(3, drawn);
        googleMarkers(d).get("AC-SH-003").performClick();
        d.view("tv_entname").performClick();
        d.settle(300);
        assertEquals("AC-SH-003", ((TextView) d.view("device_title")).getText().toString());
    }

    /** The sheet's three buttons: the app's toast when it is missing, its route to the device when installed. */
    @Test
    public void navigationSheetOpensInstalledMapAppsOnly() {
        AppDriver d = openMap("13800138001", "cloud123");
        // Without the zh qualifier the cloud account opens NewOverlayAMapActivity, not the
        // NewOverlayActovity seen in chineseAMapScreen.
        assertTrue(d.current() instanceof NewOverlayAMapActivity);
        View window = tapAMap(d.current(), amapMarkers(d.current()).get("CNC-SH-001"));
        window.findViewById(R.id.map_device_map).performClick();
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        // buttons, missing and routes are parallel arrays: index 0 is Baidu, 1 is Amap, 2 is
        // Tencent.
        int[] buttons = {R.id.baidu_map, R.id.gaode_map, R.id.tencent_map};
        String[] missing = {"Baidu Maps is not installed", "Amap is not installed", "Tencent Maps is not installed"};
        String[] routes = {"baidumap://map/direction?destination=latlng:31.2304,121.4737|name:CNC-SH-001"
                + "&coord_type=gcj02&mode=driving",
                "amapuri://route/plan/?sourceApplication=net.ralvalix.connect&dlat=31.2304&dlon=121.4737"
                        + "&dname=CNC-SH-001&dev=0&t=0",
                "qqmap://map/routeplan?type=drive&to=CNC-SH-001&tocoord=31.2304,121.4737"
                        + "&referer=net.ralvalix.connect"};
        for (int i = 0; i < 3; i++) {
            sheet.findViewById(buttons[i]).performClick();
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
        }
        // None of the three clicks may have launched anything while their apps were missing.
        assertNull(d.lastExternal());
        install("com.baidu.BaiduMap");
        install("com.autonavi.minimap");
        install("com.tencent.map");
        // The same sheet is reused; once the apps are installed, each button must launch its own
        // scheme's route to the device, including its coordinates and name.
        for (int i = 0; i < 3; i++) {
            sheet.findViewById(buttons[i]).performClick();
            d.settle(100);
            assertEquals("android.intent.action.VIEW " + routes[i], d.lastExternal());
        }
    }

    private static AppDriver login(String user, String password) {
        AppDriver d = new AppDriver();
        d.launch(NewLoginActivity.class);
        d.logIn(user, password);
        return d;
    }

    /** Logs in and taps "device_local" in the main screen's drawer. */
    private static AppDriver openMap(String user, String password) {
        // Returns on the map screen that the main screen's drawer opened; which screen that is
        // depends on the account and on PlayServices.present.
        AppDriver d = login(user, password);
        d.click("device_local");
        return d;
    }

    /**
     * A PackageInfo carrying only the package name is all that is registered for an app to count
     * as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Decodes the drawable resource and returns its top-left pixel, the same pixel the marker
     * icons are compared on.
     */
    private static int pixel(int drawable) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable)
                .getPixel(0, 0);
    }

    /**
     * The markers the real AMap (6.9.4) holds, by device name. It draws nothing under Robolectric, so
     * they are read from its delegate: AMap.a (AMapDelegateImp) .b (MapOverlayImageView) .f.
     */
    private static Map<String, Marker> amapMarkers(Activity screen) {
        // The chain of private fields a, b and f is read by reflection, because the map's own API
        // offers no marker list here.
        AMap map = ((MapView) screen.findViewById(R.id.AMap)).getMap();
        Map<String, Marker> markers = new LinkedHashMap<>();
        // Each element is cast to IMarker and wrapped in a public Marker, so the tests can read
        // its snippet and options.
        for (Object delegate : (List<?>) field(field(field(map, "a"), "b"), "f")) {
            Marker m = new Marker((IMarker) delegate);
            // The snippet must be device JSON with a deviceName; a marker with any other snippet
            // makes this parse or lookup fail.
            markers.put(JSON.parseObject(m.getSnippet()).getString("deviceName"), m);
        }
        return markers;
    }

    /**
     * A tap on an AMap marker as the map makes it: its marker click listener (AMapDelegateImp.u),
     * then the info window adapter (InfoWindowDelegate AMapDelegateImp.K .a) builds the window.
     */
    private static View tapAMap(Activity screen, Marker marker) {
        // The click listener runs first, so the screen records the tapped marker before its info
        // window is built, as on a real tap.
        Object delegate = field(((MapView) screen.findViewById(R.id.AMap)).getMap(), "a");
        ((AMap.OnMarkerClickListener) field(delegate, "u")).onMarkerClick(marker);
        // The InfoWindowAdapter is read from the field chain K then a; getInfoWindow returns the
        // view the tests query.
        return ((AMap.InfoWindowAdapter) field(field(delegate, "K"), "a")).getInfoWindow(marker);
    }

    /** The Google map stand-in draws each marker as an image; tapping one shows its info window. */
    private static Map<String, View> googleMarkers(AppDriver d) {
        // Only ImageView children count as markers; any other children of the map view are
        // skipped.
        ViewGroup map = (ViewGroup) d.view("google_map");
        Map<String, View> markers = new LinkedHashMap<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            View marker = map.getChildAt(i);
            if (marker instanceof ImageView) {
                // Clicking shows that marker's info window, and the window's name line is the only
                // way to tell which device the marker belongs to.
                marker.performClick();
                String name = ((TextView) d.view("tv_entname")).getText().toString();
                // The name follows the last double space: "Name:   GW-SZ-102" has three spaces,
                // lastIndexOf finds the last two, and +2 lands on "G"; the Chinese label with two
                // spaces works the same way.
                markers.put(name.substring(name.lastIndexOf("  ") + 2), marker);
            }
        }
        return markers;
    }

    /**
     * Joins the texts of four fixed views with '|', e.g. "Name:   X|Status:   Online|Model:
     * M|Alarm:   Alarm"; a window missing any of them throws.
     */
    private static String texts(View window) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.tv_entname, R.id.tv_checkdept, R.id.tv_checkuser, R.id.tv_checktime}) {
            sb.append(sb.length() == 0 ? "" : "|").append(((TextView) window.findViewById(id)).getText());
        }
        return sb.toString();
    }

    /**
     * Only fields declared on the object's exact class are found, not inherited ones; reflection
     * failures are rethrown unchecked so callers need no throws clause.
     */
    private static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
