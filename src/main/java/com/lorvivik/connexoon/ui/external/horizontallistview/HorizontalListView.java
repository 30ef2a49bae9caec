/*
 * Lays adapter items out in a row and keeps only the visible ones as children, recycling the rest
 * through a queue. Touches go to a GestureDetector: drags and flings change mNextX and request a
 * layout. onLayout then clamps the target offset, computes the shift dx = mCurrentX - mNextX,
 * drops children that would leave the view, adds new ones at both edges, positions them all and
 * makes mNextX current. mLeftViewIndex, mRightViewIndex and mDisplayOffset together map children
 * to adapter positions, so they must change in step whenever a view is added or removed.
 */
package com.lorvivik.connexoon.ui.external.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * List laying its items out from left to right. Only the items in sight are kept as children;
 * the others are recycled. It scrolls with drags and flings, and a tap on an item that does not
 * take the tap itself goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Adapter position of the item just left of the first child. */
    private int mLeftViewIndex = -1;
    /** Adapter position of the next item to add after the last child. */
    private int mRightViewIndex = 0;
    /** Scroll offset of the current layout, and the one the next layout moves to. */
    private int mCurrentX;
    private int mNextX;
    /** Largest scroll offset; known once the last item has been laid out. */
    private int mMaxX = Integer.MAX_VALUE;
    /** Left edge of the first child. */
    private int mDisplayOffset = 0;
    /**
     * Set by the data observer; the next onLayout reads it, rebuilds the children and clears it.
     */
    private boolean mDataChanged = false;

    /**
     * Views removed at either edge wait here and are passed to the adapter's getView as the view
     * to reuse; poll gives null when the queue is empty, so the adapter then makes a new view.
     */
    private final Queue<View> mRemovedViewQueue = new LinkedList<>();
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Minimum horizontal travel, in pixels, before a touch counts as a drag and is taken away from
     * the children.
     */
    private final int mTouchSlop;
    private float mDownX;
    private boolean mIsDragging;

    /**
     * onChanged keeps the scroll offset because the rebuild waits for onLayout; onInvalidated
     * drops every child and goes back to offset 0.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            requestLayout();
        }
    };

    /**
     * Held in a field so that each frame of a fling posts the same Runnable.
     */
    private final Runnable mRequestLayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mGestureListener);
        // No double taps: a down event may reach the detector twice (intercept, then onTouchEvent)
        // and a quick second tap must still be an item click.
        mGesture.setOnDoubleTapListener(null);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its data changes from laying out this list.
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mDataObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mDataObserver);
        // Clears the children built from the old adapter and scrolls back to the start.
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Items are clicked, never selected.
        return null;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("HorizontalListView has no selection");
    }

    /**
     * Back to the start: no children, offset 0 and mMaxX unknown again, with any fling stopped.
     * removeAllViewsInLayout does not request a layout itself, so each caller requests one.
     */
    private void reset() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        // Stops a fling so its position is not read as mNextX in the next layout.
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null)
            return;

        if (mDataChanged) {
            // Rebuilds the children from the new data at the same scroll offset.
            int oldCurrentX = mCurrentX;
            // reset sets mNextX to 0, so the saved offset is put back after it; this pass then
            // refills from offset 0 with dx equal to minus that offset, e.g. -300 for an old
            // offset of 300.
            reset();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }

        // computeScrollOffset is true while a fling runs and moves the scroller on to its position
        // for this frame.
        if (mScroller.computeScrollOffset())
            mNextX = mScroller.getCurrX();
        // Clamps the offset to 0..mMaxX; until the last item has been laid out, mMaxX is
        // Integer.MAX_VALUE and only the lower bound applies. Stopping the scroller at either end
        // ends the fling there.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // dx is how far the children move: mCurrentX 100 and mNextX 140 give dx -40, so every
        // child moves 40 px to the left.
        int dx = mCurrentX - mNextX;
        // Order matters: removal and filling test edges with the shift added (edge + dx), and only
        // positionItems then moves the children.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;

        // A running fling goes on with another layout pass.
        if (!mScroller.isFinished())
            post(mRequestLayout);
    }

    /**
     * Adds the view without starting another layout, then measures it. The width is unspecified,
     * so a WRAP_CONTENT item picks its own width; the height is exactly the list's height. A view
     * with no layout params gets wrap-content width and match-parent height.
     */
    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null)
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addViewInLayout(child, viewPos, params, true);
        child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.UNSPECIFIED), 0, params.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
    }

    /**
     * Fills to the right from the last child's right edge, then to the left from the first child's
     * left edge. With no children both edges start at 0, and the left fill then starts from the
     * first child that the right fill added.
     */
    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null)
            edge = child.getRight();
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null)
            edge = child.getLeft();
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Adds items while the shifted right edge is still inside the view and the adapter has
        // more items; e.g. width 1000, dx -40 and last right edge 980 give 940 < 1000, so one more
        // item is added.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            // Laying out the last item fixes mMaxX: it is the offset at which that item's right
            // edge meets the list's right edge. For example, mCurrentX 0, rightEdge 1500 and width
            // 1000 give 500. Math.max keeps mMaxX at 0 when all items fit.
            if (mRightViewIndex == mAdapter.getCount() - 1)
                mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
            mRightViewIndex++;
        }
    }

    /**
     * Adds earlier items at index 0 while the first child's shifted left edge is still right of 0.
     * mDisplayOffset moves left by each width, so the row starts at the new first child.
     */
    private void fillListLeft(int leftEdge, int dx) {
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            mLeftViewIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
        }
    }

    /**
     * Drops children that lie fully outside once the shift is added: from the left while the
     * shifted right edge is at or below 0, and from the right while the shifted left edge is at or
     * past the width. Left removals move mDisplayOffset right and advance mLeftViewIndex; right
     * removals step mRightViewIndex back, so that item is fetched again later.
     */
    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Lays the children side by side from the first child's left edge, each at its measured width
     * and height with its top at 0.
     */
    private void positionItems(int dx) {
        if (getChildCount() == 0)
            return;
        // The shift is added here, after removal and filling have adjusted mDisplayOffset in the
        // children's old coordinates.
        mDisplayOffset += dx;
        int left = mDisplayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
    }

    /**
     * Watches the touches given to the items and takes them over once they turn into a
     * horizontal drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mIsDragging = false;
                // Gives the detector the down event even when a child takes the touch, so it knows
                // where the gesture began; onDown also stops a running fling here.
                mGesture.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel counts: with a 16 px slop, a move 20 px left of the down
                // point starts a drag. Vertical moves never intercept.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsDragging = true;
                    // Stops parent views from taking the rest of the gesture once this list drags.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Returning true takes the gesture from the child, and the later events come to
        // onTouchEvent.
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no child takes the down event it comes here directly, so the detector sees the
        // whole gesture either way.
        return mGesture.onTouchEvent(ev);
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector follow the rest of the gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the finger's travel since the last scroll event and is positive when
            // the finger moves left, so the content follows the finger; clamping waits for
            // onLayout.
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity sign is flipped, so a leftward fling (negative velocity) raises the
            // offset. The fling is bounded to 0..mMaxX, and onLayout reads it on each pass.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Hit-tests the children in the list's coordinates. Child i is adapter position
            // mLeftViewIndex + 1 + i; e.g. with mLeftViewIndex 4, the third child (i 2) is
            // position 7.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                        && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                    int position = mLeftViewIndex + 1 + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    return true;
                }
            }
            // A tap on no child, such as the empty space past the last item, is not consumed.
            return false;
        }
    };
}
