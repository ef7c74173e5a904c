/*
 * Turns touches on a two-thumb bar into a selected range and draws it. Each thumb's position is
 * kept as a fraction of the bar (normalizedMin, normalizedMax). toScreen and toNormalized map
 * those fractions to and from pixels, and toNormalized and toValue map them to and from values of
 * the bar's number type. A touch picks a thumb in thumbAt on ACTION_DOWN, and moveThumb then moves
 * that thumb on each move and on release, keeping the minimum at or below the maximum and telling
 * the listener only when a selected value changes. onDraw reads the same fractions, so each change
 * to them is followed by invalidate.
 */
package ru.raldevan.android.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import ru.raldevan.android.R;

/**
 * A bar with two thumbs that picks a range, e.g. ages 20 to 35, between a lowest and a highest
 * value of one number type (Integer, Long, Short, Byte, Float or Double). The listener hears each
 * change a drag makes. Whole-number types move in whole steps.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Receives the bar and the newly selected ends, boxed as the bar's number type.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Which thumb the current touch drags. It is THUMB_NONE between touches, since thumbAt always
     * names one of the other two.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    /**
     * Kept only for its runtime class, which toValue uses to choose the type it returns.
     */
    private final T absoluteMinValue;
    /**
     * The range ends as doubles, so all arithmetic runs in double whatever T is.
     */
    private final double absoluteMin;
    private final double absoluteMax;
    /** The selected ends as fractions of the bar, 0 at the left and 1 at the right. */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private final int activeColor;
    private int pressedThumb = THUMB_NONE;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        // The minimum's class decides the type, and toValue can box results only as one of these
        // six, so any other Number subclass is refused here.
        if (!(absoluteMinValue instanceof Integer || absoluteMinValue instanceof Long
                || absoluteMinValue instanceof Short || absoluteMinValue instanceof Byte
                || absoluteMinValue instanceof Float || absoluteMinValue instanceof Double)) {
            throw new IllegalArgumentException("Unsupported number type " + absoluteMinValue.getClass().getName());
        }
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        // Sizes are given in density-independent units and turned into pixels. For example,
        // density 2 gives a 24 px thumb radius and an 8 px line.
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        // The selected stretch of the line and each thumb's ring use this colour.
        activeColor = context.getResources().getColor(R.color.header);
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Converted from the stored fraction on each call, so a whole-number bar returns a rounded
     * value.
     */
    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    /**
     * Values outside the bar's range are moved to its nearest end; the minimum never passes the
     * maximum.
     */
    public void setSelectedMinValue(T value) {
        // For example, on a bar from 0 to 100 with the maximum at 40, setting 60 gives 0.6, which
        // is capped to 0.4.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any width the parent offers is taken as given. With no constraint the bar asks for 20
        // thumb radii, e.g. 480 px at density 2.
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? MeasureSpec.getSize(widthMeasureSpec) : (int) (20 * thumbRadius);
        // Height is three thumb radii, 72 px at density 2. It is shrunk to fit a smaller offer but
        // never grown to fill a larger one.
        int height = (int) (3 * thumbRadius);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both layers are centred vertically. The grey track runs between the two outermost thumb
        // centres, so a thumb at 0 or 1 stays inside the view.
        float centerY = getHeight() / 2f;
        float minX = toScreen(normalizedMin);
        float maxX = toScreen(normalizedMax);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
        // Drawn over the grey track, so only the stretch between the thumbs shows the active
        // colour.
        paint.setColor(activeColor);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        // Thumbs are drawn last so they sit on both lines. The max thumb is drawn after the min
        // thumb, so it covers it where they overlap.
        drawThumb(canvas, minX, centerY, pressedThumb == THUMB_MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == THUMB_MAX);
    }

    /** A white disc ringed in the bar colour; a held thumb is filled with it. */
    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        // The Paint is shared with onDraw, so style and colour are set afresh for each shape.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? activeColor : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius - lineHeight / 2, paint);
        // The ring shares the fill's radius, and its stroke straddles that circle, half inside and
        // half outside.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineHeight / 2);
        paint.setColor(activeColor);
        canvas.drawCircle(x, y, thumbRadius - lineHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so no thumb moves and the touch is not consumed.
        if (!isEnabled()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch anywhere on the bar grabs the nearer thumb, and moveThumb jumps that
                // thumb to the touch point at once.
                pressedThumb = thumbAt(event.getX());
                // a drag inside a scroll view moves the thumb, not the page
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(event.getX());
                return true;

            case MotionEvent.ACTION_MOVE:
                // Each move places the held thumb at the finger's x.
                if (pressedThumb != THUMB_NONE) moveThumb(event.getX());
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release position is applied once more before the thumb is let go. invalidate
                // then redraws it as unpressed, and the parent may intercept touches again.
                if (pressedThumb != THUMB_NONE) moveThumb(event.getX());
                pressedThumb = THUMB_NONE;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
        }
        // Other actions, e.g. a second finger, go to the default View handling.
        return super.onTouchEvent(event);
    }

    /** The thumb nearer the touch; on a tie, the one that still has room to move that way. */
    private int thumbAt(float x) {
        // When both thumbs sit at the same spot, e.g. both at 0.5, the distances tie. A touch left
        // of them takes the min thumb, and one on or right of them takes the max thumb.
        float minDistance = Math.abs(x - toScreen(normalizedMin));
        float maxDistance = Math.abs(x - toScreen(normalizedMax));
        if (minDistance == maxDistance) {
            return x < toScreen(normalizedMin) ? THUMB_MIN : THUMB_MAX;
        }
        return minDistance < maxDistance ? THUMB_MIN : THUMB_MAX;
    }

    private void moveThumb(float x) {
        // Values are read before the move, so the listener hears only real changes. On an Integer
        // bar, a drag that stays within one rounded value is silent.
        T oldMin = getSelectedMinValue();
        T oldMax = getSelectedMaxValue();
        // snapped to a value, so whole-number bars move in whole steps
        double normalized = toNormalized(toValue(toNormalized(x)));
        if (pressedThumb == THUMB_MIN) {
            // The dragged thumb stops at the other thumb instead of passing it, so the two never
            // swap.
            normalizedMin = Math.min(normalized, normalizedMax);
        } else if (pressedThumb == THUMB_MAX) {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
        T newMin = getSelectedMinValue();
        T newMax = getSelectedMaxValue();
        // equals compares boxed values of the same type, so a move from 4 to 4 calls nothing.
        if (listener != null && (!newMin.equals(oldMin) || !newMax.equals(oldMax))) {
            listener.onRangeSeekBarValuesChanged(this, newMin, newMax);
        }
    }

    private float toScreen(double normalized) {
        // Maps 0 to thumbRadius and 1 to the width minus thumbRadius, leaving room for a whole
        // thumb at each end.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float screenX) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout, or on a view no wider than two thumb radii, the track has no length and
        // every touch maps to 0.
        if (width <= 0) return 0d;
        // Touches beyond either end of the track clamp to 0 or 1.
        return Math.min(1d, Math.max(0d, (screenX - thumbRadius) / width));
    }

    private double toNormalized(T value) {
        // A bar whose ends are equal maps every value to 0 rather than dividing by zero.
        if (absoluteMax == absoluteMin) return 0d;
        return Math.min(1d, Math.max(0d, (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin)));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Whole-number types go through Math.round, so 4.5 becomes 5. Float keeps the fraction at
        // float precision.
        double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
        if (absoluteMinValue instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (absoluteMinValue instanceof Long) return (T) Long.valueOf(Math.round(value));
        if (absoluteMinValue instanceof Short) return (T) Short.valueOf((short) Math.round(value));
        if (absoluteMinValue instanceof Byte) return (T) Byte.valueOf((byte) Math.round(value));
        if (absoluteMinValue instanceof Float) return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }
}
