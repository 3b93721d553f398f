/*
 * Keeps a webpage function's normal and HD URLs and its icon id, all read from the attributes of
 * the "Info" element. The constructor picks the webpage cell and detail activity.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.BFWebpageActivity;
import com.calrovik.app.ui.view.BFCellWebpage;

import org.xml.sax.Attributes;

/**
 * @brief: Webpage block function holding the page urls and an optional icon.
 */
public class BlockfunctionWebpage extends Blockfunction {

    public String uuidIcon;
    public String url;
    public String urlHD;

    protected BlockfunctionWebpage(String name, String auuid, BlockfunctionType bfType) {
        super(name, auuid, bfType);
        this.functionCellClass = BFCellWebpage.class;
        this.detailActivityClass = BFWebpageActivity.class;
    }

    @Override
    public void setBlockfunctionElement(String infoIdentifier, Attributes attrs) {
        // Other elements are ignored and never reach the base class. An absent URL, URLhd or Icon
        // attribute leaves that field null, and a second Info element overwrites all three.
        if (infoIdentifier.equals("Info")) {
            this.url = attrs.getValue("URL");
            this.urlHD = attrs.getValue("URLhd");
            this.uuidIcon = attrs.getValue("Icon");
        }
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Overview;
    }

    public boolean hasIcon() {
        // False when no Icon attribute was read, or when it equals the fixed constant compared
        // here.
        return this.uuidIcon != null && !this.uuidIcon.equals("00000000-0000-0000-0000000000000000");
    }
}
