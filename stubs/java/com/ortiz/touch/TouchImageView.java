// Stand-in for com.ortiz.touch.TouchImageView (Mike Ortiz's TouchImageView library), which is not served here.
// Written from its callers (CloneableTouchImageView, SingleTouchImageViewActivity): an ImageView that zooms by pinch
// and double tap and scrolls when zoomed. Until zoomed it shows the image with its own scale type; while zoomed it
// draws through an image matrix (the scale type's matrix followed by the zoom).
package com.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private boolean zoomEnabled;
    private float currentZoom;
    private Matrix baseMatrix;
    private Matrix zoomMatrix;
    private ScaleType restingScaleType;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private PointF lastTouch;
    private boolean dragging;
    private OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context) {
        this(context, true);
    }

    public TouchImageView(Context context, boolean zoomEnabled) {
        super(context);
        init(context, zoomEnabled);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, true);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, true);
    }

    private void init(Context context, boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        currentZoom = 1f;
        baseMatrix = new Matrix();
        zoomMatrix = new Matrix();
        lastTouch = new PointF();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) {
                    zoomBy(MIN_ZOOM / currentZoom, e.getX(), e.getY());
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public boolean isZoomed() {
        return currentZoom != 1f;
    }

    /** The point of the image shown at the centre of the view, relative to the image size (0..1). */
    public PointF getScrollPosition() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        float[] point = {contentWidth() / 2f, contentHeight() / 2f};
        Matrix inverse = new Matrix();
        displayMatrix().invert(inverse);
        inverse.mapPoints(point);
        return new PointF(point[0] / drawable.getIntrinsicWidth(), point[1] / drawable.getIntrinsicHeight());
    }

    /** The part of the image visible in the view, relative to the image size (0..1). */
    public RectF getZoomedRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        RectF rect = new RectF(0, 0, contentWidth(), contentHeight());
        Matrix inverse = new Matrix();
        displayMatrix().invert(inverse);
        inverse.mapRect(rect);
        if (!rect.intersect(0, 0, width, height)) {
            rect.setEmpty();
        }
        return new RectF(rect.left / width, rect.top / height, rect.right / width, rect.bottom / height);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the ImageView constructors set the drawable before init has run
        if (zoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable = getDrawable();
        if (!zoomEnabled || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress() && isZoomed()) {
                    zoomMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    applyZoom();
                }
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        if (isZoomed() && getParent() != null) {
            // while zoomed the drags scroll the image, not the list or pager holding the view
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, currentZoom * factor));
        if (newZoom == currentZoom) {
            return;
        }
        if (!isZoomed()) {
            // leave the scale type: from now on the image is drawn through the matrix
            baseMatrix.set(restingMatrix());
            restingScaleType = getScaleType();
            super.setScaleType(ScaleType.MATRIX);
        }
        zoomMatrix.postScale(newZoom / currentZoom, newZoom / currentZoom,
                focusX - getPaddingLeft(), focusY - getPaddingTop());
        currentZoom = newZoom;
        applyZoom();
    }

    private void applyZoom() {
        if (!isZoomed()) {
            resetZoom();
        } else {
            fitTranslation();
            setImageMatrix(displayMatrix());
        }
        if (touchImageViewListener != null) {
            touchImageViewListener.onMove();
        }
    }

    private void resetZoom() {
        currentZoom = 1f;
        zoomMatrix.reset();
        if (restingScaleType != null) {
            super.setScaleType(restingScaleType);
            restingScaleType = null;
            setImageMatrix(new Matrix()); // drops the zoom matrix: the scale type's own matrix is computed again
        }
    }

    // keeps the zoomed image over the view: centred where it is narrower, without blank borders where it is wider
    private void fitTranslation() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        displayMatrix().mapRect(rect);
        zoomMatrix.postTranslate(fitDelta(rect.left, rect.right, contentWidth()),
                fitDelta(rect.top, rect.bottom, contentHeight()));
    }

    private static float fitDelta(float start, float end, float viewSize) {
        float delta = 0;
        if (end - start <= viewSize) {
            delta = (viewSize - (end - start)) / 2 - start;
        } else if (start > 0) {
            delta = -start;
        } else if (end < viewSize) {
            delta = viewSize - end;
        }
        return delta;
    }

    // the matrix the image is drawn with: the scale type's matrix, then the zoom
    private Matrix displayMatrix() {
        Matrix matrix = new Matrix(isZoomed() ? baseMatrix : restingMatrix());
        if (isZoomed()) {
            matrix.postConcat(zoomMatrix);
        }
        return matrix;
    }

    // the matrix of the current scale type (FIT_XY stretches the drawable bounds instead of using a matrix)
    private Matrix restingMatrix() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        if (getScaleType() == ScaleType.FIT_XY && drawable != null) {
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, contentWidth(), contentHeight()), Matrix.ScaleToFit.FILL);
        } else {
            matrix.set(getImageMatrix());
        }
        return matrix;
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
