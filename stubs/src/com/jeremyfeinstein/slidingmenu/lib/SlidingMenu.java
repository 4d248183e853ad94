// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the menu ("behind" view) and the content ("above" view). While the menu shows, the content
 * is moved right so that only behindOffset pixels of it stay in sight, and the menu leaves that
 * width free as its right margin. With fading on, the content is dimmed by the fade degree while
 * the menu shows. In TOUCHMODE_FULLSCREEN a horizontal swipe anywhere opens (right) or closes
 * (left) the menu.
 */
public class SlidingMenu extends FrameLayout {

    /**
     * The library also has TOUCHMODE_MARGIN (0, its default) and TOUCHMODE_NONE; here every mode
     * but fullscreen ignores touches, so edge swipes do nothing.
     */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View mBehind;
    private View mAbove;
    private boolean mMenuShowing;
    private int mTouchModeAbove;
    private boolean mFadeEnabled;
    private float mFadeDegree;
    private int mBehindOffset;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets the content, drawn over the menu.
     */
    public void setContent(View view) {
        if (mAbove != null) {
            removeView(mAbove);
        }
        mAbove = view;
        addView(mAbove);
        applyState();
    }

    /**
     * Sets the menu, drawn under the content.
     */
    public void setMenu(View view) {
        if (mBehind != null) {
            removeView(mBehind);
        }
        mBehind = view;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.rightMargin = mBehindOffset;
        addView(mBehind, 0, params);
        applyState();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
        applyState();
    }

    public void setFadeDegree(float degree) {
        // Takes any value, unlike the library, which throws for a degree outside 0 to 1.
        mFadeDegree = degree;
        applyState();
    }

    /**
     * The width of the content that stays in sight while the menu shows.
     */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        if (mBehind != null) {
            LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
            params.rightMargin = offset;
            mBehind.setLayoutParams(params);
        }
        applyState();
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        // Opens or closes at once, where the library slides the content over with an animation.
        setMenuShowing(!mMenuShowing);
    }

    private void setMenuShowing(boolean showing) {
        mMenuShowing = showing;
        applyState();
    }

    private void applyState() {
        if (mBehind != null) {
            mBehind.setVisibility(mMenuShowing ? VISIBLE : GONE);
        }
        if (mAbove != null) {
            mAbove.setTranslationX(mMenuShowing ? Math.max(0, getWidth() - mBehindOffset) : 0);
            // Dims the content, while the library's fade darkens the menu instead.
            mAbove.setAlpha(mMenuShowing && mFadeEnabled ? 1f - mFadeDegree : 1f);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width is known only now.
        applyState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mTouchModeAbove == TOUCHMODE_FULLSCREEN && track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchModeAbove != TOUCHMODE_FULLSCREEN) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mSwiping) {
            setMenuShowing(ev.getX() > mDownX);
        }
        track(ev);
        return true;
    }

    /** Follows a horizontal swipe; true while one is under way. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSwiping = false;
                break;
        }
        return mSwiping;
    }
}
