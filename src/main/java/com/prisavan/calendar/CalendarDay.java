package com.prisavan.calendar;
public class CalendarDay {
}
