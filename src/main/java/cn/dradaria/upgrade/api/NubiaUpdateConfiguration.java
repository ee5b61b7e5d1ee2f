/*
 * Holds the options for downloading and installing an app update: silent modes, the notification
 * and its text, mobile-network use, the download path and limits, and run modes. Instances are
 * made through the nested Builder and can be sent between components as a Parcelable. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. The run modes are
 * not part of the parcel.
 */
package cn.dradaria.upgrade.api;

import android.os.Parcel;
import android.os.Parcelable;

public class NubiaUpdateConfiguration implements Parcelable{

	private boolean mSilentDownload = false;
	private boolean mSilentInstall = false;
	private boolean showNotification = false;
	private String appName;
	/**
	 * Starts at -1. The Builder has no setter for it, so a built configuration keeps the Builder's
	 * -1.
	 */
	private int iconId = -1;
	private boolean allowMobileNetwork = false;
	private String mNotificationTitle;
	private String mNotificationContent = "";
	private String mDownloadPath;
	/**
	 * Starts at -1. Like the notification title and content, it has no Builder setter.
	 */
	private long mDownloadStorageLimit = -1;
	private long mNotificationUpdateOffset = 1000;
	private RunMode downloadRunMode;
	private RunMode installRunMode;

	public String getDownloadPath() {
		return mDownloadPath;
	}

	public long getDownloadStorageLimit() {
		return mDownloadStorageLimit;
	}

	public long getNotificationUpdateOffset() {
		return mNotificationUpdateOffset;
	}

	/**
	 * Copies every Builder field at build time, so changing the Builder afterwards does not affect
	 * this instance.
	 */
	private NubiaUpdateConfiguration(Builder builder) {
		mSilentInstall = builder.mSilentInstall;
		mSilentDownload = builder.mSilentDownload;
		showNotification = builder.mShowNotification;
		appName = builder.mAppName;
		iconId = builder.mIconId;
		allowMobileNetwork = builder.mAllowMobileNetwork;
		mNotificationTitle = builder.mNotificationTitle;
		mDownloadPath = builder.mDownloadPath;
		mDownloadStorageLimit = builder.mDownLoadStorageLimit;
		mNotificationContent = builder.mNotificationContent;
		mNotificationUpdateOffset = builder.mNotificationUpdateOffset;
		downloadRunMode = builder.mDownloadRunMode;
		installRunMode = builder.mInstallRunMode;
	}

	/**
	 * Only the two silent flags can be changed after construction. Every other field is fixed once
	 * it is built or unparceled.
	 */
	public void setSilentDownload(boolean mSilentDownload) {
		this.mSilentDownload = mSilentDownload;
	}

	public void setSilentInstall(boolean mSilentInstall) {
		this.mSilentInstall = mSilentInstall;
	}

	public int getIconId() {
		return iconId;
	}

	public String getAppName() {
		return appName;
	}

	public boolean isSilentDownload() {
		return mSilentDownload;
	}

	public boolean isSilentInstall() {
		return mSilentInstall;
	}

	public boolean isShowNotification() {
		return showNotification;
	}

	public boolean isAllowMobileNetwork() {
		return allowMobileNetwork;
	}

	public String getNotificationTitle() {
		return mNotificationTitle;
	}

	public String getNotificationContent() {
		return mNotificationContent;
	}

	public RunMode getDownloadRunMode() {
		return downloadRunMode;
	}

	public RunMode getInstallRunMode() {
		return installRunMode;
	}

	protected NubiaUpdateConfiguration(Parcel in) {
		// Booleans travel as single bytes, where any nonzero value reads as true. Adding a field
		// means adding it at the same position here and in writeToParcel.
		mSilentDownload = in.readByte() != 0;
		mSilentInstall = in.readByte() != 0;
		showNotification = in.readByte() != 0;
		appName = in.readString();
		iconId = in.readInt();
		allowMobileNetwork = in.readByte() != 0;
		mNotificationTitle = in.readString();
		mNotificationContent = in.readString();
		mDownloadPath = in.readString();
		mDownloadStorageLimit = in.readLong();
		mNotificationUpdateOffset = in.readLong();
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the fields in the same order the Parcel constructor reads them: 1 stands for true
		// and 0 for false.
		dest.writeByte((byte) (mSilentDownload ? 1 : 0));
		dest.writeByte((byte) (mSilentInstall ? 1 : 0));
		dest.writeByte((byte) (showNotification ? 1 : 0));
		dest.writeString(appName);
		dest.writeInt(iconId);
		dest.writeByte((byte) (allowMobileNetwork ? 1 : 0));
		dest.writeString(mNotificationTitle);
		dest.writeString(mNotificationContent);
		dest.writeString(mDownloadPath);
		dest.writeLong(mDownloadStorageLimit);
		dest.writeLong(mNotificationUpdateOffset);
	}

	/**
	 * Collects the settings; build() may be called more than once and gives a new configuration
	 * each time.
	 */
	public static class Builder {
		private boolean mSilentDownload = false;
		private boolean mSilentInstall = false;
		private boolean mShowNotification = false;
		private String mAppName;
		private int mIconId = -1;
		private boolean mAllowMobileNetwork = false;
		private String mNotificationTitle;
		private String mNotificationContent = "";
		private String mDownloadPath;
		/**
		 * Has no setter, so every build passes on -1. The same holds for the icon id, title,
		 * content and both run modes, which keep their defaults here.
		 */
		private long mDownLoadStorageLimit = -1;
		private long mNotificationUpdateOffset = 1000;
		private RunMode mDownloadRunMode;
		private RunMode mInstallRunMode;

		public Builder setSilentDownload(boolean silentDownload) {
			mSilentDownload = silentDownload;
			return this;
		}

		public Builder setSilentInstall(boolean silentInstall) {
			mSilentInstall = silentInstall;
			return this;
		}

		public Builder setShowNotification(boolean showNotification) {
			mShowNotification = showNotification;
			return this;
		}

		public Builder setAppName(String appName) {
			mAppName = appName;
			return this;
		}

		public Builder setAllowMobileNetwork(boolean allowMobileNetwork) {
			mAllowMobileNetwork = allowMobileNetwork;
			return this;
		}

		public Builder setDownloadPath(String downloadPath) {
			mDownloadPath = downloadPath;
			return this;
		}

		public Builder setNotificationUpdateOffset(long offset) {
			mNotificationUpdateOffset = offset;
			return this;
		}

		public NubiaUpdateConfiguration build() {
			return new NubiaUpdateConfiguration(this);
		}
	}

	/**
	 * Android finds this public static field named CREATOR when it rebuilds instances from a
	 * Parcel. newArray returns an array whose slots are all null.
	 */
	public static final Creator<NubiaUpdateConfiguration> CREATOR = new Creator<NubiaUpdateConfiguration>() {
		@Override
		public NubiaUpdateConfiguration createFromParcel(Parcel in) {
			return new NubiaUpdateConfiguration(in);
		}

		@Override
		public NubiaUpdateConfiguration[] newArray(int size) {
			return new NubiaUpdateConfiguration[size];
		}
	};
}
