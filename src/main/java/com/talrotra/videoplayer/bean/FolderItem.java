package com.talrotra.videoplayer.bean;

/**
 * A folder that holds videos: its name, its path and how many videos it holds.
 */
public class FolderItem {
	private String name;
	private String path;
	private int childCount;

	public FolderItem(String name, String path, int childCount) {
		this.name = name;
		this.path = path;
		this.childCount = childCount;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getChildCount() {
		return childCount;
	}
}
