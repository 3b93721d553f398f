/*
 * Models a light controller block from parsed XML attributes. State and element callbacks fill two
 * sorted maps: scene numbers to scene names, and output numbers to child action elements.
 * Identifiers that are not recognised fall through to the superclass. Each output becomes a
 * switch, dimmer or color picker. Its action UUID is derived from this block's own, and it takes
 * this block's password flag, category and room as they stand when the output is parsed. The view
 * then reads the maps through the count and scene lookup methods.
 */
package com.calrovik.app.element;

import com.calrovik.app.LoxLog;
import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.StatisticActivity;
import com.calrovik.app.ui.view.BFLightControllerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

public class BlockfunctionLightController extends Blockfunction {
    private static final long serialVersionUID = -4472013579638337088L;
    public static final String StateSceneIdentifier = "StateScene";
    public static final String NumberIdentifier = "nr";
    /**
     * UUID of the state that reports the active scene, taken from the "StateScene" entry; it stays
     * null until that entry is parsed.
     */
    public String uuidScene;
    /**
     * Passed unchanged to the constructor of each dimmer output.
     */
    private int statisticValue = 0;
    /**
     * Scene number to scene name, kept in ascending number order; a repeated number replaces the
     * earlier name.
     */
    private TreeMap<Integer, String> scenes;
    /**
     * Output number to child element; only outputs with a UUID, a name other than "-" and a known
     * type end up here.
     */
    public Map<Integer, ActionElement> outputs;

    public BlockfunctionLightController(String name, String aUuid, BlockfunctionType bfType, int statValue) {
        super(name, aUuid, bfType);
        statisticValue = statValue;

        functionCellClass = BFLightControllerView.class;

        if (statValue > 0) {
            // if a value is bigger then 0, statistics are valid, therefor a detail view of the BF can be initialized
            detailActivityClass = StatisticActivity.class;
        }

        scenes = new TreeMap<>();
        outputs = new TreeMap<>();
    }

    @Override
    public void setBlockfunctionState(String stateIdentifier, Attributes attributes) {
        if (stateIdentifier.equals(StateSceneIdentifier)) {
            uuidScene = attributes.getValue("UUID");
        } else if (stateIdentifier.equals("Scene")) {
            setBlockfunctionElement(stateIdentifier, attributes);
        } else if (stateIdentifier.equals("State")) {
            // Requires an integer "nr" attribute; Integer.parseInt throws NumberFormatException
            // when it is missing or not numeric.
            setBlockfunctionOutput(Integer.parseInt(attributes.getValue(NumberIdentifier)), attributes.getValue("name"), attributes.getValue("UUID"), attributes.getValue("type"));
        } else {
            super.setBlockfunctionState(stateIdentifier, attributes);
        }
    }

    @Override
    public void setBlockfunctionElement(String elementIdentifier, Attributes attributes) {
        if (elementIdentifier.equals("Scene")) {
            scenes.put(Integer.parseInt(attributes.getValue(NumberIdentifier)), attributes.getValue("name"));
        } else {
            super.setBlockfunctionElement(elementIdentifier, attributes);
        }
    }


    private void setBlockfunctionOutput(int outputNr, String outputName, String outputUUID, String outputType) {
        // outputs named "-" are not shown
        if ("-".equals(outputName)) {
            return;
        }

        // An output without a state UUID is skipped, and only after that are defaults filled in,
        // so a nameless output 4 is named "4" and a typeless one becomes a "Switch".
        if (outputUUID == null) {
            return;
        } else {
            if (outputName == null) {
                outputName = Integer.toString(outputNr);
            }
            if (outputType == null) {
                outputType = "Switch";
            }
        }

        ActionElement newOutput = null;

        // Each output gets its own action address under this block, e.g. uuidAction "abc" and
        // output 3 give "abc/AI3".
        String blockFuncActionUUIDString = uuidAction + "/AI" + outputNr;

        if (outputType.equals("Switch")) {
            Function switchFunc = new Function();
            switchFunc.setFunctionType(outputType);
            switchFunc.uuidAction = blockFuncActionUUIDString;
            switchFunc.uuidState = outputUUID;
            switchFunc.setElementName(outputName);
            newOutput = switchFunc;

        } else if (outputType.equals("Dimmer")) {
            BlockfunctionDimmer dimmer = new BlockfunctionDimmer(outputName,
                    blockFuncActionUUIDString,
                    BlockfunctionType.Dimmer,
                    statisticValue);
            // The same output UUID is stored as both the position state and the general state of
            // the dimmer.
            dimmer.uuidStatePos = outputUUID;
            dimmer.uuidState = outputUUID;

            newOutput = dimmer;
        } else if (outputType.equals("RGB")) {
            BlockfunctionColorPicker colorPickerBF = new BlockfunctionColorPicker(outputName,
                    blockFuncActionUUIDString,
                    BlockfunctionType.ColorPicker);
            colorPickerBF.uuidState = outputUUID;
            newOutput = colorPickerBF;

        } else if (outputType.equals("Lumitech")) {
            BlockfunctionLumitechColorPicker colorPickerBF = new BlockfunctionLumitechColorPicker(outputName,
                    blockFuncActionUUIDString,
                    BlockfunctionType.ColorPicker);
            colorPickerBF.uuidState = outputUUID;
            newOutput = colorPickerBF;
        } else {
            // Unknown types are only logged; newOutput stays null, so nothing is added to outputs.
            LoxLog.w(this, "Unknown output type in blockfunction Lightcontroller: " + outputType);
        }

        if (newOutput != null) {
            // These values are copied at this moment, so later reassignments on this controller do
            // not reach outputs already created.
            newOutput.requiresPw = this.requiresPw;
            newOutput.category = this.category;
            newOutput.room = this.room;
            // An output number seen twice keeps only the last element.
            outputs.put(outputNr, newOutput);
        }
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.InlineWithoutIndent;
    }


    @Override
    public int getSubelementsCount() {
        int extraButtons = 0;
        if (showAllOn_Off()) {
            extraButtons += 2;
        }

        if (showSaveScene()) {
            extraButtons += 1;
        }

        return scenes.size() + outputs.size() + extraButtons;
    }

    /**
     * The all on/off pair is counted only when there are at least two outputs.
     */
    public boolean showAllOn_Off() {
        return outputs.size() > 1;
    }

    /**
     * The save scene button is counted as soon as one scene exists.
     */
    public boolean showSaveScene() {
        return scenes.size() >= 1;
    }

    public String getScene(int key) {
        return scenes.get(key);
    }

    /**
     * Linear search in ascending scene number that returns the lowest number whose name equals
     * scene, or -1 when none does; scene must not be null.
     */
    public int getSceneKey(String scene) {
        for (Map.Entry<Integer, String> entry : scenes.entrySet()) {
            if (scene.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public int getSceneSize() {
        return scenes.size();
    }

    /**
     * A new list of names in ascending scene number order; changing it does not touch the scenes.
     */
    public List<String> getSceneList() {
        return new ArrayList<>(scenes.values());
    }

    /**
     * Returns the live map, so changes made through it alter the scene count and lookups.
     */
    public TreeMap<Integer, String> getScenes() {
        return this.scenes;

    }
}
