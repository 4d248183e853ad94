/*
 * Robolectric tests run with the zh qualifier. One checks the manifest's application class and the
 * splash background of MainActivity. The other checks that the language saved through Store
 * decides the login screen's text and locale when the activity is created.
 */
package net.ralvalix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import net.ralvalix.connect.activity.NewLoginActivity;
import net.ralvalix.connect.base.MyApplication;
import net.ralvalix.connect.base.Store;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class AppStartTest {

    @Test
    public void mainActivityStartsFromTheManifestWithTheSplashLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // create and start run enough of the lifecycle for the layout to be set; the background is
        // identified by the resource id it was created from.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().get();
        View root = activity.findViewById(R.id.rl_root);
        assertEquals(R.drawable.new_spy_2, shadowOf(root.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theSavedLanguageIsAppliedBeforeTheLayoutIsInflated() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A language is saved before each new activity is built, so the saved value, not the zh
        // qualifier, drives the resources: en gives English text, and zh_CN and zh_TW map to the
        // simplified and traditional Chinese locales.
        Store.setLanguageLocal(ctx, "en");
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).create().get();
        assertEquals("Try it out", ((TextView) login.findViewById(R.id.new_login_try_out)).getText().toString());
        Store.setLanguageLocal(ctx, "zh_CN");
        login = Robolectric.buildActivity(NewLoginActivity.class).create().get();
        assertEquals(Locale.SIMPLIFIED_CHINESE, login.getResources().getConfiguration().locale);
        Store.setLanguageLocal(ctx, "zh_TW");
        login = Robolectric.buildActivity(NewLoginActivity.class).create().get();
        assertEquals(Locale.TRADITIONAL_CHINESE, login.getResources().getConfiguration().locale);
    }
}
