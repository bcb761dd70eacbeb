package com.melrebex.wds.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * ImageView that keeps the aspect ratio of its image.
 */
public class AspectRatioImageView extends ImageView {
    /** Debug tag. */
    private final static String TAG = "AspectRatioImageView"; 

    /** Set view to fit to screen width. Default to false. */
    protected boolean fitToWidth = false;
    
    /** Set view to fit to screen height. Default to false. */
    protected boolean fitToHeight = false;
    
    /** The height measured by max free space */        
    private int height = 0;

    /** The width measured by max free space */        
    private int width = 0;
    
    /** The Required height assign by user */        
    private int reqHeight = 0;
    
    /** The Required width assign by user */        
    private int reqWidth = 0;

    /** The maximum height permitted to be used. */
    private int maxHeight = 0;
    
    /** The maximum width permitted to be used. */
    private int maxWidth = 0;

    /** The invoke event handler */
    private OnImageViewSizeChanged sizeCallback = null;


    // region Basics.
    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Obtain the actual screen resolution in pixels
     * start of context (if not passed the virtual screen size could be obtained).
     * @param context
     * @return actual device screen pixels size
     */
    public Point getScreenSize(Context context) {
		Point retc = new Point(0,0);
		if (context != null) {
		    DisplayMetrics dm = new DisplayMetrics();
		    WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		    Display display = window.getDefaultDisplay();
		    display.getMetrics(dm);
		    retc.x = dm.widthPixels;
		    retc.y = dm.heightPixels;
		} 
		return retc;
    }
    
    /**
    * Obtain the display size using the device dimensions unless is not initialized. 
    * @return the View width and height
    */
	public Point getScreenSize() {
		return getScreenSize(getContext());
	}
    

