/*
 * Holds one video's path, id, name, size, duration, modification time and type, plus a separate
 * real name and real path, and lets it be passed between Android components as a Parcelable or
 * serialized as Serializable. Sorting uses only the real path, so sorted lists order videos by
 * real path and put those without one last. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.brivanix.video.play.videoplayproject.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.common.assist.Check;

import java.io.Serializable;

public class VideoEntity implements Parcelable, Serializable, Comparable<VideoEntity> {

    private String mPath;
    private long _id;
    private String mName;
    private String mTotalSize;
    private String mTotalDuration;
    private String mModifyTime;
    private String mType;

    /**
     * These two fields are set only through their setters, never by the seven-argument
     * constructor, so they stay null until set; compareTo depends on mRealPath.
     */
    private String mRealName;
    private String mRealPath;

    public String getRealPath() {
        return mRealPath;
    }

    public void setRealPath(String realPath) {
        mRealPath = realPath;
    }

    public String getRealName() {
        return mRealName;
    }

    public void setRealName(String realName) {
        mRealName = realName;
    }

    public VideoEntity(){}

    /**
     * Size, duration and modification time are taken as strings, not numbers, so any formatting is
     * the caller's job.
     */
    public VideoEntity(long _id,String name, String path,
                       String totalSize, String totalDuration, String modifyTime,String type){
        this._id=_id;
        mName=name;
        mPath=path;
        mTotalSize=totalSize;
        mTotalDuration=totalDuration;
        mModifyTime = modifyTime;
        mType = type;
    }

    public String getModifyTime() {
        return mModifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.mModifyTime = modifyTime;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(String totalSize) {
        this.mTotalSize = totalSize;
    }

    public String getTotalDuration() {
        return mTotalDuration;
    }

    public void setTotalDuration(String totalDuration) {
        this.mTotalDuration = totalDuration;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        return "VideoEntity{" +
                "mPath='" + mPath + '\'' +
                ", _id=" + _id +
                ", mName='" + mName + '\'' +
                ", mTotalSize='" + mTotalSize + '\'' +
                ", mTotalDuration='" + mTotalDuration + '\'' +
                ", mModifyTime='" + mModifyTime + '\'' +
                ", mType='" + mType + '\'' +
                ", mRealName='" + mRealName + '\'' +
                ", mRealPath='" + mRealPath + '\'' +
                '}';
    }

    @Override
    public int compareTo(VideoEntity videoEntity) {
        // Orders entities by real path. Entities with an empty real path, and a null one, sort
        // after those with one and equal to each other.
        boolean otherEmpty = videoEntity == null || Check.isEmpty(videoEntity.getRealPath());
        // When both real paths are present this is a plain string comparison; otherwise
        // Boolean.compare puts false before true. For example, this "/a" against an empty other
        // gives compare(false, true) = -1, so this sorts first; both empty gives compare(true,
        // true) = 0.
        return (otherEmpty || Check.isEmpty(mRealPath)) ? Boolean.compare(Check.isEmpty(mRealPath), otherEmpty) : mRealPath.compareTo(videoEntity.getRealPath());
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format: mPath, _id, then the remaining strings;
        // changing it without changing the Parcel constructor misassigns fields.
        dest.writeString(mPath);
        dest.writeLong(_id);
        dest.writeString(mName);
        dest.writeString(mTotalSize);
        dest.writeString(mTotalDuration);
        dest.writeString(mModifyTime);
        dest.writeString(mType);

        // The real name and path go last, matching the final two reads in the Parcel constructor.
        dest.writeString(mRealName);
        dest.writeString(mRealPath);
    }

    protected VideoEntity(Parcel in) {
        mPath = in.readString();
        _id = in.readLong();
        mName = in.readString();
        mTotalSize = in.readString();
        mTotalDuration = in.readString();
        mModifyTime = in.readString();
        mType = in.readString();

        mRealName = in.readString();
        mRealPath = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild entities, and typed arrays of them,
     * from a Parcel.
     */
    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel in) {
            return new VideoEntity(in);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };
}
