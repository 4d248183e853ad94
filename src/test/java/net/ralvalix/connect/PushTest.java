/*
 * Checks that a push with the receive action reaches the message service the app's manifest
 * declares, and that the service logs it under the MyMessageIntentService tag. It also checks that
 * nothing more is logged once push is turned off on the about screen. deliver resolves the
 * service, starts it and drains its worker looper; message builds a message-type push; logged
 * reads the logged lines back in order.
 */
package net.ralvalix.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ralvalix.connect.activity.NewAboutActivity;
import net.ralvalix.connect.host.AppDriver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Pushes reach MyMessageIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** As the push channel delivers: to the app's service that the manifest declares for the action. */
    private static void deliver(Intent push) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the package limits resolution to this app's own services, so resolveService
        // returns the one its manifest declares for the action.
        push.setPackage(app.getPackageName());
        String service = app.getPackageManager().resolveService(push, 0).serviceInfo.name;
        // The class is loaded by the resolved name, so the test follows whatever service the
        // manifest names; startCommand hands it the push intent.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), push).create().startCommand(0, 1);
        // The service handles the intent on its own worker looper, so the log line exists only
        // after that looper is idled; dead threads from earlier deliveries are skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().startsWith("IntentService[") && looper.getThread().isAlive()) {
                shadowOf(looper).idle(); // the IntentService's worker
            }
        }
    }

    private static Intent message(String title, String content) {
        return new Intent(AliyunMessageIntentService.ACTION_RECEIVE).putExtra("type", "message")
                .putExtra("title", title).putExtra("content", content);
    }

    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyMessageIntentService")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void messagesAndNotificationsReachTheirCallbacksUntilPushIsTurnedOff() throws Exception {
        deliver(message("Alarm", "AC-SH-003 overheated"));
        // A notification carries its text under summary rather than content, and is logged with
        // its own wording.
        deliver(new Intent(AliyunMessageIntentService.ACTION_RECEIVE).putExtra("type", "notification")
                .putExtra("title", "Device offline").putExtra("summary", "CNC-SH-002"));
        assertEquals(Arrays.asList("Message received: Alarm, content:AC-SH-003 overheated",
                "Notification received: Device offline, summary:CNC-SH-002"), logged());

        AppDriver d = new AppDriver();
        d.launch(NewAboutActivity.class);
        d.click("about_alarm"); // push off
        // With push off, this delivery must add no line, so the count stays at the two from
        // before.
        deliver(message("Alarm", "BOILER-SH-005 overheated"));
        assertEquals(2, logged().size());
    }
}
