/*
 * Holds one report record (ids, start time, value text, slice and sequence data, send status) and
 * moves it between processes as a Parcelable. writeToParcel and the Parcel constructor must use
 * the same field order: id, app id, start time, big-data id, value, slice, slice position,
 * sequence number, send status, value size. CREATOR rebuilds instances through that constructor.
 * Getters and setters give plain access, and toString prints a one-line form for logs.
 */
package cn.dradaria.trafficcontrol.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportInfoBean implements Parcelable {
    /**
     * All fields start at zero or null, so a bean built with the empty constructor still writes a
     * full, readable parcel.
     */
    private long mId = 0;
    private String mAppId = null;
    private long mStartTime = 0;
    private String mValue = null;
    private int mSlice = 0;
    private int mSlicePos = 0;
    private int mSeqNumber = 0;
    private int mSendStatus = 0;
    private int mValueSize = 0;
    /**
     * Declared last but written fourth in the parcel. Its place in the stream comes from
     * writeToParcel, not from this declaration.
     */
    private String mBigDataId;

    /**
     * Android uses this creator to unparcel beans and build typed arrays, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<ReportInfoBean> CREATOR = new Parcelable.Creator<ReportInfoBean>() {
        @Override
        public ReportInfoBean createFromParcel(Parcel source) {
            return new ReportInfoBean(source);
        }

        @Override
        public ReportInfoBean[] newArray(int size) {
            return new ReportInfoBean[size];
        }
    };

    public ReportInfoBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving one read, such as mBigDataId, would
     * shift every later field onto the wrong value.
     */
    public ReportInfoBean(Parcel in) {
        mId = in.readLong();
        mAppId = in.readString();
        mStartTime = in.readLong();
        mBigDataId = in.readString();
        mValue = in.readString();
        mSlice = in.readInt();
        mSlicePos = in.readInt();
        mSeqNumber = in.readInt();
        mSendStatus = in.readInt();
        mValueSize = in.readInt();
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }


    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public String getBigDataId() {
        return mBigDataId;
    }

    public void setBigDataId(String bigDataId) {
        this.mBigDataId = bigDataId;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public int getSlice() {
        return mSlice;
    }

    public void setSlice(int slice) {
        mSlice = slice;
    }

    public int getSlicePos() {
        return mSlicePos;
    }

    public void setSlicePos(int slicePos) {
        mSlicePos = slicePos;
    }

    public int getSeqNumber() {
        return mSeqNumber;
    }

    public void setSeqNumber(int seqNumber) {
        mSeqNumber = seqNumber;
    }

    public int getSendStatus() {
        return mSendStatus;
    }

    public void setSendStatus(int sendStatus) {
        mSendStatus = sendStatus;
    }

    public int getValueSize() {
        return mValueSize;
    }

    public void setValueSize(int valueSize) {
        mValueSize = valueSize;
    }

    @Override
    public int describeContents() {
        // Zero says the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be added at the same position here and in the Parcel constructor.
        dest.writeLong(mId);
        dest.writeString(mAppId);
        dest.writeLong(mStartTime);
        dest.writeString(mBigDataId);
        dest.writeString(mValue);
        dest.writeInt(mSlice);
        dest.writeInt(mSlicePos);
        dest.writeInt(mSeqNumber);
        dest.writeInt(mSendStatus);
        dest.writeInt(mValueSize);
    }

    @Override
    public String toString() {
        // mId is left out of the text, so two records that differ only by id print the same.
        final StringBuffer tag = new StringBuffer("ReportInfo(");
        tag.append("AppId=").append(mAppId).append(",");
        tag.append("mStartTime=").append(mStartTime).append(",");
        tag.append("mBigDataId=").append(mBigDataId).append(",");
        tag.append("mValue=").append(mValue).append(",");
        tag.append("mSlice=").append(mSlice).append(",");
        tag.append("mSlicePos=").append(mSlicePos).append(",");
        tag.append("mSeqNumber=").append(mSeqNumber).append(",");
        tag.append("mSendStatus=").append(mSendStatus).append(",");
        // The record closes with spaces and ")" rather than a trailing comma.
        tag.append("mValueSize=").append(mValueSize).append("   )");
        return tag.toString();
    }
}
