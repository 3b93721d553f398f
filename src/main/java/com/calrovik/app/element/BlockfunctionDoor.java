/*
 * Describes a door or gate function. Parsing records the UUIDs of its position and active states
 * and picks the animation style used by the door view, and the constructor fixes the cell and
 * detail screen classes.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.BFDoorActivity;
import com.calrovik.app.ui.view.BFCellDoor;
import com.calrovik.app.ui.view.BFDoorView;

import org.xml.sax.Attributes;

public class BlockfunctionDoor extends Blockfunction {

    private static final long serialVersionUID = -8006132449692321569L;
    public BFDoorView.AnimationType animType;

    private static final String UUIDIdentifierStatePos = "StatePos";
    private static final String UUIDIdentifierStateActive = "StateActive";
    public String uuidStatePos;
    public String uuidStateActive;

    protected BlockfunctionDoor(String name, String uuidAction, BlockfunctionType type) {
        super(name, uuidAction, type);

        this.functionCellClass = BFCellDoor.class;
        this.detailActivityClass = BFDoorActivity.class;
    }

    @Override
    public void setBlockfunctionState(String elementName, Attributes attributes) {

        // State names other than these two go to the superclass.
        if(elementName.equals(UUIDIdentifierStatePos)){
            this.uuidStatePos = attributes.getValue("UUID");
        } else if(elementName.equals(UUIDIdentifierStateActive)){
            this.uuidStateActive = attributes.getValue("UUID");
        } else {
            super.setBlockfunctionState(elementName, attributes);
        }
    }

    @Override
    public void processAdditionalAttributes(Attributes attributes) {

        // A missing or empty Animation attribute means Normal. Any other value must be an integer,
        // which AnimationType.get maps to a style; text that is not a number throws
        // NumberFormatException.
        String anim = attributes.getValue("Animation");
        if(anim == null || anim.equals("")){
            animType = BFDoorView.AnimationType.Normal;
        } else {
           animType = BFDoorView.AnimationType.get(Integer.parseInt(anim));
        }

    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Overview;
    }
}
