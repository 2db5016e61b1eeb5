/*
 * Supplies country rows for a spinner, each showing the country name followed by its dialling code
 * in brackets. Position 0 is always shown as "Please Select", whatever the list holds there. The
 * first list entry therefore serves as a placeholder, and real countries start at index 1.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.webservices.model.response.Country;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends BaseAdapter implements SpinnerAdapter{

	
	private LayoutInflater inflater;
	private ArrayList<Country> countries;
	private final String logTag="CountrySpinnerAdapter";
	
	public CountrySpinnerAdapter(Context context){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setCountries(ArrayList<Country> countries){
		this.countries = countries;
	}
	
	@Override
	public int getCount() {
		if(countries==null){
			return 0;
		}
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		
		// An out-of-range position or a null list gives null instead of throwing.
		Object obj =null;
		try {
			obj=countries.get(position);
		} catch (Exception e) {}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		
		Log.i("Sppiner Adapter", "getView()");
		
		CountryViewHolder    holder;	
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.search_result_spinner_row, null);
			holder = new CountryViewHolder();
			holder.valueText = (TextView)convertView.findViewById(R.id.itemValueTxt);
			convertView.setTag(holder);
		}else{
			holder = (CountryViewHolder) convertView.getTag();
		}
		
		try{
			String txt = "Please Select";
			// For a country named "Name" with code "44", the row reads "Name( +44 )".
			if(position != 0){
				Country country = countries.get(position);
				txt = country.getCountryname()+"( +"+country.getCountrycode()+" )";
			}
			holder.valueText.setText(txt);
			
		}catch(Exception e){
			e.printStackTrace();
			Log.e(logTag, "getView("+position+")", e);
		}
		
		return convertView;
	}
	
	class CountryViewHolder{
		TextView valueText;
	}

}
