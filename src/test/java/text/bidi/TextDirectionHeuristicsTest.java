/*
 * Pins the behaviour of the TextDirectionHeuristics constants through isRtl(text, start, length).
 * LTR and RTL answer the same whatever the text. The FIRST_STRONG variants take the direction of
 * the first strong character inside the range and fall back to their named default when the range
 * has none. Range checks come before any heuristic, so even the constants reject bad arguments.
 */
package text.bidi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TextDirectionHeuristicsTest {
    private static final String HEBREW = "\u05e9\u05dc\u05d5\u05dd";

    @Test
    public void constantHeuristicsIgnoreTheText() {
        assertFalse(TextDirectionHeuristics.LTR.isRtl(HEBREW, 0, 4));
        assertTrue(TextDirectionHeuristics.RTL.isRtl("abc", 0, 3));
    }

    @Test
    public void firstStrongCharacterDecides() {
        // Digits and spaces are weak, so the Hebrew at index 3 decides RTL despite the LTR
        // default; the length of 11 is 3 + 4 + 4 characters.
        assertTrue(TextDirectionHeuristics.FIRST_STRONG_LTR.isRtl("12 " + HEBREW + " abc", 0, 11));
        assertFalse(TextDirectionHeuristics.FIRST_STRONG_RTL.isRtl("12 abc " + HEBREW, 0, 11));
        // only the range counts: from index 7 the first strong character is Hebrew
        assertTrue(TextDirectionHeuristics.FIRST_STRONG_LTR.isRtl("12 abc " + HEBREW, 7, 4));
    }

    @Test
    public void textWithoutStrongCharactersFallsBackToTheDefault() {
        assertFalse(TextDirectionHeuristics.FIRST_STRONG_LTR.isRtl("123 ,.", 0, 6));
        assertTrue(TextDirectionHeuristics.FIRST_STRONG_RTL.isRtl("123 ,.", 0, 6));
        // An empty range holds no strong character, so it also gets the default.
        assertTrue(TextDirectionHeuristics.FIRST_STRONG_RTL.isRtl("", 0, 0));
    }

    @Test
    public void embeddingMarksCountAsStrong() {
        // The leading embedding control decides on its own; the digit after it is weak.
        assertTrue(TextDirectionHeuristics.FIRST_STRONG_LTR.isRtl("\u202b1", 0, 2));
        assertFalse(TextDirectionHeuristics.FIRST_STRONG_RTL.isRtl("\u202a1", 0, 2));
    }

    @Test
    public void badRangesAreRejectedEvenForConstants() {
        expectIae(null, 0, 0);
        expectIae("abc", -1, 1);
        expectIae("abc", 0, -1);
        // Start 3 plus length 5 ends at 8, past the 7 characters of the text.
        expectIae("abcdefg", 3, 5);
    }

    private static void expectIae(CharSequence text, int start, int length) {
        try {
            TextDirectionHeuristics.LTR.isRtl(text, start, length);
            // Reached only if isRtl returned instead of throwing.
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
