// A plain stand-in of the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib) for this app.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's content above a left menu and a right menu. The content slides aside with
 * setTranslationX, leaving behindOffset (left menu) or secondaryBehindOffset (right menu) px of
 * it visible. Menus that are not showing are INVISIBLE. Touch modes: 0 margin, 1 full screen,
 * 2 none. Only full screen lets a drag on the closed content open a menu; an open menu closes
 * on a drag anywhere (behind mode 1) or on the visible content (behind mode 0), and on a tap on
 * the visible content.
 */
public class SlidingMenu extends FrameLayout {

    private static final int CONTENT = 0, LEFT = 1, RIGHT = 2;

    private View mContent;
    private View mMenu;
    private View mSecondaryMenu;
    private final List<View> mIgnoredViews = new ArrayList<View>();
    private int mShowing = CONTENT;

    private int mMode;
    private int mTouchModeAbove;
    private int mTouchModeBehind;
    private int mSecondaryTouchModeBehind;
    private float mFadeDegree;
    private int mShadowDrawable;
    private int mSecondaryShadowDrawable;
    private int mShadowWidth;
    private float mBehindScrollScale;
    private int mBehindOffset;
    private int mSecondaryBehindOffset;

    private final int mTouchSlop;
    private final float mFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX, mDownY;
    private boolean mDragAllowed, mDragging, mTapClose;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFlingVelocity = 400 * context.getResources().getDisplayMetrics().density;
        // The content is child 0, so findViewById finds its views before the menus'; it is drawn
        // last, so it lies above them and gets touches first.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setTouchModeBehind(int touchMode) {
        mTouchModeBehind = touchMode;
    }

    public void setSecondaryTouchModeBehind(int touchMode) {
        mSecondaryTouchModeBehind = touchMode;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = resId;
    }

    public void setSecondaryShadowDrawable(int resId) {
        mSecondaryShadowDrawable = resId;
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    /** The left menu is as wide as this view less offset, which stays covered by the content. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        if (mMenu != null) {
            mMenu.setLayoutParams(menuParams(0, offset));
        }
        update();
    }

    /** The right menu starts offset px from the left edge, where the content stays visible. */
    public void setSecondaryBehindOffset(int offset) {
        mSecondaryBehindOffset = offset;
        if (mSecondaryMenu != null) {
            mSecondaryMenu.setLayoutParams(menuParams(offset, 0));
        }
        update();
    }

    /**
     * Moves the activity's content into this view and puts this view in its place: the decor
     * view's child for style 0 (window), the content frame's child for style 1 (content).
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) (slideStyle == 0 ? activity.getWindow().getDecorView()
                : activity.findViewById(android.R.id.content));
        View content = parent.getChildAt(0);
        // The window background moves with the content, so the menus do not show through it.
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.windowBackground });
        content.setBackground(a.getDrawable(0));
        a.recycle();
        parent.removeView(content);
        parent.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mContent = content;
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        update();
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        addView(menu, menuParams(0, mBehindOffset));
        update();
    }

    public void setSecondaryMenu(View menu) {
        if (mSecondaryMenu != null) {
            removeView(mSecondaryMenu);
        }
        mSecondaryMenu = menu;
        addView(menu, menuParams(mSecondaryBehindOffset, 0));
        update();
    }

    public View getSecondaryMenu() {
        return mSecondaryMenu;
    }

    /** A touch that starts on view is left to it and never drags the menu. */
    public void addIgnoredView(View view) {
        mIgnoredViews.add(view);
    }

    /** The animate flag is ignored: the content moves at once. */
    public void showSecondaryMenu(boolean animate) {
        show(RIGHT);
    }

    public void showContent(boolean animate) {
        show(CONTENT);
    }

    /** Closes an open menu, otherwise opens the left one. */
    public void toggle() {
        show(mShowing == CONTENT ? LEFT : CONTENT);
    }

    /** Whether either menu is open. */
    public boolean isMenuShowing() {
        return mShowing != CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return mShowing == RIGHT;
    }

    private LayoutParams menuParams(int left, int right) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.leftMargin = left;
        params.rightMargin = right;
        return params;
    }

    private void show(int showing) {
        mShowing = showing;
        update();
    }

    /** Places the content for the current state; before layout the width is 0, so it stays put. */
    private void update() {
        int w = getWidth();
        moveContent(mShowing == LEFT ? Math.max(0, w - mBehindOffset)
                : mShowing == RIGHT ? -Math.max(0, w - mSecondaryBehindOffset) : 0, mShowing);
    }

    private void moveContent(float x, int side) {
        if (mContent != null) {
            mContent.setTranslationX(x);
        }
        if (mMenu != null) {
            mMenu.setVisibility(side == LEFT ? VISIBLE : INVISIBLE);
        }
        if (mSecondaryMenu != null) {
            mSecondaryMenu.setVisibility(side == RIGHT ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        return childCount - 1 - drawingPosition;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
            }
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            boolean ignored = isIgnored(ev);
            mTapClose = !ignored && mShowing != CONTENT && isOnContent(ev);
            mDragAllowed = !ignored && canDrag(ev);
            return mTapClose;
        case MotionEvent.ACTION_MOVE:
            return startDrag(ev);
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return mDragAllowed || mTapClose;
        case MotionEvent.ACTION_MOVE:
            if (mDragging || startDrag(ev)) {
                drag(ev.getX() - mDownX);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mVelocityTracker.computeCurrentVelocity(1000);
                settle(mVelocityTracker.getXVelocity());
            } else if (mTapClose && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                show(CONTENT);
            }
            mDragging = false;
            return true;
        default:
            return true;
        }
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        mDragging = mDragAllowed && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
        if (mDragging) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    /** Moves the content by dx from where the gesture began: open menus only drag shut. */
    private void drag(float dx) {
        int w = getWidth();
        float min = mShowing == LEFT || mSecondaryMenu == null ? 0 : -(w - mSecondaryBehindOffset);
        float max = mShowing == RIGHT || mMenu == null ? 0 : w - mBehindOffset;
        float x = Math.max(min, Math.min(max, mContent.getTranslationX() + dx));
        mDownX += x - mContent.getTranslationX();
        moveContent(x, x > 0 ? LEFT : x < 0 ? RIGHT : CONTENT);
    }

    /** A fling goes on in its direction; a slow release opens the menu that is half shown. */
    private void settle(float velocity) {
        float x = mContent.getTranslationX();
        int w = getWidth();
        if (Math.abs(velocity) > mFlingVelocity) {
            show(velocity > 0 ? (x > 0 ? LEFT : CONTENT) : (x < 0 ? RIGHT : CONTENT));
        } else if (x > (w - mBehindOffset) / 2f) {
            show(LEFT);
        } else if (x < -(w - mSecondaryBehindOffset) / 2f) {
            show(RIGHT);
        } else {
            show(CONTENT);
        }
    }

    private boolean canDrag(MotionEvent ev) {
        if (mShowing == CONTENT) {
            return mTouchModeAbove == 1;
        }
        int mode = mShowing == LEFT ? mTouchModeBehind : mSecondaryTouchModeBehind;
        return mode == 1 || (mode == 0 && isOnContent(ev));
    }

    private boolean isOnContent(MotionEvent ev) {
        float x = ev.getX() - mContent.getLeft() - mContent.getTranslationX();
        return x >= 0 && x < mContent.getWidth();
    }

    private boolean isIgnored(MotionEvent ev) {
        int[] location = new int[2];
        for (View view : mIgnoredViews) {
            view.getLocationOnScreen(location);
            if (view.isShown() && ev.getRawX() >= location[0]
                    && ev.getRawX() < location[0] + view.getWidth()
                    && ev.getRawY() >= location[1]
                    && ev.getRawY() < location[1] + view.getHeight()) {
                return true;
            }
        }
        return false;
    }
}
