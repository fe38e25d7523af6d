/*
 * Shows a drawable through an image matrix that starts fitted and centered. Pinch and double tap
 * zoom between the fit scale and four times that scale, and drags pan the image. Each gesture
 * change is corrected by applyMatrix. Each new drawable or layout pass recomputes the fit, which
 * resets the zoom.
 */
package com.gallanor.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 大图查看：双指缩放、双击放大/还原、放大后拖动
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final RectF mRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Scale of the fitted image; it is both the lower zoom limit and the level a double tap
     * returns to.
     */
    private float mFitScale = 1f;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above the fit scale the tap returns to fit; otherwise it doubles the fit scale
                // around the tap point.
                zoomTo(getScale() > mFitScale ? mFitScale : mFitScale * 2, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() != null) {
            mScaleDetector.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
            // 放大时自己处理拖动，不让 ViewPager 翻页
            getParent().requestDisallowInterceptTouchEvent(getScale() > mFitScale);
        }
        // Consuming every event keeps the detectors receiving the rest of each gesture.
        return true;
    }

    private void fitCenter() {
        Drawable drawable = getDrawable();
        // A width of zero means no layout has happened yet; onLayout calls this again once the
        // size is known.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mFitScale = getScale();
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // The matrix only ever receives uniform scales and translations, so the X scale stands for
        // the whole zoom.
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float target = Math.max(mFitScale, Math.min(scale, mFitScale * MAX_ZOOM));
        // Example: with a fit of 0.5 at a current scale of 0.5, a double tap targets 1.0 and the
        // factor is 2; requests above 2.0 are clamped to 2.0.
        float factor = target / getScale();
        mMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** 图片比控件小时居中，比控件大时不留空边 */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        mMatrix.postTranslate(offset(mRect.left, mRect.right, getWidth()), offset(mRect.top, mRect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // Example for content that fits: a size of 1000 with edges at 100 and 700 gives (1000
            // - 600) / 2 - 100 = 100, which moves the start to 200.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        // Example for wider content: edges at -200 and 800 in a size of 1000 leave a gap at the
        // end, so the content shifts right by 200.
        return end < size ? size - end : 0;
    }
}
