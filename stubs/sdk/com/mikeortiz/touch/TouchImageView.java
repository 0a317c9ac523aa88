// Stand-in for the TouchImageView library's TouchImageView: an ImageView that zooms by pinch or
// double tap, up to the maximum zoom it is given, and pans while zoomed.
package com.mikeortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    private float maxZoom = 3f;
    private float zoom = 1f;
    /** The matrix of the scale type the image had before zooming; null while not zoomed. */
    private Matrix fitMatrix;
    private ScaleType fitScaleType;
    private Matrix zoomMatrix;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoomMatrix = new Matrix();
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
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap zooms to the maximum at the tap, or back out when zoomed.
                zoomBy(zoom > 1f ? 1f / zoom : maxZoom / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                return true;
            }
        });
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Also called by the ImageView constructor, before this class's fields are set.
        if (zoomMatrix != null) {
            resetZoom();
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Lets a ViewPager page on only once the zoomed image shows its edge on that side.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (zoom <= 1f) {
            return false;
        }
        RectF bounds = imageBounds();
        return direction < 0 ? bounds.left < -1f : bounds.right > getWidth() + 1f;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float newZoom = Math.max(1f, Math.min(maxZoom, zoom * factor));
        if (newZoom == 1f) {
            resetZoom();
            return;
        }
        if (fitMatrix == null) {
            fitMatrix = new Matrix(getImageMatrix());
            fitScaleType = getScaleType();
            setScaleType(ScaleType.MATRIX);
        }
        zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        zoom = newZoom;
        applyZoom();
    }

    /**
     * Keeps the zoomed image over the whole view, or centred on the side where it is smaller.
     */
    private void applyZoom() {
        RectF bounds = imageBounds();
        zoomMatrix.postTranslate(edgeShift(bounds.left, bounds.right, getWidth()),
                edgeShift(bounds.top, bounds.bottom, getHeight()));
        Matrix matrix = new Matrix(fitMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    private static float edgeShift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0f;
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (fitMatrix != null) {
            fitMatrix.mapRect(bounds);
        }
        zoomMatrix.mapRect(bounds);
        return bounds;
    }

    private void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        if (fitMatrix != null) {
            fitMatrix = null;
            setScaleType(fitScaleType);
        }
    }
}
