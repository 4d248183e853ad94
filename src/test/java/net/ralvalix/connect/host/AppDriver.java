/*
 * Drives the app's activities inside Robolectric as a phone user would. A static AppServer is
 * started and wired into the app's server settings and the JVM's HTTP proxy, while each instance
 * keeps its own stack of activity controllers. Every action ends in settle, which runs the main
 * looper in real-time steps, lets follow start the activities the app asked for and drop finished
 * ones, and waits until no app thread is busy. view, screen and topDialog all read the top of that
 * stack, so actions apply to the activity the user would see.
 */
package net.ralvalix.connect.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import appserver.AppServer;
import net.ralvalix.connect.base.BuildConfig;
import net.ralvalix.connect.global.GlobalContants;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app inside Robolectric as a person on a phone would: starts activities, follows the
 * activities they start, clicks, types and reads the screen. Used by the start (AppHost) and the tests.
 */
public class AppDriver {

    /** The intent of the system's permission dialog, which the driver answers itself. */
    private static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Shared by all drivers, and replaced rather than reused on each pointAppAtServer call.
     */
    private static AppServer server;

    /** The app server stand-in of the current test or start. */
    public static AppServer server() {
        return server;
    }

    /**
     * Starts a fresh server stand-in (its data as in its file), points the app's own server settings and
     * the JVM's http proxy at it, and resets the app's in-memory globals to their first-start values.
     */
    public static AppServer pointAppAtServer() {
        // A previous server is stopped first, so only one runs at a time.
        if (server != null) {
            server.stop();
        }
        server = AppServer.start(0);
        AppServer s = server;
        String url = s.url();
        GlobalContants.serverurl = url;
        // The cloud and gateway base URLs point at one server and differ only in their path
        // prefix.
        BuildConfig.APP_SERVER = url + "/bokaiyun-api";
        BuildConfig.BOKAIWULIAN_APP_SERVER = url + "/gateway";
        BuildConfig.SST_VERSION_SERVER = url + "/gateway";
        // These standard Java networking properties make plain HTTP requests opened through the
        // JVM go via the server's port on the loopback address as their proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        // These are static fields that outlive one test's activities, so they are reset here.
        GlobalContants.token = null;
        GlobalContants.deviceJSON = "";
        GlobalContants.companyName = "";
        GlobalContants.mobile = "";
        GlobalContants.isTryUse = false;
        return s;
    }

