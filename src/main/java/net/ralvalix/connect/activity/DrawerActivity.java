/*
 * Base activity for screens with a side drawer. A subclass sets its layout, which must contain
 * drawer_layout, and may pass a Toolbar to setSupportActionBar. onPostCreate then ties an
 * ActionBarDrawerToggle to the drawer, with or without that toolbar. onOptionsItemSelected passes
 * the home button to the toggle first.
 */
package net.ralvalix.connect.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.ralvalix.connect.R;

/**
 * 带侧滑菜单的 Activity 基类：布局中的 drawer_layout 由标题栏左上角的按钮打开和关闭
 */
public class DrawerActivity extends AppCompatActivity {

    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;

    /**
     * Stores the toolbar so onPostCreate can attach the toggle to it. A subclass that never calls
     * this gets the toggle form without a toolbar.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        mToolbar = toolbar;
    }

    /**
     * Runs once, after the subclass's onCreate has set the layout and the support action bar.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The layout must contain drawer_layout; otherwise mDrawer is null and addDrawerListener
        // below throws.
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mToolbar != null) {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, 0, 0);
        } else {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, 0, 0);
        }
        // The toggle has to listen to the drawer so its indicator follows drawer slides, opens and
        // closes.
        mDrawer.addDrawerListener(mDrawerToggle);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Runs last, after the listener and action bar are set up, so the indicator matches the
        // drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // mDrawerToggle is null until onPostCreate has run. A home-button tap handled by the
        // toggle is consumed; every other item falls through to the superclass.
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }
}
