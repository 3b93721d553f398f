/*
 * A selection block that reuses the min, max and step parsing of BlockfunctionPushbutton2Sel. It
 * swaps in its own cell view and always reports its type as PushbuttonSel.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.StatisticActivity;
import com.calrovik.app.ui.view.BFCellPushbuttonSel;

public class BlockfunctionPushbuttonSel extends BlockfunctionPushbutton2Sel {

    private static final long serialVersionUID = -631546666812716300L;

    protected BlockfunctionPushbuttonSel(String name, String aUuid, BlockfunctionType bfType, int statValue) {
        super(name, aUuid, bfType, statValue);

        functionCellClass = BFCellPushbuttonSel.class;

        if (statValue > 0) {
            detailActivityClass = StatisticActivity.class;
        }
    }

    @Override
    public BlockfunctionType getBlockfunctionType() {
        // Returned regardless of the bfType passed to the constructor.
        return BlockfunctionType.PushbuttonSel;
    }


}
