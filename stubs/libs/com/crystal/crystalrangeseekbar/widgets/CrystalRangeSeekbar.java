/*
 * The thumb chosen on ACTION_DOWN stays the dragged one until release, and each move clamps it so
 * min never passes max. apply() clamps both start values into range and raises max to min if
 * needed, then reports them. A disabled bar ignores touches.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Stand-in for crystalrangeseekbar's CrystalRangeSeekbar: a small range bar over 0..100 with a
 * min and a max thumb. A drag moves the thumb nearer to the touch and reports each move to the
 * change listener; the release reports to the final-value listener. Values are passed as Float.
 */
public class CrystalRangeSeekbar extends View {

    private static final float RANGE_MIN = 0f, RANGE_MAX = 100f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minStartValue = RANGE_MIN, maxStartValue = RANGE_MAX;
    private float minValue = RANGE_MIN, maxValue = RANGE_MAX;
    private boolean draggingMin;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context) {
        super(context);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStartValue = value;
        return this;
    }

    /** Puts the thumbs on the start values and reports them to the change listener. */
    public void apply() {
        minValue = clamp(minStartValue);
        maxValue = Math.max(minValue, clamp(maxStartValue));
        invalidate();
        notifyChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Touch x scales over the full view width: width 400 and x 100 give 25; a zero width gives
        // 0.
        float value = getWidth() > 0 ? clamp(event.getX() / getWidth() * RANGE_MAX) : RANGE_MIN;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(value - minValue), toMax = Math.abs(value - maxValue);
                draggingMin = toMin < toMax || (toMin == toMax && value < minValue);
                if (getParent() != null) {
                    // Keeps an enclosing scroll view from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    minValue = Math.min(value, maxValue);
                } else {
                    maxValue = Math.max(value, minValue);
                }
                invalidate();
                notifyChanged();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (finalValueListener != null) {
                    finalValueListener.finalValue(minValue, maxValue);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f, radius = Math.min(y, 24f);
        float left = radius, span = getWidth() - 2 * radius;
        paint.setStrokeWidth(4f);
        canvas.drawLine(left, y, left + span, y, paint);
        canvas.drawCircle(left + span * minValue / RANGE_MAX, y, radius, paint);
        canvas.drawCircle(left + span * maxValue / RANGE_MAX, y, radius, paint);
    }

    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.valueChanged(minValue, maxValue);
        }
    }

    private static float clamp(float value) {
        return Math.max(RANGE_MIN, Math.min(RANGE_MAX, value));
    }
}
