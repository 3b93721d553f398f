/*
 * Common base for configured block functions, plus a factory that turns the attributes of one
 * parsed XML element into the matching subclass. createBlockfunction resolves the Type attribute
 * through getType, builds the subclass, drops it when the current device's config version is below
 * the subclass's minimum, and lets it read extra attributes. The no-op hooks setBlockfunctionState
 * and setBlockfunctionElement let subclasses take up child elements. Subclasses choose their
 * display type and may override value formatting and exception handling.
 */
package com.calrovik.app.element;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.helper.UIHelper;

import java.util.IllegalFormatException;

import org.xml.sax.Attributes;

public abstract class Blockfunction extends ActionElement
{
	private static final long serialVersionUID = 8941678059857494338L;

	/**
	 * This private enum field hides the inherited public String field of the same name; code in
	 * this class sees the enum, and other classes that use the inherited field see its string
	 * form.
	 */
	private BlockfunctionType type;
	protected String mFormatString;
	
	public Blockfunction(String name, String aUuid, BlockfunctionType bfType)
	{
		super();
		setElementName(name);
		uuidAction = aUuid;
		type = bfType;
		// super.type is needed to reach the inherited String field, which is hidden by the enum
		// field above. For example, Jalousie is stored both as the enum constant and as the string
		// "Jalousie".
		super.type = bfType.toString();
	}

	/**
	 * Adapter for each sub class This method can be implemented by concrete
	 * blockfunctions.
	 * It is used to read additional xml attributes that wouldn't get parsed
	 * otherwise
	 */
	public void processAdditionalAttributes(Attributes attributes)
	{
	};

	/**
	 * This method for setting state uuids of blockfunction - state could contain only one identifier
	 */
	public void setBlockfunctionState(String stateIdentifier, Attributes attributes)
	{

	};

	/**
	 * This method is for setting other (not state) child items of blockfunctions - for example pages, items, etc.
	 * which are used by blockfunctions
	 */
	public void setBlockfunctionElement(String elementIdentifier, Attributes attributes)
	{
		
	};

	
	/**
	 * Types that have no case here, Unknown included, produce null. Dimmer and EIBDimmer share one
	 * class, and MultifunctionSW and StairwayLS share one class that is told apart by its boolean
	 * argument. Only the pushbutton, radio, dimmer, light controller, Fronius, energy and
	 * heatmixer variants receive statValue.
	 */
	public static Blockfunction createBlockfunction(Attributes attributes, int statValue)
	{
		String name = attributes.getValue("name");
		String uuid = attributes.getValue("UUIDaction");
		String type = attributes.getValue("Type");

		// getType maps AutoJalousie to Jalousie and EIBPushbutton to PushbuttonB, so those names
		// reach the Jalousie and PushbuttonB cases.
		BlockfunctionType tmpType = getType(type);
		Blockfunction tmpFunction = null;

		switch (tmpType)
		{
		case Weather:
			tmpFunction = new BlockfunctionWeatherServer(name, uuid, tmpType);
			break;

		case Door:
			tmpFunction = new BlockfunctionDoor(name, uuid, tmpType);
			break;

		case Pushbutton:
			tmpFunction = new BlockfunctionPushbutton(name, uuid, tmpType, statValue);
			break;

		case Pushbutton2:
			tmpFunction = new BlockfunctionPushbutton2(name, uuid, tmpType, statValue);
			break;

		case PushbuttonB:
			tmpFunction = new BlockfunctionPushbuttonB(name, uuid, tmpType, statValue);
			break;

		case PushbuttonSel:
			tmpFunction = new BlockfunctionPushbuttonSel(name, uuid, tmpType, statValue);
			break;

		case Pushbutton2Sel:
			tmpFunction = new BlockfunctionPushbutton2Sel(name, uuid, tmpType, statValue);
			break;

		case Jalousie:
			tmpFunction = new BlockfunctionJalousie(name, uuid, tmpType);
			break;

		case Radio:
			tmpFunction = new BlockfunctionRadiobutton(name, uuid, tmpType, statValue);
			break;

		case Alarm:
			tmpFunction = new BlockfunctionAlarm(name, uuid, tmpType);
			break;

		case Media:
			tmpFunction = new BlockfunctionMedia(name, uuid, tmpType);
			break;

		case MediaClient:
			tmpFunction = new BlockfunctionMediaClient(name, uuid, tmpType);
			break;

		case Intercom:
			tmpFunction = new BlockfunctionIntercom(name, uuid, tmpType);
			break;

		case LightsceneRGB:
			tmpFunction = new BlockfunctionLightSceneRGB(name, uuid, tmpType);
			break;

		case Dimmer:
		case EIBDimmer:
			tmpFunction = new BlockfunctionDimmer(name, uuid, tmpType, statValue);
			break;

		case LightController:
			tmpFunction = new BlockfunctionLightController(name, uuid, tmpType, statValue);
			break;

		case MultifunctionSW:
			tmpFunction = new BlockfunctionMultifunctionSW(name, uuid, tmpType, false);
			break;

		case Webpage:
			tmpFunction = new BlockfunctionWebpage(name, uuid, tmpType);
			break;

		case Tracker:
			tmpFunction = new BlockfunctionTracker(name, uuid, tmpType);
			break;

		case Application:
			tmpFunction = new BlockfunctionAppPage(name, uuid, tmpType);
			break;

		case Fronius:
			tmpFunction = new BlockfunctionFronius(name, uuid, tmpType, statValue);
			break;

		case Daytimer:
			tmpFunction = new BlockfunctionDaytimer(name, uuid, tmpType);
			break;

		case TextState:
			tmpFunction = new BlockfunctionTextState(name, uuid, tmpType);
			break;

		case StairwayLS:
			tmpFunction = new BlockfunctionMultifunctionSW(name, uuid, tmpType, true);
			break;

		case Sauna:
			tmpFunction = new BlockfunctionSauna(name, uuid, tmpType);
			break;

		case SaunaVapor:
			tmpFunction = new BlockfunctionSaunaVapor(name, uuid, tmpType);
			break;

		case Energy:
			tmpFunction = new BlockfunctionEnergy(name, uuid, tmpType, statValue, attributes);
			break;

		case Hourcounter:
			tmpFunction = new BlockfunctionHourcounter(name, uuid, tmpType);
			break;

		case IRoomcontroller:
			tmpFunction = new BlockfunctionIRoomcontroller(name, uuid, tmpType);
			break;

		case Heatmixer:
			tmpFunction = new BlockfunctionHeatmixer(name, uuid, tmpType, statValue);
			break;

		default:
			tmpFunction = null;
			break;
		}

		// A subclass that keeps the default MIN_VERSION of 0.0 passes for any non-negative config
		// version; one that sets a higher minimum, such as 5.0, is dropped on a device reporting
		// 4.9. Extra attributes are read only after this check passes.
		if (tmpFunction != null && BackgroundManager.getManager().getCurrentDevice().getConfigVersion() >= tmpFunction.getRequiredMinCfgVersion())
		{
			tmpFunction.processAdditionalAttributes(attributes);
			return tmpFunction;
		}
		else if (tmpType == BlockfunctionType.Unknown)
		{
			// The Unknown type never gets a case in the switch, so this branch also returns null.
			return tmpFunction;
		}
		else
		{
			return null;
		}
	}

