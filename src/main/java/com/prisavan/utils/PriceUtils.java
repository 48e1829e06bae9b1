package com.prisavan.utils;

import java.math.BigDecimal;

/**
 * Price text: no decimals for a whole amount, otherwise up to two ("99", "99.5", "99.99").
 */
public class PriceUtils {

    public static String format(Double price) {
        if (price == null) {
            return "0";
        }
        BigDecimal value = BigDecimal.valueOf(price).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return value.scale() <= 0 ? value.toBigInteger().toString() : value.toPlainString();
    }
}
