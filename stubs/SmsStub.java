/*
 * Stand-in for Aliyun's SMS service (its SendSms call), which can't be reached from this machine.
 * It is not the real service: it checks no signature and sends no message. It prints each message
 * it is asked to send (mobile, sign name, template, parameters) and answers in the JSON shape that
 * the Aliyun client reads.
 *
 * Run:   java stubs/SmsStub.java [port]        (port 8025 when none is given)
 * Then point the service at it: aliyun.endpoint=127.0.0.1:<port>, aliyun.protocol=http
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SmsStub {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SmsStub::handle);
        server.start();
        System.out.println("SMS stub listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String requestId = UUID.randomUUID().toString().toUpperCase();
        int status;
        String body;
        // The client names the call in the x-acs-action header; older clients put Action in the query.
        String action = exchange.getRequestHeaders().getFirst("x-acs-action");
        if (!"SendSms".equals(action == null ? params.get("Action") : action)) {
            status = 404;
            body = error("InvalidAction.NotFound", "Specified api is not found", requestId);
        } else if (blank(params.get("PhoneNumbers")) || blank(params.get("SignName")) || blank(params.get("TemplateCode"))) {
            status = 400;
            body = error("MissingParameter", "PhoneNumbers, SignName and TemplateCode are required", requestId);
        } else {
            String bizId = System.currentTimeMillis() + "^" + Math.abs(requestId.hashCode());
            System.out.println("SMS to " + params.get("PhoneNumbers") + " sign=" + params.get("SignName")
                    + " template=" + params.get("TemplateCode") + " params=" + params.get("TemplateParam"));
            status = 200;
            body = "{\"Code\":\"OK\",\"Message\":\"OK\",\"BizId\":\"" + bizId + "\",\"RequestId\":\"" + requestId + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String code, String message, String requestId) {
        return "{\"Code\":\"" + code + "\",\"Message\":\"" + message + "\",\"RequestId\":\"" + requestId + "\"}";
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
