/*
 * Shows a list of private videos with a thumbnail, display name, date and size, and offers rename,
 * unhide, delete and replay from a popup menu on each row. Tapping a row's more button stores that
 * row's position in selectedPosition, and the popup's menu listener then acts on the video at that
 * position. Rename, unhide and delete save the change through VideoDao, redraw the list and send
 * empty message 0 on the handler. Unhide and delete also remove the video from the list. File
 * paths are always built as the item's path, then "/", then its title.
 */
package com.talrotra.videoplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.videoplayer.diamond.R;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.database.FileUtils;
import com.talrotra.videoplayer.database.VideoDao;
import com.talrotra.videoplayer.database.VideoLauncher;

import java.io.File;
import java.util.List;

public class VideoListAdapter extends BaseAdapter{
	
	private Context context = null;
	private List<VideoItem> videos;
	/**
	 * Receives an empty message with what set to 0 after each successful rename, unhide or delete.
	 */
	private Handler handler;
	
	/**
	 * The more button's click writes this value and the menu listener reads it, so the value only
	 * means something between those two events.
	 */
	private int selectedPosition = 0;
	
	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the position that getView wrote for the row this button currently
			// shows.
			selectedPosition = (Integer)v.getTag();
			
			PopupMenu popup = new PopupMenu(context, v);
	        MenuInflater inflater = popup.getMenuInflater();
	        inflater.inflate(R.menu.private_popup_menu_list, popup.getMenu());
	        popup.setOnMenuItemClickListener(menuItemListener);
	        popup.show(); 
		}
	};
	
	private PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener(){
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			VideoItem video = videos.get(selectedPosition);
			
			switch(item.getItemId()) {
			case R.id.rename:
				renameVideo(video);
				break;
			case R.id.hide:
				unhideVideo(video);
				break;
			case R.id.delete:
				deleteVideo(video);
				break;
			case R.id.replay:
				// Replay resets the saved position to 0, hands the whole list to
				// VideoPlayerActivity through its static field, and then starts playback at the
				// selected index.
				video.setPlayPosition(0);
				VideoPlayerActivity.videoList = videos;
				VideoLauncher.playVideo(context, video, selectedPosition);
				break;
			default:
				break;
			}
			
			return true;
		}
	};
	
	public VideoListAdapter(Context context, List<VideoItem> videos, Handler handler){
		this.context = context;
		this.handler = handler;
		this.videos = videos;
	}
	

	/**
	 * 显示视频
	 * @param item
	 */
	private void unhideVideo(final VideoItem item){
		String newName = FileUtils.getDisplayName(item.getTitle());
		// If the display name is empty, nothing happens and no message is shown.
		if (! newName.equals("")){
			File f = new File(item.getPath() + "/" + item.getTitle());
			File newPath =  new File(item.getPath() + "/" + newName);
			// If a file with the visible name already exists, the rename is refused and that file
			// is left alone.
			if (newPath.exists()){
				Toast.makeText(context, R.string.file_rename_exists, Toast.LENGTH_LONG).show();
			}else{
				if (f.renameTo(newPath)){
					//update db
					item.setTitle(newName);
					// The title, the private flag and the play position all change before the
					// save, so the stored record matches the renamed file.
					item.setPrivate(false);
					item.setPlayPosition(0);
					VideoDao.saveVideo(context, item);
					
					// The unhidden video leaves this list and is no longer shown here.
					videos.remove(item);
					notifyDataSetChanged();
					handler.sendEmptyMessage(0);
				}else{
					Toast.makeText(context, R.string.unhide_failed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * 视频重命名 
	 * @param item
	 */
	private void renameVideo(final VideoItem item){
		LayoutInflater factory = LayoutInflater.from(this.context);  
		final View dialog = factory.inflate(R.layout.rename_dialog, null);
		
		final EditText editText = (EditText)dialog.findViewById(R.id.edit_text);
		// baseName is the visible name. Its base part fills the field, and the cursor is placed at
		// the end of it.
		final String baseName = FileUtils.getDisplayName(item.getTitle());
		editText.setText(FileUtils.getBaseName(baseName));
		Selection.setSelection(editText.getText(), editText.getText().length());
		
		// The rename runs from the negative button, which carries the yes label. The positive
		// button, labelled no, only closes the dialog, and tapping outside does not cancel it.
		new AlertDialog.Builder(this.context)
		.setTitle(R.string.menu_rename)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(dialog)
		.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String newVideoName = editText.getText().toString().trim();
				
				// Empty input, or input equal to the current base name, leaves the file unchanged.
				if (newVideoName==null || newVideoName.equals("") || newVideoName.equals(FileUtils.getBaseName(baseName))){
					return;
				}
				
				// The extension of the current name is added back after a dot before the result
				// goes through getHiddenName, so the renamed file stays hidden.
				newVideoName = FileUtils.getHiddenName( newVideoName + "." + FileUtils.getExtension(baseName) );
				try{
					File f = new File(item.getPath() + "/" + item.getTitle());
					// The new file sits in the same directory as the current one. For example, if
					// getExtension returns mp4, typing holiday gives holiday.mp4 before
					// getHiddenName.
					File f2 = new File(f.getParent(), newVideoName.trim());
					if (f2.exists()){
						Toast.makeText(VideoListAdapter.this.context, R.string.file_rename_exists, Toast.LENGTH_LONG).show();
					}else{
						if (f.renameTo(f2)) {
							//update db
							item.setTitle(f2.getName());
							VideoDao.saveVideo(VideoListAdapter.this.context, item);
							
							notifyDataSetChanged();
							handler.sendEmptyMessage(0);
						}else{
							Log.e("VideoListAdapter", f.getAbsolutePath());
							Log.e("VideoListAdapter", f2.getAbsolutePath());
							Toast.makeText(VideoListAdapter.this.context, R.string.file_rename_failed, Toast.LENGTH_LONG).show();
						}
					}
				}catch(Exception e){
					// Any exception during the rename is printed and reported with the same
					// failure toast that a failed renameTo gives.
					e.printStackTrace();
					Toast.makeText(VideoListAdapter.this.context, R.string.file_rename_failed, Toast.LENGTH_LONG).show();
				}
			}
		}).setPositiveButton(android.R.string.no, null).show().setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 删除视频
	 * @param item
	 */
	private void deleteVideo(final VideoItem item){
		// On confirmation the file is deleted first, and the database and the list change only
		// once the file is gone.
		new AlertDialog.Builder(this.context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.file_delete)
		.setMessage(context.getString(R.string.file_delete_confirm, FileUtils.getDisplayName(item.getTitle())))
		.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        try{
		            //删除隐藏视频文件
		            File file = new File(item.getPath() + "/" + item.getTitle());
		            // Deletion is tried only for a file that exists and can be read. Either way,
		            // the exists check below decides what happens next.
		            if (file.canRead() && file.exists()){
		            	file.delete();
		            }
		            // A file that remains keeps its DB record and its row.
		            if (file.exists()){
		            	Toast.makeText(context, R.string.file_delete_failed, Toast.LENGTH_LONG).show();
		            	return;
		            }
		        	
		            //update DB
		        	VideoDao.deleteVideo(context, item);
		        	videos.remove(item);
		        	
		        	notifyDataSetChanged();
		        	handler.sendEmptyMessage(0);
		    	}catch(Exception e){
		    		// The exception is printed and swallowed without a toast, so the list stays
		    		// unchanged.
		    		e.printStackTrace();
		    	}
		    }
		})
		.setPositiveButton(android.R.string.no, null)
		.show().setCanceledOnTouchOutside(false);
	}
	
	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		VideoViewHolder holder;
		if (convertView == null){
			// The context is cast to Activity, so this adapter needs an Activity context.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.video_item, parent, false);
			
			holder = new VideoViewHolder();
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
			holder.title = (TextView) convertView.findViewById(R.id.file_title);
			holder.time = (TextView) convertView.findViewById(R.id.file_time);
			holder.size = (TextView) convertView.findViewById(R.id.file_size);
			holder.moreButton = (ImageView)convertView.findViewById(R.id.more_btn);
			
			holder.moreButton.setOnClickListener(moreClickListener);
			
			convertView.setTag(holder);
		}else{
			holder = (VideoViewHolder)convertView.getTag();
		}
		
		VideoItem item = videos.get(position);
		
		// This is written on every bind so a recycled more button reports the row it now shows.
		holder.moreButton.setTag(position);

		// Glide loads the thumbnail from the video file's path and shows default_thumbnail while
		// loading and on failure.
		Glide.with(context).load(item.getPath() + "/" + item.getTitle()).centerCrop().placeholder(R.mipmap.default_thumbnail)
				.error(R.mipmap.default_thumbnail).into(holder.thumbnail);
		
		String title = FileUtils.getDisplayName(item.getTitle());
		holder.title.setText(title);
		holder.time.setText("" + item.getModifyDate());
		holder.size.setText(FileUtils.formatSize(item.getSize()));
		
		return convertView;
	}
	
	private class VideoViewHolder {
		ImageView thumbnail;
		TextView title;
		TextView time;
		TextView size;
		ImageView moreButton;
	}

}
