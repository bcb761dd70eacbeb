package com.melrebex.wds.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
     1. Put this class with your activity source somewhere in your project
     2. Create new XML

    <com.melrebex.wds.media.GIFView
        android:id="@+id/my_view"
        android:layout_width="200dp"
        android:layout_height="200dp"
     />
     3. Your Activity Java source
        public void onCreate(Bundle savedInstanceState) {
        GIFView myView = (GIFView) findViewById(R.id.my_view);
        int resId = this.getResources().getIdentifier(getPackageName() + ":drawable/yourGIF", null, null);
        myView.playGIF(resId);
        }

     OR

     GIFView gv = new GIFView(this, R.drawable.your_image); //from resource
     setContentView(R.layout.main);
     RelativeLayout rl = (RelativeLayout)findViewById(R.id.TEST_ID); //get your parent view in your xml file
     rl.addView(gv);

 **/

public class GIFView extends View {
	/**
	 * This stays null until a decode succeeds; until then onDraw draws nothing.
	 */
	Movie movie = null;
	/**
	 * Zero means not started. The clock starts at the first draw, not when playGIF is called.
	 */
	long moviestart=0;
	Context mContext;

	public GIFView(Context context) {
		super(context);
		mContext=context;
	}

	public GIFView(Context context, int resourceid) {
		super(context);
		mContext=context;
		playGIF(resourceid);
	}

	public GIFView(Context context, InputStream input) {
		super(context);
		mContext=context;
		playGIF(input);
	}


    public GIFView(Context context, String filePath) {
        super(context);
        mContext=context;
         playGIF(filePath);
    }

    public void playGIF(String filePath){
        if(filePath!=null){
            try{
                File file = new File(filePath);
                FileInputStream buf = new FileInputStream(file);
                playGIF(buf);
                buf.close();
            }catch(Exception ex){
                Log.e("GIFView:playGIF","Exception="+ex.getMessage());
            }
        }
    }
	public void playGIF(int resourceid){
		try{
			InputStream input =  mContext.getResources().openRawResource(resourceid);
			playGIF(input);
			input.close();
		}catch(Exception ex){
			Log.e("GIFView:playGIF","Exception="+ex.getMessage());
		}
	}
	public void playGIF(InputStream input){
		try{
			movie = Movie.decodeStream(input);;
		}
		catch(Exception ex){
			Log.e("GIFView:playGIF","Exception="+ex.getMessage());
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		if(moviestart == 0) {
			moviestart = now;
		}
		// Movie.decodeStream may return null for unreadable data, so this check also covers bad
		// input.
		if(movie != null) {
			// single-frame images report a duration of 0
			int duration = movie.duration();
			// The time wraps modulo the duration. With a duration of 1000 ms and 2500 ms elapsed,
			// frame time 500 is shown.
			int realTime = duration > 0 ? (int) ((now - moviestart) % duration) : 0;
			movie.setTime(realTime);
			movie.draw(canvas, movie.width(), movie.height());
			// This requests another draw on every frame, so the view keeps redrawing for as long
			// as a movie is set.
			invalidate();
		}

	}

}
