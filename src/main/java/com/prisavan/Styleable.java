package com.prisavan;

/** Other name of {@link Styleables} used by FullRatingBar. */
public class Styleable extends Styleables {
}
