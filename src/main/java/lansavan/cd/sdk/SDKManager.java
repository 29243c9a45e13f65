/*
 * Bridges a Unity game to Android services: each public method lazily creates the helper object it
 * needs and forwards the call, usually passing the stored Activity. Two fields hold the shared
 * state, mUnityActivity set by onCreate and mUnityPlayer set by initUnityPlayer. isInitSuc
 * requires both, and most entry points do nothing or return a fallback value (empty string,
 * "empty", false, true or -1) until then. The expected order is onCreate, then initUnityPlayer,
 * then InitGameSDK and StartAdLogic, then GameInitFinish, which hands buffered Facebook callback
 * data to Unity. Android lifecycle callbacks are relayed to the ad, analytics, storage and share
 * helpers, and results go back to Unity through send2Unity.
 */
package lansavan.cd.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.adControler.AdControler;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.pay.GooglePay;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

import lansavan.cd.sdk.ad.AdCenter;
import lansavan.cd.sdk.analytics.AnalyticsControl;
import lansavan.cd.sdk.analytics.AnalyticsCenter;
import lansavan.cd.sdk.firecrashlytics.FireCrashlyticsCenter;
import lansavan.cd.sdk.firestore.FirestoreCenter;
import lansavan.cd.sdk.intent.IntentCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.other.OtherCenter;
import lansavan.cd.sdk.pay.PayCenter;
import lansavan.cd.sdk.push.NotificationCenter;
import lansavan.cd.sdk.sentry.SentryCenter;
import lansavan.cd.sdk.share.ShareCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.vibrator.VibratorCenter;

/**
 * Holds one lazily built helper per service area in public fields; every getter below creates its
 * helper on first use and reuses it afterwards, so each helper exists at most once per SDKManager.
 */
public class SDKManager implements UnityMethodImp {

    public static String UserID = "";

    public static String GAID = "";

    /**
     * Assigned only in onCreate, and only with a non-null Activity; it is half of the isInitSuc
     * check and is the Activity handed to nearly every helper call.
     */
    public Activity mUnityActivity;

    public VibratorCenter mVibratorCenter;

    public FirestoreCenter mFirestoreCenter;

    public OtherCenter mOtherCenter;

    public IntentCenter mIntentCenter;

    public PayCenter mPayCenter;

    public SentryCenter mSentryCenter;

    public AdCenter mAdCenter;

    public AnalyticsCenter mAnalyticsCenter;

    public FireCrashlyticsCenter mCrashlyticsCenter;
    /**
     * Assigned once in initUnityPlayer; besides completing isInitSuc, its presence decides whether
     * send2Unity delivers a message or drops it.
     */
    public UnityPlayer mUnityPlayer;
    /**
     * Becomes true only inside GameInitFinish after initialisation has succeeded; nothing in this
     * class sets it back to false.
     */
    public static boolean UnityInitFlag = false;
    public static SDKManager mSDKManager = null;

    /**
     * The first call creates the instance and every later call returns that same object; there is
     * no locking around the null check.
     */
    public static SDKManager getInstance() {
        if (mSDKManager == null) {
            mSDKManager = new SDKManager();
        }
        return mSDKManager;
    }

    /**
     * Unlike the other helper getters this one is public, so outside code can obtain the shared
     * Sentry helper directly.
     */
    public SentryCenter getSentryCenter() {
        if (mSentryCenter == null) {
            mSentryCenter = new SentryCenter();
        }
        return mSentryCenter;
    }

    /**
     * Used by onNewIntent to re-read launch data; before both the Activity and the player are set,
     * it does nothing.
     */
    private void getIntentInfo() {
        if (isInitSuc()) {
            getIntentCenter().getIntentInfo(mUnityActivity);
        }
    }

    private IntentCenter getIntentCenter() {
        if (mIntentCenter == null) {
            mIntentCenter = new IntentCenter();
        }
        return mIntentCenter;
    }

