/*
 * Models a push button block with one state UUID read from the "State" entry, shown as a simple
 * push button cell. A statistics detail screen is attached only when the statistics value passed
 * in is positive.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.StatisticActivity;
import com.calrovik.app.ui.view.BFCellPushbutton;

import org.xml.sax.Attributes;

public class BlockfunctionPushbutton extends Blockfunction {
    private static final long serialVersionUID = 8686442184731543356L;

    // Calling the super constructor
    protected BlockfunctionPushbutton(String name, String aUuid, BlockfunctionType bfType, int statValue) {
        super(name, aUuid, bfType);

        functionCellClass = BFCellPushbutton.class;

        // statValue will be greater then 0, if statistic elements exist
        if (statValue > 0) {
            // With 0 or a negative value, detailActivityClass is not assigned here.
            detailActivityClass = StatisticActivity.class;
        }
    }

    @Override
    public void setBlockfunctionState(String stateIdentifier, Attributes attributes) {
        // identifier "State"
        if (stateIdentifier.equals("State"))
            uuidState = attributes.getValue("UUID");
        else
            super.setBlockfunctionState(stateIdentifier, attributes);
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Simple;
    }
}
