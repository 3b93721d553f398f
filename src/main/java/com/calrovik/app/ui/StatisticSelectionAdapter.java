/*
 * Adapts a list of statistic entries to CustomButton rows, each labelled with the entry's name
 * followed by " >". The given list is kept by reference, so later changes to it show up in the
 * count and rows. Each row's background is chosen from its place in the list.
 */
package com.calrovik.app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calrovik.app.StatisticContent;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.ui.view.CustomButton;

import java.util.ArrayList;

public class StatisticSelectionAdapter extends BaseAdapter {

	private ArrayList<StatisticContent> statisticContent;
	
	public StatisticSelectionAdapter(ArrayList<StatisticContent> statContent) {
		statisticContent = statContent;
	}

	@Override
	public int getCount() {
		return statisticContent.size();
	}

	@Override
	public Object getItem(int position) {
		return statisticContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomButton view;
		// Recycled views are cast back to CustomButton, which holds only because getView is the
		// sole source of this grid's cells.
		if (convertView != null) {
			view = (CustomButton) convertView;
		} else {
			view = new CustomButton(parent.getContext());
		}

		UIDefinitions.BackgroundType bgType = getBackground(position);
		view.setBackgroundType(bgType);
		view.showHorizontal(statisticContent.get(position).getName() + " >", null, null);
		
		return view;
	}
	
	/**
	 * One row gets Rounded; otherwise the first is Top, the last Bottom and the rest Plain. For
	 * example, three entries give Top, Plain, Bottom.
	 */
	private UIDefinitions.BackgroundType getBackground(int position) {
		return (statisticContent.size() == 1) ? UIDefinitions.BackgroundType.Rounded : ((position == 0) ? UIDefinitions.BackgroundType.Top
				: ((position == statisticContent.size() - 1) ? UIDefinitions.BackgroundType.Bottom : UIDefinitions.BackgroundType.Plain));
	}
}
