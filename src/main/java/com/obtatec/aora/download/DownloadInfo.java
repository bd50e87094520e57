/*
 * Describes one download task. The metadata passed to the constructor never changes. Path, percent
 * and state are package-private, so only code in this package (the download manager) updates them.
 * The class is serializable; a serialized copy no longer follows the manager's later updates.
 */
package com.obtatec.aora.download;

import java.io.Serializable;

/**
 * 一个下载任务. state: 0 等待, 1 下载中, 2 已停止, 3 已完成, 4 出错.
 */
public class DownloadInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String packageName;
	private String url;
	private String iconUrl;
	private long size;
	private String softId;
	private int vId;
	// 以下由DownloadManager维护
	String path;
	int percent;
	int state;

	/**
	 * Path starts null and percent and state start at 0 until the manager sets them, either when
	 * the task is queued or when it is loaded from the database.
	 */
	public DownloadInfo(String name, String packageName, String url, String iconUrl, long size, String softId, int vId) {
		this.name = name;
		this.packageName = packageName;
		this.url = url;
		this.iconUrl = iconUrl;
		this.size = size;
		this.softId = softId;
		this.vId = vId;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUrl() {
		return url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public long getSize() {
		return size;
	}

	public String getSoftId() {
		return softId;
	}

	public int getvId() {
		return vId;
	}

	public String getPath() {
		return path;
	}

	public int getPercent() {
		return percent;
	}

	public int getState() {
		return state;
	}
}
