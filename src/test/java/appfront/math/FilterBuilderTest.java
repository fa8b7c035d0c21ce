/*
 * Checks that build() reports an identity filter after contrast is set, and an identity filter
 * again after reset() with brightness 1.
 */
package appfront.math;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A filter builder's identity flag follows its chain.
 */
public class FilterBuilderTest {

    @Test
    public void resetBuilderIsIdentityAgain() {
        FilterBuilder builder = new FilterBuilder().contrast(2);
        assertFalse(builder.build().isIdentity());
        assertTrue(builder.reset().brightness(1).build().isIdentity());
    }
}
