/*
 * Shows a list of vendors, each row with an icon, name, offer text and, when both positions are
 * known, the distance from the user's location. The user location is read from the application
 * once in the constructor and used for every row, so a location change only shows in a newly built
 * adapter. Rows are recycled through a view holder stored in the row's tag.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.imageloader.ImageLoader;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.GeoUtils;
import com.garterex.mycity.webservices.model.response.ShoppingVendorResponse;

import java.util.ArrayList;

public class ShoppingVendorAdapter extends BaseAdapter
{
    private ArrayList< ShoppingVendorResponse > vendors;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private Context context;
    private LatLng userLocation;

    public ShoppingVendorAdapter( Context context )
    {
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.context = context;

        // Shared loader from the application, used for vendor icons that have a URL.
        imageLoader = MyCityApplication.getImageLoader( context );

        // The context must be a DashboardActivity, and the application's getUserLocation must not
        // return null, because every row reads its latitude.
        MyCityApplication application = (MyCityApplication) ( (DashboardActivity) context ).getApplication();
        userLocation = application.getUserLocation();
    }

    static class VendorViewHolder
    {
        RelativeLayout rootLayout;
        TextView vendorName;
        TextView distanceText;
        TextView offerText;
        ImageView vendorIcon;
        ImageView overlapImage;

    }

    public void setVendors( ArrayList< ShoppingVendorResponse > vendors )
    {
        this.vendors = vendors;
    }

    @Override
    public int getCount()
    {
        // A null vendor list shows an empty list instead of failing.
        return ( vendors == null ) ? 0 : vendors.size();
    }

    @Override
    public Object getItem( int position )
    {
        return vendors.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        final VendorViewHolder holder;
        if( convertView == null )
        {
            // First use of a row: inflate it and cache its views in a holder saved as the tag;
            // later calls reuse both.
            convertView = inflater.inflate( R.layout.list_item_earn_shop_featr_vendor, null );

            holder = new VendorViewHolder();
            holder.vendorName = (TextView) convertView.findViewById( R.id.txvVendorName );
            holder.vendorIcon = (ImageView) convertView.findViewById( R.id.imgVendorIcon );
            holder.distanceText = (TextView) convertView.findViewById( R.id.txvLocation );
            holder.offerText = (TextView) convertView.findViewById( R.id.txvShopOffer );
            holder.rootLayout = (RelativeLayout) convertView.findViewById( R.id.rltRootRow );
            holder.overlapImage = (ImageView) convertView.findViewById( R.id.imgOverlap );

            convertView.setTag( holder );
        }
        else
        {
            holder = (VendorViewHolder) convertView.getTag();
        }

        String vendorIcon = vendors.get( position ).getVendoricon();
        // An empty icon string shows the default person image directly; a null icon would throw
        // here, so vendors must carry a non-null string.
        if( vendorIcon.equals( "" ) )
        {
            holder.vendorIcon.setImageDrawable( context.getResources().getDrawable( R.drawable.person_android ) );
        }
        else
        {
            // The loader's default image is set before each request so that it falls back to the
            // same person image.
            imageLoader.setDefaultImage( R.drawable.person_android );
            imageLoader.displayImage( vendorIcon, holder.vendorIcon );
        }
        holder.vendorName.setText( vendors.get( position ).getVendorname() );
        holder.offerText.setText( vendors.get( position ).getShopoffer() );

        // Distance is shown only for a non-empty vendor location and a user latitude other than
        // exactly 0, which the code takes to mean no known position.
        if( vendors.get( position ).getLocation() != null && ! vendors.get( position ).getLocation().equals( "" ) &&
                userLocation.latitude != 0 )
        {
            String location = vendors.get( position ).getLocation();
            // The vendor location must be "lat,lng", for example "12.97,77.59" gives 12.97 and
            // 77.59; a value without a comma throws ArrayIndexOutOfBoundsException and a
            // non-number throws NumberFormatException.
            String[] arrLoc = location.split( "," );

            holder.distanceText.setVisibility( View.VISIBLE );
            String distance = GeoUtils.distanceInKm( (float) userLocation.latitude,
                    (float) userLocation.longitude, Float.parseFloat( arrLoc[0] ), Float.parseFloat( arrLoc[1] ) )
                    + " Km";
            // The text is whatever GeoUtils.distanceInKm returns with " Km" appended.
            holder.distanceText.setText( distance );
        }
        else
        {
            // Hidden explicitly so a recycled row does not keep the distance of a previous vendor.
            holder.distanceText.setVisibility( View.GONE );
        }

        bindRow( position, holder );

        return convertView;
    }

    private void bindRow( final int position, final VendorViewHolder holder )
    {
    }

}
