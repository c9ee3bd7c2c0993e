/*
 * Runs the whole application on a random port against a local HTTP server registered as
 * ms.route.gatewaybio, so each test can send encrypted requests to the controller and inspect both
 * what reaches the gateway and what comes back. Request bodies are encrypted with an AES keyed by
 * Utilitario.getPrivateKey of the fixed request id, which also travels as X-REQUEST-ID; responses
 * are decrypted with the same key. The gateway handler records each path and body in RECIBIDOS and
 * echoes the DNI unless respuestaFija is set, and limpiar resets both before every test.
 */
package pe.gob.sellarel.sunatid.msapibioext.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import pe.gob.sellarel.sunatid.msapibioext.domain.dto.HuellaDTO;
import pe.gob.sellarel.sunatid.msapibioext.domain.dto.IntentoDTO;
import pe.gob.sellarel.sunatid.msapibioext.domain.response.ApiResponse;
import pe.gob.sellarel.sunatid.msapibioext.util.AES;
import pe.gob.sellarel.sunatid.msapibioext.util.Utilitario;

/**
 * RANDOM_PORT starts a real server, and TestRestTemplate's root URI points at it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MainControllerTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Sent as X-REQUEST-ID and used to build the AES key with which the tests encrypt requests and
     * decrypt responses.
     */
    private static final String REQUEST_ID = "req-123";
    /** Lo que recibe el gateway falso: ruta y cuerpo JSON. */
    private static final BlockingQueue<String[]> RECIBIDOS = new LinkedBlockingQueue<>();
    /** Si no es null, el gateway falso contesta esto tal cual. */
    private static volatile String respuestaFija;
    /**
     * Started during class initialisation, before Spring reads the dynamic property, so its port
     * is already known.
     */
    private static final HttpServer GATEWAY = iniciarGateway();

    @Autowired
    private TestRestTemplate rest;
    @Value("${api.bs.route}")
    private String ruta;

    private static HttpServer iniciarGateway() {
        try {
            // Port 0 lets the OS pick a free port; backlog 0 uses the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            // The context matches every path beginning with /huella, so both /huella/consulta and
            // /huella/valida land here.
            server.createContext("/huella", ex -> {
                String path = ex.getRequestURI().getPath();
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                RECIBIDOS.add(new String[] {path, body});
                // The echo uses numeroDni for consulta replies and dni otherwise, the fields the
                // tests later read from HuellaDTO and IntentoDTO.
                String campo = path.endsWith("consulta") ? "numeroDni" : "dni";
                // Takes the first field of the JSON body and the first element of its array, for
                // example 12345678 from {"numeroDni":["12345678"]}; an empty body gives an empty
                // DNI.
                String dni = body.isEmpty() ? "" : MAPPER.readTree(body).elements().next().get(0).asText();
                // A set respuestaFija replaces the echo verbatim, even when it is the empty
                // string.
                byte[] respuesta = (respuestaFija != null ? respuestaFija : "{\"body\":{\"" + campo + "\":\"" + dni
                        + "\",\"descripcionError\":\"ninguno\",\"respuesta\":\"OK\"},\"code\":\"0\"}")
                        .getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", "application/json");
                // Length -1 tells HttpServer that no body follows, which is how an empty
                // respuestaFija yields a reply without content.
                ex.sendResponseHeaders(200, respuesta.length == 0 ? -1 : respuesta.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(respuesta);
                }
            });
            server.start();
            return server;
        } catch (IOException e) {
            // Wrapped unchecked because a static field initialiser cannot throw IOException.
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void gateway(DynamicPropertyRegistry registry) {
        // Points the controller's gateway base URL at the local server's real port before the
        // context starts.
        registry.add("ms.route.gatewaybio", () -> "http://localhost:" + GATEWAY.getAddress().getPort());
    }

    @BeforeEach
    void limpiar() {
        // Static state outlives each test, so stale requests or a fixed reply would otherwise leak
        // into the next one.
        RECIBIDOS.clear();
        respuestaFija = null;
    }

    private static AES aes() throws Exception {
        return new AES(Utilitario.getPrivateKey(REQUEST_ID));
    }

    private static HttpHeaders cabeceras() {
        HttpHeaders headers = new HttpHeaders();
        headers.set("X-REQUEST-ID", REQUEST_ID);
        return headers;
    }

    private ResponseEntity<ApiResponse> consultar(String dni) throws Exception {
        // The DNI JSON is encrypted and placed in the body query parameter, which is why it must
        // be URL-encoded.
        String body = aes().encrypt(("{\"numeroDni\":\"" + dni + "\"}").getBytes(StandardCharsets.UTF_8));
        URI uri = URI.create(rest.getRootUri() + ruta + "/consulta?body="
                + URLEncoder.encode(body, StandardCharsets.UTF_8));
        // exchange is used rather than getForObject so the X-REQUEST-ID header can go with a GET.
        return rest.exchange(uri, HttpMethod.GET, new HttpEntity<>(cabeceras()), ApiResponse.class);
    }

    private ResponseEntity<ApiResponse> validar(int ancho, int alto, byte[] raw) throws Exception {
        // alto and ancho travel as strings, and the raw pixels are Base64-encoded inside the JSON
        // before the whole JSON is encrypted.
        String json = MAPPER.writeValueAsString(MAPPER.createObjectNode().put("numeroDni", "87654321")
                .put("rawBase64", Base64.getEncoder().encodeToString(raw))
                .put("alto", String.valueOf(alto)).put("ancho", String.valueOf(ancho)));
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("body", aes().encrypt(json.getBytes(StandardCharsets.UTF_8)));
        // A MultiValueMap makes TestRestTemplate send a form-encoded POST carrying the encrypted
        // body field.
        return rest.postForEntity(ruta + "/valida", new HttpEntity<>(form, cabeceras()), ApiResponse.class);
    }

    @Test
    void encryptYDecryptDevuelvenElTextoFijo() {
        // Round trip: /encrypt returns a ciphertext that /decrypt must turn back into the fixed
        // sample text.
        String cifrado = rest.getForObject(ruta + "/encrypt", String.class);
        URI uri = URI.create(rest.getRootUri() + ruta + "/decrypt?value="
                + URLEncoder.encode(cifrado, StandardCharsets.UTF_8));
        assertEquals("Texto a encryptar de prueba!!!", rest.getForObject(uri, String.class));
    }

    @Test
    void consultaEnviaElDniAlGatewayYDevuelveSuHuellaCifrada() throws Exception {
        ResponseEntity<ApiResponse> res = consultar("12345678");

        // poll gives null if the controller never reached the gateway, and the next line then
        // fails.
        String[] recibido = RECIBIDOS.poll();
        assertEquals("/huella/consulta", recibido[0]);
        assertEquals("12345678", MAPPER.readTree(recibido[1]).get("numeroDni").get(0).asText());
        // The controller re-encrypts the gateway body, so decrypting with the same key yields the
        // echoed JSON.
        HuellaDTO huella = MAPPER.readValue(aes().decrypt((String) res.getBody().getBody()), HuellaDTO.class);
        assertEquals("12345678", huella.getNumeroDni());
        assertEquals("OK", huella.getRespuesta());
    }

    @Test
    void gatewaySinRespuestaDaMenos99YSinBodyDaNullCifrado() throws Exception {
        // An empty reply makes the gateway send no body; the controller must then answer with a
        // null body and code -99.
        respuestaFija = "";
        ApiResponse<?> res = consultar("12345678").getBody();
        assertNull(res.getBody());
        assertEquals("-99", res.getCode());

        // A gateway body of null must come back on both routes as the encrypted JSON text null,
        // not as an error.
        respuestaFija = "{\"body\":null,\"message\":\"error\",\"code\":\"1\"}";
        assertEquals("null", aes().decrypt((String) consultar("12345678").getBody().getBody()));
        assertEquals("null", aes().decrypt((String) validar(1, 1, new byte[1]).getBody().getBody()));
    }

    @Test
    void validaRellenaLaImagenA512x512YDevuelveElIntentoCifrado() throws Exception {
        int ancho = 101;
        int alto = 80;
        // 101 x 80 zero bytes form an all-black image smaller than the 512 x 512 frame.
        ResponseEntity<ApiResponse> res = validar(ancho, alto, new byte[ancho * alto]);

        String[] recibido = RECIBIDOS.poll();
        assertEquals("/huella/valida", recibido[0]);
        JsonNode json = MAPPER.readTree(recibido[1]);
        assertEquals("87654321", json.get("dniCliente").get(0).asText());
        byte[] imagen = Base64.getDecoder().decode(json.get("wsqBase64").get(0).asText());
        // Padding fills the frame, so 512*512 = 262144 bytes reach the gateway.
        assertEquals(512 * 512, imagen.length);
        int negros = 0;
        int blancos = 0;
        for (byte b : imagen) {
            negros += b == 0 ? 1 : 0;
            blancos += b == (byte) 0xFF ? 1 : 0;
        }
        // Original pixels stay 0 and padding is 0xFF, giving 8080 black bytes and 262144 - 8080 =
        // 254064 white ones.
        assertEquals(ancho * alto, negros);
        assertEquals(512 * 512 - ancho * alto, blancos);
        IntentoDTO intento = MAPPER.readValue(aes().decrypt((String) res.getBody().getBody()), IntentoDTO.class);
        assertEquals("87654321", intento.getDni());
        assertEquals("ninguno", intento.getDescripcionError());

        // A 512 x 2 image with varied values checks where the rows land, not just the counts.
        byte[] ancha = new byte[512 * 2];
        for (int i = 0; i < ancha.length; i++) {
            // Values cycle through 0..250, so no pixel equals 0xFF and none can be mistaken for
            // padding.
            ancha[i] = (byte) (i % 251);
        }
        validar(512, 2, ancha);
        byte[] rellena = Base64.getDecoder().decode(MAPPER.readTree(RECIBIDOS.poll()[1]).get("wsqBase64").get(0).asText());
        // Vertical centring leaves (512 - 2) / 2 = 255 rows above, so the two rows must sit
        // unchanged at bytes 512*255 up to 512*257.
        assertArrayEquals(ancha, Arrays.copyOfRange(rellena, 512 * 255, 512 * 257));
    }

    @Test
    void validaRechazaDimensionesNoValidasSinLlamarAlGateway() throws Exception {
        // Height 0 must give a 5xx status with RECIBIDOS still empty, proving the dimensions are
        // checked before any gateway call.
        ResponseEntity<ApiResponse> res = validar(100, 0, new byte[100]);
        assertTrue(res.getStatusCode().is5xxServerError());
        assertTrue(RECIBIDOS.isEmpty());
    }
}
