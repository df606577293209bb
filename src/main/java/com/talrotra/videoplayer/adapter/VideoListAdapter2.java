/*
 * Binds a list of videos to rows showing thumbnail, title, modification date and formatted size,
 * with a popup menu per row to replay, share, rename, hide or delete. Tapping a row's more button
 * stores that row's index in the shared position field, and the chosen menu item acts on the video
 * at that index. Rename, hide and delete change the file on disk first, and only on success update
 * the item, the database through VideoDao and the list. Each success then calls
 * notifyDataSetChanged and sends empty message 0 to the handler.
 */
package com.talrotra.videoplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Selection;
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

public class VideoListAdapter2 extends BaseAdapter {

    /**
     * Must be an Activity, because getView casts it to inflate rows.
     */
    private Context context = null;
    /**
     * Receives message 0 after each hide, rename or delete that succeeds.
     */
    private Handler handler;

    /**
     * Index of the row whose more button was tapped last; menuItemListener reads it.
     */
    private int position = 0;

    private List<VideoItem> videoItems;

    public VideoListAdapter2(Context context, List<VideoItem> items, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.videoItems = items;
    }

    /**
     * 隐藏视频文件
     */
    private void hide(VideoItem item) {
        String newName = FileUtils.getHiddenName(item.getTitle());    //获取隐藏后的文件名
        // An empty hidden name stops here without any message or file change.
        if (newName.equals("")) {
            return;
        }
        // Paths are the item's folder plus '/' plus its title, the same join used for rename,
        // delete and thumbnails.
        File oldFile = new File(item.getPath() + "/" + item.getTitle());    //旧文件
        File newFile = new File(item.getPath() + "/" + newName);    //新文件
        // An existing target is reported and never overwritten.
        if (newFile.exists()) {
            Toast.makeText(context, R.string.file_rename_exists, Toast.LENGTH_LONG).show();
        } else {
            boolean renamed = oldFile.renameTo(newFile);
            if (renamed) {
                // The database row then holds the hidden name, the private flag and a play
                // position reset to 0.
                item.setTitle(newName);
                item.setPrivate(true);
                item.setPlayPosition(0);
                VideoDao.saveVideo(context, item);  //将隐藏信息保存到数据库
                // The hidden video leaves this list at once rather than on the next reload.
                videoItems.remove(item);
                notifyDataSetChanged();
                handler.sendEmptyMessage(0);    //通知文件列表发生变化
                Toast.makeText(context, R.string.hide_success, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.hide_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 重命名
     */
    private void rename(final VideoItem item) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.rename_dialog, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.edit_text);
        // The field starts with the name without its extension and the cursor at the end, so the
        // extension cannot be edited.
        editText.setText(FileUtils.getBaseName(item.getTitle()));
        Selection.setSelection(editText.getText(), editText.getText().length());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.menu_rename)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(dialogView)
                .setNegativeButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                String newName = editText.getText()
                                        .toString().trim();
                                // Empty input or the unchanged name ends the click without
                                // touching the file.
                                if (newName == null || newName.equals("")
                                        || newName.equals(FileUtils.getBaseName(item.getTitle()))) {
                                    return;
                                }
                                // The old extension is kept: if getExtension gives mp4, input clip
                                // becomes clip.mp4.
                                newName = newName + "." + FileUtils.getExtension(item.getTitle());
                                try {
                                    File from = new File(item.getPath() + "/" + item.getTitle());
                                    // The target stays in the same folder as the source.
                                    File to = new File(from.getParent(), newName.trim());
                                    if (to.exists()) {
                                        Toast.makeText(context, R.string.file_rename_exists, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    if (from.renameTo(to)) {
                                        // Unlike hide and delete, the item stays in the list with
                                        // only its title changed.
                                        item.setTitle(to.getName());
                                        VideoDao.saveVideo(context, item);
                                        notifyDataSetChanged();
                                        handler.sendEmptyMessage(0);
                                    } else {
                                        Toast.makeText(context, R.string.file_rename_failed, Toast.LENGTH_LONG).show();
                                    }
                                } catch (SecurityException se) {
                                    Toast.makeText(context, R.string.file_rename_failed, Toast.LENGTH_LONG).show();
                                }
                            }
                        }).setPositiveButton(android.R.string.no, null).show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 删除
     */
    private void delete(final VideoItem item) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.file_delete)
                .setMessage(context.getString(R.string.file_delete_confirm, item.getTitle()))
                .setNegativeButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                try {
                                    File file = new File(item.getPath() + "/" + item.getTitle());
                                    // The file is removed only when it exists and is readable. A
                                    // file that remains keeps its database row and list entry.
                                    if (file.canRead() && file.exists()) {
                                        file.delete();
                                    }
                                    if (file.exists()) {
                                        Toast.makeText(context, R.string.file_delete_failed, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    VideoDao.deleteVideo(context, item);
                                    videoItems.remove(item);
                                    notifyDataSetChanged();
                                    handler.sendEmptyMessage(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setPositiveButton(android.R.string.no, null).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<VideoItem> getVideoItems() {
        return videoItems;
    }

    /**
     * Swapping the list redraws the rows at once.
     */
    public void setVideoItems(List<VideoItem> videoItems) {
        this.videoItems = videoItems;
        notifyDataSetChanged();
    }

    public int getCount() {
        return videoItems.size();
    }

    public Object getItem(int position) {
        return this.videoItems.get(position);
    }

    public long getItemId(int position) {
        // The row index doubles as its id, so ids shift when items are removed.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views and their holder are made only when no recycled row is given; the more listener is
        // attached once because it reads the row index from the tag.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.video_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            viewHolder.title = (TextView) convertView.findViewById(R.id.file_title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.file_time);
            viewHolder.size = (TextView) convertView.findViewById(R.id.file_size);
            viewHolder.moreButton = (ImageView) convertView.findViewById(R.id.more_btn);
            viewHolder.moreButton.setOnClickListener(moreClickListener);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        VideoItem vi = videoItems.get(position);
        // Re-tagged on every bind, since a recycled button may have served another row.
        viewHolder.moreButton.setTag(position);
        // Glide loads the picture from the video file path and shows the default thumbnail while
        // loading and on failure.
        Glide.with(context)
                .load(vi.getPath() + "/" + vi.getTitle())
                .centerCrop()
                .placeholder(R.mipmap.default_thumbnail)
                .error(R.mipmap.default_thumbnail)
                .into(viewHolder.thumbnail);
        viewHolder.title.setText(vi.getTitle());
        // The date is shown as its raw value turned into text, with no formatting.
        viewHolder.time.setText(vi.getModifyDate() + "");
        viewHolder.size.setText(FileUtils.formatSize(vi.getSize()));
        return convertView;
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position saved here is read when a menu item is chosen, after the popup closes.
            position = (Integer) view.getTag();
            PopupMenu popup = new PopupMenu(context, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_menu_list, popup.getMenu());
            popup.setOnMenuItemClickListener(menuItemListener);
            popup.show();
        }
    };

    private PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            VideoItem vi = videoItems.get(position);
            switch (item.getItemId()) {
                case R.id.replay:
                    // Replay starts from 0 and hands the whole list to the player through its
                    // static field, together with this row's index.
                    vi.setPlayPosition(0);
                    VideoPlayerActivity.videoList = videoItems;
                    VideoLauncher.playVideo(context, vi, position);
                    break;
                case R.id.share:
                    VideoLauncher.share(context, vi);
                    break;
                case R.id.rename:
                    rename(vi);
                    break;
                case R.id.hide:
                    hide(vi);
                    break;
                case R.id.delete:
                    delete(vi);
                    break;
            }
            return true;
        }
    };

    private class ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView time;
        TextView size;
        ImageView moreButton;
    }

}
