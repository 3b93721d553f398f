package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;

import org.xml.sax.Attributes;

/**
 * The Class for the Hourcounter-Blockfunction.
 */
public class BlockfunctionHourcounter extends Blockfunction {

	/** The unique serial-key for this class. */
	private static final long serialVersionUID = -8006132449692321569L;
	
	/**
	 * UUIDs of the states read in setBlockfunctionState; each stays null until its tag is parsed.
	 */
	public String uuidStateLast, uuidStateTotal, uuidStateRemaining, uuidStateUnit, uuidStateIsOverdue;
	
	/**
	 * This constructor creates a Blockfunction of the type "Hourcounter" belonging to the given
	 * category.
	 *
	 * @param elementName
	 *            The name of the Blockfunction.
	 * @param aUuidAction
	 *            The UUID for action-requests to the Blockfunction by the UUID of the Blockfunction.
	 * @param blockfunctionType
	 *            The Enum-type of the Blockfunction.
	 */
	protected BlockfunctionHourcounter(String elementName, String aUuidAction,
			BlockfunctionType blockfunctionType) {
		super(elementName, aUuidAction, blockfunctionType);
		// List cell shows a text state; the detail view is the hour-counter activity.
		functionCellClass = com.calrovik.app.ui.view.BFCellTextState.class;
		detailActivityClass = com.calrovik.app.ui.BFHourcounterActivity.class;
	}
	
	/**
	 * Unrecognised tags are forwarded to the superclass so shared states are kept.
	 */
	@Override
	public void setBlockfunctionState(String elementName, Attributes attributes) {
		if (elementName.equals("StateLast")) {
			uuidStateLast = attributes.getValue("UUID");
		} else if (elementName.equals("StateTotal")) {
			uuidStateTotal = attributes.getValue("UUID");
		} else if (elementName.equals("StateRemaining")) {
			uuidStateRemaining = attributes.getValue("UUID");
		} else if (elementName.equals("State")) {
			uuidStateIsOverdue = attributes.getValue("UUID");
		} else if (elementName.equals("StateUnit")) {
			uuidStateUnit = attributes.getValue("UUID");
		} else {
			super.setBlockfunctionState(elementName, attributes);
		}
	}
	
	@Override
	public BlockfunctionDisplayType getDisplayType() {
		return BlockfunctionDisplayType.Overview;
	}
}
