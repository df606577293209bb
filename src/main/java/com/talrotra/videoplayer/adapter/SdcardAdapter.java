/*
 * Renders file-browser rows for FileEntry objects, choosing an icon and filling in the name, child
 * count, modification time and size. The entry list starts empty and is replaced as a whole by
 * setEntries, which redraws the list. An entry whose path is the string "-100" takes its own
 * branch: it gets the video icon and the label "Third-party explorer" instead of file details.
 * Rows are recycled through a holder kept in each view's tag.
 */
package com.talrotra.videoplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videoplayer.diamond.R;
import com.talrotra.videoplayer.bean.FileEntry;
import com.talrotra.videoplayer.database.FileUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class SdcardAdapter extends BaseAdapter {
 
    private Context context = null;
    private List<FileEntry> entries = new ArrayList<FileEntry>();

    public SdcardAdapter(Context context) {
        this.context = context;
    }

    public void setEntries(List<FileEntry> entries){
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        SdcardViewHolder holder;
        if (convertView == null){
            // With a null parent the inflated root's layout parameters are not resolved against
            // the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.sdcard_item, null);
            holder = new SdcardViewHolder();
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
            holder.name = (TextView) convertView.findViewById(R.id.file_name);
            holder.count = (TextView) convertView.findViewById(R.id.file_count);
            holder.time = (TextView) convertView.findViewById(R.id.file_time);
            holder.size = (TextView) convertView.findViewById(R.id.file_size);
            holder.infoLayout = (LinearLayout)convertView.findViewById(R.id.file_info);

            convertView.setTag(holder);
        }else{
            holder = (SdcardViewHolder)convertView.getTag();
        }
        FileEntry entry = entries.get(position);
        // Icons are chosen in order: directories first, then the "-100" path or a name FileUtils
        // accepts as video, and otherwise the generic icon.
        if (entry.isDirectory()){
            holder.thumbnail.setImageResource(R.mipmap.filetype_dir);
        }else if((entry.getPath()!=null && entry.getPath().equals("-100")) || FileUtils.isVideoFile(entry.getName())){
            holder.thumbnail.setImageResource(R.mipmap.filetype_video);
        }else{
            holder.thumbnail.setImageResource(R.mipmap.filetype_generic);
        }

        holder.name.setText(entry.getName());
        // This is cleared on every bind because a recycled row may still show an earlier
        // directory's count, and only directories with at least one child set it again.
        holder.count.setText("");
        if (entry.getPath()!=null && !entry.getPath().equals("-100")){
            if (entry.isDirectory() && entry.getChildCount()>0){
                holder.count.setText("("+entry.getChildCount()+")");
            }

            // The ".." entry and entries whose date equals java.sql.Date(0), the epoch, get a
            // blank time.
            if (entry.getName().equals("..") || new Date(0).equals(entry.getModifyDate())){
                holder.time.setText("");
            }else{
                holder.time.setText(""+entry.getModifyDate());
            }
            // Directories get a blank size. Every text field is written in each branch, so a
            // recycled row keeps no stale value.
            if (!entry.isDirectory()){
                holder.size.setText(FileUtils.formatSize(entry.getSize()));
            }else{
                holder.size.setText("");
            }
        }else{
            holder.time.setText("Third-party explorer");
            holder.size.setText("");
        }

        return convertView;
    }

    private class SdcardViewHolder {
        ImageView thumbnail;
        TextView name;
        TextView count;
        TextView time;
        TextView size;
        LinearLayout infoLayout;
    }

}
