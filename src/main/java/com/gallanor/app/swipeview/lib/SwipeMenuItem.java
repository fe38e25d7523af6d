/*
 * Describes one swipe menu button: its background, an icon loaded from a resource through the
 * stored context, and its width in pixels. SwipeMenuLayout adds these widths together to size the
 * menu.
 */
package com.gallanor.app.swipeview.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一项
 */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mBackground;
    private Drawable mIcon;
    /**
     * Stays 0 until setWidth is called, and a width of 0 gives the button no width.
     */
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(int resId) {
        // The drawable is loaded now, through the context passed to the constructor.
        mIcon = mContext.getResources().getDrawable(resId);
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
