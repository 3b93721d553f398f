/*
 * Runs the room climate controller screen. It shows the actual and target temperature, the current
 * mode, a timer countdown and the schedule timeline, and lets the user set a manual target
 * temperature, start or stop a timer, and pick or leave a service mode. Server values arrive in
 * onStateChanged keyed by the UUIDs listed in init, and it hands them on the UI thread to the
 * mode, service, timer, schedule and window handlers. Those handlers share mode state stored on
 * mFunction (currMode, currTemperature, currentSchedule, heatingTemp, coolingTemp), so later steps
 * of one update depend on what earlier steps set. User actions go back as text commands through
 * sendCommand.
 */
package com.calrovik.app.ui.IRoomCtrl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.DeviceClock;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.BlockfunctionDaytimer;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.enumeration.CellPosition;
import com.calrovik.app.enumeration.IRCtrlMode;
import com.calrovik.app.enumeration.IrcTemperature;
import com.calrovik.app.state.DaytimerEntry;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.BFBaseActivity;
import com.calrovik.app.ui.ViewManager;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.IrcTimerPopup;
import com.calrovik.app.ui.view.RadioButtonView;
import com.calrovik.app.ui.view.TimelineView;
import com.calrovik.app.ui.view.ValueSelectorView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalTime;

public class BFIRoomCtrlMainActivity extends BFBaseActivity implements View.OnClickListener, DeviceClock.DeviceClockListener, ValueSelectorView.ValueSelectorEventLisener {

    /**
     * When false, onStateChanged skips updateTemp, so incoming values cannot overwrite the
     * selector while the user holds it. onValueChanged clears it on press, and updateTempRunnable
     * sets it again 1200 ms after release.
     */
    private boolean needUpdateTemp = true;
    private Runnable updateTempRunnable;
    private Handler handler;
    /**
     * Last target temperature sent by onValueChanged. The selector is limited to 0..50, so -1 can
     * only mean nothing has been sent yet, and the first release always sends.
     */
    private double lastVal = -1;

    private LinearLayout llTempContainer;
    private LinearLayout llNormalControls;
    private TextView txtTemp;
    private ValueSelectorView vsvDesiredTemp;
    private TimelineView tlvTime;
    private CustomButton btnSettings, btnTimer;
    private BlockfunctionIRoomcontroller mFunction;
    private IrcTimerPopup timerPopup;

    /**
     * Seconds left on the timer as last reported. A nonzero value makes updateCtrlMode run even
     * when the mode is unchanged, and stops setupManualGUI from replacing the countdown.
     */
    private int remainingTime;

    private View vServiceModeContainer;
    private RadioButtonView rbtnServiceModes;
    /**
     * Service mode number to label, numbered from 1 in resource order. 0 is kept for leaving
     * service mode, as in the "service/0" command.
     */
    private Map<Integer, String> serviceModes;
    /**
     * Last actual and target temperatures from state updates. Both are 0 until the first value
     * arrives.
     */
    private float actTemp, desTemp;

    /**
     * Mode id saved when service mode starts, and restored by onStateChanged once the service
     * value drops to 0 or below.
     */
    private int lastNormalMode;

    /**
     * True while the value at uuidStatePrev equals 1. updateTinyState then puts a heating-phase
     * prefix before the temperature label.
     */
    private boolean isHeatingUp;

    /**
     * True while the value at uuidStateWindow equals 1. It drives the info icon, the red
     * tiny-state text and the window-open suffix.
     */
    private boolean isWindowOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.iroom_ctrl_main;
        super.onCreate(savedInstanceState);

        // If no function is found, initializeUI is skipped and every view field stays null.
        mFunction = (BlockfunctionIRoomcontroller) getBaseFunction();

