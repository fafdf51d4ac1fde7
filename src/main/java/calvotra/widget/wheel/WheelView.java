/*
 * Keeps the scroll state as currentItem plus a pixel offset from it. Every movement goes through
 * scrollToPosition, which clamps an absolute pixel position to the list, splits it into the
 * nearest item and a remainder, and reports an item change through changeItem. Drags move the
 * position by the finger's movement. On release, a fast gesture starts a Scroller fling; otherwise
 * justify animates the remainder to zero. computeScroll feeds the Scroller's positions back into
 * scrollToPosition and justifies once the Scroller stops.
 */
package calvotra.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import calvotra.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * A vertical wheel of items. The chosen item sits in the middle between two lines; the wheel is
 * dragged or flung and then settles on the nearest item. Listeners hear every change of the
 * chosen item.
 */
public class WheelView extends View {

    /**
     * The preferred height is this many item heights. onDraw draws from currentItem - 3 to
     * currentItem + 3 (half = 5 / 2 + 1) so that partly visible items are covered while scrolling.
     */
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter adapter;
    private int currentItem = 0;
    /** Pixels the wheel is scrolled past the current item (positive: towards the next item). */
    private int offset = 0;
    /**
     * Measured once from item 0 and cached; 0 means not yet measured, and setViewAdapter resets
     * it.
     */
    private int itemHeight = 0;
    /**
     * One view is passed back to the adapter as convertView for every item, so the adapter can
     * refill it instead of creating a new one.
     */
    private View itemView;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    private final int minFlingVelocity;
    private final Paint linePaint = new Paint();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            int count = getItemsCount();
            // Pulls the selection back into range when the list shrinks. For example, if the count
            // drops from 10 to 4 with item 7 chosen, item 3 is chosen and listeners are told. An
            // empty list leaves currentItem unchanged.
            if (count > 0 && currentItem >= count)
                setCurrentItem(count - 1);
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        if (adapter != null)
            adapter.unregisterDataSetObserver(dataObserver);
        adapter = viewAdapter;
        if (adapter != null)
            adapter.registerDataSetObserver(dataObserver);
        itemView = null;
        itemHeight = 0;
        // Calls the observer directly to clamp the selection and remeasure for the new adapter.
        dataObserver.onChanged();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0)
            return;
        // Out-of-range indexes are clamped, so -2 becomes 0. Any running fling or settle is
        // stopped and the offset is cleared so the item sits exactly in the centre slot.
        index = Math.max(0, Math.min(count - 1, index));
        scroller.forceFinished(true);
        offset = 0;
        changeItem(index);
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeItem(int index) {
        if (index == currentItem)
            return;
        int old = currentItem;
        currentItem = index;
        // Iterates over a copy so that a listener can add listeners during the callback without
        // disturbing the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners))
            listener.onChanged(this, old, index);
    }

    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            // Item 0 is measured without constraints, and its height is used for every item.
            itemView = adapter.getItem(0, itemView, null);
            if (itemView != null) {
                itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = itemView.getMeasuredHeight();
            }
        }
        // Falls back to 40 dp when there are no items or the item measures 0, so position
        // arithmetic never divides by zero.
        if (itemHeight <= 0)
            return (int) (40 * getResources().getDisplayMetrics().density);
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (100 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0)
            return;
        int h = getItemHeight();
        int w = getWidth();
        // Top of the centre slot. Each item i is drawn (i - currentItem) item heights from here,
        // shifted up by offset.
        int centerTop = getHeight() / 2 - h / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = Math.max(0, currentItem - half); i <= Math.min(count - 1, currentItem + half); i++) {
            View view = adapter.getItem(i, itemView, null);
            if (view == null)
                continue;
            itemView = view;
            view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
            canvas.save();
            // For example, with a view height of 200 and h 40, centerTop is 80. With currentItem 5
            // and offset 10, item 6 is drawn at 80 + 40 - 10 = 110.
            canvas.translate(0, centerTop + (i - currentItem) * h - offset);
            view.draw(canvas);
            canvas.restore();
        }
        // The two lines frame the centre slot and do not move with the offset.
        canvas.drawLine(0, centerTop, w, centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, w, centerTop + h, linePaint);
    }

    /** Scroll position in pixels from the first item. */
    private int getPosition() {
        // For example, item 3 with height 40 and offset 10 is position 130.
        return currentItem * getItemHeight() + offset;
    }

    private void scrollToPosition(int position) {
        int h = getItemHeight();
        // max is the position with the last item centred; scrolling stops there and at 0.
        int max = Math.max(0, (getItemsCount() - 1) * h);
        position = Math.max(0, Math.min(max, position));
        // Rounds to the nearest item. With h 40, position 130 gives (130 + 20) / 40 = 3 with
        // offset 10, and position 141 gives 4 with offset -19. The offset therefore stays within
        // about half an item either way.
        int index = (position + h / 2) / h;
        offset = position - index * h;
        changeItem(index);
        invalidate();
    }

    /** Settles on the nearest item. */
    private void justify() {
        if (offset != 0) {
            // Animates the position by -offset over 200 ms; computeScroll applies each step until
            // the wheel lands on currentItem.
            scroller.startScroll(0, getPosition(), 0, -offset, 200);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when disabled or empty, so the gesture is consumed here and not
        // handled by the parent.
        if (!isEnabled() || getItemsCount() == 0)
            return true;
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops any fling or settle so the wheel follows the finger from where it
                // currently is.
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - lastY);
                if (dy != 0) {
                    // lastY moves only by the integer part of the movement, so the fraction is
                    // carried into the next move instead of being lost.
                    lastY += dy;
                    // Dragging down (dy > 0) lowers the position, moving towards earlier items.
                    scrollToPosition(getPosition() - dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Measured in pixels per second; a positive value means the finger moved down.
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    int max = Math.max(0, (getItemsCount() - 1) * getItemHeight());
                    // The velocity is negated for the same reason as dy, and the fling is bounded
                    // by 0 and max, the same limits that scrollToPosition uses.
                    scroller.fling(0, getPosition(), 0, -velocity, 0, 0, 0, max);
                    invalidate();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Acts only while the Scroller has an animation running; each frame sets the position and
        // redraws until the animation is done.
        if (scroller.computeScrollOffset()) {
            scrollToPosition(scroller.getCurrY());
            if (scroller.isFinished())
                justify();
            else
                invalidate();
        }
    }
}
