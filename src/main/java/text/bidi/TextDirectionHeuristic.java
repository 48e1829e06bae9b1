package text.bidi;

/**
 * Decides whether a range of text reads right to left.
 */
public interface TextDirectionHeuristic {
    /**
     * Only the length chars of cs starting at start are examined.
     */
    boolean isRtl(CharSequence cs, int start, int length);
}
