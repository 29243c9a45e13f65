/*
 * Connects an in-app purchase library (GooglePay, OnPayListener) to the game side. payInit
 * registers one listener whose callbacks pass success, failure, cancel and product-price results
 * to SDKManager.send2Unity as named messages. GetIapPrice turns a JSON array from the caller into
 * Product objects and requests their store details. The product list later arrives in
 * onRequestProducts, which serializes it and caches it in mProductsInfoBuffer for getBuffer.
 * GetOwnedProducts queries owned purchases on a new thread and reports a reduced list holding only
 * productId and purchaseTime. payInit has to run first, so the listener is in place before any
 * result arrives.
 */
package lansavan.cd.sdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.pay.GooglePay;
import com.framework.pay.OnPayListener;
import com.framework.pay.Product;
import com.mopub.common.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;

public class PayCenter {

    /**
     * Holds the last product list serialized by onRequestProducts. It stays null until the first
     * non-empty result. It is written from the listener callback and read by getBuffer.
     */
    public String mProductsInfoBuffer;

    public void payInit(Activity activity) {
        GooglePay.initPaySDK(activity);
        GooglePay.supportSubs();
        GooglePay.setPayListener(new OnPayListener() {
            @Override
            public void onPaySuccess(String arg) {
                // A null or empty success payload is logged and dropped, so PaySuc is never sent
                // with an empty argument.
                if (arg == null || arg.isEmpty()) {
                    LogCenter.e("paySuc callback arg is error");
                    return;
                }
                LogCenter.eTest("Pay suc: " + arg);
                SDKManager.getInstance().send2Unity("PaySuc", arg);
            }

            @Override
            public void onPayFailed(String arg) {
                LogCenter.eTest("Pay failed: " + arg);
                SDKManager.getInstance().send2Unity("PayFailed", arg);
            }

            @Override
            public void onPayCancel() {
                SDKManager.getInstance().send2Unity("PayCanceled");
            }

            @Override
            public void onRequestProducts(ArrayList products) {
                // A null or empty product list sends nothing and keeps the previous buffer. A
                // serialization error is only logged.
                if (products != null && products.size() != 0) {
                    try {
                        String str = JSON.toJSONString(products);
                        mProductsInfoBuffer = str;
                        SDKManager.getInstance().send2Unity("OnIapPrice", str);
                    } catch (Exception e) {
                        LogCenter.e(e.getMessage());
                    }
                }
            }

            @Override
            public void onSeverConfigDataSuccess(String data) {

            }

            @Override
            public void onSeverConfigDataFailed(String s, String datas) {

            }
        });
    }

    public void GetOwnedProducts(Activity activity)
    {
        try {
            // The owned-products query runs off the calling thread. GetOwnedProductsSuc, and so
            // send2Unity, is then called from that worker thread.
            new Thread(new Runnable() {
                public void run() {
                    ArrayList<String> ownedProducts = GooglePay.getOwnedProducts();
                    GetOwnedProductsSuc(ownedProducts);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void GetOwnedProductsSuc(ArrayList<String> ownedProducts)
    {
        List<Map> product_List = new ArrayList();
        try {
            // Each entry is a JSON string, and only its productId and purchaseTime are copied. An
            // entry with neither key still adds an empty map to the list. An empty input sends
            // "[]".
            if (ownedProducts.size()!=0){
                for (String productJson : ownedProducts) {
                    Map map = new HashMap();
                    Map<String, String> fields = Json.jsonStringToMap(productJson);
                    if (fields.containsKey("productId")) {
                        map.put("productId", fields.get("productId"));
                    }

                    if (fields.containsKey("purchaseTime")) {
                        map.put("purchaseTime", fields.get("purchaseTime"));
                    }
                    product_List.add(map);
                }
            }

            LogCenter.eTest("GetOwnedProductsSuc: " + JSON.toJSONString(product_List));
            SDKManager.getInstance().send2Unity("OnQuerySubsProductsFinish", JSON.toJSONString(product_List));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void BuySomthing(String productId, String developerPayload) {
            GooglePay.payForProductWithId(productId,developerPayload);
    }


    public void DoOrder(String purchaseToken)
    {
        GooglePay.consumePurchase(purchaseToken);
        LogCenter.eTest("do order : " + purchaseToken);
    }

    public void GetIapPrice(String productsStr,String methodName)
    {
        if(TextUtils.isEmpty(productsStr))
            return;
        // An empty string returns before parsing, and a null parse result also returns without
        // sending a request.
        JSONArray json_array = JSON.parseArray(productsStr);
        if(json_array  == null)
            return;
        List<Product> productsList = new ArrayList();
        Iterator iterator = json_array.iterator();

        while(iterator.hasNext()) {
            JSONObject item = (JSONObject)iterator.next();
            String productId = item.getString("productId");
            String itemType = item.getString("name");
            float current_offer_price = item.getFloat("price");
            String shopItemId = item.getString("shopItemId");
            String is_consum = item.getString("consumable");
            // The name field is passed as the item type and consumable is passed as a string. For
            // example {"productId":"p1","name":"inapp","price":0.99,...} becomes Product("inapp",
            // shopItemId, "p1", consumable, 0.99f).
            Product product = new Product(itemType, shopItemId, productId, is_consum, current_offer_price);
            productsList.add(product);
        }

        // No request is made when the array held no items.
        if(productsList.size() > 0) {
            GooglePay.requestGoogleProducts(productsList,methodName);
        }

    }
    public String getBuffer()
    {
        LogCenter.eTest("production info: " + mProductsInfoBuffer);
        // Returns an empty string instead of null until a product list has arrived.
        if(TextUtils.isEmpty(mProductsInfoBuffer))
            return "";
        return mProductsInfoBuffer;
    }

}
