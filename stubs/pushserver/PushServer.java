// Stand-in for the Nous push server (NousGCM.BASEURL): takes device registrations on 127.0.0.1.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Push server on 127.0.0.1: POST /PushServices/api/register (form-encoded) keeps the device under
 * its "deviceToken" and answers "OK", or "MISSING_TOKEN" when the token is missing.
 */
public class PushServer {

    public static final String REGISTER_PATH = "/PushServices/api/register";
    public static final String TOKEN = "deviceToken";

    private final HttpServer server;
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();

    private PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(REGISTER_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, "POST only");
                    return;
                }
                Map<String, String> parameters = parse(read(exchange.getRequestBody()));
                String token = parameters.get(TOKEN);
                if (token == null || token.isEmpty()) {
                    answer(exchange, 200, "MISSING_TOKEN");
                } else {
                    devices.put(token, parameters);
                    System.out.println("registered " + parameters);
                    answer(exchange, 200, "OK");
                }
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1:port. */
    public static PushServer start(int port) throws IOException {
        return new PushServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The registered devices: device token to the parameters of its last registration. */
    public Map<String, Map<String, String>> getDevices() {
        return devices;
    }

    /** Runs a server on the port given (default 8080) until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("push server on http://127.0.0.1:" + port + REGISTER_PATH);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                String[] nameValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return parameters;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
