/*
 * A bindable service whose intent handling does nothing; bound clients receive a BadgeBinder and
 * use it to reach this same instance directly, while an optional Context is held from the
 * constructor or the setter.
 */
package com.melrebex.projects.cityapp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BadgeService extends IntentService
{
    private static final String TAG = "BadgeService";
	
	    /**
	     * Created once per service instance, so every bound client gets the same binder.
	     */
	    private final IBinder mBinder = new BadgeBinder();
	   
		public enum BADGE_JOB
		{
			INCREMENT_AND_SAVE,
			CLEAR_AND_SAVE,
			GET
		}

		private Context context = null;

	    public BadgeService()
		{
			super("BadgeService");
		}
		
	    public BadgeService(Context context) 
		{
			super("BadgeService");
			setContext(context);
		}
	    
		@Override
		protected void onHandleIntent(Intent intent)
		{
		}
		
		@Override
		public IBinder onBind(Intent intent)
		{
			return mBinder;
		}

		/**
		 * START_NOT_STICKY tells the system not to recreate the service after it is killed unless
		 * new intents are pending.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId)
		{
			// not sticky
			return START_NOT_STICKY;
		}
		
		/**
		 * NOT USED. Does nothing.
		 */
		protected void broadcastResults(String resultdata, int actiontoperform)
		{
			return;
		}// broadcastResults
		
		public class BadgeBinder extends Binder 
		{
			/**
			 * Package-private, so only callers in this package can obtain the service instance.
			 */
			BadgeService getService() {// Return this instance so clients can call public methods
				return BadgeService.this;
			}
		}

		public Context getContext()
		{
			return context;
		}

		public void setContext(Context context)
		{
			this.context = context;
		}
		
}// end BadgeService
