package com.obtatec.aora.ebook.module;

import com.obtatec.aora.download.DownloadInfo;

import java.io.Serializable;

/**
 * 电子书信息，缓存到文件并随Intent传递
 */
public class EbookInfo implements Serializable {

	private static final long serialVersionUID = 2380614591627208817L;

	private String id;
	private String name;
	private String appName;
	private String packageName;
	private String author;
	private String iconUrl;
	private String intro;
	private String apkUrl;
	private long size;
	private String publishTime;
	private boolean serialize;
	// -1表示没有vid
	private int vId = -1;
	private boolean install;
	private int curVersionCode;
	/**
	 * Serializing this object copies the task, and the copy does not follow later progress from
	 * the download manager.
	 */
	private DownloadInfo downloadInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public boolean isSerialize() {
		return serialize;
	}

	public void setSerialize(boolean serialize) {
		this.serialize = serialize;
	}

	public int getvId() {
		return vId;
	}

	public void setvId(int vId) {
		this.vId = vId;
	}

	public boolean isInstall() {
		return install;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}

	public void setCurVersionCode(int curVersionCode) {
		this.curVersionCode = curVersionCode;
	}

	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	public void setDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	/** 生成下载任务 */
	public DownloadInfo toDownloadInfo() {
		// Maps id to softId and apkUrl to url; author, intro and the other display fields are not
		// part of the task.
		return new DownloadInfo(name, packageName, apkUrl, iconUrl, size, id, vId);
	}

	/** 由下载任务还原书籍信息（书架显示appName） */
	public static EbookInfo downloadInfoToEbookInfo(DownloadInfo info) {
		// Restores only what the task stores. Name fills both name and appName, softId becomes id
		// and url becomes apkUrl. Author, intro, publishTime, serialize, install and
		// curVersionCode keep their defaults, and downloadInfo is not set.
		EbookInfo ebookInfo = new EbookInfo();
		ebookInfo.setId(info.getSoftId());
		ebookInfo.setName(info.getName());
		ebookInfo.setAppName(info.getName());
		ebookInfo.setPackageName(info.getPackageName());
		ebookInfo.setIconUrl(info.getIconUrl());
		ebookInfo.setApkUrl(info.getUrl());
		ebookInfo.setSize(info.getSize());
		ebookInfo.setvId(info.getvId());
		return ebookInfo;
	}
}
