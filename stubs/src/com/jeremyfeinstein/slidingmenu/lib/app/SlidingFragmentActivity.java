// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window shows a SlidingMenu: setContentView puts the layout in as the
 * content ("above"), setBehindContentView puts in the menu ("behind"). Window features must be
 * requested before setContentView, as usual.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;
    private View mBehindView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
        if (mSlidingMenu.getParent() == null) {
            super.setContentView(mSlidingMenu);
        }
    }

    /**
     * Optional here; the library throws from onPostCreate when onCreate sets no menu view.
     */
    public void setBehindContentView(int layoutResID) {
        mBehindView = getLayoutInflater().inflate(layoutResID, mSlidingMenu, false);
        mSlidingMenu.setMenu(mBehindView);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * Looks in the window first, then in the menu (which may not be in the window yet).
     */
    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && mBehindView != null) {
            view = mBehindView.findViewById(id);
        }
        return view;
    }
}
