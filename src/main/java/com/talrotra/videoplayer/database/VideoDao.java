/*
 * Wraps xUtils DbUtils calls for VideoItem and StreamItem rows. Each method opens the database
 * through DbUtils.create with the given context and makes one call. On a DbException it prints the
 * stack trace and returns normally, so a failed write looks like a success to the caller and a
 * failed read gives an empty list.
 */
package com.talrotra.videoplayer.database;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.talrotra.videoplayer.bean.StreamItem;
import com.talrotra.videoplayer.bean.VideoItem;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes videos and stream addresses in the app's database.
 */
public class VideoDao {

	public static void execSql(Context context, String sql) {
		try {
			DbUtils.create(context).execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a new video, or updates the row of its id.
	 */
	public static void saveVideo(Context context, VideoItem item) {
		save(context, item);
	}

	public static void deleteVideo(Context context, VideoItem item) {
		delete(context, item);
	}

	/**
	 * Newest first; empty when none is saved or the query fails.
	 */
	public static List<StreamItem> loadStreams(Context context) {
		try {
			// orderBy with true sorts by id descending, so the stream inserted last comes first;
			// modifyDate plays no part in the order.
			return DbUtils.create(context).findAll(Selector.from(StreamItem.class).orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
			return new ArrayList<StreamItem>();
		}
	}

	public static void saveStream(Context context, StreamItem item) {
		// The date is stamped before the write, so every save, whether an insert or an update,
		// refreshes it to now.
		item.setModifyDate(new Date(System.currentTimeMillis()));
		save(context, item);
	}

	public static void deleteStream(Context context, StreamItem item) {
		delete(context, item);
	}

	private static void save(Context context, Object entity) {
		try {
			DbUtils.create(context).saveOrUpdate(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private static void delete(Context context, Object entity) {
		try {
			DbUtils.create(context).delete(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
