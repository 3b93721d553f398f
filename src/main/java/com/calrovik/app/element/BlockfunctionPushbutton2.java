/*
 * A push button variant that sets the same cell class and applies the same statistics check as its
 * parent, so it acts like BlockfunctionPushbutton for the same inputs.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.StatisticActivity;
import com.calrovik.app.ui.view.BFCellPushbutton;

public class BlockfunctionPushbutton2 extends BlockfunctionPushbutton {
    private static final long serialVersionUID = -6243588413353532509L;

    protected BlockfunctionPushbutton2(String name, String aUuid, BlockfunctionType bfType, int statValue) {
        super(name, aUuid, bfType, statValue);

        functionCellClass = BFCellPushbutton.class;

        if (statValue > 0) {
            detailActivityClass = StatisticActivity.class;
        }
    }
}
