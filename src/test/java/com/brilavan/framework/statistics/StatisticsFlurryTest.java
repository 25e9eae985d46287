/*
 * Checks the Flurry statistics service made by the StatisticsFactory of a live Magus activity,
 * reading what reached Flurry from log lines under the "FlurryAgent" tag. init takes JSON and
 * starts a session only when the JSON holds an app_id. The factory hands out at most one service
 * per known type and null for an unknown one.
 */
package com.brilavan.framework.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brilavan.magus.Magus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFlurryTest
{
    StatisticsFactory factory;
    StatisticsService flurry;

    @Before
    public void setUp()
    {
        // The factory belongs to the activity, so each test gets a new one that has not yet made a
        // service.
        factory = Robolectric.buildActivity(Magus.class).setup().get().mStatisticsFactory;
        flurry = (StatisticsService) factory.createAdapter(StatisticsFactory.statistics_type_flurry);
    }

    static List<String> flurryLog()
    {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
            lines.add(item.msg);
        return lines;
    }

    @Test
    public void eventReachesFlurryUnderTheKey()
    {
        flurry.init("{\"app_id\":\"KEY\"}");
        flurry.sendCustomEvent("level_up", "level", "5");
        // The event line is at index 1, after the line logged by init, and it names the key taken
        // from app_id.
        assertEquals("event level_up {level=5} under key KEY", flurryLog().get(1));
    }

    @Test
    public void initWithoutAppIdStartsNoSession()
    {
        flurry.init("{\"app\":\"KEY\"}");
        // With the key under "app" and not "app_id", nothing is logged, not even a session start.
        assertEquals(0, flurryLog().size());
    }

    @Test
    public void factoryKeepsOneServicePerKnownType()
    {
        // The second request for the Flurry type returns null, as does type 3, which the factory
        // does not know.
        assertNull(factory.createAdapter(StatisticsFactory.statistics_type_flurry));
        assertNull(factory.createAdapter(3));
    }
}
