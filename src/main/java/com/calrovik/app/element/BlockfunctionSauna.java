/*
 * Holds the UUIDs of a sauna block function's states, filled in while structure data is parsed.
 * setBlockfunctionState compares each incoming state element name with the identifier constants
 * and stores that element's UUID attribute in the matching public field. Names it does not know
 * are passed on to Blockfunction. The constructor picks the cell view and detail activity that
 * show this function and sets a minimum version of 4.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.BFSaunaActivity;
import com.calrovik.app.ui.view.BFCellSauna;

import org.xml.sax.Attributes;

/**
 * @brief: Sauna block function data container class.
 */
public class BlockfunctionSauna extends Blockfunction {

    /**
     * Element names compared, case-sensitively, in setBlockfunctionState; each maps to the uuid
     * field of similar name below.
     */
    public static final String UUIDIdentifierStatePower = "StatePower";
    public static final String UUIDIdentifierStateTemp = "StateTemp";
    /**
     * The element name is "StateTarget", and its value is stored in uuidStateTargetTemp.
     */
    public static final String UUIDIdentifierStateTargetTemp = "StateTarget";
    public static final String UUIDIdentifierStateBench = "StateBench";
    public static final String UUIDIdentifierStateDry = "StateDry";
    public static final String UUIDIdentifierStateFan = "StateFan";
    public static final String UUIDIdentifierStateDoor = "StateDoor";
    public static final String UUIDIdentifierStatePresence = "StatePresence";
    public static final String UUIDIdentifierStateError = "StateError";
    public static final String UUIDIdentifierStateTimer = "StateTimer";
    public static final String UUIDIdentifierStateActive = "StateActive";

    private static final long serialVersionUID = -294792789160235251L;
    /**
     * Each field stays null until its state element is parsed. It also ends up null when that
     * element has no UUID attribute, since SAX getValue returns null for an absent attribute.
     */
    public String uuidStatePower;
    public String uuidStateTemp;
    public String uuidStateTargetTemp;
    public String uuidStateBench;
    public String uuidStateDry;
    public String uuidStateFan;
    public String uuidStateDoor;
    public String uuidStatePresence;
    public String uuidStateError;
    public String uuidStateTimer;
    public String uuidStateActive;

    protected BlockfunctionSauna(String name, String auuid, BlockfunctionType bfType) {
        super(name, auuid, bfType);
        this.functionCellClass = BFCellSauna.class;
        this.detailActivityClass = BFSaunaActivity.class;
        // Assigned after super, so it overrides whatever the base constructor set;
        // BlockfunctionSaunaVapor keeps this 4 because it does not assign it again.
        this.MIN_VERSION = 4f;
    }

    @Override
    public void setBlockfunctionState(String stateIdentifier, Attributes attrs) {

        // A null stateIdentifier throws here. A repeated element overwrites the earlier UUID, so
        // the last one parsed wins.
        if (stateIdentifier.equals(UUIDIdentifierStatePower)) {
            uuidStatePower = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateTemp)) {
            uuidStateTemp = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateBench)) {
            uuidStateBench = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateDry)) {
            uuidStateDry = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateFan)) {
            uuidStateFan = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateDoor)) {
            uuidStateDoor = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStatePresence)) {
            uuidStatePresence = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateError)) {
            uuidStateError = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateTimer)) {
            uuidStateTimer = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateTargetTemp)) {
            uuidStateTargetTemp = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateActive)) {
            this.uuidStateActive = attrs.getValue("UUID");
        } else {
            // Only identifiers matching none of the eleven constants reach the base class, so a
            // subclass that checks its own names first and then calls this method gets sauna
            // handling and then base handling, in that order.
            super.setBlockfunctionState(stateIdentifier, attrs);
        }
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Overview;
    }

}
