package com.calrovik.app.element;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.enumeration.IRCtrlMode;
import com.calrovik.app.enumeration.IrcTemperature;
import com.calrovik.app.ui.IRoomCtrl.BFIRoomCtrlMainActivity;
import com.calrovik.app.ui.view.BFCellIRoomCtrl;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * Blockfunction of type IRoomcontroller. While its XML is parsed it creates a heating and a
 * cooling daytimer child and routes nested elements and states to whichever daytimer was opened
 * last.
 */
public class BlockfunctionIRoomcontroller extends Blockfunction {

	/** The unique serial-key for this class. */
	private static final long serialVersionUID = -1407277540905540254L;

	/** The daytimer currently receiving the parsed child elements and states */
	private Blockfunction parserPointer;

	/** The actual mode (standby, protection, economy, comfort, building) */
	public IRCtrlMode currMode;

	/** The saved mode-UUID for switching to heating-Mode */
	public String uuidModeHeating;

	/** The saved mode-UUID for switching to cooling-Mode */
	public String uuidModeCooling;

	/** The temp-UUID for heating-Mode */
	public String uuidTempModeHeating;

	/** The temp-UUID for cooling-Mode */
	public String uuidTempModeCooling;

	/** The Scheduler listening to changes of the heating scale */
	public BlockfunctionDaytimer dtHeating;
	/** The Scheduler listening to changes of the cooling scale */
	public BlockfunctionDaytimer dtCooling;
	/** The actual scheduler which determines the current temperature */
	public BlockfunctionDaytimer currentSchedule;

	/** The actual target-temperature */
	public IrcTemperature currTemperature;

	/** The actual measured temperature-value */
	public String uuidStateIst;

	/** The Drop-Action for the target-temperature */
	public String uuidStateSoll;

	/** The current mode-text (Standby, comfort, protection, ...) */
	public String uuidStateMode;

	/** The Drop-Action for the timer-state */
	public String uuidStateTimer;

	/** The Drop-Action for the service-mode */
	public String uuidStateServiceMode;

	/** The Drop-Action for the temperature-unit */
	public String tempUnit;

	/** The Drop-Action for the previous state */
	public String uuidStatePrev;

	/** The waiting-state of the window, set by opening a window */
	public String uuidStateWindow;

	/** The static identifier for Commands to start a zone-timer */
	public static final String CMD_START_TIMER = "starttimer/";

	/** The static identifier for Commands to stop a zone-timer */
	public static final String CMD_STOP_TIMER = "stoptimer";

	/** The static identifier for Commands to set the target-temperature */
	public static final String CMD_SET_TEMP = "settemp/";

	/** The static identifier for the Commands to switching the service-mode */
	public static final String CMD_SERVICE = "service/";

	/** The static identifier for the Commands for switching the mode (standby,
	 * protection, economy, comfort, building) */
	public static final String CMD_MODE = "mode/";

	/** The default/worst-case-cooling temperature */
	public IrcTemperature coolingTemp;

	/** The default/worst-case-heating temperature */
	public IrcTemperature heatingTemp;

	/** The temperature numbers used by this controller, keyed by their UUID */
	public HashMap<String, Integer> tempUUIDS;
	/**
	 * Values of the Daytimer type attribute; matched case-sensitively, any other value is ignored.
	 */
	private static final String HeatingModeIdentifier = "heating";
	private static final String CoolingModeIdentifier = "cooling";

	/**
	 * This constructor creates a Blockfunction of the type "IRoomcontroller" belonging
	 * to the given category.
	 *
	 * @param elementName       The name of the Blockfunction.
	 * @param aUuidAction       The UUID for action-requests to the Blockfunction
	 *                          by the UUID of the Blockfunction.
	 * @param blockfunctionType The Enum-type of the Blockfunction.
	 */
	public BlockfunctionIRoomcontroller(String elementName, String aUuidAction, BlockfunctionType blockfunctionType) {
		super(elementName, aUuidAction, blockfunctionType);
		functionCellClass = BFCellIRoomCtrl.class;
		detailActivityClass = BFIRoomCtrlMainActivity.class;
		this.MIN_VERSION = 3.050702f;
		// No daytimer is open yet, so the first elements and states apply to the controller
		// itself.
		parserPointer = null;
		tempUUIDS = new HashMap<String, Integer>();
	}

