/*
 * Robolectric tests for two screens: the share-test splash with its countdown and downloaded
 * image, and the pull-to-refresh device list reached after a gateway login. setUp calls
 * AppDriver.pointAppAtServer and keeps the server, so the proxy port can be checked against it.
 */
package net.ralvalix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;
import net.ralvalix.connect.activity.NewLoginActivity;
import net.ralvalix.connect.activity.ShareTestActivict;
import net.ralvalix.connect.bokaiwulian.BokaiwulianMainMaterialActivity;
import net.ralvalix.connect.fragment.BaseRefreshFragment;
import net.ralvalix.connect.host.AppDriver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share-test and pull-to-refresh screens. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

    private AppServer server;
    private final AppDriver d = new AppDriver();

    @Before
    public void setUp() {
        server = AppDriver.pointAppAtServer();
    }

    @Test
    public void shareTestShowsTheStandInsImageAndCountsDownToTheJumpText() {
        // The image's fixed plain-http address goes through this proxy to the stand-in, never out.
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        assertEquals(String.valueOf(server.port()), System.getProperty("http.proxyPort"));
        ShareTestActivict screen = Robolectric.buildActivity(ShareTestActivict.class).setup().get();
        List<String> seconds = new ArrayList<>();
        // Samples the label four times, advancing the main looper's clock by one second between
        // samples, so the list holds one value per second.
        for (int i = 0; i < 4; i++) {
            seconds.add(screen.tvSecond.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The first tick comes just after the start, with a little less than 3 s left.
        assertEquals(Arrays.asList("Skip(2)", "Skip(1)", "Skip(0)", "Enter"), seconds);
        // settle(500) lets the image load finish before the test checks that a bitmap was set.
        d.settle(500);
        assertTrue(screen.imageView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void pullToRefreshListsTheDevicesWithMenuPullAndClose() throws Exception {
        d.launch(NewLoginActivity.class);
        d.logIn("gwadmin", "gate123");
        d.start("PullToRefreshActivity");
        ListView list = (ListView) d.view("list_view");
        // The gateway account's list has seven devices; the first two differ in connection state,
        // and therefore in icon.
        assertEquals(7, list.getAdapter().getCount());
        assertDevice(list.getChildAt(0), "设备名称：GW-SZ-101", "连接状态：true", R.mipmap.connect2);
        assertDevice(list.getChildAt(1), "设备名称：GW-SZ-102", "连接状态：false", R.mipmap.disconnect2);

        // The menu button toggles the left menu: the first tap shows the company name, and the
        // second hides the menu again.
        d.click("device_btn_menu");
        assertEquals("深圳智联环境科技有限公司", ((TextView) d.view("left_menu_company")).getText().toString());
        d.click("device_btn_menu");
        assertFalse(d.current().findViewById(R.id.fl_left_menu).isShown());

        ViewGroup pull = (ViewGroup) d.view("pull_to_refresh");
        View spinner = pull.getChildAt(0); // the refreshing indicator above the list
        // A downward drag from 20 to 400 shows the indicator; after REFRESH_DELAY of looper time
        // it is gone again.
        drag(pull, 20, 60, 400);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseRefreshFragment.REFRESH_DELAY));
        assertEquals(View.GONE, spinner.getVisibility());

        d.click("device_btn_close");
        // Close returns to the gateway main activity.
        assertTrue(d.current() instanceof BokaiwulianMainMaterialActivity);
    }

    /**
     * Checks a row's name text, its state text and the resource id its icon was created from.
     */
    private static void assertDevice(View row, String name, String state, int icon) {
        assertEquals(name, ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(state, ((TextView) row.findViewById(R.id.device_age)).getText().toString());
        ImageView image = (ImageView) row.findViewById(R.id.decie_image_photo);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** A finger down at the first y, moved through the others and lifted at the last. */
    private static void drag(View view, float... ys) {
        // All events share one down time, stay at x = 100 and are 50 ms apart: drag(view, 20, 60,
        // 400) sends down at 20, moves at 60 and 400, and up at 400 at 150 ms.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + ys.length * 50, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }
}