	public static BlockfunctionType getType(String bfTypeString)
	{
		BlockfunctionType bfType = null;
		
		try
		{
			// Enum.valueOf matches the exact, case-sensitive constant name; a name that matches no
			// constant throws IllegalArgumentException and leaves bfType null, which is mapped to
			// Unknown below.
			bfType = Enum.valueOf(BlockfunctionType.class, bfTypeString);
		}
		catch(IllegalArgumentException e)
		{
			// nop
		}

		// AutoJalousie is handled as Jalousie
		if (bfType == BlockfunctionType.AutoJalousie)
		{
			bfType = BlockfunctionType.Jalousie;
		}
		// EIBPushbutton is handled as PushbuttonB
		else if (bfType == BlockfunctionType.EIBPushbutton)
		{
			bfType = BlockfunctionType.PushbuttonB;
		}
		else if (bfType == null)
		{
			bfType = BlockfunctionType.Unknown;
		}

		return bfType;
	}

	public boolean isInline()
	{
		// Both inline variants count as inline; every other display type, Overview included, does
		// not.
		return getDisplayType() == BlockfunctionDisplayType.Inline || getDisplayType() == BlockfunctionDisplayType.InlineWithoutIndent;
	}

	/**
	 * Default for functions without nested entries; subclasses with sub-elements override it.
	 */
	public int getSubelementsCount()
	{
		return 0;
	}

	public BlockfunctionType getBlockfunctionType()
	{
		return type;
	}
	
	/**
	 * This method is for getting formated string of value - based on mFormatString which is read from config
	 */
	public String getFormattedValue(Number value)
	{
		String formattedValue = "";
		if (mFormatString != null)
		{
			try
			{
				// The value is passed as a single argument. A format such as "%.1f" with the
				// Double 21.46 gives "21.5" (the separator follows the default locale); the same
				// format with an Integer throws IllegalFormatConversionException, an
				// IllegalFormatException, and falls back to the plain double formatting.
				formattedValue = String.format(mFormatString, value);
			}
			catch (IllegalFormatException ex)
			{
				formattedValue = UIHelper.getFormattedDouble(value.doubleValue());
			}
		}
		else
		{
			formattedValue = UIHelper.getFormattedDouble(value.doubleValue());
		}
		return formattedValue;
	}
	
	/**
	 * No-op by default; subclasses override it to report failures that occur while acting on them.
	 */
	public void handleException(Exception ex)
	{
		
	}
	
	public abstract BlockfunctionDisplayType getDisplayType();
}
