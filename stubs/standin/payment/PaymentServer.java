// Stand-in for the payment backend behind paytm.ApiInitiateTransaction / ApiTransactionStatus: a
// small local HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 that answers the form POSTs
//  - InitiateTransaction.php (MID, ORDER_ID, CUST_ID, TXN_AMOUNT): {"head":{..},"body":{"txnToken"}},
//    a token per order, and remembers the order and its amount;
//  - TransactionStatus.php (MID, ORDER_ID): TXN_FAILURE with a RESPCODE other than "01", unless the
//    test has called markPaid(orderId): then TXN_SUCCESS, "01" and the order's amount.
// No payment is made. Tests start it and set the system property "payment.url" to url().
package standin.payment;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PaymentServer {
    private final HttpServer server;
    /** Initiated orders in arrival order, and each one's amount. */
    private final List<String> orders = new CopyOnWriteArrayList<>();
    private final Map<String, String> amounts = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    private PaymentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/InitiateTransaction.php", this::initiate);
        server.createContext("/TransactionStatus.php", this::status);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static PaymentServer start() throws IOException {
        return new PaymentServer();
    }

    /** The base URL to give the app (ends with "/"). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Test hook: the order ids initiated so far, oldest first. */
    public List<String> initiatedOrders() {
        return new ArrayList<>(orders);
    }

    /** Test hook: the order counts as paid from now on. */
    public void markPaid(String orderId) {
        paid.add(orderId);
    }

    private void initiate(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        String orderId = form.get("ORDER_ID");
        JsonObject head = new JsonObject();
        head.addProperty("responseTimestamp", String.valueOf(System.currentTimeMillis()));
        head.addProperty("version", "v1");
        JsonObject resultInfo = new JsonObject();
        JsonObject body = new JsonObject();
        if (orderId == null || orderId.isEmpty()) {
            resultInfo.addProperty("resultStatus", "F");
            resultInfo.addProperty("resultMsg", "Invalid Order Id");
        } else {
            orders.add(orderId);
            amounts.put(orderId, String.valueOf(form.get("TXN_AMOUNT")));
            resultInfo.addProperty("resultStatus", "S");
            resultInfo.addProperty("resultMsg", "Success");
            body.addProperty("txnToken", UUID.randomUUID().toString().replace("-", ""));
        }
        body.add("resultInfo", resultInfo);
        JsonObject response = new JsonObject();
        response.add("head", head);
        response.add("body", body);
        send(exchange, response);
    }

    private void status(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        String orderId = form.get("ORDER_ID");
        JsonObject response = new JsonObject();
        response.addProperty("ORDERID", orderId);
        // MID is only echoed back and never checked, in either handler, so any merchant id or none
        // is accepted, unlike a real payment gateway.
        response.addProperty("MID", form.get("MID"));
        // Paid status comes only from markPaid, which also accepts an order that was never
        // initiated; its TXNAMOUNT is then JSON null.
        if (orderId != null && paid.contains(orderId)) {
            response.addProperty("TXNID", "TXN" + orderId);
            response.addProperty("TXNAMOUNT", amounts.get(orderId));
            response.addProperty("STATUS", "TXN_SUCCESS");
            response.addProperty("RESPCODE", "01");
            response.addProperty("RESPMSG", "Txn Success");
        } else if (orderId != null && amounts.containsKey(orderId)) {
            response.addProperty("TXNAMOUNT", amounts.get(orderId));
            response.addProperty("STATUS", "TXN_FAILURE");
            response.addProperty("RESPCODE", "810");
            response.addProperty("RESPMSG", "Txn Failed");
        } else {
            response.addProperty("STATUS", "TXN_FAILURE");
            response.addProperty("RESPCODE", "334");
            response.addProperty("RESPMSG", "Invalid Order Id.");
        }
        send(exchange, response);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
