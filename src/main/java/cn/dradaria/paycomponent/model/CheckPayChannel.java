/*
 * Holds the server's answer on whether a pay channel and coupons can be used, together with a
 * session id. parse fills the three fields from a JSON object, and the Parcel constructor and
 * writeToParcel carry the same three fields across a Parcel in one fixed order: channelUse,
 * couponUse, sessionId.
 */
package cn.dradaria.paycomponent.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.paycomponent.netv2.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPayChannel extends Model implements Parcelable {
    private boolean channelUse;
    private boolean couponUse;
    private String sessionId;

    public CheckPayChannel() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; each boolean travels as one byte, where
     * any nonzero value means true.
     */
    protected CheckPayChannel(Parcel in) {
        channelUse = in.readByte() != 0;
        couponUse = in.readByte() != 0;
        sessionId = in.readString();
    }

    public static final Creator<CheckPayChannel> CREATOR = new Creator<CheckPayChannel>() {
        @Override
        public CheckPayChannel createFromParcel(Parcel in) {
            return new CheckPayChannel(in);
        }

        @Override
        public CheckPayChannel[] newArray(int size) {
            return new CheckPayChannel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (channelUse ? 1 : 0));
        dest.writeByte((byte) (couponUse ? 1 : 0));
        dest.writeString(sessionId);
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        channelUse = json.getBoolean("channelUse");
        couponUse = json.getBoolean("couponUse");
        sessionId = json.getString("sessionId");
    }

    public boolean isChannelUse() {
        return channelUse;
    }

    public void setChannelUse(boolean channelUse) {
        this.channelUse = channelUse;
    }

    public boolean isCouponUse() {
        return couponUse;
    }

    public void setCouponUse(boolean couponUse) {
        this.couponUse = couponUse;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
