/*
 * Checks WeltarenAdType's ordinal lookup: fromOrdinal maps 5 and 6 to VIDEO and APP_INSTALL,
 * isValidOrdinal accepts 0, and toString joins the name and the ordinal with a space.
 */
package com.weltaren.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeltarenAdTypeTest {

    @Test
    public void serverConversionTypesMapToTheirOrdinals() {
        assertEquals(WeltarenAdType.VIDEO, WeltarenAdType.fromOrdinal(5));
        assertEquals(WeltarenAdType.APP_INSTALL, WeltarenAdType.fromOrdinal(6));
        assertTrue(WeltarenAdType.isValidOrdinal(0));
        // Both bounds are checked: 7 is just past APP_INSTALL's 6, and -1 is just below 0.
        assertFalse(WeltarenAdType.isValidOrdinal(7));
        assertFalse(WeltarenAdType.isValidOrdinal(-1));
        assertEquals("VIDEO 5", WeltarenAdType.VIDEO.toString());
    }
}
