// Stand-in for Huawei's SDK (games): answers from the signed-in account and records each player
// event submitted, with its transaction id.
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayersClient {
    public static final List<String> submittedEvents = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> submittedTransactionIds = Collections.synchronizedList(new ArrayList<String>());

    private final AuthHuaweiId account;

    public PlayersClient(AuthHuaweiId account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Task.of(new Player(account.getOpenId()));
    }

    /**
     * Nothing is sent anywhere in this stub, unlike the SDK, which submits the event to Huawei's
     * game service.
     */
    public Task<String> submitPlayerEvent(String playerId, String transactionId, String eventType) {
        submittedEvents.add(eventType);
        submittedTransactionIds.add(transactionId);
        try {
            return Task.of(new JSONObject().put("transactionId", transactionId).toString());
        } catch (JSONException e) {
            return Task.failed(e);
        }
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        if (account.getExtraInfoError() != 0) {
            return Task.failed(new ApiException(new Status(account.getExtraInfoError(), null)));
        }
        return Task.of(new PlayerExtraInfo(account.isRealName(), account.isAdult(), account.getOpenId(), 0));
    }
}