    /**
     * Returns null until onCreate has stored an Activity, so the Firestore methods below that skip
     * the isInitSuc check must only be called after onCreate.
     */
    private FirestoreCenter getFirestoreCenter() {
        if(mUnityActivity != null && mFirestoreCenter == null) {
            mFirestoreCenter = new FirestoreCenter(mUnityActivity);
        }
        return mFirestoreCenter;
    }

    private OtherCenter getOtherCenter() {
        if(mOtherCenter == null) {
            mOtherCenter = new OtherCenter();
        }
        return mOtherCenter;
    }

    private PayCenter getPayCenter() {
        if (mPayCenter == null) {
            mPayCenter = new PayCenter();
        }
        return mPayCenter;
    }

    private VibratorCenter getVibratorCenter() {
        if (mVibratorCenter == null) {
            mVibratorCenter = new VibratorCenter();
        }
        return mVibratorCenter;
    }

    private AdCenter getAdCenter() {
        if (mAdCenter == null) {
            mAdCenter = new AdCenter();
        }
        return mAdCenter;
    }

    private AnalyticsCenter getAnalyticsCenter() {
        if (mAnalyticsCenter == null) {
            mAnalyticsCenter = new AnalyticsCenter();
        }
        return mAnalyticsCenter;
    }

    private FireCrashlyticsCenter getFireCrashlyticsCenter(){
        if(mCrashlyticsCenter == null){
            mCrashlyticsCenter = new FireCrashlyticsCenter();
        }
        return  mCrashlyticsCenter;
    }

    /**
     * Gate for most entry points: true only after onCreate received a non-null Activity and
     * initUnityPlayer received a player.
     */
    private boolean isInitSuc(){
        return mUnityActivity != null && mUnityPlayer != null;
    }

    /**
     * 强制退出游戏程序
     */
    public void ForceExit() {
        getOtherCenter().ForceExit();
    }

    /**
     * 检测是否有存储权限
     * 
     * @return
     */
    public boolean CheckStoragePermission() {
        if (isInitSuc()) {
            return getOtherCenter().CheckStoragePermission(mUnityActivity);
        }
        return false;
    }

    /**
     * 向用户申请存储权限
     */
    public void ApplyStoragePermission() {
        if (isInitSuc()) {
            getOtherCenter().ApplyStoragePermission(mUnityActivity);
        }
    }

    //充值等操作

    /**
     * 调起Google购买页面
     * 
     * @param shopItemID
     *            商品ID
     * @param devPayload
     */
    public void BuySomething(String shopItemID, String devPayload) {
        if(TextUtils.isEmpty(shopItemID)){
            LogCenter.eTest("shopItemId can't be empty");
        }
        getPayCenter().BuySomthing(shopItemID, devPayload);
    }


    /**
     * 获取Google的商品列表信息
     * 
     * @return
     */
    public String GetProductsInfo() {
        if (isInitSuc()) {
            // Before initialisation the product list is reported as an empty string rather than
            // null, so Unity can treat "" as "nothing loaded yet".
            return getPayCenter().getBuffer();
        }
        return "";
    }

    /**
     * 主动调起Google支付结果处理，补单用
     * 
     * @param OrderID
     */
    public void DoOrder(String OrderID) {
        getPayCenter().DoOrder(OrderID);
    }

    /**
     * 查询商品价格
     */
    public void GetIapPrice(String productsStr, String methodName) {
        getPayCenter().GetIapPrice(productsStr, methodName);
    }

    /**
     * 向Google查询用户是否存在已购买未消费成功的订单信息
     */
    public void GetOwnedProducts() {
        if (isInitSuc()) {
            getPayCenter().GetOwnedProducts(mUnityActivity);
        }
    }

    //登录操作

    /**
     * 执行firestore数据库更新/添加文档
     */
    public void updateOrAddDocData(String logType, String collection, String docData) {
        if (isInitSuc()) {
            getFirestoreCenter().updateOrAddDocData(mUnityActivity, logType, collection, docData);
        }
    }

    /**
     * firestore数据库获取登录用户信息
     */
    public void getLoginUserInfo() {
        if (isInitSuc()) {
            getFirestoreCenter().getLoginUserInfo(mUnityActivity);
        }
    }

