/*
 * Shown on first launch: tapping the start button stores a preferences flag saying the guide was
 * seen, then opens MainActivity and closes this screen.
 */
package net.ralvalix.connect;

import android.content.Intent;
import android.view.View;

import net.ralvalix.connect.base.BaseActivity;
import net.ralvalix.connect.util.PrefUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 引导页：首次启动时显示，点击开始后记录引导已显示，再回到 MainActivity 继续启动流程
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

    @Event(R.id.guide_start)
    private void onClickStart(View view) {
        PrefUtils.setBoolean(this, "is_user_guide_showed", true);
        startActivity(new Intent(GuideActivity.this, MainActivity.class));
        // Finishing takes the guide off the back stack, so Back from MainActivity does not land
        // here again.
        finish();
    }
}
