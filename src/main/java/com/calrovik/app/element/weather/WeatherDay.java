/*
 * Builds the weather data for one day from parsed structure elements. A SAX parser hands each
 * start tag's name and attributes to read, which does three things: it stores the UUID of
 * StateDate, collects StateField entries as WeatherField objects, and creates a WeatherDayPart for
 * each DayPart tag. That part is returned as the reader for the part's nested fields. isTerminator
 * tells the caller when the day's closing tag is reached.
 */
package com.calrovik.app.element.weather;

import com.calrovik.app.StructureParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class WeatherDay implements StructureParser.StructurePartReader, WeatherFieldContainer, Serializable {

    private static final long serialVersionUID = -4922787846729949199L;
    
    private String name;
    private List<WeatherField> fields;
    private List<WeatherDayPart> parts;

    /**
     * Holds the UUID attribute of the most recent StateDate element and stays null until one is
     * read.
     */
    public String uuidStateDate;
    
    /** The end tag that signals the reader class that it should finish. */
    private String mTerminatorElement;
    
    public static final String ElementIdentifierWeatherDay = "Day";
    public static final String ElementIdentifierStateDay = "StateDate";
    public static final String ElementIdentifierStateField = "StateField";
    public static final String NameIdentifier = "Name";
    public static final String TodayIdentifier = "Heute";
    
    public WeatherDay(String name) {
        this.name = name;
        this.fields = new ArrayList<WeatherField>();
        this.parts = new ArrayList<WeatherDayPart>();
    }
    
    /**
     * Creates a day named by the element's Name attribute; the name is null when that attribute is
     * missing.
     */
    public static WeatherDay getDay(Attributes elementAttributes) {
        WeatherDay day = null;
        
        String name = elementAttributes.getValue(NameIdentifier);
        day = new WeatherDay(name);
        
        return day;
    }
    
    public String getDateUUID() {
        return this.uuidStateDate;
    }
    
    /**
     * Returns the first collected field whose information type is Weather, or null when there is
     * none; later Weather fields are ignored.
     */
    public WeatherField getWeatherType() {
        // get the weather field and return it
        for(WeatherField field: this.fields) {
            if(field.getInfoType() == WeatherField.InformationType.Weather) {
                return field;
            }
        }
        return null;
    }
    
    public String getName() {
        return this.name;
    }
    
    public List<WeatherField> getFields() {
        return this.fields;
    }
    
    /**
     * Once any DayPart has been read, index 0 is the part that shares this day's fields, and parts
     * read from the document start at index 1.
     */
    public WeatherDayPart getPart(int i) {
        return this.parts.get(i);
    }

    public int getPartNumber() {
        return this.parts.size();
    }
    
    /**
     * True only when the name is exactly Heute; the comparison is case-sensitive.
     */
    public boolean isToday() {
        if (this.name.equals(WeatherDay.TodayIdentifier)) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public StructureParser.StructurePartReader read(String name, Attributes attributes) {
        
        StructureParser.StructurePartReader subReader = null;
        
        if (name.equals(WeatherDayPart.ElementIdentifierWeatherDayPart)) {
            
            // Before the first real part, add a part backed by this day's own field list. It then
            // reflects StateField entries read directly under the day, including ones added later.
            if (this.parts.size() == 0) {
                this.parts.add(new WeatherDayPart(this));
            }
            
            subReader = new WeatherDayPart(attributes, this);
            this.parts.add((WeatherDayPart)subReader);
            
        } else if (name.equals(WeatherDay.ElementIdentifierStateDay)) {
           // Only the UUID attribute is read from StateDate and no reader is returned, so nothing
           // nested under it is handled here.
           this.uuidStateDate = attributes.getValue(WeatherField.WeatherFieldUuidKey);
            
        } else if (name.equals(WeatherDay.ElementIdentifierStateField)) {
            this.addWeatherField(new WeatherField(attributes));
        }
        return subReader;
    }
    
    @Override
    public void setTerminator(String terminator) {
        this.mTerminatorElement = terminator;
    }

    /**
     * A terminator set by the caller replaces the default Day tag entirely rather than adding to
     * it.
     */
    @Override
    public boolean isTerminator(String name) {
        if (mTerminatorElement != null) {
            return name.equals(mTerminatorElement);
        }
        return name.equals(ElementIdentifierWeatherDay);
    }

    @Override
    public void addWeatherField(WeatherField field) {
        this.fields.add(field);
    }
}
