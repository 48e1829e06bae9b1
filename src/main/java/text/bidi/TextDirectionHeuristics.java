/*
 * Decides whether a run of characters should be laid out right to left. Each public heuristic
 * pairs an optional scanning algorithm with a fixed or locale-based default. isRtl checks the
 * range, runs the algorithm if one is set, and falls back to the default when the scan returns 2,
 * meaning no decision. The scanners classify characters with Character.getDirectionality into 1
 * for left to right, 0 for right to left and 2 for anything else.
 */
package text.bidi;

import android.view.View;

import java.util.Locale;

public final class TextDirectionHeuristics {
    /**
     * Only the plain LTR and RTL classes count as strong here; embeddings, overrides, digits and
     * neutrals all give 2.
     */
    static int classifyDirectionality(int directionality) {
        switch (directionality) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                return 1;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                return 0;
            default:
                return 2;
        }
    }

    /**
     * Unlike classifyDirectionality, this also treats embedding and override marks as strong for
     * their direction.
     */
    static int classifyStrongDirectionality(int directionality) {
        switch (directionality) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                return 1;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                return 0;
            default:
                return 2;
        }
    }

    private static class LocaleHeuristic extends AbstractTextDirectionHeuristic
    {
        static final LocaleHeuristic INSTANCE;

        static
        {
            INSTANCE = new LocaleHeuristic();
        }

        /**
         * A null algorithm makes isRtl skip scanning, so the answer rests only on defaultIsRtl.
         */
        LocaleHeuristic()
        {
            super(null);
        }

        protected boolean defaultIsRtl()
        {
            // The default locale is read on each call, so a locale change takes effect without
            // recreating the instance.
            return LayoutDirectionUtils.layoutDirectionOf(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        }
    }

    private static class FirstStrongHeuristic implements DirectionalityAlgorithm {
        static final FirstStrongHeuristic INSTANCE = new FirstStrongHeuristic(true);
        private final boolean isRtl;

        private FirstStrongHeuristic(boolean isRtl) {
            this.isRtl = isRtl;
        }

        public int findDirection(CharSequence text, int start, int end) {
            boolean found = false;
            // The value arriving as end is a length, and this turns it into an exclusive end
            // index.
            end += start;
            for (int i = start; i < end; i++) {
                // With isRtl true, the first right-to-left character returns 0 at once, while
                // left-to-right characters only set found. So text with LTR but no RTL returns 1,
                // and text with neither returns 2. For example, "ab" followed by a Hebrew letter
                // returns 0.
                switch (TextDirectionHeuristics.classifyDirectionality(Character.getDirectionality(text.charAt(i)))) {
                    case 0:
                        if (!this.isRtl) {
                            break;
                        }
                        return 0;
                    case 1:
                        if (!this.isRtl) {
                            return 1;
                        }
                        break;
                    default:
                        continue;
                }
                found = true;
            }
            return !found ? 2 : this.isRtl ? 1 : 0;
        }
    }


    private static class ConstantHeuristic extends AbstractTextDirectionHeuristic {
        private final boolean defaultRtl;

        ConstantHeuristic(DirectionalityAlgorithm algorithm, boolean defaultResponse) {
            super(algorithm);
            this.defaultRtl = defaultResponse;
        }

        protected boolean defaultIsRtl() {
            return this.defaultRtl;
        }
    }


    private abstract static class AbstractTextDirectionHeuristic implements TextDirectionHeuristic {
        private final DirectionalityAlgorithm algorithm;

        AbstractTextDirectionHeuristic(DirectionalityAlgorithm algorithm) {
            this.algorithm = algorithm;
        }

        protected abstract boolean defaultIsRtl();

        /**
         * Maps the scan result to a boolean: 0 means right to left, 1 means left to right, and any
         * other value defers to defaultIsRtl.
         */
        private boolean applyAlgorithm(CharSequence cs, int start, int length) {
            switch (this.algorithm.findDirection(cs, start, length)) {
                case 0:
                    return true;
                case 1:
                    return false;
                default:
                    return defaultIsRtl();
            }
        }

        public boolean isRtl(CharSequence cs, int start, int length) {
            // start + length must not pass the end of cs. For a 10-character text, start 8 with
            // length 3 fails because 10 - 3 = 7 < 8. Writing the check as a subtraction also
            // avoids int overflow from adding start and length.
            if (cs == null || start < 0 || length < 0 || cs.length() - length < start) {
                throw new IllegalArgumentException();
            } else if (this.algorithm == null) {
                return defaultIsRtl();
            } else {
                return applyAlgorithm(cs, start, length);
            }
        }
    }


    private static class AnyStrongHeuristic implements DirectionalityAlgorithm {
        static final AnyStrongHeuristic INSTANCE = new AnyStrongHeuristic();

        private AnyStrongHeuristic() {
        }

        /**
         * Returns the class of the first character that classifies as strong and scans no further;
         * with none, it returns 2. For example, "12a" gives 1, since digits classify as 2.
         */
        public int findDirection(CharSequence text, int start, int end) {
            int result = 2;
            end += start;
            while (start < end && result == 2) {
                result = TextDirectionHeuristics.classifyStrongDirectionality(Character.getDirectionality(text.charAt(start)));
                start++;
            }
            return result;
        }
    }


    private interface DirectionalityAlgorithm {
        int findDirection(CharSequence text, int start, int length);
    }

    /**
     * LTR and RTL carry no algorithm, so once the arguments pass the checks they always return
     * false and true.
     */
    public static final TextDirectionHeuristic LTR = new ConstantHeuristic(null, false);
    public static final TextDirectionHeuristic RTL = new ConstantHeuristic(null, true);
    /**
     * Both use the first strong character and differ only when none is found: FIRST_STRONG_LTR
     * then answers false and FIRST_STRONG_RTL answers true.
     */
    public static final TextDirectionHeuristic FIRST_STRONG_LTR = new ConstantHeuristic(AnyStrongHeuristic.INSTANCE, false);
    public static final TextDirectionHeuristic FIRST_STRONG_RTL = new ConstantHeuristic(AnyStrongHeuristic.INSTANCE, true);

    static {
        // creates the remaining heuristics without keeping them
        new ConstantHeuristic(FirstStrongHeuristic.INSTANCE, false);
        // Reading INSTANCE triggers LocaleHeuristic's class initialization, which builds its
        // single instance.
        LocaleHeuristic locale = LocaleHeuristic.INSTANCE;
    }
}
