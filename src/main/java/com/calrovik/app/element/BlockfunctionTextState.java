/*
 * Holds the UUID of a text state function's single state, read from the element named "State". The
 * constructor picks the text state cell and detail activity.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.BFTextStateActivity;
import com.calrovik.app.ui.view.BFCellTextState;

import org.xml.sax.Attributes;

/**
 * @brief Data container for a textstate blockfunction.
 */
public class BlockfunctionTextState extends Blockfunction {

    private static final long serialVersionUID = -1686632804505129888L;
    public String uuidTextState;

    protected BlockfunctionTextState(String name, String auuid, BlockfunctionType bfType) {
        super(name, auuid, bfType);
        functionCellClass = BFCellTextState.class;
        detailActivityClass = BFTextStateActivity.class;
    }

    @Override
    public void setBlockfunctionState(String stateIdentifier, Attributes attrs) {

        // Every other identifier is dropped without calling the base implementation, so
        // Blockfunction never sees state elements for this type. A missing UUID attribute leaves
        // the field null.
        if (stateIdentifier.equals("State")) {
            uuidTextState = attrs.getValue("UUID");
        }
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Overview;
    }
}
