/*
 * A plain value holder for one row of the file browser, filled through its setters and read
 * through its getters, with no logic beyond them.
 */
package com.talrotra.videoplayer.bean;

import java.sql.Date;

/**
 * A row of the file browser: a directory unless set otherwise.
 */
public class FileEntry {
	private String name;
	private String path;
	private long size;
	private int childCount;
	private Date modifyDate;
	/**
	 * Starts as true, so an entry counts as a directory until setDirectory(false) is called on it.
	 */
	private boolean directory = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	/**
	 * Stores the value that getModifyDate returns.
	 */
	public void setModified(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}
}
