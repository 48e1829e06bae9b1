/*
 * Video download record saved by the xUtils database in table "videodownload" and handed between
 * components as a Parcelable. It carries the same fields as the PDF record plus urlnodef. equals
 * and hashCode depend on id only. currentold, loadingdata and videoThumbnail have no @Column, so
 * they exist only in memory and in parcels. state is stored in the table but left out of parcels,
 * so an unparcelled record reads STOPPED.
 */
package com.prisavan.offline;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Because of this unique index on (label, fileSavePath), SQLite rejects a second row with the same
 * pair.
 */
@Table(name="videodownload",onCreated = "CREATE UNIQUE INDEX index_name ON videodownload(label,fileSavePath)")
public class DownloadVideoInfo implements Parcelable {

    /**
     * Primary key, and the sole input to equals and hashCode.
     */
    @Column(isId = true, name = "id")
    private long id;

    @Column(name = "url")
    private String url;

    /**
     * Persisted like url and parcelled directly after it.
     */
    @Column(name = "urlnodef")
    private String urlnodef;

    @Column(name = "label")
    private String label;

    @Column(name = "urlid")
    private String urlid;

    @Column(name = "categorylabel")
    private String categorylabel;

    @Column(name = "fileSavePath")
    private String fileSavePath;
    @Column(name = "progress")
    private int progress;

    @Column(name = "fileLength")
    private long fileLength;

    /**
     * New and unparcelled records hold STOPPED.
     */
    @Column(name = "state")
    private DownloadState state = DownloadState.STOPPED;

    @Column(name = "autoResume")
    private boolean autoResume;

    @Column(name = "autoRename")
    private boolean autoRename;
    private long currentold;
    private long loadingdata;
    /**
     * May be null; writeParcelable and readParcelable carry null through.
     */
    private Bitmap videoThumbnail;

    public DownloadVideoInfo() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadVideoInfo)) {
            return false;
        }

        DownloadVideoInfo that = (DownloadVideoInfo) o;

        // Records with equal ids compare equal whatever their other fields hold, which matches
        // hashCode.
        return id == that.id;

    }

    public String getCategorylabel() {
        return categorylabel;
    }

    public long getCurrentold() {
        return currentold;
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

    public long getLoadingdata() {
        return loadingdata;
    }

    public int getProgress() {
        return progress;
    }

    public DownloadState getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlid() {
        return urlid;
    }

    public String getUrlnodef() {
        return urlnodef;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    @Override
    public int hashCode() {
        // Uses the same folding as Long.hashCode: the high 32 bits are XORed into the low 32, so
        // id 2^32 + 3 gives 2.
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

    public void setCurrentold(long currentold) {
        this.currentold = currentold;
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

    public void setLoadingdata(long loadingdata) {
        this.loadingdata = loadingdata;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlid(String urlid) {
        this.urlid = urlid;
    }

    public void setUrlnodef(String urlnodef) {
        this.urlnodef = urlnodef;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 14 values, and the Parcel constructor must read the same values in the same
        // order, so any new field needs a matching line on both sides.
        dest.writeLong(this.id);
        dest.writeString(this.url);
        dest.writeString(this.urlnodef);
        dest.writeString(this.label);
        dest.writeString(this.urlid);
        dest.writeString(this.categorylabel);
        dest.writeString(this.fileSavePath);
        dest.writeInt(this.progress);
        dest.writeLong(this.fileLength);
        // Each boolean travels as one byte, 1 or 0, and is read back as != 0.
        dest.writeByte(this.autoResume ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoRename ? (byte) 1 : (byte) 0);
        dest.writeLong(this.currentold);
        dest.writeLong(this.loadingdata);
        dest.writeParcelable(this.videoThumbnail, flags);
    }

    /**
     * Reads in writeToParcel's order; state is not read and keeps its STOPPED initializer.
     */
    protected DownloadVideoInfo(Parcel in) {
        this.id = in.readLong();
        this.url = in.readString();
        this.urlnodef = in.readString();
        this.label = in.readString();
        this.urlid = in.readString();
        this.categorylabel = in.readString();
        this.fileSavePath = in.readString();
        this.progress = in.readInt();
        this.fileLength = in.readLong();
        this.autoResume = in.readByte() != 0;
        this.autoRename = in.readByte() != 0;
        this.currentold = in.readLong();
        this.loadingdata = in.readLong();
        // Bitmap's class loader lets readParcelable recreate the thumbnail.
        this.videoThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Static CREATOR that Parcelable requires for unmarshalling single records and arrays.
     */
    public static final Creator<DownloadVideoInfo> CREATOR = new Creator<DownloadVideoInfo>() {
        @Override
        public DownloadVideoInfo createFromParcel(Parcel source) {
            return new DownloadVideoInfo(source);
        }

        @Override
        public DownloadVideoInfo[] newArray(int size) {
            return new DownloadVideoInfo[size];
        }
    };
}
