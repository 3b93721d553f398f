package com.calrovik.app.jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.host.PhoneHost;
import com.calrovik.app.ui.FunctionsActivity;
import com.calrovik.app.ui.StatisticActivity;
import com.calrovik.app.ui.StatisticSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import miniserver.MiniserverStandIn;

/**
 * The statistics of a control, run from the start against the Miniserver stand-in, which
 * logs the control's values and serves them as statistics files.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest {

    private final PhoneHost phone = new PhoneHost();
    private final MiniserverStandIn miniserver = new MiniserverStandIn();

    @Before
    public void startMiniserver() throws Exception {
        miniserver.start(0);
    }

    @After
    public void stop() {
        phone.shutdown();
        miniserver.stop();
    }

    /**
     * The temperature set on the Indoor air cell is logged by the Miniserver; its statistics,
     * picked on the selection screen, are downloaded and decoded, and the chart shows the newest
     * value and, one point back, the one before it.
     */
    @Test
    public void pickedStatisticShowsTheLoggedValuesOnTheChart() {
        StartJobsTest.addAndConnect(phone, miniserver.getPort(), "admin", "admin");
        assertTrue(phone.tap("Climate"));
        FunctionsActivity functions = phone.waitFor(FunctionsActivity.class, 5000);
        View cell = PhoneHost.find(functions.getWindow().getDecorView(), "Indoor air >");
        while (cell.findViewById(R.id.function_increase) == null)
            cell = (View) cell.getParent();
        // the Miniserver logs by the second: the change is logged a second after its start's row
        phone.pump(1000);
        phone.touch(cell.findViewById(R.id.function_increase));
        assertTrue(phone.describe(), phone.waitUntil(() -> phone.describe().contains("[21.0°]"), 5000));

        assertTrue(phone.tap("Indoor air >"));
        phone.waitFor(StatisticSelectionActivity.class, 5000);
        assertTrue(phone.describe(), phone.describe().contains("[Air temperature >] [Air humidity >]"));
        assertTrue(phone.tap("Air temperature >"));

        StatisticActivity chart = phone.waitFor(StatisticActivity.class, 5000);
        TextView y = (TextView) chart.findViewById(R.id.txt_stat_detail_y);
        assertTrue(phone.describe(), phone.waitUntil(() -> "21.0°".equals(y.getText().toString()), 10000));
        assertTrue(phone.describe(), phone.describe().contains("[Indoor air] [Air temperature]"));

        // On the newest point the chart reloads the month every 11 s: the redraw after "point next"
        // asks for a reload, and "point before" is pressed before the Miniserver answers it.
        phone.setClockAhead(11000);
        miniserver.holdDownloads(true);
        phone.touch(chart.findViewById(R.id.statistic_point_next));
        phone.pump(100);
        phone.touch(chart.findViewById(R.id.statistic_point_before));
        miniserver.holdDownloads(false);
        phone.pump(500);
        assertTrue(phone.describe(), phone.waitUntil(() -> "20.5°".equals(y.getText().toString()), 5000));
    }
}
