/*
 * Tracker function that reuses the text state list cell but opens its own detail activity. It
 * overrides no parsing method, so state and element handling stay as Blockfunction defines them,
 * and it always reports the Overview display type.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.BFTrackerActivity;
import com.calrovik.app.ui.view.BFCellTextState;

/**
 * @brief: Tracker block function, shown with a text state cell.
 */
public class BlockfunctionTracker extends Blockfunction {

    private static final long serialVersionUID = -8839242455325894303L;

    public BlockfunctionTracker(String name, String auuid, BlockfunctionType bfType) {
        super(name, auuid, bfType);
        this.functionCellClass = BFCellTextState.class;
        this.detailActivityClass = BFTrackerActivity.class;
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Overview;
    }

}
