/*
 * Grid adapter for the file explorer: each cell shows the item name and an icon chosen by
 * loadThumbnail. Folders, PDFs and unknown files get static drawables. Images and videos start a
 * ThumbnailTask, which first shows a placeholder and later a scaled preview. The task is given the
 * explorer's current depth, so a preview that finishes after the user has changed level is not
 * applied.
 */
package com.garterex.mycity.filemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garterex.mycity.R;

import java.util.ArrayList;

public class FileExplorerAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<FileItem> items;
	private Context context;
		
	public FileExplorerAdapter(Context context) {
	
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	/**
	 * Image and video items return early after starting the task, so the final setImageDrawable
	 * applies only to the static icons. A name without a dot yields the whole name as its
	 * extension, which falls through to the folder icon.
	 */
	private void loadThumbnail(ImageView imageView,int index) {
		
		Drawable drawable = null;
		if(items.get(index).getType() == 0) 
			drawable = context.getResources().getDrawable(R.drawable.folder);
		else {
			
			String name = items.get(index).getName();
			String ext = name.substring(name.lastIndexOf(".") + 1);
			if(ext.equalsIgnoreCase("pdf")) 
				drawable = context.getResources().getDrawable(R.drawable.pdf);
			else if(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png")) {
				
				ThumbnailTask thumbnail = new ThumbnailTask(0,imageView,context,items.get(index).getPath(),FileExplorerActivity.currentDepth);
				thumbnail.execute();
				return;
			}
			else if(ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("wmv")) {
				
				ThumbnailTask thumbnail = new ThumbnailTask(1,imageView,context,items.get(index).getPath(),FileExplorerActivity.currentDepth);
				thumbnail.execute();
				return;
			}
			else
				drawable = context.getResources().getDrawable(R.drawable.folder);
		}
		imageView.setImageDrawable(drawable);
	}
	
	/**
	 * Stores the list reference as given, which may be null. Callers follow it with
	 * notifyDataSetChanged to redraw the grid.
	 */
	public void setItems(ArrayList<FileItem> items) {
	
		this.items = items;
	}
	
	@Override

	public int getCount() {
		
		return (items == null) ? 0 : items.size();
	}

	@Override

	public Object getItem(int position) {

		return items.get(position);
	}

	@Override

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Reuses the recycled cell's ViewHolder when one exists, but reloads the icon on every bind,
	 * so scrolling back starts a new thumbnail task.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if(convertView == null) {
			
			convertView = inflater.inflate(R.layout.grid_item_file_explorer, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.txvName);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgType);
			convertView.setTag(viewHolder);
		}
		else 
			viewHolder = (ViewHolder)convertView.getTag();
		loadThumbnail(viewHolder.imageView,position);
		viewHolder.nameView.setText(items.get(position).getName());
		return convertView;
	}
	
	class ViewHolder {
		
		TextView nameView;
		ImageView imageView;
	}
}
