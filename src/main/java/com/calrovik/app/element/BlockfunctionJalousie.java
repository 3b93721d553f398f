package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;

import org.xml.sax.Attributes;

/**
 * The Class for the Jalousie-Blockfunction.
 */
public class BlockfunctionJalousie extends Blockfunction {

	/**
	 * This enum describes a Blockfunction-animation-type.
	 */
	public enum AnimationType {
		/**
		 * Names must match the Animation attribute exactly, since they are read with valueOf.
		 */
		Blind, Shutter, Curtain;
	}

	/** The unique serial-key for this class. */
	private static final long serialVersionUID = -3759702430737966478L;
	
	/** The UUID for the Jalousie-up-state. */
	public String uuidStateUp;
	
	/** The UUID for the Jalousie-down-state. */
	public String uuidStateDown;
	
	/** The UUID for the Jalousie-shading-state. */
	public String uuidStateShade;
	
	/** The UUID for the Safety-Jalousie-state. */
	public String uuidStateSafety;
	
	/** The UUID for the Jalousie-position-state. */
	public String uuidStatePos;
	
	/** The UUID for the Jalousie-automatic-state. */
	public String uuidStateAuto;
	
	/** The UUID for the Jalousie-automatic-allowed-state. */
	public String uuidStateAutoAllowed;
	
	/** The type of animation (f.e. whether to use the blind-animation). */
	public AnimationType animType;
	
	/** Whether the jalousie has a sun-shading option. */
	public boolean hasShadingOption;

	/**
	 * This constructor creates a Blockfunction of the type "Jalousie" belonging
	 * to the given category.
	 *
	 * @param elementName
	 *            The name of the Blockfunction.
	 * @param aUuidAction
	 *            The UUID for action-requests to the Blockfunction by the UUID
	 *            of the Blockfunction.
	 * @param blockfunctionType
	 *            The Enum-type of the Blockfunction.
	 */
	protected BlockfunctionJalousie(String elementName, String aUuidAction,
			BlockfunctionType blockfunctionType) {
		super(elementName, aUuidAction, blockfunctionType);
		functionCellClass = com.calrovik.app.ui.view.BFCellJalousie.class;
		detailActivityClass = com.calrovik.app.ui.BFJalousieActivity.class;
	}
	
	/**
	 * Only the listed tags are stored; others are ignored, not passed to the superclass.
	 */
	@Override
	public void setBlockfunctionState(String elementName, Attributes attributes) {
		if (elementName.equals("StateUp")) {
			uuidStateUp = attributes.getValue("UUID");
		} else if (elementName.equals("StateDown")) {
			uuidStateDown = attributes.getValue("UUID");
		} else if (elementName.equals("StateShade")) {
			uuidStateShade = attributes.getValue("UUID");
		} else if (elementName.equals("StatePos")) {
			uuidStatePos = attributes.getValue("UUID");
		} else if (elementName.equals("StateAutoShade")) {
			uuidStateAuto = attributes.getValue("UUID");
		} else if (elementName.equals("StateSafety")) {
			uuidStateSafety = attributes.getValue("UUID");
		} else if (elementName.equals("StateAutoAllowed")) {
			uuidStateAutoAllowed = attributes.getValue("UUID");
		}
	}

	@Override
	public void processAdditionalAttributes(Attributes data) {
		String animTypeStr = data.getValue("Animation");
		// A non-empty Animation must name an AnimationType exactly, or valueOf throws. Without it,
		// the Type attribute must be present; types other than Jalousie leave animType and
		// hasShadingOption unchanged.
		if (animTypeStr != null && !animTypeStr.equals("")) {
			animType = AnimationType.valueOf(animTypeStr);
			hasShadingOption = true;
		} else if (data.getValue("Type").equals("Jalousie")){
			// A plain Jalousie without an animation falls back to the blind animation.
			animType = AnimationType.Blind;
			hasShadingOption = true;
		}
	}

	@Override
	public BlockfunctionDisplayType getDisplayType() {
		return BlockfunctionDisplayType.Overview;
	}
	
	/**
	 * @return Whether this jalousie is an automatic-Jalousie.
	 */
	public boolean isAutomatic() {
		// True exactly when a StateAutoShade tag supplied a UUID.
		return uuidStateAuto != null;
	}
}
