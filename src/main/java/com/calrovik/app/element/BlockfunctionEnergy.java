/*
 * Describes an energy meter. The constructor picks the format strings for current power and
 * accumulated energy from the element's attributes. Parsing then records one state UUID per
 * reading, from the live value through daily, weekly, monthly and yearly totals, and the function
 * reports the Simple display type.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.StatisticActivity;
import com.calrovik.app.ui.view.BFCellEnergy;

import org.xml.sax.Attributes;

public class BlockfunctionEnergy extends Blockfunction {

    private static final long serialVersionUID = 6302687381179262306L;
    public String uuidStateTotal;
    public String uuidStateActual;
    public String uuidStateActualI;
    public String uuidStateToday;
    public String uuidStateYesterday;
    public String uuidStateBeforeYesterday;
    public String uuidStateThisWeek;
    public String uuidStateLastWeek;
    public String uuidStateThisMonth;
    public String uuidStateLastMonth;
    public String uuidStateThisYear;
    public String uuidStateLastYear;

    public String currentFormat;
    public String totalFormat;
	
    protected BlockfunctionEnergy(String name, String uuidAction, BlockfunctionType type,
                                  int strName, Attributes attributes) {
        super(name, uuidAction, type);

        this.functionCellClass = BFCellEnergy.class;

        // Without a positive string id, no statistics screen is assigned and the detail class
        // stays as the superclass set it.
        if(strName > 0)
            this.detailActivityClass = StatisticActivity.class;

        // Format2 formats current power and Format formats the totals; a missing or empty
        // attribute falls back to two decimals with kW or kWh.
        String tmp = attributes.getValue("Format2");
        if(tmp == null || tmp.equals("")){
            this.currentFormat = "%.2f kW";
        } else {
            this.currentFormat = tmp;
        }

        tmp = attributes.getValue("Format");
        if(tmp == null || tmp.equals("")){
            this.totalFormat = "%.2f kWh";
        } else {
            this.totalFormat = tmp;
        }
    }

    @Override
    public void setBlockfunctionState(String elementName, Attributes attributes) {

        // Each recognised element stores its UUID attribute in the matching field, and a repeated
        // element overwrites the earlier UUID. Unknown names are ignored and not passed to the
        // superclass.
        if(elementName.equals("StateTotal")){
            this.uuidStateTotal = attributes.getValue("UUID");
        } else if(elementName.equals("StateActual")){
            this.uuidStateActual = attributes.getValue("UUID");
        } else if(elementName.equals("StateActualI")){
            this.uuidStateActualI = attributes.getValue("UUID");
        } else if(elementName.equals("StateToday")){
            this.uuidStateToday = attributes.getValue("UUID");
        } else if(elementName.equals("StateYesterday")){
            this.uuidStateYesterday = attributes.getValue("UUID");
        } else if(elementName.equals("StateBeforeYesterday")){
            this.uuidStateBeforeYesterday = attributes.getValue("UUID");
        } else if(elementName.equals("StateThisWeek")){
            this.uuidStateThisWeek = attributes.getValue("UUID");
        } else if(elementName.equals("StateLastWeek")){
            this.uuidStateLastWeek = attributes.getValue("UUID");
        } else if(elementName.equals("StateThisMonth")){
            this.uuidStateThisMonth = attributes.getValue("UUID");
        } else if(elementName.equals("StateLastMonth")){
            this.uuidStateLastMonth = attributes.getValue("UUID");
        } else if(elementName.equals("StateThisYear")){
            this.uuidStateThisYear = attributes.getValue("UUID");
        } else if(elementName.equals("StateLastYear")){
            this.uuidStateLastYear = attributes.getValue("UUID");
        }
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Simple;
    }
}
