/*
 * Lists the room controller's adjustable temperatures in two groups: absolute ones as buttons and
 * relative ones as cells with a heating and a cooling sub-line. Every view is tagged with its
 * temperature id, which links incoming state values, display updates and clicks. onStateChanged
 * turns state UUIDs into ids via tempUUIDS, stores the floats in temps and redraws every stored
 * entry; relative entries also need both comfort temperatures before they show their derived
 * values. A click opens the temperature editor with the id, its last value and the action UUID.
 */
package com.calrovik.app.ui.IRoomCtrl;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.enumeration.IrcTemperature;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.BFBaseActivity;
import com.calrovik.app.ui.view.CustomButton;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BFIRoomCtrlTempsOverviewActivity
        extends BFBaseActivity
        implements View.OnClickListener {
    BlockfunctionIRoomcontroller mFunction;

    /**
     * Keyed by temperature id and holding the last value received for each; it starts empty, so
     * ids with no state yet have no entry.
     */
    private ConcurrentHashMap<Integer, Float> temps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //set the layout
        layoutId = R.layout.irc_temp_sel;

        super.onCreate(savedInstanceState);

        //set the correct title
        setTitle(R.string.IDS_APPSTRING_SETTINGS);

        mFunction = (BlockfunctionIRoomcontroller) getBaseFunction();

        // The first child of mBaseContainer is the layout root searched for both group containers
        // and, later, for tagged entries.
        LinearLayout container = (LinearLayout) mBaseContainer.getChildAt(0);
        //get container of modifiable absolute temperatures
        LinearLayout groupContainer = (LinearLayout) container.findViewById(R.id.tempsov_cont_abstemps);
        //fill abs. temperatures
        fillTempGroup(IrcTemperature.getModifiableTemperatures(true), groupContainer, false);

        //get container of relative temperatures
        LinearLayout groupContainer1 = (LinearLayout) container.findViewById(R.id.tempsov_cont_reltemps);
        //fill relative temperatures
        fillTempGroup(IrcTemperature.getModifiableTemperatures(false), groupContainer1, true);
        // Gives the cooling line of the last relative entry the bottom background, so the group
        // ends with a closing cell edge.
        groupContainer1.getChildAt(groupContainer1.getChildCount() - 1).findViewWithTag("coolingLine").setBackgroundResource(R.drawable.cell_inline_sub_bg_bottom);

        //initialize hash map with temperature values
        temps = new ConcurrentHashMap<Integer, Float>(IrcTemperature.values().length);
    }

    /**
     * The parameter temps shadows the field and is the list to display; with hasModeInfo true each
     * temperature becomes a clickable cell with heating and cooling sub-lines, otherwise a button.
     */
    private void fillTempGroup(List<IrcTemperature> temps, LinearLayout container, Boolean hasModeInfo) {
        //iterate over temperatures and create all linear layouts
        for (int i = 0; i < temps.size(); i++) {
            if (hasModeInfo) {
                //inflate layout from XML
                View tmpEntry = LayoutInflater.from(container.getContext()).inflate(R.layout.blockfunction_inline_cell, null);
                // Because findViewWithTag tests a parent before its children, updateControls finds
                // this root rather than the title cell, which carries the same id for onClick.
                tmpEntry.setTag(temps.get(i).id);

                String tmp = App.getStringResource(temps.get(i).stringId) + " >";
                ((TextView) tmpEntry.findViewById(R.id.bf_title)).setText(tmp);
                View tmpCell = tmpEntry.findViewById(R.id.bf_title_cell);
                tmpCell.setBackgroundResource(R.drawable.cell_bg_corners);
                tmpCell.setClickable(true);
                tmpCell.setOnClickListener(this);
                tmpCell.setTag(temps.get(i).id);

                LinearLayout llTemp = (LinearLayout) tmpEntry.findViewById(R.id.bf_container);
                View tmpSubEntry = LayoutInflater.from(container.getContext()).inflate(R.layout.blockfunction_inline_line, null);
                LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pa.topMargin = UIHelper.getPixels(1);
                tmpSubEntry.setLayoutParams(pa);
                // These tags are how updateRelativeTempEntry and onCreate locate the two
                // sub-lines; only the heating line gets the UIHelper.getPixels(1) top margin.
                tmpSubEntry.setTag("heatingLine");
                llTemp.addView(tmpSubEntry);

                tmpSubEntry = LayoutInflater.from(container.getContext()).inflate(R.layout.blockfunction_inline_line, null);
                tmpSubEntry.setTag("coolingLine");
                llTemp.addView(tmpSubEntry);

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.topMargin = UIHelper.getPixels(1);
                tmpEntry.setLayoutParams(p);
                container.addView(tmpEntry);
            } else {
                // ManualTemp gets no button, so when it is last in the list the bottom background
                // moves to the entry before it: with four temperatures ending in ManualTemp, index
                // 2 is the Bottom one.
                if (temps.get(i) != IrcTemperature.ManualTemp) {
                    CustomButton btn = new CustomButton(this);
                    if(temps.get(temps.size()-1) == IrcTemperature.ManualTemp){
                        btn.setBackgroundType(i == temps.size() - 2 ? UIDefinitions.BackgroundType.Bottom : UIDefinitions.BackgroundType.Plain);
                    } else {
                        btn.setBackgroundType(i == temps.size() - 1 ? UIDefinitions.BackgroundType.Bottom : UIDefinitions.BackgroundType.Plain);
                    }
                    String tmp = App.getStringResource(temps.get(i).stringId) + " >";
                    btn.showHorizontalWithLabel(tmp, null);
                    btn.setTag(temps.get(i).id);
                    btn.setOnClickListener(this);

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.topMargin = UIHelper.getPixels(1);
                    btn.setLayoutParams(p);
                    container.addView(btn);
                }
            }
        }
    }

    @Override
    protected void init() {
        actionUUID = mFunction.uuidAction;
        // tempUUIDS maps each temperature state UUID to a temperature id, and every key is
        // subscribed.
        for (String uuid : mFunction.tempUUIDS.keySet()) {
            stateUUIDs.add(uuid);
        }
    }

    private void updateControls() {
        // Every stored value is redrawn on each state change, not only the ones just received, so
        // relative entries skipped earlier fill in once both comfort values exist.
        for (Map.Entry<Integer, Float> e : temps.entrySet()) {
            int id = e.getKey();
            float val = e.getValue();
            View v = mBaseContainer.getChildAt(0).findViewWithTag(id);
            if (v != null) {
                // Relative cells are found as RelativeLayout roots; any other tagged view is
                // treated as an absolute-temperature button.
                if (v.getClass() == RelativeLayout.class) {
                    updateRelativeTempEntry((RelativeLayout) v, id, val);
                } else {
                    updateAbsoluteTempEntry((CustomButton) v, val);
                }
            }
        }
    }

    private void updateAbsoluteTempEntry(final CustomButton btn, float value) {
        // "%.1f" rounds to one decimal in the default locale, so 21.46 becomes "21.5" followed by
        // tempUnit.
        final String text = String.format("%.1f%s", value, mFunction.tempUnit);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (btn != null)
                    btn.setStateText(text, null);
            }
        });
    }

    private void updateRelativeTempEntry(RelativeLayout container, int id, float value) {
        // Relative entries wait until both comfort values are in temps.
        Float comfHeating = temps.get(IrcTemperature.ComfortTempHeating.id);
        Float comfCooling = temps.get(IrcTemperature.ComfortTempCooling.id);
        if (comfHeating == null || comfCooling == null) {
            return;
        }
        // The block function turns the stored value into a heating and a cooling result, each
        // using the matching comfort value as its base.
        float relHeatingTemp = mFunction.getRelativeTemperature(id, temps.get(id), true, comfHeating);
        float relCoolingTemp = mFunction.getRelativeTemperature(id, temps.get(id), false, comfCooling);

        final String tempVal = String.format("%.1f%s", value, mFunction.tempUnit);
        // Argument 5, the sign, is printed before argument 4, the formatted value: with comfort
        // heating 21.0, id 3 and value 2.0 the parentheses read 21.0 and tempUnit, then " - ",
        // then "2.0" and tempUnit. Heating uses "+" only for id 5, cooling for ids 0 and 5.
        final String heatingText = String.format("%1$s (%2$.1f%3$s %5$s %4$s)", App.getStringResource(R.string.IDS_APPSTRING_TEMP_HEATING), comfHeating, mFunction.tempUnit, tempVal, id == 5 ? "+" : "-");
        final String coolingText = String.format("%1$s (%2$.1f%3$s %5$s %4$s)", App.getStringResource(R.string.IDS_APPSTRING_TEMP_COOLING), comfCooling, mFunction.tempUnit, tempVal, (id == 0 || id == 5) ? "+" : "-");

        final String heatingTemp = String.format("%.1f%s", relHeatingTemp, mFunction.tempUnit);
        final String coolingTemp = String.format("%.1f%s", relCoolingTemp, mFunction.tempUnit);

        // The views are looked up here, outside the posted runnable, which only sets text.
        final TextView tvLabel = (TextView) container.findViewById(R.id.bf_label);
        LinearLayout llTmp = (LinearLayout) container.findViewById(R.id.bf_container);
        RelativeLayout rlLine = (RelativeLayout) llTmp.findViewWithTag("heatingLine");
        final TextView tvHeatingTitle = (TextView) rlLine.findViewById(R.id.bf_inline_line_text);
        final TextView tvHeatingLabel = (TextView) rlLine.findViewById(R.id.bf_inline_line_label);
        rlLine = (RelativeLayout) llTmp.findViewWithTag("coolingLine");
        final TextView tvCoolingTitle = (TextView) rlLine.findViewById(R.id.bf_inline_line_text);
        final TextView tvCoolingLabel = (TextView) rlLine.findViewById(R.id.bf_inline_line_label);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvLabel.setText(tempVal);
                tvHeatingTitle.setText(heatingText);
                tvHeatingLabel.setText(heatingTemp);
                tvCoolingTitle.setText(coolingText);
                tvCoolingLabel.setText(coolingTemp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tags hold temperature ids, so toString and Integer.valueOf recover the number.
        int id = Integer.valueOf(v.getTag().toString());
        Intent i = new Intent(getBaseContext(), BFIRoomCtrlSetTempActivity.class);
        i.putExtra("n", id);
        // This is the last received value for the id, or null if no state for it has arrived yet.
        i.putExtra("value", temps.get(id));
        i.putExtra("UUID", mFunction.uuidAction);
        startActivity(i);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        for (Map.Entry<String, StateValue> state : states.entrySet()) {
            Number val = state.getValue().value;
            // States whose UUID is not a key in tempUUIDS are ignored.
            if (mFunction.tempUUIDS.containsKey(state.getKey())) {
                float value = val.floatValue();
                int id = mFunction.tempUUIDS.get(state.getKey());
                temps.put(id, value);
            }
        }
        updateControls();
    }
}
