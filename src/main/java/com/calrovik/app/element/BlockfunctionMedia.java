/*
 * Models a media block whose parsed elements fill a sorted map of mode numbers to names and record
 * the UUIDs for timeout and current mode, plus a favourite pad number. processAdditionalAttributes
 * must run before modes arrive, because it sets how many modes are accepted.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.BFMediaActivity;
import com.calrovik.app.ui.view.BFCellMedia;

import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

public class BlockfunctionMedia extends Blockfunction {

    public static final String ModeCountIdentifer = "NumModes";
    public static final String ModeIdentifier = "Modes";
    public Map<Integer, String> modes;
    public String uuidTimeout;
    public String uuidCurrMode;
    public int favPad;
    /**
     * Upper limit on stored modes; it stays 0 until set, so any modes that arrive earlier are
     * dropped.
     */
    private int maxModes;

    protected BlockfunctionMedia(String name, String aUUID, BlockfunctionType bfType) {
        super(name, aUUID, bfType);

        functionCellClass = BFCellMedia.class;
        detailActivityClass = BFMediaActivity.class;
        modes = new TreeMap<>();
    }

    @Override
    public void setBlockfunctionElement(String elementIdentifier, Attributes attributes) {
        // Identifiers not listed here are dropped and do not reach the superclass.
        if (elementIdentifier.equals(ModeIdentifier)) {
            // Once the limit is reached, further modes are ignored; e.g. NumModes 2 keeps the
            // first two distinct numbers, and below the limit a repeated number only replaces its
            // name.
            if(modes.size() < maxModes)
              modes.put(Integer.parseInt(attributes.getValue("Nr")), attributes.getValue("Name"));
        } else if (elementIdentifier.equals("Timeout"))
            uuidTimeout = attributes.getValue("UUID");
        else if (elementIdentifier.equals("CurrentMode"))
            uuidCurrMode = attributes.getValue("UUID");
        else if (elementIdentifier.equals("FavouritePad"))
            favPad = Integer.parseInt(attributes.getValue("value"));
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Overview;
    }

    @Override
    public void processAdditionalAttributes(Attributes attributes) {
        if(attributes.getValue(ModeCountIdentifer) != null)
           maxModes = Integer.parseInt(attributes.getValue(ModeCountIdentifer));
        else
           maxModes = 0;
    }

    @Override
    public int getSubelementsCount() {
        return modes.size();
    }
}
