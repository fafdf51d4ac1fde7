/*
 * Keeps the header as child 0 above the content, hidden by a top margin of minus its height, and
 * moves it only by changing that margin. onInterceptTouchEvent records where a touch starts and
 * takes over a downward drag once the content can scroll no further up. onTouchEvent then turns
 * the drag into a margin and decides on release. The refreshing flag blocks new pulls until
 * finishRefreshing clears it.
 */
package calvotra.view.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import gartevan.com.insraHome.R;

/**
 * Pull-to-refresh container for one scrolling child (such as a ListView). When the child is at
 * its top, pulling down shows a header; releasing it pulled far enough calls the listener (on
 * the UI thread, from the touch event) and keeps the header until finishRefreshing.
 */
public class RefreshableView extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    private PullToRefreshListener listener;
    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private float downY;
    private boolean refreshing;
    private int id;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48 dp in pixels; at density 2 this is 96.
        headerHeight = (int) (48 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText(R.string.w_pull_to_refresh);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        params.topMargin = -headerHeight;
        // Index 0 puts the header before any child inflated from XML, so the content becomes child
        // 1.
        addView(header, 0, params);
    }

    /**
     * @param id tells several pull-to-refresh views of one app apart (EventListActivity uses 1)
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        this.listener = listener;
        this.id = id;
    }

    public void finishRefreshing() {
        refreshing = false;
        setHeaderMargin(-headerHeight);
        header.setText(R.string.w_pull_to_refresh);
    }

    private boolean contentAtTop() {
        // The content is taken as child 1; with no content the view counts as being at its top.
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return content == null || !content.canScrollVertically(-1);
    }

    private void setHeaderMargin(int margin) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.topMargin = margin;
        header.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Kept for onTouchEvent too, because after interception the DOWN event is not
                // delivered to it again.
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the touch slop while the content is at its top is
                // taken; upward moves and scrolls mid-list stay with the content.
                if (!refreshing && ev.getRawY() - downY > touchSlop && contentAtTop())
                    return true;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a refresh every touch is swallowed so the header cannot move.
        if (refreshing)
            return true;
        // Half of the drag moves the header. With a 96 px header, a 250 px drag gives -96 + 125 =
        // 29, above 0, so release refreshes; a 150 px drag gives -21 and the header slides back. A
        // refresh needs a drag of more than twice the header height.
        int margin = -headerHeight + (int) ((ev.getRawY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamped so dragging back up never lifts the header above its hidden place.
                setHeaderMargin(Math.max(-headerHeight, margin));
                header.setText(margin > 0 ? R.string.w_release_to_refresh : R.string.w_pull_to_refresh);
                break;
            case MotionEvent.ACTION_UP:
                if (margin > 0) {
                    refreshing = true;
                    setHeaderMargin(0);
                    header.setText(R.string.w_refreshing);
                    // The listener runs inside the touch event; the header stays at margin 0 until
                    // finishRefreshing.
                    if (listener != null)
                        listener.onRefresh();
                } else {
                    setHeaderMargin(-headerHeight);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setHeaderMargin(-headerHeight);
                break;
        }
        return true;
    }
}
