package com.talrotra.videoplayer.bean;

import com.lidroid.xutils.db.annotation.Table;

import java.sql.Date;

/**
 * One video file: title is the file name and path its folder, so the file is path + "/" + title.
 * recentDate is null until played and Date(0) once history is cleared.
 */
@Table(name = "video")
public class VideoItem {
	private int id;
	private String title;
	private String path;
	private long size;
	private Date modifyDate;
	private Date recentDate;
	private int playPosition;
	private boolean isPrivate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public Date getRecentDate() {
		return recentDate;
	}

	public void setRecentDate(Date recentDate) {
		this.recentDate = recentDate;
	}

	public int getPlayPosition() {
		return playPosition;
	}

	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
}
