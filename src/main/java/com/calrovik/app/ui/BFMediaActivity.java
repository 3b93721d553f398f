/*
 * Shows a media control screen for a BlockfunctionMedia. Mute and power buttons send commands on
 * touch, a horizontal Gallery lists the function's modes and sends a mode command when tapped, and
 * a detail area holds either a NumPadView or a TPadView. prepareUI fills sourceList before the
 * adapter is attached, because MediaSourceAdapter reads that list directly for its count and
 * texts. onStateChanged sends the current-mode state to setSourceActive, which highlights the
 * matching entry through the adapter on the UI thread. It also caches the timeout state in
 * timeoutNumPad and passes it to any NumPadView on screen.
 */
package com.calrovik.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionMedia;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.NumPadView;
import com.calrovik.app.ui.view.TPadView;

import java.util.ArrayList;
import java.util.Map;

public class BFMediaActivity extends BFBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {
	private BlockfunctionMedia mediaFunction;
	private CustomButton muteButton;
	private CustomButton offButton;
	private CustomButton tPadButton;
	private CustomButton numPadButton;
	private Gallery sources;
	/**
	 * One TextView per mode, tagged with the mode's Integer key; list positions equal Gallery
	 * positions, which onItemClick relies on.
	 */
	private ArrayList<TextView> sourceList;
	private MediaSourceAdapter sourceAdapter;
    private NumPadView numPadView;
	private RelativeLayout detailContainer;
	private String currSourceName;
	//Used to store the Timeout time for NumPadView
	private int timeoutNumPad;
	
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set while the base class runs its
		// onCreate.
		layoutId = R.layout.activity_media;
		super.onCreate(savedInstanceState);
		mediaFunction = (BlockfunctionMedia) getBaseFunction();	
		
