package cn.dradaria.analytic.sdk;

/**
 * Process-wide settings of the analytic SDK, filled by NubiaAnalytic.initialize.
 */
public class NubiaConfig {
    public static String sPackageName;
    public static String sAppId;
    public static String sAppKey;
    public static String sChannel;
    /**
     * Version of this SDK as dotted digits. A traffic-control app takes the data only when its own
     * versionName is at least this (AppUtil.canTransferDataToTrafficControl).
     */
    public static String sSdkName = "1.0.0";
    public static long sServerTimeOffset = 0;
    public static long sEventCollectTimeInterval = 0;
    public static long sEventCollectTime = 0;
    public static int sEventCollectNum = 0;
}
