/*
 * A ListView that wraps every adapter row in a SwipeMenuLayout and adds a pull-to-refresh header
 * and a tap-to-load footer. onInterceptTouchEvent records the down point and the touched row.
 * updateTouchState then decides once per gesture whether the drag is horizontal, which swipes the
 * row's menu, or vertical, which can stretch the header. Lifting settles the menu, or starts a
 * refresh when the header was pulled past mRefreshHeight. Callers end a refresh or a load with
 * stopRefresh or stopLoadMore.
 */
package com.gallanor.app.swipeview.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 可左滑出菜单的列表，第 0 行是下拉刷新头，末尾是"查看更多"
 */
public class SwipeMenuListView extends ListView {

    /**
     * Each callback fires once, then not again until stopRefresh or stopLoadMore resets the
     * matching flag.
     */
    public interface IXListViewListener {

        void onRefresh();

        void onLoadMore();
    }

    /**
     * Return true to keep the menu open; false makes the row close it.
     */
    public interface OnMenuItemClickListener {

        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Called when a drag becomes horizontal, and again when that gesture ends by lift or cancel.
     */
    public interface OnSwipeListener {

        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * Gesture direction: undecided, horizontal swipe or vertical scroll. It is reset on each down,
     * and the horizontal state is also cleared on lift.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    /**
     * Inner header box whose height is the visible pull distance; at 0 the header takes no space.
     */
    private final LinearLayout mHeaderContent;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final TextView mFooter;
    /**
     * 60 dp in pixels, e.g. 180 px at density 3.0; the pull threshold for refresh and the footer
     * height.
     */
    private final int mRefreshHeight;
    /**
     * Minimum movement before a drag counts as horizontal or vertical.
     */
    private final int mTouchSlop;
    private IXListViewListener mXListViewListener;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownX;
    private float mDownY;
    /**
     * Y of the previous move event, so the header grows by the change since that event.
     */
    private float mLastY;
    private int mTouchState;
    /**
     * Adapter position under the down point; the header row counts as position 0.
     */
    private int mTouchPosition;
    /**
     * The touched row when it is a SwipeMenuLayout; null for the header, the footer or empty
     * space, which cannot swipe.
     */
    private SwipeMenuLayout mTouchView;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LinearLayout header = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        // The header content starts at height 0, so the header row takes no space until it is
        // pulled.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable and with no data.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setText("查看更多");
        // Hidden until setPullLoadEnable(true).
        mFooter.setVisibility(GONE);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mRefreshHeight));
        addFooterView(footer, null, false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The caller's adapter is wrapped, so every row becomes a SwipeMenuLayout.
        super.setAdapter(new SwipeMenuAdapter(adapter));
    }

    public void setXListViewListener(IXListViewListener listener) {
        mXListViewListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    public void stopRefresh() {
        mRefreshing = false;
        // Collapses the header to 0 after a refresh.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        // Restores the footer text; with mLoading false, the next tap can load again.
        mFooter.setText("查看更多");
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
        // The position comes from the layout, so it counts the header row.
        if (!mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index)) {
            layout.close();
        }
    }

