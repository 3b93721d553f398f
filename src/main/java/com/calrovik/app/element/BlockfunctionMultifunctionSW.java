/*
 * Models a multi function switch block whose single state UUID comes from the "UUIDstate" entry.
 * It keeps a flag telling whether it was created as a stairway switch and renders as a simple
 * cell.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.view.BFCellMultifunctionSW;

import org.xml.sax.Attributes;

public class BlockfunctionMultifunctionSW extends Blockfunction {
    private static final long serialVersionUID = 4386960788792871058L;
    /**
     * Fixed at construction from isStairwaySwitch; nothing here changes it.
     */
    public boolean isStairway;

    // Constructor for a blockfunction of the multi function switch type
    protected BlockfunctionMultifunctionSW(String name, String aUuid, BlockfunctionType bfType, boolean isStairwaySwitch) {
        super(name, aUuid, bfType);

        functionCellClass = BFCellMultifunctionSW.class;
        isStairway = isStairwaySwitch;
    }

    @Override
    public void setBlockfunctionState(String stateIdentifier, Attributes attributes) {
        // The identifier is "UUIDstate", not "State" as in the push button; other identifiers go
        // to the superclass.
        if (stateIdentifier.equals("UUIDstate"))
            uuidState = attributes.getValue("UUID");
        else
            super.setBlockfunctionState(stateIdentifier, attributes);
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Simple;
    }
}
