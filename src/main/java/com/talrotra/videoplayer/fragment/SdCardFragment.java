/*
 * Lets the user browse storage volumes and folders for video files and play the chosen one, or
 * pick a video through the system content picker and resolve the result to a file path. onCreate
 * calls discoverStorage. It keeps mount points from /proc/mounts that also appear in vold.fstab,
 * drops paths that are not writable directories, and labels the rest. onCreateView then shows
 * either the volume list (listDirectory with "") or the root folder. Both the adapter and the
 * click handling read the items list, and goUp follows its leading ".." entry.
 */
package com.talrotra.videoplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.videoplayer.diamond.R;
import com.talrotra.videoplayer.activity.AdManager;
import com.talrotra.videoplayer.adapter.SdcardAdapter;
import com.talrotra.videoplayer.bean.FileEntry;
import com.talrotra.videoplayer.database.FileUtils;
import com.talrotra.videoplayer.database.VideoLauncher;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public class SdCardFragment extends Fragment {

	TextView pathText;
	View emptyView;
	ListView fileListView;
	SdcardAdapter fileAdapter;
	/**
	 * Folder listed when no storage volume was found.
	 */
	final String rootPath = "/";
	List<FileEntry> items = new ArrayList<FileEntry>();

	/**
	 * Parallel lists filled by buildStorageLabels, where index a of one matches index a of the
	 * other. listDirectory reads only up to the shorter length.
	 */
	private ArrayList<String> storagePaths = new ArrayList<String>();
	private ArrayList<String> storageNames = new ArrayList<String>();

	private void initViews(View v) {
		fileListView = (ListView) v.findViewById(R.id.file_list);
		pathText = (TextView) v.findViewById(R.id.path_text);
		emptyView = v.findViewById(R.id.list_empty);

		fileAdapter = new SdcardAdapter(getContext());
		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int idx, long id) {
				// idx is read from items, the list last given to the adapter in listDirectory.
				final FileEntry entry = items.get(idx);
				AdManager.show(getActivity(), new AdManager.AdCallback() {
					@Override
					public void onResult(int result) {
						// "-100" marks the entry that opens the system file picker
						if ("-100".equals(entry.getPath())) {
							openFilePicker();
						} else {
							if (entry.isDirectory()) {
								listDirectory(entry.getPath());
							} else {
								VideoLauncher.launchVideo(getContext(), entry.getPath(), entry.getName());
							}
						}
					}
				});
			}
		});

		v.findViewById(R.id.open_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFilePicker();
			}
		});

	}

	/**
	 * Rebuilds items for dir. A null or empty dir shows the volume list plus the picker entry. Any
	 * other dir shows hidden-free video files and non-empty subfolders sorted by name, preceded by
	 * "..". The ".." path is "" for a volume root, which returns to the volume list. For "/" it is
	 * null, because File.getParent returns null there, which also leads to the volume list.
	 */
	private void listDirectory(String dir) {
		items.clear();
		if (dir != null && !dir.equals("")) {
			File currentDirectory = new File(dir);
			File[] f = currentDirectory.listFiles();
			// A folder that cannot be listed, or is gone, shows only "..".
			if (f == null) f = new File[0];
			for (int i = 0; i < f.length; i++) {
				if (isListable(f[i])) {
					FileEntry entry = new FileEntry();
					entry.setName(f[i].getName());
					entry.setPath(f[i].getAbsolutePath());
					entry.setModified(new Date(f[i].lastModified()));
					// Files record their size. Folders record how many direct children are
					// listable; the count is not recursive, so a folder holding only subfolders
					// counts those subfolders.
					if (!f[i].isDirectory()) {
						entry.setDirectory(false);
						entry.setSize(f[i].length());
					} else {
						File t[] = f[i].listFiles();
						int childCount = 0;
						if (t != null) {
							for (File f2 : t) {
								if (isListable(f2))
									childCount++;
							}
						}
						entry.setChildCount(childCount);
					}
					// Entries reported as directories with a child count of zero or less are left
					// out.
					if (entry.isDirectory() && entry.getChildCount() <= 0) continue;
					items.add(entry);
				}
			}
			Collections.sort(items, new NameComparator());

			if (!dir.equals("")) {
				FileEntry prevDir = new FileEntry();
				prevDir.setName("..");
				if (this.storagePaths.contains(dir)) {
					prevDir.setPath("");
				} else {
					prevDir.setPath(currentDirectory.getParent());
				}
				items.add(0, prevDir);
			}
		} else {
			// Only pairs present in both parallel lists are shown.
			int numFound = Math.min(this.storagePaths.size(), this.storageNames.size());
			for (int a = 0; a < numFound; a++) {
				FileEntry entry = new FileEntry();
				entry.setDirectory(true);
				entry.setName(this.storageNames.get(a));
				entry.setPath(this.storagePaths.get(a));
				File folderFile = new File(entry.getPath());
				try {
					entry.setModified(new Date(folderFile.lastModified()));
				} catch (Exception e) {
					entry.setModified(new Date(0));
				}
				if (folderFile != null && folderFile.isDirectory()) {
					File t[] = folderFile.listFiles();
					int childCount = 0;
					if (t != null) {
						for (File f2 : t) {
							if (isListable(f2))
								childCount++;
						}
					}
					entry.setChildCount(childCount);
				}
				if (entry.isDirectory() && entry.getChildCount() <= 0) continue;
				items.add(entry);
			}
			// Entry that opens the system file picker
			FileEntry entry = new FileEntry();
			entry.setName("Open file from ..");
			entry.setPath("-100");
			entry.setDirectory(false);
			items.add(entry);
		}
		fileAdapter.setEntries(items);
		// The path label is empty while the volume list is shown.
		pathText.setText(dir);
	}

	/**
	 * Always starts with /mnt/sdcard, then adds the second space-separated field of each
	 * /proc/mounts line starting with /dev/block/vold/. Example: "/dev/block/vold/179:1
	 * /storage/sdcard1 vfat rw" adds "/storage/sdcard1". A read or parse failure is printed, and
	 * the list keeps whatever was added before it.
	 */
	private void findMountPoints(ArrayList<String> paths) {
		paths.add("/mnt/sdcard");

		try {
			//Read the contents of the mount file, and scan for different mount points 
			File mountsFile = new File("/proc/mounts");
			Scanner scanner = new Scanner(mountsFile);
			while (scanner.hasNext()) {
				String line = scanner.nextLine();
				if (line.startsWith("/dev/block/vold/")) {
					String[] words = line.split(" ");
					String mountPoint = words[1];
					if (!mountPoint.equals("/mnt/sdcard"))
						paths.add(mountPoint);
				}
			}
			scanner.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes every entry of paths that is not in pathsToKeep. After each removal a is stepped
	 * back so the element that shifts into slot a is also checked. Example: [/mnt/sdcard,
	 * /storage/usb] kept against [/mnt/sdcard] leaves [/mnt/sdcard]. pathsToKeep is emptied
	 * afterwards.
	 */
	private void keepOnly(ArrayList<String> paths, ArrayList<String> pathsToKeep) {
		for (int a = 0; a < paths.size(); a++) {
			if (!pathsToKeep.contains(paths.get(a))) {
				paths.remove(a);
				a--;
			}
		}
		pathsToKeep.clear();
	}

	/**
	 * Always starts with /mnt/sdcard, then adds the third field of each line starting with
	 * dev_mount, cut at its first colon. Example: "dev_mount ext /mnt/ext:auto x" adds "/mnt/ext".
	 * Because both scans add /mnt/sdcard, it passes keepOnly and can only be dropped by
	 * removeUnusableDirs.
	 */
	private void findFstabVolumes(ArrayList<String> paths) {
		paths.add("/mnt/sdcard");

		try {
			//Read the contents of the fstab file, and scan for different mount points 
			File mountsFile = new File("/system/etc/vold.fstab");
			Scanner scanner = new Scanner(mountsFile);
			while (scanner.hasNext()) {
				String line = scanner.nextLine();
				if (line.startsWith("dev_mount")) {
					String[] words = line.split(" ");
					String mountPoint = words[2];
					if (mountPoint.contains(":")) mountPoint = mountPoint.substring(0, mountPoint.indexOf(":"));
					if (!mountPoint.equals("/mnt/sdcard"))
						paths.add(mountPoint);
				}
			}
			scanner.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the volume list if any labelled volume exists. Otherwise it lists "/" when that folder
	 * lists at least one entry, and shows the empty view if not.
	 */
	private void loadInitialDirectory() {
		int numFound = Math.min(this.storagePaths.size(), this.storageNames.size());
		if (numFound > 0) {
			listDirectory("");
		} else {
			File rt = new File(rootPath);
			if (rt == null || !rt.exists() || !rt.isDirectory() || rt.listFiles() == null || rt.listFiles().length <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				listDirectory(rootPath);
			}
		}
	}

	/**
	 * Keeps only paths that exist, are directories and are writable, using the same step-back
	 * after removal as keepOnly.
	 */
	private void removeUnusableDirs(ArrayList<String> paths) {
		for (int a = 0; a < paths.size(); a++) {
			String currentPath = paths.get(a);
			File dir = new File(currentPath);
			if ((dir == null || dir.exists()) && dir.isDirectory() && dir.canWrite()) {
			} else {
				paths.remove(a);
				a--;
			}
		}
	}

	/**
	 * Offers only openable video content. Request code 10 is the one onActivityResult handles.
	 */
	private void openFilePicker() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		startActivityForResult(Intent.createChooser(intent, "Choose a file"), 10);
	}

	@SuppressLint("NewApi")
	private void buildStorageLabels(ArrayList<String> paths) {
		this.storagePaths = new ArrayList<String>();
		this.storageNames = new ArrayList<String>();

		int offset = 0;
		if (paths.size() > 0) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				this.storageNames.add("Auto");
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (Environment.isExternalStorageRemovable()) {
					this.storageNames.add("External SD Card " + (1 + offset));
					offset++;
				} else {
					this.storageNames.add("Internal Storage");
				}
			} else {
				//use new API
				if (Environment.isExternalStorageRemovable() && !Environment.isExternalStorageEmulated()) {
					this.storageNames.add("External SD Card " + (1 + offset));
					offset++;
				} else {
					this.storageNames.add("Internal Storage");
				}
			}
		}
		for (int a = 1; a < paths.size(); a++) {
			this.storageNames.add("External SD Card " + (a + offset));
		}

		this.storagePaths = (ArrayList<String>) paths.clone();
		this.storageNames = (ArrayList<String>) this.storageNames.clone();
		paths.clear();
	}

	/**
	 * Hidden entries are never listable. Files are listable only if FileUtils.isVideoFile accepts
	 * the name, and any other entry, such as a folder, is listable.
	 */
	public Boolean isListable(File file) {
		if (file.isHidden()) return false;
		if (file.isFile())
			return FileUtils.isVideoFile(file.getName());
		return true;
	}

	/**
	 * Follows the leading ".." entry and returns true. It returns false when the list has no such
	 * entry, as in the volume list.
	 */
	public boolean goUp() {
		if (items.size() > 0 && items.get(0).getName().equals("..")) {
			listDirectory(items.get(0).getPath());
			return true;
		}
		return false;
	}

	/**
	 * The order of calls matters: keepOnly empties fstabPoints, and buildStorageLabels copies
	 * mountPoints before clearing it.
	 */
	public void discoverStorage() {
		ArrayList<String> mountPoints = new ArrayList<String>();
		ArrayList<String> fstabPoints = new ArrayList<String>();
		findMountPoints(mountPoints);
		findFstabVolumes(fstabPoints);
		keepOnly(mountPoints, fstabPoints);
		removeUnusableDirs(mountPoints);
		buildStorageLabels(mountPoints);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 10) {

				// Turns the picked Uri into a file path. For a primary external-storage document,
				// "primary:Movies/a.mp4" becomes the external storage directory plus
				// "/Movies/a.mp4"; other volumes leave realPath null. Download and media documents
				// are looked up through FileUtils.getDataColumn, other content Uris use it
				// directly, and file Uris use their path. Playback starts only for an existing,
				// readable file; anything else is ignored.
				Uri contentURI = data.getData();
				String realPath = null;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(getActivity(), contentURI)) {
					if (FileUtils.isExternalStorageDocument(contentURI)) {
						final String docId = DocumentsContract.getDocumentId(contentURI);
						final String[] split = docId.split(":");
						final String type = split[0];

						if ("primary".equalsIgnoreCase(type)) {
							realPath = Environment.getExternalStorageDirectory() + "/" + split[1];
						}

					}
					// DownloadsProvider
					else if (FileUtils.isDownloadsDocument(contentURI)) {

						final String id = DocumentsContract.getDocumentId(contentURI);
						try {
							final Uri contentUri = ContentUris.withAppendedId(
									Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

							realPath = FileUtils.getDataColumn(getActivity(), contentUri, null, null);
						} catch (NumberFormatException e) {
							// Newer systems may give "raw:" and the file's path instead of a number;
							// any other id leaves realPath null.
							if (id.startsWith("raw:")) {
								// Drops the four-character "raw:" prefix, leaving the file path.
								realPath = id.substring(4);
							}
						}
					}
					// MediaProvider
					else if (FileUtils.isMediaDocument(contentURI)) {
						final String docId = DocumentsContract.getDocumentId(contentURI);
						final String[] split = docId.split(":");
						final String type = split[0];

						Uri mediaUri = null;
						// A type other than image, video or audio leaves mediaUri null.
						if ("image".equals(type)) {
							mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						} else if ("video".equals(type)) {
							mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						} else if ("audio".equals(type)) {
							mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
						}

						final String selection = "_id=?";
						final String[] selectionArgs = new String[]{
								split[1]
						};

						realPath = FileUtils.getDataColumn(getActivity(), mediaUri, selection, selectionArgs);
					}
				} else if ("content".equalsIgnoreCase(contentURI.getScheme())) {
					realPath = FileUtils.getDataColumn(getActivity(), contentURI, null, null);
				} else if ("file".equalsIgnoreCase(contentURI.getScheme())) {
					realPath = contentURI.getPath();
				}

				if (realPath != null && !realPath.equals("")) {
					File file = new File(realPath);
					if (file.exists() && file.canRead()) {
						VideoLauncher.launchVideo(getContext(), realPath, file.getName());
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		discoverStorage();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sdcard, null);
		initViews(view);
		loadInitialDirectory();
		return view;
	}

	/**
	 * Orders entries by name, ignoring case. It casts each Object to FileEntry, so it only works
	 * on lists of FileEntry.
	 */
	public class NameComparator implements Comparator {
		@Override
		public int compare(Object one, Object two) {
			FileEntry fOne = (FileEntry) one;
			FileEntry fTwo = (FileEntry) two;
			return fOne.getName().compareToIgnoreCase(fTwo.getName());
		}

	}
}
