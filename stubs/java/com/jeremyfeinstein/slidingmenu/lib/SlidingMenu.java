/*
 * Stand-in for the SlidingMenu library's view (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which is not
 * served here. Written from its callers (TopContentActivity and the project's slidingmenu.BaseActivity), with the
 * members they call: a view holding the activity's content above and a menu view behind it, on the left. The content
 * slides right to uncover the menu, by a horizontal drag or by toggle(), and back by showContent().
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

    /** A drag anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** The content can't be dragged open (the menu still opens by toggle()). */
    public static final int TOUCHMODE_NONE = 2;

    private static final int SLIDE_DURATION_MS = 250;
    private static final int MIN_FLING_VELOCITY_DP = 400;

    private View mContent;
    private View mMenu;

    private int mBehindOffset = 0;
    private int mShadowWidth = 0;
    private Drawable mShadowDrawable;
    private float mFadeDegree = 0;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private boolean mSlidingEnabled = true;

    /** How far the content is slid to the right: 0 shows the content, the menu width shows the menu. */
    private int mOffset = 0;
    private boolean mMenuShowing = false;
    private ValueAnimator mAnimator;

    private final Paint mFadePaint = new Paint();
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private int mDownOffset;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * getResources().getDisplayMetrics().density);
        mFadePaint.setColor(Color.BLACK);
    }

    /** The view above, the one that slides. */
    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(mContent);
        mContent.setTranslationX(mOffset);
    }

    /** The menu view, behind the content. */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        addView(mMenu, 0);
        mMenu.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /** How much of the content stays visible when the menu is shown. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How dark the menu is while it is being uncovered (0 no fade, 1 black when closed). */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        invalidate();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /** Whether the menu can be dragged open or closed. */
    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void showContent() {
        slideTo(false);
    }

    public void toggle() {
        slideTo(!mMenuShowing);
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void setOffset(int offset) {
        mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
        mContent.setTranslationX(mOffset);
        mMenu.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    private void slideTo(boolean showMenu) {
        mMenuShowing = showMenu;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (getWidth() == 0) {
            // not laid out yet: onLayout places the content
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, showMenu ? getMenuWidth() : 0);
        mAnimator.setDuration(SLIDE_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setOffset((Integer) animator.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mContent.layout(0, 0, r - l, b - t);
        mMenu.layout(0, 0, getMenuWidth(), b - t);
        if (changed && !mDragging && (mAnimator == null || !mAnimator.isRunning())) {
            setOffset(mMenuShowing ? getMenuWidth() : 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mOffset > 0) {
            // The uncovered part of the menu is dimmed, the less the wider it is open
            int menuWidth = getMenuWidth();
            mFadePaint.setAlpha((int) (255 * mFadeDegree * (menuWidth - mOffset) / menuWidth));
            canvas.drawRect(0, 0, mOffset, getHeight(), mFadePaint);

            // The content's edge casts its shadow on the menu
            if (mShadowDrawable != null) {
                mShadowDrawable.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
                mShadowDrawable.draw(canvas);
            }
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /** Starts a drag when the finger has moved far enough sideways, in a direction the menu can slide. */
    private boolean startDragIfSliding(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        boolean canSlide = mMenuShowing ? dx < 0 : (dx > 0 && mTouchModeAbove == TOUCHMODE_FULLSCREEN);
        if (canSlide && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mDownX = ev.getX();
            mDownOffset = mOffset;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mVelocityTracker != null) {
                    mVelocityTracker.clear();
                }
                trackVelocity(ev);
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                // While the menu is shown, a touch on the uncovered content is the menu's: it closes it
                return mMenuShowing && ev.getX() >= mOffset;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                return startDragIfSliding(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDragIfSliding(ev)) {
                    setOffset(mDownOffset + (int) (ev.getX() - mDownX));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        slideTo(velocity > 0);
                    } else {
                        slideTo(mOffset > getMenuWidth() / 2);
                    }
                } else if (mMenuShowing && ev.getX() >= mOffset) {
                    showContent();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    slideTo(mOffset > getMenuWidth() / 2);
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
