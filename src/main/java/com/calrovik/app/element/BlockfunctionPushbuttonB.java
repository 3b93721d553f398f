/*
 * A push button variant that keeps the parent's parsing and statistics handling but always reports
 * its type as PushbuttonB.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.StatisticActivity;
import com.calrovik.app.ui.view.BFCellPushbutton;

public class BlockfunctionPushbuttonB extends BlockfunctionPushbutton {
    private static final long serialVersionUID = -4678973213150359378L;

    protected BlockfunctionPushbuttonB(String name, String aUuid, BlockfunctionType bfType, int statValue) {
        super(name, aUuid, bfType, statValue);

        functionCellClass = BFCellPushbutton.class;

        if (statValue > 0) {
            detailActivityClass = StatisticActivity.class;
        }
    }

    @Override
    public BlockfunctionType getBlockfunctionType() {
        // Ignores the bfType given to the constructor, so this class alone decides its reported
        // type.
        return BlockfunctionType.PushbuttonB;
    }

}
