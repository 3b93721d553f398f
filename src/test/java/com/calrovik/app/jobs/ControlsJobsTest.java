package com.calrovik.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionColorPicker;
import com.calrovik.app.host.PhoneHost;
import com.calrovik.app.ui.BFColorPickerActivity;
import com.calrovik.app.ui.BFDimmerActivity;
import com.calrovik.app.ui.BFSceneActivity;
import com.calrovik.app.ui.FunctionsActivity;
import com.calrovik.app.ui.StructureActivity;
import com.calrovik.app.ui.view.ColorView;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.FunctionCell;
import com.calrovik.app.ui.view.Slider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.util.ArrayList;
import java.util.List;

import miniserver.MiniserverStandIn;

/**
 * Controls and lighting, each opened from the overview, acted on through its views,
 * and checked by the state the Miniserver stand-in pushes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsJobsTest {

    /** How long a screen or a state may take to come, on a loaded machine. */
    private static final long WAIT = 10000;

    private final PhoneHost phone = new PhoneHost();
    private final MiniserverStandIn miniserver = new MiniserverStandIn();

    @Before
    public void connect() throws Exception {
        miniserver.start(0);
        StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
    }

    @After
    public void stop() {
        phone.shutdown();
        miniserver.stop();
    }


    /** Overview → categories → the named category: its functions. */
    private FunctionsActivity openCategory(String name) {
        phone.top().findViewById(R.id.overview_categories).performClick();
        StructureActivity structure = phone.waitFor(StructureActivity.class, WAIT);
        AdapterView<?> grid = (AdapterView<?>) structure.findViewById(R.id.gridview_structure);
        phone.waitUntil(() -> grid.getAdapter() != null, WAIT);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item != null && name.equals(((com.calrovik.app.element.GroupElement) item).getElementName())) {
                grid.performItemClick(null, i, i);
                return phone.waitFor(FunctionsActivity.class, WAIT);
            }
        }
        throw new AssertionError("no category " + name + ": " + phone.describe());
    }

    /** The cell whose title starts with the name. */
    private static FunctionCell cell(Activity screen, String title) {
        return cell(screen.getWindow().getDecorView(), title);
    }

    private static FunctionCell cell(View root, String title) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (v instanceof FunctionCell && v != root) {
                TextView t = v.findViewById(R.id.bf_title);
                if (t != null && t.getText().toString().startsWith(title))
                    return (FunctionCell) v;
            }
        }
        throw new AssertionError("no cell " + title);
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static <T extends View> T first(View root, Class<T> type) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all)
            if (type.isInstance(v) && v != root)
                return type.cast(v);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The Lamp's switch turns it on, and the stand-in's state turns the toggle on. */
    @Test
    public void switchTurnsLampOn() {
        FunctionCell lamp = cell(openCategory("Lighting"), "Lamp");
        CustomButton toggle = first(lamp, CustomButton.class);
        assertFalse(toggle.isActive());
        toggle.performClick();
        assertTrue(phone.describe(), phone.waitUntil(toggle::isActive, WAIT));
    }

    /** Holding the door opener sends On, the release Off; the stand-in follows both. */
    @Test
    public void holdPushbuttonOpensDoor() {
        View button = cell(openCategory("Access"), "Door opener").findViewById(R.id.bf_pushbutton2_button);
        PhoneHost.Finger finger = phone.down(button, 0.5f, 0.5f);
        assertTrue(phone.waitUntil(() -> miniserver.value(DOOR) == 1, WAIT));
        finger.up();
        assertTrue(phone.waitUntil(() -> miniserver.value(DOOR) == 0, WAIT));
    }

    /** Moving the kitchen light's slider sets the stand-in's value, and the text shows it. */
    @Test
    public void sliderSetsKitchenLight() {
        FunctionCell kitchen = cell(openCategory("Lighting"), "Kitchen light");
        TextView state = kitchen.findViewById(R.id.function_state);
        assertTrue(phone.waitUntil(() -> state.getText().toString().equals("40"), WAIT));
        Slider slider = kitchen.findViewById(R.id.function_slider);
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(phone.waitUntil(() -> miniserver.value(KITCHEN) == 45, WAIT));
        assertEquals("45", state.getText().toString());
    }

    /** The set point steps up by its step and not past its maximum, the fan level goes down by a digital step. */
    @Test
    public void stepAnalogAndDigitalValues() {
        FunctionsActivity climate = openCategory("Climate");
        FunctionCell setPoint = cell(climate, "Set point");
        TextView state = setPoint.findViewById(R.id.function_state);
        assertTrue(phone.waitUntil(() -> state.getText().toString().equals("20.0°"), WAIT));
        phone.touch(setPoint.findViewById(R.id.function_increase));
        assertTrue(phone.waitUntil(() -> miniserver.value(SET_POINT) == 20.5, WAIT));
        assertEquals("20.5°", state.getText().toString());
        // from a value off the steps, a step up stops at the maximum
        miniserver.setValue(SET_POINT, 24.8);
        assertTrue(phone.waitUntil(() -> state.getText().toString().equals("24.8°"), WAIT));
        phone.touch(setPoint.findViewById(R.id.function_increase));
        assertTrue(phone.waitUntil(() -> miniserver.value(SET_POINT) == 25, WAIT));
        View down = cell(climate, "Fan level").findViewById(R.id.function_decrease);
        PhoneHost.Finger finger = phone.down(down, 0.5f, 0.5f);
        assertTrue(phone.waitUntil(() -> miniserver.value(FAN) == 0, WAIT));
        finger.up();
    }

    /** The temperature shows the stand-in's value in its format. */
    @Test
    public void infoValueShowsTemperature() {
        TextView info = cell(openCategory("Climate"), "Temperature").findViewById(R.id.function_infoonly);
        assertTrue(phone.describe(), phone.waitUntil(() -> info.getText().toString().equals("21.5°"), WAIT));
    }

    /** The gate's push-button block switches on and off, and shows the stand-in's state. */
    @Test
    public void pushButtonBlockSwitchesGate() {
        ImageView button = cell(openCategory("Access"), "Gate").findViewById(R.id.bf_pushbutton2_button);
        button.performClick();
        assertTrue(phone.waitUntil(() -> selected(button), WAIT));
        assertEquals(1, miniserver.value(GATE), 0);
        button.performClick();
        assertTrue(phone.waitUntil(() -> !selected(button), WAIT));
        assertEquals(0, miniserver.value(GATE), 0);
    }

    /** +/- step the heating level within its range; the one-button selector wraps. */
    @Test
    public void valueSelectorsStepLevels() {
        FunctionsActivity climate = openCategory("Climate");
        FunctionCell heating = cell(climate, "Heating level");
        TextView level = heating.findViewById(R.id.bf_pushbutton2sel_state);
        assertTrue(phone.waitUntil(() -> level.getText().toString().equals("1"), WAIT));
        heating.findViewById(R.id.bf_pushbutton2sel_plus).performClick();
        assertTrue(phone.waitUntil(() -> level.getText().toString().equals("2"), WAIT));
        assertEquals(2, miniserver.value("08002801-0001-0001-ffff504f94100001"), 0);
        FunctionCell boost = cell(climate, "Boost");
        TextView step = boost.findViewById(R.id.bf_pushbutton2sel_state);
        assertEquals(View.GONE, boost.findViewById(R.id.bf_pushbutton2sel_minus).getVisibility());
        boost.findViewById(R.id.bf_pushbutton2sel_plus).performClick();
        assertTrue(phone.waitUntil(() -> step.getText().toString().equals("0"), WAIT));
    }

    /** Picking a ventilation option lights that option; all off clears it. */
    @Test
    public void radioOptionSelectsVentilation() {
        FunctionCell ventilation = cell(openCategory("Climate"), "Ventilation");
        CustomButton medium = (CustomButton) ventilation.findViewWithTag(2);
        CustomButton off = (CustomButton) ventilation.findViewWithTag("reset");
        medium.performClick();
        assertTrue(phone.waitUntil(medium::isActive, WAIT));
        assertEquals(2, miniserver.value("08002901-0001-0001-ffff504f94100001"), 0);
        off.performClick();
        assertTrue(phone.waitUntil(() -> off.isActive() && !medium.isActive(), WAIT));
    }

    /** The stairway light goes on for good, off, then on for its time, which shows. */
    @Test
    public void stairwaySwitchRunsTimer() {
        FunctionCell stairway = cell(openCategory("Lighting"), "Stairway");
        CustomButton perma = stairway.findViewById(R.id.bf_multifunctionsw_button_perma);
        CustomButton time = stairway.findViewById(R.id.bf_multifunctionsw_button_time);
        TextView left = stairway.findViewById(R.id.bf_multifunctionsw_state);
        perma.performClick();
        assertTrue(phone.waitUntil(perma::isActive, WAIT));
        assertEquals(-1, miniserver.value(STAIRWAY), 0);
        perma.performClick();
        assertTrue(phone.waitUntil(() -> !perma.isActive(), WAIT));
        time.performClick();
        assertTrue(phone.waitUntil(() -> time.isActive() && left.getText().toString().equals("3m 00s"), WAIT));
    }

    /** A light scene is selected, all on turns the outputs on, all off turns them off. */
    @Test
    public void lightSceneAndAllOnOff() {
        FunctionCell lights = cell(openCategory("Lighting"), "Living lights");
        CustomButton evening = (CustomButton) lights.findViewWithTag("1");
        CustomButton allOn = (CustomButton) lights.findViewWithTag("on");
        CustomButton allOff = (CustomButton) lights.findViewWithTag("reset");
        CustomButton ceiling = first(cell(lights, "Ceiling"), CustomButton.class);
        evening.performClick();
        assertTrue(phone.waitUntil(evening::isActive, WAIT));
        allOn.performClick();
        assertTrue(phone.waitUntil(() -> allOn.isActive() && !evening.isActive() && ceiling.isActive(), WAIT));
        assertEquals(100, miniserver.value("08003103-0001-0001-ffff504f94100001"), 0);
        allOff.performClick();
        assertTrue(phone.waitUntil(() -> allOff.isActive() && !ceiling.isActive(), WAIT));
    }

    /** The ceiling light is saved as scene Reading, and that scene brings it back on. */
    @Test
    public void saveLightScene() {
        FunctionCell lights = cell(openCategory("Lighting"), "Living lights");
        CustomButton ceiling = first(cell(lights, "Ceiling"), CustomButton.class);
        ceiling.performClick();
        assertTrue(phone.waitUntil(ceiling::isActive, WAIT));
        lights.findViewWithTag("savescene").performClick();
        BFSceneActivity save = phone.waitFor(BFSceneActivity.class, WAIT);
        TextView scene = (TextView) save.findViewById(R.id.scene_currentsceneview);
        assertEquals("Evening", scene.getText().toString());
        save.findViewById(R.id.scene_downview).performClick();
        assertEquals("Reading", scene.getText().toString());
        save.findViewById(R.id.scene_saveview).performClick();
        // a user's next tap comes later than the dispatcher's 250 ms, which keeps one command a control
        phone.pump(1000);
        lights = cell(phone.waitFor(FunctionsActivity.class, WAIT), "Living lights");
        lights.findViewWithTag("reset").performClick();
        CustomButton ceilingAgain = first(cell(lights, "Ceiling"), CustomButton.class);
        assertTrue(phone.waitUntil(() -> !ceilingAgain.isActive(), WAIT));
        CustomButton reading = (CustomButton) lights.findViewWithTag("2");
        reading.performClick();
        assertTrue(phone.waitUntil(() -> reading.isActive() && ceilingAgain.isActive(), WAIT));
    }

    /** The dimmer's screen switches it off and on and steps it down by one, again after off and on. */
    @Test
    public void dimmerScreenSetsLevel() {
        cell(openCategory("Lighting"), "Dining dimmer").performClick();
        BFDimmerActivity dimmer = phone.waitFor(BFDimmerActivity.class, WAIT);
        Slider slider = (Slider) dimmer.findViewById(R.id.bf_dimmer_slider);
        CustomButton onOff = (CustomButton) dimmer.findViewById(R.id.dimmer_on_off_button);
        assertTrue(phone.waitUntil(() -> slider.getValue() == 30 && onOff.isActive(), WAIT));
        onOff.performClick();
        assertTrue(phone.waitUntil(() -> miniserver.value(DIMMER) == 0, WAIT));
        onOff.performClick();
        assertTrue(phone.waitUntil(() -> slider.getValue() == 100 && onOff.isActive(), WAIT));
        phone.touch(dimmer.findViewById(R.id.dimmer_minus_button));
        assertTrue(phone.waitUntil(() -> miniserver.value(DIMMER) == 99, WAIT));
        assertEquals(99, slider.getValue(), 0);
        // after off and on, the same level is sent again
        onOff.performClick();
        assertTrue(phone.waitUntil(() -> miniserver.value(DIMMER) == 0, WAIT));
        onOff.performClick();
        assertTrue(phone.waitUntil(() -> slider.getValue() == 100, WAIT));
        phone.touch(dimmer.findViewById(R.id.dimmer_minus_button));
        assertTrue(phone.waitUntil(() -> miniserver.value(DIMMER) == 99, WAIT));
    }

    /**
     * The light strip's colour screen takes a colour from the hue field and a warm
     * white from the temperature strip; the stand-in's colour then shows in the strip's cell,
     * whose button switches it off.
     */
    @Test
    public void colourAndTemperatureForLightStrip() {
        cell(cell(openCategory("Lighting"), "Living lights"), "Strip").performClick();
        BFColorPickerActivity picker = phone.waitFor(BFColorPickerActivity.class, WAIT);
        ColorView current = (ColorView) picker.findViewById(R.id.cp_currentcolorview);
        View field = picker.findViewById(R.id.cp_colorpicker);
        assertTrue(phone.describe(), field.getWidth() > 0);
        // hue 240 (blue) at two thirds of the width, full saturation at the bottom (the finger slides past it)
        phone.down(field, 2 / 3f, 0.5f).moveBy(0, field.getHeight() / field.getResources().getDisplayMetrics().density).up();
        assertTrue(phone.waitUntil(() -> miniserver.value(STRIP) == 100000000, WAIT));
        assertTrue(phone.waitUntil(() -> current.getColor() == Color.BLUE, WAIT));
        // orange (hue 30, no blue) dimmed to 0 and raised to full at once: the same orange again
        phone.down(field, 1 / 12f, 0.5f).moveBy(0, field.getHeight() / field.getResources().getDisplayMetrics().density).up();
        assertTrue(phone.waitUntil(() -> miniserver.value(STRIP) < 1000000, WAIT));
        double orange = miniserver.value(STRIP);
        Slider brightness = (Slider) picker.findViewById(R.id.cp_brightnessslider);
        for (int i = 0; i < 25; i++)
            brightness.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(phone.waitUntil(() -> miniserver.value(STRIP) == 0, WAIT));
        phone.touch(brightness, 1, 0.5f, 0);
        assertTrue(phone.waitUntil(() -> miniserver.value(STRIP) == orange, WAIT));
        // 2700 K at the top of the temperature strip: warm white
        View temperature = picker.findViewById(R.id.cp_white_colorpicker);
        phone.touch(temperature, 0.5f, 0, 0);
        assertTrue(phone.waitUntil(() -> miniserver.value(STRIP) != orange, WAIT));
        int warm = (int) miniserver.value(STRIP);
        assertTrue(warm + " is red 100, blue below 100", warm % 1000 == 100 && warm / 1000000 < 100);
        phone.back();
        ColorView strip = first(cell(cell(phone.waitFor(FunctionsActivity.class, WAIT), "Living lights"), "Strip"), ColorView.class);
        int shown = Color.rgb(BlockfunctionColorPicker.getRed(warm), BlockfunctionColorPicker.getGreen(warm),
                BlockfunctionColorPicker.getBlue(warm));
        assertTrue(phone.waitUntil(() -> strip.getColor() == shown, WAIT));
        ((View) strip.getParent()).findViewById(R.id.function_pushbutton).performClick();
        assertTrue(phone.waitUntil(() -> strip.getColor() == Color.BLACK && miniserver.value(STRIP) == 0, WAIT));
    }

    /** An RGB light scene is picked, its colour row sets green, the active scene turns it off. */
    @Test
    public void rgbLightScene() {
        FunctionCell ambience = cell(openCategory("Lighting"), "Ambience");
        CustomButton sunset = (CustomButton) ambience.findViewWithTag(1);
        sunset.performClick();
        assertTrue(phone.waitUntil(sunset::isActive, WAIT));
        // the Miniserver repeats the active scene: it stays highlighted
        miniserver.setValue(AMBIENCE_SCENE, 1);
        assertFalse(phone.waitUntil(() -> !sunset.isActive(), 2000));
        cell(ambience, ambience.getContext().getString(R.string.IDS_APPSTRING_COLOR_PICKER_CURRENT)).performClick();
        BFColorPickerActivity picker = phone.waitFor(BFColorPickerActivity.class, WAIT);
        picker.findViewById(R.id.cp_colorview_green).performClick();
        ColorView current = (ColorView) picker.findViewById(R.id.cp_currentcolorview);
        CustomButton onOff = (CustomButton) picker.findViewById(R.id.cp_onoff);
        assertTrue(phone.waitUntil(() -> miniserver.value(AMBIENCE) == 100000, WAIT));
        assertTrue(phone.waitUntil(() -> current.getColor() == Color.GREEN && onOff.isActive(), WAIT));
        phone.back();
        ambience = cell(phone.waitFor(FunctionsActivity.class, WAIT), "Ambience");
        CustomButton active = (CustomButton) ambience.findViewWithTag(1);
        assertTrue(phone.waitUntil(active::isActive, WAIT));
        active.performClick();
        assertTrue(phone.waitUntil(() -> !active.isActive() && miniserver.value(AMBIENCE) == 0, WAIT));
    }

    private static boolean selected(View v) {
        for (int state : v.getDrawableState())
            if (state == android.R.attr.state_selected)
                return true;
        return false;
    }

    private static final String DOOR = "0f1a2b04-0001-0001-ffff504f94100001";
    private static final String KITCHEN = "0f1a2b02-0001-0001-ffff504f94100001";
    private static final String SET_POINT = "08002500-0001-0001-ffff504f94100001";
    private static final String FAN = "08002501-0001-0001-ffff504f94100001";
    private static final String STAIRWAY = "08003000-0001-0001-ffff504f94100001";
    private static final String DIMMER = "08003301-0001-0001-ffff504f94100001";
    private static final String STRIP = "08003104-0001-0001-ffff504f94100001";
    private static final String AMBIENCE = "08003500-0001-0001-ffff504f94100001";
    private static final String AMBIENCE_SCENE = "08003501-0001-0001-ffff504f94100001";
    private static final String GATE = "08002701-0001-0001-ffff504f94100001";
}
