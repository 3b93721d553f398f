package com.calrovik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.R;
import com.calrovik.app.Statistic;
import com.calrovik.app.StatisticDataManager;
import com.calrovik.app.StatisticDataReceiver;
import com.calrovik.app.definition.StatisticDefinitions;
import com.calrovik.app.ui.view.BarChartView;
import com.calrovik.app.ui.view.ChartView;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.LineChartView;
import com.calrovik.app.util.BitmapReflection;
import com.calrovik.app.util.TextViewAsBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.GraphicalView;
import org.joda.time.DateTime;

/**
 * Activity showing a statistic as line chart (digital or analogue) or as bar chart,
 * with a gallery at the bottom for selecting the time resolution.
 */
public class StatisticActivity extends BaseActivity implements AdapterView.OnItemClickListener, StatisticDataReceiver, IChartListener, IChartComputationListener {

	/**
	 * Action UUID from the "UUID" extra. It forms the request path and the key for
	 * available-statistic lookups.
	 */
	private String uuidAction;
	/** Statistic dropdown icon */
	private ImageView imageIcon;
	/** Statistic title text */
	private TextView txtTitle;
	/** Statistic description text */
	private TextView txtDescription;
	/** Layout with selection menu for timeline selection */ 
	private Gallery timeSelectorGallery;
	/** List of arguments for timeline selector */
	private ArrayList<TextView> timeLineSelectorList;
	/** Current active time selection tag */
	private int currentTimeSelectorId = 0;
	/** Last active time selection tag */
	private int lastTimeSelectorId = 0;
	/** Adapter for gallery selection*/
	private TimeLineSelectionGalleryAdapter timeLineSelectorAdapter;
	/** Layout for the status view container (x,y point selection and time line switches) */
	private LinearLayout xyStatusContainer;
	/** Layout for chart container */
	private LinearLayout chartContainer;
	/** Previous pointer to chart */
	private GraphicalView tmpChart;
	/** The config for line chart */
	private LineChartConfig config;
	
	/** Digital off/on button */
	private CustomButton digitalOnOffButton;
	/** Display value for x-value point selection */
	private TextView xDetailVal;
	/** Display value for y-value point selection */
	private TextView yDetailVal;
	/**
	 * Line toward the current y-value. It is colored green and handed to the chart views.
	 */
	private View line2CurrYValue;
	/** Display label for "no statistics available" message */
	private TextView noStatAvailable;
	/** Layout for no statistics available message */
	private RelativeLayout noStatContainer;
	/** Button for iterating through single points of dataset */
	private CustomButton nextPointButton;
	/** Button for iterating through single points of dataset */
	private CustomButton beforePointButton;
	/** Requested statistic */
	private String statUuid;
	/** Requested statistic index */
	private int statIndex;
	/** Requested statistic color */
	private int statColor;
	/** Requested statistic is accumulated */
	private boolean isAccumulated;
	/** Statistical value of the statistic  (Analog or others) */
	private int statValue;
	/** Default y-value format of the points */
	private String yValueFormat;
	/** Number of entries for each content of statistic */
	private int statNumberContentEntries;
	/** Requested statistic with all actual values and points to be displayed in bar charts and near point */
	private Statistic originStatistic;

	/** Minimal resolution of selected statistical content */
	private int minRes;
	/** Screen width */
	private int wScreen;

	/**
	 * Holds the bubbles. Its bottom margin depends on HD mode and screen size.
	 */
	private RelativeLayout bubbleContainer;

