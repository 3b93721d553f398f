// Stand-in for the Miniserver device: the controls of its structure file, the state it keeps for
// them, the rules that turn commands into new state, and the binary event tables that carry it.
package miniserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.LocalTime;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The controls read from LoxAPP2.xml and the value, text and daytimer states they own. Not
 * thread-safe: the caller holds the lock of this object.
 */
final class Controls {

    /** One Function of the structure file, or one output of it (e.g. a LightController State). */
    static final class Control {
        /** The Function Type, or the detail Type of a plain function. */
        String type;
        final String action;
        /** Function and detail attributes, e.g. Min, Max, Step. */
        final Map<String, String> attrs = new HashMap<>();
        /** The value states that carry the control's value. */
        final List<String> main = new ArrayList<>();
        /** The UUIDs of the child elements by element name, e.g. StatePos. */
        final Map<String, String> states = new HashMap<>();
        /** Child UUIDs by element name plus its nr or type, e.g. StateMode, Temp7, Daytimerheating. */
        final Map<String, String> children = new HashMap<>();
        /** The last command the control carried out, e.g. what it sent on to a TV. */
        String last;
        /** Weather: each state's role by UUID: "<Type>:<ID>[.max]" for a StateField, else its tag. */
        final Map<String, String> roles = new LinkedHashMap<>();

        Control(String type, String action) {
            this.type = type;
            this.action = action;
        }

        double attr(String name, double fallback) {
            String v = attrs.get(name);
            return v == null ? fallback : Double.parseDouble(v);
        }
    }

    /** A daytimer state: its default value and entries {mode, from, to, needsActivation, value}. */
    static final class Timer {
        double defaultValue;
        final List<double[]> entries = new ArrayList<>();
        /** Set by pulse: the entry that needs activation gives its value. */
        boolean activated;
    }

    /** Turns a command into new state for a control; false when it does not know the command. */
    interface Rule {
        boolean apply(Controls state, Control control, String cmd);
    }

    /** A reply to a control command: the control's value afterwards and the Code. */
    record Reply(String value, String code) {
    }

    /** Rules by Function Type (plain functions by detail Type). Add a control type here. */
    private static final Map<String, Rule> RULES = new HashMap<>();
    /** Used for every type without a rule: a number becomes the value of the first state. */
    private static final Rule FALLBACK = (s, c, cmd) -> s.setNumber(c, cmd);