    /**
     * firestore数据库登出firebase用户
     */
    public void logoutByFirebase() {
        // No isInitSuc check here; it depends on getFirestoreCenter returning a non-null helper,
        // which needs onCreate to have run.
        getFirestoreCenter().logoutByFirebase();
    }


    /**
     * 读取firestore文档数据
     */
    public void getFirebaseDocData(String key,String logType) {
        // Same precondition as logoutByFirebase: the Activity must already be set or
        // getFirestoreCenter yields null.
        getFirestoreCenter().getFirebaseDocData(key,logType);
    }

    /**
     * 添加文档改变监听
     */
    public void addFireDataListener(String keyName){
        getFirestoreCenter().addFireDataListener(keyName);
    }


    /**
     * 删除文档改变监听
     */
    public void removeFireDataListener(String keyName){
        getFirestoreCenter().removeFireDataListener(keyName);
    }

    public void addTargetKeyListener(String key, String targetKey){
        // Forwards both keys unchanged; like the other listener calls it needs the Activity to be
        // set first.
        getFirestoreCenter().addTargetKeyListener(key,targetKey);
    }

    public void removeTargetKeyListener(String key, String targetKey){
        getFirestoreCenter().removeTargetKeyListener(key,targetKey);
    }


    public void uploadFile(String filenameToUpload, String filenameInCloud){
        // Passes the local file name and the cloud name straight through; it requires the
        // Firestore helper, and therefore the Activity.
        getFirestoreCenter().uploadFile(filenameToUpload, filenameInCloud);
    }

    /**
     * google登录
     * 
     * @param openId 登录返回的标识
     */
    public void loginGoogle(String openId) {
        if (isInitSuc()) {
            getFirestoreCenter().loginGoogle(mUnityActivity, openId);
        }
    }

    /**
     * facebook登录
     * 
     * @param openId 登录返回的标识
     */
    public void loginFacebook(String openId) {
        if (isInitSuc()) {
            getFirestoreCenter().loginFacebook(mUnityActivity, openId);
        }
    }

    //追踪 购买、时间、错误等操作

    /**
     * 发送错误等打印信息到第三方
     */
    public void SendUnityException(String reason, String type, String errorMessage, String stack) {
        //第三方服务
        getOtherCenter().SendUnityException(getFireCrashlyticsCenter(),reason,type,errorMessage,stack);
    }

    /**
     * 发送错误等打印信息到第三方
     */
    public void SendUnityExceptionBatch(String params) {
        // Shares the same lazily created Crashlytics helper as SendUnityException, so both single
        // and batch reports go through one instance.
        getOtherCenter().SendUnityExceptionBatch(getFireCrashlyticsCenter(),params);
    }

    /**
     * 发送各类事件到第三方
     * 
     * @param eventname 事件key
     * @param data 值
     */
    public void SendAnalyticsEvent(String eventname, String data) {
        // Called without an init check, so events may be forwarded before the Activity or player
        // exists.
        getAnalyticsCenter().SendAnalyticsEvent(eventname, data);
    }

    /**
     * 发送启动事件到第三方服务
     * 
     * @param key
     * @param value
     * @param key1
     */
    public void SendLaunchEvent(String key, String value, String key1) {
        getAnalyticsCenter().SendLaunchEvent(key, value, key1);
    }


    public void SendProperty(String key, String value, int group) {
        if (isInitSuc()) {
            // The group argument is forwarded as is; before initialisation the property is dropped
            // silently.
            getAnalyticsCenter().SendProperty(mUnityActivity, key, value, group);
        }
    }

    /**
     * 发送购买事件
     * 
     * @param price
     * @param currency
     * @param productId
     */
    public void SendPurchaseEvent(double price, String currency, String productId) {
        if (isInitSuc()) {
            getAnalyticsCenter().SendPurchaseEvent(mUnityActivity, price, currency, productId);
        }
    }

    //系统相关操作

    /**
     * 获取剩余空间
     * 
     * @return 剩余多少空间(byte为单位)
     */
    public long GetFreeStorageSpace() {
        // Needs no Activity, so it works even before onCreate.
        return getOtherCenter().GetFreeStorageSpace();
    }

