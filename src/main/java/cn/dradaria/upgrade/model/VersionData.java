/*
 * Carries the result of an update check: whether a new version exists, its name, release time,
 * description, download URL, checksums, version codes, force and silent flags, file size and
 * package name. Setters fill an instance, it is passed between Android components as a Parcelable,
 * and CREATOR rebuilds it through the Parcel constructor. The parcel layout is positional, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * mPackageName is not part of that layout.
 */
package cn.dradaria.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionData implements Parcelable {
    private boolean mUpdate;

    private String mUpgradeTime;
    private String mVersion;
    private String mUpgradeContent;
    private String mApkUrl;
    private String mCheckSumNew;

    /**
     * Version codes are kept as strings because the parser reads them with getString.
     */
    private String mFromVersionCode;
    private String mToVersionCode;
    private boolean mIsForce;
    private String mCheckSumPatch;
    /**
     * Starts at zero, so an object with no size set reports 0 bytes.
     */
    private long mFileSize = 0L;

    private String mPackageName;
    private int silentFlag;

    public VersionData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Booleans travel as ints, and
     * any nonzero value reads as true. mPackageName is never read here, so it stays null in a
     * rebuilt copy.
     */
    public VersionData(Parcel in) {
        int res;

        res = in.readInt();
        if (res != 0) {
            mUpdate = true;
        } else {
            mUpdate = false;
        }

        mUpgradeTime = in.readString();
        mVersion = in.readString();
        mUpgradeContent = in.readString();
        mApkUrl = in.readString();
        mCheckSumNew = in.readString();

        mFromVersionCode = in.readString();
        mToVersionCode = in.readString();


        res = in.readInt();
        if (res != 0) {
            mIsForce = true;
        } else {
            mIsForce = false;
        }

        mCheckSumPatch = in.readString();
        mFileSize = in.readLong();
        silentFlag = in.readInt();
    }

    public static final Parcelable.Creator<VersionData> CREATOR = new Creator<VersionData>() {
        @Override
        public VersionData[] newArray(int size) {
            return new VersionData[size];
        }

        @Override
        public VersionData createFromParcel(Parcel source) {
            return new VersionData(source);
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Booleans are written as 1 or 0 because the constructor decodes them with a nonzero test.
        // Adding, removing or moving any write here needs the same change in the constructor, or
        // every later field is read shifted.
        if (mUpdate) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

        dest.writeString(mUpgradeTime);
        dest.writeString(mVersion);
        dest.writeString(mUpgradeContent);
        dest.writeString(mApkUrl);
        dest.writeString(mCheckSumNew);
        dest.writeString(mFromVersionCode);
        dest.writeString(mToVersionCode);

        if (mIsForce) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }

        dest.writeString(mCheckSumPatch);
        dest.writeLong(mFileSize);
        dest.writeInt(silentFlag);
    }

    public boolean isUpdate() {
        return mUpdate;
    }

    public void setUpdate(boolean update) {
        mUpdate = update;
    }

    public String getUpgradeTime() {
        return mUpgradeTime;
    }

    public void setUpgradeTime(String upgradeTime) {
        mUpgradeTime = upgradeTime;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getUpgradeContent() {
        return mUpgradeContent;
    }

    public void setUpgradeContent(String upgradeContent) {
        mUpgradeContent = upgradeContent;
    }

    public String getApkUrl() {
        return mApkUrl;
    }

    public void setApkUrl(String apkUrl) {
        mApkUrl = apkUrl;
    }

    public String getCheckSumNew() {
        return mCheckSumNew;
    }

    public void setCheckSumNew(String checkSumNew) {
        mCheckSumNew = checkSumNew;
    }


    public String getFromVersionCode() {
        return mFromVersionCode;
    }

    public void setFromVersionCode(String fromVersionCode) {
        mFromVersionCode = fromVersionCode;
    }

    public String getToVersionCode() {
        return mToVersionCode;
    }

    public void setToVersionCode(String toVersionCode) {
        mToVersionCode = toVersionCode;
    }


    public boolean isForce() {
        return mIsForce;
    }

    public void setIsForce(boolean isForce) {
        mIsForce = isForce;
    }

    public String getCheckSumPatch() {
        return mCheckSumPatch;
    }

    public void setCheckSumPatch(String checkSumPatch) {
        mCheckSumPatch = checkSumPatch;
    }

    public int getSilentFlag() {
        return silentFlag;
    }

    public void setSilentFlag(int sfLag) {
        silentFlag = sfLag;
    }

    /**
     * The size is in bytes, as the toString label shows.
     */
    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public String toString() {

        // The version_code label shows mToVersionCode, the target version. mFromVersionCode and
        // both checksums are left out of this text.
        String versionMessage = "VersionData{" + "has_new_version:" + mUpdate + ", package_name:" + mPackageName + ", version_name:" + mVersion + ", version_code:" + mToVersionCode + ", release_time:" + mUpgradeTime + ", apk_size(Byte):" + mFileSize + ", download_url:" + mApkUrl + ", is_force_upgrade:" + mIsForce + ", silent_flag:" + silentFlag + ", decription_content:" + mUpgradeContent + "}";
        return versionMessage;
    }
}
