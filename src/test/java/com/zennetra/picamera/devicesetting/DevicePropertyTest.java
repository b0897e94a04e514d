package com.zennetra.picamera.devicesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;

/** Reading a device's property reply, and filling what it left out from the defaults. */
public class DevicePropertyTest {

    @Test
    public void parsesRegisteredPropertiesAndMergesMissingOnes() {
        CameraSettingsDevice reply = new CameraSettingsDevice();
        assertTrue(reply.parseFromJson(JsonParser.parseString(
                "{\"StreamVideoQuality\":{\"value\":2,\"time\":1700},\"Unknown\":{\"value\":9}}").getAsJsonObject()));
        assertEquals(2, reply.getStreamVideoQuality().getIntValue());
        assertEquals(1700L, reply.getStreamVideoQuality().getTime());
        assertNull(reply.getImageFlipState());

        CameraSettingsDevice defaults = new CameraSettingsDevice();
        defaults.parseFromJson(JsonParser.parseString(
                "{\"StreamVideoQuality\":{\"value\":0},\"ImageFlipState\":{\"value\":3}}").getAsJsonObject());
        reply.mergeFrom(defaults);
        // The reply's own value stays; the missing one is a copy of the default.
        assertEquals(2, reply.getStreamVideoQuality().getIntValue());
        assertEquals(3, reply.getImageFlipState().getIntValue());
        assertNotSame(defaults.getImageFlipState(), reply.getImageFlipState());
    }
}
