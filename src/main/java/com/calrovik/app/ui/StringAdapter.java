/*
 * Shows strings in layout_default_cell rows with the text in element_name. Each row's background
 * is picked by position: rounded for a single row, top and bottom drawables for the ends, and
 * corners for the rows between.
 */
package com.calrovik.app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrovik.app.R;

public class StringAdapter extends ArrayAdapter<String> {

	public StringAdapter(Context context) {
		super(context, R.layout.layout_default_cell, R.id.element_name);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		// Middle rows keep this default; only the ends or a lone row change it.
		int resId = R.drawable.cell_bg_corners;
		if (getCount() == 1) {
			resId = R.drawable.cell_bg_rounded;
		} else {
			if (position == 0) {
				resId = R.drawable.cell_bg_top;
			} else if (position == getCount() - 1) {
				resId = R.drawable.cell_bg_bottom;
			}
		}

		view.setBackgroundResource(resId);
		TextView tmpName = (TextView) view.findViewById(R.id.element_name);
		tmpName.setText(getItem(position));

		return view;
	}
}