	@Override
	public void setBlockfunctionElement(String elementName, Attributes attributes) {
		if (elementName.equals("Temp")) {
			// Temp entries without nr are skipped; a repeated UUID replaces the earlier number,
			// and nr must be a decimal integer or parseInt throws.
			if (attributes.getValue("nr") != null) {
				tempUUIDS.put(attributes.getValue("UUID"), Integer.parseInt(attributes.getValue("nr")));
			}
		} else if (elementName.equals("Daytimer")) {
			// Daytimer elements must carry a type attribute.
			String type = attributes.getValue("type");
			String uuid = attributes.getValue("UUID");
			if (type.equals(HeatingModeIdentifier)) {
				this.dtHeating = new BlockfunctionDaytimer(
						App.getStringResource(R.string.IDS_APPSTRING_IRCTRL_SCHEDULE_HEATING), uuid,
						BlockfunctionType.Daytimer);
				this.dtHeating.parent = this;
				this.children.add(dtHeating);
				// parserPointer is never reset in this class, so from here on all other elements
				// and every state go to this daytimer; the controller's own states must come
				// before the first Daytimer.
				this.parserPointer = dtHeating;
			} else if (type.equals(CoolingModeIdentifier)) {
				this.dtCooling = new BlockfunctionDaytimer(
						App.getStringResource(R.string.IDS_APPSTRING_IRCTRL_SCHEDULE_COOLING), uuid,
						BlockfunctionType.Daytimer);
				this.dtCooling.parent = this;
				this.children.add(dtCooling);
				this.parserPointer = dtCooling;
			}
		} else if (this.parserPointer != null) {
			this.parserPointer.setBlockfunctionElement(elementName, attributes);
		} else {
			super.setBlockfunctionElement(elementName, attributes);
		}
	}

	@Override
	public void setBlockfunctionState(String elementName, Attributes attributes) {
		// Once a daytimer is open, even states named like the controller's own are handed to it.
		if (this.parserPointer != null) {
			this.parserPointer.setBlockfunctionState(elementName, attributes);
		} else {
			if (elementName.equals("StateIst")) {
				this.uuidStateIst = attributes.getValue("UUID");
			} else if (elementName.equals("StateSoll")) {
				this.uuidStateSoll = attributes.getValue("UUID");
			} else if (elementName.equals("StateMode")) {
				this.uuidStateMode = attributes.getValue("UUID");
			} else if (elementName.equals("StateServiceMode")) {
				this.uuidStateServiceMode = attributes.getValue("UUID");
			} else if (elementName.equals("StateTempMode")) {
				// StateTempMode and StateTempModeC give the mode UUIDs; the Ix variants below give
				// the temperature UUIDs.
				this.uuidModeHeating = attributes.getValue("UUID");
			} else if (elementName.equals("StateTempModeC")) {
				this.uuidModeCooling = attributes.getValue("UUID");
			} else if (elementName.equals("StateTempModeIx")) {
				this.uuidTempModeHeating = attributes.getValue("UUID");
			} else if (elementName.equals("StateTempModeCIx")) {
				this.uuidTempModeCooling = attributes.getValue("UUID");
			} else if (elementName.equals("StateTimer")) {
				this.uuidStateTimer = attributes.getValue("UUID");
			} else if (elementName.equals("StatePrev")) {
				this.uuidStatePrev = attributes.getValue("UUID");
			} else if (elementName.equals("StateWindow")) {
				this.uuidStateWindow = attributes.getValue("UUID");
			} else {
				super.setBlockfunctionState(elementName, attributes);
			}
		}
	}

	@Override
	public BlockfunctionDisplayType getDisplayType() {
		return BlockfunctionDisplayType.Overview;
	}

	/**
	 * Returns to fully automatic mode and drops the derived schedule and target temperature.
	 */
	public void resetValues() {
		this.currMode = IRCtrlMode.FullyAutomatic;
		this.currentSchedule = null;
		this.currTemperature = null;
	}

	/**
	 * Mode 0 subtracts relativeValue from actualTemperatureValue when relative to heating, else
	 * adds; mode 5 always adds, mode 6 always subtracts; other modes return relativeValue as is.
	 * E.g. actual 21, value 2: mode 0 heating 19, cooling 23, mode 5 23, mode 6 19, mode 3 gives
	 * 2.
	 */
	public float getRelativeTemperature(int relativeMode, float relativeValue, boolean isRelToHeating,
			float actualTemperatureValue) {
		if (relativeMode == 0) {
			if (isRelToHeating) {
				relativeValue = actualTemperatureValue - relativeValue;
			} else {
				relativeValue = actualTemperatureValue + relativeValue;
			}
		} else if (relativeMode == 5) {
			// +
			relativeValue = actualTemperatureValue + relativeValue;
		} else if (relativeMode == 6) {
			// -
			relativeValue = actualTemperatureValue - relativeValue;
		}
		return relativeValue;
	}
}