    /**
     * 获取剩余内存
     * 
     * @return 剩余多少内存(MB为单位)
     */
    public long GetFreeMemorySpace() {
        // Not guarded by isInitSuc, so before onCreate the helper receives a null Activity.
        return getOtherCenter().GetFreeMemorySpace(mUnityActivity);
    }

    /**
     * 获取设备总内存
     *
     * @return 内存为多少M
     */
    public long GetDeviceTotalBytes() {
        if (isInitSuc()) {
            return getOtherCenter().GetDeviceTotalBytes(mUnityActivity);
        }

        // -1 marks the uninitialised case, which a caller can tell apart from any real memory
        // size.
        return -1;
    }

    /**
     * 打开系统用户反馈页面
     */
    public void TurnToRate() {
        if (isInitSuc()) {
            getOtherCenter().TurnToRate(mUnityActivity);
        }
    }

    /**
     * 打开网址
     * 
     * @param url
     */
    public void OpenUrl(String url) {
        if (isInitSuc()) {
            getOtherCenter().OpenUrl(mUnityActivity, url);
        }
    }

    /**
     * 弹出系统消息提示框
     * 
     * @param text
     * @param url
     */
    public void ShowSystemMsgWindow(String text, String url) {
        if (isInitSuc()) {
            getOtherCenter().ShowSystemMsgWindow(mUnityActivity, text, url);
        }
    }

    /**
     * 是否为低端设备，未初始化时视为低端设备
     */
    public boolean isLowDevice() {
        if (isInitSuc()) {
            return getOtherCenter().isLowDevice(mUnityActivity);
        }
        return true;
    }

    /**
     * 打印到Android系统的Log
     * 
     * @param log
     */
    public void Log(String log) {
        getOtherCenter().Log(log);
    }

    /**
     * 获取手机可用存储位置
     * 
     * @return
     */
    public String GetAvailablePath() {
        return getOtherCenter().GetAvailablePath();
    }

    /**
     * 震动
     * 
     * @param length
     */
    public void vibrator(int length) {
        if (isInitSuc()) {
            // Passes the lazily created VibratorCenter along with the Activity, so the vibrator
            // helper is only built on the first vibration request.
            getOtherCenter().vibrator(mUnityActivity, getVibratorCenter(), length);
        }
    }

    /**
     * 获取UserID
     *
     * @return
     */
    public String GetUserId() {
        if (isInitSuc()) {
            return getOtherCenter().GetUserId(mUnityActivity);
        }
        return "";
    }

    /**
     * 获取版本号
     *
     * @return
     */
    public String GetAppVersion() {
        if(isInitSuc()) {
            return getOtherCenter().GetAppVersion(mUnityActivity);
        }
        // Returns the literal "empty" rather than "" when uninitialised, unlike GetUserId and
        // GetSignature.
        return "empty";
    }

    /**
     * Calls getFirestoreCenter twice; returns "" when no Firebase user is signed in, and needs
     * onCreate to have run so the helper is not null.
     */
    private String getFirebaseUserUid(){
        if(getFirestoreCenter().getFirebaseUser()!=null){
            return getFirestoreCenter().getFirebaseUser().getUid();
        }
        return "";
    }

    /**
     * 获取SDK版本号
     *
     * @return
     */
    public String GetSDKVersion() {
        if(isInitSuc()) {
            return getOtherCenter().GetSDKVersion(mUnityActivity);
        }
        // Same "empty" fallback as GetAppVersion when the SDK is not initialised.
        return "empty";
    }

    /**
     * 获取签名
     *
     * @return
     */
    public String GetSignature() {
        if (isInitSuc()) {
            return getOtherCenter().GetSignature(mUnityActivity);
        }
        return "";
    }

    /**
     * 隐藏底部Banner广告
     */
    public void HiddenBottomADBannar() {
        // Ad calls are forwarded without an init check; AdCenter itself does not need the Activity
        // in these calls.
        getAdCenter().HiddenBottomADBannar();
    }

    public void ShowBottomADBannar(String adname){
        getAdCenter().ShowBottomADBannar(adname);
    }

