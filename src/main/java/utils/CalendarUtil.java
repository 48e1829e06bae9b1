package utils;
public class CalendarUtil {
}
