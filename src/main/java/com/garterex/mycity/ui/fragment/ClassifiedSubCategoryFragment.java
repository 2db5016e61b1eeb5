/*
 * Lists the sub-categories that ClassifiedCategoryFragment passes in its arguments. A tapped row
 * opens ClassifiedListFragment for that sub-category. The category id and search string are
 * forwarded unchanged, and the header gets the sub-category name appended.
 */
package com.garterex.mycity.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.adapter.SubCategoryAdapter;
import com.garterex.mycity.webservices.model.response.ClassifiedSubCategoryResponse;

import java.util.ArrayList;

public class ClassifiedSubCategoryFragment extends Fragment {

	private ListView subCatList;

	private ArrayList<ClassifiedSubCategoryResponse> subCategories;
	private String selectedSubCatId, catId, searchString;
	private ArrayList<String> subCatNames;
	String headerText;

	public ClassifiedSubCategoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_classified_sub_cat, container, false);
		// The argument keys match those ClassifiedCategoryFragment's onClick puts in its bundle,
		// so they are read on every view creation. This also resets headerText to the original
		// value.
		catId = getArguments().getString("extra_cat_id");
		subCategories = getArguments().getParcelableArrayList("extra_classified_list");
		searchString = getArguments().getString("extra_search_string");
		headerText = getArguments().getString("header");

		subCatList = (ListView) rootView.findViewById(R.id.lsv_classsified_sub_cat);
		((TextView) rootView.findViewById(R.id.txvHead)).setText(headerText);

		subCatNames = new ArrayList<String>();

		subCatNames.add("All");
		for (ClassifiedSubCategoryResponse response : subCategories) {
			subCatNames.add(response.getSubcatname());
		}

		if (subCatNames != null & subCatNames.size() > 0) {

			SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(getActivity());
			subCategoryAdapter.setSubCategories(subCategories);
			subCatList.setAdapter(subCategoryAdapter);
			// "0" is the sub-category id until a row is tapped.
			selectedSubCatId = "0";
		}

		subCatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes subCategories, the same list given to the adapter.
				selectedSubCatId = subCategories.get(position).getSubcatid();
				// With header "Buy" and a tapped sub-category "Cars", the header passed on becomes
				// "Buy (Cars)".
				headerText = headerText + " (" + subCategories.get(position).getSubcatname() + ")";
				Bundle bundle = new Bundle();
				bundle.putString("extra_cat_id", catId);
				bundle.putString("extra_search_string", searchString);
				bundle.putString("extra_sub_cat_id", selectedSubCatId);
				bundle.putString("header", headerText);
				((DashboardActivity) getActivity()).showFragment(new ClassifiedListFragment(),
						"tag_classifed_list_fragment", bundle);

			}
		});

		return rootView;
	}

}
