/*
 * Wraps the Play Billing library client for a game SDK: initClient builds the client and starts
 * the connection, and SKU or owned-purchase queries made before it is ready are queued as task
 * types and replayed in onBillingSetupFinished. In-app and subscription SKU detail queries run in
 * parallel, and checkQuerySkuResult reports the merged cache once every supported type has
 * answered. Purchases from the purchase flow and from owned-purchase queries all go through
 * handlePurchase. It checks a persisted reward record keyed by SKU and purchase time, reports or
 * buffers the result, then acknowledges subscriptions or consumes other items. Failed connections
 * and queries are retried on a Handler with delays that double per attempt up to a cap.
 */
package lansavan.cd.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.pay.listener.IBillingClientListener;
import lansavan.cd.sdk.pay.result.OwnedPurchaseResult;
import lansavan.cd.sdk.pay.result.SkuPurchaseResult;
import lansavan.cd.sdk.pay.result.SkuQueryResult;

public class GooglePayClient implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Created once in initClient; while it is non-null, later initClient calls do not rebuild it
     * or replace the listener.
     */
    private BillingClient mBillingClient;

    /**
     * Receives every purchase, SKU and owned-purchase result; it is assigned only by the
     * initClient call that builds the client.
     */
    private IBillingClientListener mListener;

    /**
     * Cache of SkuDetails, filled here only from SKU query responses and read by purchase and
     * handlePurchase.
     */
    private GameSku mGameSku;

    /**
     * Reconnect attempts; this class never resets it, and it feeds the exponent of the reconnect
     * delay.
     */
    private int mReConnectedCount = 0;

    /**
     * Created with the no-argument constructor, so it posts every retry to the Looper of the
     * thread that first called initClient.
     */
    private Handler mHandler;

    private List<String> mInAppSkuList;

    private List<String> mSubsSkuList;

    /**
     * Set only after a successful setup whose feature check reports OK; nothing here sets it back
     * to false.
     */
    private boolean mIsSubSupport;

    private RewardRecord mRewardRecord;

    /**
     * Shared by both the in-app and the subscription SKU retries, so failures of one type lengthen
     * the next delay of the other.
     */
    private int mReQuerySkuCount = 0;

    /**
     * Shared by both owned-purchase retries; its exponent cap of 1 keeps every such delay at 2
     * seconds.
     */
    private int mReQueryOwnedCount = 0;

    /**
     * Deferred work; addTask and queryPurchase skip duplicates, so it holds at most one entry of
     * each task type.
     */
    private Queue<PayClientTaskType> mTaskQueue;

    /**
     * SKU query responses received so far, compared with getSupportedSkuTypeCount; it is not
     * reset, so the merged report fires only on the response that makes the two equal.
     */
    private int mQueryTypeCount = 0;

    /**
     * In-flight flag for consumeAsync; while it is set, consumePurchase's consume branch does
     * nothing.
     */
    private boolean mIsQueryingInaApp;

    /**
     * In-flight flag for acknowledgePurchase, cleared in its response callback.
     */
    private boolean mIsQueryingSubs;

    private List<Purchase> mPurchasedSubsList;

    /**
     * Set when the first owned-subscription query comes back empty, so that only the retried empty
     * result is reported.
     */
    private boolean mIsTryQuerySubs;

    /**
     * Guards onOwnedProductCallBack so onQueryOwnedPurchase fires at most once per instance.
     */
    private boolean mIsQuerySubsCall;

    /**
     * Last purchase result held back while the SDKManager flag was false; triggerRewardLogic(null)
     * delivers it.
     */
    private SkuPurchaseResult mRewardBuffer;


    public void onResume() {
    }

    /**
     * Each helper is created only when null, so repeated calls are harmless; the first call must
     * come from a thread with a Looper because of new Handler().
     */
    public void initClient(Context context, IBillingClientListener listener) {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (mTaskQueue == null) {
            mTaskQueue = new LinkedList<>();
        }

        if (mRewardRecord == null) {
            mRewardRecord = new RewardRecord();
            mRewardRecord.initRewardRecord(context);
        }

        if (mGameSku == null) {
            mGameSku = new GameSku();
        }

        if (mPurchasedSubsList == null) {
            mPurchasedSubsList = new ArrayList<>();
        }

        try {
            if (mBillingClient == null) {
                mListener = listener;
                mBillingClient = BillingClient.newBuilder(context)
                        .setListener(this)
                        .enablePendingPurchases()
                        .build();
                // The outcome arrives later in onBillingSetupFinished or
                // onBillingServiceDisconnected.
                connectBillingClient();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Marks a purchase as rewarded from a JSON with productId and purchaseTime strings; e.g.
     * productId "gem_100" and purchaseTime "12345" store "gem_100_12345", the same key
     * handlePurchase builds from the long time 12345. If either field is missing or empty, nothing
     * is recorded; parse errors are only printed.
     */
    public void consumeRewarded(String json) {
        try {
            JSONObject temp = new JSONObject(json);
            String purchaseTime = temp.has("purchaseTime") ? temp.getString("purchaseTime") : "";
            String productId = temp.has("productId") ? temp.getString("productId") : "";

            if (mRewardRecord != null && !TextUtils.isEmpty(purchaseTime) && !TextUtils.isEmpty(productId)) {
                mRewardRecord.addRecord(getRewardRecordKey(productId, purchaseTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ready only after setup succeeded; false while initClient has not built the client.
     */
    public boolean isBillingClientValid() {
        if (mBillingClient != null)
            return mBillingClient.isReady();
        else
            return false;
    }

    public boolean isSupportSub() {
        return mIsSubSupport;
    }

    public void querySkuDetail(@NonNull List<String> inAppListID, @NonNull List<String> subsListID) {
        // null keeps the previously stored lists
        if (inAppListID != null) {
            mInAppSkuList = inAppListID;
        }

        if (subsListID != null) {
            mSubsSkuList = subsListID;
        }

        // Only one Query_Sku task is queued; when it is replayed as querySkuDetail(null, null), it
        // uses the lists stored above.
        if (!isBillingClientValid()) {
            LogCenter.e("UnityPay-->", "cant querySkuDetail, billingClient is not valid..");
            addTask(PayClientTaskType.Query_Sku);
            return;
        }

        if (mInAppSkuList != null && mInAppSkuList.size() > 0) {
            queryInAppSku();
        }

        // Without subscription support, the expected response count is 1, so the in-app answer
        // alone completes the report.
        if (mSubsSkuList != null && mSubsSkuList.size() > 0) {
            if (mIsSubSupport)
                querySubsSku();
        }
    }

    /**
     * Runs both owned-purchase queries; with no client at all, nothing is queued.
     */
    public void getOwnedSubs() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            queryPurchase();
        } else if (mBillingClient != null && !mBillingClient.isReady()){
            addTask(PayClientTaskType.Query_Owned);
        }
    }

    /**
     * Passing null delivers the result buffered by handlePurchase while the SDKManager flag was
     * false; a non-null result is forwarded directly.
     */
    public void triggerRewardLogic(SkuPurchaseResult result) {
        if (mListener != null) {
            if (result == null) {
                if (mRewardBuffer != null) {
                    mListener.onPurchaseSku(mRewardBuffer);
                }
            } else {
                mListener.onPurchaseSku(result);
            }
        }
    }

    /**
     * Early failures are reported synchronously with a specific state; a successful purchase is
     * reported only later, through onPurchasesUpdated.
     */
    public void purchase(String skuKey, Activity activity) {
        SkuPurchaseResult pResult = new SkuPurchaseResult();
        if (!isBillingClientValid()) {
            LogCenter.e("UnityPay-->", "cant purchase, billingClient is not valid..");
            if (mListener != null) {
                pResult.State = SkuPurchaseResult.PurchaseState.Failed_ClientNotValid;
                mListener.onPurchaseSku(pResult);
            }
            return;
        }
        // Details come from mGameSku, which this class fills only from SKU query responses; a null
        // lookup ends the purchase with Failed_SkuDetailIsNull.
        SkuDetails skuDetails = mGameSku.getTargetSkuDetail(skuKey, true);
        if (skuDetails == null) {
            LogCenter.e("UnityPay-->", "cant purchase, skuDetail is null..");
            if (mListener != null) {
                pResult.State = SkuPurchaseResult.PurchaseState.Failed_SkuDetailIsNull;
                mListener.onPurchaseSku(pResult);
            }
            return;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, flowParams);
        int errorCode = billingResult.getResponseCode();
        String errorMessage = billingResult.getDebugMessage();
        // OK here only means the flow was launched, not that anything was bought.
        if (errorCode != BillingClient.BillingResponseCode.OK) {
            LogCenter.e("UnityPay-->", String.format("cant purchase, errorCode = %d, errorMessage = %s", errorCode, errorMessage));
            if (mListener != null) {
                pResult.State = SkuPurchaseResult.PurchaseState.Failed_SDKError;
                mListener.onPurchaseSku(pResult);
            }
        }
    }

    /**
     * One shared buffer is passed to handlePurchase for every purchase in the list, so each
     * purchase overwrites it in turn. OK with a null list falls through to Failed_Others.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        try {
            SkuPurchaseResult buffer = new SkuPurchaseResult();
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase, buffer);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (mListener != null) {
                    buffer.State = SkuPurchaseResult.PurchaseState.Failed_Canceled;
                    mListener.onPurchaseSku(buffer);
                }
                LogCenter.eTest("UnityPay-->", "purchase canceled");
            } else {
                if (mListener != null) {
                    buffer.State = SkuPurchaseResult.PurchaseState.Failed_Others;
                    mListener.onPurchaseSku(buffer);
                }
                LogCenter.e("UnityPay-->", String.format("purchase failed, errorCode = %d, errorMessage = %s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Schedules a reconnect; the count logged after it already includes this attempt.
        reTryConnect();
        LogCenter.e("UnityPay-->", String.format("Reconnected billingClient, count = %d", mReConnectedCount));
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        try {
            // Subscription support is set before the queue drains, so replayed SKU queries and
            // getSupportedSkuTypeCount see the final value.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // check if subs are supported
                setSubSupportState();
                // run the tasks queued while the client was not ready
                if (mTaskQueue.size() > 0) {
                    // The client is ready at this point, so queryPurchase cannot queue Query_Owned
                    // again and the loop ends.
                    while (mTaskQueue.size() != 0) {
                        PayClientTaskType type = mTaskQueue.poll();
                        if (type == PayClientTaskType.Query_Sku) {
                            querySkuDetail(null, null);
                        } else if (type == PayClientTaskType.Query_Owned) {
                            queryPurchase();
                        }
                    }
                }
            } else {
                LogCenter.e("UnityPay-->", String.format("BillingClient connected failed, errorCode = %d, message = %s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        } catch (Exception e) {

        }
    }

    /**
     * A null or empty list leaves the cache unchanged but still counts as a response. With
     * subscriptions supported, the target is 2: the in-app answer raises the count to 1 and the
     * subscription answer to 2, which sends one SkuQueryResult of all cached SKUs.
     */
    private void checkQuerySkuResult(boolean isSubSKu, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null && skuDetailsList.size() != 0) {
            if (isSubSKu) {
                mGameSku.setSubSku(skuDetailsList);
            } else {
                mGameSku.setInAppSku(skuDetailsList);
            }
        }
        mQueryTypeCount++;
        if (mQueryTypeCount == getSupportedSkuTypeCount()) {
            if (mListener != null) {
                mListener.onQuerySkuDetail(new SkuQueryResult(mGameSku.getAllSkuList()));
            }
        }
    }

    /**
     * Skipping a ready client keeps repeated reconnect posts from starting a second connection.
     */
    private void connectBillingClient() {
        if (!mBillingClient.isReady()) {
            mBillingClient.startConnection(this);
        }
    }

    private void setSubSupportState() {
        if (mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
            mIsSubSupport = true;
        }
    }

    /**
     * 2 when subscriptions are supported (in-app and subs queries both expected), else 1.
     */
    private int getSupportedSkuTypeCount() {
        return isSupportSub() ? 2 : 1;
    }

    /**
     * A purchase counts as a subscription only if its cached details say SUBS; with no cached
     * details, it is treated as an in-app item and consumed.
     */
    private void handlePurchase(Purchase purchase, SkuPurchaseResult pResult) {
        if (purchase != null) {
            // subscriptions are acknowledged, other purchases are consumed
            SkuDetails detail = mGameSku.getTargetSkuDetail(purchase.getSku(), false);
            boolean isSubscription = detail != null ? detail.getType().equals(BillingClient.SkuType.SUBS) : false;
            // Purchased subscriptions are also reported as owned, but onOwnedProductCallBack
            // passes on only the first report.
            if (isSubscription && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                mPurchasedSubsList.add(purchase);
                OwnedPurchaseResult result = new OwnedPurchaseResult();
                result.PurchasedSubsList = new ArrayList<>();
                result.PurchasedSubsList.add(purchase);
                onOwnedProductCallBack(result);
            }

            // check if the purchase has been previously reward
            String key = getRewardRecordKey(purchase.getSku(), purchase.getPurchaseTime());
            // Keys join the SKU and purchase time, e.g. "gem_100_12345". Purchases already in the
            // record are not reported again, yet still reach the consume step below. A
            // non-purchased state leaves pResult as the caller made it, and it is still passed on.
            if (mRewardRecord != null && !mRewardRecord.isRewarded(key)) {
                if (isSubscription && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    pResult.PurchaseInfo = purchase;
                    pResult.State = SkuPurchaseResult.PurchaseState.Success;
                } else if (!isSubscription && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // 消耗品，可立即消耗
                    pResult.PurchaseInfo = purchase;
                    pResult.State = SkuPurchaseResult.PurchaseState.Success;
                }

                // While the SDKManager flag is false, the result waits in mRewardBuffer until
                // triggerRewardLogic(null).
                if (SDKManager.UnityInitFlag) {
                    triggerRewardLogic(pResult);
                } else {
                    mRewardBuffer = pResult;
                }
            }

            // Only purchased items are acknowledged or consumed; pending ones are left for a later
            // update or query.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                consumePurchase(isSubscription, purchase);
            }
        }
    }

    /**
     * Does nothing when the client is not ready. A non-subscription purchase that arrives while a
     * consume is in flight is neither consumed nor queued.
     */
    private void consumePurchase(boolean isSubscription, Purchase purchase) {
        if (!isBillingClientValid()) return;

        if (isSubscription && !mIsQueryingSubs) {
            mIsQueryingSubs = true;
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogCenter.eTest("UnityPay-->", "subs consume over");
                    }
                    // Cleared on any response code, so a failed acknowledge does not block later
                    // ones.
                    mIsQueryingSubs = false;
                }
            });
        } else if (!mIsQueryingInaApp) {
            mIsQueryingInaApp = true;
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogCenter.eTest("UnityPay-->", "inApp consume over");
                    }
                    mIsQueryingInaApp = false;
                }
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * A non-OK answer is retried with a growing delay; an OK answer, even an empty list, counts
     * toward the merged report.
     */
    private void queryInAppSku() {
        if (mInAppSkuList == null || mInAppSkuList.size() == 0) return;
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(mInAppSkuList)
                .setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkQuerySkuResult(false, list);
                } else {
                    LogCenter.e("UnityPay-->", String.format("query inApp skuDetail failed, errorCode = %d, retry", billingResult.getResponseCode()));
                    reTryQueryInAppSku();
                }
            }
        });
    }

    private void querySubsSku() {
        if (mSubsSkuList == null || mSubsSkuList.size() == 0) return;
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(mSubsSkuList)
                .setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkQuerySkuResult(true, list);
                } else {
                    LogCenter.e("UnityPay-->", "query subs skuDetail failed, retry");
                    reTryQuerySubsSku();
                }
            }
        });
    }

    /**
     * Runs both synchronous owned queries when ready; otherwise it queues Query_Owned for the next
     * successful setup.
     */
    private void queryPurchase() {
        if (isBillingClientValid()) {
            queryInAppPurchase();
            querySubsPurchase();
        } else if (mTaskQueue != null && !mTaskQueue.contains(PayClientTaskType.Query_Owned)) {
            mTaskQueue.add(PayClientTaskType.Query_Owned);
        }
    }

    private void queryInAppPurchase() {
        if (mBillingClient == null) {
            return;
        }
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> list = purchasesResult.getPurchasesList();
            // Each owned in-app purchase gets its own result object, unlike the shared buffer in
            // onPurchasesUpdated.
            for (Purchase item : list) {
                SkuPurchaseResult pResult = new SkuPurchaseResult();
                handlePurchase(item, pResult);
            }
        } else {
            reTryQueryOwnedInApp();
        }
    }

    private void querySubsPurchase() {
        if (mBillingClient == null) {
            return;
        }
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> list = purchasesResult.getPurchasesList();
            OwnedPurchaseResult result = new OwnedPurchaseResult();
            // Only the first owned subscription goes through handlePurchase, and any
            // owned-purchase report comes from there.
            if (list != null && list.size() > 0) {
                Purchase purchase = list.get(0);
                result.PurchasedSubsList = list;
                SkuPurchaseResult p = new SkuPurchaseResult();
                handlePurchase(purchase, p);
            } else {
                // The first empty answer triggers one delayed retry; the empty answer after it is
                // reported.
                if (mIsTryQuerySubs) {
                    result.PurchasedSubsList = list;
                    onOwnedProductCallBack(result);
                } else {
                    mIsTryQuerySubs = true;
                    reTryQueryOwnedSubs();
                    LogCenter.eTest("UnityPay-->", "retry querySubs when first query result is empty");
                }
            }
        } else {
            // A non-OK answer is retried every 2 seconds, with no limit on attempts.
            reTryQueryOwnedSubs();
        }
    }

    private String getRewardRecordKey(String sku, String purchaseTime) {
        return sku + "_" + purchaseTime;
    }

    /**
     * Formats the long time with the same digits as the String overload, so keys written by
     * consumeRewarded match the checks in handlePurchase.
     */
    private String getRewardRecordKey(String sku, long purchaseTime) {
        return sku + "_" + purchaseTime;
    }

    /**
     * Before initClient has created the queue, the task is dropped without being logged.
     */
    private void addTask(PayClientTaskType type) {
        if (mTaskQueue != null && !mTaskQueue.contains(type)) {
            mTaskQueue.add(type);
            LogCenter.e("UnityPay-->", String.format("add %s task into Queue", type.toString()));
        }
    }

    private void onOwnedProductCallBack(OwnedPurchaseResult result) {
        if (mListener != null) {
            if(!mIsQuerySubsCall) {
                mIsQuerySubsCall = true;
                mListener.onQueryOwnedPurchase(result);
            }
        }
    }

    private void reTryConnect() {
        // Attempts 1, 2, 3, 4 give exponents 1, 2, 3, 3, so delays of 2, 4, 8, 8 seconds.
        int power = Math.min(3, ++mReConnectedCount);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectBillingClient();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, power)));
    }

    private void reTryQueryInAppSku() {
        if (mInAppSkuList == null || mInAppSkuList.size() == 0) return;

        // The exponent is capped at 4, so delays stop at 16 seconds; e.g. after two in-app
        // failures, a first subscription failure gets exponent 3, so 8 seconds.
        int power = Math.min(4, ++mReQuerySkuCount);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryInAppSku();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, power)));
    }

    private void reTryQuerySubsSku() {
        if (mSubsSkuList == null || mSubsSkuList.size() == 0) return;

        int power = Math.min(4, ++mReQuerySkuCount);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                querySubsSku();
            }
        }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, power)));
    }

    private void reTryQueryOwnedSubs() {
        if (mHandler != null) {
            // Math.min(1, n) with n at least 1 is always 1, so every retry waits 2 seconds.
            int power = Math.min(1, ++mReQueryOwnedCount);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogCenter.eTest("UnityPay-->", "retry query subs");
                    querySubsPurchase();
                }
            }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, power)));
        }
    }

    private void reTryQueryOwnedInApp() {
        if (mHandler != null) {
            // Same fixed 2-second delay as the subscription retry, sharing its counter.
            int power = Math.min(1, ++mReQueryOwnedCount);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryInAppPurchase();
                }
            }, TimeUnit.SECONDS.toMillis((long) Math.pow(2, power)));
        }
    }

    /**
     * Deferred work kinds, replayed in onBillingSetupFinished as querySkuDetail(null, null) or
     * queryPurchase.
     */
    private enum PayClientTaskType {
        Query_Sku,
        Query_Owned
    }
}
