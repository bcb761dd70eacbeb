package com.melrebex.projects.cityapp.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.projects.cityapp.ui.Config;
import com.melrebex.projects.cityapp.ui.RES;
import com.melrebex.projects.cityapp.ui.Rootmenu;
import com.melrebex.projects.cityapp.ui.ThemeBase;
import com.melrebex.projects.cityapp.ui.forms.DialogDownloadAll;
import com.melrebex.projects.cityapp.ui.forms.ToolbarHandler;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.StringUtility;
import com.melrebex.wds.net.Net;
import com.melrebex.wds.webapi.DownloadManager;
import com.melrebex.wds.webapi.DownloadManagerItem;

import info.cityapp.salzburg.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides main components for offline downloads under Android/Java
 */
public class DownloadBase extends PushNotifBase {

	private static String TAG = "DownloadBase";
	
	// Downloads
	private DownloadManager myDownloadManager = null; // internal download, Java library
	private android.app.DownloadManager androidDownloadManager = null; // Android external downloads
	private myBroadcastReceiver androidDownloadManagerReceiver = null;
	private ArrayList<Long> enqueueAndroidDownloadManager = new ArrayList<Long>(); // Android external downloads, list of items to download 
	
	public boolean isLifeCycleOnRestart = false;
	public boolean isLifeCycleOnDestroy = false;

	// Download state
	private boolean isDownloadBusy = false;
	protected boolean enableRunDownload = true;
	protected DialogDownloadAll dlgDownloadAll = null;
	
