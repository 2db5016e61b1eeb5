/*
 * A LinearLayoutManager that sizes its RecyclerView to fit the content. onMeasure measures every
 * adapter position through measureChild, using unconstrained specs. It sums the sizes along the
 * orientation and takes the cross-axis size from the first item. A dimension given as EXACTLY
 * overrides the computed value. measuredSize is a scratch array shared between the two methods.
 */
package com.garterex.mycity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CustomLinearLayoutManager extends LinearLayoutManager {

	private static final String TAG = CustomLinearLayoutManager.class.getSimpleName();
	/**
	 * measureChild writes width then height here. On an exception it leaves the previous item's
	 * values, which onMeasure then reuses.
	 */
	private int[] measuredSize = new int[2];
	
	public CustomLinearLayoutManager(Context context) {
		super(context);
	}

	public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}
	
	private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, 
		     int heightSpec, int[] measuredDimension) {
		try {
			// Gets a view for the position from the recycler, measures it against padding and its
			// layout params, adds margins, and returns it to the pool. Exceptions are printed and
			// swallowed.
			View view = recycler.getViewForPosition(position);

			if (view != null) {
				RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

				view.measure(
						ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft()
								+ getPaddingRight(), p.width),
						ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(),
								p.height
								));
				measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
				measuredDimension[1] = view.getMeasuredHeight() 
						+ p.bottomMargin + p.topMargin;
				recycler.recycleView(view);
			    
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
			int heightSpec) {
		final int widthMode = View.MeasureSpec.getMode(widthSpec);
		final int heightMode = View.MeasureSpec.getMode(heightSpec);
		final int widthSize = View.MeasureSpec.getSize(widthSpec);
		final int heightSize = View.MeasureSpec.getSize(heightSpec);
		int width = 0;
		int height = 0;
	
		// Example: a vertical list of three items, each 100 high and 300 wide, gives height 300
		// and width 300. With no items both stay 0.
		for (int i = 0; i < getItemCount(); ++i) {
			measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.UNSPECIFIED), 
					View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.UNSPECIFIED), measuredSize);
			
		    if (getOrientation() == HORIZONTAL) {
				width = width + measuredSize[0];
				if (i == 0) {
				  height = measuredSize[1];
				}
		    } else {
				height = height + measuredSize[1];
				if (i == 0) {
				  width = measuredSize[0];
				}
		    }
		}
		
		// Only EXACTLY replaces the content size. AT_MOST and UNSPECIFIED keep the summed value
		// even when it exceeds the given size.
		switch (widthMode) {
			case View.MeasureSpec.EXACTLY:
				width = widthSize;
				break;
			default:
				break;
		}
		
		switch (heightMode) {
			case View.MeasureSpec.EXACTLY:
			  height = heightSize;
			  break;
			default:
				break;
		}
		
		setMeasuredDimension(width, height);
	}
	
}
