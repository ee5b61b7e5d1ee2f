/*
 * Holds the result of a payment calculation: original and actual fee, discount, the user coupon
 * serial, an app id and a uid. parse fills it from a JSON object through the setters, and the
 * Parcel constructor and writeToParcel copy the same six fields in one shared order.
 */
package cn.dradaria.paycomponent.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.paycomponent.netv2.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCal extends Model implements Parcelable {
    private double orignFee;
    private double actualFee;
    private double discount;
    private String userCouponSn;
    private int appId;
    private int uid;

    public PayCal() {
    }

    /**
     * Reads orignFee, actualFee, discount, userCouponSn, appId and uid in the order writeToParcel
     * writes them; doubles and ints are stored at full width, so no value is rounded on the way.
     */
    protected PayCal(Parcel in) {
        orignFee = in.readDouble();
        actualFee = in.readDouble();
        discount = in.readDouble();
        userCouponSn = in.readString();
        appId = in.readInt();
        uid = in.readInt();
    }

    public static final Creator<PayCal> CREATOR = new Creator<PayCal>() {
        @Override
        public PayCal createFromParcel(Parcel in) {
            return new PayCal(in);
        }

        @Override
        public PayCal[] newArray(int size) {
            return new PayCal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(orignFee);
        dest.writeDouble(actualFee);
        dest.writeDouble(discount);
        dest.writeString(userCouponSn);
        dest.writeInt(appId);
        dest.writeInt(uid);
    }

    public double getOrignFee() {
        return orignFee;
    }

    public void setOrignFee(double orignFee) {
        this.orignFee = orignFee;
    }

    public double getActualFee() {
        return actualFee;
    }

    public void setActualFee(double actualFee) {
        this.actualFee = actualFee;
    }

    /**
     * Returns a boxed Double made from the primitive field, so it is never null even though the
     * type allows it.
     */
    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getUserCouponSn() {
        return userCouponSn;
    }

    public void setUserCouponSn(String userCouponSn) {
        this.userCouponSn = userCouponSn;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        setActualFee(json.getDouble("actualFee"));
        setOrignFee(json.getDouble("orignFee"));
        setDiscount(json.getDouble("discount"));
        setUserCouponSn(json.getString("userCouponSn"));
        setAppId(json.getInt("appId"));
        setUid(json.getInt("uid"));
    }
}
