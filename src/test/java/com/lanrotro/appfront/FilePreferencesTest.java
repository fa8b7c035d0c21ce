/*
 * Writes values and child nodes through one FilePreferences on a file in a temporary folder,
 * flushes, and reads them back through a second instance on the same path. It then removes a key
 * and a whole node, flushes again, and checks with a third instance that the removals held while
 * the untouched int remained.
 */
package com.lanrotro.appfront;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The preferences file: what flush writes comes back in a new root, removals included.
 */
public class FilePreferencesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void valuesAndNodesSurviveFlushAndReload() throws Exception {
        String path = new File(folder.getRoot(), ".appfront.userPrefs").getAbsolutePath();
        Preferences prefs = new FilePreferences(path, true);
        prefs.putInt("depth", 42);
        prefs.put("unit", "m");
        prefs.node("alarm").putBoolean("enabled", true);
        prefs.node("old").put("x", "y");
        prefs.flush();

        // A new instance on the same path must read the flushed values back from the file.
        Preferences reloaded = new FilePreferences(path, true);
        assertEquals(42, reloaded.getInt("depth", 0));
        assertEquals("m", reloaded.get("unit", null));
        assertEquals(true, reloaded.node("alarm").getBoolean("enabled", false));

        reloaded.remove("unit");
        reloaded.node("old").removeNode();
        reloaded.flush();

        Preferences again = new FilePreferences(path, true);
        assertEquals(null, again.get("unit", null));
        assertFalse(again.nodeExists("old"));
        assertEquals(42, again.getInt("depth", 0));
    }
}
