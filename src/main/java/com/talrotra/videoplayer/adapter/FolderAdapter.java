/*
 * Binds a list of FolderItem objects to list rows that show each folder's name and its video
 * count. Rows are reused through a holder kept in the view tag. setFolders swaps in a new list and
 * redraws.
 */
package com.talrotra.videoplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.videoplayer.diamond.R;
import com.talrotra.videoplayer.bean.FolderItem;

import java.util.List;

public class FolderAdapter extends BaseAdapter{
	
	private Context context = null;
	private List<FolderItem> folders;
	
	public FolderAdapter(Context context, List<FolderItem> folders){
		this.context = context;
		this.folders = folders;
	}
	
	public void setFolders(List<FolderItem> folders){
		this.folders = folders;
		// The list reference is replaced, not copied, so later changes to the passed list show up
		// on the next redraw.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder holder;
		if (convertView == null){
			// The context is cast to Activity, so this adapter must be built with an Activity
			// context or this line throws ClassCastException.
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.folder_item, parent, false);
			holder = new FolderViewHolder();
			holder.folderName = (TextView)convertView.findViewById(R.id.folder_name);
			holder.childCount = (TextView)convertView.findViewById(R.id.child_num);
			convertView.setTag(holder);
		}else{
			holder = (FolderViewHolder)convertView.getTag();
		}
		
		FolderItem item = folders.get(position);
		holder.folderName.setText(item.getName());
		// The plural is used only when the count is above one: 1 gives "1 Video", 0 gives "0
		// Video" and 3 gives "3 Videos".
		holder.childCount.setText(item.getChildCount() + (item.getChildCount()>1?" Videos":" Video"));
		
		return convertView;
	}
	
	private class FolderViewHolder {
		TextView folderName;
		TextView childCount;
	}
	
}
