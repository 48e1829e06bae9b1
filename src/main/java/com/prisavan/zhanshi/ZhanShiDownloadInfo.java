/*
 * Describes one video download record, stored through the xUtils database annotations in table
 * "zhanshivodytk" and passed between Android components as a Parcelable. Two records are equal
 * when their ids match, while the table's unique index allows only one row for each pair of label
 * and vodid. The thumbnail bitmap has no column, so it is not stored in the database, though it
 * does travel in the parcel.
 */
package com.prisavan.zhanshi;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The onCreated statement adds a unique index over label and vodid when the table is created.
 */
@Table(name = "zhanshivodytk",onCreated = "CREATE UNIQUE INDEX index_name ON zhanshivodytk(label,vodid)")
public class ZhanShiDownloadInfo implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor, which must read fields in the
     * same order writeToParcel writes them.
     */
    public static final Parcelable.Creator<ZhanShiDownloadInfo> CREATOR = new Parcelable.Creator<ZhanShiDownloadInfo>() {
        @Override
        public ZhanShiDownloadInfo createFromParcel(Parcel source) {
            return new ZhanShiDownloadInfo(source);
        }

        @Override
        public ZhanShiDownloadInfo[] newArray(int size) {
            return new ZhanShiDownloadInfo[size];
        }
    };
    @Column(name = "state")
    private int state = 0;
    @Column(name = "label")
    private String label;
    @Column(name = "autoRename")
    private boolean autoRename;

    @Column(name = "autoResume")
    private boolean autoResume;
    @Column(name = "vodid")
    private String vodid;
    @Column(name = "categorylabel")
    private String categorylabel;

    @Column(name = "fileSavePath")
    private String fileSavePath;
    @Column(name = "progress")
    private int progress;
    @Column(name = "fileLength")
    private long fileLength;
    /**
     * Primary key; equals and hashCode look only at this value, so records with the same id count
     * as equal even if every other field differs.
     */
    @Column(name = "id", isId = true)
    private long id;
    /**
     * No Column annotation, so xUtils does not persist it; it lives only in memory and in parcels.
     */
    private Bitmap videoThumbnail;

    public ZhanShiDownloadInfo() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ZhanShiDownloadInfo)) {
            return false;
        }

        ZhanShiDownloadInfo that = (ZhanShiDownloadInfo) o;

        return id == that.id;
    }

    public String getCategorylabel() {
        return categorylabel;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getProgress() {
        return progress;
    }

    public int getState()
    {
        return state;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public String getVodid() {
        return vodid;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, as Long.hashCode does: id
        // 0x100000001 gives 1 ^ 1 = 0.
        return (int) (id ^ (id >>> 32));
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setCategorylabel(String categorylabel) {
        this.categorylabel = categorylabel;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public void setVodid(String vodid) {
        this.vodid = vodid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: id, four strings, progress, length, state, two flag
        // bytes, bitmap. Changing one side without the other mixes up the fields read back.
        dest.writeLong(this.id);
        dest.writeString(this.label);
        dest.writeString(this.vodid);
        dest.writeString(this.categorylabel);
        dest.writeString(this.fileSavePath);
        dest.writeInt(this.progress);
        dest.writeLong(this.fileLength);
        dest.writeInt(this.state);
        // Booleans go out as single bytes 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.autoResume ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoRename ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.videoThumbnail, flags);
    }

    protected ZhanShiDownloadInfo(Parcel in) {
        this.id = in.readLong();
        this.label = in.readString();
        this.vodid = in.readString();
        this.categorylabel = in.readString();
        this.fileSavePath = in.readString();
        this.progress = in.readInt();
        this.fileLength = in.readLong();
        this.state = in.readInt();
        this.autoResume = in.readByte() != 0;
        this.autoRename = in.readByte() != 0;
        // Bitmap's class loader is needed to recreate the thumbnail; a null thumbnail is written
        // as null and reads back as null.
        this.videoThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }
}
