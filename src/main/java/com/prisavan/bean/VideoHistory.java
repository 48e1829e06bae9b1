/*
 * Describes one watched or downloaded on-demand video together with the helpers around it:
 * per-definition URL getters that fall back to one another, progress formatting, a same-day check,
 * Gson serialization and ordering by watch time. Saved histories belong in one of two preference
 * stores chosen by getSharedPreferences. getDownloadUrl and getDefinitionFlag share the codes 0, 1
 * and 2 for low, standard and high definition. The static helpers strip or read the definition
 * markers in a URL, -ld, -sd and -hd for on-demand, and _lud, _lhd, _lsd and _lld for live.
 */
package com.prisavan.bean;

import android.content.Context;
import android.text.TextUtils;

import com.prisavan.activities.MainActivity;
import com.prisavan.utils.CipherSharedPreferences;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>功能描述: 点播观看/下载历史</p>
 */
public class VideoHistory implements Serializable, Comparable<VideoHistory> {

    private static final String SHAREPREFERENCE_NAME = "VIDEO_PREFERENCES";

    private static final String LOCAL_SHAREPREFERENCE_NAME = "LOCAL_VIDEO_PREFERENCES";

    /**
     * Fixed so that serialized histories stay readable after compatible class changes; changing it
     * makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 9013356046495041374L;
    private String moduleId; // 模块id
    private String courseId; // 课程id
    private Course course;
    private String title; // 视频标题
    private String url; // 视频播放地址
    private String sdUrl; // 标清地址
    private String hdUrl; // 高清地址
    private String ldUrl; // 普清地址
    private Date watchTime; // 观看时间
    private long progress;// 播放进度
    private String vid; // 视频标识，以点播videoid为标识
    private String TypeName; //内容类型，现播视频、直播回放、点播视频
    private String learntype; // 该栏目处于什么学理阶段 1 新学 2 精讲 3串讲
    private String remark; // 该栏目处于什么阶段 0 新学 1督学 2 技巧 3 串讲

    /**
     * Builds a new CipherSharedPreferences on every call, using LOCAL_VIDEO_PREFERENCES for local
     * videos and VIDEO_PREFERENCES otherwise, both in private mode.
     */
    public static CipherSharedPreferences getSharedPreferences(Context context, boolean isLocaslVideo) {
        if (isLocaslVideo) {
            return new CipherSharedPreferences(context, LOCAL_SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
        } else {
            return new CipherSharedPreferences(context, SHAREPREFERENCE_NAME,
                    Context.MODE_PRIVATE);
        }
    }

    public Course getCourse() {
        return course;
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * <p>功能描述:获取当前视频下载地址</p>
     *
     * @return java.lang.String
     */
    public String getDownloadUrl() {
        // MainActivity.spareInt selects the definition. Values 0, 1 and 2 go through the fallback
        // getters, so asking for high definition with only url set still yields url. Any other
        // value returns the url field as stored, without getUrl's empty-string default, so it can
        // be null.
        switch (MainActivity.spareInt) {
            case 0:
                return getLdUrl(); // 普清
            case 1:
                return getSdUrl(); // 标清
            case 2:
                return getHdUrl(); // 高清
            default:
                return url;
        }
    }

    /**
     * <p>功能描述: 获取视频播放格式化时间</p>
     *
     * @return java.lang.String
     */
    public String getFormatProgress() {
        // The values -1 and 0 are markers for finished and unwatched, and any other value is read
        // as milliseconds.
        if (progress == -1) {
            return "已看完";
        } else if (progress == 0) {
            return "未观看";
        }
        long p = progress;
        // Worked example: 3723500 ms becomes 3723 s, so s = 3, then 62 minutes gives m = 2 and h =
        // 1, which produces 已观看1时2分3秒. An input of 45000 ms gives only 已观看45秒, and values under
        // 1000 ms show 0秒.
        p = p / 1000;
        int totalSecond = (int) p;
        int s = totalSecond % 60;
        totalSecond = totalSecond / 60;
        int m = totalSecond % 60;
        int h = totalSecond / 60;
        if (h > 0) {
            return "已观看" + h + "时" + m + "分" + s + "秒";
        } else if (m > 0) {
            return "已观看" + m + "分" + s + "秒";
        } else {
            return "已观看" + s + "秒";
        }
    }

    public String getHdUrl() {
        // The getters form one chain, from high to standard to low to url, so each returns the
        // best address available at or below its own definition. The chain ends at getUrl, which
        // does not recurse and yields "" when every address is empty.
        if (TextUtils.isEmpty(hdUrl)) {
            return getSdUrl();

        } else {
            return hdUrl;
        }
    }

    public String getLdUrl() {
        if (TextUtils.isEmpty(ldUrl)) {
            return getUrl();

        } else {
            return ldUrl;
        }
    }

    public String getLearntype() {
        return learntype;
    }

    public String getModuleId() {
        return moduleId;
    }

    public long getProgress() {
        return progress;
    }

    public String getRemark() {
        return remark;
    }

    public String getSdUrl() {
        if (TextUtils.isEmpty(sdUrl)) {
            return getLdUrl();

        } else {
            return sdUrl;
        }
    }

    /**
     * A missing title is replaced by a fixed placeholder text, so this getter never returns null
     * or empty.
     */
    public String getTitle() {
        return TextUtils.isEmpty(title) ? "未知视频标题" : title;
    }

    public String getTypeName() {
        return TypeName;
    }

    /**
     * Never returns null, because an empty or null url becomes "", which is also what ends the
     * fallback chain.
     */
    public String getUrl() {
        return TextUtils.isEmpty(url) ? "" : url;
    }

    public String getVid() {
        return vid;
    }

    public Date getWatchTime() {
        // A missing watch time reads as the current moment, created fresh on each call, whereas
        // isToday reads the field directly.
        return watchTime == null ? new Date() : watchTime;
    }

    /**
     * <p>功能描述: 判断观看时间是否为今天</p>
     *
     * @return boolean
     */
    public boolean isToday() {
        // Checks the raw field, so a history with no watch time is never today, even though
        // getWatchTime would report now.
        if (watchTime == null) {
            return false;
        }
        // Compares calendar dates formatted in the device's default time zone. So 23:59 yesterday
        // and 00:01 today differ, while any two times on the same date match.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date time = watchTime;
        String df = formatter.format(time).toString();
        String nf = formatter.format(new Date()).toString();
        if (df.equals(nf)) {
            return true;
        } else {
            return false;
        }
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public void setLdUrl(String ldUrl) {
        this.ldUrl = ldUrl;
    }

    public void setLearntype(String learntype) {
        this.learntype = learntype;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * <p>功能描述: 设置标清地址</p>
     *
     * @param sdUrl
     * @return void
     */
    public void setSdUrl(String sdUrl) {
        this.sdUrl = sdUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setWatchTime(Date watchTime) {
        this.watchTime = watchTime;
    }

    public String toJson() {
        // Serializes every non-static, non-transient field through Gson reflection, including the
        // nested Course and the Date, so these field names become the JSON keys.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public int compareTo(VideoHistory another) {
        if (another.getWatchTime() == null) {
            return 1;
        }
        Date another1 = another.getWatchTime();
        if (this.getWatchTime() == null) {
            return -1;
        }
        return this.getWatchTime().compareTo(another1);
    }

    /**
     * 删除视频地址里为不同展示的特殊字符
     */
    public static String deleteDefitionFlag(String urlText) {
        // Null or empty input gives "".
        if (TextUtils.isEmpty(urlText)) {
            return "";
        }
        String baseUrl = "";
        // Only the first marker found is removed, checked in the order -ld, -hd, -sd, though
        // replace strips every occurrence of that marker. For example, a-hd.mp4 becomes a.mp4.
        if (urlText.contains("-ld")) {
            baseUrl = urlText.replace("-ld", "");
        } else if (urlText.contains("-hd")) {
            baseUrl = urlText.replace("-hd", "");
        } else if (urlText.contains("-sd")) {
            baseUrl = urlText.replace("-sd", "");
        }
        // An empty baseUrl means either that no marker matched or that removing it left nothing,
        // and in both cases the input is returned unchanged.
        if (TextUtils.isEmpty(baseUrl)) {
            return urlText;
        }

        return baseUrl;
    }

    /**
     * 删除视频地址里为不同展示的特殊字符
     */
    public static String deleteDefitionLiveFlag(String urlText) {
        if (TextUtils.isEmpty(urlText)) {
            return "";
        }
        String baseUrl = "";
        // Same scheme as deleteDefitionFlag for live URLs, checked in the order _lud, _lhd, _lsd,
        // _lld, and only the first match is removed.
        if (urlText.contains("_lud")) {
            baseUrl = urlText.replace("_lud", "");
        } else if (urlText.contains("_lhd")) {
            baseUrl = urlText.replace("_lhd", "");
        } else if (urlText.contains("_lsd")) {
            baseUrl = urlText.replace("_lsd", "");
        } else if (urlText.contains("_lld")) {
            baseUrl = urlText.replace("_lld", "");
        }
        if (TextUtils.isEmpty(baseUrl)) {
            return urlText;
        }

        return baseUrl;
    }

    /**
     * 获取清晰度的状态值
     *
     * @param defitionType 清晰度类型
     */
    public static int getDefinitionFlag(String defitionType) {
        // The input must not be null, since contains is called on it directly. The results match
        // the MainActivity.spareInt cases in getDownloadUrl, and a string with no marker maps to
        // 0, the same as -ld.
        if (defitionType.contains("-ld")) {
            return 0;
        } else if (defitionType.contains("-sd")) {
            return 1;
        } else if (defitionType.contains("-hd")) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * 获取直播清晰度的 String 值
     */
    public static String getDefinitionLiveString(String defitionType) {
        // Without a live marker the result is 原画. The markers are checked from highest to lowest
        // definition, so the first one present wins.
        String liveString = "原画";
        if (defitionType.contains("_lud")) {
            liveString = "超清";
        } else if (defitionType.contains("_lhd")) {
            liveString = "高清";
        } else if (defitionType.contains("_lsd")) {
            liveString = "标清";
        } else if (defitionType.contains("_lld")) {
            liveString = "普清";
        }
        return liveString;
    }

    /**
     * 将清晰度类型转换成String
     *
     * @return String 清晰度描述
     */
    public static String getDefinitionString(String defitionType) {
        // Defaults to 普清, the same label as -ld, so unmarked and low-definition strings read
        // alike; the input must not be null.
        String definitionString = "普清";
        if (defitionType.contains("-ld")) {
            definitionString = "普清";
        } else if (defitionType.contains("-sd")) {
            definitionString = "标清";
        } else if (defitionType.contains("-hd")) {
            definitionString = "高清";
        }
        return definitionString;
    }

}
