/*
 * Draws a pill-shaped switch with a white knob on an orange track when checked or a grey track
 * when not, and redraws on every state change. Because the view is clickable, CompoundButton
 * toggles it on tap through setChecked.
 */
package com.gallanor.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关：橙色为开，灰色为关，点击切换
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50x30 dp, and resolveSize lets an exact or at-most spec from the
        // parent override it.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(isChecked() ? 0xFFFFA700 : 0xFFCCCCCC);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        // The knob radius is 80% of half the height: at a height of 60 px it is 24, centered 30 px
        // from the left edge when off or from the right edge when on.
        canvas.drawCircle(isChecked() ? getWidth() - radius : radius, radius, radius * 0.8f, mPaint);
    }
}
