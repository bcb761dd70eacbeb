package com.melrebex.wds.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * View to manage the Animation (gif) file
 *
 */
public class wdsGifView extends View {

	private final static String TAG = "wdsGifView";

	/** Path of the image to load. */
	private String filename;

	/** The gif image is memories as a Movie */
	private Movie movie = null;

	/** Set view to fit to screen width. Default to false. */
    private boolean fitToWidth = false;
    
    /** Set view to fit to screen height. Default to false. */
    private boolean fitToHeight = false;

    /** Scaling value between the file and the drawed image */
    private float mScale;
    
    /** The final image left starting point. */
    private int mLeft = 0; 
    
    /** The final image top starting point. */
    private int mTop = 0;

    /** The final image width */
    private int mMeasuredMovieWidth = 0;
    
    /** The final image height */
    private int mMeasuredMovieHeight = 0;

    /** The move time start */
    private long moviestart = 0;

	/** The maximum height permitted to be used. */
	private int maxHeight = 0;
    
	public wdsGifView(Context context) {
		super(context);
	}

	public wdsGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public wdsGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/** 
	 * Set the animation file to play afterwards with play().
	 * @param fname
	 */
	public void setFilename(String fname) {
		filename = fname;
	}

	/** 
	 * Set the animation to play.
	 * @param fname
	 */
	public boolean play(String fname) {
		setFilename(fname);
		return play();
	}
	
	
	/** 
	 * Set the animation to play. 
	 */
	public boolean play() {
		boolean retc = false;
		try { 
			if ((filename != null) && (super.getContext() != null)) {
				// Resets timing and size so a new file starts at its first frame and is measured
				// afresh.
				moviestart = 0;
				mMeasuredMovieWidth = 0;
				mMeasuredMovieHeight = 0;
				movie = null;
				// Internal storage wins. An asset of the same name is used only when no non-empty
				// internal file exists.
				InputStream istreamMovie = getStreamFromInternalFolder(filename);
				if (istreamMovie != null) {
					//Movie from file/internalstorage
					ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
					int len = 0;
					byte[] buffer = new byte[1024];
					// read returns -1 at end of stream, which ends the loop; the whole file is
					// held in memory before decoding.
					while ((len = istreamMovie.read(buffer)) >= 0)
						os.write(buffer, 0, len);
			        byte[] array = os.toByteArray();
					movie = Movie.decodeByteArray(array, 0, array.length); 	
					istreamMovie.close();
					istreamMovie = null;
				} else {
					//Movie from assets
					istreamMovie = getStreamFromAssetFolder(filename);
					if (istreamMovie != null) {
						movie = Movie.decodeStream(istreamMovie);
						istreamMovie.close();
					}
				}
				
				if (movie != null) {
					Log.i(TAG, "GIF file is available. Duration:"+movie.duration()+"msec. Movie size w/h:"+movie.width()+"/"+movie.height());
					// A decoded movie with zero height makes play return false, but it stays set
					// and is still measured.
					if (movie.height() > 0) {
						//Ask for redraw
			        	super.requestLayout();

			        	retc = true;
					}
					else
						Log.w(TAG, "Error on loading GIF file: "+filename);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG,"play Exception="+ex.getMessage());
		}
		return retc;
	}
	
	

	/**
	 * Obtain the stream (of an available file) from the internal memory.
	 * @param FileName
	 * @return the opened FileInputStream to manage (srteam) theimage file
	 */
	private FileInputStream getStreamFromInternalFolder(String FileName) {
		FileInputStream fileis = null;
		try {
			Context ctx = super.getContext(); 
			if (ctx != null) {
				File file = ctx.getFileStreamPath(FileName);
				// A zero-length internal file is deleted instead of opened, so later lookups fall
				// through to assets.
				if ((file != null)  && (file.exists())	&& (file.isFile())) 
					if (file.length() > 0)
						fileis = new FileInputStream(file);
					else
						file.delete();
			} 
		} catch (Exception ex) {
			Log.e(TAG,"getStreamFromInternalFolder="+ex.getMessage());
		}
		return fileis;
	}	
		
	
	/**
	 * Obtain the stream (of an available file) from the asset folder.
	 * @param FileName
	 * @return the opened InputStream to manage (srteam) theimage file
	 */
	private InputStream getStreamFromAssetFolder(String FileName) {
		InputStream is = null;
		try {
			Context ctx = super.getContext(); 
			// An asset that opens but reports nothing available is treated as missing, as is one
			// whose open throws.
			if (ctx != null) {
				is = ctx.getAssets().open(FileName);
				if ((is != null) && (is.available() > 0))
					return is;
			} 
			if (is != null)
				is.close();
			is = null;
		} catch (Exception e) {
			is = null;
		}
		return is;
	}	
				
		
	/**
	 * Verify if the gif fit to the width of the view.
	 * @return true if aspect ratio is maintained and could based by width
	 */
	public boolean isFitToWidth() {
        return fitToWidth;
    }

	/** 
	 * Set if the image should fit (and occupy all space) to the width of the view. 
	 * @param fitToWidth
	 */
    public void setFitToWidth(boolean fitToWidth) {
        this.fitToWidth = fitToWidth;
        this.fitToHeight = false;
    }

    /**
     * Verify if the gif fit to the height of the view.
     * @return true if aspect ratio is maintained and could based by height
     */
    public boolean isFitToHeight() {
        return fitToHeight;
    }

    
    /**
     * Set the maximum height permitted for the view.
     * Should be called before show the view.
     * @param height
     */
    public void setMaxHeight(int height) {
    	this.maxHeight = height;
    }

    
	/** 
	 * Set if the image should fit (and occupy all space) to the height of the view. 
	 * @param fitToHeight
	 */
    public void setFitToHeight(boolean fitToHeight) {
        this.fitToHeight = fitToHeight;
        this.fitToWidth = false;
    }

    
    /**
     * Obtain the actual movie width measured.
     * @return ajusted widht
     */
    public int getMovieAdjustedWidth() {
    	return mMeasuredMovieWidth;
    }
    
    /**
     * Obtain the actual movie height measured.
     * @return adjusted height
     */
    public int getMovieAdjustedHeight() {
    	return this.mMeasuredMovieHeight;
    }

    /**
     * Obtain the original movie width 
     * @return widht
     */
    public int getMovieWidth() {
    	return (movie == null)? 0 : movie.width(); 
    }
    
    /**
     * Obtain the original movie height
     * @return height
     */
    public int getMovieHeight() {
    	return (movie == null)? 0 : movie.height();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	try {

    		if (movie != null) {
	    		//Initialize sizes from the original image
				int movieWidth = movie.width();
				int movieHeight = movie.height();
				int maximumWidth = 0;
	    		int maximumHeight = 0;
	    		float scaleH = 1f;
	    		float scaleW = 1f;
	
	    	    //Measure real size (for the onDraw)
	    		int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);
	        	// Under UNSPECIFIED no width limit applies, and the width factor stays 1.
	        	if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
	        		maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
	        	    // Width shrink factor; for example, a movie 400 wide in 200 gives 2.
	        	    if (movieWidth > maximumWidth && maximumWidth > 0)
	        	    	scaleH = (float) movieWidth / maximumWidth;
	        	}
	
	    		int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);
	    		if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
	    			maximumHeight = MeasureSpec.getSize(heightMeasureSpec);

	    			// maxHeight can only lower the parent's limit, and only when the height mode
	    			// is not UNSPECIFIED.
	    			if ((this.maxHeight > 0) && (maximumHeight > this.maxHeight))
	    				maximumHeight = this.maxHeight;
	    			
	        		// Height shrink factor from the possibly lowered limit; for example, 300 high
	        		// in 200 gives 1.5.
	        		if (movieHeight > maximumHeight && maximumHeight > 0)
	        			scaleW = (float) movieHeight / maximumHeight;
	    		}
	    		
