// Stand-in for the MaterialViewPager library's com.github.florent37.materialviewpager.MaterialViewPager.
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.florent37.materialviewpager.header.HeaderDesign;

/**
 * A column of: header image, Toolbar, tab strip with the page titles, ViewPager. The header shows
 * the listener's design for the current page and changes with the page.
 */
public class MaterialViewPager extends FrameLayout {

    public interface Listener {
        HeaderDesign getHeaderDesign(int page);
    }

    /**
     * The header keeps this fixed height and never moves as a page's list scrolls, unlike the
     * library, where it collapses with the scroll.
     */
    private static final int HEADER_HEIGHT_DP = 120;
    private static final int STRIP_HEIGHT_DP = 48;

    private ImageView mHeader;
    private Toolbar mToolbar;
    private TabTitleStrip mTitleStrip;
    private ViewPager mViewPager;
    private Listener mListener;

    public MaterialViewPager(Context context) {
        super(context);
        init(context);
    }

    /**
     * The attributes go only to FrameLayout, so the library's own attributes, such as the header
     * layout or logo, are ignored here.
     */
    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        mHeader = new ImageView(context);
        mHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);
        column.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(HEADER_HEIGHT_DP * density)));

        mToolbar = new Toolbar(context);
        column.addView(mToolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mTitleStrip = new TabTitleStrip(context);
        column.addView(mTitleStrip, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(STRIP_HEIGHT_DP * density)));

        mViewPager = new ViewPager(context);
        // Fragment pager adapters put their pages into the container with this id.
        mViewPager.setId(generateViewId());
        column.addView(mViewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                applyHeader(position);
            }
        });

        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public TabTitleStrip getPagerTitleStrip() {
        return mTitleStrip;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void setMaterialViewPagerListener(Listener listener) {
        mListener = listener;
        applyHeader(mViewPager.getCurrentItem());
    }

    /**
     * Applies the design of the current page again.
     */
    public void notifyHeaderChanged() {
        applyHeader(mViewPager.getCurrentItem());
    }

    /**
     * A page without a design (null) keeps the header as it is.
     */
    private void applyHeader(int page) {
        if (mListener == null) {
            return;
        }
        HeaderDesign design = mListener.getHeaderDesign(page);
        if (design == null) {
            return;
        }
        // The colour and image change at once, while the library fades from the old header design
        // to the new one.
        mHeader.setBackgroundColor(ContextCompat.getColor(getContext(), design.getColorRes()));
        mHeader.setImageDrawable(design.getDrawable());
    }
}
