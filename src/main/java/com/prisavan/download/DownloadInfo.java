/*
 * Describes one downloaded item, both as a row of an xUtils table and as an Android Parcelable.
 * Fields with a column annotation map to columns of the download table; the three fields without
 * one live only in memory and in parcels. Identity rests on the id column alone: equals and
 * hashCode both use it, so list lookups in DownloadRepository match records by id. writeToParcel
 * and the Parcel constructor must move the same fields in the same order, and CREATOR links that
 * constructor to the Parcelable machinery.
 */
package com.prisavan.download;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.baijiayun.download.constant.TaskStatus;
import com.prisavan.offline.DownloadState;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The index is built when the table is created and makes the pair of downloadtitle and
 * filesavepath unique. Saving a second row with the same title and save path therefore fails in
 * the database layer. Rows with a null path do not clash, since SQLite treats nulls in a unique
 * index as distinct.
 */
@Table(name = "download", onCreated = "CREATE UNIQUE INDEX index_name ON download(downloadtitle,filesavepath)")
public class DownloadInfo implements Parcelable {


    /**
     * Primary key. It is 0 until the record is saved; DownloadRepository saves with saveBindingId,
     * which writes the generated key back into this field.
     */
    @Column(name = "id", isId = true)
    private long id;

    @Column(name = "alyurl")
    private String alyurl;

    @Column(name = "alyurlid")
    private String alyurlid;

    /**
     * DownloadRepository sets this to "3" on the records it creates and loads only rows holding
     * that value at start. Rows with any other value stay in the table but never reach its list.
     */
    @Column(name = "terrace")
    private String terrace;//平台

    @Column(name = "categorytitle")
    private String categorytitle;//证书标题

    @Column(name = "categoryid")
    private String categoryid;//证书id

    @Column(name = "coursetitle")
    private String coursetitle;//科目标题

    @Column(name = "courseid")
    private String courseid;//科目id

    @Column(name = "commoditytitle")
    private String commoditytitle;//商品标题

    @Column(name = "commodityid")
    private String commodityid;//商品id

    @Column(name = "moduletitle")
    private String moduletitle;//模块标题

    @Column(name = "moduleid")
    private String moduleid;//模块id

    /**
     * Forms the unique index together with filesavepath, and DownloadRepository passes it as the
     * task title when it builds a download task.
     */
    @Column(name = "downloadtitle")
    private String downloadtitle;//课程名称

    @Column(name = "tier")
    private String tier;//资料的级数

    @Column(name = "firsttitle")
    private String firsttitle;//一级资料的分类名称

    @Column(name = "secondtitle")
    private String secondtitle;//一级资料分类下的二级 试题集名称

    @Column(name = "pdftype")
    private String pdftype;//pdf分类

    /**
     * DownloadRepository fills this from the manager task's video path only when a matching task
     * already existed as the record was made; otherwise it stays null.
     */
    @Column(name = "filesavepath")
    private String filesavepath;

    @Column(name = "progress")
    private int progress;

    @Column(name = "downloadedlength")
    private long downloadedlength;


    @Column(name = "lastPosition")
    private long lastPosition;

    @Column(name = "filelength")
    private long filelength;//文件总长度

    /**
     * DownloadRepository writes this in the pattern yyyy-MM-dd HH:mm:ss, in the device's default
     * time zone.
     */
    @Column(name = "starttime")
    private String starttime;//开始时间

    @Column(name = "finishtime")
    private String finishtime;//完成时间


    @Column(name = "finishstate")
    private int finishstate = 0;
    @Column(name = "bjytvid")
    private String bjytvid;//百家云tvid
    /**
     * Stored as text but parsed with Long.parseLong or Long.valueOf whenever DownloadRepository
     * looks up the matching task, so a value that is not a decimal long throws
     * NumberFormatException there.
     */
    @Column(name = "bjyvodid")
    private String bjyvodid;//百家云视频id
    @Column(name = "bjytoken")
    private String bjytoken;//百家云视频播放token

    /**
     * Defaults to the paused status of the download SDK. DownloadRepository sets Downloading on
     * records it creates, and equality with the Finish status decides which of its two lists a
     * record lands in.
     */
    @Column(name = "bjystate")
    private int bjystate = TaskStatus.Pause.getType();
    /**
     * Chooses how DownloadRepository.getTask matches a task: 0 compares against the task's roomId
     * (playback) and 1 against its videoId (video). With any other value the compared id stays 0.
     */
    @Column(name = "bjytype")
    private int bjytype;

