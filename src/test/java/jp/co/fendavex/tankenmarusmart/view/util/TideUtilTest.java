/*
 * Checks the tide calculation against constants loaded from a stream. A one-term table gives a
 * curve and extremes that can be worked by hand, and the bundled constants file is used for tide
 * names near known moon phases. The constants are held statically, so each test loads its own
 * before calling calcTide. Times are parsed and printed in Tokyo time so the results do not depend
 * on the machine's zone.
 */
package jp.co.fendavex.tankenmarusmart.view.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

import org.junit.Test;

public class TideUtilTest {

    private static long tokyo(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.parse(time).getTime();
    }

    private static String hhmm(Calendar... times) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        StringBuilder text = new StringBuilder();
        for (Calendar time : times) {
            text.append(format.format(time.getTime())).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void solarTideCurveAndExtremesFollowTheConstants() throws Exception {
        // Only S2 (100 cm, Greenwich lag 0) about 150 cm: high water at 00:00 and 12:00 UT.
        TideUtil.loadConstants(new ByteArrayInputStream("# test\n5,150,0,0,100,0,0,0,0,0\n".getBytes(StandardCharsets.UTF_8)));

        // Asks at 10:30 Tokyo time for index 5, the only row loaded; the result covers that whole
        // day from 00:00 Tokyo.
        TideUtil.Result result = TideUtil.calcTide(tokyo("2024/06/01 10:30"), 5);

        assertEquals(5, result.getIndex());
        assertEquals(tokyo("2024/06/01 00:00"), result.getDate().getTimeInMillis());
        // 73 levels are one every 20 minutes over 24 hours plus the closing point. Index 27 is
        // 09:00 Tokyo, which is 00:00 UT, so the level is 150+100=250. Index 45 is 15:00 Tokyo,
        // 06:00 UT, so the level is 150-100=50. Index 0 is 15:00 UT, a quarter period from high
        // water, so it sits at the mean of 150.
        assertEquals(73, result.getLevel().length);
        assertEquals(150, result.getLevel()[0]);
        assertEquals(250, result.getLevel()[27]);
        assertEquals(50, result.getLevel()[45]);
        // High water at 00:00 and 12:00 UT shows as 09:00 and 21:00 in Tokyo; the lows fall six
        // hours later, at 03:00 and 15:00.
        assertEquals("09:00 21:00", hhmm(result.getHighTideTime()));
        assertEquals("03:00 15:00", hhmm(result.getLowTideTime()));
        // The scale bounds match the lowest and highest levels of the day, 50 and 250.
        assertEquals(50, result.getMinScale());
        assertEquals(250, result.getMaxScale());
    }

    @Test
    public void tideNameFollowsTheMoonAgeAtNoon() throws Exception {
        // The real constants file is read by a path relative to the module directory, so the test
        // must run from there.
        TideUtil.loadConstants(new FileInputStream("src/main/assets/" + TideUtil.CONSTANTS_FILE));

        // New moon 2024-01-11, first quarter 2024-01-18, full moon 2024-01-26 (UT).
        assertEquals(ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_OOSHIO.getString(),
                TideUtil.calcTide(tokyo("2024/01/11 08:00"), 0).getTidename());
        // The port index differs from case to case, but the name follows the moon age at noon
        // alone, so any loaded port will do.
        assertEquals(ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_KOSHIO.getString(),
                TideUtil.calcTide(tokyo("2024/01/19 08:00"), 45).getTidename());
        assertEquals(ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAGASHIO.getString(),
                TideUtil.calcTide(tokyo("2024/01/22 08:00"), 90).getTidename());
        assertEquals(ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_OOSHIO.getString(),
                TideUtil.calcTide(tokyo("2024/01/26 08:00"), 90).getTidename());
    }
}
