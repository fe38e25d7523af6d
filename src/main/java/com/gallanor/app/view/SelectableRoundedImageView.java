/*
 * Clips ImageView content to either an oval or a rounded rectangle with a separate radius for each
 * corner, then strokes the same outline as a border when a width is set. The shape and border
 * settings are read once from XML attributes in the constructor, with defaults of no radius, no
 * border, a black border color and no oval. onDraw rebuilds the path from the current size on
 * every frame.
 */
package com.gallanor.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gallanor.app.R;

/**
 * 四个角可分别设置圆角的图片，也可画成椭圆
 */
public class SelectableRoundedImageView extends ImageView {

    private final float[] mRadii = new float[8];
    private final boolean mOval;
    private final float mBorderWidth;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableRoundedImageView);
        float leftTop = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_left_top_corner_radius, 0);
        float rightTop = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_right_top_corner_radius, 0);
        float rightBottom = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_right_bottom_corner_radius, 0);
        float leftBottom = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_left_bottom_corner_radius, 0);
        mBorderWidth = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_border_width, 0);
        mBorderPaint.setColor(a.getColor(R.styleable.SelectableRoundedImageView_sriv_border_color, Color.BLACK));
        mOval = a.getBoolean(R.styleable.SelectableRoundedImageView_sriv_oval, false);
        a.recycle();
        // Path 的圆角顺序：左上、右上、右下、左下，每角 x、y 两个值
        mRadii[0] = mRadii[1] = leftTop;
        mRadii[2] = mRadii[3] = rightTop;
        mRadii[4] = mRadii[5] = rightBottom;
        mRadii[6] = mRadii[7] = leftBottom;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke straddles its path, so an inset of half the border width keeps the whole
        // border inside the view: a 4 px border in a 100 px view puts the path from 2 to 98 and
        // strokes from 0 to 4 at the left edge.
        float inset = mBorderWidth / 2;
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mPath.reset();
        if (mOval) {
            // The oval fills the inset rectangle and ignores the corner radii.
            mPath.addOval(mRect, Path.Direction.CW);
        } else {
            mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        }
        canvas.save();
        // The image is clipped to the same path the border follows, so the inner half of the
        // stroke covers the image edge.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            canvas.drawPath(mPath, mBorderPaint);
        }
    }
}
