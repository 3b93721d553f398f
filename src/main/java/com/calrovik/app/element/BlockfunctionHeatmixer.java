package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.StatisticActivity;

import org.xml.sax.Attributes;

/**
 * The Class for a Heatmixer-Blockfunction.
 */
public class BlockfunctionHeatmixer extends Blockfunction {

	/** The unique serial-key for this class. */
	private static final long serialVersionUID = -294792789160235251L;
	
	/** The UUID for the position state. */
	public String uuidStatePos;
	
	/** The UUID for the current target-temperature state. */
	public String uuidStateShould;

	/** The UUID for the current measured-temperature state. */
	public String uuidStateIs;
	
	/** The UUID for the Stop-state. */
	public String uuidStateStop;
	
	/** The UUID for the error-state. */
	public String uuidStateError;
	
	/** The Identifier for the Position-state. */
	public static final String UUIDIdentifierPos = "StatePos";
	
	/** The Identifier for the UUID of the state "Target-temperature". */
	public static final String UUIDIdentifierShould = "StateSoll";
	
	/** The Identifier for the UUID of the state "Current-temperature". */
	public static final String UUIDIdentifierIs = "StateIst";
	
	/** The Identifier for the UUID of the state "Error". */
	public static final String UUIDIdentifierError = "StateError";
	
	/** The Identifier for the UUID of the state "Stop". */
	public static final String UUIDIdentifierStop = "StateStop";

	/**
	 * This constructor creates a Blockfunction of the type "Heatmixer" belonging to the given
	 * category.
	 *
	 * @param elementName
	 *            The name of the Blockfunction.
	 * @param aUuidAction
	 *            The UUID for action-requests to the Blockfunction by the UUID of the Blockfunction.
	 * @param blockfunctionType
	 *            The Enum-type of the Blockfunction.
	 * @param statValue
	 *            If greater than zero, the statistic-activity is used as detail-view.
	 */
	protected BlockfunctionHeatmixer(String elementName, String aUuidAction,
			BlockfunctionType blockfunctionType, int statValue) {
		// Only a positive statValue selects the statistic view; zero or negative leaves
		// detailActivityClass as the superclass constructor left it.
		super(elementName, aUuidAction, blockfunctionType);
		functionCellClass = com.calrovik.app.ui.view.BFCellHeatmixer.class;
		if (statValue > 0) {
			detailActivityClass = StatisticActivity.class;
		}
	}
	
	/**
	 * Each tag named by a UUIDIdentifier constant stores its UUID attribute, or null when the
	 * attribute is absent; names compare case-sensitively. Any other tag goes to the superclass so
	 * shared states are still recorded.
	 */
	@Override
	public void setBlockfunctionState(String elementName, Attributes attributes) {
		if (elementName.equals(UUIDIdentifierPos)) {
			uuidStatePos = attributes.getValue("UUID");
		} else if (elementName.equals(UUIDIdentifierShould)) {
			uuidStateShould = attributes.getValue("UUID");
		} else if (elementName.equals(UUIDIdentifierIs)) {
			uuidStateIs = attributes.getValue("UUID");
		} else if (elementName.equals(UUIDIdentifierStop)) {
			uuidStateStop = attributes.getValue("UUID");
		} else if (elementName.equals(UUIDIdentifierError)) {
			uuidStateError = attributes.getValue("UUID");
		} else {
			super.setBlockfunctionState(elementName, attributes);
		}
	}
	
	/**
	 * Shown as a simple cell, not in the overview layout.
	 */
	@Override
	public BlockfunctionDisplayType getDisplayType() {
		return BlockfunctionDisplayType.Simple;
	}
}
