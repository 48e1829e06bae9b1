package utils;
public class DateUtil {
}