    static {
        RULES.put("Switch", (s, c, cmd) -> s.setOnOff(c, cmd));
        RULES.put("Pushbutton", (s, c, cmd) ->
                cmd.equals("pulse") ? s.set(c, 1) && s.set(c, 0) : s.setOnOff(c, cmd));
        RULES.put("Slider", FALLBACK);
        RULES.put("UpDown", FALLBACK);
        RULES.put("LeftRight", FALLBACK);
        Rule step = (s, c, cmd) -> s.step(c, cmd);
        RULES.put("DigUpDown", step);
        RULES.put("DigLeftRight", step);
        Rule onOff = (s, c, cmd) -> s.setOnOff(c, cmd);
        RULES.put("PushbuttonB", onOff);
        RULES.put("EIBPushbutton", onOff);
        RULES.put("Pushbutton2", onOff);
        RULES.put("Radio", (s, c, cmd) -> cmd.equals("reset") ? s.set(c, 0) : s.setNumber(c, cmd));
        Rule timer = (s, c, cmd) -> s.timer(c, cmd);
        RULES.put("MultifunctionSW", timer);
        RULES.put("StairwayLS", timer);
        Rule level = (s, c, cmd) -> cmd.equalsIgnoreCase("on") ? s.set(c, s.full(c))
                : cmd.equalsIgnoreCase("off") ? s.set(c, 0) : s.setNumber(c, cmd);
        RULES.put("Dimmer", level);
        RULES.put("EIBDimmer", level);
        RULES.put("RGB", level);
        RULES.put("Lumitech", level);
        RULES.put("LightController", (s, c, cmd) -> s.lightScene(c, cmd));
        RULES.put("LightsceneRGB", (s, c, cmd) -> cmd.equals("Off")
                ? s.set(s.byAddress.get(c.action + "/AI"), 0) && s.set(c, 0) : s.setNumber(c, cmd));
        RULES.put("Jalousie", (s, c, cmd) -> s.jalousie(c, cmd));
        RULES.put("AutoJalousie", (s, c, cmd) -> s.jalousie(c, cmd));
        RULES.put("Door", (s, c, cmd) -> s.door(c, cmd));
        RULES.put("Alarm", (s, c, cmd) -> s.alarm(c, cmd));
        RULES.put("Hourcounter", (s, c, cmd) -> cmd.equals("reset")
                && s.setState(c, "StateRemaining", s.state(c, "StateRemaining") + s.state(c, "StateTotal"))
                && s.setState(c, "StateLast", s.state(c, "StateTotal")) && s.setState(c, "StateTotal", 0)
                && s.setState(c, "State", 0));
        RULES.put("Daytimer", (s, c, cmd) -> s.daytimer(c, c.action, cmd));
        RULES.put("IRoomcontroller", (s, c, cmd) -> s.roomController(c, cmd));
        // Intercom: answering (or ignoring) stops the bell.
        RULES.put("Intercom", (s, c, cmd) -> cmd.equals("answer") && s.set(c, 0));
        // Media (e.g. a TV): a mode becomes CurrentMode; the keys are passed on and keep no state.
        RULES.put("Media", (s, c, cmd) -> cmd.startsWith("mode/") ? s.setChild(c, "CurrentMode", cmd.substring(5))
                : cmd.matches("mute|power|num\\d|number/\\d+|btn(red|green|yellow|blue)|dir(up|down|left|right)(off)?|dirok"
                        + "|(vol|prg)(plus|minus)(off)?"));
        // MediaClient (a music zone): power, play state, toggles and set values on its states.
        RULES.put("MediaClient", (s, c, cmd) -> {
            String[] p = cmd.split("/", 2);
            switch (p[0]) {
                case "on":
                case "off":
                    return s.setChild(c, "Power", p[0].equals("on") ? "1" : "0");
                case "play":
                    // the song starts: its length is told again
                    String duration = c.children.get("Duration");
                    return s.setChild(c, "PlayState", "2") && s.setValue(duration, s.getValue(duration));
                case "pause":
                    return s.setChild(c, "PlayState", "1");
                case "stop":
                    return s.setChild(c, "PlayState", "0") && s.setChild(c, "Progress", "0");
                case "prev":
                case "next":
                    return s.setChild(c, "Progress", "0");
                case "mute":
                case "shuffle":
                    String child = p[0].equals("mute") ? "Mute" : "Shuffle";
                    return s.setChild(c, child, s.child(c, child) == 0 ? "1" : "0");
                case "repeat":
                case "volume":
                case "progress":
                case "source":
                    return p.length == 2 && s.setChild(c, Character.toUpperCase(p[0].charAt(0)) + p[0].substring(1), p[1]);
                default:
                    return false;
            }
        });
        RULES.put("Weather", (s, c, cmd) -> cmd.equals("dev/sps/startweather") && s.startWeather(c));
        // Sauna and SaunaVapor: pulse steps through off, heating, drying (the shutdown program),
        // airing and off again; the timer runs 15 minutes; targets and the mode are set as sent.
        Rule sauna = (s, c, cmd) -> {
            if (cmd.startsWith("temp/"))
                return s.setChild(c, "StateTarget", cmd.substring(5));
            if (cmd.startsWith("humidity/"))
                return s.setChild(c, "StateHumidityTarget", cmd.substring(9));
            if (cmd.startsWith("mode/"))
                return s.setChild(c, "StateMode", cmd.substring(5));
            if (cmd.equals("starttimer"))
                return s.setChild(c, "StateTimer", "900");
            if (!cmd.equals("pulse"))
                return false;
            if (s.child(c, "StateActive") == 0)
                return s.setChild(c, "StateActive", "1") && s.setChild(c, "StatePower", "1");
            if (s.child(c, "StateDry") == 0 && s.child(c, "StateFan") == 0)
                return s.setChild(c, "StatePower", "0") && s.setChild(c, "StateDry", "1");
            if (s.child(c, "StateDry") != 0)
                return s.setChild(c, "StateDry", "0") && s.setChild(c, "StateFan", "1");
            return s.setChild(c, "StateFan", "0") && s.setChild(c, "StateTimer", "0") && s.setChild(c, "StateActive", "0");
        };
        RULES.put("Sauna", sauna);
        RULES.put("SaunaVapor", sauna);
    }

    /** The event kind of a block function's UUIDaction by Type ('T' text, 'D' daytimer). */
    private static final Map<String, Character> ACTION_KIND = Map.of("TextState", 'T', "Tracker", 'T',
            "Daytimer", 'D', "MultifunctionSW", 'V', "StairwayLS", 'V', "LightsceneRGB", 'V', "Alarm", 'T', "Fronius", 'V');
    /** Child elements whose UUID is a text state. */
    private static final Set<String> TEXT_CHILDREN = Set.of("SongName", "Artist", "Cover", "SourceList");

