/*
 * Turns a list of classified categories into rows that each show a category's name. The single
 * TextView is found once per row and cached in the view's tag. The list is held by reference from
 * setCategories, and a null list gives an empty adapter.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.webservices.model.response.ClassifiedClassMaster;

import java.util.ArrayList;

public class CategoryAdapter2 extends BaseAdapter{

	private LayoutInflater inflater;
	
	private ArrayList<ClassifiedClassMaster> categories;
	
	public CategoryAdapter2(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	public void setCategories(ArrayList<ClassifiedClassMaster> categories){
		this.categories = categories;
	}
	
	@Override
	public int getCount() {
		if(categories == null){
			return 0;
		}
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CategoryViewHolder    holder;
		// A new row is inflated only when there is no recycled view to reuse. A recycled view
		// already carries its holder in the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_category, null);
			holder = new CategoryViewHolder();
			holder.categoryText = (TextView)convertView.findViewById(R.id.txvCategory);
			convertView.setTag(holder);
		}else{
			holder = (CategoryViewHolder) convertView.getTag();
		}
		
		holder.categoryText.setText(categories.get(position).getName());
		
		return convertView;
	}
	
	
	class CategoryViewHolder{
		TextView categoryText;
	}

}
