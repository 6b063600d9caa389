/*
 * Turns horizontal drags on list rows into swipe-to-dismiss. ACTION_DOWN records the row under the
 * finger, and the scroll listener from makeScrollListener sets mPaused so that no row is picked
 * while the list is being dragged. Once a move passes the touch slop, the listener takes over the
 * gesture and moves the row with the finger. On release it either hands the row's position to
 * DismissCallbacks or animates the row back. mDownView, mDownX and mSwiping carry one gesture from
 * DOWN to UP or CANCEL.
 */
package net.pelritix.xxugu;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a row of the list be dragged sideways. Released past half the row's width, the row is
 * offered to the callbacks for dismissal; otherwise it slides back. Swiping pauses while the list
 * scrolls.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		public boolean canDismiss(int position);

		public void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private ListView mListView;
	private DismissCallbacks mCallbacks;
	/**
	 * The platform's scaled touch slop: the horizontal distance a finger must travel before a drag
	 * counts as a swipe rather than a tap.
	 */
	private int mSlop;
	private float mDownX;
	/**
	 * The adapter position under the finger on DOWN; it is passed to canDismiss and onDismiss on
	 * release.
	 */
	private int mDownPosition;
	private View mDownView;
	private boolean mSwiping;
	private boolean mPaused;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		mListView = listView;
		mCallbacks = callbacks;
		mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pauses swiping only while the finger is scrolling the list. A fling or idle
				// state clears the pause.
				mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownView = null;
			// pointToPosition uses view-relative coordinates to find the row. The drag distance,
			// by contrast, is measured with raw screen coordinates.
			mDownPosition = mListView.pointToPosition((int) event.getX(), (int) event.getY());
			if (!mPaused && mDownPosition != ListView.INVALID_POSITION) {
				// getChildAt takes an index among the visible children, so the first visible
				// position is subtracted. For example, position 12 with row 10 at the top gives
				// child 2.
				mDownView = mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
				mDownX = event.getRawX();
			}
			// Returns false so that the list still receives the DOWN and can scroll or click if
			// the gesture never becomes a swipe.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (mDownView == null)
				return false;
			float deltaX = event.getRawX() - mDownX;
			// The swipe starts only once the drag passes the slop. From then on the parent may not
			// intercept, and the list receives a cancel.
			if (!mSwiping && Math.abs(deltaX) > mSlop) {
				mSwiping = true;
				mListView.requestDisallowInterceptTouchEvent(true);
				// The list is told the gesture ended, so the drag neither scrolls nor clicks.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping)
				mDownView.setTranslationX(deltaX);
			// Consumes move events only while swiping; before that the list handles them.
			return mSwiping;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Remembers whether this gesture was a swipe before the state is reset, so the UP that
			// ends a swipe is consumed and does not also click the row.
			boolean swiped = mSwiping;
			if (mSwiping) {
				float distance = event.getRawX() - mDownX;
				// Only an UP dismisses. The threshold uses integer division: a 720-pixel row needs
				// a drag of more than 360 pixels. A CANCEL, a shorter drag or a refusal from
				// canDismiss slides the row back instead.
				if (event.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(distance) > mDownView.getWidth() / 2
						&& mCallbacks.canDismiss(mDownPosition)) {
					// Resets the row's offset before the callback, because the recycled view would
					// otherwise keep its shifted position.
					mDownView.setTranslationX(0);
					mCallbacks.onDismiss(mListView, new int[] { mDownPosition });
				} else {
					mDownView.animate().translationX(0);
				}
			}
			mSwiping = false;
			mDownView = null;
			return swiped;
		}
		return false;
	}
}
