package com.prisavan.utils;

import java.util.regex.Pattern;

/**
 * The backend sends rich text (questions, notices, course details, answers) as HTML whose markup
 * may come entity-escaped ("&lt;p&gt;"). These turn it into markup for a WebView or Html.fromHtml,
 * or into one line of plain text for a list, where images stay as their img tags.
 */
public class HtmlTextUtils {
    /**
     * Matches every tag, closing tags included, except <img ...> and </img>.
     */
    private static final Pattern TAG_EXCEPT_IMG = Pattern.compile("<(?!img[\\s>/])(?!/img>)[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG_SIZE = Pattern.compile("(<img\\b[^>]*?)\\s+(?:width|height)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)",
            Pattern.CASE_INSENSITIVE);

    /** Escaped markup back to markup; null gives "". */
    public static String formatHtml(String html) {
        if (html == null) {
            return "";
        }
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<". Decoding it first would
        // unescape twice.
        return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /** As formatHtml, without the fixed width and height of images, so the page's CSS sizes them. */
    public static String processHtml(String html) {
        String result = formatHtml(html);
        String previous;
        // Matches can't overlap, so one pass removes only one width or height per img tag. The
        // loop repeats until nothing changes, so both are removed.
        do {
            previous = result;
            result = IMG_SIZE.matcher(result).replaceAll("$1");
        } while (!result.equals(previous));
        return result;
    }

    /** Text for Html.fromHtml: markup unescaped, line breaks kept as <br>. */
    public static String toHtml(String text) {
        return formatHtml(text).replace("\r\n", "\n").replace("\n", "<br>");
    }

    /** Plain text: tags removed except img, spaces and line breaks folded, trimmed; null gives "". */
    public static String stripHtml(String html) {
        String text = TAG_EXCEPT_IMG.matcher(formatHtml(html)).replaceAll("");
        // &nbsp; is turned into a space after the tags are gone, so it folds together with the
        // other whitespace.
        return text.replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    public static String toDisplayText(String html) {
        return stripHtml(html);
    }
}
