/*
 * Backs a spinner with either a store list or an app list, showing the store name or the app store
 * name in each row. Whenever storeList is non-null it wins in getCount, getItem and getView, and
 * appList is used only when storeList is null. A caller switching to apps must therefore also pass
 * null to setStoreList. Rows are reused through a StoreSpinnerHolder kept in the view's tag.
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
import com.garterex.mycity.webservices.model.response.AppListMyAccDetail;
import com.garterex.mycity.webservices.model.response.Response;
import com.garterex.mycity.webservices.model.response.StoreListMyAccDetail;

import java.util.ArrayList;

public class StoreSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private ArrayList<StoreListMyAccDetail> storeList;
    private ArrayList<AppListMyAccDetail> appList;
    private LayoutInflater inflater;

    public StoreSpinnerAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public void setStoreList(ArrayList<StoreListMyAccDetail> storeList) {
        this.storeList = storeList;
    }

    public void setAppList(ArrayList<AppListMyAccDetail> appList) {
        this.appList = appList;
    }


    @Override
    public int getCount() {
        // The store list decides the count when present. For example, 3 stores and 5 apps give 3.
        return storeList == null ? appList.size() : storeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Each item is returned cast to Response, whichever list it comes from.
        return storeList == null ? (Response) appList.get(position) : (Response) storeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the active list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StoreSpinnerHolder holder;

        // A row is inflated only when none is offered for reuse. A recycled row gives back its
        // cached TextView through the tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.search_result_spinner_row, null);
            holder = new StoreSpinnerHolder();
            holder.text = (TextView) convertView.findViewById(R.id.itemValueTxt);
            convertView.setTag(holder);

        } else {
            holder = (StoreSpinnerHolder) convertView.getTag();
        }

        // The same preference as getCount picks the text source, so the row text and the count
        // always come from one list.
        if (storeList != null) {
            holder.text.setText(storeList.get(position).getStore());
        } else {
            holder.text.setText(appList.get(position).getAppstore());
        }

        return convertView;
    }


    class StoreSpinnerHolder {

        TextView text;
    }

}
