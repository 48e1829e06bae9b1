/*
 * Checks that ComparatorUtil.compare treats two nulls as equal and puts null before any value.
 * Other values go in natural order, so the Integer 10 sorts after 2.
 */
package util.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComparatorUtilTest {
    @Test
    public void nullsComeFirstAndValuesInNaturalOrder() {
        assertEquals(0, ComparatorUtil.compare(null, null));
        assertTrue(ComparatorUtil.compare(null, "a") < 0);
        assertTrue(ComparatorUtil.compare("a", null) > 0);
        assertTrue(ComparatorUtil.compare("a", "b") < 0);
        assertTrue(ComparatorUtil.compare(10, 2) > 0);
        assertEquals(0, ComparatorUtil.compare(2, 2));
    }
}
