// Stand-in for Huawei's SDK (IAP): the store's state on this machine. The environment is ready
// unless a test sets a status; the checkout answers unpaid (60000) unless a test's own call sets it
// paid; purchases stay owned until consumed; data is signed only with a key that a test hands in.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.entity.InAppPurchaseData;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Iap {
    public static final String ACTION_LOGIN = "com.huawei.hms.iap.LOGIN";
    public static final String ACTION_CHECKOUT = "com.huawei.hms.iap.CHECKOUT";

    static int envStatus = 0;
    private static boolean paid = false;
    private static PrivateKey signingKey;
    /** Every purchase made, by purchase token; the owned ones are those not consumed yet. */
    static final Map<String, String> purchases = new LinkedHashMap<>();
    static final Set<String> owned = new LinkedHashSet<>();

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }

    public static void setEnvStatus(int statusCode) {
        envStatus = statusCode;
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void setSigningKey(PrivateKey key) {
        signingKey = key;
    }

    public static void reset() {
        envStatus = 0;
        paid = false;
        signingKey = null;
        purchases.clear();
        owned.clear();
    }

    /** Records a purchase as owned and returns its token. */
    public static String own(String productId, String developerPayload, int purchaseState) {
        String token = UUID.randomUUID().toString();
        try {
            purchases.put(token, new JSONObject().put("productId", productId).put("developerPayload", developerPayload)
                    .put("purchaseToken", token).put("purchaseState", purchaseState).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.add(token);
        return token;
    }

    public static String findPurchase(String purchaseToken) {
        return purchases.get(purchaseToken);
    }

    public static List<InAppPurchaseData> getOwnedPurchases() throws JSONException {
        List<InAppPurchaseData> list = new ArrayList<>();
        for (String token : owned) {
            list.add(new InAppPurchaseData(purchases.get(token)));
        }
        return list;
    }

    /**
     * Plays the part of the Huawei screen that a resolution intent opens, and returns the intent
     * that screen hands back: the login screen logs in; the checkout buys only when set paid.
     */
    public static Intent answer(Intent request) {
        Intent result = new Intent();
        if (ACTION_LOGIN.equals(request.getAction())) {
            envStatus = 0;
            return result.putExtra("returnCode", 0);
        }
        if (!paid) {
            return result.putExtra("returnCode", 60000);
        }
        String token = own(request.getStringExtra("productId"), request.getStringExtra("developerPayload"), 0);
        return result.putExtra("returnCode", 0).putExtra("inAppPurchaseData", purchases.get(token))
                .putExtra("inAppDataSignature", sign(purchases.get(token)));
    }

    static String sign(String data) {
        if (signingKey == null) {
            return "";
        }
        try {
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(signingKey);
            signature.update(data.getBytes("utf-8"));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
