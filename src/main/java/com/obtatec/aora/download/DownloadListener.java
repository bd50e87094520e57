/*
 * Callback interface for download events, reporting state changes, progress and task-count
 * changes, each alongside a DownloadInfo.
 */
package com.obtatec.aora.download;

public interface DownloadListener {
	
	 public void onStateChange(int state, DownloadInfo downloadItem);
	 
	 public void onProgress(int progress, DownloadInfo downloadItem);
	 
	 public void onTaskCountChanged(int count, DownloadInfo downloadItem);
}
