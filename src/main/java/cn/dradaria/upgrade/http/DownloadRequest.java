/*
 * Carries the details of one APK download between Android components as a Parcelable: URL, source
 * and target versions, app name, save folder, checksums, patch flag, size and storage limit.
 * Callers fill it through the setters, and the Parcel constructor rebuilds it through CREATOR in
 * the exact field order that writeToParcel uses. The download state sits in a public field that is
 * not parceled, so every rebuilt copy starts in PREPARE. The save file is named after the new-file
 * checksum, and the folder gets a trailing separator on read.
 */
package cn.dradaria.upgrade.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DownloadRequest implements Parcelable {

    private String mApkUrl;
    private String mDstVersion;
    private String mFromVersion;
    private String mAppName;
    private String mDownLoadPath;
    /**
     * When false, writeToParcel sends an empty string in place of mCheckSumPatch, so the patch
     * checksum only survives parceling for patch requests.
     */
    private boolean mIsPatch = false;
    private String mCheckSumNew;
    private String mCheckSumPatch;
    private long mFileSize;
    /**
     * Starts at -1 when no limit is set; this class only stores it and parcels it.
     */
    private long mDownloadStorageLimit = -1;
    /**
     * This field is left out of writeToParcel, so a request rebuilt from a Parcel always starts in
     * PREPARE, whatever state the sender had.
     */
    public State mState = State.PREPARE;

    public DownloadRequest() {
    };

    /**
     * Reads values in the same sequence writeToParcel writes them: six strings, the patch flag,
     * the storage limit, then the file size. Moving any single read shifts every later value.
     */
    public DownloadRequest(Parcel in) {
        mApkUrl = in.readString();
        mDstVersion = in.readString();
        mFromVersion = in.readString();
        mAppName = in.readString();
        mDownLoadPath = in.readString();
        mCheckSumNew = in.readString();
        mCheckSumPatch = in.readString();
        // Any nonzero int counts as a patch; writeToParcel only writes 1 or 0.
        int isPatch = in.readInt();
        if (isPatch == 0) {
            mIsPatch = false;
        } else {
            mIsPatch = true;
        }
        mDownloadStorageLimit = in.readLong();
        mFileSize = in.readLong();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mApkUrl);
        dest.writeString(mDstVersion);
        dest.writeString(mFromVersion);
        dest.writeString(mAppName);
        dest.writeString(mDownLoadPath);
        dest.writeString(mCheckSumNew);
        // The patch-checksum string is written in both branches, so the flag int still lands in
        // the slot the constructor reads it from. A non-patch request comes back with "" instead
        // of its earlier checksum.
        if (mIsPatch) {
            dest.writeString(mCheckSumPatch);
            dest.writeInt(1);
        } else {
            dest.writeString("");
            dest.writeInt(0);
        }
        // The limit comes before the size here, matching the read order in the Parcel constructor.
        dest.writeLong(mDownloadStorageLimit);
        dest.writeLong(mFileSize);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DownloadRequest> CREATOR = new Parcelable.Creator<DownloadRequest>() {
        @Override
        public DownloadRequest createFromParcel(Parcel in) {

            return new DownloadRequest(in);
        }

        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };

    public void setStorageLimit(long limitSize) {
        mDownloadStorageLimit = limitSize;
    }

    public long getStorageLimit() {
        return mDownloadStorageLimit;
    }

    public void setCheckSumPatch(String checksumPatch) {
        mCheckSumPatch = checksumPatch;
    }

    public String getCheckSumPatch() {
        return mCheckSumPatch;
    }

    public void setCheckSumNew(String checkSumNew) {
        mCheckSumNew = checkSumNew;
    }

    public String getCheckSumNew() {
        return mCheckSumNew;
    }

    public void setIsPatch(boolean isPatch) {
        mIsPatch = isPatch;
    }

    public boolean getIsPatch() {
        return mIsPatch;
    }

    public enum State {
        PREPARE, RUNNING, PAUSE, COMPLETE, ERROR
    }

    public void setApkUrl(String mApkUrl) {
        this.mApkUrl = mApkUrl;
    }

    public void setDstVersion(String mDstVersion) {
        this.mDstVersion = mDstVersion;
    }

    public String getDstVersion() {
        return mDstVersion;
    }

    public void setFromVersion(String mFromVersion) {
        this.mFromVersion = mFromVersion;
    }

    public String getFromVersion() {
        return mFromVersion;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setDownLoadPath(String mDownLoadPath) {
        this.mDownLoadPath = mDownLoadPath;
    }

    public void setState(State mState) {
        this.mState = mState;
    }

    public String getFileName() {
        return null;
    }

    public State getState() {
        return mState;
    }

    public String getUrl() {
        return mApkUrl;
    }

    /**
     * Adds one trailing separator when it is missing, for example "/sdcard/dl" becomes
     * "/sdcard/dl/" while "/sdcard/dl/" is left as is. A null path is returned as null.
     */
    public String getDownloadPath() {
        return mDownLoadPath != null && !mDownLoadPath.endsWith(File.separator) ? mDownLoadPath
                + File.separator : mDownLoadPath;
    }

    /**
     * The saved file is named after the new-file checksum, so the same target build always maps to
     * the same file name.
     */
    public String getSaveFileName() {
        return mCheckSumNew;
    }

}
