/*
 * Draws the letters A to Z in rows of equal height and reports the letter under the finger while
 * it is pressed or dragged. onTouchEvent turns the touch y into a row index and calls the listener
 * only when that row differs from the last one reported; release or cancel clears the memory.
 */
package com.gallanor.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的 A-Z 字母索引条
 */
public class MyLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    /**
     * Row reported last during the current touch, or -1 when there is none.
     */
    private int mChoose = -1;

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits half a row plus half the text size below the row top; with a 20 px
            // row and 12 px text it is 16 px down, which roughly centers the letter.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2,
                    mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            return true;
        }
        // Example: y = 130 in a 520 px tall view gives 130 / 520 x 26 = 6.5, truncated to 6, which
        // is "G".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            // A listener must be set before the first touch, because it is called here without a
            // null check.
            mListener.onTouchingLetterChanged(LETTERS[index]);
        }
        return true;
    }
}
