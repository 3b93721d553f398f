/*
 * Builds the expanded light controller view. prepareView fills the given container with a tick
 * button per scene, optional all-off and all-on buttons, a cell per output and an optional
 * save-scene cell. Clicks are routed by the tags on these views: they open another function, open
 * the save-scene screen or send a scene command. onStateChanged collects each output value and the
 * reported scene, and updateSelectedScene then moves the active tick. register and unregister are
 * passed on to the output cells so they follow their own states.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.ActionElement;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.BlockfunctionDimmer;
import com.calrovik.app.element.BlockfunctionLightController;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BFLightControllerView extends FunctionCell implements View.OnClickListener {
	
	/**
	 * Scene ids of the "on" and "reset" buttons; updateSelectedScene maps these ids back to those
	 * tags.
	 */
	private static final int SCENE_ALL_ON = 9;
	private static final int SCENE_ALL_OFF = 0;
	private static final String SAVE_SCENE_KEY = "savescene";
	
	private LinearLayout cont;
	private LayoutInflater mInflater;
	private List<CustomButton> mTicks;
	private List<FunctionCell> outputCells;
	
	/**
	 * Starts at -1, meaning no scene is selected, so the first reported scene always differs.
	 */
	int mCurrentScene;
	/**
	 * Latest value per output, written by onStateChanged and read by isOn and isOff.
	 */
	HashMap<ActionElement, Number> mOutputValues;
	private BlockfunctionLightController function;
	
	public BFLightControllerView(View container, BlockfunctionLightController function) {
		super(container, function);
		this.function = function;
	}
	
	@Override
	public void prepareView(LinearLayout container) {
		this.setOrientation(LinearLayout.VERTICAL);
		
		mTicks = new ArrayList<CustomButton>();
		outputCells = new ArrayList<FunctionCell>(function.outputs.size());
		mOutputValues = new HashMap<ActionElement, Number>();
		mCurrentScene = -1;
		
		cont = container;
		mInflater = LayoutInflater.from(getContext());
		
		CustomButton tmpButton = null;
		for (String scene : function.getSceneList()) {
			if (scene == function.getSceneList().get(0)) {
				 tmpButton = createSceneCell(scene, false);
			} else {
				tmpButton = createSceneCell(scene, false);
			}
			// The scene key as text is both the command sent by onClick and the tag
			// updateSelectedScene looks the button up by.
			tmpButton.setTag(String.valueOf(function.getSceneKey(scene)));
			tmpButton.setOnClickListener(this);
			cont.addView(tmpButton);
		}

		if (function.showAllOn_Off()) {
			tmpButton = createSceneCell(App.getStringResource(R.string.IDS_APPSTRING_LIGHT_ALL_OFF), false);
			// The fixed tags "reset" and "on" correspond to SCENE_ALL_OFF and SCENE_ALL_ON.
			tmpButton.setTag("reset");
			tmpButton.setOnClickListener(this);
			cont.addView(tmpButton);
		
			tmpButton = createSceneCell(App.getStringResource(R.string.IDS_APPSTRING_LIGHT_ALL_ON), false);
			tmpButton.setTag("on");
			tmpButton.setOnClickListener(this);
			cont.addView(tmpButton);
		}
		
		View tmpCell = null;
		for (ActionElement output : function.outputs.values()) {
			tmpCell = createOutputCell(output);
			// Only output cells that carry a tag get this click handler; onClick opens a
			// Blockfunction tag as its own function.
			if (tmpCell.getTag() != null) {
				tmpCell.setOnClickListener(this);
			}
			cont.addView(tmpCell);
			// Subscribes to each output's action and state ids so onStateChanged receives their
			// values.
			stateUUIDs.add(output.uuidAction);
			stateUUIDs.add(output.uuidState);
		}
		
		if (function.showSaveScene()) {
			tmpCell = createSimpleCell(App.getStringResource(R.string.IDS_APPSTRING_LIGHT_SAVE_SCENE) + " >");
			tmpCell.setTag(SAVE_SCENE_KEY);
			tmpCell.setOnClickListener(this);
			cont.addView(tmpCell);
		}

		if (getChildCount() > 0) {
			// The last child gets the rounded-corner background, and each child after the first
			// gets a top margin of UIHelper.getPixels(1) to separate the cells.
			cont.getChildAt(cont.getChildCount() - 1).setBackgroundResource(R.drawable.cell_bg_corners);
		}
		
		if (getChildCount() > 0) {
			for (int i = 1; i < cont.getChildCount(); i++) {
				tmpCell = cont.getChildAt(i);
				
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				p.topMargin = UIHelper.getPixels(1);
				tmpCell.setLayoutParams(p);
			}
		}
	}
	
	@Override
	public void init() {
		stateUUIDs.add(function.uuidAction);
		stateUUIDs.add(function.uuidScene);
		actionUUID = function.uuidAction;
	}
	
	@Override
	public void register() {
		super.register();
		
		// Output cells are separate FunctionCells and must be registered on their own to receive
		// their states.
		for (FunctionCell output : outputCells) {
			output.register();
		}
	}
	
	@Override
	public void unregister() {
		super.unregister();
		
		for (FunctionCell output : outputCells) {
			output.unregister();
		}
	}
	
	private CustomButton createSceneCell(String title, boolean needMargin) {
		CustomButton tmpButton = new CustomButton(cont.getContext());
		
		tmpButton.showHorizontalWithActivityIconOnly(-1, R.drawable.imagebutton_tickbutton, R.drawable.imagebutton_tickbutton_pressed);
		tmpButton.setTitleText(title);
		tmpButton.setBackgroundType(UIDefinitions.BackgroundType.Plain);
		if (needMargin) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.topMargin = UIHelper.getPixels(1);
			tmpButton.setLayoutParams(p);
		}
		mTicks.add(tmpButton);
		
		return tmpButton;
	}
	
	private FunctionCell createOutputCell(ActionElement output) {
		int backgroundResId = R.drawable.cell_bg_corners;
		// Each output cell is kept in outputCells so register and unregister can reach it.
		FunctionCell cell = output.createCell(cont, backgroundResId, false);
		outputCells.add(cell);
		return cell;
	}
	
	private LinearLayout createSimpleCell(String title) {
		LinearLayout tmpCell = (LinearLayout) mInflater.inflate(R.layout.function_cell, null);

		TextView tmpCellTitle = (TextView) tmpCell.findViewById(R.id.bf_title);
		tmpCellTitle.setText(title);
		
		return tmpCell;
	}
	
	@Override
	public void onClick(View v) {

		// A tag is a Blockfunction, SAVE_SCENE_KEY or a command string; views without a tag are
		// ignored.
		Object tag = v.getTag();
		if (tag != null) {
			if (tag instanceof Blockfunction) {
				ViewManager.getManager().showFunction((Blockfunction) tag);
			} else {
				String command = (String)tag;
				if (command.equals(SAVE_SCENE_KEY)) {
					ViewManager.getManager().showSaveLightScene(this, function);
				} else {
					// Tapping the selected scene sends "reset" instead; e.g. with scene 3 active,
					// the "3" button turns the scene off.
					function.sendCommand(command.equals(String.valueOf(mCurrentScene)) ? "reset" : command);
				}
			}
		}
	}
	
	/**
	 * Every dimmer must be at its maximum and every other output above zero; with no values
	 * received yet it returns true.
	 */
	private boolean isOn() {
		boolean isOn = true;
		for (Map.Entry<ActionElement, Number> entry : mOutputValues.entrySet()) {
			if (entry.getKey() instanceof BlockfunctionDimmer) {
				isOn &= (entry.getValue().intValue() == ((BlockfunctionDimmer)entry.getKey()).getMax()) ;
			} else {
				isOn &= (entry.getValue().intValue() > 0) ;
			}
		}
		return isOn;
	}

	/**
	 * True only when every known output value is 0, or when none are known yet.
	 */
	private boolean isOff() {
		boolean isOff = true;
		for (Number value : mOutputValues.values()){
			isOff &= (value.intValue() == 0);
		}
		return isOff;
	}
	
	private void updateSelectedScene(int sceneId) {
		if (!(function.getScene(sceneId) != null || sceneId >= 0 || sceneId <= 0)) {
			return;
		}
		// Example: scene 3 is reported again after every light was set to full; isOn is true and 3
		// is not 9, so the tick moves to the "on" button. If neither check applies, nothing
		// changes.
		if (mCurrentScene == sceneId) {
			if (isOn() && (mCurrentScene != SCENE_ALL_ON)) {
				sceneId = SCENE_ALL_ON;
			} else if (isOff() && (mCurrentScene != SCENE_ALL_OFF)) {
				sceneId = SCENE_ALL_OFF;
			} else {
				return;
			}
		}
		
		// The previous id is mapped to its tag to clear the old tick; the null check covers ids
		// without a button, such as the initial -1.
		String command = mCurrentScene == SCENE_ALL_OFF ? "reset" : (mCurrentScene == SCENE_ALL_ON ? "on" : String.valueOf(mCurrentScene));
		CustomButton button = (CustomButton) findViewWithTag(command);
		if(button != null){
			button.setActive(false);
		}
		mCurrentScene = sceneId;
		command = mCurrentScene == SCENE_ALL_OFF ? "reset" : (mCurrentScene == SCENE_ALL_ON ? "on" : String.valueOf(mCurrentScene));
		button = (CustomButton) findViewWithTag(command);
		if(button != null){
			button.setActive(true);
		}
		mCurrentScene = sceneId;
	}
	
	@Override
	public void onStateChanged(Map<String, StateValue> states) {
		StateValue state = null;
		
		for (ActionElement output : function.outputs.values()) {
			state = states.get(output.uuidState);
			if (state != null) {
				mOutputValues.put(output, state.value);
			}
		}
		// If no scene state is present, the view treats the scene as all off.
		if (states.containsKey(function.uuidScene)) {
			updateSelectedScene(states.get(function.uuidScene).value.intValue());
		} else {
			updateSelectedScene(SCENE_ALL_OFF);
		}
	}
}