    /**
     * Initializes the application download library.
     * 
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);

		try	{
		   	enqueueAndroidDownloadManager.clear();
		    myDownloadManager = new appDownloadManager(getApplicationContext());
		    androidDownloadManager = (android.app.DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		    androidDownloadManagerReceiver = new myBroadcastReceiver();
		    registerReceiver(androidDownloadManagerReceiver, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		    isDownloadBusy = false;
			
		} catch (Exception ex) {
			Log.e(TAG, "onCreate Exception=" + ex.getMessage());
		}
		
    }  
    /**
     * Overriding activity's life-cycle event. Called on resumed/recreated activity.
     * Used for init/re-init of downloads.
     * 
     */
    @Override
	protected void onResume() {
		
		super.onResume();
		
		try	{
			enableRunDownload = true;
			if (myDownloadManager == null)
				myDownloadManager = new appDownloadManager(getApplicationContext());

			// onDestroy sets the receiver to null, so re-registration happens only then and never
			// registers twice.
			if (androidDownloadManagerReceiver == null) {
			    androidDownloadManagerReceiver = new myBroadcastReceiver();
			    registerReceiver(androidDownloadManagerReceiver, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			}
			 
			
		} catch (Exception ex)
		{
			Log.e(TAG + "onResume", ex.getMessage());
		}
    }

    /**
	 * Overriding activity's life-cycle event. Called on paused activity.
	 * 
	 */
    @Override
    protected void onPause() {
    	
        super.onPause();

    }

    /**
	 * Overriding activity's life-cycle event. Called on destroyed activity.
	 * 
	 */
    @Override
    protected void onDestroy() {
    	
		super.onDestroy();
		
		try {
		    // unregisterReceiver throws if the receiver is not registered, for example when
		    // onCreate failed before registering; that exception is caught here.
		    unregisterReceiver(androidDownloadManagerReceiver);
		    androidDownloadManagerReceiver = null;
		    // Never reset in this class; once set, new downloads are refused and running
		    // extractions stop.
		    isLifeCycleOnDestroy = true;

		} catch(Exception ex) {
			Log.e(TAG, "onDestroy Exception=" + ex.getMessage());
		}

    }    
    
    /**
     * Notification all downloads are completed
     */
	private void DownloadsAreReady()	{
		try {
			isDownloadBusy = false;
			Log.i(TAG, "myBroadcastReceiver() Downloads are ready");
			// Called from background threads (AsyncTask and the download library callbacks), so UI
			// updates are posted to the main thread.
			runOnUiThread(new Runnable() {
				public void run()	{
					try	{
						DownloadDialogProgressReport(-1, 0, null);
						clearProgressStatusBarMessage();
						clearAppStatusBarMessage();

						if (Config.FORCE_SHOW_DOWNLOAD_READY_MESSAGE)	{
							ShowLongMessage(R.string.ready);
						}
						
					} catch (Exception ex) {
						Log.w(TAG, "DownloadsAreReady UI Exception=" + ex.getMessage());
					}
				}
			});

		} catch (Exception ex)	{
			Log.w(TAG, "DownloadsAreReady Exception=" + ex.getMessage());
		}
	}
    /**
     * Checks if file is a zip archive for storing application resources as images or language strings or app data content.
     * 
     * @param fname Filename
     * @return true if file is a zip, otherwise false
     */
    private boolean isFileZipPackageFile(String fname)	{
    	boolean z = true;
    	// True only for names longer than 4 characters that contain ".zip" and one of "image",
    	// "map", "media" or "data". The checks use contains, not suffix matching: "map.zip" and
    	// "data.zip.tmp" pass, "other.zip" fails.
    	if ((fname == null) || ((fname != null) && (fname.length() <= 4)) || (!fname.contains(".zip")) ||
    				(!fname.contains("image")) && (!fname.contains("map")) && (!fname.contains("media")) && (!fname.contains("data"))) {
    		Log.e(TAG, "isFileZipPackageFile fname=null");
    		z = false;
    	}
    	return z;
    }
    /**
     * Process downloaded file stored by Android Download Manager
     * 
     * @param uri Downloaded file
     */
    private void androidDownloadManagerFileIsDownloaded(String uri)	{
    	
    	if (uri != null) {
    		handleDownloadedFile task = new handleDownloadedFile(DownloadBase.this, uri);
    		task.execute();
    	} else {
    		Log.e(TAG, "androidDownloadManagerFileIsDownloaded returned null.");
    	}
    }    
    /**
     * Returns status for downloads. 
     * 
     * @return true when downloads are in progress, otherwise false 
     */
    public boolean isDownloadInProgress()	{
    	// z means "idle". With external media the Android queue decides; otherwise the internal
    	// download manager decides. A busy flag overrides both.
    	boolean z = false;
    	if (!isDownloadBusy) {
	    	if (FileUtility.isExternalMediaAvailable())	{
				z = ((enqueueAndroidDownloadManager == null) || (enqueueAndroidDownloadManager.isEmpty()));
			} else {
				z = ((myDownloadManager == null) || (myDownloadManager == null) || (myDownloadManager.isEmpty()));
			}
    	}
    	return !z;
    }
    /**
     * Extracts a zip archive (.zip package) to the internal folder /data/data/<package name>. 
     * After extraction the files are ready to use. After processing the zip package is deleted.
     * 
     * @param zipfile Filename to extract. Filename without path name. 
     * @param externalFolder Set to TRUE when the filename is located in external folder, otherwise set to FALSE when it is located in internal folder.
     * @return true on success, otherwise false.
     */
    private boolean unzipToInternalFolder(String zipfile, boolean externalFolder)	{
    	boolean retc = false;
    	try	{
			isDownloadBusy = true;
			File fSource;
			if (externalFolder) {
	    		fSource = FileUtility.getFileInExternalFolder(DownloadBase.this, zipfile);
			} else {
	    		fSource = FileUtility.getFileInInternalFolder(DownloadBase.this, zipfile);
			}
			// 22 bytes is the size of a zip end-of-central-directory record, so an archive with no
			// entries is exactly 22 bytes; only larger files are opened.
			if ((fSource != null) && fSource.exists() && (fSource.length() > 22)) {
				int read = 0;
	    		ZipFile zipfo = new ZipFile(fSource); 
	    		int numberOfEntries = zipfo.size();
	    		zipfo.close();
				FileInputStream fin = new FileInputStream(fSource);
				ZipInputStream zin = new ZipInputStream(fin);
				ZipEntry ze = null;
				int i = 0;
				// The count comes from the central directory (ZipFile), but entries are read in
				// stream order (ZipInputStream); directory entries count toward the limit too. The
				// loop stops early once the activity has been destroyed.
				try {
				for (i=0; (i < numberOfEntries) && (isLifeCycleOnDestroy == false); i++) {
					
					try	{
						ze = zin.getNextEntry();
					}
					catch (UTFDataFormatException e) // invalid filename after 
					{
						Log.e(TAG, "unzipToInternalFolder UTFDataFormatException: " + e + " Invalid filename after=" + ((ze == null) ? "[first item]" : ze.getName()) + " Entry: " + i);
						break;
					}
		
					if (ze != null) {
						// Paths inside the archive are dropped and only the bare filename is kept,
						// so every entry lands flat in the internal folder, and two entries with
						// the same filename overwrite each other.
						String fname = StringUtility.getFilenameFrom(ze.getName());
						if ((fname != null) && (!fname.isEmpty()) && (!ze.isDirectory()))	{
							FileOutputStream fout = new FileOutputStream(FileUtility.GetPathToInternalFile(DownloadBase.this, fname));
							try {
							byte[] buffer = new byte[4096];
							for (read = zin.read(buffer); read != -1; read = zin.read(buffer)) {
								fout.write(buffer, 0, read);
							}
							zin.closeEntry();
							} finally {
							fout.close();
							}
	    					fileIsDownloaded(fname);
	    					// Pauses 25 ms per extracted file for archives with more than 10
	    					// entries; for example, 100 files add about 2.5 s.
	    					if (numberOfEntries > 10) Thread.sleep(25L);
						}
					}
				}
				} finally {
				zin.close();
				}
				// The source archive is deleted only when the loop has read every entry without an
				// exception; on failure, or when it stopped early, it stays in place.
				if (i >= numberOfEntries) {
				fSource.delete();
    			retc = true;
				}
			} else {
    			Log.w(TAG, "unzipToInternalFolder ZIP file is empty or invalid=" + zipfile);
			}
		} catch (Exception e) {
			Log.e(TAG, "unzipToInternalFolder " + e + " file=" + zipfile);
		}
		
		// Reached on success and failure alike, so the busy flag is always cleared when this
		// method returns.
		isDownloadBusy = false;
		return retc;
    }
	/**
	 * Adds file for download to internal/external storage.
	 * 
	 * @param fname Filename to download, without path. Must be enabled on the server. 
	 * @return true on success, otherwise false.
	 */
	public boolean addFileToDownloadList(String fname)	{

		boolean retc = false;
		try	{
			
			// Requests are refused once the activity is destroyed, when offline or disabled, or
			// when the name is invalid. This happens even without external media, because
			// androidDownloadManager must be non-null.
			if ((fname != null) && (!isLifeCycleOnDestroy) && (isDownloadEnabled()) && isValidFilename(fname) && (androidDownloadManager != null)) {
				
				
				// Only printable ASCII names are sent to the server.
				if (!StringUtils.isAsciiPrintable(fname)) {
					Log.e(TAG, "addFileToDownloadList: invalid file name=" + fname);
				} else {
				
					Uri sourcePath = FileUtility.GetContentServerUriFor(fname);
	
					if ((sourcePath != null) && (FileUtility.isExternalMediaAvailable())) {
						
				// The download is issued and stored externally by the Android DownloadManager;
				// on completion it is moved or unzipped to the internal folder.
						File fDest = FileUtility.getFileInExternalFolder(DownloadBase.this, fname);
						if (fDest != null) {
							if (fDest.exists()) fDest.delete();
						}
						
						android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(sourcePath);
						
						// Mobile and Wi-Fi are both allowed, but roaming is not.
						request.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_MOBILE | android.app.DownloadManager.Request.NETWORK_WIFI);
						request.setAllowedOverRoaming(false);
						
						request.setTitle(RES.getStringFor(DownloadBase.this, R.string.app_name));
						request.setDescription("Downloading file: " + fname);
						// Hiding the system notification requires the
						// DOWNLOAD_WITHOUT_NOTIFICATION permission on Android.
						request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_HIDDEN);
						
						// NOTE: it will be deleted by Java code when processed
						Uri uri = FileUtility.GetUriToExternalFile(DownloadBase.this, fname);
						if (uri != null) {
							request.setDestinationUri(uri);
							Log.i(TAG, "addFileToDownloadList() Downloading request for=" + fname);
							long idenqueue = androidDownloadManager.enqueue(request);
							enqueueAndroidDownloadManager.add(idenqueue);
						} else {
							Log.w(TAG, "addFileToDownloadList() Can't be downloaded. FileUtility.GetUriToExternalFile returned null: " + fname);
							return false;
						}
					} else {
						if (myDownloadManager == null)	{
							// Falls back to the shared manager from Config if onCreate and
							// onResume left none.
							myDownloadManager = Config.downloadManager; // get reference to app download manager
						}
						String destURL = FileUtility.GetPathToInternalFile(DownloadBase.this, fname);
						if (destURL != null) {
							DownloadManagerItem item = new DownloadManagerItem();
							item.setDestFilePath(destURL);
							item.setSourceURL(FileUtility.GetContentServerUrlFor(fname));
							// A file already queued adds nothing: its own download reports readiness.
							if (myDownloadManager.isInList(item)) return true;
							// Busy before the file is queued: its download may report readiness before add returns.
							isDownloadBusy = true;
							myDownloadManager.add(item);
							return true;
						} else {
							Log.w(TAG, "addFileToDownloadList() Can't be downloaded. FileUtility.GetPathToInternalFile returned null: " + fname);
							return false;
						}
					}
					// Set for the external download once its request is queued.
					isDownloadBusy = true;
					retc = true;
				}
			} else {
				Log.e(TAG, "addFileToDownloadList Offline or param error. Can't download=" + fname);
			}

		} catch (Exception ex)	{
			Log.e(TAG, "addFileToDownloadList Exception=" + ex.getMessage());
		}
		return retc;
	}
    /**
     * Adds image to download
     * 
     * @param fname File to download
     */
    public void addImageFileToDownloadList(String fname) {
    	
   		addFileToDownloadList(fname);
    }
	
    /**
     * Loads & returns image or initiates download and returns NULL
     * 
     * @param fname Image to load/download
     * @return Image object loaded from a local folder. If not available locally then NULL is returned and it will be downloaded
     */
    public Drawable loadImageOrScheduleToDownload(String fname) {
    	
    	Drawable image = null;
    	try {
	        if (isValidFilename(fname)) {
	        	image = FileUtility.LoadDrawableFromLocalFolders(DownloadBase.this, fname);
	            if ((image == null) && (isDownloadEnabled())) {
	            	addImageFileToDownloadList(fname);
	            }
	        }
    	} catch (Exception ex) {
    		Log.e(TAG, "loadImageOrScheduleToDownload Exception=" + ex.getMessage());
    	}
    	return image;
    }
    
    /**
     * Post-processing after file is downloaded. Reports when all internal downloads are ready.
     * 
     * @param fname Filename to process
     */
	public void fileIsDownloaded(String fname)	{
		if (fname != null) 
			Log.i(TAG, "fileIsDownloaded() Downloaded = " + fname);

		// Without external media, readiness is reported here once no queued item is unfinished. With
		// external media, the receiver and handleDownloadedFile report it instead.
		if (!FileUtility.isExternalMediaAvailable()) {
			// Check if all downloads are ready: the file just downloaded stays in the queue until
			// the download manager's pass ends, so only unfinished items count
			int unfinished = 0;
			for (int i = 0; (myDownloadManager != null) && (i < myDownloadManager.size()); i++) {
				DownloadManagerItem item = myDownloadManager.get(i);
				if ((item != null) && (item.getStatus() != DownloadManagerItem.STATUS.READY) && (item.getStatus() != DownloadManagerItem.STATUS.READY_ERROR))
					unfinished++;
			}
			if ((myDownloadManager != null) && (unfinished == 0)) {
				DownloadsAreReady();
			}
		}
	}
	/**
	 * Checks if provided file name is an offline map image.
	 * 
	 * @param fname Filename of an image to process
	 * @return true if map image, otherwise false
	 */
	public boolean isFileOfflineMapImage(String fname)	{
		boolean isPlan = false;
		// MapGPS_1.png/MapGPS_2.png
		if ((fname != null) && (FileUtility.isThisImageFile(fname)) && (fname.length() > 4))	{
			String val = fname.toLowerCase();
			// Case-insensitive prefix check: "MapGPS_1.png" matches, "map_1.png" does not.
			if ((val != null) && (val.startsWith("mapgps_")))
				isPlan = true;
		}
		return isPlan;	
	}
	/**
	 * Enables or disables the download feature.
	 * 
	 * @param enable true to enable downloads, false to disable them
	 */
	public void setEnableDownload(boolean enable) {
		
		// onResume sets this back to true, so a disable lasts only until the next resume.
		enableRunDownload = enable;
	}
	/**
	 * Returns status of download feature. TRUE when it is enabled, otherwise FALSE.
	 * 
	 * @return Status is TRUE when download feature is enabled and online, otherwise FALSE
	 */
	public boolean isDownloadEnabled() {
		
		return (isOnline(false) && enableRunDownload);

	}
	public boolean isFastDownloadEnabled() {
		return isOnline(false);
    }

    public void HandleDownloadRequest(ToolbarHandler.ToolbarItem item)
    {
        showDownloadDialogBox();
    }
	/**
	 * Show download dialog box
	 */
	public void showDownloadDialogBox()	{
		showDownloadDialogBox(null); // default on/global
	}
	public void showDownloadDialogBox(LocalMenuList menulist)	{

		DialogDownloadAll.DIALOGTYPE type = DialogDownloadAll.DIALOGTYPE.DOWNLOAD_WITH_MENU_OPTIONS;
		if (menulist == null) {
			type = DialogDownloadAll.DIALOGTYPE.DOWNLOAD_WITH_MENU_OPTIONS;
		} else {
			type = DialogDownloadAll.DIALOGTYPE.DOWNLOAD_WITH_MENU_OPTIONS_DEFAULT_WITH_MENULIST;
		}
		// A supplied menu list is enough to open the dialog; for the global dialog, a connection
		// is also required.
		if ((isDownloadEnabled()) && ((menulist != null) || (isFastDownloadEnabled()))) {
		    // A new dialog is created only when none is showing, so repeated requests never stack
		    // dialogs.
		    if ((dlgDownloadAll == null) || ((dlgDownloadAll != null) && (!dlgDownloadAll.isShowing()))) {
				// Requires the activity to be a Rootmenu; other subclasses throw
				// ClassCastException here.
				dlgDownloadAll = new DialogDownloadAll((Rootmenu)DownloadBase.this, type, menulist);
				dlgDownloadAll.show();
		    }
		} else {
			ShowLongMessage(R.string.offline);
		}
	}
	
	
    /**
     * Broadcast receiver for Android DownloadManager, subscribed to notifications on completed downloads.
     */
    private class myBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ((action != null) && android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // Defaults to 0 when the extra is missing; the query then matches no row and
                    // the cursor branch logs an error.
                    long downloadId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    android.app.DownloadManager.Query query = new android.app.DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = androidDownloadManager.query(query);
                    if ((c != null) && c.moveToFirst()) {
	                    int status = c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
	                    if (status == android.app.DownloadManager.STATUS_SUCCESSFUL) {
							// Get the file location, the downloaded file is deleted in post-processing
							int index = c.getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_URI);
							if (index != -1)	{
								String uriString = c.getString(index);
								// On success, DownloadsAreReady is not called here;
								// handleDownloadedFile.onPostExecute calls it once the file is
								// processed. The id is removed from the queue synchronously,
								// before that task can finish.
								androidDownloadManagerFileIsDownloaded(uriString);
							} 
							// remove(long) has no exact overload, so the id is boxed to Long and
							// removed by value. Narrowing it to int would select remove(int index)
							// instead.
							enqueueAndroidDownloadManager.remove(downloadId);
	                    } else if (status == android.app.DownloadManager.STATUS_FAILED) {
							int index = c.getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_URI);
							if (index != -1)	{
								String uriString = c.getString(index);
								Log.w(TAG, "myBroadcastReceiver File can't be downloaded: STATUS_FAILED" + uriString);
							} else {
								Log.w(TAG, "myBroadcastReceiver File can't be downloaded: STATUS_FAILED");
							}
							// Failed and other non-success statuses still leave the queue, so an
							// empty queue reports readiness even when nothing arrived.
							enqueueAndroidDownloadManager.remove(downloadId);
							if (enqueueAndroidDownloadManager.isEmpty()) {
								DownloadsAreReady();
							}
	                    } else {
							Log.e(TAG, "myBroadcastReceiver File can't be downloaded. Error status: " + status);
							enqueueAndroidDownloadManager.remove(downloadId);
							if (enqueueAndroidDownloadManager.isEmpty()) {
								DownloadsAreReady();
							}
	                    }
                    } else {
						Log.e(TAG, "myBroadcastReceiver Cursor=null");
                    }
                } else {
                	Log.e(TAG, "myBroadcastReceiver intent.getAction=null");
                }
                    
            } catch (Exception ex) {
    			Log.e(TAG, "myBroadcastReceiver Exception=" + ex.getMessage());
            }
        }
    }
    
	/**
	 * Task for unzipping and processing a downloaded file from external storage (Android DownloadManager).
	 */
	private class handleDownloadedFile extends AsyncTask<Integer, Integer, Boolean> {

		private String filepath = "";
		private String fname = "";
		private Context context = null;

		handleDownloadedFile(Context context, String filepath) {
			this.filepath = filepath;
			// fname is the last segment of the local URI; every later lookup goes by this bare
			// name in the external folder.
			this.fname = StringUtility.getFilenameFrom(filepath);
			this.context = context;
		}
		@Override
		protected Boolean doInBackground(Integer... limit) {
			
			try {
				// This path uses FileUtility.isThisZipFile rather than isFileZipPackageFile, so
				// zip detection follows different rules than for internal downloads.
				if (FileUtility.isThisZipFile(fname)) {
					clearProgressStatusBarMessage();
					clearAppStatusBarMessage();
					unzipToInternalFolder(fname, true);
				} else {

					if (FileUtility.CopyFileFromExternalToInternalFolder(context, fname)) { // copies file into a target /data/data folder
						FileUtility.deleteFileFromExternalFolder(context, fname);
						fileIsDownloaded(fname);
					} else {
						Log.w(TAG, "handleDownloadedFile Can't save file=" + filepath);
					}
				}
			} catch (Exception ex) {
				Log.w(TAG, "handleDownloadedFile=" + ex.getMessage());
			}
			
			// Always true, even on failure; onPostExecute ignores the result.
			return true;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {

		}		
		@Override
		protected void onPostExecute(Boolean result) {
			if ((enqueueAndroidDownloadManager != null) && (enqueueAndroidDownloadManager.isEmpty())) {
				DownloadsAreReady();
			}
		}
	}
	// ----------------------------- for data download ----------------------------------------------
	/**
		 * Processing for downloads with DOWNLOAD class-library component
		 *
		 *
		 */
		private class appDownloadManager extends DownloadManager {

			private static final long serialVersionUID = 449290273408740L;
			/**
			 * Initializes the android app download manager as service. 
			 * 
			 * @param context Application context
			 */		
			public appDownloadManager(Context context)	{
				super(context);
			}
			/**
			 * Throws a status notification about performed download (terminates app download with status = success).
			 * 
			 * @param item Item downloaded from the content server
			 */
			@Override
			protected void SendBroadcast(DownloadManagerItem item) {
				try	{
					DownloadIsReady(item);
					
				} catch (Exception ex) {
					Log.e(TAG + "SendBroadcast", ex.getMessage());
				}
			}		
			/**
			 * Process downloaded file (unzip when package package zip archive).
			 * 
			 * @param item With downloaded file
			 */
			@Override
			protected void DownloadIsReady(DownloadManagerItem item)	{
				if ((item != null) && (item.getDestFilePath() != null)) {
					String fname = StringUtility.getFilenameFrom(item.getDestFilePath());
		    		// Non-package files, including zips that fail the name rule, are handed over
		    		// without extraction.
		    		if ((isFileZipPackageFile(fname)))	{
		    			unzipToInternalFolder(fname, false);
		    			// Called after every package, even if other internal downloads are still
		    			// queued.
		    			DownloadsAreReady();
		    		} else {
		    			fileIsDownloaded(fname);
		    		}
				} else {
					Log.w(TAG, "DownloadIsReady() Item=null or invalid");
				}
			}
			/**
			 * Logs a failed download
			 * 
			 * @param item Item in error
			 */
			@Override
			protected void DownloadIsInError(DownloadManagerItem item)	{
				if ((item != null)) {
					Log.w(TAG, "DownloadIsInError() Item=" + item.getSourceURL());
				} else {
					Log.w(TAG, "DownloadIsInError() Item=null");
				}
			}
		} // end class appDownloadManager
	    // ----------------------------------------------------------------------------------------


	    // ----------------------------------- GUI  ------------------------------------------------
	    /**
	     * Shows a popup toast message; implemented by subclasses.
	     * 
	     * @param msgid Resource text id
	     */
	    public void ShowLongMessage(int msgid) {}
		public void ShowShortMessage(int msgid) {}

		public void DownloadDialogProgressReport(int count, int recdownloaded, String title) {}
		public void clearProgressStatusBarMessage() {}
		public void initProgressStatusBarMessage() {}
	    public void addSyncStatusBarMessage(int residString)	{
	    	addSyncStatusBarMessage(RES.getStringFor(this, residString));
	    }
	    public void addSyncStatusBarMessage(String message)	{
	    	addStatusBarMessage(ThemeBase.STATUSBAR_MESSAGE_ID.SYNC, Config.APPLICATION_NAME, message);
	    }
	    public void updateSyncStatusBarMessage(int progress, int residString)	{
	    	updateStatusBarMessage(ThemeBase.STATUSBAR_MESSAGE_ID.SYNC, RES.getStringFor(this, residString), progress);
	    }
	    public void updateSyncStatusBarMessage(int progress, String message)	{
	    	updateStatusBarMessage(ThemeBase.STATUSBAR_MESSAGE_ID.SYNC, message, progress);
	    }
	    public void clearSyncStatusBarMessage()	{
	    	clearStatusBarMessage(ThemeBase.STATUSBAR_MESSAGE_ID.SYNC);
	    }
		public void clearAppStatusBarMessage() {}
	    public void addStatusBarMessage(ThemeBase.STATUSBAR_MESSAGE_ID id, String Title, String message) {}
	    public void updateStatusBarMessage(ThemeBase.STATUSBAR_MESSAGE_ID id, String message, int progress) {}
	    public void clearStatusBarMessage(ThemeBase.STATUSBAR_MESSAGE_ID id) {}

	    // ----------------------------------------------------------------------------------------

		/**********************************************************
		 * Utilities for checking for data content.
		 **********************************************************/

		/**
		 * Returns safe, non-null string extracted from parameter.
		 * 
		 * @param text Java string
		 * @return Java string, non-null
		 */
		public String getSafeString(String text)
		{
			// Null or empty input yields ""; otherwise the text is trimmed, e.g. "  a " becomes
			// "a".
			String retc = "";
			try
			{
				if (text != null)
					if ((text instanceof String) && (text.length() > 0))
						retc = text.trim();

			}
			catch (Exception ex)
			{
				Log.e(TAG, "getSafeString Exception=" + ex.getMessage());
			}
			return retc;
		}

		/**
		 * Checks if string contains-any-data
		 * 
		 * @param text Java string, any string
		 * @return true/false status
		 */
		public Boolean isValidData(String text)
		{
			// Whitespace-only text counts as no data.
			Boolean retc = false;
			try
			{
				if (text != null)
					if ((text instanceof String) && (text.length() > 0) && (text.trim().length() > 0))
						retc = true;

			}
			catch (Exception ex)
			{
				Log.e(TAG, "isValidData Exception=" + ex.getMessage());
			}
			return retc;
		}
		
		

		/**
		 * Validates supplied filename
		 * 
		 * @param fname Filename
		 * @return Returns false when not valid else true
		 */
		public Boolean isValidFilename(String fname) {
			return Config.isValidFilename(fname);
		}

			/**
	     * Checks for the network access without showing a message
	     * 
	     * @return true when online, otherwise false
	     */
	    public boolean isOnline() {
	    	return isOnline(false);
	    }

	    /**
	     * Checks for the network access (internet)
	     * 
	     * @param notify Warning message "offline" is displayed when set to TRUE
	     * @return true when online, otherwise false
	     */
	    public boolean isOnline(boolean notify) {
	    	
	    	// Shows the offline message only when notify is true; the result is the same either
	    	// way.
	    	boolean retc = Net.isOnline(this);
	    	if (!retc && notify) {
	    		ShowShortMessage(R.string.offline);
	    	}
	    	return retc;
	    }
}
