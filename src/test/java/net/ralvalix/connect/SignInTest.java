/*
 * Runs sign-in flows end to end against the AppServer: first launch through the guide, later
 * starts with a saved, bad or absent token, cloud and gateway logins, try-out, the application
 * form and password retrieval by mailed captcha. It also checks the preference and URL helpers
 * those flows rely on. setUp gives every test a fresh server and reset globals, and each test
 * drives screens through its own AppDriver. waitFor steps the main looper by hand where the
 * driver's settling would run a countdown past the point under test.
 */
package net.ralvalix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import net.ralvalix.connect.activity.MainMaterialActivity;
import net.ralvalix.connect.activity.NewLoginActivity;
import net.ralvalix.connect.activity.RegistertActivity;
import net.ralvalix.connect.activity.RetrievePasswordActivity;
import net.ralvalix.connect.base.BuildConfig;
import net.ralvalix.connect.bokaiwulian.BokaiwulianMainMaterialActivity;
import net.ralvalix.connect.global.GlobalContants;
import net.ralvalix.connect.host.AppDriver;
import net.ralvalix.connect.util.PrefUtils;
import net.ralvalix.connect.util.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Launch, log in, try out, apply and retrieve a password against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Kept so a test can hold its monitor or read the captcha it mailed.
     */
    private AppServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the server's own data and first-start
        // globals.
        server = AppDriver.pointAppAtServer();
    }

    @Test
    public void launchShowsGuideThenLoginAndLaterStartsTheAdAndTheSavedServerKind() throws Exception {
        AppDriver d = new AppDriver();
        d.launch(MainActivity.class);
        assertEquals(GuideActivity.class, d.current().getClass());
        d.click("guide_start");
        d.logIn("gwadmin", "gate123");
        assertEquals(BokaiwulianMainMaterialActivity.class, d.current().getClass());

        // a later start of the app: only the saved token is left. Stepped here, as the driver would
        // run the ad's countdown out before the skip could be clicked.
        GlobalContants.token = null;
        GlobalContants.deviceJSON = "";
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor rather than settle, because the skip layout must be tapped while its countdown
        // still runs.
        waitFor(() -> splash.layoutSkip.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        // Skip(1) to Skip(3) all pass, since the seconds left depend on how long waitFor took.
        assertTrue(splash.tvSecond.getText().toString().matches("Skip\\([1-3]\\)"));
        splash.layoutSkip.performClick();
        // The skip tap only records the next intent; launching it through the driver puts that
        // screen on the driver's stack.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        d.launch(BokaiwulianMainMaterialActivity.class, next);
        assertTrue(d.screen().contains("GW-SZ-101"));

        // An unknown saved token must send a start back to login, with the server's message as the
        // toast.
        PrefUtils.setString(ctx, "bokaiyun", "bokaiyun_tocken", "no-such-token");
        d.launch(MainActivity.class);
        assertEquals(NewLoginActivity.class, d.current().getClass());
        // the server's own message: the app asks userInfo, cloud login and getEmailCaptcha without "En"
        assertEquals("账号异常，请重新登录", ShadowToast.getTextOfLatestToast());
        // The value nono equals the default MainActivity reads with, so this start is treated like
        // one with nothing saved.
        PrefUtils.setString(ctx, "bokaiyun", "bokaiyun_tocken", "nono"); // as logging out leaves it
        d.launch(MainActivity.class);
        assertEquals(NewLoginActivity.class, d.current().getClass());
    }

    @Test
    public void autoLoginWaitsForAUserInfoReplySlowerThanTheSplash() throws Exception {
        AppDriver d = new AppDriver();
        d.launch(NewLoginActivity.class);
        d.logIn("gwadmin", "gate123");
        // With the guide marked as shown, the start does not stop at the guide screen.
        PrefUtils.setBoolean(ctx, "is_user_guide_showed", true);
        GlobalContants.token = null;
        MainActivity splash;
        // Holding the server's monitor for 2500 ms, 500 ms past the splash's 2 s, delays the
        // reply; the splash must then still show its skip layout and not finish.
        synchronized (server) { // the stand-in answers only after the splash's 2 s
            splash = Robolectric.buildActivity(MainActivity.class).setup().get();
            Thread.sleep(2500);
        }
        waitFor(() -> splash.layoutSkip.getVisibility() == View.VISIBLE);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void loginOpensTheMainScreenOfTheAccountKind() {
        AppDriver d = new AppDriver();
        d.launch(NewLoginActivity.class);
        d.type("new_login_user", "13800138001");
        d.type("new_login_password", "cloud123");
        d.click("new_login_btnLogin");
        // The first tap leaves the agreement unticked, so the toast comes from the check that runs
        // before any request.
        assertEquals("Please read and accept the user and privacy agreement first", ShadowToast.getTextOfLatestToast());
        d.click("new_login_checkBox");
        d.type("new_login_password", "wrong1");
        d.click("new_login_btnLogin");
        // A wrong password is refused by the server, and its own message is shown unchanged.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        d.type("new_login_password", "cloud123");
        d.click("new_login_btnLogin");
        assertEquals(MainMaterialActivity.class, d.current().getClass());
        assertTrue(d.screen().contains("CNC-SH-001"));

        d.launch(NewLoginActivity.class);
        // logIn ticks the agreement only when it is unticked, so the same helper works on a fresh
        // login screen.
        d.logIn("13900139002", "gate123"); // a gateway account's phone: the cloud answers 40010
        assertEquals(BokaiwulianMainMaterialActivity.class, d.current().getClass());
        assertTrue(d.screen().contains("GW-SZ-101"));
    }

    @Test
    public void tryOutOpensTheGatewayScreenWithTheTrialDevices() {
        // Pins the generated id to that literal, so a resource change that renumbers it fails
        // here, before the click below is tried.
        assertEquals(2131296518, R.id.new_login_try_out); // the raw id of NewLoginActivity's @Event
        AppDriver d = new AppDriver();
        d.launch(NewLoginActivity.class);
        d.click("new_login_try_out");
        assertEquals(BokaiwulianMainMaterialActivity.class, d.current().getClass());
        assertTrue(d.screen().contains("GW-SZ-101"));
    }

    @Test
    public void applyWithAGoodFormShowsTheServerMessageAndOpensLogin() {
        AppDriver d = new AppDriver();
        d.launch(RegistertActivity.class);
        d.type("register_company", "Acme & Co");
        d.type("register_name", "Li Lei");
        d.type("register_email", "li.lei@example.com");
        d.type("register_mobile", "+8613912345678");
        // A full form with an ampersand in the company and a plus-prefixed phone passes the client
        // checks; the toast is the server's reply, and the app then opens login.
        d.click("registert_btn");
        assertEquals("Your application has been submitted, we will contact you soon", ShadowToast.getTextOfLatestToast());
        assertEquals(NewLoginActivity.class, d.current().getClass());
    }

    @Test
    public void retrievePasswordByMailedCaptchaThenLogInWithTheNewOne() throws Exception {
        AppDriver d = new AppDriver();
        d.launch(RetrievePasswordActivity.class);
        d.type("retrieve_email", "cloud.user@example.com");
        TextView getCaptcha = (TextView) d.view("retrieve_get_captcha");
        String label = getCaptcha.getText().toString();
        // Tapped directly rather than through click, so the driver's settle does not run the
        // countdown to its end before it is checked.
        getCaptcha.performClick(); // the driver would run the whole countdown, so step it here
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码已发送到您的邮箱", ShadowToast.getTextOfLatestToast());
        // During the countdown the label shows seconds, such as 59s, and the button is disabled.
        assertTrue(getCaptcha.getText().toString().matches("\\d+s"));
        assertFalse(getCaptcha.isEnabled());
        // 61 s of looper time outlasts the countdown, after which the first label and the enabled
        // state come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(label, getCaptcha.getText().toString());
        assertTrue(getCaptcha.isEnabled());

        String captcha = server.captchaMailedTo("cloud.user@example.com");
        // Adding one and wrapping to six digits makes the code differ from the mailed one: 123456
        // gives 123457, and 999999 gives 000000.
        d.type("retrieve_captcha", String.format("%06d", (Integer.parseInt(captcha) + 1) % 1000000));
        // The password holds characters that mean something in URLs and forms, so this checks that
        // they reach the server intact.
        d.type("retrieve_password", "new&pa+ss#1");
        d.click("retrieve_btn");
        assertEquals("The captcha is wrong or no longer valid", ShadowToast.getTextOfLatestToast()); // checked by the server
        d.type("retrieve_captcha", captcha);
        d.click("retrieve_btn");
        assertEquals("Password reset, please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals(NewLoginActivity.class, d.current().getClass());
        // After a reset, the login screen comes prefilled with the account's phone and the new
        // password, so logging in needs only the agreement tick.
        assertEquals("13800138001", ((TextView) d.view("new_login_user")).getText().toString());
        assertEquals("new&pa+ss#1", ((TextView) d.view("new_login_password")).getText().toString());
        d.click("new_login_checkBox");
        d.click("new_login_btnLogin");
        assertEquals(MainMaterialActivity.class, d.current().getClass());
    }

    @Test
    public void prefUtilsThreeArgumentMethodsUseTheBokaiyunFile() {
        // The four-argument setter names its file; the three-argument getter must read the same
        // bokaiyun file.
        PrefUtils.setString(ctx, "bokaiyun", "bokaiyun_tocken", "t1"); // as the logins write it
        assertEquals("t1", PrefUtils.getString(ctx, "bokaiyun_tocken", "nono")); // as MainActivity reads it
        PrefUtils.setString(ctx, "user_mobile", "13800138001");
        assertEquals("13800138001", ctx.getSharedPreferences("bokaiyun", Context.MODE_PRIVATE).getString("user_mobile", null));
        // A value written to another file stays invisible to the three-argument getter, which
        // returns its default.
        PrefUtils.setString(ctx, "other", "server_type", "bokaiwulian");
        assertEquals("nono", PrefUtils.getString(ctx, "server_type", "nono"));
    }

    @Test
    @Config(qualifiers = "zh") // Chinese paths: English ones add "En"
    public void stringUtilsChoosesServerAndPathsByTheSavedServerKind() {
        // With nothing saved, the cloud server and the /api/app paths are used; the gateway kind
        // switches the server and puts v1 into every path, and saving bokaiyun switches back.
        String cloud = BuildConfig.APP_SERVER;
        assertEquals(cloud + "/api/app/queryDevice", StringUtils.getServe(ctx) + StringUtils.getQueryDevice(ctx));
        PrefUtils.setString(ctx, "bokaiyun", "server_type", "bokaiwulian");
        assertEquals(BuildConfig.BOKAIWULIAN_APP_SERVER + "/api/v1/app/queryDevice", StringUtils.getServe(ctx) + StringUtils.getQueryDevice(ctx));
        assertEquals("/api/v1/app/addFun", StringUtils.getAddFun(ctx));
        assertEquals("/page/v1/app/realTimeInfo", StringUtils.getDisplayDeviece(ctx));
        assertEquals("/page/v1/app/control", StringUtils.getDisplayControl(ctx));
        assertEquals("/page/v1/app/history", StringUtils.getDisplayHistory(ctx));
        PrefUtils.setString(ctx, "bokaiyun", "server_type", "bokaiyun");
        assertEquals(cloud + "/api/app/addFun", StringUtils.getServe(ctx) + StringUtils.getAddFun(ctx));
        assertEquals("/page/app/realTimeInfo", StringUtils.getDisplayDeviece(ctx));
        assertEquals("/page/app/control", StringUtils.getDisplayControl(ctx));
        assertEquals("/page/app/history", StringUtils.getDisplayHistory(ctx));
    }

    @Test
    public void phoneAndEmailChecks() {
        // Accepted here: eleven digits starting with 1. Rejected: letters, ten digits, and a
        // leading 2.
        assertTrue(StringUtils.checkPhone("13800138001"));
        assertFalse(StringUtils.checkPhone("gwadmin"));
        assertFalse(StringUtils.checkPhone("1380013800"));
        assertFalse(StringUtils.checkPhone("23800138001"));
        assertTrue(StringUtils.checkEmail("cloud.user@example.com"));
        assertFalse(StringUtils.checkEmail("cloud.user@example"));
        assertFalse(StringUtils.checkEmail("cloud user@example.com"));
        // International numbers may start with a plus or a zero; a hyphen or a space makes the
        // check fail.
        assertTrue(StringUtils.checkInternationalPhone("+8613912345678"));
        assertTrue(StringUtils.checkInternationalPhone("02112345678"));
        assertFalse(StringUtils.checkInternationalPhone("12-34"));
        assertFalse(StringUtils.checkInternationalPhone("+86 139"));
    }

    @Test
    public void applyChecksItsFieldsInOrderEachWithItsOwnToast() {
        AppDriver d = new AppDriver();
        d.launch(RegistertActivity.class);
        // Each row holds a field id, the text to type and the toast expected on the next tap. The
        // first row types nothing, and each later row fills one more field, so the next check is
        // reached; the e-mail field comes twice, first malformed, then valid.
        String[][] steps = {
                {null, null, "Company name must not be empty"},
                {"register_company", "Acme", "Name must not be empty"},
                {"register_name", "Li Lei", "E-mail must not be empty"},
                {"register_email", "li.lei@", "Invalid e-mail address"},
                {"register_email", "li.lei@example.com", "Phone number must not be empty"},
                {"register_mobile", "12-34", "Invalid phone number"}};
        for (String[] step : steps) {
            if (step[0] != null) {
                d.type(step[0], step[1]);
            }
            d.click("registert_btn");
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // Every tap failed a check, so the form never left its own screen.
        assertEquals(RegistertActivity.class, d.current().getClass());
    }


    /** Runs the main looper in small steps of real and app time until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms real sleep plus 20 ms of looper time, about 10 s of each,
        // before the final assert fails. Sleeping lets background requests answer, and idling runs
        // the main-thread callbacks they post.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }
}
