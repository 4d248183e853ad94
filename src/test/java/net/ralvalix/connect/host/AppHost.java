package net.ralvalix.connect.host;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.ralvalix.connect.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start of the app (run by Start): hosts the app under Robolectric against the server stand-in,
 * launches MainActivity (or the activity named by -Dstart.activity) and then reads lines from standard
 * input, printing the screen after each:
 * click ID, type ID TEXT, item ID N, menu ID, submit TEXT, dialog positive|negative, back, start ACTIVITY,
 * permission allow|deny (answers the system's permission dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        System.out.println("app server stand-in: " + AppDriver.pointAppAtServer().url());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's shared storage
        AppDriver driver = new AppDriver();
        String first = System.getProperty("start.activity", "");
        if (first.isEmpty()) {
            driver.launch(MainActivity.class);
        } else {
            driver.start(first);
        }
        driver.settle(1500);
        System.out.print(driver.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // With a limit of 3, everything after the ID stays in w[2], so "type note hello world"
            // types "hello world". A verb given without its ID throws
            // ArrayIndexOutOfBoundsException, which the catch below reports.
            String[] w = line.split(" ", 3);
            try {
                switch (w[0]) {
                    case "click":
                        if (!driver.click(w[1])) {
                            System.out.println(w[1] + " is disabled: the tap does nothing");
                        }
                        break;
                    case "type": driver.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "item": driver.item(w[1], Integer.parseInt(w[2])); break;
                    case "menu": driver.menu(w[1]); break;
                    // The text is the whole rest of the line after "submit " (7 characters),
                    // spaces and all. A bare "submit" throws and is reported as failed.
                    case "submit": driver.submit(line.substring(7)); break;
                    case "dialog": driver.dialog("positive".equals(w[1])); break;
                    case "back": driver.back(); break;
                    case "start": driver.start(w[1]); break;
                    case "permission": driver.permission("allow".equals(w[1])); break;
                    // continue skips the screen dump, since nothing was sent to the app.
                    default: System.out.println("unknown line: " + line); continue;
                }
            } catch (Exception | AssertionError e) {
                System.out.println("failed: " + e);
            }
            System.out.print(driver.screen());
        }
    }
}