		// Without a function no views are looked up and no listeners are set.
		if (mediaFunction != null) {
			prepareUI();
		}
		
	}

	private void prepareUI() {
		muteButton = (CustomButton) findViewById(R.id.media_mute_button);
		offButton = (CustomButton) findViewById(R.id.media_power_button);
		tPadButton = (CustomButton) findViewById(R.id.media_crosspad_button);
		numPadButton = (CustomButton) findViewById(R.id.media_numpad_button);
		

		muteButton.showActivityIconOnly(R.drawable.media_button_mute, R.drawable.media_button_mute_pressed, true);
		offButton.showActivityIconOnly(R.drawable.media_button_off, R.drawable.media_button_off_pressed, true);
        tPadButton.showActivityIconOnly(R.drawable.media_button_tpad, R.drawable.media_button_tpad_active, true);
		numPadButton.showActivityIconOnly(R.drawable.media_button_numpad, R.drawable.media_button_numpad_active, true);

		muteButton.setOnTouchListener(this);
		offButton.setOnTouchListener(this);
		tPadButton.setOnClickListener(this);
		numPadButton.setOnClickListener(this);


		sources= (Gallery) findViewById(R.id.media_sources);
		sources.setOnItemClickListener(this);
		sourceList = new ArrayList<TextView>();
		// Gallery order follows the iteration order of the modes map as implemented by
		// BlockfunctionMedia.
		for (Map.Entry<Integer, String> entry: mediaFunction.modes.entrySet()) {
			initTimeLineSelectorGalleryEntry(entry.getValue(), entry.getKey());
		}
		sourceAdapter = new MediaSourceAdapter(this);
		sources.setAdapter(sourceAdapter);

		detailContainer = (RelativeLayout) findViewById(R.id.media_detail_container);

        // Only favPad == 1 starts on the numpad; any other value shows the T-pad. timeoutNumPad is
        // still 0 here unless a timeout state has already arrived.
        if (mediaFunction.favPad == 1) {
            //by the favPad==1 initial NumPadView for usage
            numPadButton.setActive(true);
            tPadButton.setActive(false);

            numPadView = new NumPadView(this, mediaFunction,timeoutNumPad);
            detailContainer.addView(numPadView);
        } else {
            numPadButton.setActive(false);
            tPadButton.setActive(true);
            detailContainer.addView(new TPadView(this, mediaFunction));
        }
	}
	
	

	@Override
	protected void init() {
		actionUUID = mediaFunction.uuidAction;
		stateUUIDs.add(actionUUID);
		stateUUIDs.add(mediaFunction.uuidCurrMode);
        stateUUIDs.add(mediaFunction.uuidTimeout);
	}
	
	private void initTimeLineSelectorGalleryEntry(String entryName, int entryTag){
		TextView sourceEntry = new TextView (this);
		sourceEntry.setTag(entryTag);
		sourceEntry.setText(entryName);
		sourceEntry.setTextSize(25);
		sourceEntry.setTextColor(getResources().getColor(R.color.white));
		sourceEntry.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		sourceEntry.setClickable(true);
		sourceList.add(sourceEntry);
	}

	@Override
	public void onStateChanged(Map<String, StateValue> states) {
		Number val;
		StateValue stateValue;
		
		for (Map.Entry<String, StateValue> pair : states.entrySet())
		{
			stateValue = pair.getValue();
			
			// Action and state entries are skipped; only current-mode and timeout entries change
			// the screen.
			if (!pair.getKey().equals(mediaFunction.uuidAction) && !pair.getKey().equals(mediaFunction.uuidState)) {
				if(pair.getKey().equals(mediaFunction.uuidCurrMode)) {
					val = stateValue.value;

					setSourceActive(val.intValue());
				} else if(pair.getKey().equals(mediaFunction.uuidTimeout)){
                    val= stateValue.value;
                    timeoutNumPad = val.intValue();
                    // If the T-pad is shown, the value is only cached, and onClick passes it to
                    // the next NumPadView it creates.
                    if (numPadButton.isActive() && numPadView!=null) {
                        numPadView.setTimeoutNumPad(timeoutNumPad);
                    }
                }
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		// A click on the pad that is already active does nothing, so the current view and its
		// input are kept.
		if(v.equals(numPadButton)){
			if(!numPadButton.isActive()){
				numPadButton.setActive(true);
				tPadButton.setActive(false);
				detailContainer.removeAllViews();

                numPadView = new NumPadView(this, mediaFunction,timeoutNumPad);
                detailContainer.addView(numPadView);
			}
		} else if (v.equals(tPadButton)) {
			if(!tPadButton.isActive()) {
				tPadButton.setActive(true);
				numPadButton.setActive(false);
				detailContainer.removeAllViews();
                // Cleared so later timeout updates are not sent to a detached numpad.
                numPadView = null;
				detailContainer.addView(new TPadView(this, mediaFunction));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		TextView currSource = sourceList.get(position);
		// The tag is the mode key, e.g. tag 3 gives the command "mode/3".
		mediaFunction.sendCommand("mode/" + currSource.getTag());
	}

	private void setSourceActive(int sourceId){
		// Runs on the UI thread because it changes the adapter and the Gallery selection. If no
		// entry carries sourceId, nothing changes.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				for (int i = 0; i < sourceList.size(); i++) {
					TextView tmp = sourceList.get(i);					
					
					int tmpId = (Integer) tmp.getTag();
					
					if (tmpId == sourceId) { 
						currSourceName = (String) tmp.getText();
						sourceAdapter.setSelectedIndex(i);
						sources.setSelection(i);
						break;
					}
				}
			}
		});
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning true consumes every event, so these buttons never reach their click handling.
		// The command goes out on press, and the pressed look is cleared 300 ms after release or
		// cancel so it stays visible briefly.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (view.equals(muteButton)) {
				muteButton.setActive(true);
				mediaFunction.sendCommand("mute");
			} else if (view.equals(offButton)) {
				offButton.setActive(true);
				mediaFunction.sendCommand("power");
			}

			handler.sendEmptyMessageDelayed(0, 200);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeMessages(0);

			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (view.equals(muteButton)) {
						muteButton.setActive(false);
					} else if (view.equals(offButton)) {
						offButton.setActive(false);
					}
				}
			}, 300);

			break;

		default:
			break;
		}

		return true;
	}
	
	
	
	/**
	 * Builds a new TextView for every getView call without reusing convertView. The selected
	 * position is drawn at 35 sp in green, the others at 25 sp in white. selectedIdx starts at 0,
	 * so the first entry looks selected until a mode state arrives.
	 */
	public class MediaSourceAdapter extends BaseAdapter {
	    private Context cont;
	    int GalItemBg;
	    private int selectedIdx;

	    public MediaSourceAdapter(Context context) {
	         cont = context;
	         // Reads the resource ID of the first GalleryTheme attribute, then recycles the
	         // TypedArray as the API requires.
	         TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
	         GalItemBg = typArray.getResourceId(0, 0);
	          typArray.recycle();
	    }

	    public int getCount() {
	        return sourceList.size();
	    }

	    public Object getItem(int position) {
	        // The item is the position itself; texts come from sourceList.
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	boolean isSelected = false;
	    	
	    	if (position == selectedIdx) {
	    		isSelected = true;
	    	}
	    	
	        TextView txtView = new TextView(cont);
	        
	        if(sourceList.size()>0){
	            txtView.setText(sourceList.get(position).getText());
	        }

			float density = App.getContext().getResources().getDisplayMetrics().density;
	        // 30 dp converted to pixels, e.g. density 2.0 gives 60 px padding on each side.
	        int paddingDp = (int) (30 * density);

	        txtView.setPadding(paddingDp, 0, paddingDp, 0);
	        
	        android.widget.Gallery.LayoutParams params = new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txtView.setLayoutParams(params);
            
            if (isSelected) {
            	txtView.setTextSize(35.0f);
                txtView.setTextColor(getResources().getColor(R.color.green));
            } else {
           		txtView.setTextSize(25.0f);
                txtView.setTextColor(getResources().getColor(R.color.white));
            }
            
	        return txtView;
	    }

	    public void setSelectedIndex(int index) {
	    	selectedIdx = index;
	    	
	    	// Triggers getView again for the visible items so the highlight moves.
	    	notifyDataSetChanged();
	    }
	}	

}
