/*
 * Robolectric tests that drive the about screen through AppDriver against an AppServer. Each test
 * logs in, opens the about screen from the drawer, and checks the rows, the push toggle, the
 * update download, the server setting, the browser links or the version check. setUp calls
 * pointAppAtServer before each test and keeps the returned server, so tests can read its port or
 * set the version it reports. Later steps depend on the screen state that earlier clicks leave
 * behind.
 */
package net.ralvalix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.io.File;
import java.util.Arrays;

import appserver.AppServer;
import net.ralvalix.connect.activity.NewLoginActivity;
import net.ralvalix.connect.base.BuildConfig;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.host.AppDriver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The about screen, opened from the main screen's drawer after a login. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    private AppServer server;
    private final AppDriver d = new AppDriver();

    @Before
    public void setUp() {
        server = AppDriver.pointAppAtServer();
    }

    /** Logs in on the login screen (opened first unless a screen is up) and opens "about" in the drawer. */
    private void openAbout(String user, String password) {
        // The login screen is launched only when no activity is current, so a test that started
        // from another screen logs in from there.
        if (d.current() == null) {
            d.launch(NewLoginActivity.class);
        }
        d.logIn(user, password);
        reopenAbout();
    }

    private void reopenAbout() {
        d.click("about");
    }

    private String row(String id) {
        // Each row is a container view whose value text sits in the child item_view_desc.
        return ((TextView) d.view(id).findViewById(R.id.item_view_desc)).getText().toString();
    }

    private static String pushStatus() {
        final String[] status = new String[1];
        // Reads the state directly from the push service; the result stays null unless the
        // callback runs before this method returns, so it must answer synchronously under test.
        PushServiceFactory.getCloudPushService().checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                status[0] = response;
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                status[0] = errorCode;
            }
        });
        return status[0];
    }

    @Test
    public void rowsShowTheAccountAndTheAppVersion() {
        openAbout("13800138001", "cloud123");
        assertEquals("华东精密机械有限公司", row("about_company_name"));
        assertEquals("张伟", row("about_username"));
        assertEquals("ak-c1-huadong", row("about_appkey"));
        assertEquals("13800138001", row("about_mobile"));
        assertEquals("1.0", row("about_version"));
    }

    @Test
    public void pushRowShowsTheServiceStateAndATapTurnsItOff() {
        openAbout("13800138001", "cloud123");
        // One tap changes both the row text and the service state, and pushStatus confirms the
        // service is off.
        assertEquals("On", row("about_alarm"));
        d.click("about_alarm");
        assertEquals("Off", row("about_alarm"));
        assertEquals("Push notifications turned off", ShadowToast.getTextOfLatestToast());
        assertEquals("off", pushStatus());
    }

    @Test
    public void updateAsksForStorageDownloadsAndRejectsAFileNotSignedLikeTheApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openAbout("gwadmin", "gate123");
        d.click("about_version");
        // Accepting the update dialog leads to the storage permission request handled below.
        d.dialog(true);
        // AndPermission's own screen asks for the storage permission; the user grants it.
        Activity asking = d.current();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The permission is granted in the shadow application first, and then the result callback
        // is delivered by hand, because Robolectric does not answer permission requests on its
        // own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // settle(1000) lets the download finish before the dialog and toasts are checked.
        d.settle(1000);

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading…", shadowOf(progress).getMessage().toString());
        // The progress dialog showed that message and has closed after the download.
        assertFalse(progress.isShowing());
        assertTrue(ShadowToast.showedToast("Download complete"));
        // The stand-in's update.apk is no APK signed like this app: deleted, not installed.
        assertEquals("Download failed or the package is invalid", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AutoUpdate2.apk").exists());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", d.lastExternal()); // no installer after it
    }

    @Test
    public void serverSettingAcceptsOnlyAReachableServer() {
        // The test starts from MainActivity and its guide, so openAbout skips its own launch and
        // logs in from the current screen.
        d.launch(MainActivity.class);
        d.click("guide_start");
        openAbout("gwadmin", "gate123");
        d.click("about_server_setting");
        d.click("tv_cancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        d.click("about_server_setting");
        // With an address that cannot be reached, the check fails, a toast says so, and the
        // confirm button is enabled again for another try.
        d.type("about_server_url", "http://127.0.0.1:1");
        d.click("tv_agree");
        assertEquals("Cannot reach this server", ShadowToast.getTextOfLatestToast());
        assertTrue(d.view("tv_agree").isEnabled());

        String reachable = "http://localhost:" + server.port();
        d.type("about_server_url", reachable);
        d.click("tv_agree");
        assertEquals("Server set, you will be asked to log in again", ShadowToast.getTextOfLatestToast());
        // Waits 3500 ms, then checks that the new address is stored in GlobalContants and
        // BuildConfig and that the login screen is current.
        d.settle(3500);
        assertEquals(reachable, GlobalContants.serverurl);
        // The gateway server address is the entered base followed by /gateway.
        assertEquals(reachable + "/gateway", BuildConfig.BOKAIWULIAN_APP_SERVER);
        assertTrue(d.current() instanceof NewLoginActivity);
    }

    @Test
    public void siteAndHelpRowsOpenTheBrowser() {
        openAbout("gwadmin", "gate123");
        d.click("about_bokaiyun");
        assertEquals("android.intent.action.VIEW https://www.company.example/", d.lastExternal());
        d.click("about_help");
        assertEquals("android.intent.action.VIEW https://company.example/e/tool/feedback/?bid=2", d.lastExternal());
    }

    @Test
    public void versionCheckOffersOnlyAStrictlyNewerVersion() {
        // Code 1 is not newer than the installed build, so the latest-version toast appears; code
        // 2 opens a dialog titled with 1.1.0 and showing the server's notes.
        server.setVersion(1, "1.0");
        openAbout("13800138001", "cloud123");
        d.click("about_version");
        assertEquals("You already have the latest version", ShadowToast.getTextOfLatestToast());

        server.setVersion(2, "1.1.0");
        d.click("about_version");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New version: 1.1.0", shadowOf(dialog).getTitle().toString());
        assertEquals("1. 设备地图显示告警设备\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());
        // Declining the dialog shows the cancelled toast.
        d.dialog(false);
        assertEquals("Update cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushRowReadsTheServiceOnEachOpeningAndATapTurnsItOn() {
        // Push is turned off, the screen is closed with back and opened again, so the row must
        // read the service anew and show Off.
        openAbout("13800138001", "cloud123");
        d.click("about_alarm");
        d.back();
        reopenAbout();
        assertEquals("Off", row("about_alarm"));
        d.click("about_alarm");
        assertEquals("On", row("about_alarm"));
        assertEquals("Push notifications turned on", ShadowToast.getTextOfLatestToast());
        assertEquals("on", pushStatus());
    }
}
