/*
 * Wraps a scrolling list between a header and a footer that both start at zero height. Vertical
 * drags at the list's top or bottom make the header or footer grow with the finger, and releasing
 * past a threshold starts a refresh or load-more and calls the listener. The subclass supplies the
 * scrolling view from inside the constructor, and it is cast to AbsListView, so it must be one.
 * While a refresh or load runs, its flag blocks new drags until onPullDownRefreshComplete or
 * onPullUpRefreshComplete clears it and collapses the strip. A load-more can also start when a
 * scroll comes to rest at the bottom.
 */
package com.gallanor.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：上方头部、中间子类创建的列表、下方尾部。
 * 头部和尾部平时高度为 0，拉动时随手指变高。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final LinearLayout mHeader;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final TextView mFooter;
    /**
     * Both the pull height needed to trigger a load and the height the header or footer keeps
     * while loading: 60 dp, e.g. 120 px at density 2.
     */
    private final int mLoadingHeight;
    private final int mTouchSlop;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullLoadEnabled;
    private boolean mScrollLoadEnabled;
    /**
     * Starts true. While false, neither a pull-up nor a scroll coming to rest at the bottom starts
     * a load.
     */
    private boolean mHasMoreData = true;
    /**
     * Set when a refresh starts and cleared only by onPullDownRefreshComplete. While it or
     * mPullLoading is set, onInterceptTouchEvent claims no new drag.
     */
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    private boolean mBeingDragged;
    /**
     * Fixed when a drag is claimed. Later moves the other way give a pulled height of 0 rather
     * than switching to the other strip.
     */
    private boolean mPullingDown;
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; every pull distance is measured
     * from it.
     */
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLoadingHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(VERTICAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeader.addView(mHeaderHint);
        mHeader.addView(mHeaderTime);
        // Height 0 keeps the header hidden until a pull or a refresh sets its height.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context);
        // Height 0 with weight 1 gives the list all the space the header and footer leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        // 两个子类包的都是 AbsListView
        ((AbsListView) mRefreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scroll settling at the bottom loads more only when scroll loading is on, more
                // data is expected and no load is already running.
                if (mScrollLoadEnabled && mHasMoreData && !mPullLoading
                        && scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
                    startPullUpRefresh();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderTime.setText("最后更新时间：" + label);
    }

    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startPullDownRefresh();
            }
        }, delayMillis);
    }

    /**
     * Must be called when the refresh ends, or onInterceptTouchEvent keeps refusing every later
     * drag.
     */
    public void onPullDownRefreshComplete() {
        mPullRefreshing = false;
        setHeight(mHeader, 0);
    }

    public void onPullUpRefreshComplete() {
        mPullLoading = false;
        setHeight(mFooter, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            // A drag is claimed at most once per gesture, only after the finger passes the touch
            // slop and while no load runs. Returning true then takes the rest of the gesture away
            // from the list.
            if (!mBeingDragged && !mPullRefreshing && !mPullLoading && Math.abs(dy) > mTouchSlop) {
                mPullingDown = dy > 0;
                // A downward drag needs the list at its top. An upward one also needs pull loading
                // enabled and more data expected.
                mBeingDragged = mPullingDown ? isReadyForPullDown()
                        : mPullLoadEnabled && mHasMoreData && isReadyForPullUp();
            }
            break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mBeingDragged) {
            return false;
        }
        // The cast applies to Math.max, then integer division halves it, so the strip grows at
        // half the finger's travel and never goes negative. For example, 150 px down gives 75,
        // below the 120 px threshold at density 2, so the hint still reads pull-to-refresh.
        int pulled = (int) Math.max(0, mPullingDown ? ev.getY() - mDownY : mDownY - ev.getY()) / 2;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if (mPullingDown) {
                setHeight(mHeader, pulled);
                mHeaderHint.setText(pulled >= mLoadingHeight ? "松开后刷新" : "下拉可以刷新");
            } else {
                setHeight(mFooter, pulled);
                mFooter.setText(pulled >= mLoadingHeight ? "松开后加载" : "上拉可以加载更多");
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mBeingDragged = false;
            // Release short of the threshold only collapses the strip. A cancel is handled exactly
            // like a lift.
            if (pulled < mLoadingHeight) {
                setHeight(mPullingDown ? mHeader : mFooter, 0);
            } else if (mPullingDown) {
                startPullDownRefresh();
            } else {
                startPullUpRefresh();
            }
            break;
        }
        return true;
    }

    private void startPullDownRefresh() {
        mPullRefreshing = true;
        setHeight(mHeader, mLoadingHeight);
        mHeaderHint.setText("正在刷新...");
        // The listener is called without a check, so it must be set before any refresh or load can
        // start.
        mRefreshListener.onPullDownToRefresh(this);
    }

    private void startPullUpRefresh() {
        mPullLoading = true;
        setHeight(mFooter, mLoadingHeight);
        mFooter.setText("正在加载...");
        mRefreshListener.onPullUpToRefresh(this);
    }

    private boolean isReadyForPullDown() {
        AbsListView list = (AbsListView) mRefreshableView;
        // True for an empty list, or when position 0 is shown and its top is not above the top
        // padding.
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private boolean isReadyForPullUp() {
        AbsListView list = (AbsListView) mRefreshableView;
        // True for an empty list, or when the last item is shown and its bottom is not below the
        // list's height less the bottom padding.
        return list.getChildCount() == 0 || list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /**
     * Only changes the layout params' height and requests a layout, so the view must already have
     * layout params from being added.
     */
    private static void setHeight(View view, int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }
}
