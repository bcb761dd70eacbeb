/*
 * Queues downloads and works through them on an AsyncTask. add accepts an item only if it is new
 * and the device is online, then starts the watchdog task unless one is already running. Each pass
 * downloads every WAITING_FOR_DOWNLOAD item through DownloadFiles.SyncDownloadFile, gives each
 * RETRYING item one more attempt, then drops READY and READY_ERROR entries. A success sends a
 * broadcast and calls the DownloadIsReady hook; an item that runs out of retries only gets
 * DownloadIsInError. add, stop and the removal step synchronize on the manager itself.
 */
package com.melrebex.wds.webapi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.melrebex.wds.net.Net;
import com.melrebex.wds.webapi.DownloadManagerItem.STATUS;

import java.net.URL;
import java.util.ArrayList;

// Queue of downloads, processed by a background task; listeners are notified by broadcast.

public class DownloadManager extends ArrayList<DownloadManagerItem> {

	public static final long serialVersionUID = 663585476779879097L;

	private static String TAG="DownloadManager";
	private Context context = null;
	/**
	 * Set in the WatchdogTask constructor and cleared in onPostExecute, so add starts at most one
	 * pass at a time.
	 */
	private boolean isWatchdogRunning = false;
	

	/**
	 * SendBroadcast prefixes each of these with the app's package name, e.g. com.example.app
	 * yields the action com.example.app.downloadmanager.READY.
	 */
	public static final String INTENT_DOWNLOAD_STATUS = ".downloadmanager.STATUS";    
	public static final String INTENT_DOWNLOAD_DATA = ".downloadmanager.DATA";    
	public static final String INTENT_DOWNLOAD_READY = ".downloadmanager.READY";    

	public DownloadManager() { }
		
	public DownloadManager(Context context) {
		Configure(context);
	}
		

	
	
	public void Configure(Context context) {
		this.context = context;
	}

	
	
