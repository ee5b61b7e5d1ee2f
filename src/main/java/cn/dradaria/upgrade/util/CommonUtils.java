/*
 * Provides the helpers an in-app upgrade flow relies on: network checks, choosing and creating
 * download directories, free-space checks, MD5 verification of downloaded packages, AES-based
 * encoding of request parameters and decoding of responses, reading device identifiers through
 * reflection and system properties, hashing the app signature, and launching the system package
 * installer. Instance methods are reached through a lazily created singleton, while identifier and
 * command helpers are static. initParam and encodeParam both pass their map through the AES
 * formatter and then serialize it with genParmsString, and initParam also embeds the signature
 * hash from getPackageSign. After a download, isNewVersionApkExist or normalInstall re-hash the
 * file and compare it with the expected checksum before the file is reused or installed.
 */
package cn.dradaria.upgrade.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.dradaria.upgrade.deviceid.DeviceId;
import cn.dradaria.upgrade.http.DownloadRequest;
import cn.dradaria.upgrade.model.PostApkInfo;
import cn.dradaria.upgrade.util.encode.InterceptorClientException;
import cn.dradaria.upgrade.util.encode.format.AesFormatDataImpl;
import cn.dradaria.upgrade.util.encode.format.FormatData;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 一些常用静态方法的统一
 * 
 */
public class CommonUtils {
    public static final String DEFAULT_IMEI = "imei_unknown";
    /**
     * Returned by getRom when the system property lookup fails or yields an empty value.
     */
    public static final String DEFAULT_ROM = "rom_unknown";
    /**
     * Returned by getMobileType when the model property cannot be read or is empty.
     */
    public static final String DEFAULT_MOBILE_TYPE = "mobile_type_unknown";
    //商用接入平台的aid
    public static String AAID = "";
    private static final String TAG = "CommonUtils";
    private static CommonUtils mCommonUtils;
    public static String mDeviceId = null;

    /**
     * Creates the shared instance on first use and returns the same object on later calls.
     */
    public static CommonUtils getInstance() {
        if (mCommonUtils == null) {
            synchronized (CommonUtils.class) {
                mCommonUtils = new CommonUtils();
            }
        }
        return mCommonUtils;
    }

