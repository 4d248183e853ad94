package net.ralvalix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import net.ralvalix.connect.base.MyApplication;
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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().get();
        View root = activity.findViewById(R.id.rl_root);
        assertEquals(R.drawable.new_spy_2, shadowOf(root.getBackground()).getCreatedFromResId());
    }
}