    /**
     * 隐藏原生底部Banner广告
     */
    public void HiddenNativeADBannar() {
        getAdCenter().HiddenNativeADBannar();
    }

    /**
     *
     * 展示原生底部Banner广告
     */
    public void ShowNativeADBannar(String adName) { getAdCenter().ShowNativeADBannar(adName); }

    /**
     *
     * 隐藏所有广告（原生 自适应 普通）
     */
    public void HiddenAllAds(){
        // One call covering native, adaptive and normal banners, so callers need not hide each
        // kind separately.
        getAdCenter().HiddenAllAds();
    }

    /**
     * 展示插屏广告
     *
     * @param adName 广告id
     */
    public void ShowInterstitialAD(String adName, int intervalSec, int delay) {
        // intervalSec and delay are passed through untouched; any spacing or delay between
        // interstitials is applied inside AdCenter.
        getAdCenter().ShowInterstitialAD(adName, intervalSec, delay);
    }

    /**
     * 播放奖励视频广告
     *
     * @param adName 广告id
     */
    public void ShowRewardVideo(String adName) {
        getAdCenter().ShowRewardVideo(adName);
    }

    /**
     * 广告加载
     */
    public void LoadAdByType(int loadType) {
        // loadType is an integer code interpreted by AdCenter; this method does not check it.
        getAdCenter().LoadAdByType(loadType);
    }

    /**
     * 转发图片
     *
     * @param path 图片路径
     */
    public void shareImage(String path){
        if(isInitSuc()) {
            // ShareCenter is used through static methods, so no instance is kept in this class.
            ShareCenter.shareImage(mUnityActivity, path);
        }
    }

    /**
     * 转发视频
     *
     * @param path 视频路径
     */
    public void shareVideo(String path){
        if(isInitSuc()) {
            ShareCenter.shareVideo(mUnityActivity, path);
        }
    }


    /**
     * 获取FB服务器消息
     *
     * @return object
     */
    public String GetFbBuffer(){
        // Works before initialisation because the IntentCenter is created without an Activity.
        return getOtherCenter().GetFbBuffer(getIntentCenter());
    }

    /**
     * 获取深度链接的信息
     *
     * @return object
     */
    public String getDeepLinkInfo(){
        if(isInitSuc()) {
            // Unlike GetFbBuffer, this needs the Activity and returns "" until initialisation
            // succeeds.
            return getOtherCenter().getDeepLinkInfo(mUnityActivity, getIntentCenter());
        }
        return "";
    }

    /**
     * 获取来自Facebook的详细信息
     *
     * @return
     */
    public String GetDetailInfoFromFacebook(){
        return getOtherCenter().GetDetailInfoFromFacebook(getIntentCenter());
    }

