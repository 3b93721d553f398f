package com.calrovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.calrovik.app.host.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The statistics data rules the chart rests on, through the app's StatisticDataManager: records
 * of an int32 time (seconds since 2009-01-01 UTC) and one double per content, little-endian; a
 * past month's file is cached on external storage and read back from there.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticDecodingTest {

    private static final String UUID = "12000099-0001-0001-ffff504f94120099";
    /** A past month, which the manager caches. */
    private static final String URL = "binstatisticdata/" + UUID + "/20240501";
    /** 2009-01-01 00:00 UTC in ms. */
    private static final long EPOCH_MS = 1230768000000L;

    private final List<Statistic> received = new ArrayList<Statistic>();
    private final StatisticDataReceiver receiver = (statistic, url) -> received.add(statistic);
    private StatisticDataManager manager;

    @Before
    public void listMay2024() {
        new PhoneHost(); // a new process: no manager, downloader or socket yet
        StatisticFilesParser list = new StatisticFilesParser("<Statisticfiles Date=\"1\">\n<File UUID=\"" + UUID
                + "\" Year=\"2024\" Month=\"5\" Estimated=\"0\"/>\n</Statisticfiles>\n");
        list.parse();
        manager = StatisticDataManager.getManager();
        manager.setSerialNumber("504F94100001");
        manager.updateStatisticFiles(list.getStatFiles());
    }

    /** Records of a time and one value per column. */
    private static byte[] records(int columns, double[][] rows) {
        ByteBuffer b = ByteBuffer.allocate(rows.length * (4 + 8 * columns)).order(ByteOrder.LITTLE_ENDIAN);
        for (double[] row : rows) {
            b.putInt((int) row[0]);
            for (int i = 1; i <= columns; i++)
                b.putDouble(row[i]);
        }
        return b.array();
    }

    /** Requests column index of columns as the chart does and answers with the data. */
    private TreeMap<Long, Double> download(byte[] data, int index, int columns) {
        received.clear();
        manager.requestStatistic(URL, receiver, index, columns, true);
        manager.onBinaryDownloaded(data, URL);
        assertEquals(1, received.size());
        return received.get(0).getValuesUpdateTimestamp();
    }

    private boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void oneTwoAndSixColumnsGiveTheChosenContentByTime() {
        // The example record: t=100000, v=21.5.
        byte[] one = {(byte) 0xa0, (byte) 0x86, 0x01, 0x00, 0, 0, 0, 0, 0, (byte) 0x80, 0x35, 0x40};
        TreeMap<Long, Double> values = download(one, 0, 1);
        assertEquals(1, values.size());
        assertEquals(21.5, values.get(EPOCH_MS + 100000L * 1000), 0);

        double[][] two = {{100000, 21.5, 45}, {103600, 22, 44}};
        assertEquals("{1230868000000=45.0, 1230871600000=44.0}", download(records(2, two), 1, 2).toString());
        assertEquals("{1230868000000=21.5, 1230871600000=22.0}", download(records(2, two), 0, 2).toString());

        double[][] six = {{100000, 1, 2, 3, 4, 5, 6}, {103600, 11, 12, 13, 14, 15, 16}, {107200, 21, 22, 23, 24, 25, 26}};
        for (int index = 0; index < 6; index++) {
            values = download(records(6, six), index, 6);
            assertEquals(3, values.size());
            assertEquals(21 + index, values.get(EPOCH_MS + 107200L * 1000), 0);
            assertEquals(1 + index, values.firstEntry().getValue(), 0);
        }
    }

    @Test
    public void requestsWaitingTogetherEachGetTheirOwnColumn() throws InterruptedException {
        byte[] data = records(2, new double[][] {{100000, 21.5, 45}});
        List<Statistic> first = new ArrayList<Statistic>();
        manager.requestStatistic(URL, (statistic, url) -> first.add(statistic), 1, 2, true);
        manager.requestStatistic(URL, receiver, 0, 2, true);
        manager.onBinaryDownloaded(data, URL);
        manager.onBinaryDownloaded(data, URL);
        assertEquals(45.0, first.get(0).getValuesUpdateTimestamp().firstEntry().getValue(), 0);
        assertEquals(21.5, received.get(0).getValuesUpdateTimestamp().firstEntry().getValue(), 0);

        // A new process loads column 1 from the cache while column 0 is requested for download.
        CountDownLatch saved = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        assertTrue(saved.await(5, TimeUnit.SECONDS));
        listMay2024();
        first.clear();
        received.clear();
        manager.requestStatistic(URL, (statistic, url) -> first.add(statistic), 1, 2, false);
        manager.requestStatistic(URL, receiver, 0, 2, true);
        assertTrue(waitFor(() -> first.size() + received.size() > 0));
        assertEquals(45.0, first.get(0).getValuesUpdateTimestamp().firstEntry().getValue(), 0);
        assertEquals(0, received.size());
    }

    @Test
    public void pastMonthIsCachedAndReadBackWithoutDownload() throws InterruptedException {
        byte[] data = records(2, new double[][] {{100000, 21.5, 45}, {103600, 22, 44}});
        File cached = new File(Environment.getExternalStorageDirectory(),
                "statistic/504F94100001/binstatisticdata_" + UUID + "_20240501_1");
        // an earlier test's months are saved one after another in the background: a task queued
        // behind them runs once they are written, and the month is deleted after that
        CountDownLatch saved = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
        assertTrue(saved.await(5, TimeUnit.SECONDS));
        cached.delete(); // the shared storage may hold an earlier test's month
        manager.requestStatistic(URL, receiver, 1, 2, false);
        // Not cached yet: the load finds no file and the month is downloaded.
        assertTrue(waitFor(() -> BinaryDownloader.getDownloader().getState() != com.calrovik.app.enumeration.BinaryDownloaderState.Disconnected));
        manager.onBinaryDownloaded(data, URL);
        assertEquals(44.0, received.get(0).getValuesUpdateTimestamp().lastEntry().getValue(), 0);
        assertTrue(waitFor(() -> cached.length() == data.length));

        // A new process reads the month from the cache.
        listMay2024();
        received.clear();
        manager.requestStatistic(URL, receiver, 1, 2, false);
        assertTrue(waitFor(() -> received.size() == 1));
        assertEquals("{1230868000000=45.0, 1230871600000=44.0}", received.get(0).getValuesUpdateTimestamp().toString());
        assertEquals(com.calrovik.app.enumeration.BinaryDownloaderState.Disconnected, BinaryDownloader.getDownloader().getState());
    }
}
