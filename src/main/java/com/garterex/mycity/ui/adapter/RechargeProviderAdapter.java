/*
 * Feeds a spinner whose first row is a fixed "Select Your Provider" prompt, followed by the
 * provider names from setProviders. Positions are offset by one: row n shows provider n-1, and a
 * null list gives no rows at all, not even the prompt.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.webservices.model.response.RechargeProviderHomeListResponse;

import java.util.ArrayList;

public class RechargeProviderAdapter extends BaseAdapter implements SpinnerAdapter
{
    private LayoutInflater inflater;
    private ArrayList< RechargeProviderHomeListResponse > providers;

    public RechargeProviderAdapter( Context context )
    {
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    class SpinnerViewHolder
    {
        TextView labelText;
    }

    public void setProviders( ArrayList< RechargeProviderHomeListResponse > providers )
    {
        this.providers = providers;
    }

    @Override
    public int getCount()
    {
        // Adds one for the prompt row, for example 3 providers give 4 rows.
        return ( providers == null ) ? 0 : providers.size() + 1;
    }

    @Override
    public Object getItem( int position )
    {
        // Row 0 is the prompt and has no provider, so callers must only pass positions 1 and up;
        // row 2 maps to provider 1.
        return providers.get( position - 1 );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        SpinnerViewHolder holder;
        // Reuses a recycled row and its cached holder, so the label must be set again on every
        // call.
        if( convertView == null )
        {
            convertView = inflater.inflate( R.layout.search_result_spinner_row, null );

            holder = new SpinnerViewHolder();
            holder.labelText = (TextView) convertView.findViewById( R.id.itemValueTxt );

            convertView.setTag( holder );
        }
        else
        {
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        if( position == 0 )
        {
            holder.labelText.setText( "Select Your Provider" );
        }
        else
        {
            holder.labelText.setText( providers.get( position - 1 ).getName() );
        }

        return convertView;
    }

}
