/*
 * Describes a solar inverter by the UUIDs of its readings: production now and per day, month, year
 * and in total, consumption, income per period, delivery and consumption prices, a CO2 factor, and
 * production status and error codes. These UUIDs arrive as child elements, so the class overrides
 * setBlockfunctionElement and not setBlockfunctionState. The constructor fixes the cell view and
 * detail screen, and the display type is Simple.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.BFFroniusActivity;
import com.calrovik.app.ui.view.BFCellFronius;

import org.xml.sax.Attributes;

public class BlockfunctionFronius extends Blockfunction {

    private static final long serialVersionUID = 3748257129693677669L;

    /**
     * Each field stays null until its matching element is parsed.
     */
    public String uuidStateProduced;
    public String uuidStateProducedDay;
    public String uuidStateProducedMonth;
    public String uuidStateProducedYear;
    public String uuidStateProducedTotal;
    public String uuidStateConsumed;
    public String uuidStateConsumedDay;
    public String uuidStateIncomeDay;
    public String uuidStateIncomeMonth;
    public String uuidStateIncomeYear;
    public String uuidStateIncomeTotal;
    public String uuidStatePriceDelivery;
    public String uuidStatePriceConsume;
    public String uuidStateCo2Factor;
    public String uuidStateStatusCodeProduction;
    public String uuidStateErrorCodeProduction;

    protected BlockfunctionFronius(String name, String uuidAction, BlockfunctionType type, int strName) {
        super(name, uuidAction, type);

        this.functionCellClass = BFCellFronius.class;
        this.detailActivityClass = BFFroniusActivity.class;
    }

    @Override
    public void setBlockfunctionElement(String elementName, Attributes attributes) {

        // Element names are matched case-sensitively and in places differ from the field names, as
        // with CO2Factor and StatuscodeProduction. Unknown names are dropped without reaching the
        // superclass, and a repeated element overwrites its earlier UUID.
        if(elementName.equals("Produced")){
            this.uuidStateProduced = attributes.getValue("UUID");
        } else if(elementName.equals("ProducedDay")){
            this.uuidStateProducedDay = attributes.getValue("UUID");
        } else if(elementName.equals("ProducedMonth")){
            this.uuidStateProducedMonth = attributes.getValue("UUID");
        } else if(elementName.equals("ProducedYear")){
            this.uuidStateProducedYear = attributes.getValue("UUID");
        } else if(elementName.equals("Consumed")){
            this.uuidStateConsumed = attributes.getValue("UUID");
        } else if(elementName.equals("ProducedTotal")){
            this.uuidStateProducedTotal = attributes.getValue("UUID");
        } else if(elementName.equals("ConsumedDay")){
            this.uuidStateConsumedDay = attributes.getValue("UUID");
        } else if(elementName.equals("IncomeDay")){
            this.uuidStateIncomeDay = attributes.getValue("UUID");
        } else if(elementName.equals("IncomeMonth")){
            this.uuidStateIncomeMonth = attributes.getValue("UUID");
        } else if(elementName.equals("IncomeYear")){
            this.uuidStateIncomeYear = attributes.getValue("UUID");
        } else if(elementName.equals("IncomeTotal")){
            this.uuidStateIncomeTotal = attributes.getValue("UUID");
        } else if(elementName.equals("PriceDelivery")){
            this.uuidStatePriceDelivery = attributes.getValue("UUID");
        } else if(elementName.equals("PriceConsume")){
            this.uuidStatePriceConsume = attributes.getValue("UUID");
        } else if(elementName.equals("CO2Factor")){
            this.uuidStateCo2Factor = attributes.getValue("UUID");
        } else if(elementName.equals("StatuscodeProduction")){
            this.uuidStateStatusCodeProduction = attributes.getValue("UUID");
        } else if(elementName.equals("ErrorcodeProduction")){
            this.uuidStateErrorCodeProduction = attributes.getValue("UUID");
        }
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Simple;
    }
}
