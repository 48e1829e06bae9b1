/*
 * Holds one news item. content and type have setters, so code can replace them after loading,
 * while id, title, link and createTime can only be read.
 */
package com.prisavan.bean;

public class HeadNews {
    private String content;
    private String createTime;
    private String id;
    private String link;
    private String title;
    private String type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
