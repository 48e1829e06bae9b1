package com.prisavan.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Escaped markup, list text with images kept, image sizes left to the page. */
public class HtmlTextUtilsTest {

    @Test
    public void formatHtmlUnescapesMarkup() {
        assertEquals("<p>A &amp; B</p>", HtmlTextUtils.formatHtml("&lt;p&gt;A &amp;amp; B&lt;/p&gt;"));
        assertEquals("", HtmlTextUtils.formatHtml(null));
    }

    @Test
    public void stripHtmlKeepsTextAndImages() {
        assertEquals("看这个 <img src=\"a.png\"/>", HtmlTextUtils.stripHtml("<p>看这个</p>\n<br/><img src=\"a.png\"/>"));
        assertEquals("a b", HtmlTextUtils.toDisplayText("&lt;span&gt;a&lt;/span&gt;&nbsp;b"));
        assertEquals("", HtmlTextUtils.stripHtml(null));
    }

    @Test
    public void toHtmlKeepsLineBreaks() {
        assertEquals("第一行<br>第二行<br>", HtmlTextUtils.toHtml("第一行\r\n第二行\n"));
    }

    @Test
    public void processHtmlDropsFixedImageSizes() {
        assertEquals("<p><img src=\"x.png\" alt=\"t\"></p>",
                HtmlTextUtils.processHtml("<p><img width=\"300\" src=\"x.png\" height='200' alt=\"t\"></p>"));
    }
}
