/*
 * Base for the device detail pages. The constructor creates an empty FrameLayout and uses it as
 * the page's root. Subclasses fill that container in initData, which the hosting activity calls
 * when the page is first shown.
 */
package net.ralvalix.connect.base;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 设备详情页面的基类：根布局就是 flContent，子类在 initData 中向其中添加内容
 */
public class BasePager {
    public Activity mActivity;
    public View mRootView;// 页面的布局
    public FrameLayout flContent;// 内容容器

    /**
     * Builds the root here without calling any overridable method: subclass fields are not yet
     * initialised while this constructor runs.
     */
    public BasePager(Activity activity) {
        mActivity = activity;
        flContent = new FrameLayout(activity);
        // mRootView and flContent are the same object, so anything a subclass adds to flContent is
        // what DeviceActivity puts on screen.
        mRootView = flContent;
    }

    /**
     * 初始化数据，第一次显示页面时调用
     */
    public void initData() {

    }
}