    /**
     * Unity初始化完成，转发缓存的FB回调数据
     */
    public void GameInitFinish(String args) {
        // The args parameter is ignored. When not yet initialised, the flag stays false and the
        // buffer is kept, so a later call can still deliver it.
        if (isInitSuc()) {
            UnityInitFlag = true;
            if (!TextUtils.isEmpty(getIntentCenter().getFbReceiveBuffer())) {
                send2Unity("TurnFromFbCallBack", getIntentCenter().getFbReceiveBuffer());
                // Clearing the buffer after sending stops the same Facebook data from being
                // delivered to Unity twice if this method runs again.
                getIntentCenter().setFbReceiveBuffer("");
            }
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        // The Intent argument itself is not used; IntentCenter is handed the stored Activity
        // instead.
        getIntentInfo();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the field directly rather than the getter, so an activity result never creates a
        // Firestore helper just to ignore the result.
        if (mFirestoreCenter != null) {
            mFirestoreCenter.onActivityResult(requestCode, resultCode, data);
        }
        ShareCenter.onActivityResult(requestCode,resultCode,data);
        // Logs every result code pair after Firestore and Share have each been given the chance to
        // handle it.
        LogCenter.eTest(String.format("onActivityResult: code=%s, result=%s", requestCode, resultCode));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Must run after onCreate, because the Intent, ad and analytics helpers are all given
     * mUnityActivity here.
     */
    public void initUnityPlayer(@NonNull UnityPlayer unityPlayer, RelativeLayout parentView){
        // The null check makes the helper setup run only once; a second call keeps the first
        // player and skips straight to the token request.
        if(mUnityPlayer == null) {
            mUnityPlayer = unityPlayer;
            getIntentCenter().getIntentInfo(mUnityActivity);
            getAdCenter().initUnityPlayer(mUnityActivity, parentView);
            getAnalyticsCenter().initAnalytics(mUnityActivity);
        }

        // Runs on every call, whether or not the player was already set; only success or failure
        // is logged and the token value is not kept.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        LogCenter.eTest("Fetching FCM registration token failed: " + task.getException());
                        return;
                    }

                    LogCenter.eTest("fcm token fetched");
                }
            });
    }

    @Override
    public void onCreate(Activity activity) {
        // A null Activity leaves all state untouched, so isInitSuc stays false and most entry
        // points keep returning their fallbacks.
        if(activity == null){
            LogCenter.e("Init SDKManager Failed!");
            return;
        }
        mUnityActivity = activity;
        // Logging is switched on or off from the Activity before any other helper work, so later
        // calls log according to that setting.
        LogCenter.autoSetSwitch(mUnityActivity);
        getOtherCenter().preventFreeze(mUnityActivity);
    }

    @Override
    public void onStart() {
        getAdCenter().onStart();
    }

    @Override
    public void onResume() {
        // The pause flag on OtherCenter is cleared before the other resume calls and set again in
        // onPause, tracking whether the app is in the foreground.
        getOtherCenter().mPause = false;
        AnalyticsControl.onResume();
        getAdCenter().onResume();
        // Storage and share helpers receive mUnityActivity, which is still null if onCreate was
        // skipped.
        StorageCenter.onResume(mUnityActivity);
        ShareCenter.onResume(mUnityActivity);
    }

    @Override
    public void onPause() {
        getOtherCenter().mPause = true;
        AnalyticsControl.onPause();
        getAdCenter().onPause();
    }

    @Override
    public void onStop() {
        getAdCenter().onStop();
    }

    @Override
    public void onDestroy(){
        // Analytics, the Google Pay helper and ads are torn down; the other helpers kept in fields
        // are not released here.
        AnalyticsControl.onDestroy();
        GooglePay.destroy();
        getAdCenter().onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean b) {

    }

    @Override
    public void onTrimMemory() {
        if(isInitSuc()) {
            // Both memory callbacks reach Unity only after initialisation; this one uses the
            // single-argument send2Unity, which sends "" as args.
            send2Unity("OnApplicationReceiveTrimMemory");
        }
    }

    @Override
    public void onLowMemory() {
        if(isInitSuc()) {
            // Sends an explicit empty argument string, the same payload the one-argument overload
            // produces.
            send2Unity("OnApplicationReceiveMemoryWarning", "");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        StorageCenter.onRequestPermissionsResult(mUnityActivity, requestCode, permissions, grantResults);
    }


    /**
     * The Unity scene must contain a GameObject named "(singleton)SDKManager" with a method
     * matching functionName; without a player the message is dropped.
     */
    public void send2Unity(@NonNull String functionName, @NonNull String args) {
        if(mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("(singleton)SDKManager", functionName, args);
        }
    }

    public void send2Unity(@NonNull String functionName) {
        if(mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage("(singleton)SDKManager", functionName, "");
        }
    }


    /**
     * Expects a JSON array such as [{"Day":1,"Hour":20,"Title":"t","Content":"c"}], and registers
     * one notification per element with those values.
     */
    public void OpenPush(String jsonStr){
        Activity activity = mUnityActivity;
        try {
            if(TextUtils.isEmpty(jsonStr)){
                return;
            }
            JSONArray jsonArray = JSON.parseArray(jsonStr);
            for(Object json : jsonArray){
               // Each element is turned back into text and parsed again so that it can be read as
               // a JSONObject whatever type the array parser produced for it.
               JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(json));
               // fastjson's getIntValue yields 0 for a missing key, so an entry without Day or
               // Hour is registered with 0.
               int day = jsonObject.getIntValue("Day");
                int hour = jsonObject.getIntValue("Hour");
                String title = jsonObject.getString("Title");
                String content = jsonObject.getString("Content");
                NotificationCenter.RegisterPush(activity,title,content, hour,day);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 初始化支付、统计及自适应Banner
     */
    public String InitGameSDK() {
        // Returns "" on both paths. Payment is set up first, then analytics, then the adaptive
        // banner.
        if(!isInitSuc()){
            return "";
        }
        getPayCenter().payInit(mUnityActivity);
        getAnalyticsCenter().init(mUnityActivity);
        getAdCenter().UseAdaptiveBanner();
        return "";
    }

    /**
     * 开始请求广告
     */
    public void StartAdLogic(){
        if (isInitSuc()) {
            getAdCenter().StartAdLogic(mUnityActivity);
        }
    }

    /**
     * 原生Banner是否加载成功
     */
    public boolean IsNativeBannerSuc() {
        return getAdCenter().IsNativeBannerSuc();
    }

    /**
     * 获取开屏广告就绪信息
     */
    public String GetOpenAdReadyInfo(){
        return getAdCenter().GetOpenAdReadyInfo();
    }

    /**
     * 获取插屏广告就绪信息
     */
    public String GetInterstitialReadyInfo(){
        return getAdCenter().GetInterstitialReadyInfo();
    }

    /**
     * 获取奖励视频广告就绪信息
     */
    public String GetRewardVideoReadyInfo(){
        return getAdCenter().GetRewardVideoReadyInfo();
    }

    /**
     * Banner是否加载成功
     */
    public boolean IsBannerSuc() {
        return getAdCenter().IsBannerSuc();
    }

    /**
     * 插屏广告是否加载成功
     */
    public boolean IsInterstitialADSuc(String adName) {
        return getAdCenter().IsInterstitialADSuc(adName);
    }

    /**
     * 开屏广告是否加载成功
     */
    public boolean IsOpenAdSuc() {
        return getAdCenter().IsOpenAdSuc();
    }

    /**
     * 奖励视频广告是否加载成功
     */
    public boolean IsRewardVideoSuc(String adName) {
        return getAdCenter().IsRewardVideoSuc(adName);
    }

    /**
     * 设置是否使用个性化广告
     */
    public void SetPersonalizedAds(boolean b){
        // Goes straight to the static AdControler setting, bypassing AdCenter and the init check.
        AdControler.setPersonalizedAds(b);
    }

    /**
     * 检测是否被hook，未初始化时视为被hook
     */
    public boolean IsHook() {
        if(isInitSuc()) {
            return getOtherCenter().IsHook(mUnityActivity);
        }
        // Until initialisation this reports true, the same fallback direction as isLowDevice.
        return true;
    }

    /**
     * 检测应用是否已安装
     */
    public boolean IsInstallApp(String package_name){
        if(isInitSuc()) {
            return getOtherCenter().IsInstallApp(mUnityActivity, package_name);
        }
        return false;
    }

    /**
     * 发送邮件
     */
    public void SendAndroidEMail(String addressee, String subject, String content){
        if(isInitSuc()) {
            getOtherCenter().SendAndroidEMail(mUnityActivity, addressee, subject, content);
        }
    }

    /**
     * 开始保存图片
     */
    public void BeginSavePicture() {
        if(isInitSuc()) {
            getOtherCenter().BeginSavePicture();
        }
    }

    /**
     * 保存图片
     */
    public void SavePicture(byte[] bytes){
        if(isInitSuc()) {
            getOtherCenter().SavePicture(mUnityActivity, bytes);
        }
    }


    public void SavePicture(String photo_name){
        if(isInitSuc()) {
            getOtherCenter().SavePicture(mUnityActivity, photo_name);
        }
    }


    public void SavePicture(String photo_name, int width, int height){
        if(isInitSuc()) {
            getOtherCenter().SavePicture(mUnityActivity, photo_name, width, height);
        }
    }

    /**
     * 保存视频
     */
    public void SaveVideo(String video_path){
        if(isInitSuc()) {
            getOtherCenter().SaveVideo(mUnityActivity, video_path);
        }
    }

    /**
     * 写入文件
     */
    public boolean WriteFile(String path, String content){
        // Needs no Activity, so it runs regardless of initialisation.
        return getOtherCenter().WriteFile(path, content);
    }

    /**
     * 设置壁纸
     */
    public boolean SetWallPaper(String path){
        if(isInitSuc()) {
            return getOtherCenter().SetWallPaper(mUnityActivity, path);
        }
        return false;
    }


    /**
     * 获取启动参数
     */
    public String GetEnterArgs(){
        // Both launch getters read from the shared IntentCenter, which initUnityPlayer and
        // onNewIntent fill from the Activity.
        return getOtherCenter().GetEnterArgs(getIntentCenter());
    }

    /**
     * 获取启动类型
     */
    public int GetEnterType(){
        return getOtherCenter().GetEnterType(getIntentCenter());
    }

    /**
     * 原生广告是否加载成功
     */
    public boolean IsNativeLoadSuccess(){
        if(isInitSuc()) {
            return getOtherCenter().IsNativeLoadSuccess();
        }
        return false;
    }

    /**
     * 生成视频
     */
    public void GenerateVideoUnity(String orientation, String video_w, int video_h, String name){
        if(isInitSuc()) {
            ShareCenter.GenerateVideoUnity(mUnityActivity, orientation, video_w, video_h, name);
        }
    }


    /**
     * 发送启动事件
     */
    public void SendLaunchEvent(String str){
        if(isInitSuc()) {
            getAnalyticsCenter().SendLaunchEvent(mUnityActivity, str);
        }
    }

    /**
     * dp转px
     */
    public int GetPXByDP(int dp){
        if(isInitSuc()) {
            return getOtherCenter().GetPXByDP(mUnityActivity, dp);
        }
        // -1 signals "not initialised", since a real conversion of a positive dp value would not
        // give a negative result.
        return -1;
    }

    /**
     * 设置是否自动加载广告
     */
    public void SetAutoLoadAd(boolean autoLoadAd){
        getAdCenter().SetAutoLoadAd(autoLoadAd);
    }

    /**
     * 展示开屏广告
     */
    public boolean ShowOpenAd(){
        return getAdCenter().ShowOpenAd();
    }

    /**
     * 获取自适应Banner高度
     */
    public int GetAdaptiveBannerHeight(){
        return getAdCenter().GetAdaptiveBannerHeight();
    }

    /**
     * 获取系统版本号(整数)
     */
    public int GetOSIntVersion(){
        return getOtherCenter().GetOSIntVersion();
    }

    /**
     * 获取系统版本
     */
    public String GetOSVersion(){
        return getOtherCenter().GetOSVersion();
    }

    /**
     * Returns null before onCreate has stored a non-null Activity.
     */
    public Activity getUnityActivity(){
        return mUnityActivity;
    }


    /**
     * 获取当前包名下的UnityPlayerActivity类
     */
    public Class<?> getUnityPlayerActivityClass() {
        if (mUnityActivity != null) {
            final String packageName = mUnityActivity.getPackageName();
            if (packageName != null && !packageName.isEmpty()) {
                String gamePlayerActivityName =
                    String.format("%s.%s", packageName, UNITY_PLAYER_ACTIVITY);
                try {
                    return Class.forName(gamePlayerActivityName);
                }
                catch (ClassNotFoundException ignored) {
                }
            }
        }

        return null;
    }

    /**
     * The package name is only checked for being non-empty; the class loaded is always the fixed
     * Unity player activity name, not one under the app package.
     */
    public static Class<?> getUnityPlayerActivityClass(Context context) {
        if (context != null) {
            String packageName = context.getPackageName();
            if (packageName != null && !packageName.isEmpty()) {
                try {
                    return Class.forName("com.unity3d.player.UnityPlayerActivity");
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        }
        return null;
    }
    /**
     * Simple class name appended to the package name by the instance version of
     * getUnityPlayerActivityClass.
     */
    private static final String UNITY_PLAYER_ACTIVITY = "UnityPlayerActivity";

}
