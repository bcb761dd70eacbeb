package com.melrebex.wds.webapi;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.melrebex.wds.WdsConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads one URL to a local file, either on the caller's thread or through an AsyncTask whose
 * completion calls DownloadReady.
 */
public class DownloadFiles
{
	static final String TAG = "DownloadFiles"; 
	/**
	 * Default target folder under the device data directory; only a non-null path ever replaces
	 * it.
	 */
	private String PathDestination = Environment.getDataDirectory() + "/download/";

	public DownloadFiles() {
	}
	
	public DownloadFiles(String downloadpath) {
		if (downloadpath!=null) {
			PathDestination=downloadpath;
		}
	}
	
	// ***************************** ASYCH

	public void AsyncDownload(URL urlSource) {
		AsyncDownload(urlSource, null);
	}
	
	/**
	 * A non-null destPath also replaces PathDestination, so later calls on this object use it too.
	 */
	public void AsyncDownload(URL urlSource, String destPath) {
		
		if (destPath!=null) {
			PathDestination=destPath;  // Force destPath as PathDestination
		}
		
		DownloadFilesTask task = new DownloadFilesTask(urlSource, PathDestination);

		task.execute(urlSource);
	}

	/**
	 * Called on the UI thread after an asynchronous download, with fsize 0 when nothing was saved;
	 * empty here so subclasses can override it.
	 */
	public void DownloadReady(URL urlSource, String destPath, int fsize) {
	}


	// ******************************************************** SYNC DOWNLOAD TO LOCAL ****************
	public void init(String localDataPath) {
		SetLocalDownloadPath(localDataPath);
	}
	
	public String GetLocalDownloadPath() {
		return PathDestination;
	}
	
	public void SetLocalDownloadPath(String localDataPath) {
		if (localDataPath!=null) {
			PathDestination = localDataPath;
		}
	}
	
	
	/**
	 * Returns 0 for a null destination, a source of five characters or fewer, or a string URI
	 * cannot parse; otherwise the result of the URL overload.
	 */
	public int SyncDownloadFile(String urlSource, String destPath) {
		
		URL urlObj = null;
		
		try {
			if (urlSource!=null && urlSource.length() > 5 && destPath!=null) {
				URI uri = new URI(urlSource);
				if (uri!=null) {
					urlObj = uri.toURL();
					return SyncDownloadFile(urlObj, destPath);
				}
			} else {
				String errmsg = "SyncDownloadFile invalid call, src="+urlSource+" dest="+destPath;
				Log.w(TAG, errmsg);	
			}
		} catch (Exception e) {
			String errmsg = "SyncDownloadFile exception (Invalid char? Encode error?) src="+urlSource+" Error message="+e;
			Log.e(TAG, errmsg);	
		}

		return 0;
	}
	
	
	
	/**
	 * When destPath has no name part or ends with a slash, the file name is taken from the last
	 * segment of the URL path; otherwise destPath is the target and any file already there is
	 * deleted first. Returns 0 on bad arguments, a non-200 status, a failed write or rename, or an
	 * exception.
	 */
	public int SyncDownloadFile(URL urlSource, String destPath) {

		File file = null;
		File part = null;
		DefaultHttpClient client = null;
		int filesize = 0;
		
		try {
			if (urlSource!=null && urlSource.getFile().length()!=0 && destPath!=null) {
				
				String filePathOnServer = urlSource.getPath();
							
				file = new File(destPath);
				if ((file.getName().length()==0 || destPath.endsWith("/")) && file.getAbsolutePath().length()>0) {
					// when we have a path destination only when convert it to a file
			    	if (!file.exists()) {
			    		file.mkdirs();
			    	}
					File fdest = new File(filePathOnServer);
					File outputFile = new File(file, fdest.getName());
					file = outputFile;
				} else {
					// when called using SyncDownloadFile(url, "/mnt/sdcard/1ec9969.jpg") we have already a complete target file.
					// otherwhise, we use the last part of the url, after last /.
					file.delete();
				}
		    	    
		    	
				HttpGet request = new HttpGet(urlSource.toURI());   
				client = new DefaultHttpClient();
				HttpResponse response = client.execute(request);
				StatusLine status = response.getStatusLine();
				if (status.getStatusCode() != HttpStatus.SC_OK) {
					Log.w(TAG, "SyncDownloadFile() got http error for: " + filePathOnServer + " Error: " + status.toString());
					return 0;
				} else {
					final HttpEntity entity = response.getEntity();
					 if (entity != null) {
						 // Written under another name until complete: an image loader that finds an
						 // empty file under this name deletes it (FileUtility.getFileInInternalFolder).
						 part = new File(file.getPath() + ".part");
						 FileOutputStream out = new FileOutputStream(part);
						 try {
							 entity.writeTo(out);
						 } finally {
							 out.close();
						 }
						 if (part.renameTo(file)) {
							 // This is the length the server declares, not a count of bytes written.
							 filesize = (int) entity.getContentLength();
						 }
					 }
					Log.i(TAG, "File is downloaded: " + urlSource + " (" + filesize + " bytes)");
				}
			} else {
				Log.w(TAG, "SyncDownloadFile(,) Invalid call !");
				return 0;
			}

		} catch (Exception e) {
			Log.e(TAG, "SyncDownloadFile for: " + destPath + " Error: " + e );
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		// cleanup partial download
		if (filesize==0) {
			removeFile(file);	// when no download has been done, remove file
			removeFile(part);
		}
	
		return filesize;
	}

	
	/**
	 * Failures are only logged, so cleanup never throws to the caller.
	 */
	private void removeFile(File file) {
		try {
			if (file!=null && file.exists())
				file.delete();
		} catch (Exception e) {
			WdsConfig.LOG_W("DownloadFiles", "removeFile " + e );
		}
	}



/**
 * URL and path are captured at construction; the arguments passed to execute are not read.
 */
private class DownloadFilesTask extends AsyncTask<URL, Integer, Integer> {

	private URL URLSource;
	private String PathDestination;
	private int fsize = 0;
	
	public DownloadFilesTask(URL URLSource, String PathDestination) {
		this.URLSource = URLSource;
		this.PathDestination = PathDestination;
	}
	
	protected Integer doInBackground(URL... urls) {

		// Runs on the background thread, so the blocking HTTP call stays off the UI thread.
		fsize = SyncDownloadFile(URLSource, PathDestination);

		return fsize;
	}

	protected void onProgressUpdate(Integer... progress) {
	}

	protected void onPostExecute(Integer result) {
		// Notify the outer class (hook for subclasses)
		DownloadReady(URLSource, PathDestination, fsize);
	}
}



}