    /**
     * Defaults to the stopped value of DownloadState until a setter changes it.
     */
    @Column(name = "alystate")
    private int alystate = DownloadState.STOPPED.getValue(); // 下载状态
    /** Read by DownloadDao's finished-course query; this app has no Zhanshi download, so it stays 0. */
    @Column(name = "zhanshistate")
    private int zhanshistate;
    /**
     * startDownload sets this to true and autoRename to false on every record it creates.
     */
    @Column(name = "autoResume")
    private boolean autoResume;
    @Column(name = "autoRename")
    private boolean autoRename;
    /**
     * This field and the two below carry no column annotation, so they are not stored in the
     * table. They last only as long as the object, or through a parcel round trip.
     */
    private long alycurrentold;
    private long alyloadingdata;
    private Bitmap videoThumbnail;


    /**
     * A no-argument constructor lets the xUtils database layer build records when it reads rows.
     */
    public DownloadInfo() {
    }

    /**
     * Only the id is compared. Records not yet saved all have id 0 and so equal each other, which
     * affects the contains, indexOf and remove calls in DownloadRepository.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof DownloadInfo)) {
            return false;
        }
        DownloadInfo that = (DownloadInfo) o;
        return id == that.id;
    }

    public long getAlycurrentold() {
        return alycurrentold;
    }

    public long getAlyloadingdata() {
        return alyloadingdata;
    }

    public int getAlystate() {
        return alystate;
    }

    public String getAlyurl() {
        return alyurl;
    }

    public String getAlyurlid() {
        return alyurlid;
    }

    public int getBjystate() {
        return bjystate;
    }


    public String getBjytoken() {
        return bjytoken;
    }

    public String getBjytvid() {
        return bjytvid;
    }

    public int getBjytype() {
        return bjytype;
    }

    public String getBjyvodid() {
        return bjyvodid;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public String getCategorytitle() {
        return categorytitle;
    }

    public String getCommodityid() {
        return commodityid;
    }

    public String getCommoditytitle() {
        return commoditytitle;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCoursetitle() {
        return coursetitle;
    }

    public long getDownloadedlength() {
        return downloadedlength;
    }

    public String getDownloadtitle() {
        return downloadtitle;
    }

    public long getFilelength() {
        return filelength;
    }

    public String getFilesavepath() {
        return filesavepath;
    }

    public int getFinishstate() {
        return finishstate;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public String getFirsttitle() {
        return firsttitle;
    }

    public long getId() {
        return id;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public String getModuleid() {
        return moduleid;
    }

    public String getModuletitle() {
        return moduletitle;
    }

    public String getPdftype() {
        return pdftype;
    }

    public int getProgress() {
        return progress;
    }

    public String getSecondtitle() {
        return secondtitle;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getTerrace() {
        return terrace;
    }

    public String getTier() {
        return tier;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its high and low halves, which keeps it
     * consistent with equals. Example: id 0x100000002 gives 1 XOR 2, that is 3.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    /**
     * Parcel uses this to rebuild records; newArray only allocates an array of nulls of the
     * requested size.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    public void setAlycurrentold(long alycurrentold) {
        this.alycurrentold = alycurrentold;
    }

    public void setAlyloadingdata(long alyloadingdata) {
        this.alyloadingdata = alyloadingdata;
    }

    public void setAlystate(int alystate) {
        this.alystate = alystate;
    }

    public void setAlyurl(String alyurl) {
        this.alyurl = alyurl;
    }

    public void setAlyurlid(String alyurlid) {
        this.alyurlid = alyurlid;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }


    public void setBjystate(int bjystate) {
        this.bjystate = bjystate;
    }


    public void setBjytoken(String bjytoken) {
        this.bjytoken = bjytoken;
    }

    public void setBjytvid(String bjytvid) {
        this.bjytvid = bjytvid;
    }

    public void setBjytype(int bjytype) {
        this.bjytype = bjytype;
    }

    public void setBjyvodid(String bjyvodid) {
        this.bjyvodid = bjyvodid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public void setCategorytitle(String categorytitle) {
        this.categorytitle = categorytitle;
    }

    public void setCommodityid(String commodityid) {
        this.commodityid = commodityid;
    }

    public void setCommoditytitle(String commoditytitle) {
        this.commoditytitle = commoditytitle;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setCoursetitle(String coursetitle) {
        this.coursetitle = coursetitle;
    }

    public void setDownloadedlength(long downloadedlength) {
        this.downloadedlength = downloadedlength;
    }

    public void setDownloadtitle(String downloadtitle) {
        this.downloadtitle = downloadtitle;
    }

    public void setFilelength(long filelength) {
        this.filelength = filelength;
    }

    public void setFilesavepath(String filesavepath) {
        this.filesavepath = filesavepath;
    }

    public void setFinishstate(int finishstate) {
        this.finishstate = finishstate;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public void setFirsttitle(String firsttitle) {
        this.firsttitle = firsttitle;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public void setModuleid(String moduleid) {
        this.moduleid = moduleid;
    }

    public void setModuletitle(String moduletitle) {
        this.moduletitle = moduletitle;
    }

    public void setPdftype(String pdftype) {
        this.pdftype = pdftype;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSecondtitle(String secondtitle) {
        this.secondtitle = secondtitle;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setTerrace(String terrace) {
        this.terrace = terrace;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }




    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly. bjystate
     * and alystate are written so that they survive a round trip.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The id leads the parcel, so the Parcel constructor must read a long first.
        dest.writeLong(this.id);
        dest.writeString(this.alyurl);
        dest.writeString(this.alyurlid);
        dest.writeString(this.terrace);
        dest.writeString(this.categorytitle);
        dest.writeString(this.categoryid);
        dest.writeString(this.coursetitle);
        dest.writeString(this.courseid);
        dest.writeString(this.commoditytitle);
        dest.writeString(this.commodityid);
        dest.writeString(this.moduletitle);
        dest.writeString(this.moduleid);
        dest.writeString(this.downloadtitle);
        dest.writeString(this.tier);
        dest.writeString(this.firsttitle);
        dest.writeString(this.secondtitle);
        dest.writeString(this.pdftype);
        dest.writeString(this.filesavepath);
        dest.writeInt(this.progress);
        dest.writeLong(this.downloadedlength);
        dest.writeLong(this.lastPosition);
        dest.writeLong(this.filelength);
        dest.writeString(this.starttime);
        dest.writeString(this.finishtime);
        dest.writeInt(this.finishstate);
        dest.writeString(this.bjytvid);
        dest.writeString(this.bjyvodid);
        dest.writeString(this.bjytoken);
        dest.writeInt(this.bjytype);
        dest.writeInt(this.bjystate);
        dest.writeInt(this.alystate);
        // Each boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.autoResume ? 1 : 0));
        dest.writeByte((byte) (this.autoRename ? 1 : 0));
        dest.writeLong(this.alycurrentold);
        dest.writeLong(this.alyloadingdata);
        // Written last; a null thumbnail goes in as a null marker and reads back as null.
        dest.writeParcelable(this.videoThumbnail, flags);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a change of type or order in
     * one place shifts every later read. zhanshistate is not in the parcel, so it comes back as 0.
     */
    protected DownloadInfo(Parcel in) {
        this.id = in.readLong();
        this.alyurl = in.readString();
        this.alyurlid = in.readString();
        this.terrace = in.readString();
        this.categorytitle = in.readString();
        this.categoryid = in.readString();
        this.coursetitle = in.readString();
        this.courseid = in.readString();
        this.commoditytitle = in.readString();
        this.commodityid = in.readString();
        this.moduletitle = in.readString();
        this.moduleid = in.readString();
        this.downloadtitle = in.readString();
        this.tier = in.readString();
        this.firsttitle = in.readString();
        this.secondtitle = in.readString();
        this.pdftype = in.readString();
        this.filesavepath = in.readString();
        this.progress = in.readInt();
        this.downloadedlength = in.readLong();
        this.lastPosition = in.readLong();
        this.filelength = in.readLong();
        this.starttime = in.readString();
        this.finishtime = in.readString();
        this.finishstate = in.readInt();
        this.bjytvid = in.readString();
        this.bjyvodid = in.readString();
        this.bjytoken = in.readString();
        this.bjytype = in.readInt();
        this.bjystate = in.readInt();
        this.alystate = in.readInt();
        // Any nonzero byte reads back as true.
        this.autoResume = in.readByte() != 0;
        this.autoRename = in.readByte() != 0;
        this.alycurrentold = in.readLong();
        this.alyloadingdata = in.readLong();
        // Bitmap's class loader is passed so the framework class can be found when the bitmap is
        // rebuilt.
        this.videoThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }
}
