/*
 * Models a radio button block. The "State" entry gives the UUID of the selected state, and each
 * "Input" element adds a numbered input name to a sorted map. The number of inputs is limited by
 * the "Inputs" count read in processAdditionalAttributes, which must run first. An optional
 * "AllOff" label is stored under Integer.MAX_VALUE, so it sorts after every numbered input.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.StatisticActivity;
import com.calrovik.app.ui.view.BFCellRadiobutton;

import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

public class BlockfunctionRadiobutton extends Blockfunction {

    private static final long serialVersionUID = -4472013579638337088L;
    public static final String InputIdentifier = "Input";
    private static final String AllOffIdentifier = "AllOff";
    private static final String InputCountIdentifier = "Inputs";

    /**
     * Stays 0 until processAdditionalAttributes runs.
     */
    private int maxInputs;

    public Map<Integer, String> inputs;

    public BlockfunctionRadiobutton(String name, String aUuid, BlockfunctionType bfType, int statValue) {
        super(name, aUuid, bfType);

        functionCellClass = BFCellRadiobutton.class;

        if (statValue > 0) {
            detailActivityClass = StatisticActivity.class;
        }
        inputs = new TreeMap<>();
    }

    @Override
    public void setBlockfunctionState(String stateIdentifier, Attributes attributes) {
        if (stateIdentifier.equals("State"))
            uuidState = attributes.getValue("UUID");
        else
            super.setBlockfunctionState(stateIdentifier, attributes);
    }

    @Override
    public void setBlockfunctionElement(String elementIdentifier, Attributes attributes) {
        if (elementIdentifier.equals(InputIdentifier)) {
            // Accepts an input while the map holds at most maxInputs entries, counting any AllOff
            // entry; e.g. Inputs 3 with no AllOff lets sizes 0 to 3 pass, so four inputs are
            // stored.
            if(inputs.size() <= maxInputs)
                inputs.put(Integer.parseInt(attributes.getValue("nr")), attributes.getValue("name"));
        } else {
            super.setBlockfunctionElement(elementIdentifier, attributes);
        }
    }

    @Override
    public void processAdditionalAttributes(Attributes attributes) {
        String allOffInput = attributes.getValue(AllOffIdentifier);
        // Inputs must be present and numeric, or Integer.parseInt throws NumberFormatException.
        maxInputs = Integer.parseInt(attributes.getValue(InputCountIdentifier));
        // An absent or empty AllOff adds nothing.
        if (allOffInput != null && !allOffInput.equals("")) {
            inputs.put(Integer.MAX_VALUE, allOffInput);
        }
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Inline;
    }

    @Override
    public int getSubelementsCount() {
        // The AllOff entry is counted as a subelement too.
        return inputs.size();
    }
}
