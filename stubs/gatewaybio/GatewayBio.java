/*
 * STAND-IN for the organisation's biometric gateway (ms.route.gatewaybio), which cannot be had here.
 * JDK only; start with: java stubs/gatewaybio/GatewayBio.java [port]   (default 8081)
 * It verifies no fingerprint: it echoes the DNI it receives in the shape of ApiResponse and prints
 * each request (path, DNI and, on /huella/valida, the byte count of the decoded image).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayBio {

    /** Each value of the MultiValueMap that MainController sends is a one-element array. */
    private static final Pattern CAMPO = Pattern.compile("\"(\\w+)\"\\s*:\\s*\\[\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/huella/consulta", ex -> {
            String dni = leer(ex).get("numeroDni");
            System.out.println(ex.getRequestURI().getPath() + " numeroDni=" + dni);
            responder(ex, "\"numeroDni\":" + texto(dni));
        });
        server.createContext("/huella/valida", ex -> {
            Map<String, String> campos = leer(ex);
            String dni = campos.get("dniCliente");
            String wsq = campos.get("wsqBase64");
            int bytes = wsq == null ? 0 : Base64.getDecoder().decode(wsq).length;
            System.out.println(ex.getRequestURI().getPath() + " dniCliente=" + dni + " imagen=" + bytes + " bytes");
            responder(ex, "\"dni\":" + texto(dni));
        });
        server.start();
        System.out.println("Gateway stand-in listening on port " + port);
    }

    private static Map<String, String> leer(HttpExchange ex) throws IOException {
        Map<String, String> campos = new HashMap<>();
        Matcher m = CAMPO.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
            campos.put(m.group(1), m.group(2));
        }
        return campos;
    }

    private static String texto(String valor) {
        return valor == null ? "null" : "\"" + valor + "\"";
    }

    private static void responder(HttpExchange ex, String campos) throws IOException {
        byte[] json = ("{\"body\":{" + campos + ",\"idTransaccion\":\"" + UUID.randomUUID()
                + "\"},\"message\":\"stand-in\",\"code\":\"0\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, json.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(json);
        }
    }
}
