/*
 * Shows one piece of content given as a string: a web page, a YouTube link, or an audio or video
 * file or URL. getWebMenuView first calls parseURLForTask, which sets the media and URL flags for
 * this call. It then hands YouTube links to an external activity, loads other URLs into the
 * WebView (PDFs through an embedded viewer URL), or plays media in the VideoView. A progress
 * dialog opens when loading starts and closes in the page-finished, page-error, media-prepared or
 * media-error callbacks. Media failures leave through exitFromMediaPlayback, which navigates back.
 */
package com.melrebex.projects.cityapp.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.VideoView;

import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.wds.FileUtility;

import info.cityapp.salzburg.R;

public class WebMenuView extends ImageMenuView{

	private static String TAG = "WebMenuView";
	
	/**
	 * Reset by parseURLForTask on each call; video is checked before audio, and a string can be
	 * marked as both a URL and media.
	 */
	private boolean isThisVideo = false;
	private boolean isThisAudio = false;
	private boolean isThisURL = false;
	private String urlData=null;
	
	private ViewGroup viewLayout = null;
	private WebView browser=null;
	private ProgressDialog dialogProgress=null;
	
	private VideoView videoView=null;	
	
	// ------------------------------------------------------------------------------------------------------------------------

	
	@Override
	protected void initActivity(){
		super.initActivity();
		
		try{
			viewLayout = null;
		} catch (Exception ex) {
			Log.e(TAG, "initActivity Exception=" + ex.getMessage());
		}
	}	
	
	public ViewGroup getWebMenuView( final String urlString){
	  
	    try {
	    	// Stored before validation, so getWebViewData returns the last requested string even
	    	// when it was rejected.
	    	urlData = urlString;
	    	// Any playback from an earlier call stops before new content is set up.
	    	stopMediaPlayer();
	    	
	    	if(	!parseURLForTask(urlString) ){
	    		ShowLongMessage(R.string.missing_content);
	    		Log.e(TAG, "Invalid call");
	    		return null;
	    	}else{
				addNewEventToLog(EventLoggingList.LOGGING_EVENTS.WEBVIEW, 0, urlString);
				setMenuListTitle("");
				
				viewLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.webview, null);

				if(viewLayout!=null){
					//Find the Web View
					browser = (WebView) viewLayout.findViewById(R.id.webview_web);
					
					//Find the VideoView
					videoView = (VideoView) viewLayout.findViewById(R.id.videoview);
				
					// The media flags take priority over the URL flag, so a media URL goes to the
					// VideoView and not to the browser.
					if(!isThisVideo && !isThisAudio){
						if (FileUtility.isThisYoutubeURL(urlString)) {
							// playAsYoutube always returns false, so a YouTube link opens outside
							// the app and this method returns null.
							if (!playAsYoutube(urlString))
								viewLayout = null;
						} else {
							
							String url = changeUrlWhenPdf(urlString);
							
							videoView.setVisibility(View.GONE);
							
							browser.setWebViewClient(new webViewClient(this));
							browser.getSettings().setJavaScriptEnabled(true);
							adjustToExternalURL(browser);
							
							// The dialog opened here is dismissed by the client's onPageFinished
							// or onReceivedError.
							startProgressBar();
							
							browser.loadUrl(encodeURL(url)); 
						}					
					}else{
						browser.setVisibility(View.GONE);
						playMediaFile(urlString);
					}
				}
	    	}					
	    } catch (Exception ex) {
	        Log.e(TAG, "getWebMenuView() Exception="+ex.getMessage());
	    } 

