package com.zennetra.picamera.bean.aliprotocol;

import static org.junit.Assert.assertArrayEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** The scheduled reboot's days, as the camera reports them. */
public class RebootPlanInfoTest {

    @Test
    public void weekTextGivesOneFlagPerDayMondayFirst() {
        RebootPlanInfo plan = new Gson().fromJson("{\"enable\":1,\"time\":26100,\"week\":\"mon,fri,sun\"}", RebootPlanInfo.class);
        assertArrayEquals(new boolean[]{true, false, false, false, true, false, true}, plan.getWeekFlags());
        assertArrayEquals(new boolean[7], new RebootPlanInfo().getWeekFlags());
    }
}
