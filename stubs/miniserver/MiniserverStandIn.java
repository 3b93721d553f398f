// Stand-in for the Miniserver device: a plain server on 127.0.0.1 that speaks the device's HTTP
// and hixie-style WebSocket protocol far enough for the app's code to run. Not the device.
package miniserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
 * statsDate, starting values by UUID).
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
    private ScheduledExecutorService taskTimer;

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

    public void stop() {
        if (taskTimer != null)
            taskTimer.shutdownNow();
        try {
            server.close();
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
        if (path.equals("/dev/cfg/mac"))
            body = reply("dev/cfg/mac", settings.getProperty("mac"), "200").getBytes(StandardCharsets.UTF_8);
        else if (path.equals("/dev/sys/getkey"))
            body = reply("dev/sys/getkey", keyHex(), "200").getBytes(StandardCharsets.UTF_8);
        else {
            body = resource(path.substring(1));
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
            byte[] file = resource(request);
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
                value = settings.getProperty("statsDate", "");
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
            c.send(text(reply(request, r.value(), r.code())));
            pushChanges();
        }
    }

    /** Sends the value changes to every socket that takes events; the caller holds the lock. */
    private void pushChanges() {
        List<byte[]> tables = controls.takeChanges();
        for (Connection other : connections) {
            if (other.events) {
                try {
                    for (byte[] table : tables)
                        other.send(table);
                } catch (IOException e) {
                    // that socket is closing
                }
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
            pushChanges();
        }
    }

    // ------------------------------------------------------------------ helpers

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
