package com.melrebex.wds.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

/**
 * An extended list to manage the new set size event.
 */
public class wdsListView extends ListView {
	/** The current Resize behaviour */
	public RESIZE_MODE resizeMode = RESIZE_MODE.DEFAULT;
	/** The last width of the view */
	private int lastWidth = 0;
	/** The last height of the view */
	private int lastHeight = 0;
	
	
	
	public wdsListView(Context context) {
		super(context);
	}

	public wdsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public wdsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	@Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		//Store this values as most important
		this.lastWidth = xNew;
		this.lastHeight = yNew;
		// BLOCK skips the superclass call and any selection change, but the stored size fields
		// above are still updated.
		if (resizeMode != RESIZE_MODE.BLOCK) {
			super.onSizeChanged(xNew, yNew, xOld, yOld);
			//Check if it's the case to select the first item
			if ((yOld!=yNew) && (getAdapter() != null) && (getAdapter().getCount() > 0)) {
				// Selection moves only when the height changed and the adapter has at least one
				// item.
				if (this.resizeMode == RESIZE_MODE.SELECT_FIRST)
					setSelection(0);
				if (this.resizeMode == RESIZE_MODE.SELECT_LAST)
					setSelection(getAdapter().getCount()-1);
			}		
			Log.i("wdsListView","onSizeChanged w/h:"+xNew+"/"+yNew+" old w/h:"+xOld+"/"+yOld);
		}
    }
	
	/**
	 * Force the onSizechanged event to refresh the view.
	 * Normally should be used to access the last value of width/height.
	 */
	public void refreshView() {
    	// Does nothing until a stored height above 1 exists.
    	if (this.lastHeight > 1) {
			Log.i("wdsListView","refreshView"+this.lastWidth+"/"+this.lastHeight);
			// Passing an old height one smaller than stored (500 with old 499) makes the height-change
			// check pass, so SELECT_FIRST or SELECT_LAST applies again. The posted requestLayout
			// then measures the real size on the next pass.
			onSizeChanged(this.lastWidth, this.lastHeight, this.lastWidth, this.lastHeight-1);
	    	this.post(new Runnable() {
		        @Override
		        public void run() {
			        requestLayout();
		        }
		    });
    	}
    }
	    
    public enum RESIZE_MODE {
    	/** Do nothing and use the current selected element */
    	DEFAULT, 	
    	/** Put the selection to the first element */
    	SELECT_FIRST,
    	/** Put the selection to the last element */
    	SELECT_LAST,
    	/** Block every intention to be changed */
    	BLOCK
    }
    
    
}
