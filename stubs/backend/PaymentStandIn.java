// Stand-in for the CCAvenue payment gateway (a billing service); not part of the app. It reports every order unpaid unless a test marked it paid.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * The three gateway pages the shop's CCAvenue flow opens under the base URL: GetRSA.php hands out
 * the public half of its own RSA key; transaction/initTrans takes the payment form, reads the
 * encrypted amount with the private half and sends the browser on to the shop's redirect_url with
 * the order id; ccavResponseHandler.php shows the order's state, "Success" only for an order that
 * {@link BackendStandIn#markOrderPaid} marked paid and "Failure" for every other.
 */
public class PaymentStandIn implements HttpHandler {

    private final BackendStandIn backend;
    private final KeyPair keyPair;

    PaymentStandIn(BackendStandIn backend) throws GeneralSecurityException {
        this.backend = backend;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
    }

    /** Serves the gateway pages on the backend's server. */
    public static void register(HttpServer server, BackendStandIn backend) throws IOException {
        PaymentStandIn payment;
        try {
            payment = new PaymentStandIn(backend);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext(BackendStandIn.BASE_PATH + "GetRSA.php", payment);
        server.createContext(BackendStandIn.BASE_PATH + "transaction/initTrans", payment);
        server.createContext(BackendStandIn.BASE_PATH + "ccavResponseHandler.php", payment);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("GetRSA.php")) {
                send(exchange, 200, "text/plain", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
            } else if (path.endsWith("initTrans")) {
                String orderId = params.getOrDefault("order_id", "");
                String redirect = params.get("redirect_url");
                if (redirect == null || readAmount(params.get("enc_val")) == null) {
                    send(exchange, 400, "text/html", "<html><body><p>ERROR: bad payment request</p></body></html>");
                    return;
                }
                exchange.getResponseHeaders().add("Location",
                        redirect + "?order_id=" + URLEncoder.encode(orderId, "UTF-8"));
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            } else {
                String orderId = params.getOrDefault("order_id", "");
                String state = backend.isOrderPaid(orderId) ? "Success" : "Failure";
                send(exchange, 200, "text/html", "<html><body><p>Order " + escape(orderId) + ": " + state
                        + "</p></body></html>");
            }
        } catch (Exception e) {
            System.err.println("PaymentStandIn: " + e);
            send(exchange, 500, "text/plain", "ERROR: " + e);
        }
    }

    /** The decrypted "amount=..&currency=.." text, or null when it can't be read. */
    private String readAmount(String encVal) {
        if (encVal == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            String text = new String(cipher.doFinal(Base64.getMimeDecoder().decode(encVal)), StandardCharsets.UTF_8);
            return text.contains("amount=") ? text : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!key.isEmpty()) {
                params.put(key, value);
            }
        }
    }
}
