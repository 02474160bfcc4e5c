/*
 * Checks that MessageHelper and NotificationData parse a JSON push payload, with unset keys
 * keeping their defaults and bad input throwing JSONException.
 */
package com.syvovan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push payload parsing: both payload classes read the same keys. */
@RunWith(RobolectricTestRunner.class)
public class PushPayloadTest {
    /**
     * uniqueId is given as a string and must read back as the int 42, and showNotification is 2.
     */
    private static final String PAYLOAD = "{\"contentTitle\":\"سفارش جدید\",\"uniqueId\":\"42\",\"showNotification\":2}";

    @Test
    public void readsPresentKeysKeepsDefaultsAndOnlyOneShows() throws JSONException {
        MessageHelper message = new MessageHelper(PAYLOAD);
        assertEquals("سفارش جدید", message.getContentTitle());
        assertEquals(42, message.getUniqueId());
        // A showNotification of 2 reads as false, while 1 below reads as true.
        assertFalse(message.getShowNotification());
        // An absent contentText stays null.
        assertNull(message.getContentText());
        NotificationData data = new NotificationData("{\"showNotification\":1}");
        assertTrue(data.getShowNotification());
        // An absent uniqueId stays 0.
        assertEquals(0, data.getUniqueId());
    }

    @Test
    public void unreadableNumberOrJsonThrows() {
        // A uniqueId that can't be read as a number throws, as does text that isn't JSON.
        assertThrows(JSONException.class, () -> new MessageHelper("{\"uniqueId\":\"x\"}"));
        assertThrows(JSONException.class, () -> new NotificationData("not json"));
    }
}
