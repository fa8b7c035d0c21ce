package jp.co.fendavex.tankenmarusmart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The logger tags a line with the class that calls it and tells where.
 */
@RunWith(RobolectricTestRunner.class)
public class LOGTest {

    @Test
    public void tagAndLocationAreTheCallers() {
        // As MainActivity starts the app.
        PlatformLog.setInstance(new PlatformLogImpl());
        LOG.w("echo");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LOGTest");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("echo         [at LOGTest#tagAndLocationAreTheCallers(LOGTest.java:"));
    }
}