        if (mFunction != null) {
            mFunction.resetValues();
            // The unit is read before initializeUI because initializeUI appends it to the
            // selector's format string.
            mFunction.tempUnit = BackgroundManager.getManager().getCurrentDevice().getStructure().getTempUnit();
            setTitle(mFunction.getElementName());
            setTitleText(mFunction.getElementName());

            initializeUI();
        }
    }

    private void initializeUI() {
        llTempContainer = (LinearLayout) findViewById(R.id.irctrl_temp_container);
        llNormalControls = (LinearLayout) findViewById(R.id.irc_ctrls_container);

        txtTemp = (TextView) findViewById(R.id.irctrl_temp);
        tlvTime = (TimelineView) findViewById(R.id.irctrl_timeline);

        btnSettings = (CustomButton) findViewById(R.id.irctrl_settings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), BFIRoomCtrlSettingsActivity.class);
                i.putExtra("UUID", mFunction.uuidAction);
                startActivity(i);
            }
        });
        btnTimer = (CustomButton) findViewById(R.id.irctrl_change_mode);
        btnTimer.showHorizontalWithActivityIconOnly(R.string.IDS_APPSTRING_IRCTRL_START_TIMER, R.drawable.onoff2_white, R.drawable.onoff2_green);

        vsvDesiredTemp = (ValueSelectorView) findViewById(R.id.irctrl_temp_sel);
        vsvDesiredTemp.setContentResources(R.string.IDS_APPSTRING_SAUNA_DESIRED_TEMPERATURE, R.drawable.imagebutton_plus, R.drawable.imagebutton_minus);
        // The unit is appended to the number pattern, so a unit of "°C" gives "%.1f°C" and a value
        // of 21.5 shows as "21.5°C".
        vsvDesiredTemp.setContentValues("%.1f" + mFunction.tempUnit, 0.5, 20);
        vsvDesiredTemp.setValueLimits(0d, 50d);
        vsvDesiredTemp.setVisibility(View.VISIBLE);
        vsvDesiredTemp.setListener(this);

        // only used for phones
        if (!App.isInHdMode()) {
            timerPopup = (IrcTimerPopup) findViewById(R.id.irc_timer_popup);
            timerPopup.mOverlay = findViewById(R.id.irc_popup_overlay);
            // The overlay takes every tap while the popup is open, so views behind it cannot be
            // pressed.
            timerPopup.mOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing, but prevent passing touches to background elements
                }
            });
        }

        List<String> stringArr = Arrays.asList(getResources().getStringArray(R.array.irctrl_service_modes));
        // A LinkedHashMap keeps resource order for the radio buttons. Three strings give keys 1, 2
        // and 3.
        serviceModes = new LinkedHashMap<>(stringArr.size());

        for (int i = 0; i < stringArr.size(); i++) {
            serviceModes.put(i + 1, stringArr.get(i));
        }

        handler = new Handler();
        // Runs 1200 ms after the user lets go of the selector. It turns server-driven temperature
        // updates back on and repaints at once with the latest actTemp and desTemp.
        updateTempRunnable = new Runnable() {
            @Override
            public void run() {
                needUpdateTemp = true;
                updateTemp();
            }
        };
    }

    @Override
    protected void init() {
        // Every UUID added here is one that onStateChanged looks up. The action UUIDs of the two
        // daytimers carry their schedule entries.
        actionUUID = mFunction.uuidAction;

        stateUUIDs.add(mFunction.uuidStateIst);
        stateUUIDs.add(mFunction.uuidStateSoll);
        stateUUIDs.add(mFunction.uuidStateTimer);
        stateUUIDs.add(mFunction.uuidStateMode);
        stateUUIDs.add(mFunction.uuidStateServiceMode);
        stateUUIDs.add(mFunction.dtCooling.uuidAction);
        stateUUIDs.add(mFunction.dtHeating.uuidAction);

        stateUUIDs.add(mFunction.uuidModeHeating);
        stateUUIDs.add(mFunction.uuidModeCooling);
        stateUUIDs.add(mFunction.uuidTempModeHeating);
        stateUUIDs.add(mFunction.uuidTempModeCooling);

        stateUUIDs.add(mFunction.uuidStatePrev);
        stateUUIDs.add(mFunction.uuidStateWindow);
    }

    @Override
    protected void register() {
        // The clock feeds onTimeReceived, which moves the timeline pointer. The listener is added
        // and removed together with the base registration.
        DeviceClock.getClock().register(this);
        super.register();
    }

    @Override
    protected void unregister() {
        DeviceClock.getClock().unregister(this);
        super.unregister();
    }

    /**
     * Converts the mode id with IRCtrlMode.get and rebuilds the controls for it. updateTempMode
     * picks the icon, temperature label and schedule before the automatic or manual layout is
     * chosen.
     */
    private void updateCtrlMode(int mode) {
        mState.setTextColor(App.getColorResource(R.color.green));

        IRCtrlMode oldModeType = mFunction.currMode;
        mFunction.currMode = IRCtrlMode.get(mode);

        // Skipped when the mode is unchanged and no timer runs, so repeated mode values do not
        // reset the view.
        if (mFunction.currMode != oldModeType || remainingTime != 0) {
            // On the first call, or when leaving service mode, the normal containers hidden by
            // updateServiceMode are shown again.
            if (oldModeType == null || oldModeType == IRCtrlMode.Service) {
                ((ScrollView) mBaseContainer).setFillViewport(true);
                llTempContainer.setVisibility(View.VISIBLE);
                llNormalControls.setVisibility(View.VISIBLE);

                if (vServiceModeContainer != null && vServiceModeContainer.getVisibility() == View.VISIBLE) {
                    vServiceModeContainer.setVisibility(View.GONE);
                }
            } else if (oldModeType == IRCtrlMode.FullyAutomatic) {
                // Fully automatic mode hid the timer button, so it comes back when switching to
                // any other mode.
                mState.setTextColor(App.getColorResource(R.color.green));
                btnTimer.setVisibility(View.VISIBLE);
            }

            updateTempMode();

            if (mFunction.currMode.isAutomatic()) {
                // Timeline modes need the timeline visible and the selector hidden before their
                // entries are loaded.
                if (mFunction.currMode != IRCtrlMode.FullyAutomatic) {
                    btnSettings.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
                    // needs to be set before refreshTimeline() is called
                    setupAutomaticGUI();
                    refreshTimeline();
                } else {
                    // Fully automatic counts as inactive here: Eco temperature, no timer, no
                    // timeline, and red inactive text.
                    mFunction.currTemperature = IrcTemperature.EcoTemp;
                    btnTimer.setVisibility(View.GONE);
                    tlvTime.setVisibility(View.GONE);
                    mState.setTextColor(App.getColorResource(R.color.red));
                    mState.setText(R.string.IDS_APPSTRING_IRCTRL_MODE_INACTIVE);
                    btnSettings.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
                }
            } else if (mFunction.currMode.isManual()) {
                btnSettings.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
                // remainingTime needs to be 0, to avoid updating the mState TextView here, if a timer is active.
                // this has to be done for updating the UI correctly in case of setting a timer while in manual mode
                if (remainingTime == 0) {
                    setupManualGUI();
                }
            }

            // Fully automatic keeps the inactive text set above. Every other mode shows its mode
            // name.
            if (mFunction.currMode != IRCtrlMode.FullyAutomatic) {
                mState.setText(mFunction.currMode.getStringId());
            }
            // Null and Eco temperatures hide the tiny state. Any other temperature shows its
            // label.
            if (mFunction.currTemperature != null && mFunction.currTemperature != IrcTemperature.EcoTemp) {
                setTinyStateText(mFunction.currTemperature.stringId);
            } else {
                mTinyState.setVisibility(View.GONE);
            }
        }
    }

    private void setupAutomaticGUI() {
        // Guarded because onStateChanged also calls this on schedule-mode updates, which must not
        // show the timeline in manual modes.
        if (mFunction.currMode.isAutomatic()) {
            tlvTime.setVisibility(View.VISIBLE);
            vsvDesiredTemp.setVisibility(View.GONE);
        }
    }

    private void setupManualGUI() {
        if (mFunction.currMode.isManual()) {
            tlvTime.setVisibility(View.GONE);
            setTinyStateText(null);

            // The selector appears only for a manual target temperature, and it starts from the
            // last reported desTemp.
            if (mFunction.currTemperature == IrcTemperature.ManualTemp) {
                vsvDesiredTemp.setValue(desTemp);
                vsvDesiredTemp.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupTimerGUI(boolean enableTimer) {
        // With a timer running, the timeline and selector are hidden. The button turns into a stop
        // button with its own listener that sends "stoptimer".
        if (enableTimer) {
            tlvTime.setVisibility(View.GONE);
            vsvDesiredTemp.setVisibility(View.GONE);
            mTinyState.setVisibility(View.VISIBLE);

            btnTimer.setTitleText(R.string.IDS_APPSTRING_IRCTRL_STOP_TIMER);
            btnTimer.hasSubmenu(false);
            btnTimer.setActive(true);
            btnTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFunction.sendCommand("stoptimer");
                }
            });
        } else {
            // Back to the start button. It uses this activity as its listener, so onClick opens
            // the timer popup. The countdown text in mState is replaced by the mode name, or
            // emptied when no mode is known yet.
            btnTimer.setTitleText(R.string.IDS_APPSTRING_IRCTRL_START_TIMER);
            btnTimer.setActive(false);
            btnTimer.hasSubmenu(true);
            btnTimer.setOnClickListener(this);

            if (mFunction.currMode != null) {
                mState.setText(mFunction.currMode.getStringId());
            } else {
                mState.setText("");
            }
        }
    }

    private void updateServiceMode(int mode) {
        // The setup below runs only on entering service mode. Later service values just move the
        // active radio button and the label.
        if (mFunction.currMode != IRCtrlMode.Service) {
            lastNormalMode = mFunction.currMode.getId();
            mFunction.currMode = IRCtrlMode.Service;

            ((ScrollView) mBaseContainer).setFillViewport(false);
            llTempContainer.setVisibility(View.GONE);
            tlvTime.setVisibility(View.GONE);
            llNormalControls.setVisibility(View.GONE);

            setIcon(R.drawable.servicemode_big);
            mState.setTextColor(App.getColorResource(R.color.red));
            mState.setText(App.getStringResource(R.string.IDS_APPSTRING_IRCTRL_MODE_SERVICE).toUpperCase());

            if (vServiceModeContainer == null) {
                // A ViewStub can be inflated only once, so its view is kept in
                // vServiceModeContainer and only shown or hidden after that.
                vServiceModeContainer = ((ViewStub) findViewById(R.id.irctrl_service_stub)).inflate();

                findViewById(R.id.irctrl_stop_service).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFunction.sendCommand("service/0");
                    }
                });

                rbtnServiceModes = new RadioButtonView(this);
                rbtnServiceModes.prepareView((LinearLayout) vServiceModeContainer, serviceModes, null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped button's tag goes after "service/" in the command.
                                mFunction.sendCommand("service/" + v.getTag());
                            }
                        }, CellPosition.Only);
            } else {
                vServiceModeContainer.setVisibility(View.VISIBLE);
            }
        }

        if (rbtnServiceModes != null) {
            rbtnServiceModes.changeActiveButton(mode);
        }

        // Looks up the label by service number, so a mode of 2 shows the second resource string.
        setTinyStateText(serviceModes.get(mode));
    }

    private void updateTempMode() {
        // Heating and cooling modes each bring their own icon, temperature label and daytimer. Any
        // other mode falls back to Eco with no schedule, which makes refreshTimeline do nothing.
        if (mFunction.currMode.isHeating()) {
            setIcon(R.drawable.heating_big);
            mFunction.currTemperature = mFunction.heatingTemp;
            mFunction.currentSchedule = mFunction.dtHeating;
        } else if (mFunction.currMode.isCooling()) {
            setIcon(R.drawable.cooling_big);
            mFunction.currTemperature = mFunction.coolingTemp;
            mFunction.currentSchedule = mFunction.dtCooling;
        } else {
            setIcon(R.drawable.iroomcontroller_big);
            mFunction.currTemperature = IrcTemperature.EcoTemp;
            mFunction.currentSchedule = null;
        }

        // Only manual mode with a manual temperature uses the selector. Everywhere else it is
        // hidden.
        if (mFunction.currMode.isManual() && mFunction.currTemperature == IrcTemperature.ManualTemp) {
            vsvDesiredTemp.setVisibility(View.VISIBLE);
        } else if (vsvDesiredTemp.getVisibility() == View.VISIBLE) {
            vsvDesiredTemp.setVisibility(View.GONE);
        }

        if (mFunction.currTemperature != null) {
            LoxLog.w(this,"updateTinyState");
            updateTinyState();
        }
    }

    /**
     * Fetches the entries for the heating or cooling program and refreshes the timeline with these entries
     */
    private void refreshTimeline() {
        // The timeline is cleared and rebuilt from the entries of the schedule's own current mode.
        // It is refreshed only in automatic modes that have a schedule.
        if (mFunction.currentSchedule != null && mFunction.currMode != null && mFunction.currMode.isAutomatic()) {
            tlvTime.clearEntries();
            for (DaytimerEntry e : mFunction.currentSchedule.getEntries(mFunction.currentSchedule.currentMode)) {
                tlvTime.addEntry(e);
            }
            tlvTime.updateEntries();
        }
    }

    private void updateTemp() {
        // Positional arguments put the unit after both numbers. For example, 21.34, 22.0 and "°C"
        // give "21.3°C | 22.0°C".
        final String str = String.format("%1$.1f%3$s | %2$.1f%3$s", actTemp, desTemp, mFunction.tempUnit);

        if (mFunction.currMode != null && mFunction.currMode.isManual() && mFunction.currTemperature == IrcTemperature.ManualTemp) {
            // Both views are updated through post, because the handler's runnable also calls this.
            vsvDesiredTemp.post(new Runnable() {
                @Override
                public void run() {
                    vsvDesiredTemp.setValue(desTemp);
                }
            });
        }

        txtTemp.post(new Runnable() {
            @Override
            public void run() {
                txtTemp.setText(str);
            }
        });
    }

    private void updateTime(int time) {
        remainingTime = time;

        // A time of 0 means the timer has stopped, which restores the start button and the mode
        // text.
        if (remainingTime == 0) {
            setupTimerGUI(false);
        } else {
            // The timer layout is set up only once, when the button is not active yet, not on
            // every countdown tick.
            if (btnTimer.isActive() == false) {
                setupTimerGUI(true);
            }

            int tmpTime = time;
            // Only the two largest units are shown. For example, 93784 s is 1 day with 7384 s
            // left, which is 2 hours with 184 s left, so " 1d  2h" is shown.
            int days = tmpTime / (60 * 60 * 24);
            tmpTime %= (60 * 60 * 24);
            int hours = tmpTime / (60 * 60);
            tmpTime %= (60 * 60);
            int min = tmpTime / 60;
            tmpTime %= 60;

            String tmp;
            if (days > 0) {
                tmp = String.format("%2dd %2dh", days, hours);
            } else if (hours > 0) {
                tmp = String.format("%2dh %2dm", hours, min);
            } else if (min > 0) {
                tmp = String.format("%2dm %2ds", min, tmpTime);
            } else {
                tmp = String.format("%2ds", tmpTime);
            }

            // The state text has two lines: the timer heading, then the remaining-time label and
            // the time.
            final String remainingTimeText = String.format("%1$s\n%2$s %3$s",
                    App.getStringResource(R.string.IDS_APPSTRING_IRCTRL_TEMPERATURE_TIMER),
                    App.getStringResource(R.string.IDS_APPSTRING_SAUNA_REMAINING_TIME),
                    tmp);
            mState.setText(remainingTimeText);
        }
    }

    private void updateTinyState() {
        // Building the tiny state text needs the temperature label.
        if (mFunction.currTemperature == null) {
            LoxLog.e(this, "Can't update tiny state for IRC, because the current temperature is NULL!");
        } else {
            String tempModeText = App.getStringResource(mFunction.currTemperature.stringId);

            // An open window takes priority over the heating phase, so both are never shown
            // together.
            if (isWindowOpen) {
                tempModeText += " - " + App.getStringResource(R.string.IDS_APPSTRING_IRC_WINDOW_OPEN);
            } else if (isHeatingUp) {
                tempModeText = App.getStringResource(R.string.IDS_APPSTRING_IRCTRL_HEATING_PHASE) + " - " + tempModeText;
            }

            // Fully automatic Eco shows no tiny state. In service mode the service label set by
            // updateServiceMode is kept.
            if (mFunction.currTemperature == IrcTemperature.EcoTemp && mFunction.currMode == IRCtrlMode.FullyAutomatic) {
                setTinyStateText(null);
            } else if (mFunction.currMode != IRCtrlMode.Service) {
                setTinyStateText(tempModeText);
            }
        }
    }

    private void updateWindowState() {
        findViewById(R.id.bf_icon_info).setVisibility(isWindowOpen ? View.VISIBLE : View.GONE);

        if (isWindowOpen) {
            // Opaque red in ARGB while the window is open, and opaque white once it is closed.
            mTinyState.setTextColor(0xFFFF0000);
        } else {
            mTinyState.setTextColor(0xFFFFFFFF);
        }

        updateTinyState();
    }

    private boolean updateDaytimer(BlockfunctionDaytimer daytimer, StateValue state) {
        // Copies the new default value and entries into the daytimer. It returns true only when
        // that daytimer is the active schedule, so the caller redraws the timeline once at the
        // end.
        daytimer.defaultValue = state.defaultValue;
        daytimer.entries = state.timerEntries;

        return mFunction.currentSchedule == daytimer;
    }

    @Override
    public void onClick(View v) {
        // Only the start button reaches this method, because the stop button has its own listener.
        // HD mode uses ViewManager's popup, and phones use the inline popup from initializeUI.
        if (v.equals(btnTimer) && App.isInHdMode()) {
            ViewManager.getManager().showIrcSetTimerPopUp(mFunction);
        } else {
            timerPopup.prepareViews(mFunction);
            timerPopup.show();
        }
    }

    @Override
    public void onStateChanged(final Map<String, StateValue> states) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Collects timeline refresh requests from several keys, so refreshTimeline runs at
                // most once per update.
                boolean updateTimeline = false;

                if (states.containsKey(mFunction.uuidStateIst)) {
                    actTemp = states.get(mFunction.uuidStateIst).value.floatValue();
                }

                if (states.containsKey(mFunction.uuidStateSoll)) {
                    desTemp = states.get(mFunction.uuidStateSoll).value.floatValue();
                }

                // The mode is handled before the service value, so a service value above 0 in the
                // same batch overrides the mode layout.
                if (states.containsKey(mFunction.uuidStateMode)) {
                    updateCtrlMode(states.get(mFunction.uuidStateMode).value.intValue());
                }

                if (states.containsKey(mFunction.uuidStateServiceMode)) {
                    int serviceMode = states.get(mFunction.uuidStateServiceMode).value.intValue();
                    if (serviceMode > 0) {
                        updateServiceMode(serviceMode);
                    } else if (mFunction.currMode == IRCtrlMode.Service) {
                        updateCtrlMode(lastNormalMode);
                    }
                }

                // Handled after the mode, so the countdown text replaces the mode name that
                // updateCtrlMode just wrote into mState.
                if (states.containsKey(mFunction.uuidStateTimer)) {
                    updateTime(states.get(mFunction.uuidStateTimer).value.intValue());
                }

                if (states.containsKey(mFunction.dtHeating.uuidAction)) {
                    updateTimeline |= updateDaytimer(mFunction.dtHeating, states.get(mFunction.dtHeating.uuidAction));
                }

                if (states.containsKey(mFunction.dtCooling.uuidAction)) {
                    updateTimeline |= updateDaytimer(mFunction.dtCooling, states.get(mFunction.dtCooling.uuidAction));
                }

                if (states.containsKey(mFunction.uuidModeHeating)) {
                    // Changing the daytimer's mode changes which entries refreshTimeline loads, so
                    // a refresh is queued when it is the active schedule.
                    mFunction.dtHeating.currentMode = states.get(mFunction.uuidModeHeating).value.intValue();

                    if (mFunction.currentSchedule == mFunction.dtHeating) {
                        setupAutomaticGUI();
                        updateTimeline = true;
                    }
                }

                if (states.containsKey(mFunction.uuidModeCooling)) {
                    mFunction.dtCooling.currentMode = states.get(mFunction.uuidModeCooling).value.intValue();

                    if (mFunction.currentSchedule == mFunction.dtCooling) {
                        setupAutomaticGUI();
                        updateTimeline = true;
                    }
                }

                if (states.containsKey(mFunction.uuidTempModeHeating)) {
                    // -1 stands for no earlier value, so the first value counts as a change. The
                    // display is redrawn only when the heating schedule is active.
                    int prevHeatingId = mFunction.heatingTemp != null ? mFunction.heatingTemp.getId() : -1;
                    int tempId = states.get(mFunction.uuidTempModeHeating).value.intValue();
                    mFunction.heatingTemp = IrcTemperature.get(tempId);

                    if (mFunction.currentSchedule == mFunction.dtHeating && prevHeatingId != mFunction.heatingTemp.getId()) {
                        mFunction.currTemperature = mFunction.heatingTemp;
                        updateTempMode();
                    }
                }

                if (states.containsKey(mFunction.uuidTempModeCooling)) {
                    // Same as the heating case: redrawn only when the cooling schedule is active
                    // and its temperature id changed.
                    int prevCoolingId = mFunction.coolingTemp != null ? mFunction.coolingTemp.getId() : -1;
                    int tempId = states.get(mFunction.uuidTempModeCooling).value.intValue();
                    mFunction.coolingTemp = IrcTemperature.get(tempId);

                    if (mFunction.currentSchedule == mFunction.dtCooling && prevCoolingId != mFunction.coolingTemp.getId()) {
                        mFunction.currTemperature = mFunction.coolingTemp;
                        updateTempMode();
                    }
                }

                if (states.containsKey(mFunction.uuidStatePrev)) {
                    // Only 1 counts as heating up. Any other value clears the flag.
                    isHeatingUp = states.get(mFunction.uuidStatePrev).value.intValue() == 1;
                    updateTinyState();
                }

                if (states.containsKey(mFunction.uuidStateWindow)) {
                    isWindowOpen = states.get(mFunction.uuidStateWindow).value.intValue() == 1;
                    updateWindowState();
                }

                // Paused while the user holds the selector, so server values cannot fight the
                // user's edit.
                if (needUpdateTemp) {
                    updateTemp();
                }

                if (updateTimeline) {
                    refreshTimeline();
                }
            }
        });
    }

    @Override
    public void onTimeReceived(final LocalTime time) {
        // Switches to the UI thread before moving the timeline pointer to the received time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tlvTime.updatePointer(time);
            }
        });
    }

    @Override
    public void onValueChanged(ValueSelectorView view, double value, boolean press) {
        // Pressing cancels any pending re-enable, so updates stay paused for as long as the user
        // holds the selector.
        if (press == true) {
            handler.removeCallbacks(updateTempRunnable);
            needUpdateTemp = false;
        } else {
            // On release the value is sent only if it differs from the last one sent. For example,
            // 22.5 sends "settemp/7/22.5", and temperature updates resume 1200 ms later.
            if (lastVal == -1 || lastVal != value) {
                mFunction.sendCommand("settemp/7/" + value);
                lastVal = value;
            }
            handler.postDelayed(updateTempRunnable, 1200);
        }
    }
}
