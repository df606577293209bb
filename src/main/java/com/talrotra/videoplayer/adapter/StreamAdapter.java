/*
 * Lists saved streams with their path and last watch time, and lets each row remove its own entry.
 * One click listener is shared by all remove buttons. It reads the row position from the button's
 * tag, deletes the stream through VideoDao, drops it from the list and redraws. addStream places
 * new entries at the head of the list.
 */
package com.talrotra.videoplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.videoplayer.diamond.R;
import com.talrotra.videoplayer.bean.StreamItem;
import com.talrotra.videoplayer.database.VideoDao;

import java.util.List;

public class StreamAdapter extends BaseAdapter{
	
	private Context context = null;
	private List<StreamItem> streams;
	
	/**
	 * Because all rows share this listener, it depends on getView writing the current position
	 * into the button's tag on every bind.
	 */
	private View.OnClickListener removeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			
			StreamItem item = streams.get(position);
			
			//删除流链接
			VideoDao.deleteStream(context, item);
			// The item is removed by object, after its database record is deleted.
			streams.remove(item);
			
			notifyDataSetChanged();
		}
	};
	
	public StreamAdapter(Context context, List<StreamItem> streams){
		this.context = context;
		this.streams = streams;
	}
	
	public void addStream(StreamItem stream){
		// Index 0 puts the newest stream first.
		streams.add(0, stream);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return streams.size();
	}

	@Override
	public Object getItem(int position) {
		return streams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StreamViewHolder holder;
		if (convertView == null){
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.stream_item, parent, false);
			holder = new StreamViewHolder();
			holder.url = (TextView) convertView.findViewById(com.google.android.gms.R.id.url);
			holder.watchTime = (TextView)convertView.findViewById(R.id.watch_time);
			holder.removeButton = (ImageView)convertView.findViewById(R.id.remove_btn);
			
			holder.removeButton.setOnClickListener(removeClickListener);
			
			convertView.setTag(holder);
		}else{
			holder = (StreamViewHolder)convertView.getTag();
		}
		
		// This is set on every bind, not only when the row is inflated, because a recycled row now
		// shows a different position than the one it was created for.
		holder.removeButton.setTag(position);
		
		StreamItem item = streams.get(position);
		holder.url.setText(item.getPath());
		holder.watchTime.setText(item.getModifyDate().toString());
		
		return convertView;
	}

	private class StreamViewHolder {
		TextView url;
		TextView watchTime;
		ImageView removeButton;
	}
	
}
