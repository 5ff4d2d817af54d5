// Stand-in for the game's payment validation server (https://payments.example/v1/token and
// /v1/result), started by the tests on this machine: it answers from the purchases that the IAP
// stand-in made. The JVM setting jdk.net.hosts.file points payments.example at 127.0.0.1, and its
// certificate (payments.p12 beside this folder) is the test JVM's trust store.
package payments;

import com.huawei.hms.iap.Iap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class PaymentServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static HttpsServer server;
    private static volatile boolean pending;

    /** While set, the payment backend has not settled any purchase yet. */
    public static void setPending(boolean isPending) {
        pending = isPending;
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/payments.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v1/token", exchange -> answer(exchange, false));
        server.createContext("/v1/result", exchange -> answer(exchange, true));
        server.start();
    }

    private static void answer(HttpExchange exchange, boolean result) throws IOException {
        int code;
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String purchase = Iap.findPurchase(request.getString("purchase_token"));
            if (purchase == null) {
                code = 400;
                reply.put("error", result ? 2 : 1).put("message", "unknown purchase token");
            } else if (!result) {
                code = 200;
                reply.put("status", "received");
            } else if (pending) {
                code = 404;
                reply.put("message", "pending");
            } else {
                int state = new JSONObject(purchase).getInt("purchaseState");
                code = 200;
                reply.put("status", state).put("message", state == 0 ? "purchased" : state == 1 ? "cancelled" : "refunded");
            }
        } catch (Exception e) {
            code = 500;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
