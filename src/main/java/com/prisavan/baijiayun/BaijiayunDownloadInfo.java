/*
 * Holds one download record for a Baijiayun video. xUtils stores it as a row of the baijiayunvod
 * table, and Android passes it between components as a Parcelable. Every field except the
 * thumbnail carries a column annotation. The Parcel constructor reads the fields back in exactly
 * the order writeToParcel writes them. Identity rests on id alone, so equals and hashCode ignore
 * every other field.
 */
package com.prisavan.baijiayun;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.baijiayun.download.constant.TaskStatus;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The unique index on the label and vodid pair makes a second insert with the same pair fail at
 * the database, so one video is stored once per label.
 */
@Table(name = "baijiayunvod", onCreated = "CREATE UNIQUE INDEX index_name ON baijiayunvod(label,vodid)")
public class BaijiayunDownloadInfo  implements Parcelable {

    /**
     * Rebuilds instances from a Parcel through the protected constructor; newArray only allocates
     * an array of nulls of the requested size.
     */
    public static final Creator<BaijiayunDownloadInfo> CREATOR = new Creator<BaijiayunDownloadInfo>() {
        @Override
        public BaijiayunDownloadInfo createFromParcel(Parcel source) {
            return new BaijiayunDownloadInfo(source);
        }

        @Override
        public BaijiayunDownloadInfo[]  newArray(int size) {
            return new BaijiayunDownloadInfo[size];
        }
    };

    /**
     * This is the primary key, and equals and hashCode compare only this value, so two unsaved
     * records both left at the default 0 count as equal.
     */
    @Column(isId = true, name = "id")
    private long id;

    @Column(name = "label")
    private String label;

    @Column(name = "tvid")
    private String tvid;

    @Column(name = "vodid")
    private String vodid;

    @Column(name = "token")
    private String token;

    @Column(name = "categorylabel")
    private String categorylabel;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    @Column(name = "progress")
    private int progress;

    @Column(name = "fileLength")
    private long fileLength;

    @Column(name = "autoResume")
    private boolean autoResume;

    @Column(name = "autoRename")
    private boolean autoRename;

    @Column(name = "type")
    private int type;

    /**
     * New records start in the Pause status of the download library's TaskStatus, stored as its
     * integer type code.
     */
    @Column(name = "state")
    private int state= TaskStatus.Pause.getType();
    /**
     * This field has no column annotation, so the thumbnail lives only in memory and in parcels,
     * not in the database.
     */
    private Bitmap videoThumbnail;

    public BaijiayunDownloadInfo() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof BaijiayunDownloadInfo)) {
            return false;
        } else {
            BaijiayunDownloadInfo other = (BaijiayunDownloadInfo) obj;
            // The test uses instanceof, so a subclass instance with the same id also compares
            // equal.
            return this.id == other.id;
        }
    }

    public String getCategorylabel() {
        return this.categorylabel;
    }

    public long getFileLength() {
        return this.fileLength;
    }

    public String getFileSavePath() {
        return this.fileSavePath;
    }

    public long getId() {
        return this.id;
    }

    public String getLabel() {
        return this.label;
    }

    public int getProgress() {

        return this.progress;
    }

    public int getState() {
        return this.state;
    }

    public String getToken() {
        return this.token;
    }

    public String getTvid() {
        return this.tvid;
    }

    public int getType() {
        return this.type;
    }

    public Bitmap getVideoThumbnail() {
        return this.videoThumbnail;
    }

    public String getVodid() {
        return this.vodid;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, since the shift
        // binds tighter than the XOR; for id 5 the high half is 0 and the result is 5.
        return (int) (this.id ^ this.id >>> 32);
    }

    public boolean isAutoRename() {
        return this.autoRename;
    }

    public boolean isAutoResume() {
        return this.autoResume;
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

    public void setToken(String token) {
        this.token = token;
    }

    public void setTvid(String tvid) {
        this.tvid = tvid;
    }

    public void setType(int type) {
        this.type = type;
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

    /**
     * Field order here is a contract with the Parcel constructor; adding or reordering a field
     * means changing both. The state field is written too, so a parceled copy keeps its status.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.label);
        dest.writeString(this.tvid);
        dest.writeString(this.vodid);
        dest.writeString(this.token);
        dest.writeString(this.categorylabel);
        dest.writeString(this.fileSavePath);
        dest.writeInt(this.progress);
        // The length travels as a decimal string, and the constructor parses it back with
        // Long.parseLong, so both sides must keep this form; for fileLength 1048576 the parcel
        // carries the text 1048576.
        dest.writeString(String.valueOf(this.fileLength));
        // Each boolean is packed as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.autoResume ? 1 : 0));
        dest.writeByte((byte) (this.autoRename ? 1 : 0));
        dest.writeInt(this.type);
        dest.writeInt(this.state);
        // The thumbnail may be null; writeParcelable then writes a null marker, and readParcelable
        // gives null back.
        dest.writeParcelable(this.videoThumbnail, flags);
    }

    /**
     * Must read the fields in the same order writeToParcel wrote them, because each read advances
     * the parcel position and one missed or extra read shifts every later field.
     */
    protected BaijiayunDownloadInfo(Parcel in) {
        this.id = in.readLong();
        this.label = in.readString();
        this.tvid = in.readString();
        this.vodid = in.readString();
        this.token = in.readString();
        this.categorylabel = in.readString();
        this.fileSavePath = in.readString();
        this.progress = in.readInt();
        this.fileLength = Long.parseLong(in.readString());
        this.autoResume = in.readByte() != 0;
        this.autoRename = in.readByte() != 0;
        this.type = in.readInt();
        this.state = in.readInt();
        // Bitmap's class loader is passed so the parcel can resolve the Bitmap creator.
        this.videoThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }
}
