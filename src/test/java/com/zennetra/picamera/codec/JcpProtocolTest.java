package com.zennetra.picamera.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zennetra.picamera.alarm.XptSwitch;
import com.zennetra.picamera.codec.jcp.JcpParser;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;

import org.junit.Test;

/** JCP text commands: the arguments a request builds and what a reply is read into. */
public class JcpProtocolTest {

    @Test
    public void requestBuildsArgumentsInOrder() {
        SettingRequest request = new SettingRequest().put("x0", 10).put("y0", 20).putString("name", "door");
        assertEquals("-x0 10 -y0 20 -name door", request.build());
    }

    @Test
    public void successReplyFillsBeanByItsKeys() {
        SettingResponse reply = JcpParser.parse("[Success]\r\nenable=1\r\nlevel=3\r\n");
        assertTrue(reply.isSuccess());
        assertEquals("3", reply.getParams().get("level"));
        XptSwitch bean = new XptSwitch();
        assertTrue(JcpParser.fillFields(bean, XptSwitch.class, reply.getParams()));
        assertEquals(1, bean.getEnable());
        // a reply without a key the bean must have fills nothing usable
        assertFalse(JcpParser.fillFields(new XptSwitch(), XptSwitch.class, JcpParser.parse("[Success]\r\nlevel=3").getParams()));
        assertNull(JcpParser.parseObject(XptSwitch.class, JcpParser.parse("[Success]").getParams()));
    }

    @Test
    public void errorsAndListsAreRead() {
        SettingResponse error = JcpParser.parse("[Error]presetcfg not support\r\n");
        assertFalse(error.isSuccess());
        assertTrue(error.isUnsupported());
        assertEquals("presetcfg not support", error.getMessage());
        // the escaped line breaks of the device layer's own replies count as breaks
        assertTrue(JcpParser.parse("[Success]\\r\\n").isSuccess());
        SettingResponse list = JcpParser.parse("[Success]\r\npointid=0\r\nenable=1\r\n#pointid=1\r\nenable=0\r\n");
        String[] records = list.getRaw().split("#");
        assertEquals(2, records.length);
        assertEquals("1", new SettingResponse(records[1]).getParams().get("pointid"));
        assertEquals("-dir 2", "-dir " + JcpParser.parse("[Success] -dir 2 -indoor 1").getParams().get("dir"));
    }

    @Test
    public void weekDaysRoundTrip() {
        int[] days = JcpParser.parseWeekDays("1010101");   // whole days
        assertEquals(0xFFFFFF, days[0]);
        assertEquals(0, days[1]);
        days[1] = 0b111 << 8;                                 // Monday 8:00 to 11:00
        assertEquals(days[1], JcpParser.parseWeekDays(JcpParser.formatWeekDays(days))[1]);
        assertEquals(days[0], JcpParser.parseWeekDays(JcpParser.formatWeekDays(days))[0]);
        assertEquals(0, JcpParser.parseWeekDays(JcpParser.formatWeekDays(null))[6]);
    }
}
