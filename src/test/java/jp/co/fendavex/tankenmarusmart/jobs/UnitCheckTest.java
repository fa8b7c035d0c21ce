/*
 * Starts a live unit and switches its depth-unit setting away from metres and back. While the
 * setting is not metres the live screen must show the unit error within three seconds, and the
 * message must clear within three seconds after metres returns.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import unit.FishFinderUnit;

/** J34: a FishFinder whose depth unit is not metres gets the unit error instead of a picture. */
@RunWith(RobolectricTestRunner.class)
public class UnitCheckTest {

    private static final String UNIT_ERROR = "親機の水深単位をメートルにしてください。";

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void depthUnitOtherThanMetresShowsTheUnitErrorUntilMetres() throws Exception {
        FishFinderUnit unit = Live.start(3);
        assertNull(Live.message());
        // 0 is the metres setting here; 1 is the non-metres case tried.
        unit.settingUnit = 1;
        assertTrue(Live.waitUntil(() -> UNIT_ERROR.equals(Live.message()), 3000));
        unit.settingUnit = 0;
        assertTrue(Live.waitUntil(() -> Live.message() == null, 3000));
    }
}
