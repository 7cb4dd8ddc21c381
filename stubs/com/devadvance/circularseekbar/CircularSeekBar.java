// A plain stand-in of the CircularSeekBar library (com.devadvance.circularseekbar) for this app.
package com.devadvance.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring centred in the view, with a progress arc and a pointer at progress / max of a full turn
 * clockwise from 12 o'clock. Used as a 12-hour clock dial: progress is milliseconds within the
 * half-day and AM/PM is kept apart. Touches snap to whole minutes.
 */
public class CircularSeekBar extends View {

    /** When set, the next setProgress calls updateClockPointer once and clears it. */
    public static boolean firstTime;

    /** The pointer's x and y relative to the view's centre. */
    public float[] mPointerPositionXY = new float[2];

    private static final int HOUR = 3600000, MINUTE = 60000;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final float mDensity;

    private OnCircularSeekBarChangeListener mListener;
    private boolean mActive = true;
    private boolean mTouching;
    private int mMax = 100;
    private int mProgress;
    private int mAmPm;
    private int mCircleRadius = 100;
    private int mPointerColor = Color.WHITE;
    private int mPointerHaloColor = Color.WHITE;
    private int mPointerAlpha = 135;
    private int mPointerAlphaOnTouch = 100;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2 * mDensity);
        mCirclePaint.setColor(Color.DKGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(2 * mDensity);
        mProgressPaint.setColor(Color.WHITE);
    }

    /** An inactive seek bar ignores touches. */
    public void setActive(boolean active) {
        mActive = active;
    }

    public void setMax(int max) {
        mMax = max;
        updatePointerPosition();
    }

    /**
     * Values of max or more are taken as PM and folded into the dial, so 14:00 in ms gives 2:00
     * PM; smaller values mean AM until setAmPm says otherwise.
     */
    public void setProgress(int progress) {
        mAmPm = progress >= mMax ? 1 : 0;
        mProgress = progress % mMax;
        updatePointerPosition();
        if (mListener != null) {
            mListener.onProgressChanged(this, progress, false);
            if (firstTime) {
                firstTime = false;
                mListener.updateClockPointer(this);
            }
        }
    }

    public void setCircleRadius(int radius) {
        mCircleRadius = radius;
        updatePointerPosition();
    }

    public void setCircleColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        mPointerColor = color;
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        mPointerHaloColor = color;
        invalidate();
    }

    /** Alpha of the halo, scaled by the halo colour's own alpha. */
    public void setPointerAlpha(int alpha) {
        mPointerAlpha = alpha;
        invalidate();
    }

    /** Alpha of the halo while the pointer is touched. */
    public void setPointerAlphaOnTouch(int alpha) {
        mPointerAlphaOnTouch = alpha;
        invalidate();
    }

    /** 0 AM, 1 PM: added to the hours passed to updateClock. */
    public void setAmPm(int amPm) {
        mAmPm = amPm;
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        mListener = listener;
    }

    private void updatePointerPosition() {
        double angle = 2 * Math.PI * mProgress / mMax;
        mPointerPositionXY[0] = (float) (mCircleRadius * Math.sin(angle));
        mPointerPositionXY[1] = (float) (-mCircleRadius * Math.cos(angle));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, mCircleRadius, mCirclePaint);
        mArcRect.set(cx - mCircleRadius, cy - mCircleRadius, cx + mCircleRadius, cy + mCircleRadius);
        canvas.drawArc(mArcRect, -90, 360f * mProgress / mMax, false, mProgressPaint);
        float px = cx + mPointerPositionXY[0];
        float py = cy + mPointerPositionXY[1];
        mHaloPaint.setColor(mPointerHaloColor);
        mHaloPaint.setAlpha(Color.alpha(mPointerHaloColor)
                * (mTouching ? mPointerAlphaOnTouch : mPointerAlpha) / 255);
        canvas.drawCircle(px, py, 12 * mDensity, mHaloPaint);
        mPointerPaint.setColor(mPointerColor);
        canvas.drawCircle(px, py, 7 * mDensity, mPointerPaint);
    }

    /**
     * A down within 30 dp of the ring, and every move after it, set the progress to the touch
     * angle. Passing 12 o'clock flips AM/PM.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mActive) {
            return false;
        }
        float x = event.getX() - getWidth() / 2f;
        float y = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (Math.abs(Math.hypot(x, y) - mCircleRadius) > 30 * mDensity) {
                return false;
            }
            mTouching = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mListener != null) {
                mListener.hideClockPointer(this);
            }
            moveTo(x, y);
            return true;
        case MotionEvent.ACTION_MOVE:
            moveTo(x, y);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTouching = false;
            invalidate();
            if (mListener != null) {
                mListener.updateClock(this, mProgress, getHours(), getMinutes(), true);
                mListener.showClockPointer(this);
                mListener.updateClockPointer(this);
            }
            return true;
        default:
            return true;
        }
    }

    private void moveTo(float x, float y) {
        double angle = Math.atan2(x, -y);
        if (angle < 0) {
            angle += 2 * Math.PI;
        }
        int progress = (int) (angle / (2 * Math.PI) * mMax) % mMax;
        progress -= progress % MINUTE;
        int quarter = mMax / 4;
        if ((mProgress > mMax - quarter && progress < quarter)
                || (mProgress < quarter && progress > mMax - quarter)) {
            mAmPm = 1 - mAmPm;
        }
        mProgress = progress;
        updatePointerPosition();
        if (mListener != null) {
            mListener.onProgressChanged(this, progress, true);
            mListener.updateClock(this, progress, getHours(), getMinutes(), false);
        }
    }

    private int getHours() {
        return mProgress / HOUR + 12 * mAmPm;
    }

    private int getMinutes() {
        return mProgress / MINUTE % 60;
    }

    /** Receives the seek bar's changes and drives the clock shown with it. */
    public interface OnCircularSeekBarChangeListener {

        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        /** Moves the clock's dot to the pointer, after a drag or the first setProgress. */
        void updateClockPointer(CircularSeekBar circularSeekBar);

        /** A drag begins. */
        void hideClockPointer(CircularSeekBar circularSeekBar);

        /** A drag ends. */
        void showClockPointer(CircularSeekBar circularSeekBar);

        /** The 24-hour time at progress; force is set for the final call of a drag. */
        void updateClock(CircularSeekBar circularSeekBar, int progress, int hours, int minutes,
                boolean force);
    }
}
