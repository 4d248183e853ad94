/*
 * Shows a device screen with a sliding left menu. onCreate removes the title bar, sets the layout,
 * lets xUtils inject the buttons and click handlers, then configures the menu and fills both panes
 * with fragments. The fragments are added under fixed tags so they can be found later, as
 * getLeftMenuFragment does. SectionPagerAdapter maps two pager positions to a list fragment and a
 * recycler fragment.
 */
package net.ralvalix.connect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import net.ralvalix.connect.fragment.LeftMenuFragment;
import net.ralvalix.connect.fragment.ListViewFragment;
import net.ralvalix.connect.fragment.RecyclerViewFragment;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;


public class PullToRefreshActivity extends SlidingFragmentActivity {


    private static final String FRAGMENT_LEFT_MENU = "fragment_left_menu";
    private static final String DEVICE_FRAGMENT_CONTENT = "device_fl_content";
    @ViewInject(R.id.device_btn_menu)
    private ImageButton btnMenu;

    @ViewInject(R.id.device_btn_close)
    private ImageButton btnClose;

    @Event(R.id.device_btn_close)
    private void onClick(View v) {
        Toast.makeText(this, "点击啦！", Toast.LENGTH_SHORT).show();
        this.finish();
    }

    //打开菜单的点击事件点击事件
    @Event(R.id.device_btn_menu)
    private void onClickMenu(View v) {
        // toggle opens the menu when it is closed and closes it when it is open.
        getSlidingMenu().toggle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.activity_pull_to_refresh);
        // Injection runs after setContentView so the annotated buttons and @Event handlers can
        // find their views.
        x.view().inject(this);

        setBehindContentView(R.layout.left_menu); // 设置左侧滑菜单

        SlidingMenu menu = getSlidingMenu();
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); // 设置划动模式,全屏还是边缘
        menu.setFadeEnabled(true); // 设置是否启用淡入淡出效果
        menu.setFadeDegree(0.35F); //设置淡入淡出的偏移量
        // The behind offset is the part of the content left visible while the menu is open:
        // 200/420 of the screen width, so a 1080 px screen gives 1080*200/420 = 514 px after
        // integer division and the menu covers the other 566 px.
        menu.setBehindOffset(getWindowManager().getDefaultDisplay().getWidth() * 200 / 420); // 设置SlidingMenu菜单的宽度

        // 初始化Fragment
        initFragment();
    }

    // 获取左侧菜单Fragment
    public LeftMenuFragment getLeftMenuFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Returns null until the transaction from initFragment has run, because commit only
        // schedules it.
        return (LeftMenuFragment) fm.findFragmentByTag(FRAGMENT_LEFT_MENU);
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace rather than add, so recreating the activity puts one fresh fragment in each
        // container instead of stacking them.
        ft.replace(R.id.fl_left_menu, new LeftMenuFragment(), FRAGMENT_LEFT_MENU);  //设置LeftMenuFragment
        ft.replace(R.id.device_fl_content, new ListViewFragment(), DEVICE_FRAGMENT_CONTENT);
        ft.commit();
    }


    /**
     * Position 0 gives the list fragment and every other position the recycler one; getCount fixes
     * the pages at 2, so only positions 0 and 1 occur.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new ListViewFragment();
                default:
                    return new RecyclerViewFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "ListView";
                default:
                    return "RecyclerView";
            }
        }
    }
}