    private void startLoadMore() {
        // Taps while a load is running are ignored until stopLoadMore.
        if (!mLoading) {
            mLoading = true;
            mFooter.setText("正在加载...");
            mXListViewListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        // Changing the layout height and requesting layout makes the header grow or shrink.
        mHeaderContent.getLayoutParams().height = height;
        mHeaderContent.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mLastY = mDownY;
            mTouchState = TOUCH_STATE_NONE;
            // pointToPosition gives INVALID_POSITION when no row is under the point. getChildAt
            // then gets an out-of-range index and returns null, so mTouchView becomes null.
            mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
            // ListView keeps only visible rows as children, so the child index is the position
            // minus the first visible position.
            View view = getChildAt(mTouchPosition - getFirstVisiblePosition());
            // 按到别的行时，先收起上一次展开的菜单
            if (mTouchView != null && mTouchView != view) {
                mTouchView.close();
            }
            mTouchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && updateTouchState(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if (updateTouchState(ev)) {
                // dx is measured from the down point and is negative when moving left; the layout
                // clamps it.
                mTouchView.swipe((int) (ev.getX() - mDownX));
                return true;
            }
            int headerHeight = mHeaderContent.getLayoutParams().height;
            // The header stretches only on a vertical drag, when no refresh is running and the
            // list is at the top, and only when it is already stretched or the finger moves down.
            // Dragging up therefore shrinks an open header.
            if (mTouchState == TOUCH_STATE_Y && !mRefreshing && getFirstVisiblePosition() == 0
                    && (headerHeight > 0 || ev.getY() > mLastY)) {
                // Movement is divided by 1.8 as resistance, so a 90 px pull adds 50 px of header;
                // the height never goes below 0.
                headerHeight = Math.max(0, headerHeight + (int) ((ev.getY() - mLastY) / 1.8f));
                setHeaderHeight(headerHeight);
                mHeaderHint.setText(headerHeight >= mRefreshHeight ? "松开刷新数据" : "下拉刷新");
                // Keeps the list pinned to the top while the header grows.
                setSelection(0);
            }
            // Updated on every move, even when the header is unchanged.
            mLastY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A horizontal gesture ends by settling the menu and returns before the refresh logic
            // and the ListView's own handling.
            if (mTouchState == TOUCH_STATE_X) {
                mTouchView.release();
                mOnSwipeListener.onSwipeEnd(mTouchPosition);
                mTouchState = TOUCH_STATE_NONE;
                return true;
            }
            // Released at or past the threshold: the header holds at mRefreshHeight and onRefresh
            // fires. Otherwise it snaps back to 0. While a refresh is running, the header is left
            // as it is.
            if (!mRefreshing && mHeaderContent.getLayoutParams().height >= mRefreshHeight) {
                mRefreshing = true;
                setHeaderHeight(mRefreshHeight);
                mHeaderHint.setText("正在加载...");
                mXListViewListener.onRefresh();
            } else if (!mRefreshing) {
                setHeaderHeight(0);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    /** 判断这次拖动是横向（滑出菜单）还是纵向；返回是否处于横向滑动 */
    private boolean updateTouchState(MotionEvent ev) {
        // Distances are absolute and measured from the down point, not from the last move.
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (mTouchState == TOUCH_STATE_NONE) {
            // Horizontal only over a swipeable row, beyond the slop and more sideways than
            // vertical. The first test that passes fixes the state for the rest of the gesture.
            if (mTouchView != null && dx > mTouchSlop && dx > dy) {
                mTouchState = TOUCH_STATE_X;
                mOnSwipeListener.onSwipeStart(mTouchPosition);
                // Sends ACTION_CANCEL to the ListView's own handling, so it drops the pending
                // press or click for this gesture.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            } else if (dy > mTouchSlop) {
                mTouchState = TOUCH_STATE_Y;
            }
        }
        // Returns true on every later move of a horizontal gesture.
        return mTouchState == TOUCH_STATE_X;
    }

    /** 把每行包进 SwipeMenuLayout，其余都交给原 adapter */
    private class SwipeMenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is a SwipeMenuLayout made by this method.
            SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
            // The wrapped adapter gets the old inner content to recycle, not the wrapper.
            View content = mAdapter.getView(position, layout == null ? null : layout.getContentView(), parent);
            // A new layout is built when there is none or the adapter returned a different content
            // view. Otherwise the reused layout is closed, so an open menu does not carry over to
            // another item.
            if (layout == null || content != layout.getContentView()) {
                SwipeMenu menu = new SwipeMenu();
                // The menu creator has to be set before any row is drawn.
                mMenuCreator.create(menu);
                layout = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
            } else {
                layout.close();
            }
            // Set on every bind, because a reused layout may have shown another position.
            layout.setPosition(position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
