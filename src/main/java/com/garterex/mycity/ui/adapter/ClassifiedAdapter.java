/*
 * Binds classified posts into list rows: decoded description, heading, poster, time, a file-type
 * icon and an action link. The action link reads "Delete" for posts whose user id matches the
 * stored phone number and "Send Enquiry" otherwise. Its click goes through the host activity's
 * dialogs, and a confirmed deletion is handed to the owning fragment. The click handlers cast the
 * context to DashboardActivity and the fragment to ClassifiedListFragment, so the adapter must be
 * built with those. Tapping the icon opens an image viewer or a video screen, depending on the
 * file type.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.callback.OnFlagChangedListener;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.VideoActivity;
import com.garterex.mycity.ui.fragment.ClassifiedListFragment;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.webservices.model.response.Classifieds;

import java.net.URLDecoder;
import java.util.ArrayList;

public class ClassifiedAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;	
	private ArrayList<Classifieds> classifieds;
	private ImageLoader imageLoader;
	private String currentUserId;
	private Fragment fragment;
	
	public ClassifiedAdapter(Context context,Fragment fragment){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = MyCityApplication.getImageLoader(context);
		// Stored phone number, compared with each post's user id to decide whether the row belongs
		// to the viewer.
		currentUserId = AppPreferences.getPhoneNumber(context);
		this.fragment=fragment;
	}
	
	/**
	 * Maps the file type code to an icon: "P" and "V" get fixed icons, "I" loads the file itself
	 * with the image icon as placeholder. For "T" or an unknown code the view is hidden and its
	 * image cleared.
	 */
	private void loadTypeIcon(ImageView imageview, String type, String path){
		
		int resource = 0;
		
		if(type.equals("T")){
			resource = 0;
		}else if(type.equals("P")){
			resource = R.drawable.pdf_small;
		}else if(type.equals("V")){
			resource = R.drawable.video_small;
		}else if(type.equals("I")){
			resource = R.drawable.image_small;
		}
		
		if(resource != 0){
			imageview.setVisibility(View.VISIBLE);
			if(type.equals("I")){
				// The placeholder is set on the loader right before the request, so this image
				// shows the image icon while it loads.
				imageLoader.setDefaultImage(resource);
				imageLoader.displayImage(path, imageview);
			}else{
				imageview.setImageDrawable(context.getResources().getDrawable(resource));
			}
			
		}else{
			imageview.setImageDrawable(null);
			imageview.setVisibility(View.GONE);
		}
		
	}
	
	
	public void setClassifieds(ArrayList<Classifieds> classifieds){
		this.classifieds = classifieds;
	}
	
	@Override
	public int getCount() {
		if(classifieds == null){
			return 0;
		}
		return classifieds.size();
	}

	@Override
	public Object getItem(int position) {
		return classifieds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		
		ClassifiedViewHolder  holder;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_classified, null);
			holder   = new ClassifiedViewHolder();
			holder.typeIcon = (ImageView)convertView.findViewById(R.id.imgClassifiedType);
			holder.heading = (TextView)convertView.findViewById(R.id.txvHeading);
			holder.description = (TextView)convertView.findViewById(R.id.txvDescription);
			holder.postedBy = (TextView)convertView.findViewById(R.id.txvPostedBy);
			holder.time = (TextView)convertView.findViewById(R.id.txvTime);
			holder.actionText = (TextView) convertView.findViewById(R.id.txvEnquiryDelete);
			holder.progressBar=(ProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		}else{
			holder = (ClassifiedViewHolder) convertView.getTag();
		}
		
		
		// The description arrives URL-encoded, so "a%20b" is shown as "a b". If decoding throws,
		// the raw text is shown as received.
		String desc=classifieds.get(position).getClassdesc();
		try {
			desc=URLDecoder.decode(desc, "UTF-8");
		} catch (Exception e) {e.printStackTrace();}
		holder.description.setText(desc);
		
		final String fileType=classifieds.get(position).getFiletype();
		final String filePath=classifieds.get(position).getFilepath();
		
		// Listeners are set again on every bind because rows are recycled. Otherwise a reused row
		// would keep the previous post's file type and path.
		holder.typeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only image and video files with a non-empty path react. A tap on a PDF or text
				// post does nothing.
				if(filePath!=null  && !filePath.equals("")){//if Url avl
					if(fileType.equals("I")){
						// The viewer takes a list of URLs, so the single path is wrapped in a
						// one-element list.
						ArrayList<String> urls=new ArrayList<String>();
						urls.add(filePath);
						((DashboardActivity)context).openImageViewer(urls, -1);
					}else if(fileType.equals("V")){
						Intent i= new Intent(context, VideoActivity.class);
						i.putExtra("extra_video_buffering_required",true);
						i.putExtra("extra_video_file_path", filePath);
						context.startActivity(i);
					}
				}
			}
		});
		
		String userId = classifieds.get(position).getUserid();
		// The click handler checks the tag written here, not the visible text, so the two must
		// change together.
		if(currentUserId.equals(userId) ==  true){
			holder.actionText.setText("Delete");
			holder.actionText.setTag("Delete");
		}else{
			holder.actionText.setText("Send Enquiry");
			holder.actionText.setTag("Enquiry");
		}
		
		holder.actionText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Deletion asks for confirmation first. Only a positive answer calls
				// deleteClassified, passing the row's position and the post's id.
				if(v.getTag().equals("Delete")){
					
					((DashboardActivity)context).showShareLocationDialog(new OnFlagChangedListener() {
						
						@Override
						public void onFlagChanged(boolean flag) {
							if(flag){
								((ClassifiedListFragment)fragment).deleteClassified(position,classifieds.get(position).getId());
								
							}
							
						}
					}, "Delete Classfied", "Are you sure you want to delete this classified?");
				}else{
					((DashboardActivity) context).showClassifiedEnquiryDialog(classifieds.get(position).getId());
				}
				
			}
		});
		
		
		
		// Status 1 shows a progress bar on the row. Every other status hides it, which also resets
		// a recycled row.
		if(classifieds.get(position).getStatus()==1){
			holder.progressBar.setVisibility(View.VISIBLE);
		}else{
			holder.progressBar.setVisibility(View.GONE);
		}
		
		holder.heading.setText(classifieds.get(position).getClasshead());
		holder.postedBy.setText("Posted By : "+classifieds.get(position).getSendername());
		holder.time.setText(classifieds.get(position).getRectimestamp());
		
		// Hides the icon for "T" and unknown types, so those rows have nothing visible to tap even
		// though the listener is set.
		loadTypeIcon(holder.typeIcon, fileType, filePath);
		
		return convertView; 
	}

	
	class ClassifiedViewHolder{
		ImageView typeIcon;
		TextView heading;
		TextView description;
		TextView postedBy;
		TextView time;
		TextView actionText;
		ProgressBar progressBar;
	}
	
	
	
}
