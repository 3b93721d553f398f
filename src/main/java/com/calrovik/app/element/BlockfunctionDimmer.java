/*
 * Describes a dimmer whose range is either fixed at 0..100 in steps of 1 or fed live from the
 * controller. Parsing fills the position, step, min and max state UUIDs. register then builds the
 * subscription list in init and hands it to the state dispatcher, and onStateChanged copies
 * incoming min, max and step into the fields the getters expose. unregister removes the same list.
 */
package com.calrovik.app.element;

import android.content.Context;
import android.content.Intent;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.LoxLog;
import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.state.StateDispatcherListener;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.BFDimmerActivity;
import com.calrovik.app.ui.view.BFDimmerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class BlockfunctionDimmer extends Blockfunction implements StateDispatcherListener {

    private static final long serialVersionUID = 74156765046873731L;
    public static String OutputIndexIdentifier = "OUTPUT";
    public String uuidStateStep;
    public String uuidStateMin;
    public String uuidStateMax;
    public String uuidStatePos;

    private double min = 0.0d;
    private double max = 100.0d;
    private double incr = 1.0d;
    /**
     * Holds the UUIDs subscribed with the dispatcher, filled by init and passed to unregister as
     * they stand.
     */
    protected List<String> stateUUIDs;

    protected BlockfunctionDimmer(String name, String uuidAction, BlockfunctionType type, int strName) {
        super(name, uuidAction, type);

        this.functionCellClass = BFDimmerView.class;
        this.detailActivityClass = BFDimmerActivity.class;
        stateUUIDs = new ArrayList<>();
    }

    @Override
    public Intent getActivityIntent(Context context) {
        Intent intent = super.getActivityIntent(context);

        String uuid = uuidAction;
        int outputIndex = 0;
        // For "abc/AI3" the UUID extra is "abc" and OUTPUT is 3; without a slash the whole action
        // UUID is sent with output 0.
        if(uuid.contains("/")){
            String[] parts = uuid.split("/");
            uuid = parts[0];
            parts[1] = parts[1].replace("AI", "");
            if(parts[1].length() > 0)
                outputIndex = Integer.parseInt(parts[1]);;
        }
        intent.putExtra("UUID", uuid);
        intent.putExtra(OutputIndexIdentifier, outputIndex);
        return intent;
    }

    @Override
    public void setBlockfunctionState(String elementName, Attributes attributes) {

        // Only these four names are recorded; any other state element is dropped here.
        if(elementName.equals("StatePos")){
            this.uuidStatePos = attributes.getValue("UUID");
        } else if(elementName.equals("StateStep")){
            this.uuidStateStep = attributes.getValue("UUID");
        } else if(elementName.equals("StateMin")){
            this.uuidStateMin = attributes.getValue("UUID");
        } else if(elementName.equals("StateMax")){
            this.uuidStateMax = attributes.getValue("UUID");
        }
    }

    /**
     * Pattern "0" rounds to a whole number with DecimalFormat's default half-even rounding, so
     * 42.6 gives "43%" and 42.5 gives "42%".
     */
    public static String getUserFriendlyString(double value){
        String pattern = "0";

        DecimalFormat decimalFormat = new DecimalFormat(pattern);

        return decimalFormat.format(value)+"%";
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Overview;
    }


    /**
     * Must run after parsing has set the state UUIDs, because init reads them. With no dispatcher
     * yet, nothing is subscribed and the range stays at 0..100.
     */
    public void register(){
        if(BackgroundManager.getManager().getStateDispatcher() != null) {
            init();
            BackgroundManager.getManager().getStateDispatcher().register(this, stateUUIDs);
        }
    }

    public void unregister(){
        if(BackgroundManager.getManager().getStateDispatcher() != null) {
            BackgroundManager.getManager().getStateDispatcher().unregister(this, stateUUIDs);
        }
    }



    /**
     * Without min/max states the range stays 0..100 with step 1. With them, the getters return
     * Double.MAX_VALUE until onStateChanged delivers real values; the step stays 1 when there is no
     * step state.
     */
    private void init(){
        if(uuidStateMin != null && uuidStateMax != null){
            min = Double.MAX_VALUE;
            max = Double.MAX_VALUE;
            stateUUIDs.add(uuidStateMin);
            stateUUIDs.add(uuidStateMax);
            if(uuidStateStep != null){
                incr = Double.MAX_VALUE;
                stateUUIDs.add(uuidStateStep);
            }
        }
        // The action and position UUIDs are subscribed in every case, although onStateChanged
        // reads only min, max and step.
        stateUUIDs.add(uuidAction);
        stateUUIDs.add(uuidStatePos);
    }

    public double getMin(){
        return min;
    }

    public double getMax(){
        return max;
    }

    public double getIncr(){
        return incr;
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {


        LoxLog.e(this, "got update for dimmer");
        // Each bound is taken only when its UUID is in the update, so a partial update keeps the
        // other values.
        if(states.containsKey(uuidStateMin)){
            min = states.get(uuidStateMin).value.doubleValue();
        }
        if(states.containsKey(uuidStateMax)){
            max = states.get(uuidStateMax).value.doubleValue();
        }
        if(states.containsKey(uuidStateStep)){
            incr = states.get(uuidStateStep).value.doubleValue();
        }
    }


}
