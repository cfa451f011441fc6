/** Stand-in for the pull-to-refresh library: a long drag down at the top refreshes, up at the bottom loads more. */
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    /** Vertical drag, in px, that turns a gesture into a pull. */
    private static final float PULL_DISTANCE = 100;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnPullListener listener;
    private float downY;
    /** The current gesture became a pull: the children got a cancel and see no more of it. */
    private boolean pulling;
    /** A refresh runs until refreshFinish, a load until loadmoreFinish. */
    private boolean refreshing, loading;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    public void refreshFinish(int result) {
        refreshing = false;
    }

    public void loadmoreFinish(int result) {
        loading = false;
    }

    /**
     * Watches every event here rather than in onInterceptTouchEvent, because a scrolling list asks
     * its parent not to intercept once it starts to move.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (pulling) {
            return true;
        } else if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) && !refreshing && !loading && listener != null) {
            float dy = ev.getY() - downY;
            boolean refresh = dy > PULL_DISTANCE && !canChildScroll(-1);
            boolean loadMore = dy < -PULL_DISTANCE && !canChildScroll(1);
            if (refresh || loadMore) {
                pulling = true;
                refreshing = refresh;
                loading = loadMore;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                if (refresh) listener.onRefresh(this);
                else listener.onLoadMore(this);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canChildScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(direction)) return true;
        }
        return false;
    }
}
