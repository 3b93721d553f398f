package com.calrovik.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;


import com.calrovik.app.R;
import com.calrovik.app.element.ActionElement;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.host.PhoneHost;
import com.calrovik.app.ui.BFIntercomActivity;
import com.calrovik.app.ui.BFMediaActivity;
import com.calrovik.app.ui.BFMediaClientActivity;
import com.calrovik.app.ui.BFSaunaActivity;
import com.calrovik.app.ui.BFSaunaVaporActivity;
import com.calrovik.app.ui.DlgIntercomAlert;
import com.calrovik.app.ui.FunctionsActivity;
import com.calrovik.app.ui.OverviewActivity;
import com.calrovik.app.ui.StructureActivity;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.IntercomVideoPlayer;
import com.calrovik.app.ui.view.Slider;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import miniserver.MiniserverStandIn;

/**
 * Intercom, media device, music zone, sauna and sauna with vaporizer, each from the
 * first start against the Miniserver stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomMediaSaunaJobsTest {

    private static final String INTERCOM = "11000001-0001-0001-ffff504f94100011";
    private static final String BELL = "11000001-0001-0002-ffff504f94100011";
    private static final String DOOR_OPENER = "11000001-0001-0003-ffff504f94100011";
    private static final String TV = "11000002-0001-0001-ffff504f94100011";
    private static final String TV_MODE = "11000002-0001-0003-ffff504f94100011";
    private static final String MUSIC = "11000003-0001-0001-ffff504f94100011";
    private static final String SAUNA = "11000004-0001-0001-ffff504f94100011";
    private static final String SAUNA_TARGET = "11000004-0001-0004-ffff504f94100011";
    private static final String SAUNA_ACTIVE = "11000004-0001-000c-ffff504f94100011";
    private static final String BATH = "11000005-0001-0001-ffff504f94100011";
    private static final String BATH_ACTIVE = "11000005-0001-000c-ffff504f94100011";
    private static final String BATH_TARGET = "11000005-0001-0004-ffff504f94100011";
    private static final String BATH_MODE = "11000005-0001-000d-ffff504f94100011";
    private static final String BATH_HUMIDITY = "11000005-0001-0010-ffff504f94100011";

    private final PhoneHost phone = new PhoneHost();
    private final MiniserverStandIn miniserver = new MiniserverStandIn();

    @Before
    public void start() throws Exception {
        miniserver.start(0);
    }

    @After
    public void stop() {
        phone.shutdown();
        miniserver.stop();
    }

    /** Overview, the rooms, the room, then the cell of the control; returns the screen it opens. */
    private <T extends Activity> T open(OverviewActivity overview, String room, String control, Class<T> screen) {
        // With no onCell step, the cell is clicked as soon as it is found.
        return open(overview, room, control, screen, null);
    }

    /** As open, with a step on the functions screen before the cell is clicked. */
    private <T extends Activity> T open(OverviewActivity overview, String room, String control, Class<T> screen,
            java.util.function.Consumer<View> onCell) {
        // The given overview must be the screen on top, since its rooms button is clicked
        // directly.
        overview.findViewById(R.id.overview_rooms).performClick();
        GridView grid = (GridView) phone.waitFor(StructureActivity.class, 5000).findViewById(R.id.gridview_structure);
        // Rooms are matched by exact name; if none matches, nothing is clicked and the wait for
        // the functions screen below has no screen to find.
        for (int i = 0; i < grid.getCount(); i++) {
            // Grid positions may hold no element, so a null group is skipped rather than
            // dereferenced.
            GroupElement group = (GroupElement) grid.getItemAtPosition(i);
            if (group != null && group.getElementName().equals(room)) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        FunctionsActivity functions = phone.waitFor(FunctionsActivity.class, 5000);
        // The whole window is searched, so the cell can sit at any depth in the functions layout.
        View cell = find(functions.getWindow().getDecorView(), control);
        // On failure the phone's description is the message, showing what was on screen instead.
        assertTrue(phone.describe(), cell != null);
        // The step runs on the functions screen before the click, so a test can act on the cell in
        // place, as the music test does by switching the zone on first.
        if (onCell != null)
            onCell.accept(cell);
        cell.performClick();
        return phone.waitFor(screen, 5000);
    }

    /** The cell whose control has the name. */
    private static View find(View view, String control) {
        // Pre-order search: a view whose tag is an ActionElement with that exact name is returned
        // before any of its children are looked at, so the outermost matching view wins.
        if (view.getTag() instanceof ActionElement && ((ActionElement) view.getTag()).getElementName().equals(control))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), control);
                if (found != null)
                    return found;
            }
        }
        // Null when nothing in this subtree matches; open turns that into a failed assertion.
        return null;
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The id must name a TextView below the view, or the cast fails.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the plus button of a value selector; the value goes out a second after release. */
    private void plus(View selector) {
        // Because the value leaves only after release, callers follow this with value, whose
        // five-second limit covers that delay.
        phone.touch(selector.findViewById(R.id.tp_plus));
    }

    private boolean shows(String text) {
        // Callers pass bracketed labels such as "[Heating up]", the form in which view texts
        // appear in the phone's description.
        return phone.waitUntil(() -> phone.describe().contains(text), 3000);
    }

    private boolean value(String uuid, double expected) {
        return phone.waitUntil(() -> miniserver.getValue(uuid) == expected, 5000);
    }

    private boolean command(String action, String expected) {
        // Calling equals on the expected string means a null lastCommand, before any command has
        // arrived, just counts as not yet.
        return phone.waitUntil(() -> expected.equals(miniserver.lastCommand(action)), 5000);
    }

    /** Presses and releases a button that acts on touch; true once the stand-in got the command. */
    private boolean press(View button, String action, String expected) {
        // A touch gives both press and release, which these buttons need; the up button of the
        // touch pad, for example, leaves "dirupoff" as the last command.
        phone.touch(button);
        return command(action, expected);
    }

    @Test
    public void intercomBellIgnoreThenAnswerWithVideoAudioAndOutputs() {
        List<MediaPlayer> players = new ArrayList<>();
        // Registered before connecting, so the player started by the ring is the first one
        // recorded and players.get(0) reaches it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        miniserver.setValue(BELL, 1);
        DlgIntercomAlert alert = phone.waitFor(DlgIntercomAlert.class, 5000);
        assertTrue(players.get(0).isPlaying());
        assertEquals("Front door", ((TextView) alert.findViewById(R.id.dlg_intercom_title)).getText().toString());
        IntercomVideoPlayer video = (IntercomVideoPlayer) alert.findViewById(R.id.dlg_intercom_video_player);
        assertTrue(phone.waitUntil(video::isRunning, 3000));
        alert.findViewById(R.id.dlg_intercom_ignore).performClick();
        assertTrue(value(BELL, 0));
        phone.waitFor(OverviewActivity.class, 5000);

        miniserver.setValue(BELL, 1);
        alert = phone.waitFor(DlgIntercomAlert.class, 5000);
        alert.findViewById(R.id.dlg_intercom_answer).performClick();
        BFIntercomActivity intercom = phone.waitFor(BFIntercomActivity.class, 5000);
        // Answering also resets the bell to 0, just as ignoring does.
        assertTrue(value(BELL, 0));
        video = (IntercomVideoPlayer) intercom.findViewById(R.id.intercom_video_player);
        assertTrue(phone.waitUntil(video::isRunning, 3000));
        Slider volume = (Slider) intercom.findViewById(R.id.bf_intercom_ctrl_volume);
        assertTrue(phone.describe(), phone.waitUntil(() -> volume.getVisibility() == View.VISIBLE, 3000));
        CustomButton mic = (CustomButton) intercom.findViewById(R.id.bf_intercom_ctrl_mic);
        assertFalse(mic.isActive());
        mic.performClick();
        assertTrue(phone.waitUntil(mic::isActive, 3000));
        // Slider progress goes straight to the voice-call stream: progress 2 gives stream volume
        // 2.
        volume.setProgress(2);
        AudioManager audio = (AudioManager) intercom.getSystemService(Activity.AUDIO_SERVICE);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertTrue(phone.describe(), phone.describe().contains("[Door opener]"));
        // The first child of the outputs row is the door opener listed in the description above.
        View opener = ((ViewGroup) intercom.findViewById(R.id.bf_intercom_outputs)).getChildAt(0);
        PhoneHost.Finger finger = phone.down(opener.findViewById(R.id.bf_pushbutton2_button), 0.5f, 0.5f);
        assertTrue(value(DOOR_OPENER, 1));
        finger.up();
        assertTrue(value(DOOR_OPENER, 0));
    }

    @Test
    public void mediaDeviceModesKeysNumberPadAndControlPad() {
        OverviewActivity overview = StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        BFMediaActivity tv = open(overview, "Living room", "Television", BFMediaActivity.class);
        Gallery modes = (Gallery) tv.findViewById(R.id.media_sources);
        assertEquals(3, modes.getCount());
        // Gallery positions are zero-based while the mode value is one-based: position 2 sets the
        // mode to 3.
        modes.performItemClick(null, 2, 2);
        assertTrue(value(TV_MODE, 3));
        assertTrue(phone.waitUntil(() -> modes.getSelectedItemPosition() == 2, 3000));
        assertTrue(press(tv.findViewById(R.id.media_mute_button), TV, "mute"));
        assertTrue(press(tv.findViewById(R.id.media_power_button), TV, "power"));

        tv.findViewById(R.id.media_numpad_button).performClick();
        // Each digit is sent at once as numN and also appended to the input, so 4 then 2 gives
        // "42".
        tv.findViewById(R.id.media_four_button).performClick();
        assertTrue(command(TV, "num4"));
        tv.findViewById(R.id.media_two_button).performClick();
        assertTrue(command(TV, "num2"));
        TextView number = (TextView) tv.findViewById(R.id.media_num_input);
        assertEquals("42", number.getText().toString());
        // OK sends the whole number as number/42 and empties the input.
        tv.findViewById(R.id.media_ok_button).performClick();
        assertTrue(command(TV, "number/42"));
        assertEquals("", number.getText().toString());

        tv.findViewById(R.id.media_crosspad_button).performClick();
        tv.findViewById(R.id.media_red_button).performClick();
        assertTrue(command(TV, "btnred"));
        assertTrue(press(tv.findViewById(R.id.media_tpad_up_button), TV, "dirupoff"));
        // The centre button acts on click rather than touch, and sends "dirok".
        tv.findViewById(R.id.media_tpad_center_button).performClick();
        assertTrue(command(TV, "dirok"));
    }

    @Test
    public void musicZonePowerPlaybackVolumeProgressAndSource() {
        OverviewActivity overview = StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        BFMediaClientActivity zone = open(overview, "Living room", "Music", BFMediaClientActivity.class, cell -> {
            // The zone is powered on from its cell before the screen opens, and the track shows up
            // in the description first.
            cell.findViewById(R.id.bf_pushbutton2_button).performClick();
            assertTrue(command(MUSIC, "on"));
            assertTrue(phone.describe(), phone.waitUntil(() -> phone.describe().contains("[The Stand-ins - Morning Song]"), 3000));
        });
        assertTrue(phone.waitUntil(((CustomButton) zone.findViewById(R.id.mediaclient_button_on_off))::isActive, 3000));
        ImageView cover = (ImageView) zone.findViewById(R.id.mediaclient_cover_image_container);
        // The cover counts as loaded once its bitmap is 120 pixels wide.
        assertTrue(phone.waitUntil(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 120, 5000));

        assertTrue(press(zone.findViewById(R.id.mediaclient_button_play), MUSIC, "play"));
        assertTrue(phone.waitUntil(() -> text(zone, R.id.mediaclient_section).equals("The Stand-ins")
                && text(zone, R.id.mediaclient_section_detail).equals("Morning Song"), 3000));
        Slider time = (Slider) zone.findViewById(R.id.mediaclient_time_slider);
        // Touching the time slider seeks: a progress/ command goes out and the slider's value, in
        // seconds, sets the shown time; at 95 it reads "01:35".
        phone.touch(time);
        assertTrue(phone.waitUntil(() -> String.valueOf(miniserver.lastCommand(MUSIC)).startsWith("progress/"), 3000));
        int at = (int) time.getValue();
        assertTrue(at > 60 && at < 180);
        String shown = String.format("%02d:%02d", at / 60, at % 60);
        assertTrue(phone.describe(), phone.waitUntil(() -> text(zone, R.id.mediaclient_current_time).equals(shown), 3000));
        assertTrue(press(zone.findViewById(R.id.mediaclient_button_next), MUSIC, "next"));
        // Skipping to the next track resets the elapsed time to "00:00".
        assertTrue(phone.waitUntil(() -> text(zone, R.id.mediaclient_current_time).equals("00:00"), 3000));
        // The same play button now sends "pause", as playback is running.
        assertTrue(press(zone.findViewById(R.id.mediaclient_button_play), MUSIC, "pause"));
        assertTrue(press(zone.findViewById(R.id.mediaclient_button_before), MUSIC, "prev"));
        assertTrue(press(zone.findViewById(R.id.mediaclient_button_stop), MUSIC, "stop"));
        assertTrue(phone.describe(), shows("[Music] [Radio " + zone.getString(R.string.IDS_APPSTRING_CASATUNES_STOPPED) + "]"));

        CustomButton repeat = (CustomButton) zone.findViewById(R.id.mediaclient_button_repeat);
        repeat.performClick();
        assertTrue(command(MUSIC, "repeat/1"));
        assertTrue(phone.waitUntil(repeat::isActive, 3000));
        CustomButton shuffle = (CustomButton) zone.findViewById(R.id.mediaclient_button_shuffle_on_off);
        shuffle.performClick();
        assertTrue(command(MUSIC, "shuffle"));
        assertTrue(phone.waitUntil(shuffle::isActive, 3000));
        ImageView speaker = (ImageView) zone.findViewById(R.id.mediaclient_volume_image_container);
        speaker.performClick();
        assertTrue(command(MUSIC, "mute"));
        // Muting swaps the speaker image to the mute drawable, checked by its resource id.
        assertTrue(phone.waitUntil(() -> shadowOf(speaker.getDrawable()).getCreatedFromResId() == R.drawable.media_client_icon_mute, 3000));

        Slider volume = (Slider) zone.findViewById(R.id.mediaclient_volume_slider);
        phone.touch(volume);
        assertTrue(phone.waitUntil(() -> String.valueOf(miniserver.lastCommand(MUSIC)).startsWith("volume/"), 3000));
        assertEquals(volume.getValue(), miniserver.getValue("11000003-0001-0003-ffff504f94100011"), 0.001);
        Gallery sources = (Gallery) zone.findViewById(R.id.mediaclient_sources_gallery);
        // Source positions are zero-based but the command is one-based: position 1 sends source/2.
        sources.performItemClick(null, 1, 1);
        assertTrue(command(MUSIC, "source/2"));
        assertTrue(phone.waitUntil(() -> sources.getSelectedItemPosition() == 1, 3000));
    }

    @Test
    public void saunaOnTimerTemperatureThroughDryingAndAiringToOff() {
        OverviewActivity overview = StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        BFSaunaActivity sauna = open(overview, "Wellness", "Sauna", BFSaunaActivity.class,
                cell -> assertTrue(text(cell, R.id.bf_sauna_state).startsWith("80")));
        CustomButton onOff = (CustomButton) sauna.findViewById(R.id.bf_sauna_on_off_button);
        onOff.performClick();
        assertTrue(value(SAUNA_ACTIVE, 1));
        assertTrue(phone.describe(), shows("[Heating up]") && onOff.isActive());
        sauna.findViewById(R.id.bf_sauna_timer_button).performClick();
        assertTrue(command(SAUNA, "starttimer"));
        assertTrue(phone.describe(), shows("[Heating up - Remaining: 15m 00s]"));
        View desired = sauna.findViewById(R.id.bf_sauna_desired_temp_view);
        // One plus step raises the target from 80 to 81, and the selector shows the new value.
        plus(desired);
        assertTrue(value(SAUNA_TARGET, 81));
        assertTrue(text(desired, R.id.tp_value).startsWith("81"));

        // While active, each press moves on to the next phase: heating up, then drying, then
        // airing, and the third press switches it off.
        onOff.performClick();
        assertTrue(phone.describe(), shows("[Drying - Remaining: 15m 00s]"));
        onOff.performClick();
        assertTrue(phone.describe(), shows("[Airing - Remaining: 15m 00s]"));
        onOff.performClick();
        assertTrue(value(SAUNA_ACTIVE, 0));
        assertTrue(phone.waitUntil(() -> !onOff.isActive(), 3000));
        // When off, the description shows the app's IDS_APPSTRING_SAUNA_ON string.
        assertTrue(phone.describe(), shows("[" + sauna.getString(R.string.IDS_APPSTRING_SAUNA_ON) + "]"));
    }

    @Test
    public void saunaWithVaporizerOnTemperatureModeAndHumidity() {
        OverviewActivity overview = StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        BFSaunaVaporActivity bath = open(overview, "Wellness", "Steam bath", BFSaunaVaporActivity.class);
        bath.findViewById(R.id.bf_sauna_vapor_on_off_button).performClick();
        assertTrue(value(BATH_ACTIVE, 1));
        assertTrue(phone.describe(), shows("[Heating up]"));
        View modes = bath.findViewById(R.id.bf_sauna_vapor_mode_view);
        assertTrue(phone.describe(), shows("[Manual temperature]"));
        View temperature = modes.findViewById(R.id.sauna_vapor_tp_temperature);
        assertTrue(phone.waitUntil(() -> text(temperature, R.id.tp_value).startsWith("45"), 3000));
        for (int step = 44; step >= 41; step--) {
            phone.touch(temperature.findViewById(R.id.tp_minus));
            assertTrue(value(BATH_TARGET, step));
        }

        // The right arrow switches the mode value to 2, and the selector changes to manual
        // humidity.
        modes.findViewById(R.id.sauna_vapor_tp_right).performClick();
        assertTrue(value(BATH_MODE, 2));
        assertTrue(phone.describe(), shows("[Manual humidity]"));
        View humidity = modes.findViewById(R.id.sauna_vapor_tp_humidity);
        // Humidity reads 40% as soon as the mode changes, without waiting; one plus step then
        // makes it 41.
        assertEquals("40%", text(humidity, R.id.tp_value));
        plus(humidity);
        assertTrue(value(BATH_HUMIDITY, 41));
        assertTrue(phone.describe(), shows("[41%]"));
    }
}
