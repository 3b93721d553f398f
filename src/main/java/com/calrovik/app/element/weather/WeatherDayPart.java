/*
 * Holds the weather fields for one part of a day and reads them from StateField elements nested in
 * a DayPart tag, never handing a nested reader back. A part either owns a fresh field list, when
 * built from DayPart attributes, or shares the list of its WeatherDay. WeatherDay uses the shared
 * form for its leading part.
 */
package com.calrovik.app.element.weather;

import com.calrovik.app.StructureParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class WeatherDayPart implements StructureParser.StructurePartReader, WeatherFieldContainer, Serializable {

    private static final long serialVersionUID = 462966734284998262L;
    
    private String name;
    public List<WeatherField> fields;
    private WeatherDay day;
    private String mTerminator;
    
    public static final String ElementIdentifierWeatherDayPart = "DayPart";
    
    /**
     * With a null day every field stays null. Otherwise the part takes the day's name and the very
     * same list object, so a field added through either one appears in both.
     */
    public WeatherDayPart(WeatherDay day) {
        if (day == null) {
            return;
        }
        this.name = day.getName();
        this.day = day;
        this.fields = day.getFields();
    }

    public WeatherDayPart(Attributes elementAttributes, WeatherDay day) {
        this.name = elementAttributes.getValue(WeatherDay.NameIdentifier);
        this.day = day;
        this.fields = new ArrayList<WeatherField>();
    }

    /**
     * Delegates to the owning day, so it needs a part built with a non-null day.
     */
    public boolean isPartOfToday() {
        return this.day.isToday();
    }
    
    public WeatherDay getDay() {
        return this.day;
    }
    
    public String getName() {
        return this.name;
    }
    
    public List<WeatherField> getFields() {
        return this.fields;
    }

    @Override
    public StructureParser.StructurePartReader read(String name, Attributes attributes) {
        // Other element names are ignored, and null is returned in every case.
        if (name.equals(WeatherDay.ElementIdentifierStateField)) {
            this.addWeatherField(new WeatherField(attributes));
        }
        return null;
    }

    @Override
    public void setTerminator(String terminator) {
        this.mTerminator = terminator;
    }

    @Override
    public boolean isTerminator(String name) {
        // Falls back to the DayPart tag when no terminator was set.
        if (mTerminator != null) {
            return name.equals(mTerminator);
        }
        return name.equals(ElementIdentifierWeatherDayPart);
    }

    @Override
    public void addWeatherField(WeatherField field) {
        this.fields.add(field);
    }

}