	        	// The larger factor wins so both limits hold: factors 2 and 1.5 give 0.5. Both
	        	// factors are at least 1, so this never enlarges.
	        	mScale = 1f / Math.max(scaleH, scaleW);
	        	if (mScale == 0)
	        		mScale = 1;
	        	
	        	//Set adjusted dimensios
	        	mMeasuredMovieWidth 	= (int) (movieWidth * mScale); 
	        	mMeasuredMovieHeight 	= (int) (movieHeight * mScale);

	        	//Check fit options
	        	if ((this.fitToWidth) && (movieWidth > 0) && (maximumWidth > 0)) {
	        		// Fit to width ignores the height limit and may enlarge: a 100x50 movie at
	        		// width 300 becomes 300x150 at scale 3.
	        		float hwratio 		= movieHeight / (float)movieWidth; 
	        		mMeasuredMovieWidth = maximumWidth;
	        		mMeasuredMovieHeight = (int)(hwratio * maximumWidth);
	        		mScale = maximumWidth / (float) movieWidth;
	        	}
	        	else if ((this.fitToHeight) && (movieHeight > 0) && (maximumHeight > 0)) {
	        		// Same rule by height: a 100x50 movie at height 200 becomes 400x200 at scale
	        		// 4.
	        		float hwratio 		= movieWidth / (float)movieHeight; 
	        		mMeasuredMovieHeight= maximumHeight;
	        		mMeasuredMovieWidth = (int)(hwratio * maximumHeight);
	        		mScale = maximumHeight / (float) movieHeight;
	        	}
	        	
	        	// The scaled movie size is set whatever the measure mode, even under EXACTLY.
	        	setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
			} else
				setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
    		
    	} catch (Exception ex) {
			Log.e(TAG,"play Exception="+ex.getMessage());
		}
    }

 
    @Override
	protected void onDraw(Canvas canvas) {
    	canvas.drawColor(0x00000000);		//clear canvas
        super.onDraw(canvas);
        	
    	// A movie with duration 0, such as a single-frame file, shows its first frame.
    	if (movie != null)  { 
            long now = SystemClock.uptimeMillis();
            // The first drawn frame fixes time zero; play resets it so a new movie starts from its
            // beginning.
            if (moviestart == 0)
            	moviestart = now;
            // Elapsed time wraps by duration to loop: 2500 ms on a 1000 ms movie shows the frame
            // at 500 ms.
            int relTime = (movie.duration() > 0) ? (int)((now - moviestart) % movie.duration()) : 0;
            movie.setTime(relTime);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
 
            canvas.scale(mScale, mScale);
            // Offsets are divided by the scale because the canvas is already scaled: left 50 at
            // scale 0.5 becomes 100 in movie units.
            movie.draw(canvas, mLeft/mScale, mTop/mScale);
            canvas.restore();
            // Invalidating every frame keeps the animation running while the view is drawn.
            if (movie.duration() > 0)
            	invalidate();
    	}
	}
    
    
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mTop = 0;
		mLeft = 0;
		// Centering happens only when no fit mode is set; fit modes draw from the top-left corner.
		// Offsets go negative when the movie is larger than the view.
		if ((!fitToWidth) && (!fitToHeight) && (getWidth() > 0) && (getHeight() > 0)) {
        	mLeft = (getWidth() - mMeasuredMovieWidth) / 2;
        	mTop = (getHeight() - mMeasuredMovieHeight) / 2;
		}
    }

}
