/*
 * Holds one banner from the top of the recommendation page, filled field by field through setters.
 * Depending on type, the banner leads to a single book, to a subject by subjectId, or to a web
 * page by webUrl. For a single-book banner, toEbookInfo turns the book fields into an EbookInfo,
 * which is why several of those fields have only setters.
 */
package com.obtatec.aora.ebook.module;

import java.io.Serializable;

/**
 * 推荐页顶部广告. type: 0 单书, 1 专题, 2 活动网页
 */
public class BannerInfo implements Serializable {

	private static final long serialVersionUID = -4419205366503921877L;

	private int type;
	private String iconUrl;
	private String packageName;
	private String webUrl;
	private String subjectId;
	private String description;
	/**
	 * -1 means no version id, the same default EbookInfo uses.
	 */
	private int vId = -1;
	private String bookId;
	private String bookName;
	private String bookIcon;
	private String bookAuthor;
	private String bookIntro;
	private String downloadUrl;
	private long bookSize;
	private String publishTime;
	private boolean serialize;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getvId() {
		return vId;
	}

	public void setvId(int vId) {
		this.vId = vId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setBookIcon(String bookIcon) {
		this.bookIcon = bookIcon;
	}

	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	public void setBookIntro(String bookIntro) {
		this.bookIntro = bookIntro;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setBookSize(long bookSize) {
		this.bookSize = bookSize;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setSerialize(boolean serialize) {
		this.serialize = serialize;
	}

	/** 单书广告对应的书籍 */
	public EbookInfo toEbookInfo() {
		// Copies only book-related data: bookId becomes id, bookIcon becomes iconUrl, downloadUrl
		// becomes apkUrl and bookSize becomes size, plus packageName and vId. type, iconUrl,
		// webUrl, subjectId and description are not carried over, and each call returns a new
		// object.
		EbookInfo info = new EbookInfo();
		info.setId(bookId);
		info.setName(bookName);
		info.setPackageName(packageName);
		info.setAuthor(bookAuthor);
		info.setIconUrl(bookIcon);
		info.setIntro(bookIntro);
		info.setApkUrl(downloadUrl);
		info.setSize(bookSize);
		info.setPublishTime(publishTime);
		info.setSerialize(serialize);
		info.setvId(vId);
		return info;
	}
}
