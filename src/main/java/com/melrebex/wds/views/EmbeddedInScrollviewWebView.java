package com.melrebex.wds.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * This class is created to manage a webview into a scrollview or scrollview.
 * By setting the variable isParentScrollBlocked = true, when the ontouch is handled 
 * the parent will not receive anymore the ontouch message if the click is inside the webview area.
 */
public class EmbeddedInScrollviewWebView extends WebView {
	
	/** The parent view should be prevented to block the event view when it's over. */
	public boolean isParentScrollBlocked = false;
	
    public EmbeddedInScrollviewWebView(final Context context) {
        super(context);
    }

    public EmbeddedInScrollviewWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbeddedInScrollviewWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	// Requested on every event because the parent clears the disallow flag at each new
    	// gesture. While false, the enclosing scroll view may take the touch.
    	if (isParentScrollBlocked)
        	this.requestDisallowInterceptTouchEvent(true);
    	
        return super.onTouchEvent(event);
    }

}
