// Stand-in for the Miniserver device: the statistics it logs for the controls that have them
// (a Function with a stat attribute and Content children), and the files it serves from them.
package miniserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Records, per UUIDaction, one row of the content states' values (in Index order) each time one
 * of them changes, with the time in seconds since 2009-01-01 00:00 UTC. statistics.xml lists each
 * month (UTC) that has rows; binstatisticdata/<UUIDaction>/<yyyyMM>01 holds that month's rows as
 * an int32 LE time and one double LE per content. Not thread-safe: the caller holds the lock of
 * its Controls.
 */
final class Statistics {

    /** 2009-01-01 00:00 UTC in seconds since 1970. */
    static final long EPOCH = 1230768000L;

    /** The content state UUIDs of each UUIDaction, by Index. */
    private final Map<String, TreeMap<Integer, String>> contents = new LinkedHashMap<>();
    /** The rows of each UUIDaction, oldest first: time, then one value per content. */
    private final Map<String, List<double[]>> rows = new LinkedHashMap<>();

    void addContent(String action, int index, String uuid) {
        contents.computeIfAbsent(action, a -> new TreeMap<>()).put(index, uuid);
    }

    /** Logs a row for every control that has the state as a content. */
    void changed(String uuid, Map<String, Double> values) {
        for (Map.Entry<String, TreeMap<Integer, String>> c : contents.entrySet()) {
            if (c.getValue().containsValue(uuid))
                log(c.getKey(), now(), values);
        }
    }

    /** Logs the current values of every control with statistics, as logging starts. */
    void start(Map<String, Double> values) {
        for (String action : contents.keySet())
            log(action, now(), values);
    }

    /**
     * Seed rows "<hours before now>:<value>[,<value>...]" separated by ";", given values by
     * content Index; contents left out keep 0.
     */
    void seed(String action, String seeds) {
        TreeMap<Integer, String> columns = contents.get(action);
        if (columns == null)
            return;
        for (String seed : seeds.split(";")) {
            String[] parts = seed.trim().split(":");
            String[] v = parts[1].split(",");
            double[] row = new double[columns.size() + 1];
            row[0] = now() - Math.round(Double.parseDouble(parts[0]) * 3600);
            for (int i = 0; i < v.length && i < columns.size(); i++)
                row[i + 1] = Double.parseDouble(v[i]);
            List<double[]> list = rows.computeIfAbsent(action, a -> new ArrayList<>());
            list.add(row);
            list.sort((a, b) -> Double.compare(a[0], b[0]));
        }
    }

    private void log(String action, long time, Map<String, Double> values) {
        TreeMap<Integer, String> columns = contents.get(action);
        double[] row = new double[columns.size() + 1];
        row[0] = time;
        int i = 1;
        for (String uuid : columns.values())
            row[i++] = values.getOrDefault(uuid, 0.0);
        rows.computeIfAbsent(action, a -> new ArrayList<>()).add(row);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000 - EPOCH;
    }

    /** yyyyMM of a row's time, in UTC. */
    private static String month(double time) {
        return ZonedDateTime.ofInstant(Instant.ofEpochSecond(EPOCH + (long) time), ZoneOffset.UTC)
                .format(DateTimeFormatter.ofPattern("yyyyMM"));
    }

    /**
     * The list's date: when it last changed, that is the time of the first row of its newest
     * file, or "" when nothing is logged.
     */
    String date() {
        long changed = -1;
        for (List<double[]> list : rows.values()) {
            TreeSet<String> months = new TreeSet<>();
            for (double[] row : list) {
                if (months.add(month(row[0])))
                    changed = Math.max(changed, (long) row[0]);
            }
        }
        return changed < 0 ? "" : Long.toString(changed);
    }

    /** statistics.xml: one File per UUIDaction and month with rows. */
    byte[] list() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Statisticfiles Date=\"")
                .append(date()).append("\">\n");
        for (Map.Entry<String, List<double[]>> e : rows.entrySet()) {
            TreeSet<String> months = new TreeSet<>();
            for (double[] row : e.getValue())
                months.add(month(row[0]));
            for (String m : months) {
                xml.append(" <File UUID=\"").append(e.getKey()).append("\" Year=\"").append(m, 0, 4)
                        .append("\" Month=\"").append(Integer.parseInt(m.substring(4))).append("\" Estimated=\"0\"/>\n");
            }
        }
        return xml.append("</Statisticfiles>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** binstatisticdata/<UUIDaction>/<yyyyMM>01: the rows of that month, or null for another name. */
    byte[] file(String name) {
        String[] parts = name.split("/");
        if (parts.length != 3 || !parts[0].equals("binstatisticdata") || parts[2].length() < 6)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (double[] row : rows.getOrDefault(parts[1], List.of())) {
            if (!month(row[0]).equals(parts[2].substring(0, 6)))
                continue;
            ByteBuffer b = ByteBuffer.allocate(4 + 8 * (row.length - 1)).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt((int) row[0]);
            for (int i = 1; i < row.length; i++)
                b.putDouble(row[i]);
            out.writeBytes(b.array());
        }
        return out.toByteArray();
    }
}
