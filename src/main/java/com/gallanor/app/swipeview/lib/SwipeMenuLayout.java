/*
 * Wraps a row's content together with a right-aligned menu of buttons built from a SwipeMenu. It
 * works only by horizontal translation. At offset 0 only the content shows; at an offset equal to
 * the menu width the content moves left by that much and the menu is fully in view.
 * SwipeMenuListView calls swipe during a drag, release on lift, and close when another row is
 * touched or the row is reused.
 */
package com.gallanor.app.swipeview.lib;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 列表的一行：原来的内容加右侧藏着的菜单，左滑时内容左移、菜单露出
 */
class SwipeMenuLayout extends FrameLayout {

    private final View mContentView;
    private final LinearLayout mMenuView;
    /**
     * Sum of the item widths, which is also the largest offset.
     */
    private final int mMenuWidth;
    /**
     * List position of the row; the adapter resets it on each bind, so menu clicks report the
     * right row.
     */
    private int mPosition;
    private int mOffset;
    /**
     * Whether the menu rested open when the drag began; swipe measures from that resting offset.
     */
    private boolean mOpen;

    SwipeMenuLayout(View contentView, final SwipeMenu menu, final SwipeMenuListView listView) {
        super(contentView.getContext());
        mContentView = contentView;
        mMenuView = new LinearLayout(getContext());
        int menuWidth = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            ImageView itemView = new ImageView(getContext());
            itemView.setBackground(item.getBackground());
            itemView.setImageDrawable(item.getIcon());
            itemView.setScaleType(ImageView.ScaleType.CENTER);
            // Captured for each item, so every button reports its own index.
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, menu, index);
                }
            });
            mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        mMenuWidth = menuWidth;
        // The menu is added first, so the content added next is drawn above it.
        addView(mMenuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts closed: the content is at 0 and the menu is moved right by its full width.
        setOffset(0);
    }

    View getContentView() {
        return mContentView;
    }

    int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    /** dx 为手指从按下起的横向位移，左滑为负 */
    void swipe(int dx) {
        // Example with a 200 px menu: closed with dx -80 gives offset 80; open with dx +50 gives
        // 150; the result is clamped to 0..200.
        setOffset(Math.max(0, Math.min(mMenuWidth, (mOpen ? mMenuWidth : 0) - dx)));
    }

    /** 松手时拉出一半以上就展开，否则收起 */
    void release() {
        // Integer half: with a 200 px menu, offset 101 opens and 100 closes.
        mOpen = mOffset > mMenuWidth / 2;
        setOffset(mOpen ? mMenuWidth : 0);
    }

    void close() {
        mOpen = false;
        setOffset(0);
    }

    private void setOffset(int offset) {
        mOffset = offset;
        mContentView.setTranslationX(-offset);
        // The menu moves in by the same offset, so its left edge follows the content's right edge.
        mMenuView.setTranslationX(mMenuWidth - offset);
    }
}