    /**
     * Controllers from bottom to top; the last one is the activity on screen.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Action and data of started intents that no class of the app handles, newest last.
     */
    private final List<String> external = new ArrayList<>();
    /**
     * Activities left only paused beneath a translucent one; follow resumes them instead of
     * restarting them.
     */
    private final Set<Activity> pausedOnly = new HashSet<>();
    /**
     * The request already answered, compared by identity so that permissionAsked does not report
     * it again.
     */
    private ShadowActivity.PermissionsRequest answered;

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // Pushed on top of whatever is showing, so a launch in the middle of a flow keeps the
        // activities beneath on the stack.
        push(controller);
        // A 1200 ms minimum gives splash delays and first requests time to run before the caller
        // looks.
        settle(1200);
        return (T) controller.get();
    }

    /**
     * Shows a new activity on top: the one beneath pauses, and stops unless the new one is translucent
     * (as AndPermission's is), in which case it stays started behind it, as on a phone.
     */
    private void push(ActivityController<? extends Activity> controller) {
        Activity top = current();
        // A finishing top is not paused, because follow drops it anyway.
        ActivityController<? extends Activity> beneath = top == null || top.isFinishing() ? null
                : stack.get(stack.size() - 1).pause();
        stack.add(controller);
        // The activity beneath is paused before the new one is created and stopped only
        // afterwards, matching the order a device uses.
        controller.setup();
        if (beneath == null) {
            return;
        }
        // Read from the new activity after setup, so the theme it actually uses decides.
        TypedArray theme = controller.get().getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowIsTranslucent});
        if (theme.getBoolean(0, false)) {
            pausedOnly.add(beneath.get());
        } else {
            beneath.stop();
        }
        // recycle hands the TypedArray back, so it must not be read afterwards.
        theme.recycle();
    }

    /** Runs the main looper along real time for at least minMs, until the app is quiet. */
    public void settle(long minMs) {
        // quietSince moves forward whenever the screen changes or another thread is busy, and the
        // loop ends only once minMs has passed with 300 ms of quiet. Example: with settle(600) and
        // a countdown ticking each second, a task is always under 1500 ms away, so the loop
        // returns after 2000 ms of quiet rather than 300.
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (true) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean changed = follow();
            long now = System.currentTimeMillis();
            if (changed) {
                quietSince = now;
            }
            // A time of zero means nothing is scheduled, which counts as no timer due.
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            boolean dueSoon = next != 0 && next - SystemClock.uptimeMillis() < 1500;
            if (busy()) {
                quietSince = now;
            }
            // a timer due soon is waited for up to 2 s, so a running countdown can still be seen and tapped
            if (now - start >= minMs && now - quietSince >= 300 && (!dueSoon || now - quietSince >= 2000)) {
                return;
            }
            // A hard cap of 15 s of real time keeps endless timers or polling from hanging the
            // run.
            if (now - start > 15000) {
                return;
            }
        }
    }

    /** True while another thread runs the app's code or one of its requests. */
    private static boolean busy() {
        // Each thread's frames come innermost first, so its current wait is seen before its
        // callers.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                String c = frame.getClassName();
                if (c.equals("java.lang.ref.ReferenceQueue")
                        || c.equals("java.util.concurrent.ThreadPoolExecutor") && frame.getMethodName().equals("getTask")) {
                    break; // an idle pool thread (e.g. Glide's) or reference cleaner waits for work, runs none
                }
                // Any frame of the app, of xUtils' HTTP layer or of Glide's loading means work is
                // in progress whose result may still reach the screen.
                if (c.startsWith("net.ralvalix.connect.") || c.startsWith("org.xutils.http.")
                        || c.startsWith("com.bumptech.glide.load.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the activities the app asked for and drops finished ones; true when the screen changed. */
    private boolean follow() {
        boolean changed = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Drains every intent recorded since the last call, pushing activities in the order they
        // were started.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = resolve(next);
            if (cls == null) {
                // Kept as the action plus any data, which lastExternal returns and screen reports.
                external.add(next.getAction() + (next.getData() != null ? " " + next.getData() : ""));
                continue;
            }
            push(Robolectric.buildActivity(cls, next));
            changed = true;
        }
        // Walks from the top down, so removing an entry does not shift the ones still to visit.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                // The steps run in turn, and the first one that throws ends the chain.
                try {
                    c.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already paused or destroyed
                }
                // Only a finished top uncovers the activity beneath; a finished lower entry is
                // just dropped.
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                    // An activity that was only paused needs resume alone; a stopped one restarts
                    // and starts first, as on a device.
                    if (pausedOnly.remove(back.get())) {
                        back.resume();
                    } else {
                        back.restart().start().resume();
                    }
                }
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) {
        // Implicit intents have no component and are treated as external.
        ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        try {
            // The class is not checked to be an Activity; any class found by that name is
            // returned.
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The last intent that no activity of the app handles (browser, map app, installer, home). */
    public String lastExternal() {
        return external.isEmpty() ? null : external.get(external.size() - 1);
    }

    public View view(String idName) {
        Activity a = current();
        // An unknown name gives id 0, which ends in the AssertionError below.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        // Lookup order is visible views first, then views in a closed drawer, then the top dialog.
        View v = id == 0 ? null : findVisible(a.getWindow().getDecorView(), id);
        if (v == null && id != 0) {
            v = openDrawerHolding(a.getWindow().getDecorView().findViewById(id));
        }
        Dialog d = topDialog();
        if (v == null && d != null && id != 0) {
            v = d.findViewById(id);
        }
        if (v == null) {
            throw new AssertionError("no view " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    /** A view in a closed drawer: the user swipes the drawer open first. */
    private View openDrawerHolding(View v) {
        // The ancestor that is a direct child of a DrawerLayout is the drawer to open; a null v
        // returns null at once.
        for (View p = v; p != null && p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof android.support.v4.widget.DrawerLayout) {
                ((android.support.v4.widget.DrawerLayout) p.getParent()).openDrawer(p, false);
                // A short settle lets the opened drawer lay out before the view is used.
                settle(300);
                return v;
            }
        }
        return null;
    }

    private static View findVisible(View root, int id) {
        // A view whose id matches is returned even when it is hidden itself; only hidden groups
        // are not searched.
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findVisible(g.getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Logs in on the login screen on top: user and password typed, the agreement ticked, "log in" tapped. */
    public void logIn(String user, String password) {
        type("new_login_user", user);
        type("new_login_password", password);
        // A tap toggles the box, so it is tapped only when it is not yet ticked.
        if (!((Checkable) view("new_login_checkBox")).isChecked()) {
            click("new_login_checkBox");
        }
        click("new_login_btnLogin");
    }

    /** Taps a view; a disabled view ignores the tap (false). */
    public boolean click(String idName) {
        View v = view(idName);
        // A refused tap does not settle, so the screen is left as it was.
        if (!v.isEnabled()) {
            return false;
        }
        // Sets the static lastClickTime of xUtils' event handler to 0 before each tap, so no
        // earlier tap's time is left in it.
        resetClickGuard();
        v.performClick();
        settle(600);
        return true;
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        // A short settle lets text watchers and any work they post run.
        settle(100);
    }

    public void item(String idName, int position) {
        View v = view(idName);
        resetClickGuard();
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // The position also indexes the list's current children, so that row must already be
            // laid out.
            list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        } else {
            RecyclerView recycler = (RecyclerView) v;
            // Scrolling, then measuring and laying out at a fixed 1080 by 4000 px, binds a holder
            // for the position so it can be found and tapped.
            recycler.scrollToPosition(position);
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 4000);
            recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        settle(600);
    }

    public void menu(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        Toolbar toolbar = findToolbar(a.getWindow().getDecorView());
        // A toolbar menu item goes through onOptionsItemSelected; otherwise Robolectric clicks the
        // id in the options menu.
        MenuItem item = toolbar == null ? null : toolbar.getMenu().findItem(id);
        if (item != null) {
            a.onOptionsItemSelected(item);
        } else {
            shadowOf(a).clickMenuItem(id);
        }
        settle(600);
    }

    /** Types text into the toolbar's search view and submits it. */
    public void submit(String text) {
        Activity a = current();
        Toolbar toolbar = findToolbar(a.getWindow().getDecorView());
        MenuItem search = null;
        // There is no break, so the last item holding a SearchView wins.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            if (toolbar.getMenu().getItem(i).getActionView() instanceof SearchView) {
                search = toolbar.getMenu().getItem(i);
            }
        }
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(text, true);
        settle(800);
    }

    private static Toolbar findToolbar(View root) {
        if (root instanceof Toolbar) {
            return (Toolbar) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                Toolbar t = findToolbar(g.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public void dialog(boolean positive) {
        Dialog d = topDialog();
        if (d == null) {
            throw new AssertionError("no dialog on " + current().getClass().getSimpleName());
        }
        int which = positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
        // Support and framework AlertDialogs are separate classes, so each is cast to its own
        // type.
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        settle(600);
    }

    /** The back key: a dialog first, then an open search, then the activity's own key handling. */
    public void back() {
        Activity a = current();
        Dialog d = topDialog();
        Toolbar toolbar = findToolbar(a.getWindow().getDecorView());
        if (d != null) {
            d.onBackPressed();
        } else if (toolbar != null && toolbar.hasExpandedActionView()) {
            toolbar.collapseActionView();
        } else {
            // The non-short-circuit | sends the up event even when the down event was handled, as
            // a real key press delivers both.
            boolean handled = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                    | a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Falls back to onBackPressed only when neither event was handled and the activity is
            // not already finishing.
            if (!handled && !a.isFinishing()) {
                a.onBackPressed();
            }
        }
        settle(600);
    }

    /** The latest dialog showing in the top activity's window; another activity's dialog is behind it. */
    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest shown first, so a later dialog wins over one beneath it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            // A dialog's context can wrap the activity; unwrapping finds the activity the dialog
            // belongs to.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (shown.get(i).isShowing() && c == current()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The runtime permission request the system dialog shows now, or null. */
    public ShadowActivity.PermissionsRequest permissionAsked() {
        Activity a = current();
        ShadowActivity.PermissionsRequest request = a == null ? null : shadowOf(a).getLastRequestedPermission();
        // A request already answered yields null until the app makes a new one.
        return request == answered ? null : request;
    }

    /**
     * Answers the system's permission dialog as the user would: allow grants the permissions to the app;
     * deny is a first "Deny" (not "don't ask again"), so the app may ask again with its rationale.
     */
    public void permission(boolean allow) {
        ShadowActivity.PermissionsRequest request = permissionAsked();
        if (request == null) {
            throw new AssertionError("no permission asked");
        }
        // Set before the callback runs, so a request the app makes from inside the callback counts
        // as new.
        answered = request;
        Application app = RuntimeEnvironment.getApplication();
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
            // Setting the rationale makes shouldShowRequestPermissionRationale report true, as
            // after a first deny.
            for (String p : request.requestedPermissions) {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
            }
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Every requested permission gets the same result, and the callback is called directly on
        // the top activity.
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle(600);
    }

    /** Starts an activity of the app by its simple or full class name, as another app would. */
    public void start(String name) throws ClassNotFoundException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (android.content.pm.ActivityInfo info : activities()) {
            // Matches a full name or a trailing simple name; the first manifest entry that matches
            // is launched.
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                launch(Class.forName(info.name).asSubclass(Activity.class));
                return;
            }
        }
        throw new ClassNotFoundException(name + " is not an activity of " + pkg);
    }

    private static android.content.pm.ActivityInfo[] activities() {
        Context ctx = RuntimeEnvironment.getApplication();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    android.content.pm.PackageManager.GET_ACTIVITIES).activities;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void resetClickGuard() {
        try {
            // This works on a static field by reflection, and if the class or field is absent the
            // IllegalStateException fails the action at once.
            Class<?> handler = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler");
            Field f = handler.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible views, by id, as the screen shows them. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        // The first line is the activity's simple name; each line after it is an id or a dash,
        // then any text.
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        if (a != null) {
            dump(a.getWindow().getDecorView(), sb, "  ");
        }
        Dialog d = a == null ? null : topDialog();
        if (d != null) {
            sb.append("dialog:\n");
            dump(d.getWindow().getDecorView(), sb, "  ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append("toast: ").append(toast).append('\n');
        }
        ShadowActivity.PermissionsRequest asked = permissionAsked();
        if (asked != null) {
            sb.append("permission asked: ").append(String.join(", ", asked.requestedPermissions)).append('\n');
        }
        // The permission dialog's own intent is left out, since the driver answers that dialog
        // itself.
        if (lastExternal() != null && !lastExternal().equals(PERMISSION_DIALOG)) {
            sb.append("opened outside the app: ").append(lastExternal()).append('\n');
        }
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb, String indent) {
        // A hidden view and everything under it are skipped, so only what the user sees is listed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = null;
        if (v.getId() != View.NO_ID) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = String.valueOf(v.getId());
            }
        }
        String text = null;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            text = ((TextView) v).getText().toString().replace('\n', ' ');
            if (v instanceof Checkable) {
                text += ((Checkable) v).isChecked() ? " [x]" : " [ ]";
            }
        } else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            text = "web " + shadowOf((WebView) v).getLastLoadedUrl();
        }
        // A view with neither id nor text prints nothing, but its children are still walked; the
        // indent never grows, so the list stays flat.
        if (id != null || text != null) {
            sb.append(indent).append(id == null ? "-" : id);
            if (text != null) {
                sb.append(": ").append(text);
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), sb, indent);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