	/**
	 * Returns false, without queuing, for null, for an item whose destination path is already
	 * queued (ignoring case), when Net.isOnline reports offline, or on an exception.
	 */
	public boolean add(DownloadManagerItem object) {
		boolean retc = false;
		try {
			if (object!=null) {
				if (!isInList(object)) {
					if (Net.isOnline(context)) {
						synchronized (this) {
							super.add(object);	  // do not call add(), will cause recursive call !
						}
						startWatchdog();
						retc=true;
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "add Exception=" + ex.getMessage() );
		}
		
		return retc;
	}

	

	/**
	 * Items match by destination path only, so two items with different URLs but the same target
	 * count as duplicates. An exception while comparing is logged and reported as not found.
	 */
	public boolean isInList(DownloadManagerItem object) {
		boolean retc=false;
		try {
			if (object!=null) {
				for (int i=0; i<size(); i++) {
					DownloadManagerItem item = get(i);
					if (item!=null) {
						if (item.getDestFilePath().equalsIgnoreCase(object.getDestFilePath())) {
							retc=true;
							break;
						}
					}
				}
				
			}
		} catch (Exception ex) {
			Log.e(TAG, "isInList Exception=" + ex.getMessage() );
		}

		return retc;
	}

	
	
	/**
	 * Returns null instead of throwing for an index out of range. The watchdog's datalist.get
	 * calls also go through this override.
	 */
	public DownloadManagerItem get(int index) {
		DownloadManagerItem retc=null;
		
		try {
			if (index>=0 && index<size()) {
				Object item = super.get(index);	  // do not call get(), will cause recursive call !
				if (item!=null) {
					if (item instanceof DownloadManagerItem) {
						retc = (DownloadManagerItem) item;
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "get Exception=" + ex.getMessage() );
		}

		return retc;
	}

	
	
	private void startWatchdog() {
		if (isWatchdogRunning==false) {
			WatchdogTask task = new WatchdogTask(this);
	
			task.execute();
		}
	}

	
	
	/**
	 * Clearing the list ends a running pass early, because its loops re-read size() at every step.
	 */
	public void stop() {
		synchronized (this) {
			clear();
		}
	}

	
	
	// Notify listeners when download is ready

	protected void SendBroadcast(DownloadManagerItem item) {
		try {
			if (context!=null && item!=null) {
				String packageName = context.getPackageName();
				Intent i = new Intent();
				i.putExtra(packageName + INTENT_DOWNLOAD_DATA, item.getDestFilePath());
				// The status is sent as its ordinal, so receivers read READY as 3 and READY_ERROR
				// as 4.
				i.putExtra(packageName + INTENT_DOWNLOAD_STATUS, item.getStatus().ordinal());
				i.setAction(packageName + INTENT_DOWNLOAD_READY);
				context.sendBroadcast(i); 
				DownloadIsReady(item);	// for subclasses
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	protected void DownloadIsReady(DownloadManagerItem item) {
	}

	protected void DownloadIsInError(DownloadManagerItem item) {
	}

	
	
	
	
	private class WatchdogTask extends AsyncTask<URL, Integer, Integer> {

		ArrayList<DownloadManagerItem> datalist;
		
		public WatchdogTask( ArrayList<DownloadManagerItem> datalist) {
			this.datalist = datalist;
			isWatchdogRunning=true;
		}
		
		protected Integer doInBackground(URL... urls) {
			
			try {
				if (datalist!=null) {
					
					// size() is re-read at each step, so items appended while this loop runs are
					// handled in the same pass.
					for (int i=0; i<datalist.size(); i++) {
						DownloadManagerItem item = datalist.get(i);
						if (item!=null) {
							if (item.getStatus()==STATUS.WAITING_FOR_DOWNLOAD) {
								Download(item);
								Thread.sleep(1000);
							}
						}
					}
					// Items that are still RETRYING after this stay queued and are tried again
					// only when a later add starts a new pass.
					DownloadCheckRetry();
					RemoveDownloadedEntries();
				}
			} catch (Exception ex) {
				Log.e(TAG, "doInBackground Exception=" + ex.getMessage() );
			}
			
			return 0;
		}

		
		
		protected void onProgressUpdate(Integer... progress) {
		}
		
		
		
		protected void onPostExecute(Integer result) {
			isWatchdogRunning=false;
		}

		
		
		
		private void Download(DownloadManagerItem item) {
			try {
				item.setStatus(STATUS.DOWNLOADING);
				DownloadFiles ditem = new DownloadFiles();
				int fsize = ditem.SyncDownloadFile(item.getSourceURL(), item.getDestFilePath());
				if (fsize>0) {
					item.setStatus(STATUS.READY);
					SendBroadcastToListeners(item);
				} else {
					item.setStatus(STATUS.RETRYING);
					Log.i(TAG, "Not available. Retrying." + item.getSourceURL());
				}
				// The count rises on every attempt, success or not: a first failure leaves it at
				// 1, and the retry in the same pass raises it to 2.
				item.setRetrycount(item.getRetrycount()+1);	// inc
				
			} catch (Exception ex) {
				Log.e(TAG, "Download Exception=" + ex.getMessage() );
			}
			
		}

		
		
		private void DownloadCheckRetry() {
			try {
				for (int i=0; i<datalist.size(); i++) {
					DownloadManagerItem item = datalist.get(i);
					if (item!=null) {
						if (item.getStatus()==STATUS.RETRYING) {
							Download(item);
							if (item.getStatus()==DownloadManagerItem.STATUS.RETRYING) {
								// With a maximum of 5, the item becomes READY_ERROR after the
								// attempt that brings the count to 6, which is its sixth failure
								// across passes.
								if (item.getRetrycount()>RETRY_COUNT_MAX) {
									item.setStatus(STATUS.READY_ERROR);
									DownloadIsInError(item);
								}
							}
							Thread.sleep(500);
						}
					}

				}
				
			} catch (Exception ex) {
				Log.e(TAG, "DownloadCheckRetry Exception=" + ex.getMessage() );
			}
		}

		
		
		private void RemoveDownloadedEntries() {
			try {
				synchronized (datalist) {
					// Walking from the end keeps the indexes of entries not yet visited valid
					// after remove(i).
					for (int i=datalist.size()-1; i>=0 && i<datalist.size(); i--) {
						DownloadManagerItem item = datalist.get(i);
						if (item!=null && item.getStatus()==STATUS.READY_ERROR || item.getStatus()==STATUS.READY) {
							datalist.remove(i);
						}
					}
				}
				
			} catch (Exception ex) {
				Log.e(TAG, "RemoveDownloadedEntries Exception=" + ex.getMessage() );
			}
			
		}
		
		private static final int RETRY_COUNT_MAX = 5;

		
		
		private void SendBroadcastToListeners(DownloadManagerItem item) {
			SendBroadcast(item);
		}
		
	}
	

	
	
	
}
