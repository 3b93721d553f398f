/*
 * Describes one weather value reported for a day or day part, built from a StateField element's
 * attributes. The constructor turns the numeric ID attribute into an InformationType by offset
 * lookup and the Type attribute into a VisualizationType by exact constant name. It keeps Name,
 * UUID, UUIDmax and Format as raw strings, read back through the getters.
 */
package com.calrovik.app.element.weather;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class WeatherField implements Serializable {
    
    private static final long serialVersionUID = -2471945458125181952L;
    
    /**
     * Order matters: getInformationType indexes these by ordinal with an offset of one, so
     * inserting or reordering constants changes which ID maps to which type.
     */
    public enum InformationType {
        Unknown,
        Weather,
        Temperature,
        FeltTemperature,
        RelativeHumidity,
        WindSpeed,
        WindDirection,
        Precipitation,
        Dewpoint,
        Pressure,
        Radiation,
    }
    
    /**
     * The Type attribute must spell one of these names exactly, because the constructor resolves
     * it with valueOf.
     */
    public enum VisualizationType {
        Unknown,
        Symbol,
        Analog,
        Direction,
        Radiation,
    }
    
    private InformationType infomationType;
    private VisualizationType visualizationType;
    private String name;
    private String uuid;
    private String uuidMax;
    private String format;
    
    public static final String ElementStateFieldIdentifier = "StateField";
    public static final String WeatherFieldInfoTypeIdKey = "ID";
    public static final String WeatherFieldTypeKey = "Type";
    public static final String WeatherFieldNameKey = "Name";
    public static final String WeatherFieldUuidKey = "UUID";
    public static final String WeatherFieldUuidMaxKey = "UUIDmax";
    private static final String WeatherFieldFormatKey = "Format";
    
    public WeatherField(Attributes elementAttributes) {
        this.infomationType = this.getInformationType(elementAttributes.getValue(WeatherFieldInfoTypeIdKey));
        // Enum.valueOf needs the exact constant name, for example Symbol. Any other text throws
        // IllegalArgumentException, and a missing attribute throws NullPointerException.
        this.visualizationType = WeatherField.VisualizationType.valueOf(elementAttributes.getValue(WeatherFieldTypeKey));
        
        this.name = elementAttributes.getValue(WeatherFieldNameKey);
        this.uuid = elementAttributes.getValue(WeatherFieldUuidKey);
        this.uuidMax = elementAttributes.getValue(WeatherFieldUuidMaxKey);
        
        this.format = elementAttributes.getValue(WeatherFieldFormatKey);
    }
    
    /**
     * Adds one to the ID, so -1 maps to Unknown at ordinal 0, 0 to Weather and 9 to Radiation. IDs
     * such as 10 or -2 fall outside the range and yield Unknown. A non-numeric or missing ID makes
     * Integer.parseInt throw NumberFormatException.
     */
    private InformationType getInformationType(String infoTypeID) {
        int id = Integer.parseInt(infoTypeID) + 1;
        if(id >= 0 && id < InformationType.values().length) {
            return InformationType.values()[id];
        }
        return InformationType.Unknown;
    }
    
    public String getFormat() {
        return this.format;
    }

    public String getName() {
        return this.name;
    }
    
    public String getUUID() {
        return this.uuid;
    }

    public String getUUIDMax() {
        return this.uuidMax;
    }

    public InformationType getInfoType() {
        return this.infomationType;
    }
    
    public VisualizationType getVisualizationType() {
        return this.visualizationType;
    }
}
