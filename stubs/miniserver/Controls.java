// Stand-in for the Miniserver device: the controls of its structure file, the state it keeps for
// them, the rules that turn commands into new state, and the binary event tables that carry it.
package miniserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
    }

    /** The event kind of a block function's UUIDaction by Type ('T' text, 'D' daytimer). */
    private static final Map<String, Character> ACTION_KIND = Map.of("TextState", 'T', "Tracker", 'T',
            "Daytimer", 'D', "MultifunctionSW", 'V', "StairwayLS", 'V', "LightsceneRGB", 'V');
    /** Child elements whose UUID is a text state. */
    private static final Set<String> TEXT_CHILDREN = Set.of("SongName", "Artist", "Cover", "SourceList");

    private static final String UUID_FORM = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{16}";

    /** LoxLIVE Date, the structure version. */
    String date;
    /** Controls by action address: UUIDaction, or UUIDaction plus an output suffix. */
    private final Map<String, Control> byAddress = new HashMap<>();
    private final Map<String, Double> values = new LinkedHashMap<>();
    private final Map<String, String> texts = new LinkedHashMap<>();
    private final Map<String, Timer> timers = new LinkedHashMap<>();
    /** Light scenes learned by LightController action: scene number -> output state -> value. */
    private final Map<String, Map<Integer, Map<String, Double>>> learned = new HashMap<>();
    /** Value changes since the last takeChanges, in order, with the value set. */
    private final List<Map.Entry<String, Double>> changed = new ArrayList<>();

    Controls(byte[] structure, Properties initial) throws Exception {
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
        }
    }

    private void readFunction(Control c, Attributes a) {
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
        if (name.equals("detail") && c.type == null) {
            c.type = a.getValue("Type");
            for (int i = 0; i < a.getLength(); i++)
                c.attrs.put(a.getLocalName(i), a.getValue(i));
        }
        char kind = TEXT_CHILDREN.contains(name) ? 'T' : name.equals("Daytimer") ? 'D' : 'V';
        for (int i = 0; i < a.getLength(); i++) {
            if (a.getLocalName(i).startsWith("UUID"))
                addState(a.getValue(i), kind, name.startsWith("State") && c.main.isEmpty() ? c : null);
        }
        // Outputs have their own action address: LightController State nr -> <action>/AI<nr>,
        // Intercom StateOut<n> -> <action>/<n>.
        String uuid = a.getValue("UUID");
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
        return new Reply(c.main.isEmpty() ? "" : number(values.get(c.main.get(0))), "200");
    }

    // ------------------------------------------------------------------ rule helpers

    /** Sets the value of every main state of the control. */
    boolean set(Control c, double value) {
        if (c.main.isEmpty())
            return false;
        for (String uuid : c.main)
            put(uuid, value);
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

    // ------------------------------------------------------------------ event tables

    /** The tables of every state (value, text, daytimer), as frames; empty tables are left out. */
    List<byte[]> allTables() {
        changed.clear();
        return tables(values.entrySet(), texts.keySet(), timers.keySet());
    }

    /** The value changes since the last call, each with the value it was set to, as frames. */
    List<byte[]> takeChanges() {
        List<byte[]> frames = tables(changed, List.of(), List.of());
        changed.clear();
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
