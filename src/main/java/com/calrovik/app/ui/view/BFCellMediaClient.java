/*
 * Shows a media zone as a cell with one power toggle button, a server status text and a second
 * description line reading "artist - song". onStateChanged checks each known key in a fixed order
 * (power, song name, artist, play state, server) and hands its value to a processor. The
 * processors first update shared fields and then apply view changes through post. The click
 * listener reads isPowerOn, the song and artist processors read isPlayOn, and the current song and
 * artist strings are joined for the description. The server status decides whether the button or
 * the status text is visible.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionMediaClient;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellMediaClient extends FunctionCell {

    /**
     * Play state codes; any other value clears isPlayOn and changes nothing else in
     * processStatePlayState.
     */
    private static final int PLAY_STATE_STOP = 0;
    private static final int PLAY_STATE_PLAY = 2;

    /**
     * Server state codes handled in processStateServerStatus; values outside this set leave the
     * views as they are.
     */
    private static final int SERVER_STATE_UNKNOWN = -1;
    private static final int SERVER_STATE_INITIALIZING = 1;
    private static final int SERVER_STATE_ONLINE = 2;
    private static final int SERVER_STATE_OFFLINE = 0;
    private static final int SERVER_STATE_INVALID_ZONE = -3;
    private static final int SERVER_STATE_NOT_REACHABLE = -2;

    /**
     * Starts false, so a click before any power state arrives sends "on".
     */
    private boolean isPowerOn = false;
    private boolean isPlayOn;
    private BlockfunctionMediaClient functionMediaClient;
    private ImageView pushButton;
    /**
     * Song and artist start empty rather than null, so length checks and string joins work before
     * any text arrives.
     */
    private String currentSongName = "";
    private String currentSongArtist = "";
    private TextView serverStateTxt;

    public BFCellMediaClient(View container, BlockfunctionMediaClient function) {
        super(container, function);
        functionMediaClient = function;
    }

    @Override
    public void init() {
        // The action ID is registered as a state ID as well as the action.
        this.stateUUIDs.add(this.functionMediaClient.uuidAction);
        this.stateUUIDs.add(this.functionMediaClient.uuidState);
        this.stateUUIDs.add(this.functionMediaClient.uuidStatePower);
        this.stateUUIDs.add(this.functionMediaClient.uuidStateSongName);
        this.stateUUIDs.add(this.functionMediaClient.uuidStateArtist);
        this.stateUUIDs.add(this.functionMediaClient.uuidStatePlayState);
        this.stateUUIDs.add(this.functionMediaClient.uuidStateServer);
        this.actionUUID = this.functionMediaClient.uuidAction;
    }

    @Override
    protected void prepareView(LinearLayout container) {
        // Concrete model is always BlockfunctionMediaClient
        LayoutInflater.from(getContext()).inflate(R.layout.concrete_bf_pushbutton,
                container);
        pushButton = (ImageView) container.findViewById(R.id.bf_pushbutton2_button);
        serverStateTxt = (TextView) container.findViewById(R.id.mediaclientcell_server_state_txt);

        // The toggle uses the last reported power state: on sends "off", otherwise "on". The
        // button image is not changed here; it waits for the next power state.
        pushButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPowerOn) {
                    functionMediaClient.sendCommand("off");
                } else {
                    functionMediaClient.sendCommand("on");
                }
            }
        });
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        // Each present key is expected to map to a non-null StateValue. Play state is processed
        // after song name and artist, so within one batch those two processors use isPlayOn from
        // the previous batch.
        if (states.containsKey(this.functionMediaClient.uuidStatePower)) {
            processStatePower(states.get(this.functionMediaClient.uuidStatePower).value);
        }

        if (states.containsKey(this.functionMediaClient.uuidStateSongName)) {
            processStateSongName(states.get(this.functionMediaClient.uuidStateSongName).text);
        }

        if (states.containsKey(this.functionMediaClient.uuidStateArtist)) {
            processStateSongArtist(states.get(this.functionMediaClient.uuidStateArtist).text);
        }

        if (states.containsKey(this.functionMediaClient.uuidStatePlayState)) {
            processStatePlayState(states.get(this.functionMediaClient.uuidStatePlayState).value);
        }

        if(states.containsKey(this.functionMediaClient.uuidStateServer)) {
            processStateServerStatus(states.get(this.functionMediaClient.uuidStateServer).value);
        }

    }

    private void processStateServerStatus(Number value) {
        // Every code except online hides the button and the second description line and shows a
        // status text: white for the two initializing codes, red for the failure codes.
        switch (value.intValue()) {
            // Unknown shows the same initializing text as the initializing code.
            case SERVER_STATE_UNKNOWN:
                post(new Runnable() {
                    @Override
                    public void run() {
                        pushButton.setVisibility(View.GONE);
                        serverStateTxt.setTextColor(App.getColorResource(R.color.white));
                        serverStateTxt.setText(App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_SERVER_STATE_CELL_INITIALIZING));
                        serverStateTxt.setVisibility(View.VISIBLE);
                        setDescriptionText2CellInvisible();
                    }
                });
                break;
            case SERVER_STATE_INITIALIZING:
                post(new Runnable() {
                    @Override
                    public void run() {
                        pushButton.setVisibility(View.GONE);
                        serverStateTxt.setTextColor(App.getColorResource(R.color.white));
                        serverStateTxt.setText(App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_SERVER_STATE_CELL_INITIALIZING));
                        serverStateTxt.setVisibility(View.VISIBLE);
                        setDescriptionText2CellInvisible();
                    }
                });
                break;
            // Online only swaps visibility; the description line comes back the next time a power,
            // song, artist or play-state update sets it.
            case SERVER_STATE_ONLINE:
                LoxLog.i(this, "Server state online!");
                post(new Runnable() {
                    @Override
                    public void run() {
                        pushButton.setVisibility(View.VISIBLE);
                        serverStateTxt.setVisibility(View.GONE);
                    }
                });
                break;
            case SERVER_STATE_OFFLINE:
                post(new Runnable() {
                    @Override
                    public void run() {
                        pushButton.setVisibility(View.GONE);
                        serverStateTxt.setTextColor(App.getColorResource(R.color.red));
                        serverStateTxt.setText(App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_SERVER_STATE_CELL_OFFLINE));
                        serverStateTxt.setVisibility(View.VISIBLE);
                        setDescriptionText2CellInvisible();
                    }
                });
                break;
            case SERVER_STATE_INVALID_ZONE:
                post(new Runnable() {
                    @Override
                    public void run() {
                        pushButton.setVisibility(View.GONE);
                        serverStateTxt.setTextColor(App.getColorResource(R.color.red));
                        serverStateTxt.setText(App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_SERVER_STATE_INVALID_ZONE));
                        serverStateTxt.setVisibility(View.VISIBLE);
                        setDescriptionText2CellInvisible();
                    }
                });
                break;
            case SERVER_STATE_NOT_REACHABLE:
                post(new Runnable() {
                    @Override
                    public void run() {
                        pushButton.setVisibility(View.GONE);
                        serverStateTxt.setTextColor(App.getColorResource(R.color.red));
                        serverStateTxt.setText(App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_SERVER_STATE_CELL_NOT_REACHABLE));
                        serverStateTxt.setVisibility(View.VISIBLE);
                        setDescriptionText2CellInvisible();
                    }
                });
                break;
        }
    }

    /**
     * Value 1 means on, and any other number means off.
     */
    private void processStatePower(Number value) {
        isPowerOn = value.intValue() == 1;
        post(new Runnable() {
            @Override
            public void run() {
                // The selected drawable state marks power on and the enabled state marks off; the
                // description is redrawn only when song and artist both already hold text.
                pushButton.setImageState(isPowerOn ? SELECTED_STATE_SET : ENABLED_STATE_SET,
                        true);
                if (currentSongName.length() > 0 && currentSongName != null && currentSongArtist.length() > 0 && currentSongArtist != null) {
                    setDescriptionText2Cell(currentSongArtist + " - " + currentSongName);
                }
            }
        });
    }

    /**
     * Non-empty text is stored and shown. Empty or null text becomes the unknown-artist text only
     * while playing; otherwise the previous artist stays and nothing is redrawn. Example: artist
     * "A" with no song yet shows "A - ".
     */
    private void processStateSongArtist(String text) {
        if (text != null && text.length() > 0) {
            currentSongArtist = text;
            post(new Runnable() {
                @Override
                public void run() {
                    setDescriptionText2Cell(currentSongArtist + " - " + currentSongName);
                }
            });
        } else if (isPlayOn) {
            currentSongArtist = App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_UNKNOWN_ARTIST);
            post(new Runnable() {
                @Override
                public void run() {
                    setDescriptionText2Cell(currentSongArtist + " - " + currentSongName);
                }
            });
        }
    }

    /**
     * Mirrors processStateSongArtist for the title, with the unknown-song text as the fallback.
     */
    private void processStateSongName(String text) {
        if (text != null && text.length() > 0) {
            currentSongName = text;
            post(new Runnable() {
                @Override
                public void run() {
                    setDescriptionText2Cell(currentSongArtist + " - " + currentSongName);
                }
            });
        } else if (isPlayOn) {
            currentSongName = App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_UNKNOWN_SONG);
            post(new Runnable() {
                @Override
                public void run() {
                    setDescriptionText2Cell(currentSongArtist + " - " + currentSongName);
                }
            });
        }
    }

    private void processStatePlayState(Number value) {
        int playState = value.intValue();

        // Set before the switch so that later song and artist updates know whether to substitute
        // placeholders.
        isPlayOn = playState == PLAY_STATE_PLAY;

        switch (playState) {
            // Stop hides the description line but keeps the song and artist fields for later
            // redraws.
            case PLAY_STATE_STOP:
                post(new Runnable() {
                    @Override
                    public void run() {
                        setDescriptionText2CellInvisible();
                    }
                });
                break;

            // Example: value 2 with no song text yet shows the unknown-artist and unknown-song
            // placeholders. The fallbacks are written into the fields inside the posted runnable,
            // so they persist until real text arrives.
            case PLAY_STATE_PLAY:
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentSongArtist.length() == 0) {
                            currentSongArtist = App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_UNKNOWN_ARTIST);
                        }
                        if (currentSongName.length() == 0) {
                            currentSongName = App.getStringResource(R.string.IDS_APPSTRING_CASATUNES_UNKNOWN_SONG);
                        }
                        setDescriptionText2Cell(currentSongArtist + " - " + currentSongName);
                    }
                });
                break;

        }
    }
}
