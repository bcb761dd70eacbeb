package com.melrebex.wds.views;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
  * Manage the event (touch) for the whole view passed by the parent.
  * It's used as a delegate.
  */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private GestureDetector gestureDetector = null;

	/**
	* Init the gestureDetector and manage from the context.
	* @param context
	*/
	public OnSwipeTouchListener(Context context) {
		// With this constructor the view passed to every callback is null.
		gestureDetector = new GestureDetector(context, new WdsGestureListener());
	} 

	public OnSwipeTouchListener(View itemview) {
		gestureDetector = new GestureDetector(itemview.getContext(), new WdsGestureListener(itemview));
	}

	/**
	* Verify if the touch on the view can be intercepted.
	* @param v the actual view
	* @param motionEvent the event to detect as much as possible all patterns
	*/
	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {  
		// Returning the detector's result consumes the gesture, since onDown always claims it.
		if ((gestureDetector != null) && (motionEvent != null))
			return gestureDetector.onTouchEvent(motionEvent);
		return false;
	}

	/**
	* Replace if you need to manage a ShortPress.
	* @param v
	*/
	public void onSinglePress(View v) {}
	/**
	* Replace if you need to manage a DoublePress.
	* @param v
	*/
	public void OnDoublePress(View v) {}
	/**
	* Replace if you need to manage a long tap.
	* @param v
	*/
	public void onLongTap(View v) {}
	/**
	* Replace if you need to manage a swipe to the right.
	* @param v
	*/
	public void onSwipeRight(View v) {}
	/**
	* Replace if you need to manage a swipe to the left.
	* @param v
	*/
	public void onSwipeLeft(View v) {}
	/**
	* Replace if you need to manage a swipe up.
	* @param v
	*/
	public void onSwipeTop(View v) {}
	/**
	* Replace if you need to manage a swipe down.
	* @param v
	*/
	public void onSwipeBottom(View v) {}


	/**
	 * Intercept the actual view in order to manage the onSinglePress, onLongTap, etc.
	 * If you want to obtain the onclick external event use onSinglePress().
	 *	 
	 */
	private final class WdsGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Both limits are compared against pixel distance and pixels-per-second velocity.
		 */
		private static final int SWIPE_THRESHOLD 		= 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;
		private View itemview = null;
		
		public WdsGestureListener() {
			super();
		}
		
		public WdsGestureListener(View itemview) {
			super();
			this.itemview = itemview;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event keeps later events of the gesture arriving; without it no
			// fling or tap would be detected.
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			onLongTap(this.itemview);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			OnDoublePress(this.itemview);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Fires only after the double-tap timeout, so a double tap never also reports a single
			// press.
			onSinglePress(this.itemview);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			try {
				// e1 can be null when the detector did not see the down event; such flings are
				// ignored.
				if ((e1 != null) && (e2 != null)) {
					float diffY = e2.getY() - e1.getY();
					float diffX = e2.getX() - e1.getX();
					// The dominant axis decides the direction, and ties count as vertical.
					if ((float) Math.abs(diffX) > (float)Math.abs(diffY)) {
						// Both distance and speed must exceed 100. For example, 150 px at 80 px/s
						// is ignored.
						if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffX > 0) 
								onSwipeRight(this.itemview);
							else 
								onSwipeLeft(this.itemview);
							result = true;
						}
					}
					else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffY > 0) 
							onSwipeBottom(this.itemview);
						else 
							onSwipeTop(this.itemview);
						result = true;
					}
				}
			} catch (Exception exception) {
				Log.e("WdsGestureListener",exception.getMessage());
			}
			return result;
		}
		
	}

}
