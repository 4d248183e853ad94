// Stand-in for the tab strip MaterialViewPager.getPagerTitleStrip() returns (com.astuetz.PagerSlidingTabStrip in the library).
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page, showing the adapter's page title; a tap selects that page. The titles are read
 * again when setViewPager is called, when the pager gets another adapter and when the adapter
 * notifies a change.
 */
public class TabTitleStrip extends HorizontalScrollView {

    private final LinearLayout mTabs;
    private ViewPager mPager;
    private PagerAdapter mAdapter;

    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshTitles();
        }
    };

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    private final ViewPager.OnAdapterChangeListener mAdapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            watchAdapter(newAdapter);
            refreshTitles();
        }
    };

    public TabTitleStrip(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (mPager != pager) {
            if (mPager != null) {
                mPager.removeOnPageChangeListener(mPageListener);
                mPager.removeOnAdapterChangeListener(mAdapterChangeListener);
            }
            mPager = pager;
            mPager.addOnPageChangeListener(mPageListener);
            mPager.addOnAdapterChangeListener(mAdapterChangeListener);
        }
        // A pager without an adapter gives an empty strip here, while PagerSlidingTabStrip throws
        // IllegalStateException from setViewPager.
        watchAdapter(pager.getAdapter());
        refreshTitles();
    }

    private void watchAdapter(PagerAdapter adapter) {
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mAdapterObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mAdapterObserver);
        }
    }

    private void refreshTitles() {
        mTabs.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            CharSequence title = mAdapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(page);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selectTab(mPager.getCurrentItem());
    }

    /**
     * Only alpha and selected state mark the current tab; the library also draws an indicator line
     * under it and scrolls the strip to keep it in view.
     */
    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            View tab = mTabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
    }
}
