/*
 * Opens a device from a main screen and checks the pages its three WebView tabs load, how alerts
 * from those pages are handled, and what a failed main-frame load does. The helpers find the
 * WebView currently shown inside device_fl_pager, read its last loaded URL from the Robolectric
 * shadow, and call the chrome or WebView client directly, as the page would. alertOf fetches a
 * page straight from the server to learn the exact alert text that page uses. Login and card taps
 * are borrowed from MainScreensTest.
 */
package net.ralvalix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appserver.AppServer;
import net.ralvalix.connect.activity.DeviceActivity;
import net.ralvalix.connect.activity.NewLoginActivity;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.host.AppDriver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** DeviceActivity with the real-time, control and history pages of one device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {

    /**
     * Assigned in setUp; its url() is the prefix every expected page URL starts with.
     */
    private AppServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = AppDriver.pointAppAtServer();
    }

    @Test
    public void aDeviceOpensWithItsThreePagesForEachServerKind() {
        // Each row gives a user, a password, the server's page path prefix, and the first device
        // in the first tab.
        String[][] kinds = {
                {"13800138001", "cloud123", "/bokaiyun-api/page/app/", "CNC-SH-001"},
                {"gwadmin", "gate123", "/gateway/page/v1/app/", "GW-SZ-101"}};
        for (String[] kind : kinds) {
            AppDriver d = MainScreensTest.login(kind[0], kind[1]);
            Class<?> list = d.current().getClass();
            // Tab 0, position 0 is the first Online card, which opens DeviceActivity for that
            // device.
            MainScreensTest.tap(d, 0, 0);
            assertEquals(kind[3], ((TextView) d.view("device_title")).getText().toString());
            // The query carries the device name and the current global token, so any token change
            // shows up in the URLs.
            String query = "?deviceName=" + kind[3] + "&token=" + GlobalContants.token;
            assertEquals(server.url() + kind[2] + "realTimeInfoEn" + query, shownUrl(d)); // English pages
            d.click("device_tab_control");
            assertEquals(server.url() + kind[2] + "controlEn" + query, shownUrl(d));
            d.click("device_tab_history");
            assertEquals(server.url() + kind[2] + "historyEn" + query, shownUrl(d));
            d.back();
            // Back from the device screen must land on the same list screen the device was opened
            // from.
            assertEquals(list, d.current().getClass());
        }
    }

    /** The server's page for an ended session alerts pager_account_error; other alerts are only shown. */
    @Test
    public void aPageAlertingAnAccountErrorLeadsToTheLoginScreen() throws Exception {
        AppDriver d = MainScreensTest.login("gwadmin", "gate123");
        // Set after login but before the device opens, so the device pages are requested with a
        // token the server rejects.
        GlobalContants.token = "ended-on-the-server";
        MainScreensTest.tap(d, 0, 0);
        d.click("device_tab_control");
        // The control page is fetched directly to read the alert text; it must equal
        // pager_account_error for the rest of the test to hold.
        String alert = alertOf(shownUrl(d));
        assertEquals(app.getString(R.string.pager_account_error), alert);

        // Any other message only shows a dialog with that text, and the device screen stays open.
        alert(d, "Value written");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Value written", shadowOf(dialog).getMessage().toString());
        assertEquals(DeviceActivity.class, d.current().getClass());

        // The account-error text is shown as a toast, moves to the login screen, and empties the
        // global device list.
        alert(d, alert);
        assertEquals(alert, ShadowToast.getTextOfLatestToast());
        assertEquals(NewLoginActivity.class, d.current().getClass());
        assertEquals("", GlobalContants.deviceJSON);
    }

    /** The control page's own request failing shows the error and keeps its WebView for a reload. */
    @Test
    public void aFailedControlPageKeepsItsWebView() {
        AppDriver d = MainScreensTest.login("gwadmin", "gate123");
        MainScreensTest.tap(d, 0, 0);
        d.click("device_tab_control");
        WebView page = shownPage(d);
        // A proxy request that answers true to isForMainFrame and null to every other method, so
        // the error counts as the page's own load failing.
        WebResourceRequest request = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> "isForMainFrame".equals(m.getName()) ? true : null);
        // The error argument is null; only the request's main-frame flag is relied on.
        shadowOf(page).getWebViewClient().onReceivedError(page, request, null);
        assertEquals(app.getString(R.string.pager_server_error), ShadowToast.getTextOfLatestToast());
        // The WebView must not be destroyed, so the same view can reload the page.
        assertFalse(shadowOf(page).wasDestroyCalled());
    }

    private static WebView shownPage(AppDriver d) {
        ViewGroup pager = (ViewGroup) d.view("device_fl_pager");
        // Takes the first child of the pager's first child, assuming the shown page is at index 0
        // and holds its WebView first.
        return (WebView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
    }

    private static String shownUrl(AppDriver d) {
        return shadowOf(shownPage(d)).getLastLoadedUrl();
    }

    /** What the page's script would do in a browser: alert(message), handled by the page's chrome client. */
    private static void alert(AppDriver d, String message) {
        WebView page = shownPage(d);
        boolean[] confirmed = {false};
        // The listener only records that confirm was called; the test needs no other effect from
        // the result.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, shadowOf(page).getLastLoadedUrl(), message, result));
        if (!confirmed[0]) {
            d.dialog(true);
        }
        d.settle(600);
        assertTrue(confirmed[0]);
    }

    /** The text the page at url passes to alert(). */
    private static String alertOf(String url) throws Exception {
        // NO_PROXY sends the request straight to the local server, with no system proxy in
        // between.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        try (InputStream in = c.getInputStream()) {
            // Takes the first alert("...") call whose text holds no double quote; assertTrue fails
            // the test when the page has none.
            Matcher m = Pattern.compile("alert\\(\"([^\"]*)\"\\)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }
}