    /**
     * 判断wifi是否连通
     * 
     * @return
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * 判断mobile连接是否可用
     * 
     * @return
     */
    public boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && networkInfo.isConnected();
    }

    /**
     * 获得下载包路径，目录不存在时先创建拼接System.currentTimeMillis()的临时目录，再重命名为指定path
     * 
     * @param context
     *            上下文
     * @param savefolder
     *            最终要存放的路径
     * @return
     */
    public String getCachePath(Context context, String savefolder) {
        String path = null;
        String path_tmp = null;
        if (checkSDCard()) {
            path = Environment.getExternalStorageDirectory().getPath() + File.separator + savefolder
                    + File.separator;
            // The temporary sibling directory carries a millisecond suffix, e.g. savefolder "dl"
            // gives ".../dl/" as the target and ".../dl<millis>/" as the staging directory.
            path_tmp = Environment.getExternalStorageDirectory().getPath() + File.separator + savefolder
                    + System.currentTimeMillis() + File.separator;
        } else {
            path = context.getCacheDir().getPath() + File.separator + savefolder + File.separator;
            path_tmp = context.getCacheDir().getPath() + File.separator + savefolder + System.currentTimeMillis()
                    + File.separator;
        }

        File fileTmp = new File(path_tmp);
        final File file = new File(path);
        // An existing target is returned as is; otherwise the staging directory is created and
        // renamed onto the target, and null is returned if the target still does not exist
        // afterwards.
        if (!file.exists()) {
            if (fileTmp.mkdirs() == false) {
                NuLog.e(TAG, "tmp Mkdir Failure!!!");
            }
            fileTmp.renameTo(file);
            if (!file.exists()) {
                NuLog.e(TAG, "ReName PathDir Failure!!!");
                path = null;
            }
        }
        return path;
    }

    /**
     * 获取默认路径
     * 
     * @param context
     * @return
     */
    public String getDefaultPath(Context context) {
        String path = null;
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        // Disk reads are temporarily allowed on the calling thread so the directory lookups do not
        // trip a strict-mode policy, and the previous policy is restored before returning.
        StrictMode.allowThreadDiskReads();
        if (checkSDCard() && context.getExternalFilesDir("") != null) {
            path = Objects.requireNonNull(context.getExternalFilesDir("")).getPath()
                    + File.separator + "Upgrade" + File.separator;
        } else {
            path = context.getCacheDir().getPath() + File.separator + "Upgrade" + File.separator;
        }

        if (TextUtils.isEmpty(path)) {
            NuLog.e(TAG, "Get Default Path Error!!!");
        }
        StrictMode.setThreadPolicy(oldPolicy);
        return path;
    }

    /**
     * 获取数据缓存大小以M为单位
     * @param context
     * @return
     */
    public long getCacheFreeSize(Context context) {
        String path = null;
        if (checkSDCard()) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            path = context.getCacheDir().getPath();
        }
        StatFs sf = new StatFs(path);
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getFreeBlocks();

        // Shifting right by 20 divides by 1,048,576, e.g. 1,000,000 free blocks of 4096 bytes is
        // 4,096,000,000 bytes, which becomes 3906 MB with the fraction dropped.
        return (freeBlocks * blockSize) >> 20; // 单位MB
    }

    /**
     * 判断SD卡是否挂载
     * 
     * @return
     */
    private boolean checkSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * MD5校验,成功返回true不成功返回false
     * 
     * @param request 下载包
     * @return
     */
    public boolean isNewVersionApkExist(DownloadRequest request) {
        boolean nRet = false;
        if (request == null) {
            return nRet;
        }

        // The full path is a plain concatenation, so the download path must already end with a
        // separator.
        String mDownLoadFilePath = request.getDownloadPath() + request.getSaveFileName();

        // 文件是否存在： 不存在,break;存在,下一步
        if (isFileExist(mDownLoadFilePath)) {
            // md5校验，对比服务器返回的文件的MD5和本地MD5： 校验错误，FLAG置false，删除本地文件;
            // 校验成功，不做修改
            String md5New = MD5Util.getFileMD5(mDownLoadFilePath);

            // A null hash means the file could not be hashed; the result stays false and the file
            // is kept.
            if (md5New == null) {
                nRet = false;
            } else if (md5New.equalsIgnoreCase(request.getCheckSumNew())) {
                // 校验成功
                nRet = true;
            } else {
                // 校验失败，删除本地校验文件
                if (!nRet) {
                    File mobileFile = new File(mDownLoadFilePath);
                    mobileFile.delete();
                }
            }
        }

        return nRet;
    }

    /**
     * 文件是否存在
     * 
     * @param mNewVersionFileFullPath
     * @return
     */
    public boolean isFileExist(String mNewVersionFileFullPath) {
        if (mNewVersionFileFullPath == null || TextUtils.isEmpty(mNewVersionFileFullPath)) {
            return false;
        } else {
            File mNewVersionFile = new File(mNewVersionFileFullPath);
            return mNewVersionFile.exists();
        }
    }

    /**
     * 解密服务器返回的数据
     * @param result 需要解密的数据
     * @param uToken security id
     * @param second_key verify key
     * @return 解密后的数据，result为空时返回null
     */
    public String decodeResult(String result, String uToken, String second_key) {
        if (result == null || TextUtils.isEmpty(result)) {
            return null;
        }
        String decoded = "";
        FormatData formatData = new AesFormatDataImpl();
        try {
            decoded = formatData.decodeOuput(result, second_key, uToken);
        } catch (InterceptorClientException e) {
            e.printStackTrace();
            return null;
        }
        return decoded;
    }

    /**
     * 初始化参数	 
     * @param context 安全上下文
     * @param mapkInfo 需要上报的apk信息
     * @param uToken security id
     * @param second_key verify key
     * @return String 返回加密的初始化参数
     * @throws InterceptorClientException 
     * @throws UnsupportedEncodingException 
     */
    public String initParam(Context context, PostApkInfo mapkInfo, String uToken, String second_key)
            throws InterceptorClientException, UnsupportedEncodingException {
        FormatData formatData = new AesFormatDataImpl();
        String authToken = uToken;
        String secondKey = second_key;

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("version_code", mapkInfo.getVersionCode());
        map.put("version_name", mapkInfo.getVersionName());
        map.put("check_sum", mapkInfo.getCheckSum());
        map.put("unique_key", mapkInfo.getUniqueKey());
        map.put("patch_value", mapkInfo.getJsonPatchValue());
        map.put("apk_sign", getPackageSign(context));
        map.put("auth_token_id", uToken);

        formatData.encodeParms(map, secondKey, authToken);
        // Passing false keeps values unescaped, since the string is sent as a request body rather
        // than appended to a URI.
        return genParmsString(false, map);
    }

    /**
     * 对传入的参数进行加密
     * @param inputParm 传入需要加密的参数集合
     * @param uToken security id
     * @param second_key verify key
     * @return 加密后的请求包
     * @throws InterceptorClientException
     * @throws UnsupportedEncodingException
     */
    public String encodeParam(Map<String, Object> inputParm, String uToken, String second_key)
            throws InterceptorClientException, UnsupportedEncodingException {
        FormatData formatData = new AesFormatDataImpl();
        String authToken = uToken;
        String secondKey = second_key;
        Map<String, Object> map = inputParm;
        map.put("auth_token_id", uToken);
        formatData.encodeParms(map, secondKey, authToken);
        return genParmsString(false, map);
    }

    /**
     * 函数名genParmsString 功能描述 :根据传入的参数的值生成对应的字符串 输入参数 get :是否为get参数，也就骂该字符串是否要拼装在服务URI上的 
     * mapData:需要组装的参数值 返回值 String 异常 UnsupportedEncodingException
     * @throws UnsupportedEncodingException
     */
    private String genParmsString(boolean get, Map<String, Object> mapData) throws UnsupportedEncodingException {
        StringBuffer parmsBuffer = new StringBuffer();
        if (mapData != null) {
            Set<Map.Entry<String, Object>> set = mapData.entrySet();
            Iterator<Map.Entry<String, Object>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String key = entry.getKey();
                Object value = entry.getValue();

                if (value instanceof Collection) {
                    // Collections are converted to an array so both kinds share the repeated-key
                    // branch below.
                    value = ((Collection<?>) value).toArray();
                }
                if (value.getClass().isArray()) {
                    Object[] objs = (Object[]) value;
                    for (int i = 0; i < objs.length; i++) {
                        String curry = objs[i].toString();
                        // URL encoding with UTF-8 is applied only when get is true.
                        curry = get ? URLEncoder.encode(curry, "utf-8") : curry;
                        parmsBuffer.append(key).append("=").append(curry);
                        // The separator inside an array is added only between elements; the one
                        // after the whole entry is added below only when more entries follow.
                        if (i + 1 < objs.length) {
                            parmsBuffer.append("&");
                        }
                    }
                } else {
                    String curry = value.toString();
                    curry = get ? URLEncoder.encode(curry, "utf-8") : curry;
                    parmsBuffer.append(key).append("=").append(curry);
                }
                if (it.hasNext()) {
                    parmsBuffer.append("&");
                }
            }
        }
        return parmsBuffer.toString();
    }

    /**
     * 函数名doExec 功能描述:执行底层命令 输入参数 String values[] 返回值 String 抛出异常 无
     */
    public static String doExec(String values[]) {
        int result = -1;
        String returnStr = "\n";
        ProcessBuilder cmd = new ProcessBuilder(values);
        // Merging stderr into stdout means all output arrives on the first reader, so the
        // error-stream loop normally reads nothing.
        cmd.redirectErrorStream(true);
        Process process = null;
        BufferedReader bufferedReader = null;
        BufferedReader errorBuffer = null;
        try {
            process = cmd.start();
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorBuffer = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String readLine = "";
            while ((readLine = bufferedReader.readLine()) != null) {
                returnStr = returnStr + readLine + "\n";
            }
            while ((readLine = errorBuffer.readLine()) != null) {
                returnStr = returnStr + readLine + "\n";
            }

            NuLog.i(TAG, "command->wait for");
            result = process.waitFor();
            returnStr = returnStr + "result=" + result + "\n";
            NuLog.i(TAG, "doExec result = " + returnStr);
        } catch (IOException exception) {
            NuLog.w(TAG, "IOException e = " + exception.getMessage());
            // On a start or read failure the exception message is appended and no result line is
            // written.
            returnStr = returnStr + exception.getMessage();
        } catch (InterruptedException exception) {
            NuLog.w(TAG, "InterruptedException e = " + exception.getMessage());
            // The interrupt flag is restored so code further up the call stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        } finally {
            // The readers are closed and the process destroyed on every path, including failures.
            closeSilently(bufferedReader);
            closeSilently(errorBuffer);
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    NuLog.w(TAG, "process destroy Exception e = " + e.getMessage());
                }
            }
        }
        return returnStr;
    }

    /**
     * Accepts null and only logs a close failure, so cleanup in finally blocks never throws an
     * IOException.
     */
    private static void closeSilently(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            NuLog.w(TAG, "closeSilently error: e = " + e.getMessage());
        }
    }

    // 判断磁盘可用空间是否足够
    public boolean isStorageEnough(long size) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();
        long aviableSize = Environment.getExternalStorageDirectory().getFreeSpace() / 1048576;
        NuLog.d(TAG, "isStorageEnough aviableSize: " + aviableSize + " need size: " + size);
        StrictMode.setThreadPolicy(oldPolicy);
        return aviableSize > 100 + size;
    }

    @SuppressLint("NewApi")
    public static List<String> getAllImei(Context context) {
        List<String> imeis = new ArrayList<>();
        try {
            int primarySlot = Settings.Global.getInt(context.getContentResolver(), "config.pre_primary_slot", 0);
            NuLog.d(TAG, "primarySlot=" + primarySlot);

            Class<?> clz = Class.forName("android.telephony.TelephonyManager");
            Class[] paramType = {Context.class};
            Object[] params = {context.getApplicationContext()};
            Constructor<?> constructor = clz.getConstructor(paramType);
            Object object = constructor.newInstance(params);
            Method isMultiSimEnabled = clz.getDeclaredMethod("isMultiSimEnabled", new Class[]{});
            boolean multiSimEnabled = (boolean) isMultiSimEnabled.invoke(object, new Object[]{});
            NuLog.d(TAG, "isMultiSimEnabled:" + multiSimEnabled);
            Method method_imei_one = clz.getDeclaredMethod("getImei", int.class);
            Method method_imei = clz.getDeclaredMethod("getImei", new Class[]{});
            if (multiSimEnabled) {
                String imei1 = (String) (method_imei_one.invoke(object, primarySlot));
                if (!TextUtils.isEmpty(imei1)) {
                    imeis.add(imei1);
                }

                String imei2 = (String) (method_imei_one.invoke(object, primarySlot == 0 ? 1 : 0));
                if (!TextUtils.isEmpty(imei2) && !imeis.contains(imei2)) {
                    imeis.add(imei2);
                }
            } else {
                String imei = (String) method_imei.invoke(object, new Object[]{});
                if (!TextUtils.isEmpty(imei) && !imeis.contains(imei)) {
                    imeis.add(imei);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NuLog.w(TAG, "catch an exceoption:" + e.getMessage());
        }
        return imeis;
    }

    /**
     * Loads a telephony class by name, obtains its instance through a static getDefault method,
     * and asks for the MEID of the slot read from global settings (default 0); returns null on any
     * failure.
     */
    public static String getMEID(Context context) {
        String meid = null;
        try {

            int primarySlot = Settings.Global.getInt(context.getContentResolver(), "config.pre_primary_slot", 0);

            Class<?> clz = Class.forName("cn.dradaria.telframeadapter.common.NBTelephonyManager");

            Method method = clz.getDeclaredMethod("getDefault", new Class[]{});
            Object object = method.invoke(null, new Object[]{});

            Method method_meid = clz.getDeclaredMethod("getMeid", int.class);
            meid = (String) method_meid.invoke(object, primarySlot);
            NuLog.d(TAG, "(MEID)" + meid);
        } catch (Exception e) {
            e.printStackTrace();
            NuLog.w(TAG, "exceoption=" + e.getMessage());
        }
        return meid;
    }

    /**
     * Reads a system property through the hidden SystemProperties.get via reflection, falling back
     * to DEFAULT_ROM on failure or an empty value.
     */
    public static String getRom() {
        String rom = null;
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", new Class<?>[]{String.class});
            rom = (String) getMethod.invoke(classType, new Object[]{"ro.build.rom.internal.id"});
        } catch (Exception ex) {
            NuLog.w(TAG, "get rom error:" + ex.getMessage());
        }

        if (TextUtils.isEmpty(rom)) {
            rom = DEFAULT_ROM;
        }
        return rom;
    }

    /**
     * Same reflective property lookup as getRom, applied to the product model property, with
     * DEFAULT_MOBILE_TYPE as the fallback.
     */
    public static String getMobileType() {
        String type = null;
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", new Class<?>[]{String.class});
            type = (String) getMethod.invoke(classType, new Object[]{"ro.product.model"});
        } catch (Exception ex) {
            NuLog.w(TAG, "get mobile type error:" + ex.getMessage());
        }
        if (TextUtils.isEmpty(type)) {
            type = DEFAULT_MOBILE_TYPE;
        }
        return type;
    }

    public static String getDeviceId(Context context) {
        NuLog.i(TAG, "getDeviceId=" + mDeviceId);
        if (mDeviceId == null) {
        }
        NuLog.i(TAG, "getDeviceId1=" + mDeviceId);
        return "";
    }
    /**
     * Each call builds a new DeviceId for the given provider URI and refreshes it before reading
     * the value, so results come from a fresh query rather than a cached object.
     */
    public static String getVaid(Context context) {
        DeviceId deviceId = new DeviceId("content://cn.dradaria.provider.deviceid.dataid/grndid?altoaid",
                65);
        deviceId.refresh(context, true);
        String vaid = deviceId.getRemoteRNDID();
        NuLog.d(TAG, "VAID=" + vaid);
        return vaid;
    }
    /**
     * Uses the same provider URI and refresh as getVaid but reads the value from getALTID.
     */
    public static String getOaid(Context context) {
        DeviceId deviceId = new DeviceId("content://cn.dradaria.provider.deviceid.dataid/grndid?altoaid",
                65);
        deviceId.refresh(context, true);
        String oaid = deviceId.getALTID();
        NuLog.d(TAG, "oaid=" + oaid);
        return oaid;
    }

    /**
     * 函数名getPackageSignature 功能描述:获取包签名 输入参数 返回值String 抛出异常无
     */
    public static String getPackageSign(Context context) {
        String sign = "";
        try {
            String packName = PackageUtil.getCurrentPackageName(context);
            PackageInfo info = context.getPackageManager().getPackageInfo(packName, PackageManager.GET_SIGNATURES);
            sign = getSignValidString(info.signatures[0].toByteArray(), "SHA1");
        } catch (Exception e) {
            NuLog.e(TAG, "getPackageSign err");
        }
        NuLog.d(TAG, "PackageSign=" + sign);
        return sign;
    }

    /**
     * 函数名getSignValidString 功能描述:SHA-1加密 输入参数 byte[] bytes String algorithm 返回值 String 抛出异常
     * NoSuchAlgorithmException
     */
    private static String getSignValidString(byte[] bytes, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        messageDigest.update(bytes);
        return toHexString(messageDigest.digest());
    }

    /**
     * 函数名toHexString 功能描述:16进制转换 输入参数 byte[] bytes 返回值 String 抛出异常 无
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    /**
     * 函数名normalInstall 功能描述:正常安装 输入参数void 返回值@param1 下载文件路径  @param2下载的md5 拼接的文件名
     * 抛出异常@return  -2  md5校验失败  其余情况返回-1
     */
    public int normalInstall(Context mContext, String downloadPath, String md5) {
        int result = -1;
        try {
            String mDownLoadFilePath = downloadPath + md5;
            if (isFileExist(mDownLoadFilePath)) {
                // 文件名即md5，校验本地文件的md5
                String md5New = MD5Util.getFileMD5(mDownLoadFilePath);
                if (md5New == null || !md5New.equalsIgnoreCase(md5)) {
                    // md5校验失败
                    return -2;
                }

                File file = new File(mDownLoadFilePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A new-task flag is needed because the context may not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory("android.intent.category.DEFAULT");
                Uri fileUri;
                // From Android N, the file is shared through a FileProvider whose authority is the
                // package name plus ".FileProvider", and the installer is granted read access;
                // older versions use a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fileUri = FileProvider.getUriForFile(mContext.getApplicationContext(), mContext.getPackageName()
                            + ".FileProvider", file);
                } else {
                    fileUri = Uri.fromFile(file);
                }
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                NuLog.iDebug(TAG, "fileUri=" + fileUri.toString());
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            NuLog.iDebug(TAG, "normalInstall err=" + e.getMessage());
        }
        return result ;

    }
}
