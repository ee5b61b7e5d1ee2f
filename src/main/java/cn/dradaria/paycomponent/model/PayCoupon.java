/*
 * Holds one payment coupon (serial, name, validity times, type, value, discount cap, usability
 * flag, unit and rule) and moves it in two ways: parse fills it from a JSON object, and the
 * Parcelable pair writeToParcel and the Parcel constructor carry it between Android components.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them, because
 * a Parcel holds no field names and is read back purely by position.
 */
package cn.dradaria.paycomponent.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.paycomponent.netv2.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCoupon extends Model implements Parcelable {

    private String userCouponSn ;
    private String name;
    private String beginTime ;
    private String endTime;
    private int type;
    private String typeName ;
    private double couponValue ;
    private int  maxDiscount;
    private String description;
    private boolean canUse ;
    private String couponUnit;
    private String rule;

    public PayCoupon() {
    }

    /**
     * Reads the twelve values in the same order writeToParcel wrote them; swapping any two reads
     * would shift every later value into the wrong field, or into a field of the wrong type.
     */
    protected PayCoupon(Parcel in) {
        userCouponSn = in.readString();
        name = in.readString();
        beginTime = in.readString();
        endTime = in.readString();
        type = in.readInt();
        typeName = in.readString();
        couponValue = in.readDouble();
        maxDiscount = in.readInt();
        description = in.readString();
        // The flag travels as one byte: writeToParcel writes 1 for true and 0 for false, and any
        // non-zero byte here reads back as true.
        canUse = in.readByte() != 0;
        couponUnit = in.readString();
        rule = in.readString();
    }

    /**
     * Android calls CREATOR to rebuild coupons from a Parcel; newArray only allocates a
     * null-filled array of the requested size, for example 3 gives three null slots.
     */
    public static final Creator<PayCoupon> CREATOR = new Creator<PayCoupon>() {
        @Override
        public PayCoupon createFromParcel(Parcel in) {
            return new PayCoupon(in);
        }

        @Override
        public PayCoupon[] newArray(int size) {
            return new PayCoupon[size];
        }
    };

    /**
     * Writes the fields in the fixed order the Parcel constructor reads them; a new field must be
     * added at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userCouponSn);
        dest.writeString(name);
        dest.writeString(beginTime);
        dest.writeString(endTime);
        dest.writeInt(type);
        dest.writeString(typeName);
        dest.writeDouble(couponValue);
        dest.writeInt(maxDiscount);
        dest.writeString(description);
        dest.writeByte((byte) (canUse ? 1 : 0));
        dest.writeString(couponUnit);
        dest.writeString(rule);
    }

    public String getUserCouponSn() {
        return userCouponSn;
    }

    public void setUserCouponSn(String userCouponSn) {
        this.userCouponSn = userCouponSn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public int getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(int maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    /**
     * Returns 0 because the coupon holds only strings and primitives and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCouponUnit() {
        return couponUnit;
    }

    public void setCouponUnit(String couponUnit) {
        this.couponUnit = couponUnit;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    /**
     * Each get call throws JSONException when its key is absent, so the JSON must carry all twelve
     * keys, including canUse as a boolean.
     */
    @Override
    public void parse(JSONObject json) throws JSONException {
        String  userCouponSn = json.getString("userCouponSn") ;
        String  name = json.getString("name") ;
        String  beginTime = json.getString("beginTime") ;
        String endTime = json.getString("endTime");
        int  type = json.getInt("type") ;
        String typeName = json.getString("typeName");
        double  couponValue = json.getDouble("couponValue")  ;
        int  maxDiscount = json.getInt("maxDiscount") ;
        String description = json.getString("description")  ;
        boolean canUser = json.getBoolean("canUse") ;
        String couponUnit = json.getString("couponUnit");
        String rule = json.getString("rule");

        // The setters run only after all twelve reads have succeeded, so a parse that throws
        // partway leaves every field of this object as it was before the call.
        setUserCouponSn(userCouponSn);
        setName(name);
        setBeginTime(beginTime);
        setEndTime(endTime);
        setType(type);
        setTypeName(typeName);
        setCouponValue(couponValue);
        setMaxDiscount(maxDiscount);
        setDescription(description);
        setCanUse(canUser);
        setCouponUnit(couponUnit);
        setRule(rule);
    }
}