    /**
     * Set the view size as more as possible depending of image.
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable mDrawable = getDrawable();
            //If no image available then use standard parameters
            if (mDrawable == null || mDrawable.getIntrinsicWidth() <= 0 ||  mDrawable.getIntrinsicHeight() <= 0) {
            	// Without a drawable, or with no intrinsic size (a color drawable reports -1), no
            	// ratio exists, so default measuring applies.
            	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            	return;
            }
               	
            //If image is available then adjust widht/height
            width = MeasureSpec.getSize(widthMeasureSpec);
            // The spec size is read whatever the mode. Under UNSPECIFIED it is usually 0, which
            // the fit-by-height step treats as unknown.
            height = MeasureSpec.getSize(heightMeasureSpec);
            
            //Check if required values overwrite calculated values
            if (reqHeight > 0) height = reqHeight;
            // A positive requested size overrides the parent's. 0 or a negative value keeps the
            // spec size.
            if (reqWidth > 0) width = reqWidth;
            
            //Check fit to width
            if (this.fitToWidth) {
                // Height over width. For example, a 200x100 image at width 600 gives scale 0.5 and
                // height 300.
                double scale = (double) mDrawable.getIntrinsicHeight() / mDrawable.getIntrinsicWidth();

                height = (int) (width * scale);

                //Too high for the maximum height: fall through to fit to height
                if (maxHeight == 0 || height <= maxHeight) {
                    // This result is kept when there is no height limit (0) or it fits under the
                    // limit. Otherwise measuring continues by height, with the oversized height
                    // clamped below.
                    setMeasuredDimension(width, height);
                    return;
                }
            }

            //Check fit to height
            if (mDrawable.getIntrinsicHeight() > 0 ) {
                // Width over height. This step runs whenever fit-to-width is off or overflowed;
                // the fitToHeight flag itself is not checked.
                double scale = (double) mDrawable.getIntrinsicWidth() / mDrawable.getIntrinsicHeight();

                // A 0 width, typically from an UNSPECIFIED spec, falls back to the screen width
                // minus horizontal padding.
                if (width == 0) {
                    Point mSize = getScreenSize();
                    width = mSize.x - (getPaddingLeft() + getPaddingRight());
                }

                // Height comes from width only while it is still unknown. For example, width 600
                // on a 200x100 image gives 300.
                if (height == 0 && width > 0) {
                    double ratioWH = (double) mDrawable.getIntrinsicHeight() / mDrawable.getIntrinsicWidth(); 
                    height = (int) (width * ratioWH);
                }

                // maxHeight 0 means no limit.
                if (maxHeight > 0 && height > maxHeight)
                	height = maxHeight;

                // maxWidth 0 means no limit.
                int limitWidth = width;
                if (maxWidth > 0 && (limitWidth <= 0 || maxWidth < limitWidth))
                    limitWidth = maxWidth;

                // resize to fit height
                width = (int) (height * scale);
                if (limitWidth > 0 && width > limitWidth) {
                    width = limitWidth;
                    height = (int) (width / scale);
                }
                // Width is always recomputed from the final height, so the ratio holds even when
                // both sizes were given. For example, height 300 on a 200x100 image gives width
                // 600; a width over the available width or maxWidth is capped and height rescaled.
                setMeasuredDimension(width, height);
                return;
            }

        } catch (Exception ex) {
            Log.e(TAG,"onMeasure Exception="+ex.getMessage());
        }
        // Reached only after an exception; default measuring is used then.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Handle the new size of the relative layout, to take advantage of SizeChanged event.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The callback receives the new size after every size change, including the first layout.
        if (this.sizeCallback != null)
	    	this.sizeCallback.invoke(this,w,h);
    }

    /**
     * Draw the image.
     */
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    }

    // region Setters/getters
    public boolean isFitToWidth() {
        return fitToWidth;
    }

    public void setFitToWidth(boolean fitToWidth) {
        this.fitToWidth = fitToWidth;
        // Fit modes exclude each other: turning one on clears the other, while turning one off
        // leaves the other unchanged.
        this.fitToHeight = (fitToWidth ? false : this.fitToHeight);
    }

    public boolean isFitToHeight() {
        return fitToHeight;
    }

    public void setFitToHeight(boolean fitToHeight) {
        this.fitToHeight = fitToHeight;
        this.fitToWidth = (fitToHeight ? false : this.fitToWidth);
    }

    /**
     * Set the maximum resolution permitted for the view size.
     * @param mh
     */
    @Override
    public void setMaxHeight(int mh) {
    	// Kept in this class only and not passed to ImageView. The new limit applies on the next
    	// measure pass.
    	this.maxHeight = mh;
    }

    /**
     * Set maximum resolution permitted for the view size.
     * @param mw
     */
    @Override
    public void setMaxWidth(int mw) {
    	// Kept locally and returned by getMaxWidth; ImageView's own limit is not changed.
    	this.maxWidth = mw;
    }

    /**
     * Retrieve the maximum resoluton permitted for the view size.
     * return maxWidth
     */
    @Override
    public int getMaxWidth() {
    	return this.maxWidth;
    }

    /**
     * Obtain the measured width
     * @return width in pixelf
     */
    public int getImageWidth() {
    	// Holds the width from the last onMeasure that had a drawable with an intrinsic size.
    	return this.width;
    }

	/**
	 * Obtain the measured height
	 * @return height in pixels
	 */
    public int getImageHeight() {
    	return this.height;
    }
    
	/**
	 * Set the required height
	 * @param h the required height for the imge
	 */
    public void setImageHeight(int h) {
    	// Takes effect on the next measure pass, and no relayout is requested here. 0 restores the
    	// spec size.
    	this.reqHeight = h;
    }

    /**
	 * Set the required width
	 * @param w the required width for the image
	 */
    public void setImageWidth(int w) {
    	this.reqWidth = w;
    }

    
    /**
     * On image viewer size changed.
     */
    public void setOnImageViewSizeChanged(OnImageViewSizeChanged _callback) {
    	this.sizeCallback = _callback;
    	// Fires at once if the view already has a size, so a listener set after layout still gets
    	// the current size.
    	if ((this.sizeCallback != null) && (this.getWidth() != 0) && (this.getHeight() != 0))
	    	this.sizeCallback.invoke(this,this.getWidth(),this.getHeight());
    }
	
    public interface OnImageViewSizeChanged {
		public void invoke(ImageView view, int newW, int newH);
		
	}
    
}
