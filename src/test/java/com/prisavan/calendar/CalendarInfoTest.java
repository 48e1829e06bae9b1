package com.prisavan.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CalendarInfoTest {
    @Test
    public void dateStaysNullUntilSet() {
        CalendarInfo info = new CalendarInfo();
        assertNull(info.getDate());
        info.setDate(2024, 2, 29);
        assertArrayEquals(new int[]{2024, 2, 29}, info.getDate());
    }
}
