/*
 * Lists vendors by name, with a check or uncheck icon to the left that depends on substatus. Row
 * backgrounds alternate between featured_odd and white. getView reuses rows through a tagged
 * holder that also holds the root layout, and setRowBackground colours that layout from the row's
 * position each time it is bound.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.webservices.model.response.VendorsResponse;

import java.util.ArrayList;

public class VendorsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<VendorsResponse> vendors;
    private Context context;

    public VendorsAdapter(Context context) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void setVendors(ArrayList<VendorsResponse> vendors) {
        this.vendors = vendors;
    }

    @Override
    public int getCount() {
        // A null vendor list counts as empty until setVendors is called.
        return vendors == null ? 0 : vendors.size();
    }

    @Override
    public Object getItem(int position) {
        return vendors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VendorsHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_vendors, null);
            holder = new VendorsHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txvVendorName);
            holder.root = (LinearLayout) convertView.findViewById(R.id.lnrRootVendor);
            convertView.setTag(holder);

        } else {

            holder = (VendorsHolder) convertView.getTag();
        }

        int drawable = 0;
        // Only a substatus of exactly "Y" (case-sensitive) gets the check icon. Any other value
        // gets uncheck.
        if (vendors.get(position).getSubstatus().equals("Y")) {

            drawable = R.drawable.check;

        } else {

            drawable = R.drawable.uncheck;

        }

        // The icon goes in the left slot, and the zeros leave the top, right and bottom slots
        // empty.
        holder.name.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

        holder.name.setText(vendors.get(position).getVendorname());
        // The background is reset on every bind because a recycled row may move between even and
        // odd positions.
        setRowBackground(position, holder.root);

        return convertView;
    }


    static class VendorsHolder {

        TextView name;
        LinearLayout root;
    }

    private void setRowBackground(int position, LinearLayout root) {

        // Even positions (0, 2, 4 and so on) get featured_odd, so the first row is coloured and
        // the second is white.
        if (position % 2 == 0) {

            root.setBackgroundColor(context.getResources().getColor(R.color.featured_odd));

        } else {

            root.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

}
