/*
 * Loads a preview bitmap off the main thread for one grid cell. Type 0 decodes an image file
 * through BitmapLoader at thumbnail size, and type 1 asks ThumbnailUtils for a mini video frame.
 * onPreExecute shows a placeholder icon first. Both doInBackground and onPostExecute compare the
 * depth captured at creation with FileExplorerActivity.currentDepth, and skip the work when the
 * user has moved to another level.
 */
package com.garterex.mycity.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore.Video.Thumbnails;
import android.widget.ImageView;

import com.garterex.mycity.R;
import com.garterex.mycity.util.BitmapLoader;

import java.io.File;

public class ThumbnailTask extends AsyncTask<Void,Void,Bitmap> {
	
	private int thumbnailType = 0;	
	private ImageView imageView;
	private Context context;
	private String path;
	/**
	 * The target size is 80 by 50 dp converted to pixels; at density 2.0 that is 160 by 100.
	 */
	private int thumbWidth;
	private int thumbHeight;
	private int depth;
	
	public ThumbnailTask(int type,ImageView imageView,Context context,String path,int depth) {
		
		this.thumbnailType = type;
		this.imageView = imageView;
		this.context = context;
		this.path = path;
		float density = this.context.getResources().getDisplayMetrics().density;
		this.thumbWidth = (int)(80 * density);
		this.thumbHeight = (int)(50 * density);
		this.depth = depth;
	}

	@Override

    protected Bitmap doInBackground(Void... params) {
		
		// Returns null without decoding when the level has changed since the task was created.
		if(this.depth == FileExplorerActivity.currentDepth) {
			
			Bitmap bitmap = null;
			if(this.thumbnailType == 0) {
				
				File file = new File(this.path);
				bitmap = BitmapLoader.decodeFileSized(file,this.thumbWidth ,this.thumbHeight);
			}
			else if(this.thumbnailType == 1) 
				bitmap = ThumbnailUtils.createVideoThumbnail(this.path, Thumbnails.MINI_KIND);
			return bitmap;
		}
		return null;
	}

	@Override

    protected void onPreExecute() {
		
		if(this.thumbnailType == 0)
			imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.images));
		else if(this.thumbnailType == 1)
			imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.video));
	}

	@Override

    protected void onPostExecute(Bitmap result) {
	
		super.onPostExecute(result);
		
		if(this.depth == FileExplorerActivity.currentDepth) {
			
			try {
				
				// A null result, from a skipped or failed decode, makes createScaledBitmap throw,
				// so the catch restores the placeholder icon.
				Bitmap bitmap = Bitmap.createScaledBitmap(result,this.thumbWidth,this.thumbHeight,true);
				imageView.setImageBitmap(bitmap);
				// When scaling returns the same object, it is now on screen, so clearing result
				// prevents the recycle below.
				if(bitmap == result)
					result = null;
			}
			catch (Exception e) {
				
				if(this.thumbnailType == 0) 
					imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.images));
				else if(this.thumbnailType == 1) {
					
					imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.video));
				}
			}
			// Frees the unscaled original once the scaled copy has been displayed.
			if(result != null)
				result.recycle();
		}
	}
}
