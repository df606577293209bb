/*
 * Feeds a list of videos to a menu list and highlights the row at the index given to the
 * constructor. Each row gets the caller's click listener once, when it is inflated. On every bind
 * the row's position is stored in the view tag under R.id.index, so the listener can tell which
 * row was tapped. Titles that start with a dot and contain the "#vvuu#" marker are shown through
 * FileUtils.getDisplayName, and others are shown as stored.
 */
package com.talrotra.videoplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.videoplayer.diamond.R;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.database.FileUtils;

import java.util.List;

public class VideoMenuAdapter extends BaseAdapter{
	
	private Context context = null;
	private List<VideoItem> items;
	private int selectedPosition = 0;
	private View.OnClickListener itemClickListener;
	
	
	public VideoMenuAdapter(Context context, List<VideoItem> items, int selectedPos, View.OnClickListener itemClickListener){
		this.context = context;
		this.items = items;
		this.selectedPosition = selectedPos;
		this.itemClickListener = itemClickListener;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuViewHolder holder;
		if (convertView == null){
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.video_menu_item, parent, false);
			
			holder = new MenuViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.file_title);
			
			convertView.setOnClickListener(itemClickListener);
			// The holder goes in the plain tag and the position goes in the keyed R.id.index tag,
			// so neither one overwrites the other.
			convertView.setTag(holder);
			
		}else{
			holder = (MenuViewHolder)convertView.getTag();
		}
		
		if (convertView != null){
			convertView.setTag(R.id.index, position);
			// A background is set on every bind so a recycled row drops any earlier highlight.
			if (position == selectedPosition ){
				convertView.setBackgroundResource(R.color.video_menu_list_pressed);
			}else{
				convertView.setBackgroundResource(R.drawable.video_menu_list_bg);
			}
		}
		
		//填充数据
		VideoItem item = items.get(position);
		String name = item.getTitle();
		if (name.startsWith(".") && name.indexOf("#vvuu#")!=-1){
			holder.titleView.setText(FileUtils.getDisplayName(name));
		}else{
			holder.titleView.setText(item.getTitle());
		}
		
		return convertView;
	}
	
	private class MenuViewHolder{
		TextView titleView;
	}

}
