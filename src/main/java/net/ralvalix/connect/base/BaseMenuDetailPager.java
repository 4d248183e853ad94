/*
 * Base for menu detail pages: the constructor stores the activity and builds mRootView through the
 * subclass's initViews, and initData is an optional later hook.
 */
package net.ralvalix.connect.base;

import android.app.Activity;
import android.view.View;

/**
 * 菜单对应页面的基类
 */
public abstract class BaseMenuDetailPager {
	public Activity mActivity;
	public View mRootView;// 页面的布局

	public BaseMenuDetailPager(Activity activity) {
		mActivity = activity;
		mRootView = initViews();
	}

	/**
	 * 抽象方法，强制子类实现.初始化布局文件,由子类实现
	 * 
	 * @return 页面的根布局
	 */
	public abstract View initViews();

	/**
	 * 初始化数据,可不实现
	 */
	public void initData() {

	}
}
