/*
 * Describes a coupon list as the server returns it: a count of usable coupons, the server time and
 * a list of coupons, each of which may name the apps it applies to. The @SerializedName
 * annotations bind each field to its JSON key for Gson, while the outer bean relies on Java
 * serialization only. Coupons and its nested AppsInfo also implement Parcelable: their Parcel
 * constructors read fields in exactly the order their writeToParcel methods write them, with each
 * coupon's app list written last through AppsInfo.CREATOR.
 */
package cn.dradaria.paycomponent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouponBean implements Serializable {
    /**
     * Declared explicitly so the serialized stream keeps the same version id when members are
     * added; change it only when old streams can no longer be read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gson fills it from the canUseNum key and leaves it at 0 when the key is absent.
     */
    @SerializedName("canUseNum")
    private int mCanUseNum;
    /**
     * Server time kept as the raw string Gson reads; nothing in this class parses it.
     */
    @SerializedName("systemTime")
    private String mSystemTime;
    /**
     * Null when the JSON has no coupons key; otherwise Gson builds the list and each element as a
     * Coupons.
     */
    @SerializedName("coupons")
    private ArrayList<Coupons> mCoupons;

    public int getCanUseNum() {
        return mCanUseNum;
    }

    public void setCanUseNum(int canUseNum) {
        this.mCanUseNum = canUseNum;
    }

    public String getSystemTime() {
        return mSystemTime;
    }

    public void SetSystemTime(String systemTime) {
        this.mSystemTime = systemTime;
    }

    public ArrayList<Coupons> getCoupons() {
        return mCoupons;
    }

    public void setCoupons(ArrayList<Coupons> coupons) {
        this.mCoupons = coupons;
    }

    /**
     * One coupon, filled by Gson through the annotated fields and moved through a Parcel by its
     * own constructor and writeToParcel; the two paths are independent, so a new field needs both
     * an annotation and matching lines on both Parcel sides.
     */
    public static class Coupons implements Parcelable, Serializable {
        @SerializedName("appId")
        private String mAppId;
        @SerializedName("appName")
        private String mAppName;
        @SerializedName("beginTime")
        private String mBeginTime;
        @SerializedName("canUse")
        private boolean mCanUse;
        @SerializedName("createTime")
        private String mCreateTime;
        /**
         * Discount, fee and coupon amounts are kept as the strings the server sends, so any
         * arithmetic has to parse them first.
         */
        @SerializedName("discount")
        private String mDisCount;
        @SerializedName("endTime")
        private String mEndTime;
        @SerializedName("lockEndTime")
        private String mLockEndTime;
        @SerializedName("orderSerial")
        private String mOrderSerial;
        /**
         * Kept as an int straight from JSON; this class does not interpret its values, nor those
         * of mPayType and mStatus.
         */
        @SerializedName("payAppIdScope")
        private int mPayAppIdScope;
        @SerializedName("payAppIdSpecIds")
        private String mPayAppIdSpecIds;
        @SerializedName("payCouponUnit")
        private String mPayCouponUnit;
        @SerializedName("payCouponValue")
        private String mPayCouponValue;
        @SerializedName("payDescription")
        private String mPayDesc;
        @SerializedName("payMaxDiscount")
        private String mPayMaxDiscount;
        @SerializedName("payMinAmount")
        private String mPayMinAmount;
        @SerializedName("payName")
        private String mPayName;
        @SerializedName("payRebateOriginalValue")
        private String mPayRebateOriginalValue;
        @SerializedName("paySelectedAppIdSpecIds")
        private String mPaySelectedAppIdSpecIds;
        @SerializedName("payType")
        private int mPayType;
        @SerializedName("payTypeName")
        private String mPayTypeName;
        @SerializedName("pickAppId")
        private String mPickAppId;
        @SerializedName("pickAppName")
        private String mPickAppName;
        @SerializedName("realFee")
        private String mRealFee;
        @SerializedName("rule")
        private String mRule;
        @SerializedName("status")
        private int mStatus;
        @SerializedName("totalFee")
        private String mTotalFee;
        @SerializedName("useTime")
        private String mUseTime;
        @SerializedName("userCouponSn")
        private String mUserCouponSn;
        /**
         * Null when the JSON lacks the apps key, but always a list object after the coupon is
         * rebuilt from a Parcel.
         */
        @SerializedName("apps")
        private List<AppsInfo> mAppsInfo;
        private int mCouponStatus;


        /**
         * Leaves every field at its Java default for Gson or callers to fill.
         */
        public Coupons()
        {
        }

        /**
         * Rebuilds a coupon from a Parcel; the parameter is the source despite its name. Each read
         * must match writeToParcel position for position, strings with readString and ints with
         * readInt, so adding or swapping a line on only one side shifts every later field.
         */
        public Coupons(Parcel dest)
        {
            mAppId = dest.readString();
            mAppName = dest.readString();
            mBeginTime = dest.readString();
            // Written as 1 or 0; any nonzero byte reads back as true.
            mCanUse = dest.readByte() != 0;
            mCreateTime = dest.readString();
            mDisCount = dest.readString();
            mEndTime = dest.readString();
            mLockEndTime = dest.readString();
            mOrderSerial = dest.readString();
            mPayAppIdScope = dest.readInt();
            mPayAppIdSpecIds = dest.readString();
            mPayCouponUnit = dest.readString();
            mPayCouponValue = dest.readString();
            mPayDesc = dest.readString();
            mPayMaxDiscount = dest.readString();
            mPayMinAmount = dest.readString();
            mPayName = dest.readString();
            mPayRebateOriginalValue = dest.readString();
            mPaySelectedAppIdSpecIds = dest.readString();
            mPayType = dest.readInt();
            mPayTypeName = dest.readString();
            mPickAppId = dest.readString();
            mPickAppName = dest.readString();
            mRealFee = dest.readString();
            mRule = dest.readString();
            mStatus = dest.readInt();
            mTotalFee = dest.readString();
            mUseTime = dest.readString();
            mUserCouponSn = dest.readString();
            // mCouponStatus sits between mUserCouponSn and the app list both here and in
            // writeToParcel.
            mCouponStatus = dest.readInt();
            // The list is created first because readTypedList fills an existing list instead of
            // returning one, which is why mAppsInfo is never null after this constructor.
            List<AppsInfo> appinfolist = new ArrayList<AppsInfo>();
            dest.readTypedList(appinfolist,AppsInfo.CREATOR);
            mAppsInfo = appinfolist;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mAppId);
            dest.writeString(mAppName);
            dest.writeString(mBeginTime);
            dest.writeByte((byte) (mCanUse ? 1 : 0));
            dest.writeString(mCreateTime);
            dest.writeString(mDisCount);
            dest.writeString(mEndTime);
            dest.writeString(mLockEndTime);
            dest.writeString(mOrderSerial);
            dest.writeInt(mPayAppIdScope);
            dest.writeString(mPayAppIdSpecIds);
            dest.writeString(mPayCouponUnit);
            dest.writeString(mPayCouponValue);
            dest.writeString(mPayDesc);
            dest.writeString(mPayMaxDiscount);
            dest.writeString(mPayMinAmount);
            dest.writeString(mPayName);
            dest.writeString(mPayRebateOriginalValue);
            dest.writeString(mPaySelectedAppIdSpecIds);
            dest.writeInt(mPayType);
            dest.writeString(mPayTypeName);
            dest.writeString(mPickAppId);
            dest.writeString(mPickAppName);
            dest.writeString(mRealFee);
            dest.writeString(mRule);
            dest.writeInt(mStatus);
            dest.writeString(mTotalFee);
            dest.writeString(mUseTime);
            dest.writeString(mUserCouponSn);
            dest.writeInt(mCouponStatus);
            // writeTypedList writes a count and then each AppsInfo through its own writeToParcel;
            // it must stay last to line up with the reading side.
            dest.writeTypedList(mAppsInfo);
        }

        public int getCouponStatus(){
            return mCouponStatus;
        }

        public void setCouponStatus(int couponStatus){
            this.mCouponStatus = couponStatus;
        }

        public boolean getCanUse() {
            return mCanUse;
        }

        public void setCanUse(boolean canUse) {
            this.mCanUse = canUse;
        }

        public String getUserCouponSn() {
            return mUserCouponSn;
        }

        public void setUserCouponSn(String userCouponSn) {
            this.mUserCouponSn = userCouponSn;
        }

        public String getOrderSerial() {
            return mOrderSerial;
        }

        public void setOrderSerial(String orderSerial) {
            this.mOrderSerial = orderSerial;
        }

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int status) {
            this.mStatus = status;
        }

        public String getBeginTime() {
            return mBeginTime;
        }

        public void setBeginTime(String beginTime) {
            this.mBeginTime = beginTime;
        }

        public String getEndTime() {
            return mEndTime;
        }

        public void setEndTime(String endTime) {
            this.mEndTime = endTime;
        }

        public String getDisCount() {
            return mDisCount;
        }

        public void setDisCount(String disCount) {
            this.mDisCount = disCount;
        }

        public String getCreateTime() {
            return mCreateTime;
        }

        public void setCreateTime(String createTime) {
            this.mCreateTime = createTime;
        }

        public String getUseTime() {
            return mUseTime;
        }

        public void setUseTime(String useTime) {
            this.mUseTime = useTime;
        }

        public String getAppId() {
            return mAppId;
        }

        public void setAppId(String appId) {
            this.mAppId = appId;
        }

        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String appName) {
            this.mAppName = appName;
        }

        public String getTotalFee() {
            return mTotalFee;
        }

        public void setTotalFee(String totalFee) {
            this.mTotalFee = totalFee;
        }

        public String getRealFee() {
            return mRealFee;
        }

        public void setRealFee(String realFee) {
            this.mRealFee = realFee;
        }

        public String getRule() {
            return mRule;
        }

        /**
         * Unlike the other setters it returns the value it was given.
         */
        public String setRule(String rule) {
            this.mRule = rule;
            return rule;
        }

        public String getLockEndTime() {
            return mLockEndTime;
        }

        public void setLockEndTime(String lockEndTime) {
            this.mLockEndTime = lockEndTime;
        }

        public String getPickAppId() {
            return mPickAppId;
        }

        public void setPickAppId(String pickAppId) {
            this.mPickAppId = pickAppId;
        }

        public String getPickAppName() {
            return mPickAppName;
        }

        public void setPickAppName(String pickAppName) {
            this.mPickAppName = pickAppName;
        }

        public String getPayTypeName() {
            return mPayTypeName;
        }

        public void setPayTpyeName(String payTypeName) {
            this.mPayTypeName = payTypeName;
        }

        public String getPayCouponValue() {
            return mPayCouponValue;
        }

        public void setPayCouponValue(String payCouponValue) {
            this.mPayCouponValue = payCouponValue;
        }

        public int getPayType() {
            return mPayType;
        }

        public void setPayType(int payType) {
            this.mPayType = payType;
        }

        public String getPayMinAmount() {
            return mPayMinAmount;
        }

        public void setPayMinAmount(String payMinAmount) {
            this.mPayMinAmount = payMinAmount;
        }

        public String getPayMaxDiscount() {
            return mPayMaxDiscount;
        }

        public void setPayMaxDiscount(String payMaxDiscount) {
            this.mPayMaxDiscount = payMaxDiscount;
        }

        public String getPayDesc() {
            return mPayDesc;
        }

        public void setPayDesc(String payDesc) {
            this.mPayDesc = payDesc;
        }

        public String getPayCouponUnit() {
            return mPayCouponUnit;
        }

        public void setPayCouponUnit(String payCouponUnit) {
            this.mPayCouponUnit = payCouponUnit;
        }

        public int getPayAppIdScope() {
            return mPayAppIdScope;
        }

        public void setPayAppIdScope(int payAppIdScope) {
            this.mPayAppIdScope = payAppIdScope;
        }

        public String getPayAppIdSpecIds() {
            return mPayAppIdSpecIds;
        }

        public void setPayAppIdSpecIds(String payAppIdSpecIds) {
            this.mPayAppIdSpecIds = payAppIdSpecIds;
        }

        public String getPayName() {
            return mPayName;
        }

        public void setPayName(String payName) {
            this.mPayName = payName;
        }

        public String getPayRebateOriginalValue() {
            return mPayRebateOriginalValue;
        }

        public void setPayRebateOriginalValue(String payRebateOriginalValue) {
            this.mPayRebateOriginalValue = payRebateOriginalValue;
        }

        public List<AppsInfo> getAppsInfo() {
            return mAppsInfo;
        }

        public void setAppsInfo(List<AppsInfo> appsInfo) {
            this.mAppsInfo = appsInfo;
        }

        /**
         * Lets Android rebuild Coupons and arrays of them from a Parcel.
         */
        public static final Creator<Coupons> CREATOR = new Creator<Coupons>() {
            @Override
            public Coupons createFromParcel(Parcel in) {
                return new Coupons(in);
            }

            @Override
            public Coupons[] newArray(int size) {
                return new Coupons[size];
            }
        };


        /**
         * One app that a coupon names, mapped to JSON and to a Parcel the same way as its
         * enclosing class.
         */
        public static class AppsInfo implements Parcelable, Serializable {
            @SerializedName("appId")
            private String mAppId;
            @SerializedName("appName")
            private String mAppName;
            @SerializedName("appPickName")
            private String mAppPickName;
            public AppsInfo() {
            }

            /**
             * Reads appId, appName and appPickName in the order writeToParcel writes them.
             */
            public AppsInfo(Parcel in) {
                mAppId = in.readString();
                mAppName=in.readString();
                mAppPickName=in.readString();
            }

            public String getAppId() {
                return mAppId;
            }

            public void setAppId(String appId) {
                this.mAppId = appId;
            }

            public String getAppName() {
                return mAppName;
            }

            public void setAppName(String appName) {
                this.mAppName = appName;
            }

            public String getAppPickName() {
                return mAppPickName;
            }

            public void setAppPickName(String appPickName) {
                this.mAppPickName = appPickName;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Order must match the Parcel constructor above; a new field has to go at the same
             * position on both sides.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(mAppId);
                dest.writeString(mAppName);
                dest.writeString(mAppPickName);

            }



            /**
             * Used by Coupons when it reads its app list from a Parcel.
             */
            public static final Creator<AppsInfo> CREATOR = new Creator<AppsInfo>() {
                @Override
                public AppsInfo createFromParcel(Parcel in) {
                    return new AppsInfo(in);
                }

                @Override
                public AppsInfo[] newArray(int size) {
                    return new AppsInfo[size];
                }
            };
        }

    }
}
