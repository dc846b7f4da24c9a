/*
 * A horizontally scrolling strip of video thumbnail views, one per roster, laid side by side and
 * moved by touch gestures. Every touch event goes to a GestureDetector: drags add to mNextX, while
 * flings and scrollTo drive a Scroller, and each path requests layout. onLayout clamps mNextX to
 * 0..maxScrollX and shifts all children by its change from mCurrentX. It keeps reposting itself
 * while the Scroller runs, and once the Scroller is finished it reports which items are at least
 * half visible. Roster add, remove, update and setRosters keep the child views and the roster-id
 * map in step; items come from rosters, not from an adapter.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MXVideoThumbsListView extends AdapterView<ListAdapter> {

    private final static String TAG = MXVideoThumbsListView.class.getSimpleName();

    /**
     * Told when an item becomes at least half visible after a scroll or needs a refresh after an
     * update, and when it is hidden, removed or cleared.
     */
    OnItemChangedListener itemChangedListener;
    private OnVideoThumbsListListener scrollListener;

    private GestureDetector gestureDetector;
    protected Scroller mItemsScroller;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Only init sets this, to -1, so a tapped child at index i reports position i.
     */
    private int leftViewIndex = -1;
    private int rightViewIndex = 0;

    /**
     * mCurrentX is the offset the children are laid out at; mNextX is the offset the next layout
     * pass moves them to.
     */
    protected int mCurrentX;
    protected int mNextX;
    private int maxScrollX = 0;
    private int displayOffset = 0;

    protected ListAdapter mAdapter;
    /**
     * Maps each roster id to its child view, so roster events can find the view without searching
     * the children.
     */
    private Map<String, View> viewsByRosterId = new HashMap<>();
    private List<MXVideoRoster> rosters = new ArrayList<>();

    private int lastLayoutWidth = 0;
    /**
     * Set on the first onScroll of a drag so onScrollStarted fires once; cleared in
     * notifyScrollEnded.
     */
    private boolean scrolling = false;
    private int selectedPosition = -1;

    /**
     * Posted from onLayout rather than calling requestLayout during layout, so the next animation
     * step runs in a later pass.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };


    public MXVideoThumbsListView(Context context) {
        super(context);
        init();
    }

    public MXVideoThumbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public ListAdapter getAdapter() {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean ret = super.onDoubleTap(e);
            Log.d("HoritonztailList", "TTT onDoubleTap e=" + e);
            return ret;
        }

        // Returning true from onDown is needed for the detector to deliver the scroll and fling
        // events that follow.
        public boolean onDown(MotionEvent e) {
            return MXVideoThumbsListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return MXVideoThumbsListView.this.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector gives distanceX as previous minus current x, so dragging the finger
            // left grows mNextX and moves content left.
            synchronized (MXVideoThumbsListView.this) {
                mNextX += (int) distanceX;
            }

            if (!scrolling) {
                scrolling = true;
                if (scrollListener != null) {
                    scrollListener.onScrollStarted();
                }
            }

            requestLayout();

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Child bounds and the event are both in this view's coordinates, so the tap can be
            // tested against each child's rectangle directly.
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();
                int top = child.getTop();
                int bottom = child.getBottom();
                viewRect.set(left, top, right, bottom);
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    if (onItemClickListener != null) {
                        // Example: a tap in the third child (i = 2) with leftViewIndex at -1 gives
                        // position 2.
                        int position = i + 1 + leftViewIndex;
                        onItemClickListener.onItemClick(MXVideoThumbsListView.this, child, position, position);
                        selectedPosition = position;
                        requestLayout();// request to update pined child view
                    }
                    break;
                }
            }

            return true;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children never get touches directly; the detector's result is the whole answer to
        // dispatch.
        return gestureDetector.onTouchEvent(ev);
    }

    protected boolean onDown(MotionEvent e) {
        // A touch-down stops any fling or programmatic scroll in progress, so the finger takes
        // over from the current offset.
        forceStopScroll();
        return true;
    }

    public void forceStopScroll() {
        mItemsScroller.forceFinished(true);
        if (scrollListener != null) {
            requestLayout();
        }
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // velocityX is negated because a leftward swipe has negative velocity but must increase
        // the offset; the Scroller's own bounds keep the fling within 0..maxScrollX.
        mItemsScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);

        requestLayout();

        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // r stands in for the width here. Children added before this view had a size were measured
        // against 0, so on each size change, the first pass too, they are measured again before
        // the range is recomputed.
        if (lastLayoutWidth != r) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            }
            updateMaxScrollX();
        }
        lastLayoutWidth = r;

        // While the Scroller is animating, its current value replaces mNextX, so drag offsets and
        // fling offsets share one field.
        if (mItemsScroller.computeScrollOffset()) {
            mNextX = mItemsScroller.getCurrX();
        }

        // These clamps stop the content at either end and also halt the Scroller, so a fling
        // overshooting the range ends there.
        if (mNextX < 0) {
            mNextX = 0;
            forceStopScroll();
        }

        if (mNextX > maxScrollX) {
            mNextX = maxScrollX;
            forceStopScroll();
        }

        // Example: mCurrentX 100 and mNextX 160 give dx -60, so every child moves 60 px left.
        int dx = mCurrentX - mNextX;

        Log.d(TAG, "onLayout currentX=" + mCurrentX + " mNextX=" + mNextX + " dx=" + dx);

        layoutChildren(dx);

        mCurrentX = mNextX;

        // While the Scroller runs, another layout is queued for the next step; scroll-end handling
        // runs only once it has finished.
        if (!mItemsScroller.isFinished()) {
            post(layoutRunnable);
            return;
        }

        Log.w(TAG, "onLayout scroll is finished");
        // This also runs on layout passes that had no scroll, so onScrollEnded can arrive without
        // a preceding onScrollStarted.
        notifyScrollEnded();
    }

    public void onRosterAdded(MXVideoRoster roster) {
        // check if it is already existed
        View view = viewsByRosterId.get(roster.getRosterId());
        int size = 0;
        if (view == null) {
            // The roster must already be in rosters to get an index; setRosters assigns the list
            // before calling here.
            int position = rosters.indexOf(roster);
            view = newView(position);
            viewsByRosterId.put(roster.getRosterId(), view);

            addViewAt(view, position);
            ((MXVideoThumbItem) view).setRoster(roster);
        }
        size = view.getMeasuredWidth();

        // Assumes every thumbnail has this width. Example: width 120, 5 rosters and view width 400
        // give 600 - 400 = 200; 3 rosters (360) fit, giving 0.
        maxScrollX = size * rosters.size();
        if (maxScrollX > getWidth()) {
            maxScrollX = maxScrollX - getWidth();
        } else {
            maxScrollX = 0;
        }

        refresh();
    }

    public void onRosterRemoved(MXVideoRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onRosterUpdated roster is null");
            return;
        }

        MXVideoThumbItem view = (MXVideoThumbItem) viewsByRosterId.get(roster.getRosterId());
        if (view == null) {
            return;
        }

        // Only the removed item's width is subtracted, clamped at 0; the rosters list itself is
        // left to the caller.
        maxScrollX -= view.getMeasuredWidth();

        if (maxScrollX < 0) {
            maxScrollX = 0;
        }

        viewsByRosterId.remove(roster.getRosterId());

        // The listener hears onItemHidden before the view leaves the layout.
        if (itemChangedListener != null) {
            itemChangedListener.onItemHidden(view);
        }
        removeViewInLayout(view);

        refresh();
    }

    public void onRosterUpdated(MXVideoRoster roster) {
        if (roster == null) {
            Log.w(TAG, "onRosterUpdated roster is null");
            return;
        }

        MXVideoThumbItem view = (MXVideoThumbItem) viewsByRosterId.get(roster.getRosterId());
        if (view == null) {
            return;
        }

        view.setRoster(roster);
        // The view decides from the new roster whether it needs redrawing; only then is the
        // listener told to display it.
        if (!view.needsRefresh()) {
            return;
        }

        if (itemChangedListener != null) {
            itemChangedListener.onItemDisplay(view);
        }
    }

    public void scrollTo(int x) {
        // The target is not clamped here; onLayout clamps it on each step. Example: mNextX 50 and
        // scrollTo(300) animate a 250 px move.
        mItemsScroller.startScroll(mNextX, 0, x - mNextX, 0);

        requestLayout();
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        itemChangedListener = listener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnVideoListViewListener(OnVideoThumbsListListener listener) {
        scrollListener = listener;
    }

    public void setRosters(List<MXVideoRoster> rosters) {
        // Every old child is reported hidden before all are removed; nothing is removed when the
        // previous list was empty.
        if (this.rosters.size() > 0) {
            viewsByRosterId.clear();
            for (int i = 0; i < getChildCount(); i++) {
                if (itemChangedListener != null) {
                    itemChangedListener.onItemHidden((MXVideoThumbItem) getChildAt(i));
                }
            }

            removeAllViewsInLayout();
        }

        // The list is kept by reference, and null becomes an empty list with no items added.
        this.rosters = rosters != null ? rosters : new ArrayList<MXVideoRoster>();
        if (rosters == null) {
            return;
        }

        // Adding in list order gives each roster the next child index, so children end up in
        // roster order.
        for (MXVideoRoster roster : rosters) {
            onRosterAdded(roster);
        }
    }

    @Override
    public void setSelection(int position) {
        Log.d(TAG, "setSelection position=" + position);
        selectedPosition = position;
    }

    protected View newView(int position) {
        Log.d(TAG, "newView position=" + position);
        View view = new MXVideoThumbItem(getContext());
        // WRAP_CONTENT lets each thumbnail measure to its own size within this view's bounds in
        // addViewAt.
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void refresh() {
        invalidate();
        requestLayout();
    }

    private void notifyScrollEnded() {
        Log.d(TAG, "onScrollEnded mLeftViewIndex=" + leftViewIndex + " mRightViewIndex=" + rightViewIndex + " adapter=" + rosters.size() + " viewCnt=" + getChildCount());
        scrolling = false;
        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }

        if (itemChangedListener == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            MXVideoThumbItem view = (MXVideoThumbItem) getChildAt(i);
            // Example: view width 100 at left -40 (right 60): 60 - 50 = 10 > 0 and -40 + 50 = 10 <
            // width, so it counts as displayed; at left -60 it is hidden.
            int halfWidth = view.getWidth() / 2;

            if (view.getRight() - halfWidth > 0 && view.getLeft() + halfWidth < getWidth()) {
                itemChangedListener.onItemDisplay(view);
            } else {
                itemChangedListener.onItemHidden(view);
            }
        }
    }

    private void addViewAt(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // An index past the current child count leaves the view unattached, while it stays in the
        // map.
        if (index > getChildCount()) {
            return;
        }


        addViewInLayout(child, index, params, true);
        // Measured right away because layout and the scroll range read getMeasuredWidth; onLayout
        // measures the children again when this view's width changes.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    private void layoutChildren(int dx) {
        int childrenCount = getChildCount();
        if (childrenCount > 0) {
            // displayOffset accumulates every shift, so children are packed from it. Example:
            // offset -60 with widths 120 puts lefts at -60, 60, 180.
            displayOffset += dx;
            int left = displayOffset;

            Log.d(TAG, "TAG mDisplayOffset=" + displayOffset);

            for (int i = 0; i < childrenCount; i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                // Children are placed at top 0 at their measured size; their height is not centred
                // or stretched.
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    /**
     * Uses the first child's width for every roster, so the range holds only for equal-width
     * thumbnails; with no rosters or no children it is 0.
     */
    private void updateMaxScrollX() {
        int size = 0;
        if (rosters.size() > 0 && getChildCount() > 0) {
            size = rosters.size() * getChildAt(0).getMeasuredWidth();
            if (size > getWidth()) {
                maxScrollX = size - getWidth();
            } else {
                maxScrollX = 0;
            }

            return;
        }

        maxScrollX = 0;
    }

    /**
     * Both constructors run this, so the scroller and the gesture detector exist before any touch
     * or layout.
     */
    private void init() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        maxScrollX = 0;
        mItemsScroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Receives drag start and scroll end; onScrollEnded is sent from every layout pass that finds
     * the Scroller finished.
     */
    public interface OnVideoThumbsListListener {
        public void onScrollStarted();

        public void onScrollEnded();
    }

    public interface OnItemChangedListener {
        public void onItemDisplay(MXVideoThumbItem item);

        public void onItemHidden(MXVideoThumbItem item);
    }
}
