/*
 * Exposes the SDK's public entry points as a lazily created singleton. Each instance method
 * forwards its arguments unchanged to the ReYunSDKManager singleton, and only trackSessionStart
 * and trackCustomEvent add a log line first. Creating the first instance calls the manager's
 * switchEnvironment exactly once. The static setEnvironment and setIsInternetApp never create this
 * object, so they can run before getInstance. The two nested enums carry the environment choice
 * and the on/off switches passed to init.
 */
package com.dradaria.reyun.sdk;

import android.content.Context;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.ReYunConst;

import java.util.Map;

/**
 * 热云统计开放的对外接口类
 *
 */

public class ReYunSDK {
    /**
     * Created on the first getInstance and kept for the life of the class. It is only written
     * while holding the lock on ReYunSDK.class.
     */
    private static ReYunSDK mInstance = null;

    /**
     * Private, so getInstance is the only way in. This means switchEnvironment runs once, on the
     * first getInstance, and a later setEnvironment does not trigger it again from this class.
     */
    private ReYunSDK() {
        ReYunSDKManager.getInstance().switchEnvironment();
    }

    /**
     * 获得ReYunSDK接口类实例
     *
     * @return 实例
     */
    public static ReYunSDK getInstance() {
        // The null check sits inside the lock, so two threads calling at the same moment still
        // build only one instance. The cost is that every call, even after creation, takes the
        // lock.
        synchronized (ReYunSDK.class) {
            if (mInstance == null) {
                mInstance = new ReYunSDK();
            }
        }
        return mInstance;
    }

    /**
     * 设置环境
     *
     * @param environment 环境类型
     */
    public static void setEnvironment(Environment environment) {
        // Static and forwarded straight to the manager's static method, so it needs no instance of
        // this class. The constructor's switchEnvironment call happens only at the first
        // getInstance, so calling this before then is the only way to have it precede that call.
        ReYunSDKManager.setEnvironment(environment);
    }

    /**
     * 设置隐私
     */
    public void setPrivacy(boolean isManyProcess) {
        ReYunSDKManager.getInstance().setPrivacy(isManyProcess);
    }

    /**
     * 上报设备属性
     */
    public void trackProfileSend(Context context, String appid,
                                 String ch_id, String publishid, String platform_id,
                                 Map<String, Object> map) {
        ReYunSDKManager.getInstance().trackProfileSend(context, appid,
                ch_id, publishid, platform_id, map);
    }

    /**
     * 初始化热云SDK
     *
     * @param context       上下文
     * @param appKey        appKey
     * @param appId         AppId
     * @param channelId     渠道id
     * @param sessionSwitch session开关 Off-关闭， On-打开
     * @param startupSwitch 启动开关 Off-关闭， On-打开
     * @param accountId     账户ID
     */
    public void init(Context context, String appKey, String appId, String channelId,
                     EventSwitch sessionSwitch, EventSwitch startupSwitch, String accountId) {
        ReYunSDKManager.getInstance().init(context, appKey, appId, channelId,
                sessionSwitch, startupSwitch, accountId);
    }

    /**
     * 初始化热云SDK的简化版本,session和启动开关均为On
     *
     * @param context   上下文
     * @param appKey    appKey
     * @param appId     AppId
     * @param channelId 渠道id
     * @param accountId 账户ID
     */
    public void init(Context context, String appKey, String appId, String channelId, String accountId) {
        // Calls the manager directly rather than delegating to the seven-argument overload, so a
        // change made to that overload is not picked up here.
        ReYunSDKManager.getInstance().init(context, appKey, appId, channelId,
                EventSwitch.On, EventSwitch.On, accountId);
    }

    /**
     * 注册Account
     *
     * @param accountId 注册账户id
     */
    public void trackRegister(String accountId) {
        ReYunSDKManager.getInstance().trackRegister(accountId);
    }

    /**
     * 登录Account
     *
     * @param accountId 登录账户id
     */
    public void trackLogin(String accountId) {
        ReYunSDKManager.getInstance().trackLogin(accountId);
    }

    /**
     * 设备属性
     *
     * @param accountId  设备账号ID
     * @param properties 设备键值对
     */
    public void trackProfile(String accountId, Map<String, Object> properties) {
        ReYunSDKManager.getInstance().trackProfile(accountId, properties);
    }

