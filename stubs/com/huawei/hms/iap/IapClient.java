// Stand-in for Huawei's SDK (IAP client): answers from the store state kept in Iap.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IapClient {

    private IapApiException envFailure() {
        Intent login = Iap.envStatus == 60050 ? new Intent(Iap.ACTION_LOGIN) : null;
        return new IapApiException(new Status(Iap.envStatus, login));
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return Iap.envStatus == 0 ? Task.of(new IsEnvReadyResult(0)) : Task.<IsEnvReadyResult>failed(envFailure());
    }

    public Task<PurchaseIntentResult> createPurchaseIntentWithPrice(PurchaseIntentWithPriceReq req) {
        if (Iap.envStatus != 0) {
            return Task.failed(envFailure());
        }
        for (String token : Iap.owned) {
            try {
                if (new InAppPurchaseData(Iap.purchases.get(token)).getProductId().equals(req.getProductId())) {
                    return Task.failed(new IapApiException(new Status(60051, null)));
                }
            } catch (JSONException e) {
                return Task.failed(e);
            }
        }
        String paymentData;
        try {
            paymentData = new JSONObject().put("productId", req.getProductId()).put("developerPayload", req.getDeveloperPayload())
                    .put("amount", req.getAmount()).toString();
        } catch (JSONException e) {
            return Task.failed(e);
        }
        Intent checkout = new Intent(Iap.ACTION_CHECKOUT).putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload()).putExtra("amount", req.getAmount());
        return Task.of(new PurchaseIntentResult(paymentData, Iap.sign(paymentData), new Status(0, checkout)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", -1), data.getStringExtra("inAppPurchaseData"),
                data.getStringExtra("inAppDataSignature"));
    }

    /**
     * Consuming only drops the token from Iap's owned set and answers at once; in HMS the task
     * completes later, after the store confirms.
     */
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (!Iap.owned.remove(req.getPurchaseToken())) {
            return Task.failed(new IapApiException(new Status(60052, null)));
        }
        String data = Iap.purchases.get(req.getPurchaseToken());
        return Task.of(new ConsumeOwnedPurchaseResult(0, data, Iap.sign(data)));
    }

    /**
     * The request is ignored here: every owned purchase comes back in one result, whereas the HMS
     * client returns only those of the requested price type, page by page.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        if (Iap.envStatus != 0) {
            return Task.failed(envFailure());
        }
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (String token : Iap.owned) {
            data.add(Iap.purchases.get(token));
            signatures.add(Iap.sign(Iap.purchases.get(token)));
        }
        return Task.of(new OwnedPurchasesResult(data, signatures));
    }
}
