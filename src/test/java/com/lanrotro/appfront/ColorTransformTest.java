package com.lanrotro.appfront;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * A color transform keeps its identity flag in step with its fields.
 */
public class ColorTransformTest {

    @Test
    public void translationBeforeAnIdentityIsNoIdentity() {
        ColorTransform translated = ColorTransform.obtain();
        translated.concatAfterTranslation(0.1f, 0, 0, ColorTransform.IDENTITY);
        assertFalse(translated.isIdentity);
        // A copy keeps the offset instead of resetting.
        ColorTransform copy = ColorTransform.obtain();
        copy.copyFrom(translated);
        assertEquals(0.1f, copy.redOffset, 0);
    }
}
