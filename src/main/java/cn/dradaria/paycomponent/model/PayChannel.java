/*
 * Describes one payment channel offered to the user: its name, description, logo URL, tag, numeric
 * id, session id, default and recommend flags, an activity tip and a sort value. Ten of these
 * fields travel through a Parcel in the order the Parcel constructor and writeToParcel share.
 * Three further display flags, clickable, islight and isDisplaWxHolder, are kept only in memory
 * and are not written to the Parcel, so a copy rebuilt from one always has their initial values.
 */
package cn.dradaria.paycomponent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayChannel implements Parcelable {
    private String mPayChannelDesc;
    private String mPayChannelName;
    private String mLogoUrl;
    private String mPayChannelTag;
    private int mPayChannelId;
    private String mSessionId;
    private boolean mIsDefault;
    private String mActivityTip;
    /**
     * Starts at -1 until setSort is called, so -1 marks a channel whose sort was never set, as
     * opposed to a real 0.
     */
    private int mSort = -1;
    private boolean mRecommend;
    /**
     * These initial values are what every copy rebuilt from a Parcel gets: not clickable, lit, and
     * not showing the holder.
     */
    private boolean isClickable = false;
    private boolean islight = true;
    private boolean isDisplaWxHolder = false;

    public PayChannel() {
    }

    /**
     * Reads the ten parceled fields in writeToParcel's order; each boolean comes back from one
     * byte, nonzero meaning true.
     */
    protected PayChannel(Parcel in) {
        mPayChannelDesc = in.readString();
        mPayChannelName = in.readString();
        mLogoUrl = in.readString();
        mPayChannelTag = in.readString();
        mPayChannelId = in.readInt();
        mSessionId = in.readString();
        mIsDefault = in.readByte() != 0;
        mActivityTip = in.readString();
        mSort = in.readInt();
        mRecommend = in.readByte() != 0;
    }

    public static final Creator<PayChannel> CREATOR = new Creator<PayChannel>() {
        @Override
        public PayChannel createFromParcel(Parcel in) {
            return new PayChannel(in);
        }

        @Override
        public PayChannel[] newArray(int size) {
            return new PayChannel[size];
        }
    };

    public String getPayChannelDesc() {
        return mPayChannelDesc;
    }

    public void setPayChannelDesc(String payChannelDesc) {
        this.mPayChannelDesc = payChannelDesc;
    }

    public String getPayChannelName() {
        return mPayChannelName;
    }

    public void setPayChannelName(String payChannelName) {
        this.mPayChannelName = payChannelName;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.mLogoUrl = logoUrl;
    }

    public String getPayChannelTag() {
        return mPayChannelTag;
    }

    public void setPayChannelTag(String payChannelTag) {
        this.mPayChannelTag = payChannelTag;
    }

    public int getPayChannelId() {
        return mPayChannelId;
    }

    public void setPayChannelId(int payChannelId) {
        this.mPayChannelId = payChannelId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public void setSort(int sort) {
        this.mSort = sort;
    }

    public int getSort() {
        return mSort;
    }

    public void setRecommend(boolean b) {
        mRecommend = b;
    }

    public boolean getRecommend() {
        return mRecommend;
    }

    public boolean isIslight() {
        return islight;
    }

    public void setIslight(boolean islight) {
        this.islight = islight;
    }

    public boolean isDisplaWxHolder() {
        return isDisplaWxHolder;
    }

    public void setDisplaWxHolder(boolean displaWxHolder) {
        isDisplaWxHolder = displaWxHolder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPayChannelDesc);
        dest.writeString(mPayChannelName);
        dest.writeString(mLogoUrl);
        dest.writeString(mPayChannelTag);
        dest.writeInt(mPayChannelId);
        dest.writeString(mSessionId);
        dest.writeByte((byte) (mIsDefault ? 1 : 0));
        dest.writeString(mActivityTip);
        dest.writeInt(mSort);
        dest.writeByte((byte) (mRecommend ? 1 : 0));
    }

    public boolean getIsDefault() {
        return mIsDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.mIsDefault = isDefault;
    }

    public String getActivityTip() {
        return mActivityTip;
    }

    public void setActivityTip(String activityTip) {
        this.mActivityTip = activityTip;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }
}
