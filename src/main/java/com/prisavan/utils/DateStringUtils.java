/*
 * Stateless static helpers for random numeric codes, date comparison and formatting, input
 * validation, phone masking, number and discount formatting, splitting seconds into time units,
 * extracting image URLs from HTML, and encoding URL paths. Formatters are built inside each call,
 * so the compiled phone pattern is the only shared state. Date comparisons use Calendar in the
 * default time zone, and the isSameDay, isSameMonth and isSameYear checks call each other in a
 * chain.
 */
package com.prisavan.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class DateStringUtils {


    public static String generateCode() {
        // nextInt(900000) gives 0 to 899999, and adding 100000 shifts that to 100000 to 999999, so
        // the code always has six digits with no leading zero.
        int dest = new Random().nextInt(900000) + 100000;
        return String.valueOf(dest);
    }


    public static String currentDateTime() {//返回当前时间
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads; it uses the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        return df.format(System.currentTimeMillis());
    }

    public static boolean isSameYear(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR))
            return true;
        return false;
    }

    private static String extractUrl(String urlStr) {
        Pattern p = Pattern.compile("[a-zA-z]+://[^\\s]*");
        Matcher m = p.matcher(urlStr);
        if (m.find())
            urlStr = m.group();
        urlStr = urlStr.replace("\"", "");
        urlStr = urlStr.replace("'", "");
        return urlStr;
    }

    public static boolean isValidEmail(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        } else {
            // The input may have surrounding whitespace. The local part starts with letters,
            // digits, _ or - and may add dot segments, and the last domain label has 2 to 10 word
            // characters.
            String REGEX = "^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@([\\w-]+\\.)+\\w{2,10})\\s*$";
            return input.matches(REGEX);
        }
    }

    public static boolean isValidIdCard(String idCard) {
        // matches() needs the whole string to match: either 15 digits, or 17 digits followed by a
        // digit, X or x.
        Pattern pattern = Pattern.compile("(\\d{14}[0-9])|(\\d{17}[0-9Xx])");
        return pattern.matcher(idCard).matches();
    }

    public static boolean isElevenDigits(String inputStr) {
        // Only the length is counted, so characters are not checked to be digits.
        return 11 == inputStr.length();
    }

    /**
     * The pattern is anchored and needs a listed three-digit prefix followed by exactly 8 digits,
     * 11 in all. 13812345678 passes, and 16012345678 fails because 166 is the only accepted 16x
     * prefix.
     */
    public static final Pattern phonePattern = Pattern.compile("^((13[0-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(14[57]))\\d{8}$");


    public static boolean isValidPhone(String input) {
        return phonePattern.matcher(input).matches();
    }

    //中间4个星号
    public static String maskPhone(String phoneNum, Integer tailCount) {
        if (TextUtils.isEmpty(phoneNum)) {
            return "";
        } else {
            // A null tailCount means 3, so "13812345678" becomes "138****678". The output always
            // has exactly four stars, whatever the input length, and an input shorter than 3 or
            // shorter than tailCount throws StringIndexOutOfBoundsException.
            tailCount = (tailCount == null) ? 3 : tailCount;
            String headStr = phoneNum.substring(0, 3);
            String tailStr = phoneNum.substring(phoneNum.length() - tailCount);
            String maskStr = "****";//用四个*代替中间四个数字字符
            return headStr + maskStr + tailStr;
        }
    }

    public static Boolean isSameMonth(Date d1, Date d2) {
        // The year is checked first because the MONTH field alone repeats every year. isSameDay
        // adds the day check on top of this in the same way.
        if (isSameYear(d1, d2)) {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d1);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(d2);
            if (c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH))
                return true;
            else
                return false;
        } else
            return false;
    }

    //格式化为整数
    public static String formatWhole(Double value) {
        // DecimalFormat rounds HALF_EVEN by default, so 2.5 gives "2" and 3.5 gives "4".
        DecimalFormat df = new DecimalFormat("0");
        return df.format(value);//返回的是String类型
    }

    public static Boolean isSameDay(Date d1, Date d2) {
        if (isSameMonth(d1, d2)) {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d1);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(d2);
            if (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH))
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * 将html文本中图片标签中图片的url提取出来
     *
     * @param content html文本
     * @return url列表
     */
    public static List<String> extractImageUrls(String content) {
        // Null or empty content returns null, while content with no matching tag returns an empty
        // list, so callers must handle both.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        String regular = "<img src=[\"\\']{1}(.[^\\<\\(\\)]*?)[\"\\']{1}[^\\<]*\\/?\\>";
        Pattern pattern = Pattern.compile(regular);
        Matcher matcher = pattern.matcher(content);

        List<String> urls = new ArrayList<>();
        while (matcher.find()) {
            urls.add(matcher.group(1));
        }

        for (int i = 0; i < urls.size(); i++) {
            // Each capture is cleaned by extractUrl, so relative paths are kept as they are, minus
            // any quotes.
            String url = extractUrl(urls.get(i));
            urls.set(i, url);
        }
        return urls;
    }

    public static String formatCurrentTime(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date();
        return sdf.format(date);
    }

    //格式化为1位小数
    public static String formatOneDecimal(Double value) {
        // HALF_EVEN rounding applies here too, and the decimal separator follows the default
        // locale.
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(value);
    }

    /***************************************************
     * 获取两个时间的毫秒差值
     * @param time 起始时间
     * @param time2 结束时间
     ****************************************************/
    public static long getMillisBetween(String time, String time2) {
        // A result of 0 can mean empty input, a parse failure, equal times, or time2 not after
        // time; callers cannot tell these apart. Two times one minute apart give 60000.
        long diff = 0;
        if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(time2)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date beginTime = format.parse(time);
                Date endTime = format.parse(time2);
                if (endTime.after(beginTime)) {
                    diff = endTime.getTime() - beginTime.getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return diff;
    }

    /**
     * @return 根据index（从0开始）返回'A'~'Z'
     */
    public static String indexToLetter(int baseValue) {
        // An index of 0 gives "A" and 25 gives "Z". There is no bounds check, so 26 gives the next
        // code point after 'Z'.
        return String.valueOf(Character.toChars('A' + baseValue));
    }

    // 秒转分
    public static String toMinutesString(long time) {
        long minute;
        long tm = time % 3600;
        // Every branch gives the same result as time / 60, truncated to whole minutes. For
        // example, 3725 gives tm 125 and hour 1, so 60 + 2 = 62, which is also 3725 / 60.
        if (time > 3600) {
            if (tm != 0) {
                int hour = (int) (time / 3600);
                if (tm >= 60) {
                    if (hour > 0) {
                        minute = (hour * 60) + tm / 60;
                    } else {
                        minute = tm / 60;
                    }
                } else {
                    minute = hour * 60;
                }
            } else {
                minute = time / 3600 * 60;
            }
        } else {
            minute = time / 60;
        }
        return "" + minute;
    }


    // 根据秒 返回 时分秒
    public static String formatHms(int time) {
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        // 3725 gives hours 1, m 125, minutes 2 and seconds 5, so the result is "01:02:05". Hours
        // are not wrapped at 24, so 90000 gives "25:00:00".
        int m = time % 3600;
        if (time >= 3600) {
            hours = time / 3600;
            if (m != 0) {
                if (m >= 60) {
                    minutes = m / 60;
                    int se = m % 60;
                    seconds = se != 0 ? se : 0;
                } else {
                    seconds = m;
                }
            }
        } else {
            minutes = time / 60;
            int ss = time % 60;
            seconds = ss != 0 ? ss : 0;
        }
        return (hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes) +
                ":" + (seconds < 10 ? "0" + seconds : seconds);
    }

    // 将秒拆分成天、小时、分钟、秒
    public static long[] splitDuration(long seconds) {
        long[] val = new long[4];
        // The array holds days, hours, minutes and seconds in that order. 90061 gives seconds 1,
        // minutes 1501 % 60 = 1, hours 25 % 24 = 1 and days 1.
        val[3] = (seconds % 60);
        long temp = ((seconds / 60) % 60);
        val[2] = temp;

        temp = (seconds / 3600);
        val[1] = (temp % 24);
        val[0] = (temp / 24);
        return val;
    }

    //折扣率格式化为"x折"：0.85为8.5折，0.8为8折，0.7为7折（精确相乘）
    public static String formatRate(String rate) {
        // BigDecimal parses the string exactly, with no float error. "0.85" times ten is 8.50,
        // stripped to 8.5, giving "8.5折". "1" becomes 1E+1 after stripping, and toPlainString
        // prints it as "10". Text that is not a number throws NumberFormatException.
        return new BigDecimal(rate.trim()).multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString() + "折";
    }

    //格式化为2位小数
    public static String formatTwoDecimals(Double value) {
        // HALF_EVEN rounding applies, with the default locale's decimal separator.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(value);
    }

    /**
     * 整数时不带小数，否则保留1位小数
     */
    public static String formatNumber(double num) {
        double numTemp = Math.round(num);//四舍五入
        // Math.round returns a long, which is compared as a double, so only values that are
        // already whole take the first branch. 3.0 gives "3", and 3.04 gives "3.0".
        if (numTemp - num == 0) {
            return formatWhole(num);
        } else {
            return formatOneDecimal(num);
        }
    }

    //秒格式化为时长
    public static String formatChineseDuration(int seconds) {
        // Non-positive input stays "0秒", and zero parts are left out. 3600 gives "1小时", 3605 gives
        // "1小时5秒" and 3725 gives "1小时2分5秒".
        String durationTime = "0秒";
        if (seconds > 0) {
            if (seconds > 0 && seconds < 60) {
                durationTime = String.format("%s秒", seconds);
            } else if (seconds >= 60 && seconds < 3600) {
                int minute = seconds / 60;
                int second = seconds % 60;
                if (second == 0) {
                    durationTime = String.format("%s分", minute);
                } else {
                    durationTime = String.format("%s分%s秒", minute, second);
                }
            } else if (seconds >= 3600) {
                int hour = seconds / 3600;
                int minute = (seconds % 3600) / 60;
                int second = seconds % 60;
                if (minute != 0 && second == 0) {
                    durationTime = String.format("%s小时%s分", hour, minute);
                } else if (minute == 0 && second != 0) {
                    durationTime = String.format("%s小时%s秒", hour, second);
                } else if (minute == 0 && second == 0) {
                    durationTime = String.format("%s小时", hour);
                } else {
                    durationTime = String.format("%s小时%s分%s秒", hour, minute, second);
                }
            }
        }
        return durationTime;
    }

    /**
     * 返回字符串value在字符串数组stringArray中的索引
     */
    public static int indexOfString(String value, String[] stringArray) {
        // A null or empty value returns -1 even when the array holds "". With duplicates, the
        // first index wins, and null elements never match because equals(null) is false.
        if (TextUtils.isEmpty(value) || stringArray == null) {
            return -1;
        }
        for (int i = 0; i < stringArray.length; ++i) {
            if (value.equals(stringArray[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 返回encodedURL。使编码后的文件名后缀正确。
     */
    public static String encodeUrlPath(String url) {
        if (url != null) {
            int index = url.lastIndexOf("/");
            // ++index moves past the slash, so encoding is skipped when the url ends with "/" or
            // has no slash at all. Only the last segment is encoded, which keeps the slashes
            // before it.
            if (index >= 0 && ++index != url.length()) {
                String pre = url.substring(0, index);
                String suffix = url.substring(index);
                try {
                    url = pre + URLEncoder.encode(suffix, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    url = null;
                }
            }
            url = url.replaceAll("\\+", "%20");
            return url;
        } else {
            return null;
        }
    }

    //x/y的比值，保留2位小数
    public static Double divideToPercent(int x, int y) {
        //创建一个数值格式化对象
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Despite the name, this gives the ratio, not ×100, rounded to two decimals, e.g. 1/3
        // gives 0.33. A y of 0 returns Infinity or NaN without formatting.
        float result = (float) x / (float) y;
        if (y == 0) return (double) result;
        String resultStr = df.format(result);
        // Rounding happens through the text round trip, with HALF_EVEN on the float value: 2/3 is
        // 0.6666667f, formatted as "0.67" and parsed back to 0.67.
        return Double.valueOf(resultStr);
    }
}
