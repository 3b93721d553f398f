/*
 * Models a media client block by recording, for each known element identifier, the UUID of the
 * state that carries that value, such as power, volume, play state, song name or cover. The
 * constructor sets the cell view and detail activity classes. Each field stays null until its
 * element is parsed.
 */
package com.calrovik.app.element;

import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.ui.BFMediaClientActivity;
import com.calrovik.app.ui.view.BFCellMediaClient;

import org.xml.sax.Attributes;

public class BlockfunctionMediaClient extends Blockfunction {

    /**
     * Each field holds the "UUID" attribute of the element named after it; the "ServerState"
     * element fills uuidStateServer.
     */
    public String uuidStatePower;
    public String uuidStateVolume;
    public String uuidStateMaxVolume;
    public String uuidStateSource;
    public String uuidStatePlayState;
    public String uuidStateMute;
    public String uuidStateSongName;
    public String uuidStateSourceList;
    public String uuidStateShuffle;
    public String uuidStateRepeat;

    public String uuidStateProgress;
    public String uuidStateArtist;
    public String uuidStateCover;
    public String uuidStateDuration;
    public String uuidStateServer;

    /**
     * Protected, so instances are created from this package or from subclasses.
     */
    protected BlockfunctionMediaClient(String name, String aUUID, BlockfunctionType bfType) {
        super(name, aUUID, bfType);

        functionCellClass = BFCellMediaClient.class;
        detailActivityClass = BFMediaClientActivity.class;
    }

    @Override
    public void setBlockfunctionElement(String elementIdentifier, Attributes attributes) {
        // A repeated identifier overwrites the earlier UUID. Unmatched identifiers are ignored
        // and, unlike in the light and radio button blocks, are not passed to the superclass.
        if (elementIdentifier.equals("Power"))
            uuidStatePower = attributes.getValue("UUID");
        else if (elementIdentifier.equals("Volume"))
            uuidStateVolume = attributes.getValue("UUID");
        else if (elementIdentifier.equals("MaxVolume"))
            uuidStateMaxVolume = attributes.getValue("UUID");
        else if (elementIdentifier.equals("Source"))
            uuidStateSource = attributes.getValue("UUID");
        else if (elementIdentifier.equals("PlayState"))
            uuidStatePlayState = attributes.getValue("UUID");
        else if (elementIdentifier.equals("Mute"))
            uuidStateMute = attributes.getValue("UUID");
        else if (elementIdentifier.equals("SongName"))
            uuidStateSongName = attributes.getValue("UUID");
        else if (elementIdentifier.equals("SourceList"))
            uuidStateSourceList = attributes.getValue("UUID");
        else if (elementIdentifier.equals("Shuffle"))
            uuidStateShuffle = attributes.getValue("UUID");
        else if (elementIdentifier.equals("Repeat"))
            uuidStateRepeat = attributes.getValue("UUID");
        else if (elementIdentifier.equals("Progress"))
            uuidStateProgress = attributes.getValue("UUID");
        else if (elementIdentifier.equals("Artist"))
            uuidStateArtist = attributes.getValue("UUID");
        else if (elementIdentifier.equals("Cover"))
            uuidStateCover = attributes.getValue("UUID");
        else if (elementIdentifier.equals("Duration"))
            uuidStateDuration = attributes.getValue("UUID");
        else if (elementIdentifier.equals("ServerState"))
            uuidStateServer = attributes.getValue("UUID");

    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Overview;
    }

}