	/** Statistic name */
	private String statName;	
	/** Function name */
	private String funcName;
	/** Date which is currently requested */
	private String currentDate;
	/** Last requested x-value */
	private long lastXValue = -1;
	/** StatisticDataManager delivering statistics if present */
	private StatisticDataManager statisticManager;
	/** Current requested month */
	private int currentMonth = -1;
	/** Highest x value visible on chart. Used to redraw last chart in same state. */
	private long highestXVal = -1;
	/** Sent requests stored in map: request key URI as key and statistic index as value. */
	private Map<String, Integer> sentRequests;
	/** Container for measured bar chart statistics containing all months in one year */
	private ArrayList<Statistic> yearBarChartStatisticContainer;
	/** No of months full filled to check once the container is full to start combination. */
	private int noMonthInYear;
	/** Pointer showing currently active chart */
	private ChartView currentStatisticChart;
	/** Left bubble */
	private TextView bubbleTextLeft;
	/** Right bubble */
	private TextView bubbleTextRight;
	/** Container holding y line and bubbles */
	private RelativeLayout yLineContainer;
	/** On/Off digital mode */
	private boolean isDigital;
	/** Point canvas object showing a currently selected point below the yLine */
	private ImageView pointBelowYLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistic, false);
		Intent intent = getIntent();
		if(intent != null){
			 uuidAction = intent.getStringExtra("UUID");
			 funcName = intent.getStringExtra("funcName");
			 statName = intent.getStringExtra("statName");
			 statUuid = intent.getStringExtra("statUuid");
			 isAccumulated = intent.getBooleanExtra("statAccumulated", false );
			 statValue = intent.getIntExtra("StatValue", 0);
			 statIndex = intent.getIntExtra("statIndex",0);
			 yValueFormat = intent.getStringExtra("statFormat");
			 statNumberContentEntries = intent.getIntExtra( "statNumberEntries", 0);
			 isDigital = intent.getBooleanExtra("digital", false);
			 // By default green is used
			 statColor = intent.getIntExtra("statColor", App.getColorResource(R.color.green) );
		}
		
		// Grab singleton reference of current statistic manager instance and save it
		statisticManager = StatisticDataManager.getManager();
		Device dev = BackgroundManager.getManager().getCurrentDevice();
		// An empty serial number is set when no current device exists.
		statisticManager.setSerialNumber( dev == null ? "" : dev.getSerialNumber() );
		
		sentRequests = new HashMap<String, Integer>();
		
		yearBarChartStatisticContainer = new ArrayList<Statistic>();
		
		prepareUI();
	}
	
	private void prepareUI(){
		// Set info and labels to information view
		setAllowSidebar(false);
		txtTitle = (TextView)findViewById(R.id.bf_title);
		imageIcon = (ImageView)findViewById(R.id.bf_icon);
		txtDescription = (TextView)findViewById(R.id.txt_stat_detail_description);
		noStatContainer = (RelativeLayout)findViewById(R.id.no_stat_container);
		noStatAvailable = (TextView)findViewById(R.id.statistic_no_stat);
		timeSelectorGallery = (Gallery)findViewById(R.id.statistic_time_selector_gallery);
		timeSelectorGallery.setOnItemClickListener(this);
		
		xyStatusContainer = (LinearLayout)findViewById(R.id.xy_status_detail_container);
		
		beforePointButton = (CustomButton)findViewById(R.id.statistic_point_before);
		xDetailVal = (TextView)findViewById(R.id.txt_stat_detail_x);
		yDetailVal = (TextView)findViewById(R.id.txt_stat_detail_y);
		yDetailVal.setTextColor(statColor);
		digitalOnOffButton = (CustomButton)findViewById(R.id.digital_button_on_off);
		nextPointButton = (CustomButton)findViewById(R.id.statistic_point_next);
		beforePointButton.showActivityIconOnly(R.drawable.arrow_left_white,R.drawable.arrow_left_green);
		nextPointButton.showActivityIconOnly(R.drawable.arrow_right_white,R.drawable.arrow_right_green);
		digitalOnOffButton.showActivityIconOnly(R.drawable.onoff_white,R.drawable.onoff_green);
		chartContainer = (LinearLayout)findViewById(R.id.chartcontainer);
		yLineContainer = (RelativeLayout)findViewById(R.id.yline_container);
		pointBelowYLine = (ImageView)findViewById(R.id.point_below_line);
		line2CurrYValue = (View)findViewById(R.id.line_statistic_2_yvalue);
		
		// Always green, independent of statColor.
		line2CurrYValue.setBackgroundColor( App.getColorResource(R.color.green) );
		if(funcName != null && funcName.length() > 0)
			txtTitle.setText(funcName);
		if(statName != null && statName.length() > 0 && funcName != null && funcName.length() > 0 ){
			if(!statName.equals(funcName))
				txtDescription.setText(statName);
		}
		
		imageIcon.setVisibility(View.GONE);
		timeLineSelectorList = new ArrayList<TextView>();
		
		minRes = getMinResolution();
		// 0=min; 1=h; 2=d; 3=m; 4=y
		switch(minRes){
		case 0:
			initTimeLineSelectorGalleryEntry(App.getStringResource(R.string.IDS_APPSTRING_MINUTE) , 0);
			initTimeLineSelectorGalleryEntry(App.getStringResource(R.string.IDS_APPSTRING_HOUR) , 1);
			initTimeLineSelectorGalleryEntry(App.getStringResource(R.string.IDS_APPSTRING_DAY) , 2);
			initTimeLineSelectorGalleryEntry(App.getStringResource(R.string.IDS_APPSTRING_MONTH) , 3);	
			initTimeLineSelectorGalleryEntry(App.getStringResource(R.string.IDS_APPSTRING_YEAR) , 4);
			break;
		case 1:
			initTimeLineSelectorGalleryEntry(App.getStringResource(R.string.IDS_APPSTRING_HOUR) , 1);
			initTimeLineSelectorGalleryEntry(App.getStringResource(R.string.IDS_APPSTRING_DAY) , 2);
			initTimeLineSelectorGalleryEntry(App.getStringResource(R.string.IDS_APPSTRING_MONTH) , 3);	
			initTimeLineSelectorGalleryEntry(App.getStringResource(R.string.IDS_APPSTRING_YEAR) , 4);
			break;
		case 2:
			initTimeLineSelectorGalleryEntry(App.getStringResource(R.string.IDS_APPSTRING_DAY) , 2);
			initTimeLineSelectorGalleryEntry(App.getStringResource(R.string.IDS_APPSTRING_MONTH) , 3);	
			initTimeLineSelectorGalleryEntry(App.getStringResource(R.string.IDS_APPSTRING_YEAR) , 4);
			break;
		}
		timeLineSelectorAdapter = new TimeLineSelectionGalleryAdapter(this);
		timeSelectorGallery.setAdapter(timeLineSelectorAdapter);
		
		// Add layout
		chartContainer = (LinearLayout) findViewById(R.id.chartcontainer);

		// Initialize listeners
		if (App.isInHdMode()) {
			// Set close button listener
			getmBtnBfPopUpClose().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		// Set bubble state without values
		bubbleContainer = (RelativeLayout)findViewById(R.id.bubble_container);
		bubbleTextLeft = (TextView)findViewById(R.id.statistic_bubble_text_left);
		bubbleTextRight = (TextView)findViewById(R.id.statistic_bubble_text_right);
			// Change margin dependent of rotation mode if popup or not
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bubbleContainer.getLayoutParams();
			// In HD mode the popup size stands in for the screen width given to the charts. The
			// bubble margin is a seventh of it, for example 700 gives 100 px.
			if(App.isInHdMode()){
				wScreen = getSizePopUp();
				params.setMargins(0, 0, 0, wScreen/7);
			}
			else{
				wScreen = getWindowManager().getDefaultDisplay().getWidth();
				int hScreen = getWindowManager().getDefaultDisplay().getHeight();
				// Outside HD mode the bubble margin is a ninth of the display height, for example
				// 1280 gives 142 px.
				params.setMargins(0, 0, 0, hScreen/9);
			}
			bubbleContainer.setLayoutParams(params);
		
		
		// Day (tag 2) is the initial selection because it is present for every minRes from 0 to 2.
		currentTimeSelectorId = 2;
		setTimeSelectionActive(false);	
	}
	
	/**
	 * Initializes timeline selection gallery entry
	 */
	private void initTimeLineSelectorGalleryEntry(String entryName, int entryTag){
		TextViewAsBitmap timeLineEntry = new TextViewAsBitmap(this);
		// The tag holds the resolution id (0 to 4). onItemClick and setTimeSelectionActive read it
		// back as an Integer.
		timeLineEntry.setTag(entryTag);
		timeLineEntry.setText(entryName);
		timeLineEntry.setTextSize(25);
		timeLineEntry.setTextColor( getResources().getColor(R.color.white) );
		timeLineEntry.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		timeLineEntry.setClickable(true);
		timeLineSelectorList.add(timeLineEntry);
	}
	
	/**
	 * Time selection event listener with index and tag value of item
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		TextView currentTimeSelector = timeLineSelectorList.get(position);
		// Must be stored before overwriting, because setTimeSelectionActive uses
		// lastTimeSelectorId to detect leaving the year bar chart.
		lastTimeSelectorId = currentTimeSelectorId; // Store last id
		currentTimeSelectorId = (Integer)currentTimeSelector.getTag();
		// Start selection
		setTimeSelectionActive(true);	
	}
	
	/**
	 * Adapter for gallery selection time
	 */
	public class TimeLineSelectionGalleryAdapter extends BaseAdapter {
		int GalItemBg;
		
		/**
		 * Currently selected index. Used as field to determine if item needs to be formatted or not.
		 */
		private int selectedIdx;
		private Context cont;
		
		/** Simple Constructor saving the 'parent' context. */
		public TimeLineSelectionGalleryAdapter(Context c) {
			cont = c;
			// Read the gallery item background from the GalleryTheme styleable
			TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
			GalItemBg = typArray.getResourceId(0, 0);
			typArray.recycle();
		}
		
		@Override
		public int getCount() {
			return timeLineSelectorList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The selected entry is drawn larger and green with 5 px of bottom padding. All others
			// use size 25 in white.
			boolean isSelected = false;
			if(position == selectedIdx)
				isSelected = true;
			
			// Cast entry and convert it
			TextViewAsBitmap txtView = new TextViewAsBitmap(cont);
			txtView.setText(timeLineSelectorList.get(position).getText());
			Gallery.LayoutParams params = new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			txtView.setLayoutParams(params);
			int paddingPixel = 30;
			float density = App.getContext().getResources().getDisplayMetrics().density;
			// Padding scales with density, for example 30 at density 2 gives 60 px on each side.
			int  paddingDp = (int)(paddingPixel * density);
			
			// If this is selected index, enlarge
			if(isSelected ){
				txtView.setTextSize(30);
				txtView.setTextColor(getResources().getColor(R.color.green));
				txtView.setPadding(paddingDp, 0, paddingDp, 5);
			}
			else{
				txtView.setTextSize(25);
				txtView.setTextColor( getResources().getColor(R.color.white) );
				txtView.setPadding(paddingDp, 0, paddingDp, 0);
			}
			
			
			// Cast ImageView
			ImageView img = new ImageView(cont);
			Bitmap original = txtView.getBitmap();
			Bitmap result = BitmapReflection.getBitmapWithReflection(original, isSelected); 
			img.setImageBitmap(result);
			
			// Return text
			return img; 
		}
		
		/**
		 * notifyDataSetChanged makes the gallery rebuild its views so the new highlight shows.
		 */
		public void setSelectedIndex(int index){
			selectedIdx = index;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets a timeline selection in Gallery active
	 * @param isGalleryClicked	true if the selection was made by clicking the gallery
	 */
	private void setTimeSelectionActive(final boolean isGalleryClicked){

		// A new resolution re-requests every month and restarts the year month counter. Leftovers
		// from the previous selection would otherwise be skipped or counted.
		sentRequests.clear();
		yearBarChartStatisticContainer.clear();
		noMonthInYear = 1;
		for(int i=0;i<timeLineSelectorList.size();i++){
			TextView tmp = timeLineSelectorList.get(i);
			int tmpId = (Integer)tmp.getTag();
			if(tmpId == currentTimeSelectorId){
				timeLineSelectorAdapter.setSelectedIndex(i);
				timeSelectorGallery.setSelected(true);
				// After a click the gallery has already moved to the item. Calling setSelection is
				// needed only for programmatic selection.
				if(!isGalleryClicked)
					timeSelectorGallery.setSelection(i);
				
				// Store last x value to make next view x continuing with last x timestamp
				if(currentStatisticChart != null)
				{
					lastXValue = currentStatisticChart.getLastXTimestamp();
					highestXVal = currentStatisticChart.getHighestXTimestamp();
				}
					
				// Remove chart from view
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						chartContainer.removeAllViews();
						xyStatusContainer.setVisibility(View.GONE);
						yLineContainer.setVisibility(View.GONE);
						bubbleTextLeft.setVisibility(View.GONE);
						bubbleTextRight.setVisibility(View.GONE);
					}
				});
				// Setup chart and arguments for step function chart
				setupStatisticChart(tmpId);
				DateTime now;	
				boolean isMonthRes = false;
				boolean isMinuteHourDayRes = false;
				if (tmpId == 3)
					isMonthRes = true;
				if (tmpId == 1 || tmpId == 0 || tmpId == 2)
					isMinuteHourDayRes = true;
				// -1 means no earlier chart existed, so the view starts at the current time.
				if(lastXValue != -1){
					now = new DateTime(lastXValue);
					DateTime d = new DateTime(System.currentTimeMillis());
					// Only month-of-year is compared. A differing month keeps the chart near the
					// last viewed timestamp instead of jumping to now.
					if(Math.abs(now.getMonthOfYear() - d.getMonthOfYear()) > 0){ 
						if(tmpId == 4){
							DateTime maxStat = statisticManager.getMaxAvailableStatistic( now, uuidAction );
							if(maxStat != null){
								currentStatisticChart.setNeedFutureReload(true);	
								requestMonthStatistic(maxStat);						
								DateTime minStat = statisticManager.getMinAvailableStatistic( now, uuidAction );
								// noMonthInYear starts at 1 for the maxStat month and grows by one
								// per earlier month. The final minStat request uses the same key
								// as the last loop request when both fall in the same month, so
								// sentRequests skips it unless that month is the current one.
								while(maxStat.getMillis() > minStat.getMillis()){
									noMonthInYear++;
									maxStat = maxStat.minusMonths(1);
									requestMonthStatistic( maxStat );
								}
								requestMonthStatistic( minStat);
							}else{
								hasStatistic(maxStat);
							}
						}
						else if(isMonthRes && lastTimeSelectorId == 4 && currentStatisticChart instanceof BarChartView){
							// Only for combining months with a bar chart with yearly view.
							DateTime maxStat = statisticManager.getMaxAvailableStatistic( now, uuidAction );
							if(maxStat != null){
								currentStatisticChart.setNeedFutureReload(true);	
								requestMonthStatistic(maxStat);						
								DateTime minStat = statisticManager.getMinAvailableStatistic( now, uuidAction );
								// No month counting here, because the target resolution is month
								// and the year container is not used.
								while( maxStat.getMillis() > minStat.getMillis()){
									maxStat = maxStat.minusMonths(1);
									requestMonthStatistic( maxStat );
								}
								lastXValue = minStat.getMillis();
								requestMonthStatistic( minStat );
								
							}else{
								hasStatistic(maxStat);
							}
						}
						else if(isMinuteHourDayRes && lastTimeSelectorId == 4 && currentStatisticChart instanceof BarChartView){
							DateTime minStat = statisticManager.getMinAvailableStatistic( now, uuidAction );
							if(minStat != null){
								currentStatisticChart.setNeedFutureReload(true);	
								requestMonthStatistic(minStat);
								lastXValue = minStat.getMillis();
							}else{
								hasStatistic(minStat);
							}
						}
						else{
							currentStatisticChart.setNeedFutureReload(true);	
							hasStatistic(now);
							requestMonthStatistic(now);
						}
					}
					else{	
						currentStatisticChart.setNeedFutureReload(false);	
						now = new DateTime( System.currentTimeMillis());				
						requestStatistic(now, tmpId);
					}
				}else{
					currentStatisticChart.setNeedFutureReload(false);
					now = new DateTime( System.currentTimeMillis());	
					requestStatistic(now, tmpId);
				}
				break;
			}
		}
				
	}
	
	private void requestStatistic(DateTime now, int currResolution){
		// Year bar charts need every month between the newest and oldest available statistic. All
		// other charts request only the month of the newest one.
		if(currResolution == 4 && currentStatisticChart instanceof BarChartView){
			// Only for combining months with a bar chart with yearly view.
			DateTime maxStat = statisticManager.getMaxAvailableStatistic( now, uuidAction);
			if(maxStat != null){
				currentStatisticChart.setNeedFutureReload(false);	
				requestMonthStatistic(maxStat);	
				DateTime minStat = statisticManager.getMinAvailableStatistic( now, uuidAction );
				while(maxStat.getMillis() > minStat.getMillis()){
					noMonthInYear++;
					maxStat = maxStat.minusMonths(1);						
					requestMonthStatistic( maxStat );
				}
				requestMonthStatistic( minStat );
			}
			else{
				hasStatistic(maxStat);
			}
		}else{
			// A null maxStat shows the "no data" message, and requestMonthStatistic then returns
			// without a request.
			DateTime maxStat = statisticManager.getMaxAvailableStatistic( now, uuidAction);
			hasStatistic(maxStat);
			requestMonthStatistic( maxStat );
		}		
	}
	
	private void hasStatistic(DateTime date) {
		// A null date, as returned when no statistic is available, is treated the same as a date
		// without stored data.
		if (date == null || !statisticManager.hasStatistic(date, uuidAction)) {
			noStatAvailable.setText(R.string.IDS_APPSTRING_STATISTIC_NO_DATA_SAVED);
			noStatAvailable.setTextColor(getResources().getColor(R.color.white));
			noStatAvailable.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.bftiny_font_size));
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chartContainer.setVisibility(View.GONE);
					noStatContainer.setVisibility(View.VISIBLE);
					noStatAvailable.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	private void requestMonthStatistic(DateTime now){
		// Requests the statistic of the whole month containing the given date
		if(now == null)
			return;
		DateTime d = new DateTime( System.currentTimeMillis() );
		boolean isCurrentMonth = false;
		
		if(now.getMonthOfYear() == d.getMonthOfYear() && now.getYear() == d.getYear())
			isCurrentMonth = true;
		int year = now.getYear();
		
		currentMonth = now.getMonthOfYear();
		String currYear = String.valueOf(year);
		String currMonth;
		if(currentMonth < 10)
			currMonth = "0" + String.valueOf(currentMonth);
		else
			currMonth = String.valueOf(currentMonth);
		// The key always asks for the first day of the month. Month 3 gives "03" and month 11
		// gives "11", so the date part is year digits, then two month digits, then "01".
		currentDate =  currYear + currMonth + "01";
		
		// Request only if unset from current month or set from another month from containing request variables
		String request = "binstatisticdata/" + uuidAction + "/" + currentDate;	
		// The current month is never skipped as a duplicate, so every call for it sends a new
		// request. Any other month is skipped only when the same key was already sent with the
		// same statIndex.
		boolean needRequest = true;
		if(sentRequests.containsKey(request) && !isCurrentMonth)
			if(statIndex == sentRequests.get(request).intValue() )
				needRequest = false;
		if(needRequest){
			sentRequests.put(request, statIndex);
			statisticManager.requestStatistic(request, this, statIndex, statNumberContentEntries, isCurrentMonth);
		}
	}
	
	@Override
	public void onStatisticReceive(Statistic statistic, String contentUuid) {
		// Empty or missing value maps are ignored, so no chart and no "no data" message follow
		// from them.
		if(statistic == null || statistic.getValuesUpdateTimestamp() == null  || statistic.getValuesUpdateTimestamp().size() == 0)
			return;
		
		// Clone original statistic values
		TreeMap<Long,Double> originMap = statistic.getValuesUpdateTimestamp();
		// The TreeMap copy goes to the computation tasks while originStatistic keeps the received
		// map. The Long and Double entries are immutable, so this shallow copy is enough.
		TreeMap<Long,Double> clonedMap = (TreeMap<Long,Double>) originMap.clone();
		originStatistic = statistic;
		
		// Save first values for formatter through async task
		Statistic tmpStat = new Statistic();
		tmpStat.setValuesUpdateTimestamp(clonedMap);
		tmpStat.setRequestThreshold(statistic.getRequestThreshold());
		tmpStat.setFirstKey(statistic.getFirstKey());
		tmpStat.setFirstVal(statistic.getFirstVal());

		// Check for chart type and view by feeding a statistic chart view and request computation to get config
		if(isDigital){
			// Digital data computation
			LineChartViewBuilder lineBuilder = new LineChartViewBuilder(currentTimeSelectorId, statValue, clonedMap);
			config = lineBuilder.build();
			StepDataComputationTask task = new StepDataComputationTask(currentTimeSelectorId, tmpStat.getFirstKey(), tmpStat.getFirstVal(), this, config);
			task.execute(tmpStat);
		}
		else{
			if(!isAccumulated){
				// Line chart data computation, statistic value 1 is used without computation
				if(statValue == 1)
					onComputationFinished(tmpStat);
				else{
					LineChartViewBuilder lineBuilder = new LineChartViewBuilder(currentTimeSelectorId, statValue, clonedMap);
					config = lineBuilder.build();
					LineDataComputationTask task = new LineDataComputationTask(currentTimeSelectorId, tmpStat.getFirstKey(), tmpStat.getFirstVal(), this, config);
					task.execute(tmpStat);
				}
			}
			else{
				// Bar chart data computation. 
				if(currentTimeSelectorId == 4){
					yearBarChartStatisticContainer.add(tmpStat);
					// Wait till all requested months of the year were received
					if(yearBarChartStatisticContainer.size() == noMonthInYear)
					{
						// Send year statistic union to computation
						BarDataYearComputationTask task = new BarDataYearComputationTask(3, tmpStat.getFirstKey(), tmpStat.getFirstVal(), this, noMonthInYear);
						task.setStatVal(statValue);
						setMonthInYearToComputation(task);
						yearBarChartStatisticContainer.clear();
					}
				}
				else{
					// Do Bar computation for resolutions smaller than a year
					BarDataComputationTask task = new BarDataComputationTask(currentTimeSelectorId, tmpStat.getFirstKey(), tmpStat.getFirstVal(), this);
					task.setStatVal(statValue);
					task.execute(tmpStat);
				}
			}
		}
	
	}
	
	private void setMonthInYearToComputation(BarDataYearComputationTask task){
		// Only counts from 1 to 12 start the task. Any other count leaves it unexecuted, and the
		// container is still cleared afterwards.
		switch (noMonthInYear) {
		case 1:
			task.execute( yearBarChartStatisticContainer.get(0));
			break;
		case 2:
			task.execute( yearBarChartStatisticContainer.get(0), yearBarChartStatisticContainer.get(1) );
			break;
		case 3:
			task.execute( yearBarChartStatisticContainer.get(0), yearBarChartStatisticContainer.get(1), yearBarChartStatisticContainer.get(2));
			break;
		case 4:
			task.execute( yearBarChartStatisticContainer.get(0), yearBarChartStatisticContainer.get(1), yearBarChartStatisticContainer.get(2), yearBarChartStatisticContainer.get(3));
			break;
		case 5:
			task.execute( yearBarChartStatisticContainer.get(0), yearBarChartStatisticContainer.get(1), yearBarChartStatisticContainer.get(2), yearBarChartStatisticContainer.get(3), yearBarChartStatisticContainer.get(4));
			break;
		case 6:
			task.execute( yearBarChartStatisticContainer.get(0), yearBarChartStatisticContainer.get(1), yearBarChartStatisticContainer.get(2), yearBarChartStatisticContainer.get(3), yearBarChartStatisticContainer.get(4), yearBarChartStatisticContainer.get(5));
			break;
		case 7:
			task.execute( yearBarChartStatisticContainer.get(0), yearBarChartStatisticContainer.get(1), yearBarChartStatisticContainer.get(2), yearBarChartStatisticContainer.get(3), yearBarChartStatisticContainer.get(4), yearBarChartStatisticContainer.get(5), yearBarChartStatisticContainer.get(6));
			break;
		case 8:
			task.execute( yearBarChartStatisticContainer.get(0), yearBarChartStatisticContainer.get(1), yearBarChartStatisticContainer.get(2), yearBarChartStatisticContainer.get(3), yearBarChartStatisticContainer.get(4), yearBarChartStatisticContainer.get(5), yearBarChartStatisticContainer.get(6), yearBarChartStatisticContainer.get(7) );
			break;
		case 9:
			task.execute( yearBarChartStatisticContainer.get(0), yearBarChartStatisticContainer.get(1), yearBarChartStatisticContainer.get(2), yearBarChartStatisticContainer.get(3), yearBarChartStatisticContainer.get(4), yearBarChartStatisticContainer.get(5), yearBarChartStatisticContainer.get(6), yearBarChartStatisticContainer.get(7), yearBarChartStatisticContainer.get(8) );
			break;
		case 10:
			task.execute( yearBarChartStatisticContainer.get(0), yearBarChartStatisticContainer.get(1), yearBarChartStatisticContainer.get(2), yearBarChartStatisticContainer.get(3), yearBarChartStatisticContainer.get(4), yearBarChartStatisticContainer.get(5), yearBarChartStatisticContainer.get(6), yearBarChartStatisticContainer.get(7), yearBarChartStatisticContainer.get(8), yearBarChartStatisticContainer.get(9) );
			break;
		case 11:
			task.execute( yearBarChartStatisticContainer.get(0), yearBarChartStatisticContainer.get(1), yearBarChartStatisticContainer.get(2), yearBarChartStatisticContainer.get(3), yearBarChartStatisticContainer.get(4), yearBarChartStatisticContainer.get(5), yearBarChartStatisticContainer.get(6), yearBarChartStatisticContainer.get(7), yearBarChartStatisticContainer.get(8), yearBarChartStatisticContainer.get(9), yearBarChartStatisticContainer.get(10) );
			break;
		case 12:
			task.execute( yearBarChartStatisticContainer.get(0), yearBarChartStatisticContainer.get(1), yearBarChartStatisticContainer.get(2), yearBarChartStatisticContainer.get(3), yearBarChartStatisticContainer.get(4), yearBarChartStatisticContainer.get(5), yearBarChartStatisticContainer.get(6), yearBarChartStatisticContainer.get(7), yearBarChartStatisticContainer.get(8), yearBarChartStatisticContainer.get(9), yearBarChartStatisticContainer.get(10), yearBarChartStatisticContainer.get(11) );
			break;
		}
	}
	
	/**
	 * Reset manager for statistic map
	 */
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// The manager is shared through getManager and outlives this activity, so its requester is
		// reset here.
		statisticManager.resetRequester();
	}

	@Override
	public void onComputationFinished(Statistic computedStatistic) {
		// Hide description if no entries received
		if(computedStatistic.getValuesUpdateTimestamp().size()>0){
			currentStatisticChart.addData2Chart( originStatistic, computedStatistic, lastXValue, config, highestXVal);
		}
		else{
			hasStatistic(null);
		}
	}

	@Override
	public void onPaintFinished(final GraphicalView paintedChart) {
		// Save current chart
		tmpChart = paintedChart;
		
		if(paintedChart != null)
		{
			// Paint chart on ui thread
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					chartContainer.removeAllViews();
					chartContainer.addView(paintedChart);
					xyStatusContainer.setVisibility(View.VISIBLE);
					yLineContainer.setVisibility(View.VISIBLE);
					// Year bar charts hide the bubbles. Every other chart shows them.
					if(currentStatisticChart instanceof BarChartView && currentTimeSelectorId == 4){ // Bar chart in year view shows no bubbles
						bubbleTextLeft.setVisibility(View.GONE);
						bubbleTextRight.setVisibility(View.GONE);
					}
					else{
						bubbleTextLeft.setVisibility(View.VISIBLE);
						bubbleTextRight.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	@Override
	public void onReloadDataNeeded(DateTime reloadingDate) {
		// Reload data same as on initializing and displaying next view selection
		if(currentTimeSelectorId == 4 && currentStatisticChart instanceof BarChartView){
			// Only for combining months with a bar chart with yearly view.
			DateTime maxStat = statisticManager.getMaxAvailableStatistic( reloadingDate, uuidAction);
			
			if(maxStat != null){
				noMonthInYear = 1; // Reset year month counter
				currentStatisticChart.setNeedFutureReload(false);
				requestMonthStatistic(maxStat);	
				DateTime minStat = statisticManager.getMinAvailableStatistic( reloadingDate, uuidAction );
				while(maxStat.getMillis() > minStat.getMillis()){
					noMonthInYear++;
					maxStat = maxStat.minusMonths(1);						
					requestMonthStatistic( maxStat );
				}
				requestMonthStatistic( minStat );
			}
		}
		else{
			requestMonthStatistic(reloadingDate);
		}		
	}

	/**
	 * Call to simulate onTouch event to display a yline on the right screen position.
	 * Sends a down, move and cancel event to the chart and to the painted view.
	 */
	@Override
	public void onDrawGraphicalViewFinished(boolean needManualOnTouchEvent) {
		// Down, move, then cancel at (0,0) is sent to both the chart wrapper and the GraphicalView
		// so the y-line is placed. The cancel ends the gesture so no touch stays active.
		if( needManualOnTouchEvent){
			runOnUiThread(new Runnable() {
				public void run() {
					// Send on touch event to rendering engine to show yline to the right position
					MotionEvent event = MotionEvent.obtain(10, 10, MotionEvent.ACTION_DOWN, 0,
			                0, 0 );
					currentStatisticChart.simulateOnTouch( event );
					tmpChart.onTouchEvent( event );
					
					event = MotionEvent.obtain(10, 10, MotionEvent.ACTION_MOVE,
			                0, 0, 0);
					currentStatisticChart.simulateOnTouch( event );
					tmpChart.onTouchEvent( event );
					
					event = MotionEvent.obtain(10, 10, MotionEvent.ACTION_CANCEL, 0.0f,
			                0.0f, 0);
					currentStatisticChart.simulateOnTouch( event );
					tmpChart.onTouchEvent( event );
				}
			});
		}
	}
	
	private void setupStatisticChart(int selectedTimeLineIndex){		
		// Digital statistics always use a line chart. Only accumulated, non-digital statistics get
		// a bar chart.
		if(!isAccumulated || isDigital){
			// Create analogue or digital LineChartView and fill things
			currentStatisticChart = new LineChartView(this, xDetailVal, yDetailVal, line2CurrYValue, bubbleTextLeft, bubbleTextRight, selectedTimeLineIndex, yValueFormat, isDigital, digitalOnOffButton, beforePointButton, nextPointButton, yLineContainer, statValue, statColor);		
			currentStatisticChart.setChartListener(this); // register receiver of events
			// Make an offset of 12dps for top of chart at least
			float topMargin = getPxByDp(10);
			currentStatisticChart.prepareChart(0, 0, 0, 0, new int[] {(int)topMargin, 0, 0, 0}, true, false, wScreen);
		}
		else{
			// Create bar chart
			digitalOnOffButton.setVisibility(View.GONE);
			currentStatisticChart = new BarChartView(this, xDetailVal, yDetailVal, line2CurrYValue, bubbleTextLeft, bubbleTextRight, selectedTimeLineIndex, yValueFormat, beforePointButton, nextPointButton, yLineContainer, statValue, statColor);
			//	Make a offset of 12dps for top of chart at least
			float topMargin = getPxByDp(10);
			currentStatisticChart.setChartListener(this);
			currentStatisticChart.prepareChart(0, StatisticDefinitions.barDatapoints , 0, 0, new int[] {(int)topMargin, 0, 0, 0}, true, false, wScreen);
			currentStatisticChart.setNumberOfLabels(7);
		}	
		// The new chart opens at the last viewed timestamp, or at now when there was none.
		long l = lastXValue == -1 ? new DateTime().getMillis() : lastXValue;
		currentStatisticChart.scrollChartToTimestamp( l );
		
	}
	
	private float getPxByDp(int dp)
	{
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, App.getContext().getResources().getDisplayMetrics());
		return px;
	}
	
	private int getMinResolution()
	{
		// Set minimal resolution based on accumulated and non accumulated statistic values
		if(!isAccumulated)
			switch (statValue) {
			case 1:
				return 1; // Minimal resolution is hours
			case 2:
				return 1; // Minimal resolution is hours
			case 3:
				return 1; // Minimal resolution is hours
			case 4:
				return 1; // Minimal resolution is hours
			case 5:
				return 2; // Minimal resolution is days
			case 6:
				return 2; // Minimal resolution is days
			}
		else
			switch (statValue) {
			case 1:
				return 0; // Minimal resolution is minutes
			case 2:
				return 0; // Minimal resolution is minutes
			case 3:
				return 1; // Minimal resolution is hours
			case 4:
				return 1; // Minimal resolution is hours
			case 5:
				return 1; // Minimal resolution is hours
			case 6:
				return 2; // Minimal resolution is days
			}
		return -1;
	}
	
}
