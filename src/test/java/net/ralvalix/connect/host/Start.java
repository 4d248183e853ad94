/*
 * Runs AppHost through JUnitCore as a plain program, passing the optional first activity in the
 * start.activity system property, and exits with 0 only when that test succeeded.
 */
package net.ralvalix.connect.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the app under Robolectric (see AppHost); an optional argument names the first activity. */
public class Start {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.activity", args[0]);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
