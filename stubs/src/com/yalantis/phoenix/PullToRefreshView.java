// Stand-in for the Yalantis Phoenix library's com.yalantis.phoenix.PullToRefreshView.
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Holds one content view (the list, from XML) and a progress indicator it makes itself. Pulling
 * down further than the threshold while the content is at its top starts a refresh: the indicator
 * shows above the content and the listener is called. setRefreshing(false) hides it again.
 */
public class PullToRefreshView extends ViewGroup {

    public static interface OnRefreshListener {
        void onRefresh();
    }

    private static final int REFRESH_THRESHOLD_DP = 64;
    /** The content follows the finger at half its speed. */
    private static final float DRAG_RATE = 0.5f;

    private final ProgressBar mIndicator;
    private final int mTouchSlop;
    private final int mRefreshThreshold;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshThreshold = Math.round(REFRESH_THRESHOLD_DP * getResources().getDisplayMetrics().density);
        // A plain spinning ProgressBar, where the library draws its own animated sunrise scene as
        // the refresh view.
        mIndicator = new ProgressBar(context);
        mIndicator.setIndeterminate(true);
        mIndicator.setVisibility(GONE);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Shows or hides the indicator; the listener is not called.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        mIndicator.setVisibility(refreshing ? VISIBLE : GONE);
        requestLayout();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * The first child that is not the indicator.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mIndicator) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        mIndicator.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        View content = getContent();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int indicatorWidth = mIndicator.getMeasuredWidth();
        int indicatorLeft = left + (r - l - getPaddingLeft() - getPaddingRight() - indicatorWidth) / 2;
        mIndicator.layout(indicatorLeft, top, indicatorLeft + indicatorWidth, top + mIndicator.getMeasuredHeight());
        View content = getContent();
        if (content != null) {
            // While refreshing, the content sits below the indicator.
            int offset = mRefreshing ? mIndicator.getMeasuredHeight() : 0;
            content.layout(left, top + offset, left + content.getMeasuredWidth(),
                    top + offset + content.getMeasuredHeight());
        }
    }

    private boolean canContentScrollUp() {
        View content = getContent();
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || canContentScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the content does not take the touch itself.
                mInitialY = ev.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float pulled = ev.getY() - mInitialY;
                if (!mBeingDragged && pulled > mTouchSlop && !canContentScrollUp()) {
                    mBeingDragged = true;
                }
                if (mBeingDragged && content != null) {
                    content.setTranslationY(Math.max(0f, pulled * DRAG_RATE));
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float pulled = ev.getY() - mInitialY;
                if (content != null) {
                    // Jumps back at once, while the library animates the content back into place.
                    content.setTranslationY(0f);
                }
                if (mBeingDragged && pulled > mRefreshThreshold) {
                    mBeingDragged = false;
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                mBeingDragged = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (content != null) {
                    content.setTranslationY(0f);
                }
                mBeingDragged = false;
                return true;
        }
        return false;
    }
}
