/*
 * Custom layout that lists the statistic entries of one action in a grid and opens the chosen one.
 * Callers feed it through updateStatisticContent, which filters the entries into a new adapter. A
 * tap then picks a colour by grid position and forwards the entry's details to ViewManager, along
 * with the action uuid, the function name and the full entry count.
 */
package com.calrovik.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.StatisticContent;

import java.util.ArrayList;

public class FroniusStatisticSelectionView extends LinearLayout implements AdapterView.OnItemClickListener
{

	private StatisticSelectionAdapter statSelAdapter;
	private GridView listViewStatisticContent;
	private String uuidAction;
	private String funcName;
	private ArrayList<StatisticContent> statisticContent;
	TextView txtTitle;
	private LayoutInflater mInflater;

	public FroniusStatisticSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		prepareUI();

	}

	public FroniusStatisticSelectionView(Context context) {
		super(context);
		prepareUI();

	}

	private void prepareUI()
	{
		mInflater = LayoutInflater.from(getContext());

		// Inflates into this view itself; the title is hidden and the header icon is fixed to the
		// statistics image.
		View v = mInflater.inflate(R.layout.activity_statistic_selection, this);

		txtTitle = (TextView)v.findViewById(R.id.bf_title);
		txtTitle.setVisibility(View.GONE);
		listViewStatisticContent = (GridView)v.findViewById(R.id.listViewStatisticContent);
		listViewStatisticContent.setOnItemClickListener(this);
		
		ImageView imgHeader = (ImageView)v.findViewById(R.id.bf_icon);
		imgHeader.setImageResource(R.drawable.statistics_white);
	}

	public void updateStatisticContent(String uuidAction, ArrayList<StatisticContent> statisticContent, String funcName)
	{
		this.uuidAction = uuidAction;
		this.statisticContent = statisticContent;
		this.funcName = funcName;

		if(funcName == null)
		{
			// A null function name falls back to the localized generic statistic title.
			this.funcName = App.getStringResource(R.string.IDS_APPSTRING_STATISTIC);
		}

		ArrayList<StatisticContent> tmpContent = new ArrayList<StatisticContent>();
		
		// skip the entries with index 2 and 3
		for (int i = 0; i < statisticContent.size(); i++) {
			StatisticContent tmp = statisticContent.get(i);
			if(tmp.getIndex() < 2 || tmp.getIndex() > 3)
			{
				tmpContent.add(tmp);
			}
		}
		
		// An empty filtered list leaves any earlier adapter in place rather than clearing the
		// grid.
		if(tmpContent != null && tmpContent.size() > 0)
		{
			statSelAdapter = new StatisticSelectionAdapter(tmpContent);
			listViewStatisticContent.setAdapter(statSelAdapter);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StatisticContent content = (StatisticContent) parent.getAdapter().getItem(position);
		int color;
		LoxLog.e(this, "pos = " + position);
		// Colour follows the position in the filtered grid, not the entry's index: positions 0 and
		// 2 get blue, 1 and 3 white, and any later position green. With entries of indices 0, 1, 4
		// and 5, index 4 sits at position 2 and is drawn blue.
		switch (position) {
		case 0:
			color = App.getColorResource(R.color.blue_circle);
			break;
		case 1:
			color = App.getColorResource(R.color.white);
			break;
		case 2:
			color = App.getColorResource(R.color.blue_circle);
			break;
		case 3:
			color = App.getColorResource(R.color.white);
			break;
		default:
			color = App.getColorResource(R.color.green);
			break;
		}
		
		// The count passed is the unfiltered list size, so it includes the skipped entries.
		ViewManager.getManager().showFroniusStatistic(uuidAction, funcName, content.getName(), content.getUuid(), content.isAccumulated(), content.getStatValue(), content.getIndex(), content.getFormat(), statisticContent.size(), content.isDigital(), color);
	}
}
