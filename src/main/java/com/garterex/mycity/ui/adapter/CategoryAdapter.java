/*
 * Shows a list of categories by putting each entry's catname into a list_item_category row. The
 * caller supplies the list through setCategories. getView builds or reuses a row and stores a
 * CategoryHolder in the view's tag, so a recycled row skips the findViewById lookup.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.webservices.model.response.CategoryResponse;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<CategoryResponse> categories;
    private String selectedCategory;
    Context context;
    private Fragment fragment;

    public CategoryAdapter(Context context, Fragment fragment) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.fragment = fragment;
    }

    public void setSelectedCategory(String selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public void setCategories(ArrayList<CategoryResponse> categories) {
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view draws nothing before setCategories has
        // been called.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is only the position, so the same category gets a different id if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryHolder holder;

        // A null convertView means no row is free for reuse, so one is inflated and its TextView
        // cached. Otherwise the holder tagged on the row when it was built is fetched back.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_category, null);
            holder = new CategoryHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txvCategory);
            convertView.setTag(holder);

        } else {

            holder = (CategoryHolder) convertView.getTag();
        }

        // The name is set on every call because a recycled row still shows the text from the
        // position it last held.
        holder.name.setText(categories.get(position).getCatname());


        return convertView;
    }


    class CategoryHolder {

        TextView name;
    }
}
