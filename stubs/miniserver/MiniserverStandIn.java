// Stand-in for the Miniserver device: a plain server on 127.0.0.1 that speaks the device's HTTP
// and hixie-style WebSocket protocol far enough for the app's code to run. Not the device.
package miniserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves on one port: HTTP GET /dev/cfg/mac, /dev/sys/getkey and the data files, and the /ws
 * WebSocket with text commands, file downloads and state events. It keeps the task list it is
 * sent and runs each task command when its time (its own clock, as SetDateTime answers) comes.
 * Its data comes from the class path folder /miniserver/: LoxAPP2.xml (structure),
 * users.properties (user=password) and miniserver.properties (mac, version, visuPassword,
 * starting values by UUID, statistics seeds, the weather service's forecast), and
 * weather/symbol.png for every weather symbol image.
 */
public class MiniserverStandIn {

    private static final String SERVER_HEADER = "Server: Calrovik Miniserver stand-in\r\n";

    private final Properties users;
    private final Properties settings;
    private final Controls controls;
    /** The key the HMACs are keyed with (its ASCII bytes); /dev/sys/getkey answers it in hex. */
    private final String key;
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    /** The stored task commands, as sent: {time "yyyy-MM-dd HH:mm:ss", name, "<uuid>/<cmd>"}. */
    private final List<String[]> tasks = new ArrayList<>();
    private ServerSocket server;
    private DatagramSocket search;
    private ScheduledExecutorService taskTimer;
    /** While set, downloads are answered only once it is cleared, as a busy Miniserver's are. */
    private volatile boolean downloadsHeld;
    /** While set, each command the stand-in is sent is printed with its answer's code, as a device's log shows it. */
    private volatile boolean printCommands;

    /** One open socket; events go only to sockets that sent dev/sps/enablestatusupdate. */
    private static final class Connection {
        final Socket socket;
        volatile boolean events;

        Connection(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(byte[] data) throws IOException {
            socket.getOutputStream().write(data);
        }
    }

    public MiniserverStandIn() {
        try {
            users = properties("users.properties");
            settings = properties("miniserver.properties");
            controls = new Controls(resource("LoxAPP2.xml"), settings);
        } catch (Exception e) {
            throw new IllegalStateException("Miniserver stand-in data not readable", e);
        }
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        key = HexFormat.of().withUpperCase().formatHex(random);
    }

    /** Listens on 127.0.0.1 at the port (0 = a free port) and serves until stop(). */
    public void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "miniserver-connection");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "miniserver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        startSearchAnswers(port);
        taskTimer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "miniserver-tasks");
            t.setDaemon(true);
            return t;
        });
        taskTimer.scheduleWithFixedDelay(this::runDueTasks, 500, 500, TimeUnit.MILLISECONDS);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The UDP port on 127.0.0.1 where SSDP M-SEARCH requests are answered. */
    public int getSearchPort() {
        return search.getLocalPort();
    }

    /** Changes a setting of miniserver.properties while running (e.g. version, cloudDns). */
    public void setSetting(String name, String value) {
        settings.setProperty(name, value);
    }

    /**
     * Answers each M-SEARCH with its SERVER and LOCATION (last, as the app reads the rest of
     * the reply as the location): the HTTP URL of upnp.xml. Uses the TCP port's number if free.
     */
    private void startSearchAnswers(int port) throws IOException {
        try {
            search = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port == 0 ? getPort() : port));
        } catch (IOException e) {
            search = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }
        Thread answers = new Thread(() -> {
            byte[] buffer = new byte[2048];
            while (!search.isClosed()) {
                try {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    search.receive(request);
                    if (!new String(buffer, 0, request.getLength(), StandardCharsets.UTF_8).startsWith("M-SEARCH"))
                        continue;
                    byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: upnp:rootdevice\r\n"
                            + "SERVER: Calrovik Miniserver stand-in\r\n"
                            + "LOCATION: http://127.0.0.1:" + getPort() + "/upnp.xml\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    search.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "miniserver-search");
        answers.setDaemon(true);
        answers.start();
    }

    /** Holds the answers to downloads (statistics and other files) until called with false. */
    public void holdDownloads(boolean hold) {
        downloadsHeld = hold;
    }

    /** Prints each command sent from now on (the README's start shows what the Miniserver does). */
    public void printCommands(boolean print) {
        printCommands = print;
    }

    /** The value the stand-in holds for a state UUID (0 for an unknown one). */
    public double value(String uuid) {
        synchronized (controls) {
            return controls.value(uuid);
        }
    }

    public void stop() {
        if (taskTimer != null)
            taskTimer.shutdownNow();
        try {
            server.close();
            search.close();
            for (Connection c : connections)
                c.socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Starts on the port in args[0] (default 0), prints the port and keeps running. */
    public static void main(String[] args) throws Exception {
        MiniserverStandIn miniserver = new MiniserverStandIn();
        miniserver.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(miniserver.getPort());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP and handshake

    private void serve(Socket socket) {
        Connection c = new Connection(socket);
        connections.add(c);
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = String.valueOf(readLine(in)).split(" ");
            String path = request.length > 1 ? request[1] : "";
            if (path.endsWith("/ws")) {
                if (handshake(c, in))
                    readFrames(c, in);
            } else {
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    // headers are not needed
                }
                http(socket.getOutputStream(), path);
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            connections.remove(c);
        }
    }

    private void http(OutputStream out, String path) throws IOException {
        byte[] body;
        String type = "text/xml";
        if (path.matches("/[0-9A-Fa-f]{12}/dev/cfg/mac")) {
            resolve(out, path.substring(1, 13));
            return;
        }
        if (path.equals("/dev/cfg/mac"))
            body = reply("dev/cfg/mac", settings.getProperty("mac"), "200").getBytes(StandardCharsets.UTF_8);
        else if (path.equals("/dev/sys/getkey"))
            body = reply("dev/sys/getkey", keyHex(), "200").getBytes(StandardCharsets.UTF_8);
        else if (path.endsWith(".mjpg")) {
            stream(out, path.substring(1, path.length() - 5));
            return;
        } else {
            body = served(path.substring(1));
            type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                    : path.endsWith(".xml") ? "text/xml" : "application/octet-stream";
        }
        String head = body != null ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 404 Not Found\r\n";
        if (body == null) {
            body = "404 Not Found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        head += SERVER_HEADER + "Content-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.writeBytes(head.getBytes(StandardCharsets.ISO_8859_1));
        all.writeBytes(body);
        out.write(all.toByteArray());
        out.flush();
    }

    /**
     * The cloud-DNS resolver's answer for /<serial>/dev/cfg/mac: a redirect to this Miniserver
     * if the serial is its own, with the DNS-Status header the setting cloudDns gives
     * (registered, not_registered_warning or not_registered, which has no redirect).
     */
    private void resolve(OutputStream out, String serial) throws IOException {
        String state = settings.getProperty("cloudDns", "registered");
        boolean known = serial.equalsIgnoreCase(settings.getProperty("mac").replace(":", ""));
        String head;
        if (!known || state.equals("not_registered"))
            head = "HTTP/1.1 404 Not Found\r\nDNS-Status_asdfasdf: not_registered_asdflja\r\n";
        else
            head = "HTTP/1.1 307 Temporary Redirect\r\nLocation: http://127.0.0.1:" + getPort() + "/dev/cfg/mac\r\n"
                    + (state.equals("not_registered_warning") ? "DNS-Status_asdfasdf: not_registered_warning_asldfjs\r\n"
                    : "DNS-Status_asdfasdf: registered\r\n");
        out.write((head + SERVER_HEADER + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * Reads the upgrade request up to its auth line (the secure form ends there, with no blank
     * line) and answers 101 for a known user, or 401 with "Calrovik" in the first header line.
     */
    private boolean handshake(Connection c, InputStream in) throws IOException {
        String user = null;
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            if (line.startsWith("Sec-WebSocket-Protocol:")) {
                user = userForHmac(line.substring(23).trim());
                break;
            }
            if (line.startsWith("Authorization: Basic ")) {
                // Its trailing blank line is skipped later as a stray byte before the first frame.
                user = userForBasic(line.substring(21).trim());
                break;
            }
        }
        if (user == null) {
            c.send(("HTTP/1.1 401 Unauthorized\r\n" + SERVER_HEADER + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return false;
        }
        c.send("HTTP/1.1 101 Switching Protocols\r\nUpgrade: WebSocket\r\nConnection: Upgrade\r\n\r\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        return true;
    }

    private String userForHmac(String hex) {
        for (String user : users.stringPropertyNames()) {
            if (hmac(user + ":" + users.getProperty(user)).equalsIgnoreCase(hex))
                return user;
        }
        return null;
    }

    private String userForBasic(String base64) {
        String[] pair;
        try {
            pair = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return pair.length == 2 && pair[1].equals(users.getProperty(pair[0])) ? pair[0] : null;
    }

    /** Uppercase hex HMAC-SHA1 of the message, keyed with the key's ASCII bytes. */
    private String hmac(String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return HexFormat.of().withUpperCase().formatHex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key as /dev/sys/getkey gives it: the hex of its ASCII bytes. */
    private String keyHex() {
        return HexFormat.of().withUpperCase().formatHex(key.getBytes(StandardCharsets.US_ASCII));
    }

    // ------------------------------------------------------------------ WebSocket

    /** Text frames are 00 <UTF-8> FF; 00 FF (empty) or FF 00 closes. Other bytes are skipped. */
    private void readFrames(Connection c, InputStream in) throws IOException {
        while (true) {
            int b = in.read();
            if (b == -1 || b == 0xFF)
                return;
            if (b != 0x00)
                continue;
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            while ((b = in.read()) != 0xFF) {
                if (b == -1)
                    return;
                text.write(b);
            }
            if (text.size() == 0) {
                c.send(new byte[] {(byte) 0xFF, 0x00});
                return;
            }
            handle(c, text.toString(StandardCharsets.UTF_8));
        }
    }

    private void handle(Connection c, String request) throws IOException {
        if (!request.startsWith("dev/")) {
            // a download: the file as a File frame, an empty one if unknown
            while (downloadsHeld) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
            byte[] file;
            synchronized (controls) {
                file = controls.statistics.file(request);
                if (file == null && request.equals("statistics.xml"))
                    file = controls.statistics.list();
            }
            if (file == null)
                file = served(request);
            c.send(Controls.frame(1, file != null ? file : new byte[0]));
            return;
        }
        if (request.startsWith("dev/sps/io/") || request.startsWith("dev/sps/ios/")) {
            command(c, request);
            return;
        }
        if (request.matches("dev/sps/(addcmd|addscmd|removecmd)/.*")) {
            task(c, request);
            return;
        }
        String value;
        String code = "200";
        switch (request) {
            case "dev/sps/status":
            case "dev/sps/enablestatusupdate":
                value = "1";
                break;
            case "dev/cfg/mac":
                value = settings.getProperty("mac");
                break;
            case "dev/cfg/version":
                value = settings.getProperty("version", "7.1.9.19");
                break;
            case "dev/sps/getstatsdate":
                synchronized (controls) {
                    value = controls.statistics.date();
                }
                break;
            case "dev/sps/LoxAPPversion":
                value = controls.date;
                break;
            case "dev/cfg/timezoneoffset":
                int s = ZoneId.systemDefault().getRules().getOffset(Instant.now()).getTotalSeconds();
                int a = Math.abs(s);
                value = String.format("%s%02d:%02d:%02d", s < 0 ? "-" : "+", a / 3600, a / 60 % 60, a % 60);
                break;
            case "dev/sys/SetDateTime":
                value = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                break;
            case "dev/sys/getkey":
                value = keyHex();
                break;
            case "dev/sps/listcmds":
                value = String.join(", ", tasks());
                break;
            default:
                value = "";
                code = "404";
        }
        synchronized (controls) {
            c.send(text(reply(request, value, code)));
            if (request.equals("dev/sps/enablestatusupdate")) {
                for (byte[] table : controls.allTables())
                    c.send(table);
                c.events = true;
            }
        }
    }

    /**
     * dev/sps/io/<uuid>/<cmd>, or dev/sps/ios/<hmac>/<uuid>/<cmd> whose hmac (or the password
     * itself) must match the visualisation password. Changes the control and pushes its events.
     */
    private void command(Connection c, String request) throws IOException {
        String rest = request.substring(request.startsWith("dev/sps/ios/") ? 12 : 11);
        if (request.startsWith("dev/sps/ios/")) {
            int slash = rest.indexOf('/');
            String password = slash < 0 ? "" : rest.substring(0, slash);
            String visu = settings.getProperty("visuPassword", "");
            if (!password.equalsIgnoreCase(hmac(visu)) && !password.equals(visu)) {
                c.send(text(reply(request, "", "500")));
                return;
            }
            rest = rest.substring(slash + 1);
        }
        synchronized (controls) {
            Controls.Reply r = controls.command(rest);
            if (printCommands)
                System.out.println("Miniserver: " + rest + " (" + r.code() + ")");
            c.send(text(reply(request, r.value(), r.code())));
            push();
        }
    }

    /** Sends the value changes to every socket that gets events. The caller holds the lock. */
    private void push() {
        List<byte[]> tables = controls.takeChanges();
        for (Connection other : connections) {
            try {
                if (other.events) {
                    for (byte[] table : tables)
                        other.send(table);
                }
            } catch (IOException e) {
                // that socket is closing
            }
        }
    }

    /**
     * Sets a value state as the device's own input would (e.g. a bell that rings) and pushes
     * the event; false for a UUID that is no value state.
     */
    public boolean setValue(String uuid, double value) {
        synchronized (controls) {
            boolean known = controls.setValue(uuid, value);
            push();
            return known;
        }
    }

    /** The last command the control at the action address (UUIDaction[/output]) carried out. */
    public String lastCommand(String address) {
        synchronized (controls) {
            return controls.lastCommand(address);
        }
    }

    /** The value of a value state, or null for a UUID that is no value state. */
    public Double getValue(String uuid) {
        synchronized (controls) {
            return controls.getValue(uuid);
        }
    }

    /**
     * An MJPEG stream (multipart/x-mixed-replace) of the frames <name>/1.jpg, <name>/2.jpg, ...
     * in turn, about ten a second, until the client goes away.
     */
    private void stream(OutputStream out, String name) throws IOException {
        out.write(("HTTP/1.1 200 OK\r\n" + SERVER_HEADER + "Content-Type: multipart/x-mixed-replace; boundary=frame"
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        for (int n = 1;; n++) {
            byte[] frame = resource(name + "/" + n + ".jpg");
            if (frame == null && n == 1)
                return;
            if (frame == null) {
                n = 0;
                continue;
            }
            out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(frame);
            out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ------------------------------------------------------------------ tasks

    /**
     * dev/sps/addcmd/<time>/<name>/<uuid>/<cmd> stores a command to run at its time (Miniserver
     * time "yyyy-MM-dd HH:mm:ss"); dev/sps/addscmd/<time>/<hmac>/<name>/<uuid>/<cmd> does so once
     * the hmac (or the password) matches the visualisation password; dev/sps/removecmd/<time>/
     * <name>/<uuid>/<cmd> removes the stored command that has the same parts.
     */
    private void task(Connection c, String request) throws IOException {
        boolean secure = request.startsWith("dev/sps/addscmd/");
        String rest = request.substring(request.indexOf('/', 8) + 1);
        String[] parts = rest.length() > 20 && rest.charAt(19) == '/'
                ? rest.substring(20).split("/", secure ? 4 : 3) : new String[0];
        String code = parts.length == (secure ? 4 : 3) ? "200" : "400";
        if (code.equals("200") && secure) {
            String visu = settings.getProperty("visuPassword", "");
            if (!parts[0].equalsIgnoreCase(hmac(visu)) && !parts[0].equals(visu))
                code = "500";
            parts = Arrays.copyOfRange(parts, 1, 4);
        }
        synchronized (controls) {
            if (code.equals("200")) {
                String[] entry = {rest.substring(0, 19), parts[0], parts[1] + "/" + parts[2]};
                if (request.startsWith("dev/sps/removecmd/"))
                    tasks.removeIf(t -> Arrays.equals(t, entry));
                else
                    tasks.add(entry);
            }
            if (printCommands)
                System.out.println("Miniserver: " + request + " (" + code + ")");
            c.send(text(reply(request, "", code)));
        }
    }

    /** The stored task commands in the listcmds form "yyyy-MM-dd HH:mm:ss <name>/<uuid>/<cmd>". */
    public List<String> tasks() {
        List<String> list = new ArrayList<>();
        synchronized (controls) {
            for (String[] t : tasks)
                list.add(t[0] + " " + t[1] + "/" + t[2]);
        }
        return list;
    }

    /** Runs each stored command whose time has come, removes it and pushes the changes. */
    private void runDueTasks() {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        synchronized (controls) {
            for (Iterator<String[]> it = tasks.iterator(); it.hasNext();) {
                String[] t = it.next();
                if (t[0].compareTo(now) <= 0) {
                    it.remove();
                    controls.command(t[2]);
                }
            }
            push();
        }
    }

    // ------------------------------------------------------------------ helpers

    /**
     * A data file as served: in .xml files the host name STANDIN_HOST (e.g. of a camera's
     * stream URL) becomes this stand-in's own address, 127.0.0.1:<port>.
     */
    private byte[] served(String name) throws IOException {
        byte[] file = resource(name);
        if (file == null || !name.endsWith(".xml"))
            return file;
        return new String(file, StandardCharsets.UTF_8).replace("STANDIN_HOST", "127.0.0.1:" + getPort())
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String reply(String control, String value, String code) {
        return "<LL control=\"" + xml(control) + "\" value=\"" + xml(value) + "\" Code=\"" + code + "\"/>";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] text(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[bytes.length + 2];
        System.arraycopy(bytes, 0, frame, 1, bytes.length);
        frame[frame.length - 1] = (byte) 0xFF;
        return frame;
    }

    /** A line up to LF without the CR, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1)
                return line.size() > 0 ? line.toString(StandardCharsets.UTF_8) : null;
            if (b != '\r')
                line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** A data file from the class path folder /miniserver/, or null; settings are not served. */
    private static byte[] resource(String name) throws IOException {
        if (name.isEmpty() || name.contains("..") || name.endsWith(".properties") || name.endsWith(".java")
                || name.endsWith(".class"))
            return null;
        // every weather symbol (weather/weather_NN_{w|g}{d|n}.png) is one placeholder image
        if (name.matches("weather/weather_\\d\\d_[wg][dn]\\.png"))
            name = "weather/symbol.png";
        try (InputStream in = MiniserverStandIn.class.getResourceAsStream("/miniserver/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static Properties properties(String name) throws IOException {
        Properties p = new Properties();
        try (InputStream in = MiniserverStandIn.class.getResourceAsStream("/miniserver/" + name)) {
            if (in == null)
                throw new IOException("missing /miniserver/" + name);
            p.load(in);
        }
        return p;
    }
}
