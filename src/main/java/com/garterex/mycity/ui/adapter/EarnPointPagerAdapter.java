/*
 * Builds the ViewPager pages that show earn-point offers, one page per EarnPointResponse in the
 * list given to setEarnPoints, which must be set before the pager asks for pages. The
 * mediaControllerRequired flag switches every page between an article layout, where viewing costs
 * points, and an ad layout, where viewing earns points and may offer a Facebook share. Taps are
 * routed to the hosting EarnPointFragment (page changes, catalogue, point claims, launching the
 * video screen), to DashboardActivity's image viewer, or to DownloadService when a video file is
 * not yet on external storage. A static adClicked flag records share-icon taps across all
 * instances.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garterex.mycity.R;
import com.garterex.mycity.callback.OnToggleChangedListener;
import com.garterex.mycity.enums.EarnPointType;
import com.garterex.mycity.service.download.DownloadService;
import com.garterex.mycity.system.db.tables.ProfessionalArticleDao;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.VideoActivity;
import com.garterex.mycity.ui.fragment.EarnPointFragment;
import com.garterex.mycity.util.DeviceInfo;
import com.garterex.mycity.webservices.model.response.EarnPointResponse;

import java.io.File;
import java.util.ArrayList;

public class EarnPointPagerAdapter extends PagerAdapter
{
    /**
     * Static, so it is shared by every adapter instance; createView resets it to false and a
     * share-icon tap sets it to true.
     */
    public static boolean adClicked = false;

    private ProfessionalArticleDao viewedAdsStore;
    private LayoutInflater inflater;
    private Context context;
    private Fragment fragment;
    private ArrayList<EarnPointResponse> earnPoints;
    /**
     * True selects the article layout and the claim-before-view flow; false selects the ad layout
     * where items open directly.
     */
    private Boolean mediaControllerRequired;
    private ArrayList<String> selectedIds;

    /**
     * The fragment must be an EarnPointFragment, because click handlers cast it to that type.
     */
    public EarnPointPagerAdapter( Context context, Fragment fragment, boolean mediaControllerRequired )
    {
        this.context = context;
        this.fragment = fragment;
        this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.mediaControllerRequired = mediaControllerRequired;
        // Store of article ids already viewed; the icon click checks it to decide whether points
        // must be claimed first.
        this.viewedAdsStore = new ProfessionalArticleDao( this.context );
    }

    class PagerViewHolder
    {
        TextView catalogueButton;
        TextView adType;
        TextView adName;
        ImageView adIcon;
        TextView adTitle;
        TextView dailyAdText;
        TextView progressText;
        TextView costText;
        TextView pointsText;
        LinearLayout adLayout;
        TextView fbShareIcon;
        TextView fbShareText;
        LinearLayout buttonLayout;
    }

    @Override
    public int getCount()
    {
        // A null list gives zero pages, so the pager shows nothing until setEarnPoints is called.
        return ( earnPoints == null ) ? 0 : earnPoints.size();
    }

    @Override
    public boolean isViewFromObject( View view, Object object )
    {
        // instantiateItem returns the page View itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public int getItemPosition( Object object )
    {
        // Reporting every page as gone makes the pager destroy and recreate all pages on
        // notifyDataSetChanged, so new list contents are always redrawn.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position )
    {
        return createView( container, position );
    }

    /**
     * Inflates one page, fills it from earnPoints at position, wires its click handlers, adds it
     * to the container and returns the same view as the pager's key object.
     */
    public View createView( final ViewGroup container, final int position )
    {
        View view = inflater.inflate( R.layout.pager_item_earn_point, null );

        final PagerViewHolder holder = new PagerViewHolder();

        holder.adType = (TextView) view.findViewById( R.id.txvAdType );
        holder.progressText = (TextView) view.findViewById( R.id.txvDwnldProgress );
        holder.adIcon = (ImageView) view.findViewById( R.id.imgDownloadPlayView );
        holder.pointsText = (TextView) view.findViewById( R.id.txvPoints );
        holder.adLayout = (LinearLayout) view.findViewById( R.id.rltAds );
        holder.adName = (TextView) view.findViewById( R.id.txvAdName );
        holder.catalogueButton = (TextView) view.findViewById( R.id.txvViewCatalogue );
        holder.buttonLayout = (LinearLayout) view.findViewById( R.id.lnrButton );
        holder.fbShareIcon = (TextView) view.findViewById( R.id.imgFbShare );
        holder.fbShareText = (TextView) view.findViewById( R.id.textViewFbShare );
        holder.dailyAdText = (TextView) view.findViewById( R.id.txvDailyad );
        holder.adTitle = (TextView) view.findViewById( R.id.txvAdTitle );
        holder.costText = (TextView) view.findViewById( R.id.txvGetCost );

        // Stores the page's position as an Integer tag on the root view.
        view.setTag( Integer.valueOf( position ) );

        TextView positionText = (TextView) view.findViewById( R.id.txvPosition );
        ImageView leftArrow = (ImageView) view.findViewById( R.id.imgLeft );
        ImageView rightArrow = (ImageView) view.findViewById( R.id.imgRight );

        // Article mode shows the vendor name, hides the share text and the button row, and uses
        // cost wording.
        if( mediaControllerRequired )
        {
            holder.dailyAdText.setText( "Daily Articles" );
            holder.adTitle.setText( "Your points will deduct" );
            holder.costText.setText( "Cost" );

            holder.fbShareText.setVisibility( View.GONE );

            holder.adName.setVisibility( View.VISIBLE );
            holder.adName.setText( earnPoints.get( position ).getVendornm() );
            holder.buttonLayout.setVisibility( View.GONE );
        }
        else
        {
            holder.dailyAdText.setText( "Daily Ad" );
            holder.adTitle.setText( "Watch to get points" );
            holder.costText.setText( "Get" );

            holder.adName.setVisibility( View.GONE );

            // In ad mode the button row appears only once the ad is marked viewed (isViewed == 1);
            // the share icon then shows only when fshare is "Y" in any case, so getFshare must not
            // return null.
            if( earnPoints.get( position ).getIsViewed() == 1 )
            {
                holder.buttonLayout.setVisibility( View.VISIBLE );

                if( earnPoints.get( position ).getFshare().equalsIgnoreCase( "Y" ) )
                {
                    holder.fbShareIcon.setVisibility( View.VISIBLE );
                }
                else
                {
                    holder.fbShareIcon.setVisibility( View.GONE );
                    holder.fbShareText.setVisibility( View.GONE );
                }

            }
            else
            {
                holder.buttonLayout.setVisibility( View.GONE );
            }

            // The share text needs both fshare "Y" and a points value that is non-null, non-empty
            // and not "0"; for example fshare "y" with fbepoints "0" hides the text even if the
            // icon is visible.
            if( earnPoints.get( position ).getFshare().equalsIgnoreCase( "Y" ) )
            {
                holder.fbShareText.setVisibility( View.VISIBLE );

                if( ( earnPoints.get( position ).getFbepoints() != null ) && ( ! earnPoints.get( position ).getFbepoints().equalsIgnoreCase( "" ) )
                        && ( ! earnPoints.get( position ).getFbepoints().equalsIgnoreCase( "0" ) ) )
                {
                    String fbPoints = earnPoints.get( position ).getFbepoints();
                    holder.fbShareText.setText( "Share this Ad on facebook and earn " + fbPoints + " points" );
                }
                else
                {
                    holder.fbShareText.setVisibility( View.GONE );
                }
            }
        }

        // Arrows are hidden at the ends: with 3 pages, page 0 shows only the right arrow, page 2
        // only the left, page 1 both; a single page shows neither.
        if( earnPoints.size() == 1 )
        {
            leftArrow.setVisibility( View.INVISIBLE );
            rightArrow.setVisibility( View.INVISIBLE );
        }
        else if( position == 0 )
        {
            leftArrow.setVisibility( View.INVISIBLE );
            rightArrow.setVisibility( View.VISIBLE );
        }
        else if( position == earnPoints.size() - 1 )
        {
            leftArrow.setVisibility( View.VISIBLE );
            rightArrow.setVisibility( View.INVISIBLE );
        }
        else
        {
            leftArrow.setVisibility( View.VISIBLE );
            rightArrow.setVisibility( View.VISIBLE );
        }

        // No bounds check is needed, because the left arrow is invisible on page 0 and invisible
        // views take no clicks; the same holds for the right arrow on the last page.
        leftArrow.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // Requires the fragment passed to the constructor to be an EarnPointFragment, or
                // the cast throws ClassCastException.
                EarnPointFragment earnPointFragment = (EarnPointFragment) fragment;
                earnPointFragment.setCurrentPage( position - 1 );
            }
        } );

        rightArrow.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                EarnPointFragment earnPointFragment = (EarnPointFragment) fragment;
                earnPointFragment.setCurrentPage( position + 1 );
            }
        } );

        holder.catalogueButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                EarnPointFragment earnPointFragment = (EarnPointFragment) fragment;
                earnPointFragment.openCatalogue( position );
            }
        } );

        // Each newly created page clears the shared flag, so it only reflects a share tap made
        // after the latest page was built.
        adClicked = false;

        holder.fbShareIcon.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                adClicked = true;
            }
        } );

        // One-based counter, for example position 1 of 5 shows "2/5".
        positionText.setText( ( position + 1 ) + "/" + earnPoints.size() );

        holder.progressText.setVisibility( View.GONE );
        holder.adIcon.setVisibility( View.VISIBLE );

        // Only "I" is treated as an image here; every other type is shown as a video.
        if( earnPoints.get( position ).getAddtype().equals( "I" ) )
        {
            holder.adType.setText( "Image" );
            holder.adType.setCompoundDrawablesWithIntrinsicBounds( R.drawable.images_new, 0, 0, 0 );
            holder.adIcon.setImageDrawable( context.getResources().getDrawable( R.drawable.view_image ) );
        }
        else
        {
            holder.adType.setCompoundDrawablesWithIntrinsicBounds( R.drawable.video, 0, 0, 0 );
            holder.adType.setText( "Video" );

            String remotePath = ( earnPoints.get( position ).getUrl() );
            // The local file name is the last URL segment, for example ".../clips/ad7.mp4" gives
            // "ad7.mp4", looked up under MyCityMedia/videos on external storage.
            String filename = remotePath.substring( remotePath.lastIndexOf( "/" ) + 1 );
            String root = Environment.getExternalStorageDirectory().toString();
            File mediaDirectory = new File( root + "/MyCityMedia/videos" );

            // Creates the media folder on first use so that the existence check below has a
            // directory to look in.
            if( ! mediaDirectory.exists() )
            {
                mediaDirectory.mkdirs();
            }

            File newFile = new File( mediaDirectory, filename );

            // A file already on disk shows the play icon; otherwise the download icon is shown,
            // matching what onItemClicked will do on tap.
            if( newFile.exists() )
            {
                holder.adIcon.setImageDrawable( context.getResources().getDrawable( R.drawable.play_vdo ) );
            }
            else
            {
                holder.adIcon.setImageDrawable( context.getResources().getDrawable( R.drawable.download_vdo ) );
            }
        }
        // Strips every minus sign so that, for example, "-20" is shown as "20".
        String points = earnPoints.get( position ).getPoints().replace( "-", "" );
        holder.pointsText.setText( points );
        holder.adIcon.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                if( mediaControllerRequired )
                {
                    // The viewed ids are reloaded on each tap, so ids stored after the page was
                    // built are taken into account.
                    selectedIds = viewedAdsStore.getArticleIds();
                    if( ( selectedIds != null ) && ( selectedIds.size() > 0 ) && selectedIds.contains( earnPoints
                            .get( position ).getAddid() ) )
                    {
                        onItemClicked( position, holder );
                    }
                    else
                    {
                        EarnPointFragment earnPointFragment = (EarnPointFragment) fragment;
                        // Unviewed articles go through the fragment's claim step first; the
                        // callback opens the item whatever isChecked value it receives.
                        earnPointFragment.claimPoints( position, EarnPointType.EARN_POINT_PROFESSIONAL_ARTICLES, new
                                OnToggleChangedListener()
                                {
                                    @Override
                                    public void onToggleChanged( boolean isChecked )
                                    {
                                        onItemClicked( position, holder );
                                    }
                                } );
                    }
                }
                else
                {
                    onItemClicked( position, holder );
                }
            }
        } );

        container.addView( view );
        return view;
    }

    /**
     * Opens the item at position: images go to the activity's image viewer, and videos either play
     * from local storage or start a download. Types other than "I" and "V" do nothing.
     */
    private void onItemClicked( int position, final PagerViewHolder holder )
    {
        String filePath = earnPoints.get( position ).getUrl();
        System.out.println( " filePath  " + filePath );
        if( earnPoints.get( position ).getAddtype().equals( "I" ) )
        {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add( filePath );

            // A position of -1 is passed to the image viewer in article mode or when the ad has
            // already been viewed (isViewed != 0); otherwise the real position is passed.
            if( mediaControllerRequired || earnPoints.get( position ).getIsViewed() != 0 )
            {
                position = - 1;
            }
            ( (DashboardActivity) context ).openImageViewer( paths, position );
        }
        else if( earnPoints.get( position ).getAddtype().equals( "V" ) )
        {
            String filename = filePath.substring( filePath.lastIndexOf( "/" ) + 1 );
            String root = Environment.getExternalStorageDirectory().toString();
            File mediaDirectory = new File( root + "/MyCityMedia/videos" );

            if( ! mediaDirectory.exists() )
            {
                mediaDirectory.mkdirs();
            }

            File file = new File( mediaDirectory, filename );

            if( file.exists() )
            {
                Intent intent = new Intent( context, VideoActivity.class );
                intent.putExtra( "extra_media_controller_required", mediaControllerRequired );
                // Only the bare file name is sent, not the full path, so the receiver must resolve
                // it against the same MyCityMedia/videos folder.
                intent.putExtra( "extra_video_file_path", filename );
                intent.putExtra( "extra_video_item_position", position );

                ( (EarnPointFragment) fragment ).launchIntent( intent );
            }
            else
            {
                // Without a network there is no download and no UI change beyond the toast.
                boolean isAvailable = DeviceInfo.isNetworkConnected( context );
                if( ! isAvailable )
                {
                    Toast.makeText( context, "Device is out of network coverage", Toast.LENGTH_SHORT ).show();
                }
                else
                {
                    Toast.makeText( context, "Starting download...", Toast.LENGTH_LONG ).show();

                    // Swaps the icon for a "0 %" progress label on this page before the service
                    // starts.
                    holder.progressText.setVisibility( View.VISIBLE );
                    holder.adIcon.setVisibility( View.GONE );
                    holder.progressText.setText( "0 %" );

                    Intent intent = new Intent( context, DownloadService.class );
                    // The service gets the page position, the remote URL and an earn-point marker.
                    intent.putExtra( "POSITION", position );
                    intent.putExtra( "FILEPATH", filePath );
                    intent.putExtra( "IS_EARN_POINT", true );
                    context.startService( intent );
                }
            }

        }
    }

    @Override
    public void destroyItem( ViewGroup container, int position, Object object )
    {
        // The object is the page view returned by instantiateItem, so it can be removed from the
        // container directly.
        container.removeView( (View) object );
    }

    /**
     * Holds the caller's list by reference without copying; callers need notifyDataSetChanged
     * afterwards for the pager to rebuild pages.
     */
    public void setEarnPoints( ArrayList<EarnPointResponse> earnPoints )
    {
        this.earnPoints = earnPoints;
    }
}
