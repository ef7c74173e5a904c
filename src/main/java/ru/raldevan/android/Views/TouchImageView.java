/*
 * Displays its drawable through one Matrix. fitImage sets a scale that fits and centres the photo
 * and resets zoom to 1, and the gesture handlers change the matrix from there. Pinches and double
 * taps go to zoomBy, which caps the total zoom and scales around a focus point. Drags move a
 * zoomed photo, and every change passes through keepInBounds before the matrix is applied. A new
 * drawable, resource or URI, or a size change, refits the photo, and canScrollHorizontally reports
 * whether the zoomed photo still extends past the left or right edge.
 */
package ru.raldevan.android.Views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for a photo that can be zoomed: pinch to zoom up to MAX_ZOOM times the fitted size,
 * double tap to zoom in at the tapped point or back out, drag to move a zoomed photo. The photo
 * starts fitted and centred. While zoomed and not at an edge it scrolls itself, so a ViewPager
 * around it turns the page only once the photo's edge is reached.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * Maps the drawable's intrinsic pixels to view pixels. Each gesture edits this matrix and then
     * applies it again with setImageMatrix.
     */
    private Matrix matrix;
    /** Zoom relative to the fitted size, 1 when fitted. */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        // Under the MATRIX scale type ImageView draws through setImageMatrix. Under the other
        // types this matrix would be ignored.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags move the photo only when it is zoomed and no pinch is under way.
                if (zoom > 1f && !scaleDetector.isInProgress()) {
                    // The distances run from the latest event back to the previous one, so
                    // negating them makes the photo follow the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    keepInBounds();
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: a zoomed photo returns to the fit, and a fitted one zooms to
                // twice its size around the tap.
                if (zoom > 1f) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap, one with no second tap after it, reaches the click
                // listener through performClick.
                return performClick();
            }
        });
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The base class stores the new drawable first, so fitImage reads its size.
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a resize drops any zoom.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A fitted photo, or a view with no drawable, never reports that it can scroll.
        if (zoom <= 1f || getDrawable() == null) return false;
        RectF bounds = imageBounds();
        // A negative direction asks whether part of the photo lies past the left edge, and a
        // positive one whether part lies past the right edge. The half-pixel slack stops float
        // rounding from hiding an edge that keepInBounds has already aligned.
        return direction < 0 ? bounds.left < -0.5f : bounds.right > getWidth() + 0.5f;
    }

    /** Scales the photo to fit the view and centres it. */
    private void fitImage() {
        // the ImageView constructor may set a drawable before init has run
        if (matrix == null) return;
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        zoom = 1f;
        // With no drawable, no measured size or no intrinsic size (e.g. a colour drawable
        // reporting -1), the matrix is reset to identity.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            matrix.reset();
            setImageMatrix(matrix);
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole photo fit. A 2000x1000 photo in a 1000x1000 view gets
        // 0.5, and its 500 px height is centred with 250 px above and below.
        float scale = Math.min(viewWidth / width, viewHeight / height);
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) return;
        // Total zoom stays between 1 and MAX_ZOOM, and the factor is recomputed from the clamped
        // result. At zoom 2.5, a pinch of 1.6 is cut to 1.2 so that zoom reaches 3.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        matrix.postScale(factor, factor, focusX, focusY);
        // Scaling about the focus can open a gap at an edge, and keepInBounds closes it before the
        // matrix is shown.
        keepInBounds();
        setImageMatrix(matrix);
    }

    /** Centres a photo smaller than the view; lets no gap show beside a larger one. */
    private void keepInBounds() {
        // Reads the bounds after all pending changes, so one translation corrects both axes.
        RectF bounds = imageBounds();
        matrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
    }

    private static float correction(float start, float end, int size) {
        float length = end - start;
        // A photo shorter than the view is centred: length 500 in 1000, starting at 100, moves by
        // 150. A longer photo with an edge inside the view is pushed back to that view edge;
        // otherwise nothing moves.
        if (length <= size) return (size - length) / 2f - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0f;
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        // The intrinsic rectangle mapped through the current matrix gives where the photo lies in
        // view pixels. A drawable must be set.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }
}
