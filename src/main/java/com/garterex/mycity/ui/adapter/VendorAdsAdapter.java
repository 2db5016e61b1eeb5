/*
 * Lists a vendor's uploaded ads, each with a thumbnail, a name, e-points, and either a delete
 * button or an upload status. Taps are routed to viewers or to the owning fragment. getView reuses
 * rows through a tagged holder, picks the thumbnail source from filetype, url and a local file
 * path, and sets visibility according to status. For ads with status 0, a thumbnail tap opens
 * DashboardActivity's image viewer or VideoActivity. Delete taps call into the fragment, which
 * must be a VendorAreaCatalogFragment.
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
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.VideoActivity;
import com.garterex.mycity.ui.fragment.VendorAreaCatalogFragment;
import com.garterex.mycity.util.BitmapLoader;
import com.garterex.mycity.webservices.model.response.VendorAreaUploadAdResponse;

import java.io.File;
import java.util.ArrayList;

public class VendorAdsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<VendorAreaUploadAdResponse> ads;
    private Fragment fragment;
    /**
     * Screen density is read once so the 70dp decode size for local files can be turned into
     * pixels.
     */
    private float density;
    /**
     * The image loader is shared through MyCityApplication and handles remote thumbnails.
     */
    private ImageLoader imageLoader;

    public VendorAdsAdapter(Context context, Fragment fragment) {

        this.context = context;
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = MyCityApplication.getImageLoader(context);
        this.density = this.context.getResources().getDisplayMetrics().density;
    }

    public void setAds(ArrayList<VendorAreaUploadAdResponse> ads) {
        this.ads = ads;
    }

    @Override
    public int getCount() {
        return ads == null ? 0 : ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        VendorAdsHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_vendor_ads, null);
            holder = new VendorAdsHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgAdThmnl);
            holder.adName = (TextView) convertView.findViewById(R.id.txvAdName);
            holder.ePoints = (TextView) convertView.findViewById(R.id.txvEpoints);
            holder.deleteView = (TextView) convertView.findViewById(R.id.txvDelete);
            holder.statusText = (TextView) convertView.findViewById(R.id.txvStatus);
            convertView.setTag(holder);

        } else {

            holder = (VendorAdsHolder) convertView.getTag();
        }


        final String fileType = ads.get(position).getFiletype();
        final String url = ads.get(position).getUrl();
        final int status = ads.get(position).getStatus();
        // A null filetype hides the thumbnail. Any non-null type makes it visible again, which
        // matters when a recycled row had it hidden.
        if (fileType != null) {

            holder.thumbnail.setVisibility(View.VISIBLE);
            // "I" marks an image. Any other non-null type is treated as video and shows the
            // play_vdo icon.
            if (fileType.equals("I")) {

                // A non-empty remote url takes priority and is loaded with a loading placeholder.
                // Only when it is empty is the local file path decoded.
                if (url != null && !url.equals("")) {
                    imageLoader.setPlaceholder(R.drawable.loading_image);
                    imageLoader.displayImage(url, holder.thumbnail);

                } else if (ads.get(position).getFilePath() != null && !ads.get(position).getFilePath().equals("")) {
                    // The decode target is 70 times density, so on a screen with density 2.0 the
                    // thumbnail is decoded for 140 pixels.
                    holder.thumbnail.setImageBitmap(BitmapLoader.decodeFile(new File(ads.get(position).getFilePath()), (int) (70 * density)));
                }

            } else {
                holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.play_vdo));
            }

        } else {

            holder.thumbnail.setVisibility(View.GONE);
        }


        holder.adName.setText(ads.get(position).getAdname());
        holder.ePoints.setText(ads.get(position).getEpoint());


        // Status 0 shows delete with no status text, 1 shows "Uploading...", and 3 shows "Failed".
        // Any other value leaves both views as the recycled row had them.
        if (status == 0) {

            holder.statusText.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
        } else if (status == 1) {

            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("Uploading...");
            holder.deleteView.setVisibility(View.GONE);
        } else if (status == 3) {

            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("Failed");
            holder.deleteView.setVisibility(View.GONE);
        }

        // Only ads with status 0 open a viewer. An image is passed as a one-element URL list with
        // index -1, and a video starts VideoActivity with the url as its path and buffering turned
        // on.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (status == 0) {
                    if (fileType.equals("I")) {

                        ArrayList<String> imageUrl = new ArrayList<String>();
                        imageUrl.add(url);

                        ((DashboardActivity) context).openImageViewer(imageUrl, -1);

                    } else if (fileType.equals("V")) {

                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("extra_video_buffering_required", true);
                        intent.putExtra("extra_video_file_path", url);
                        context.startActivity(intent);

                    }
                }
            }
        });

        // An ad with a non-empty adid is deleted by position through deleteAd. One without an adid
        // is reported by its unique id through showDeleteResult instead.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String adId = ads.get(position).getAdid();

                if (adId != null && !adId.equals("")) {
                    ((VendorAreaCatalogFragment) fragment).deleteAd(position);

                } else {

                    ((VendorAreaCatalogFragment) fragment).showDeleteResult(ads.get(position).getUniqueId());
                }
            }
        });


        return convertView;
    }


    class VendorAdsHolder {

        ImageView thumbnail;
        TextView adName;
        TextView ePoints;
        TextView deleteView;
        TextView statusText;
    }
}
