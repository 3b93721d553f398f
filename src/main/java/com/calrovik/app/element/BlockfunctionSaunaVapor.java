/*
 * Extends the sauna holder with the UUIDs of steam-related states and with static limits for the
 * temperature and humidity setpoints of each sauna mode. Parsing first checks the five steam
 * identifiers here, then falls through to the sauna class and from there to Blockfunction. The
 * limit methods depend only on their arguments. Only the temperature limits convert to Fahrenheit
 * when isMetric is false.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.BFSaunaVaporActivity;
import com.calrovik.app.ui.view.BFCellSaunaVapor;
import com.calrovik.app.ui.view.SaunaModeView;

import org.xml.sax.Attributes;

/**
 * @brief: {@link com.calrovik.app.element.BlockfunctionSauna} subclass that represents the steam sauna function block.
 */
public class BlockfunctionSaunaVapor extends BlockfunctionSauna {

    /**
     * The element "StateHumidityTarget" is stored in uuidStateTargetHumidity, so the word order
     * differs between the constant and the field.
     */
    public static final String UUIDIdentifierStateMode = "StateMode";
    public static final String UUIDIdentifierStateVaporPower = "StateVaporPower";
    public static final String UUIDIdentifierStateLessWater = "StateLessWater";
    public static final String UUIDIdentifierStateHumidityTarget = "StateHumidityTarget";
    public static final String UUIDIdentifierStateHumidity = "StateHumidity";


    private static final long serialVersionUID = -4686395925337296443L;
    public String uuidStateMode;
    public String uuidStateVaporPower;
    public String uuidStateLessWater;
    public String uuidStateTargetHumidity;
    public String uuidStateHumidity;

    /**
     * There is no MIN_VERSION assignment here, so the 4 set by the sauna constructor stays.
     */
    protected BlockfunctionSaunaVapor(String name, String auuid, BlockfunctionType bfType) {
        super(name, auuid, bfType);
        this.functionCellClass = BFCellSaunaVapor.class;
        this.detailActivityClass = BFSaunaVaporActivity.class;
    }

    @Override
    public void setBlockfunctionState(String stateIdentifier, Attributes attrs) {

        if (stateIdentifier.equals(UUIDIdentifierStateMode)) {
            this.uuidStateMode = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateVaporPower)) {
            this.uuidStateVaporPower = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateLessWater)) {
            this.uuidStateLessWater = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateHumidityTarget)) {
            this.uuidStateTargetHumidity = attrs.getValue("UUID");

        } else if (stateIdentifier.equals(UUIDIdentifierStateHumidity)) {
            this.uuidStateHumidity = attrs.getValue("UUID");

        } else {
            super.setBlockfunctionState(stateIdentifier, attrs);
        }
    }

    /**
     * Modes not listed give 0, which becomes 32 in Fahrenheit. For example, ManTemperature gives
     * 110 °C, or 110 * 1.8 + 32 = 230 °F. A null mode throws at the switch.
     */
    public static double getUpperTemperatureLimit(SaunaModeView.SaunaMode mode, boolean isMetric) {
        double limit;
        switch (mode) {
            case Manual:
            case ManHumidity:
                limit = 70.0f;
                break;
            case ManTemperature:
                limit = 110.0f;
                break;
            case AutoSoftSteam:
                limit = 50.0f;
                break;
            case AutoFinnish:
                limit = 80.0f;
                break;
            case AutoHerbal:
            case AutoWarmAir:
                limit = 45.0f;
                break;
            default:
                limit = 0f;
                break;
        }

        if (!isMetric) {
            // Math.round on a float returns an int that is widened back to double, so Fahrenheit
            // limits are whole numbers; for example, 45 becomes 113.
            limit = Math.round(limit * 1.8f + 32f);
        }

        return limit;
    }

    /**
     * The mode is ignored, so every mode gets 30 °C, or 86 °F after the same rounding conversion.
     */
    public static double getLowerTemperatureLimit(SaunaModeView.SaunaMode mode, boolean isMetric) {
        double limit = 30f;

        if (!isMetric) {
            limit = Math.round(limit * 1.8f + 32f);
        }
        return limit;
    }

    /**
     * Values are percent, with no unit conversion. ManTemperature and AutoFinnish reach the
     * default and get 0, so both their upper and lower humidity limits are 0.
     */
    public static double getUpperHumidityLimit(SaunaModeView.SaunaMode mode) {
        double limit;
        switch (mode) {
            case Manual:
            case ManHumidity:
                limit = 65.0f;
                break;
            case AutoHerbal:
            case AutoSoftSteam:
                limit = 50.0f;
                break;
            case AutoWarmAir:
                limit = 20.0f;
                break;
            default:
                limit = 0f;
                break;
        }
        return limit;
    }

    /**
     * Returns 15 for every mode except ManTemperature and AutoFinnish, which get 0; a null mode
     * throws.
     */
    public static double getLowerHumidityLimit(SaunaModeView.SaunaMode mode) {
        double limit;
        switch (mode) {
            case ManTemperature:
            case AutoFinnish:
                limit = 0.0f;
                break;

            default:
                limit = 15.0f;
                break;
        }
        return limit;
    }

}