    private static final String UUID_FORM = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{16}";

    /** LoxLIVE Date, the structure version. */
    String date;
    /** Settings: the weather service's forecast ("weather.<ID>" by StateField ID, ...). */
    private final Properties settings;
    /** While reading a Weather function: the Day elements read, and the day now read (-1: Actual). */
    private int weatherDays, weatherDay;
    /** Controls by action address: UUIDaction, or UUIDaction plus an output suffix. */
    private final Map<String, Control> byAddress = new HashMap<>();
    private final Map<String, Double> values = new LinkedHashMap<>();
    private final Map<String, String> texts = new LinkedHashMap<>();
    private final Map<String, Timer> timers = new LinkedHashMap<>();
    /** Light scenes learned by LightController action: scene number -> output state -> value. */
    private final Map<String, Map<Integer, Map<String, Double>>> learned = new HashMap<>();
    /** Value changes since the last takeChanges, in order, with the value set. */
    private final List<Map.Entry<String, Double>> changed = new ArrayList<>();
    /** Text states changed since the last takeChanges. */
    private final Set<String> changedTexts = new LinkedHashSet<>();
    /** Text states that follow controls: the follower's address, the addresses it follows. */
    private final Map<String, List<String>> followers = new HashMap<>();
    /** Jalousies moving up or down: address, System.nanoTime() of the start. */
    private final Map<String, Long> moving = new HashMap<>();
    /** Daytimer states changed since the last takeChanges. */
    private final Set<String> changedTimers = new LinkedHashSet<>();
    /** The statistics logged for controls with a stat attribute. */
    final Statistics statistics = new Statistics();

