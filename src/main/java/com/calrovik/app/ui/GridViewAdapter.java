/*
 * Adapter that uses its CustomButton items directly as their own grid cells.
 */
package com.calrovik.app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.ui.view.CustomButton;

public class GridViewAdapter extends ArrayAdapter<CustomButton>
{
	public GridViewAdapter(Context context) 
	{
		super(context, R.layout.layout_default_cell, R.id.element_name);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		CustomButton button = getItem(position);
		UIDefinitions.BackgroundType bgType = UIDefinitions.BackgroundType.Plain;

		// Positions 0, 1, 4 and 5 get corner backgrounds, matching a grid of six cells two per
		// row; all other positions stay plain. convertView is ignored because each item already is
		// its own view.
		switch (position) 
		{
		case 0:
			bgType = UIDefinitions.BackgroundType.TopLeft;
			break;
		case 1:
			bgType = UIDefinitions.BackgroundType.TopRight;
			break;
		case 4:
			bgType = UIDefinitions.BackgroundType.BottomLeft;
			break;
		case 5:
			bgType = UIDefinitions.BackgroundType.BottomRight;
			break;
		default:
			break;
		}

		button.setBackgroundType(bgType);

		return button;
	}


}
