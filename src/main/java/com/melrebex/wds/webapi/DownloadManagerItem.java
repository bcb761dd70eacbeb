/*
 * Holds one queued download: the source URL string, the destination path, its status, and how many
 * attempts have been made.
 */
package com.melrebex.wds.webapi;

public class DownloadManagerItem {

	public enum STATUS {WAITING_FOR_DOWNLOAD, DOWNLOADING, RETRYING, READY, READY_ERROR};
	/**
	 * With these empty defaults SyncDownloadFile rejects the item and returns 0, so an item left
	 * unset ends up RETRYING.
	 */
	private String SourceURL = "";
	private String DestFilePath = "";
	private STATUS Status = STATUS.WAITING_FOR_DOWNLOAD;
	private int Retrycount = 0; 
	
	
	public String getSourceURL() {
		return SourceURL;
	}
	public void setSourceURL(String sourceURL) {
		SourceURL = sourceURL;
	}

	public String getDestFilePath() {
		return DestFilePath;
	}
	public void setDestFilePath(String destFilePath) {
		DestFilePath = destFilePath;
	}

	public STATUS getStatus() {
		return Status;
	}
	public void setStatus(STATUS status) {
		Status = status;
	}

	public int getRetrycount() {
		return Retrycount;
	}
	public void setRetrycount(int retrycount) {
		Retrycount = retrycount;
	}
	
}
