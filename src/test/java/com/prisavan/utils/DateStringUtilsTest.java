/*
 * Checks the phone-number rule and masking in DateStringUtils: a valid 11-digit mobile number
 * passes, and masking hides its middle digits.
 */
package com.prisavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateStringUtilsTest {
    @Test
    public void phoneRuleAcceptsMobileNumbersOnly() {
        assertTrue(DateStringUtils.isValidPhone("13812345678"));
        assertFalse(DateStringUtils.isValidPhone("1381234567"));
        // Eleven digits alone do not pass, since this number has the right length but is refused.
        assertFalse(DateStringUtils.isValidPhone("15412345678"));
    }

    @Test
    public void masksTheMiddleOfAPhoneNumber() {
        assertEquals("138****5678", DateStringUtils.maskPhone("13812345678", 4));
    }
}
