/*
 * Models an RGB light scene block. Parsing callbacks store the state UUIDs of the red, green, blue
 * and scene channels and collect a sorted map of scene numbers to names. Other identifiers are
 * passed to the superclass. A color picker child for the current color is created once in the
 * constructor and handed out by getColorPicker. It counts as one subelement in addition to one per
 * scene.
 */
package com.calrovik.app.element;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.view.BFLightsceneRGBView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

public class BlockfunctionLightSceneRGB extends Blockfunction {
    private static final long serialVersionUID = 1171142689540287432L;
    private static final String UUIDIdentifierRed = "StateRed";
    private static final String UUIDIdentifierGreen = "StateGreen";
    private static final String UUIDIdentifierBlue = "StateBlue";
    private static final String UUIDIdentifierScene = "StateScene";
    private TreeMap<Integer, String> scenes;
    /**
     * Child element for the current color; it is created once per scene block and never replaced.
     */
    private BlockfunctionColorPicker mColorPickerBF;

    public String uuidStateRed;
    public String uuidStateGreen;
    public String uuidStateBlue;
    public String uuidStateScene;

    public BlockfunctionLightSceneRGB(String name, String newActionUUID, BlockfunctionType blockfuncType) {
        super(name, newActionUUID, blockfuncType);

        functionCellClass = BFLightsceneRGBView.class;

        scenes = new TreeMap<>();

        // Color picker for the current color of this light scene
        mColorPickerBF = new BlockfunctionColorPicker(App.getStringResource(R.string.IDS_APPSTRING_COLOR_PICKER_CURRENT), newActionUUID + "/AI", BlockfunctionType.ColorPicker);
        // The picker's state UUID is this block's action UUID, and its password flag, category and
        // room are copied at construction time.
        mColorPickerBF.uuidState = this.uuidAction;
        mColorPickerBF.requiresPw = this.requiresPw;
        mColorPickerBF.category = this.category;
        mColorPickerBF.room = this.room;
    }

    @Override
    public void setBlockfunctionState(String stateIdentifier, Attributes attributes) {
        if (stateIdentifier.equals(UUIDIdentifierScene)) {
            uuidStateScene = attributes.getValue("UUID");
        } else if (stateIdentifier.equals(UUIDIdentifierRed)) {
            uuidStateRed = attributes.getValue("UUID");
        } else if (stateIdentifier.equals(UUIDIdentifierGreen)) {
            uuidStateGreen = attributes.getValue("UUID");
        } else if (stateIdentifier.equals(UUIDIdentifierBlue)) {
            uuidStateBlue = attributes.getValue("UUID");
        } else {
            super.setBlockfunctionState(stateIdentifier, attributes);
        }
    }

    @Override
    public void setBlockfunctionElement(String elementIdentifier, Attributes attributes) {
        if (elementIdentifier.equals("Scene")) {
            // A repeated scene number replaces the earlier name; a missing or non-numeric "nr"
            // makes Integer.parseInt throw.
            scenes.put(Integer.parseInt(attributes.getValue("nr")), attributes.getValue("name"));
        } else {
            super.setBlockfunctionElement(elementIdentifier, attributes);
        }
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Inline;
    }

    @Override
    public int getSubelementsCount() {
        // One for the color picker plus one per scene, e.g. 4 scenes give 5.
        return 1 + scenes.size();
    }

    public BlockfunctionColorPicker getColorPicker() {
        return mColorPickerBF;
    }

    /**
     * Returns the lowest scene number whose name equals scene, or -1 when none does; scene must
     * not be null.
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
     * A new list of scene names in ascending number order.
     */
    public List<String> getScenes() {
        return new ArrayList<>(scenes.values());
    }
}