		return viewLayout;
	}

	private String changeUrlWhenPdf(String url){
		
		try{
			if(FileUtility.isThisPdfPathorFile(url)){
				// The PDF address is encoded and placed as a query parameter of an embedded viewer
				// page; the caller then passes the whole result through encodeURL.
				url = "https://docs.google.com/gview?embedded=true&url=" + encodeURL(url);
			}
		}catch(Exception ex){
			Log.e(TAG, "changeUrlWhenPdf() Exception="+ex.getMessage());
		}
		
		return url;
	}


	/** return with the previously passed URL string */
	public String getWebViewData(){
		return urlData;
	}
	
	private boolean parseURLForTask(String urlString){
		boolean retc=false;
		
		isThisVideo = false;
		isThisAudio = false;
		isThisURL = false;
		
		// Null or strings shorter than 4 characters are rejected at once, before any trimming.
		if( urlString!=null && urlString.length()>=4 ){
			String s = urlString.trim();
			
			if (FileUtility.isThisMovieFile(s)) {
				isThisVideo = true;
			}else{
				if (FileUtility.isThisAudioFile(s))
					isThisAudio = true;
			}
			
	    	if ( FileUtility.isThisURL(s) || FileUtility.isThisYoutubeURL(s)	){
	    		isThisURL = true;
	    	}
			
	    	//File is not downloaded
	    	if(!isThisURL && (isThisVideo || isThisAudio) && 
	    			!FileUtility.isFileExist(this, s) && 
	    			!isOnline(true)){

	    		Log.w(TAG, "parseURLForTask. File is not available to play: "+s);
	    		
			} else if(isThisURL || isThisAudio || isThisVideo){
	    		retc = true;
	    	} 
		} 
		return retc;
	}
	
	
	private boolean playAsYoutube(String urlString){
		
		try{
			Uri uri = Uri.parse(urlString);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browserIntent);
			Log.i(TAG, "playAsYoutube in external Android Activity: " + urlString);
		}catch(Exception ex){
			Log.e(TAG, "playAsYoutube() Exception="+ex.getMessage());
			ShowLongMessage(R.string.missing_content);
		}
		
		return false;
	}


	
	private void playMediaFile(String mediafileorurl){

		try{
			Uri uri = null;
			// A remote address is parsed directly, while a local name is resolved by FileUtility;
			// a null Uri falls through to the error path below.
			if(FileUtility.isThisURL(mediafileorurl)){
				uri = Uri.parse(mediafileorurl);
			}else{
				uri = FileUtility.GetUriForMediaFile(this, mediafileorurl);
			}	
			
			if(uri!=null){
		        //Starting VideView By Setting MediaController and URI
		        videoView.setMediaController(new MediaController(this));
		        videoView.setOnCompletionListener(myVideoViewCompletionListener);
		        videoView.setOnPreparedListener(MyVideoViewPreparedListener);
		        videoView.setOnErrorListener(myVideoViewErrorListener);
		        videoView.requestFocus();
		        videoView.setVideoURI(uri);
		        videoView.start();
		        
		        startProgressBar();
		        return;
			}
		}catch(Exception ex){
			Log.e(TAG, "playLocalMediaFile() Exception="+ex.getMessage());
		}
		
		// Reached on a null Uri or any exception: a message is shown and playback is left by
		// navigating back.
		ShowLongMessage(R.string.missing_content);
		Log.e(TAG, "playMediaFile param/uri error");
		exitFromMediaPlayback();
		
	}
	
	
	MediaPlayer.OnCompletionListener myVideoViewCompletionListener = 
	        new MediaPlayer.OnCompletionListener() {

	    @Override
	    public void onCompletion(MediaPlayer arg0) {
	    }
	};

	@Override
	protected void stopMediaPlayer() {
		super.stopMediaPlayer();
	}

	
	MediaPlayer.OnPreparedListener MyVideoViewPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer arg0) {
			stopProgressBar();
		}
	};
	
	MediaPlayer.OnErrorListener myVideoViewErrorListener = new MediaPlayer.OnErrorListener() {

	    @Override
	    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
	        ShowLongMessage(R.string.web_unavailable);
	        stopProgressBar();
	        exitFromMediaPlayback();
	        // Returning true marks the error as handled, so VideoView shows no error dialog of its
	        // own and the completion listener is not called.
	        return true;
	    }
	};	
	
	
	private void startProgressBar(){
		// Each call creates a new dialog and overwrites the field, so stopProgressBar can only
		// dismiss the most recent one.
		dialogProgress = new ProgressDialog(this);
		dialogProgress.setMessage(getResources().getString(R.string.loading));
		dialogProgress.show();
	}
	
	private void stopProgressBar(){
		if(dialogProgress!=null && dialogProgress.isShowing()){
			dialogProgress.dismiss();
		}
	}

	private void exitFromMediaPlayback(){
		stopProgressBar();
		stopMediaPlayer();
		NavigateToPreviousScreen();
	}

	/** Only releases/deletes when not currently showing this View and no media is playing */ 
	@Override
	protected void freeUpMemory(){
		super.freeUpMemory();

		// Resources are released only while another view is showing and no media player is
		// playing; the browser stops loading before its reference is dropped.
		if(getCurrentViewSourceID()!=NavigationBase.CURRENTVIEW_SOURCEID.WEBVIEW){
			try {
				if(mediaPlayer==null || !mediaPlayer.isPlaying()){
					if(viewLayout!=null){
						viewLayout = null;
					}
					if(browser!=null){
						browser.stopLoading();
						browser = null;
					}
						
					stopMediaPlayer();
					if(mediaPlayer!=null){
						mediaPlayer.release();
						mediaPlayer = null;
					}
					
					if(videoView!=null){
						videoView = null;
					}
			    
				}
		    } catch (Exception ex) {
		    	Log.e(TAG, "freeUpMemory() Exception="+ex.getMessage());
		    } 					

		}
			
	}
	
	private class webViewClient extends WebViewClient{

		private Context context;
		
		public webViewClient(Context context)
		{
			this.context = context;
		}
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
			
			// phone and e-mail links are handed over to other apps, everything else loads here
			if(url.startsWith("tel:")){
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} catch (Exception ex) {
					Log.e(TAG, "shouldOverrideUrlLoading() Exception="+ex.getMessage());
				}
			}else if(url.startsWith("mailto:")){
				                    
			    try {   
			        Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse(url));
			        emailIntent.setType("message/rfc822");
			        // The recipient is the whole text after the first colon.
			        String recipient = url.substring(url.indexOf(":") + 1);
			        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {recipient});
			        
			        emailIntent.putExtra(Intent.EXTRA_SUBJECT, RES.getStringFor(context, R.string.email_subject));

			        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

			    } catch (Exception ex) {
			    }
			}
			else {
			    view.loadUrl(url);
			}
		 
			// the link has been handled here
			return true;
	    }
		
		@Override
		public void onLoadResource(WebView view, String url){}
		
		
		@Override
	    public void onPageFinished(WebView view, String url) {
			// A finished page closes the loading dialog.
			stopProgressBar();
	    }
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			// A load error closes the dialog and shows a message, and the WebView is left as it
			// is.
			stopProgressBar();
			ShowLongMessage(R.string.web_unavailable);			
		}
	}	
	
}
