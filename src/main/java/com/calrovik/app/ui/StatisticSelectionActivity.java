/*
 * Shows a grid of statistic entries passed in by the launching intent and hands the tapped entry
 * to ViewManager for display. onCreate reads the entry list, the action UUID and the function name
 * from the intent extras, and uses a string resource as the title when no name was given. It
 * installs StatisticSelectionAdapter only when the list has entries. onItemClick reads the tapped
 * entry back from that adapter and forwards its fields together with the total entry count.
 */
package com.calrovik.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.StatisticContent;

import java.util.ArrayList;

public class StatisticSelectionActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener {

	private GridView listViewStatisticContent;
	private StatisticSelectionAdapter statSelAdapter; 
	private ArrayList<StatisticContent> statisticContent;
	private String uuidAction;
	private String funcName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_statistic_selection, false);

		Intent intent = getIntent();
		if (intent != null) {
			statisticContent = intent.getParcelableArrayListExtra("statContent");
			uuidAction = intent.getStringExtra("UUID");
			funcName = intent.getStringExtra("funcName");
		}
		
		// funcName stays null when the intent is missing or lacks the "funcName" extra, so the
		// title falls back to the generic statistic string.
		if (funcName == null)
			funcName = App.getStringResource(R.string.IDS_APPSTRING_STATISTIC);

		// The popup close button is wired only in HD mode, where the screen is shown as a popup
		// with that button.
		if (App.isInHdMode()) {
			getmBtnBfPopUpClose().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		listViewStatisticContent = (GridView) findViewById(R.id.listViewStatisticContent);
		
		listViewStatisticContent.setOnItemClickListener(this);
		
		// With a missing or empty list no adapter is set, so the grid stays empty and onItemClick
		// cannot fire.
		if(statisticContent != null && statisticContent.size() > 0){
			statSelAdapter = new StatisticSelectionAdapter(statisticContent);
			listViewStatisticContent.setAdapter(statSelAdapter);
		}
		
		TextView txtTitle = (TextView) findViewById(R.id.bf_title);
		txtTitle.setText(this.funcName);
		ImageView imgIcon = (ImageView) findViewById(R.id.bf_icon);
		imgIcon.setImageResource(R.drawable.statistics_white);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter wraps the same list as statisticContent, so position indexes that list
		// directly.
		StatisticContent content = (StatisticContent)parent.getAdapter().getItem(position);
		ViewManager.getManager().showStatistic(uuidAction, funcName, content.getName(), content.getUuid(), content.isAccumulated(), content.getStatValue(), content.getIndex(), content.getFormat(), statisticContent.size(), content.isDigital());
	}

}