    Controls(byte[] structure, Properties initial) throws Exception {
        settings = initial;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new ByteArrayInputStream(structure), new DefaultHandler() {
            private Control function;

            @Override
            public void startElement(String uri, String name, String qName, Attributes a) {
                if (name.equals("LoxLIVE")) {
                    date = a.getValue("Date");
                } else if (name.equals("Function")) {
                    function = new Control(a.getValue("Type"), a.getValue("UUIDaction"));
                    byAddress.put(function.action, function);
                    readFunction(function, a);
                } else if (function != null) {
                    readChild(function, name, a);
                }
            }

            @Override
            public void endElement(String uri, String name, String qName) {
                if (name.equals("Function"))
                    function = null;
            }
        });
        for (String uuid : initial.stringPropertyNames()) {
            if (values.containsKey(uuid))
                values.put(uuid, Double.parseDouble(initial.getProperty(uuid)));
            else if (texts.containsKey(uuid))
                texts.put(uuid, initial.getProperty(uuid));
            else if (uuid.startsWith("follow."))
                followers.put(uuid.substring(7), List.of(initial.getProperty(uuid).split(",")));
            else if (timers.containsKey(uuid))
                timers.get(uuid).defaultValue = Double.parseDouble(initial.getProperty(uuid));
            else if (uuid.startsWith("stat."))
                statistics.seed(uuid.substring(5), initial.getProperty(uuid));
        }
        statistics.start(values);
    }

    private void readFunction(Control c, Attributes a) {
        weatherDays = 0;
        for (int i = 0; i < a.getLength(); i++)
            c.attrs.put(a.getLocalName(i), a.getValue(i));
        boolean plain = c.type == null;
        Character kind = plain ? Character.valueOf('V') : ACTION_KIND.get(c.type);
        if (kind != null)
            addState(c.action, kind, plain ? c : null);
        addState(a.getValue("UUIDstate"), 'V', c);
        if ("LightsceneRGB".equals(c.type)) {
            // its current colour: the action state, set through <action>/AI
            Control colour = new Control("RGB", c.action + "/AI");
            colour.main.add(c.action);
            byAddress.put(colour.action, colour);
        }
    }

    private void readChild(Control c, String name, Attributes a) {
        if ("Weather".equals(c.type))
            readWeatherChild(c, name, a);
        if (name.equals("detail") && c.type == null) {
            c.type = a.getValue("Type");
            for (int i = 0; i < a.getLength(); i++)
                c.attrs.put(a.getLocalName(i), a.getValue(i));
        }
        String uuid = a.getValue("UUID");
        if (uuid != null)
            c.children.putIfAbsent(name + Objects.toString(a.getValue("nr"), "") + Objects.toString(a.getValue("type"), ""), uuid);
        if (name.equals("Content") && c.attrs.containsKey("stat"))
            statistics.addContent(c.action, Integer.parseInt(a.getValue("Index")), a.getValue("UUID"));
        char kind = TEXT_CHILDREN.contains(name) ? 'T' : name.equals("Daytimer") ? 'D' : 'V';
        for (int i = 0; i < a.getLength(); i++) {
            if (a.getLocalName(i).startsWith("UUID"))
                addState(a.getValue(i), kind, name.startsWith("State") && c.main.isEmpty() ? c : null);
        }
        if (a.getValue("UUID") != null)
            c.children.putIfAbsent(name, a.getValue("UUID"));
        // Outputs have their own action address: LightController State nr -> <action>/AI<nr>,
        // Intercom StateOut<n> -> <action>/<n>.
        if (uuid != null)
            c.states.putIfAbsent(name, uuid);
        String output = null;
        if (name.equals("State") && a.getValue("nr") != null)
            output = "/AI" + a.getValue("nr");
        else if (name.matches("StateOut\\d+"))
            output = "/" + name.substring(8);
        if (output != null && uuid != null) {
            String type = a.getValue("type");
            Control out = new Control(name.equals("State") ? (type != null ? type : "Switch") : "Pushbutton",
                    c.action + output);
            out.main.add(uuid);
            byAddress.put(out.action, out);
        }
    }

    private void readWeatherChild(Control c, String name, Attributes a) {
        if (name.equals("Actual"))
            weatherDay = -1;
        else if (name.equals("Day"))
            weatherDay = weatherDays++;
        String uuid = a.getValue("UUID");
        if (uuid == null)
            return;
        if (name.equals("StateField")) {
            String role = a.getValue("Type") + ":" + a.getValue("ID");
            c.roles.put(uuid, role);
            if (a.getValue("UUIDmax") != null)
                c.roles.put(a.getValue("UUIDmax"), role + ".max");
        } else {
            c.roles.put(uuid, name.equals("StateDate") ? name + weatherDay : name);
        }
    }

    /** Registers a state UUID of the given kind; with a control, it carries that control's value. */
    private void addState(String uuid, char kind, Control owner) {
        if (uuid == null || !uuid.matches(UUID_FORM))
            return;
        if (kind == 'T')
            texts.putIfAbsent(uuid, "");
        else if (kind == 'D')
            timers.putIfAbsent(uuid, new Timer());
        else if (!texts.containsKey(uuid) && !timers.containsKey(uuid))
            values.putIfAbsent(uuid, 0.0);
        if (owner != null && kind == 'V' && values.containsKey(uuid))
            owner.main.add(uuid);
    }

    /**
     * Runs a command "<address>/<cmd>" as sent after dev/sps/io/. The address is a UUIDaction,
     * possibly with an output suffix (/AI<n>, /AI, /<n>).
     */
    Reply command(String addressAndCmd) {
        int first = addressAndCmd.indexOf('/');
        if (first < 0)
            return new Reply("", "400");
        int second = addressAndCmd.indexOf('/', first + 1);
        Control c;
        String cmd;
        if (second > 0 && byAddress.containsKey(addressAndCmd.substring(0, second))) {
            c = byAddress.get(addressAndCmd.substring(0, second));
            cmd = addressAndCmd.substring(second + 1);
        } else {
            c = byAddress.get(addressAndCmd.substring(0, first));
            cmd = addressAndCmd.substring(first + 1);
            // An output suffix that the structure does not list goes to the control itself.
            if (cmd.matches("AI\\d*/.*"))
                cmd = cmd.substring(cmd.indexOf('/') + 1);
        }
        if (c == null)
            return new Reply("", "404");
        if (!RULES.getOrDefault(c.type, FALLBACK).apply(this, c, cmd))
            return new Reply("", "400");
        follow(c, cmd);
        c.last = cmd;
        return new Reply(c.main.isEmpty() ? "" : number(values.get(c.main.get(0))), "200");
    }

    // ------------------------------------------------------------------ rule helpers

    /** Sets the value of every main state of the control. */
    boolean set(Control c, double value) {
        if (c.main.isEmpty())
            return false;
        for (String uuid : c.main) {
            put(uuid, value);
            statistics.changed(uuid, values);
        }
        return true;
    }

    private void put(String uuid, double value) {
        values.put(uuid, value);
        changed.add(Map.entry(uuid, value));
    }

    double value(Control c) {
        return c.main.isEmpty() ? 0 : values.get(c.main.get(0));
    }

    double value(String uuid) {
        return values.getOrDefault(uuid, 0.0);
    }

    /** Sets one value state, as the device's own input changing it; false for an unknown UUID. */
    boolean setValue(String uuid, double value) {
        if (!values.containsKey(uuid))
            return false;
        values.put(uuid, value);
        changed.add(Map.entry(uuid, value));
        return true;
    }

    /** Sets the value state of the control's child element (e.g. "StateTemp") to a number. */
    boolean setChild(Control c, String child, String number) {
        try {
            return setValue(c.children.get(child), Double.parseDouble(number));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The value of the control's child element (e.g. "StateActive"), 0 if it has none. */
    double child(Control c, String child) {
        Double v = values.get(c.children.get(child));
        return v == null ? 0 : v;
    }

    /** The last command the control at the action address carried out, or null. */
    String lastCommand(String address) {
        Control c = byAddress.get(address);
        return c == null ? null : c.last;
    }

    /** The value of one value state, or null for an unknown UUID. */
    Double getValue(String uuid) {
        return values.get(uuid);
    }

    boolean setOnOff(Control c, String cmd) {
        if (cmd.equals("1") || cmd.equalsIgnoreCase("on"))
            return set(c, 1);
        if (cmd.equals("0") || cmd.equalsIgnoreCase("off"))
            return set(c, 0);
        return false;
    }

    boolean setNumber(Control c, String cmd) {
        try {
            return set(c, Double.parseDouble(cmd.replace(',', '.')));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** UpOn/DownOn move the value by Step within Min..Max; UpOff/DownOff keep it. */
    boolean step(Control c, String cmd) {
        double step = c.attr("Step", 1);
        double v = value(c);
        if (cmd.equals("UpOn"))
            v = Math.min(v + step, c.attr("Max", Double.MAX_VALUE));
        else if (cmd.equals("DownOn"))
            v = Math.max(v - step, c.attr("Min", -Double.MAX_VALUE));
        else
            return cmd.equals("UpOff") || cmd.equals("DownOff");
        return set(c, v);
    }

    /** The value of an output at full: a switch 1, a dimmer its Max (100), RGB white. */
    double full(Control c) {
        return c.type.equals("Switch") ? 1 : c.type.equals("RGB") || c.type.equals("Lumitech") ? 100100100
                : c.attr("Max", 100);
    }

    /**
     * Multifunction and stairway switch: the action state holds the seconds left, -1 for on for
     * good; pulse starts the Time (seconds), on and pon switch on for good, off switches off.
     */
    boolean timer(Control c, String cmd) {
        double left = cmd.equals("pulse") ? c.attr("Time", 180)
                : cmd.equals("on") || cmd.equals("pon") ? -1 : cmd.equals("off") ? 0 : Double.NaN;
        if (Double.isNaN(left))
            return false;
        put(c.action, left);
        return set(c, left != 0 ? 1 : 0);
    }

    /**
     * LightController: a scene number sets StateScene and the outputs to what the scene learned,
     * reset is scene 0 with every output off, on is scene 9 with every output at full, and
     * <nr>/learn keeps the outputs' values as scene nr.
     */
    boolean lightScene(Control c, String cmd) {
        List<Control> outputs = new ArrayList<>();
        for (Map.Entry<String, Control> e : byAddress.entrySet())
            if (e.getKey().startsWith(c.action + "/AI"))
                outputs.add(e.getValue());
        Map<Integer, Map<String, Double>> scenes = learned.computeIfAbsent(c.action, k -> new HashMap<>());
        try {
            if (cmd.endsWith("/learn")) {
                Map<String, Double> scene = new HashMap<>();
                for (Control o : outputs)
                    scene.put(o.main.get(0), value(o));
                scenes.put(Integer.parseInt(cmd.substring(0, cmd.indexOf('/'))), scene);
                return true;
            }
            int nr = cmd.equals("reset") ? 0 : cmd.equals("on") ? 9 : Integer.parseInt(cmd);
            for (Control o : outputs) {
                Map<String, Double> scene = scenes.get(nr);
                if (nr == 0 || nr == 9)
                    set(o, nr == 0 ? 0 : full(o));
                else if (scene != null)
                    set(o, scene.getOrDefault(o.main.get(0), value(o)));
            }
            return set(c, nr);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Sets a child state of the control by element name (e.g. StatePos); absent ones are skipped. */
    boolean setState(Control c, String name, double value) {
        String uuid = c.states.get(name);
        if (uuid != null && values.containsKey(uuid)) {
            values.put(uuid, value);
            changed.add(Map.entry(uuid, value));
        }
        return true;
    }

    double state(Control c, String name) {
        return values.getOrDefault(c.states.get(name), 0.0);
    }

    /** A full travel of a jalousie takes this long; held up/down moves it for the time held. */
    private static final double TRAVEL_SECONDS = 4;

    /** Position 0 is up (open), 1 down; shade is the slat angle, 0 open, 1 closed. */
    boolean jalousie(Control c, String cmd) {
        switch (cmd) {
            case "up":
            case "down":
                moving.put(c.action, System.nanoTime());
                return setState(c, cmd.equals("up") ? "StateUp" : "StateDown", 1);
            case "upoff":
            case "downoff":
                Long since = moving.remove(c.action);
                double travel = since == null ? 0 : (System.nanoTime() - since) / 1e9 / TRAVEL_SECONDS;
                double pos = state(c, "StatePos") + (cmd.equals("upoff") ? -travel : travel);
                setState(c, "StatePos", Math.max(0, Math.min(1, pos)));
                return setState(c, cmd.equals("upoff") ? "StateUp" : "StateDown", 0);
            case "fullup":
                return setState(c, "StatePos", 0) && setState(c, "StateShade", 0);
            case "fulldown":
                return setState(c, "StatePos", 1) && setState(c, "StateShade", 1);
            case "shade":
                return setState(c, "StatePos", 1) && setState(c, "StateShade", 0.5);
            case "auto":
            case "noauto":
                return setState(c, "StateAutoShade", cmd.equals("auto") ? 1 : 0);
            default:
                return false;
        }
    }

    /** A door opens (position 1) or closes (0); opening sets off every armed alarm. */
    boolean door(Control c, String cmd) {
        if (!cmd.equals("open") && !cmd.equals("close"))
            return false;
        setState(c, "StatePos", cmd.equals("open") ? 1 : 0);
        for (Control alarm : byAddress.values()) {
            if (cmd.equals("open") && "Alarm".equals(alarm.type) && state(alarm, "StateActive") == 1) {
                setState(alarm, "StateAcusticAlarm", 1);
                log(alarm.action, c.attrs.get("name"));
            }
        }
        return true;
    }

    private static final List<String> ALARM_OUTPUTS = List.of("StateSilentAlarm", "StateAcusticAlarm",
            "StateOpticAlarm", "StateInternalAlarm", "StateExternalAlarm", "StateRemoteAlarm", "StateTestAlarm");

    /** The arming delay of an alarm in seconds. */
    private static final double ALARM_DELAY_SECONDS = 30;

    /** on arms, off disarms, delayedon starts the arming delay, quit acknowledges the alarm. */
    boolean alarm(Control c, String cmd) {
        switch (cmd) {
            case "on":
            case "off":
                setState(c, "StateDelay", 0);
                setState(c, "StateActive", cmd.equals("on") ? 1 : 0);
                return cmd.equals("on") || alarm(c, "quit");
            case "delayedon":
                return setState(c, "StateDelay", ALARM_DELAY_SECONDS);
            case "quit":
                for (String output : ALARM_OUTPUTS)
                    setState(c, output, 0);
                return true;
            default:
                return false;
        }
    }

    /** A text state that follows the control shows its last command; a tracker logs it. */
    private void follow(Control c, String cmd) {
        for (Map.Entry<String, List<String>> f : followers.entrySet()) {
            Control follower = byAddress.get(f.getKey());
            if (follower == null || !f.getValue().contains(c.action))
                continue;
            String text = c.attrs.get("name") + ": " + cmd;
            if ("Tracker".equals(follower.type))
                log(follower.action, text);
            else
                setText(follower.action, text);
        }
    }

    /** Appends "yyyy-MM-dd HH:mm:ss <text>" to a log text, entries joined by |, newest last. */
    private void log(String uuid, String text) {
        String entry = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + " " + text;
        String old = texts.getOrDefault(uuid, "");
        setText(uuid, old.isEmpty() ? entry : old + "|" + entry);
    }

    void setText(String uuid, String text) {
        if (texts.containsKey(uuid)) {
            texts.put(uuid, text);
            changedTexts.add(uuid);
        }
    }

    /**
     * Daytimer state uuid: set/<n>/mode;from;to;act[;val]... replaces the entries (no val: 1, on),
     * default/<v> sets the default value, pulse activates the entry that waits for it. A Daytimer
     * control's State then takes the value the timer gives now in the mode of its StateMode.
     */
    boolean daytimer(Control c, String uuid, String cmd) {
        Timer t = timers.get(uuid);
        String[] p = cmd.split("/");
        if (t == null)
            return false;
        if (p[0].equals("set") && p.length > 1 && p[1].matches("\\d+") && p.length == 2 + Integer.parseInt(p[1])) {
            List<double[]> entries = new ArrayList<>();
            try {
                for (int i = 2; i < p.length; i++) {
                    String[] f = p[i].split(";");
                    entries.add(new double[] {Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                            Integer.parseInt(f[3]), f.length > 4 ? Double.parseDouble(f[4]) : 1});
                }
            } catch (RuntimeException e) {
                return false;
            }
            t.entries.clear();
            t.entries.addAll(entries);
            t.activated = false;
        } else if (p[0].equals("default") && p.length == 2 && p[1].matches("-?\\d+([.,]\\d+)?")) {
            t.defaultValue = Double.parseDouble(p[1].replace(',', '.'));
        } else if (cmd.equals("pulse")) {
            t.activated = true;
        } else {
            return false;
        }
        changedTimers.add(uuid);
        if (c.type.equals("Daytimer"))
            set(c, timerValue(t, (int) childValue(c, "StateMode")));
        return true;
    }

    /** The timer's value now in the mode: its entry's value, else (or while unactivated) the default. */
    private static double timerValue(Timer t, int mode) {
        int now = LocalTime.now().toSecondOfDay() / 60;
        for (double[] e : t.entries) {
            if ((int) e[0] == mode && e[1] <= now && now < e[2])
                return e[3] == 1 && !t.activated ? t.defaultValue : e[4];
        }
        return t.defaultValue;
    }

    /**
     * Room controller: set|setc/<n>... (heating|cooling schedule), settemp/<nr>/<v>, starttimer/<nr>/<min>,
     * stoptimer, service/<n>, mode/<n>. Then the temperature in use (StateTempMode[C]Ix: the timer's,
     * 7 when manual, else the schedule's) and the target StateSoll follow.
     */
    boolean roomController(Control c, String cmd) {
        String[] p = cmd.split("/");
        try {
            switch (p[0]) {
                case "set":
                case "setc":
                    if (!daytimer(c, c.children.get(p[0].equals("set") ? "Daytimerheating" : "Daytimercooling"),
                            "set" + cmd.substring(p[0].length())))
                        return false;
                    break;
                case "settemp":
                    setChild(c, "Temp" + Integer.parseInt(p[1]), Double.parseDouble(p[2]));
                    break;
                case "starttimer":
                    c.attrs.put("timerTemp", Integer.toString(Integer.parseInt(p[1])));
                    setChild(c, "StateTimer", Math.max(1, Integer.parseInt(p[2])) * 60);
                    break;
                case "stoptimer":
                    setChild(c, "StateTimer", 0);
                    break;
                case "service":
                    setChild(c, "StateServiceMode", Integer.parseInt(p[1]));
                    break;
                case "mode":
                    setChild(c, "StateMode", Integer.parseInt(p[1]));
                    break;
                default:
                    return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        int mode = (int) childValue(c, "StateMode");
        boolean cooling = mode > 0 && mode % 2 == 0;
        int ix = childValue(c, "StateTimer") > 0 ? Integer.parseInt(c.attrs.get("timerTemp"))
                : mode == 5 || mode == 6 ? 7
                : (int) timerValue(timers.get(c.children.get(cooling ? "Daytimercooling" : "Daytimerheating")),
                        (int) childValue(c, cooling ? "StateTempModeC" : "StateTempMode"));
        setChild(c, cooling ? "StateTempModeCIx" : "StateTempModeIx", ix);
        double comfort = childValue(c, cooling ? "Temp2" : "Temp1");
        double v = childValue(c, "Temp" + ix);
        setChild(c, "StateSoll", ix == 5 || ix == 0 && cooling ? comfort + v : ix == 6 || ix == 0 ? comfort - v : v);
        return true;
    }

    private double childValue(Control c, String child) {
        Double v = values.get(c.children.get(child));
        return v == null ? 0 : v;
    }

    /** Sets a child state of the control; a change is pushed. */
    private void setChild(Control c, String child, double value) {
        String uuid = c.children.get(child);
        if (uuid != null && !Double.valueOf(value).equals(values.put(uuid, value)))
            changed.add(Map.entry(uuid, value));
    }

    /** Seconds from 1970 to 2009-01-01 UTC, the start of the Miniserver's time values. */
    private static final long EPOCH_2009 = 1230768000L;

    /**
     * Fetches the forecast from the weather service (the settings) into the weather states: dates
     * from today on, values by StateField ID. With the service off (system property
     * miniserver.weather=off) there is no data: values become -99999999, symbols stay.
     */
    boolean startWeather(Control c) {
        boolean off = "off".equals(System.getProperty("miniserver.weather"));
        for (Map.Entry<String, String> e : c.roles.entrySet()) {
            String role = e.getValue();
            double v;
            if (role.equals("StateDate-1") || role.equals("StateForecastDate"))
                v = System.currentTimeMillis() / 1000 - EPOCH_2009;
            else if (role.startsWith("StateDate"))
                v = LocalDate.now().plusDays(Integer.parseInt(role.substring(9))).atStartOfDay(ZoneId.systemDefault())
                        .toEpochSecond() - EPOCH_2009;
            else if (off && !role.startsWith("Symbol:") && role.contains(":"))
                v = -99999999;
            else
                v = Double.parseDouble(settings.getProperty("weather." + role.substring(role.indexOf(':') + 1), "0"));
            values.put(e.getKey(), v);
            changed.add(Map.entry(e.getKey(), v));
        }
        return true;
    }

    // ------------------------------------------------------------------ event tables

    /** The tables of every state (value, text, daytimer), as frames; empty tables are left out. */
    List<byte[]> allTables() {
        changed.clear();
        changedTexts.clear();
        changedTimers.clear();
        return tables(values.entrySet(), texts.keySet(), timers.keySet());
    }

    /** The daytimer changes, then the value changes since the last call (with the values set), as frames. */
    List<byte[]> takeChanges() {
        List<byte[]> frames = tables(List.of(), List.of(), changedTimers);
        frames.addAll(tables(changed, changedTexts, List.of()));
        changed.clear();
        changedTexts.clear();
        changedTimers.clear();
        return frames;
    }

    private List<byte[]> tables(Iterable<Map.Entry<String, Double>> v, Iterable<String> t, Iterable<String> d) {
        List<byte[]> frames = new ArrayList<>();
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        for (Map.Entry<String, Double> e : v)
            table.writeBytes(record(24, e.getKey()).putDouble(e.getValue()).array());
        add(frames, 2, table);
        table = new ByteArrayOutputStream();
        for (String uuid : t) {
            // UUID, icon UUID (none), uint32 length, text zero-padded to a multiple of 4
            byte[] text = texts.get(uuid).getBytes(StandardCharsets.UTF_8);
            table.writeBytes(record(36 + (text.length + 3) / 4 * 4, uuid).put(new byte[16])
                    .putInt(text.length).put(text).array());
        }
        add(frames, 3, table);
        table = new ByteArrayOutputStream();
        for (String uuid : d) {
            Timer timer = timers.get(uuid);
            ByteBuffer b = record(28 + 24 * timer.entries.size(), uuid).putDouble(timer.defaultValue)
                    .putInt(timer.entries.size());
            for (double[] e : timer.entries)
                b.putInt((int) e[0]).putInt((int) e[1]).putInt((int) e[2]).putInt((int) e[3]).putDouble(e[4]);
            table.writeBytes(b.array());
        }
        add(frames, 4, table);
        return frames;
    }

    /** A little-endian record of the given size that starts with the UUID. */
    private static ByteBuffer record(int size, String uuid) {
        return putUuid(ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN), uuid);
    }

    private static void add(List<byte[]> frames, int type, ByteArrayOutputStream table) {
        if (table.size() > 0)
            frames.add(frame(type, table.toByteArray()));
    }

    /** A binary frame: 03, type, 2 bytes 0, uint32 LE length, then the payload. */
    static byte[] frame(int type, byte[] payload) {
        return ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 3).put((byte) type).put((byte) 0).put((byte) 0).putInt(payload.length)
                .put(payload).array();
    }

    /** 8-4-4-16 hex: uint32 LE, uint16 LE, uint16 LE, 8 raw bytes. */
    private static ByteBuffer putUuid(ByteBuffer b, String uuid) {
        String[] p = uuid.split("-");
        b.putInt((int) Long.parseLong(p[0], 16)).putShort((short) Integer.parseInt(p[1], 16))
                .putShort((short) Integer.parseInt(p[2], 16));
        for (int i = 0; i < 16; i += 2)
            b.put((byte) Integer.parseInt(p[3].substring(i, i + 2), 16));
        return b;
    }

    static String number(double v) {
        return v == Math.rint(v) && Math.abs(v) < 1e15 ? Long.toString((long) v) : Double.toString(v);
    }
}
