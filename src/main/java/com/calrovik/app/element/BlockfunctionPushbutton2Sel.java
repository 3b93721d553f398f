/*
 * Models a selection block stepped by push buttons. Parsing stores the UUIDs of the current
 * selection and of the min, max and step states, and reads fixed Min, Max and Step numbers from
 * the block's attributes. Unmatched state identifiers go to the superclass.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.StatisticActivity;
import com.calrovik.app.ui.view.BFCellPushbutton2Sel;

import org.xml.sax.Attributes;

public class BlockfunctionPushbutton2Sel extends Blockfunction {
    private static final String UUIDIdentifierCurrentSelection = "State";
    private static final String UUIDIdentifierStateMin = "StateMin";
    private static final String UUIDIdentifierStateMax = "StateMax";
    private static final String UUIDIdentifierStateStep = "StateStep";
    private static final long serialVersionUID = 8502181089522289768L;
    public String uuidStateMin;
    public String uuidStateMax;
    public String uuidStateStep;
    /**
     * Numeric range values from the attributes; each stays 0.0 until its attribute is seen, and a
     * later call without that attribute keeps the old value.
     */
    public double min;
    public double max;
    public double step;

    protected BlockfunctionPushbutton2Sel(String name, String aUuid, BlockfunctionType bfType, int statValue) {
        super(name, aUuid, bfType);

        functionCellClass = BFCellPushbutton2Sel.class;

        // A statistics detail screen is attached only for a positive value.
        if (statValue > 0) {
            detailActivityClass = StatisticActivity.class;
        }
    }

    @Override
    public void setBlockfunctionState(String stateIdentifier, Attributes attributes) {
        if (stateIdentifier.equals(UUIDIdentifierCurrentSelection)) {
            // The current selection is stored in the inherited uuidState.
            uuidState = attributes.getValue("UUID");
        } else if (stateIdentifier.equals(UUIDIdentifierStateMin)) {
            uuidStateMin = attributes.getValue("UUID");
        } else if (stateIdentifier.equals(UUIDIdentifierStateMax)) {
            uuidStateMax = attributes.getValue("UUID");
        } else if (stateIdentifier.equals(UUIDIdentifierStateStep)) {
            uuidStateStep = attributes.getValue("UUID");
        } else {
            super.setBlockfunctionState(stateIdentifier, attributes);
        }
    }

    @Override
    public void processAdditionalAttributes(Attributes attributes) {
        // getting the values for min,max and step
        String sMin = attributes.getValue("Min");
        String sMax = attributes.getValue("Max");
        String sStep = attributes.getValue("Step");
        // transform it into numbers
        if(sMin != null) {
            // Double.parseDouble throws NumberFormatException on a non-numeric value such as
            // "1,5", while "1.5" gives 1.5.
            min = Double.parseDouble(sMin);
        }
        if(sMax != null) {
            max = Double.parseDouble(sMax);
        }
        if(sStep != null) {
            step = Double.parseDouble(sStep);
        }
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Simple;
    }
}
