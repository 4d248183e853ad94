/*
 * Exercises the server set-up screen, the login screen with its try-use button, and OkHttpUtil
 * against the test server. ServerSetActivity checks the authorization code and the address, saves
 * them to preferences, then offers a dialog that leads to LoginActivity. setUpConnector writes the
 * same two preferences, so the login tests can skip the set-up screen. NOTHING_LISTENS is a
 * loopback address on port 1, which the tests expect to fail, used for the unreachable-server
 * paths.
 */
package net.ralvalix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import appserver.AppServer;
import net.ralvalix.connect.activity.MainMaterialActivity;
import net.ralvalix.connect.activity.ServerSetActivity;
import net.ralvalix.connect.host.AppDriver;
import net.ralvalix.connect.thingWorxClass.User;
import net.ralvalix.connect.util.OkHttpUtil;
import net.ralvalix.connect.util.PrefUtils;
import net.ralvalix.connect.util.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The legacy ThingWorx connector's server set-up, login and try use against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LegacyConnectorTest {

    private static final String NOTHING_LISTENS = "http://127.0.0.1:1";

    private AppServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = AppDriver.pointAppAtServer();
    }

    @Test
    public void serverSetChecksAddressAndCodeSavesThemAndTriesUse() {
        AppDriver d = new AppDriver();
        d.launch(ServerSetActivity.class);
        // With nothing entered, the code is checked first and rejected as empty.
        d.click("Sever_Login");
        assertEquals("Authorization code must not be empty", ShadowToast.getTextOfLatestToast());
        d.type("ThingWorx_IP", server.url());
        // A valid address with a wrong code is rejected before any reachability error.
        d.type("Sever_IP", "WRONG1");
        d.click("Sever_Login");
        assertEquals("Invalid authorization code", ShadowToast.getTextOfLatestToast());
        // The right code with an address where the connection fails gives the unreachable message.
        d.type("ThingWorx_IP", NOTHING_LISTENS);
        d.type("Sever_IP", "BK2024");
        d.click("Sever_Login");
        assertEquals("Wrong server address or server unreachable", ShadowToast.getTextOfLatestToast());
        d.type("ThingWorx_IP", server.url());
        d.click("Sever_Login");
        // Only a checked address and code lead on, and confirming the dialog opens LoginActivity.
        d.dialog(true);
        assertEquals(LoginActivity.class, d.current().getClass());

        d.launch(ServerSetActivity.class);
        // Reopening the set-up screen shows the saved address and code, which proves they were
        // stored.
        assertEquals(server.url(), text(d, "ThingWorx_IP"));
        assertEquals("BK2024", text(d, "Sever_IP"));
        d.click("Try_Login");
        assertEquals(MainMaterialActivity.class, d.current().getClass());
        assertTrue(d.screen().contains("GW-SZ-101"));
    }

    @Test
    public void loginOpensTheMainScreenWithTheUsersDevicesAndKeepsTheUser() {
        setUpConnector();
        AppDriver d = new AppDriver();
        d.launch(LoginActivity.class);
        d.type("login_user", "twuser");
        // A wrong password is reported as an account without devices, not as a wrong password.
        d.type("login_password", "wrong1");
        d.click("login_btnLogin");
        assertEquals("This account has no devices", ShadowToast.getTextOfLatestToast());
        d.type("login_password", "tw12345");
        d.click("login_btnLogin");
        assertEquals(MainMaterialActivity.class, d.current().getClass());
        assertTrue(d.screen().contains("CNC-SH-001"));

        // the user is kept three times Base64-encoded; read back as MainActivity does
        byte[] saved = PrefUtils.getString(ctx, "userBokaiyun", "no").getBytes();
        for (int i = 0; i < 3; i++) {
            saved = Base64.decode(saved, Base64.DEFAULT);
        }
        // The decoded bytes are JSON for a User, and the name and password must match what was
        // typed.
        User user = JSON.parseObject(StringUtils.toString(saved), User.class);
        assertEquals("twuser", user.getUserName());
        assertEquals("tw12345", user.getPassword());

        d.launch(LoginActivity.class); // a space and a slash stay in their path segment
        d.type("login_user", "tw user");
        // The password contains a space and a slash, and login must still reach the main screen.
        d.type("login_password", "tw 12/34");
        d.click("login_btnLogin");
        assertEquals(MainMaterialActivity.class, d.current().getClass());
    }

    @Test
    public void loginTryUseOpensTheMainScreenWithTheTrialDevices() {
        setUpConnector();
        AppDriver d = new AppDriver();
        d.launch(LoginActivity.class);
        d.click("bt_try_user");
        assertEquals(MainMaterialActivity.class, d.current().getClass());
        assertTrue(d.screen().contains("GW-SZ-101"));

        // After the server withdraws the trial, try-use must show the server's own message and
        // stay on the login screen.
        server.withdrawTrial();
        d.launch(LoginActivity.class);
        d.click("bt_try_user");
        assertEquals("暂无试用账号", ShadowToast.getTextOfLatestToast()); // the server's message
        assertEquals(LoginActivity.class, d.current().getClass());
    }

    @Test
    public void okHttpUtilAnswersErrorWhenTheRequestFails() {
        // A successful request returns the response body, here JSON with "flag":"success".
        assertTrue(OkHttpUtil.getFromServer(server.url(), "/bokaiyun/index").contains("\"flag\":\"success\""));
        // A failed connection, an address without a scheme, and a 404 all return the same "ERROR"
        // string instead of throwing.
        assertEquals("ERROR", OkHttpUtil.getFromServer(NOTHING_LISTENS, "/bokaiyun/index"));
        assertEquals("ERROR", OkHttpUtil.getFromServer("127.0.0.1:" + server.port(), "/bokaiyun/index")); // no scheme
        assertEquals("ERROR", OkHttpUtil.getFromServer(server.url(), "/bokaiyun/nothing")); // 404
    }

    /** As ServerSetActivity saves a checked address and code. */
    private void setUpConnector() {
        // These are the two keys, spelled as they stand, that hold the server address and
        // authorization code the login screen reads.
        PrefUtils.setString(ctx, "serverIP", server.url());
        PrefUtils.setString(ctx, "tockenNmae", "BK2024");
    }

    private static String text(AppDriver d, String id) {
        return ((TextView) d.view(id)).getText().toString();
    }
}