    /**
     * 来自接入方的手动上报sessionStart
     */
    public void trackSessionStart(String name) {
        // Logs the session name through CommonUtil.loge before forwarding. trackSessionEnd below
        // forwards without logging.
        CommonUtil.loge(ReYunConst.TAG, "trackSessionStart sessionName:" + name);
        ReYunSDKManager.getInstance().trackSessionStart(name);
    }

    /**
     * 来自接入方的手动上报trackSessionEnd
     */
    public void trackSessionEnd(String name) {
        ReYunSDKManager.getInstance().trackSessionEnd(name);
    }

    /**
     * 统计自定义事件
     *
     * @param eventName 自定义事件名称
     * @param type      事件类型
     * @param value     事件值
     * @param map       自定义事件属性
     */
    public void trackCustomEvent(String eventName,String type,String value,Map<String, Object> map) {
        // Only the event name is logged; type, value and the property map go to the manager
        // without being logged.
        CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent sessionName:" + eventName);
        ReYunSDKManager.getInstance().trackCustomEvent(eventName,type,value,map);
    }

    /**
     * 按默认方式统计事件
     */
    public void trackEventByDefault(String eventName, String type, String value,Map<String, Object> eventMap) {
        ReYunSDKManager.getInstance().trackEventByDefault(eventName, type, value, eventMap);
    }

    /**
     * 获取设备唯一ID
     *
     * @return 设备ID
     */
    public String getDeviceId() {
        // The value comes entirely from the manager; this class neither caches nor checks it.
        return ReYunSDKManager.getInstance().getDeviceId();
    }

    /**
     * 通过NLP方式定位
     *
     * @param context  Context
     * @param callback 定位回调接口
     * @param analyze  是否解析
     */
    public void getNLPLocation(Context context, LocationCallback callback,
                               boolean analyze) {
        ReYunSDKManager.getInstance().getNLPLocation(context,
                callback, analyze);
    }

    /**
     * 通过GPS方式定位
     *
     * @param context  Context
     * @param callback 定位回调接口
     * @param analyze  是否解析
     */
    public void getGpsLocation(Context context, LocationCallback callback,
                               boolean analyze) {
        ReYunSDKManager.getInstance().getGpsLocation(context,
                callback, analyze);
    }

    /**
     * 设置是否由接入方自行发送数据
     */
    public void setSendBySelf(boolean isSendBySelf) {
        ReYunSDKManager.getInstance().setSendBySelf(isSendBySelf);
    }

    /**
     * 设置是否为互联网应用。
     */
    public static void setIsInternetApp(boolean isInternetApp) {
        // Static like setEnvironment, but it goes through the manager's instance, so it neither
        // creates this class nor runs its constructor.
        ReYunSDKManager.getInstance().setIsInternetApp(isInternetApp);
    }

    /**
     * 设置是否采用sdk内部加密数据。
     */
    public void setSdkIsEncrypt(boolean isEncrypt) {
        ReYunSDKManager.getInstance().setSdkIsEncrypt(isEncrypt);
    }

    /**
     * 设置sdk是否走网络上报数据。
     */
    public void setSdkIsUseNet(boolean isUseNet) {
        ReYunSDKManager.getInstance().setSdkIsUseNet(isUseNet);
    }

    /**
     * 设置是否是系统uid接入。
     */
    public void setIsSystemUid(boolean isSystemUid) {
        ReYunSDKManager.getInstance().setIsSystemUid(isSystemUid);
    }

    /**
     * 设置是否尽力上报。
     */
    public void setIsMostEffort(boolean isMostEffort) {
        ReYunSDKManager.getInstance().setIsMostEffort(isMostEffort);
    }

    /**
     * 手动上报启动
     */
    public void trackStartup(String name){
        ReYunSDKManager.getInstance().trackStartup(name);
    }

    /**
     * 手动上报session
     * 参数：accountId，sessionStart&sessionEnd
     */
    public void trackSession(String accountId ,long mSessionStart,long mSessionEnd) {
        // Both timestamps are passed as given; this class does not check their order or their
        // units.
        ReYunSDKManager.getInstance().trackSession(accountId,mSessionStart,mSessionEnd);
    }

    /**
     * 环境类型：Release、Dev、Test、Debug
     */
    public enum Environment{
        Release,Dev,Test,Debug
    }

    /**
     * 采集或上报开关
     * Off-关闭， On-打开
     */
    public enum EventSwitch {
        Off, On
    }
}
