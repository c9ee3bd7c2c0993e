/*
 * Exposes endpoints that take an encrypted body, forward the decrypted fingerprint request to a
 * gateway service, and return the gateway's reply encrypted again. Each handler builds an AES
 * instance from Utilitario.getPrivateKey applied to the X-REQUEST-ID header. It then decrypts
 * ApiRequest.getBody(), parses it as ConsultaHuellaDTO, and posts selected fields to
 * HOST_MS_GW_BIO plus a fixed path. Finally it serializes the reply body to JSON and encrypts it
 * with that same instance. The /valida handler first checks the image dimensions and passes the
 * raw image to VeridiumUtil.getBase64StringWSQ, forwarding its result.
 */
package pe.gob.sellarel.sunatid.msapibioext.controller;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

import pe.gob.sellarel.sunatid.msapibioext.domain.dto.ConsultaHuellaDTO;
import pe.gob.sellarel.sunatid.msapibioext.domain.dto.HuellaDTO;
import pe.gob.sellarel.sunatid.msapibioext.domain.dto.IntentoDTO;
import pe.gob.sellarel.sunatid.msapibioext.domain.request.ApiRequest;
import pe.gob.sellarel.sunatid.msapibioext.domain.response.ApiResponse;
import pe.gob.sellarel.sunatid.msapibioext.util.AES;
import pe.gob.sellarel.sunatid.msapibioext.util.Utilitario;
import pe.gob.sellarel.sunatid.msapibioext.util.VeridiumUtil;

@RestController
@RequestMapping("${api.bs.route}")
public class MainController {
    /**
     * Public instance field; Spring keeps this controller as a single bean, so one logger serves
     * every request.
     */
    public final Logger LOGGER = LogManager.getLogger(MainController.class);
    /**
     * Gateway base URL read from ms.route.gatewaybio; the path constants below are appended by
     * plain concatenation, so a trailing slash here would double the separator.
     */
    @Value(value = "${ms.route.gatewaybio}")
    private String HOST_MS_GW_BIO;
    private final static String URI_MS_GWBIO_CON_HUELLA = "/huella/consulta";
    private final static String URI_MS_GWBIO_VAL_HUELLA = "/huella/valida";
    /**
     * Set once at construction, so both demo endpoints derive the same key input for the life of
     * the bean; the two handlers shadow it with their header parameter.
     */
    private final String requestId = UUID.randomUUID().toString();

    @GetMapping("/encrypt")
    public String encryptDemo() throws Exception {
        String pkey = Utilitario.getPrivateKey(requestId);
        return new AES(pkey).encrypt("Texto a encryptar de prueba!!!".getBytes(StandardCharsets.UTF_8));
    }

    @GetMapping("/decrypt")
    public String decryptDemo(@RequestParam final String value) throws Exception {
        String pkey = Utilitario.getPrivateKey(requestId);
        return new AES(pkey).decrypt(value);
    }

    @GetMapping(value = "/consulta")
    public ApiResponse<String> consultarHuella(@ModelAttribute() final ApiRequest apiRequest,
                                               @RequestHeader(value = "X-REQUEST-ID") final String requestId)
        throws Exception {
        LOGGER.info("X-REQUEST-ID VALUE: " + requestId);
        LOGGER.info("APIREQUEST VALUE: " + apiRequest.getBody());
        // The same instance decrypts the request and encrypts the reply, so both use the key
        // derived from this header value.
        AES aes = new AES(Utilitario.getPrivateKey(requestId));
        String bodyDesencriptado = aes.decrypt(apiRequest.getBody());
        // A Jackson exception is thrown if the decrypted text is not matching JSON; unknown fields
        // also fail, since this DTO does not ignore them and the mapper uses defaults.
        ConsultaHuellaDTO consultaHuella = new ObjectMapper()
                .readValue(bodyDesencriptado, ConsultaHuellaDTO.class);
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        String URI = HOST_MS_GW_BIO + URI_MS_GWBIO_CON_HUELLA;
        // Only numeroDni is forwarded; the map is sent as the body under a JSON content type.
        MultiValueMap<String, String> mvm = new LinkedMultiValueMap<>();
        mvm.add("numeroDni", consultaHuella.getNumeroDni());
        HttpEntity<MultiValueMap<String, String>> httpEntity =
                                new HttpEntity<MultiValueMap<String, String>>(mvm, headers);
        // With the default error handler, 4xx and 5xx statuses throw from exchange, so a null here
        // means a successful reply without a body.
        ApiResponse<HuellaDTO> res = restTemplate.exchange(URI,
                HttpMethod.POST,
                httpEntity,
                new ParameterizedTypeReference<ApiResponse<HuellaDTO>>(){}).getBody();
        // A missing reply goes back unencrypted, as a three-argument ApiResponse with a null body,
        // message "empty response" and code "-99".
        if (res == null) {
            LOGGER.info("EMPTY RESPONSE");
            return new ApiResponse<>(null, "empty response", "-99");
        }
        LOGGER.info("SERVICE RESPONSE: " + res.getBody());
        // Only the reply's body is serialized and encrypted; the rest of the gateway's ApiResponse
        // is dropped.
        return new ApiResponse<>(aes.encrypt(
                (new ObjectMapper()).writeValueAsString(res.getBody()).getBytes(StandardCharsets.UTF_8)));
    }

    @PostMapping(value = "/valida")
    public ApiResponse<String> validaHuella(@ModelAttribute() final ApiRequest apiRequest,
                                            @RequestHeader(value = "X-REQUEST-ID") final String requestId)
            throws Exception {
        LOGGER.info("X-REQUEST-ID VALUE: " + requestId);
        LOGGER.info("APIREQUEST VALUE: " + apiRequest.getBody());
        AES aes = new AES(Utilitario.getPrivateKey(requestId));
        String bodyDesencriptado = aes.decrypt(apiRequest.getBody());
        ConsultaHuellaDTO consultaHuella = new ObjectMapper()
                .readValue(bodyDesencriptado, ConsultaHuellaDTO.class);
        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        String URI = HOST_MS_GW_BIO + URI_MS_GWBIO_VAL_HUELLA;
        MultiValueMap<String, String> mvm = new LinkedMultiValueMap<>();
        String rawBase64   = consultaHuella.getRawBase64();
        // parseInt throws NumberFormatException for a null or non-numeric alto or ancho before the
        // range check runs.
        int alto  = Integer.parseInt(consultaHuella.getAlto());
        int ancho = Integer.parseInt(consultaHuella.getAncho());
        // Rejects non-positive sizes and any pixel count above the approximate decoded length of
        // the base64 text (length*3/4); the long casts keep the product from overflowing int.
        // Example: alto 4 and ancho 3 give 12, which passes with 16 base64 chars (16*3/4=12) and
        // fails with 12 (12*3/4=9).
        if (alto <= 0 || ancho <= 0 || rawBase64 == null
                || (long) alto * ancho > (long) rawBase64.length() * 3 / 4) {
            throw new IllegalArgumentException("Dimensiones de imagen no validas");
        }
        VeridiumUtil veridiumUtil = new VeridiumUtil();
        // Width is passed before height.
        String wsqBase64 = veridiumUtil.getBase64StringWSQ(ancho, alto, rawBase64);
        // The DNI is sent under dniCliente here, not numeroDni as in consultarHuella.
        mvm.add("dniCliente", consultaHuella.getNumeroDni());
        mvm.add("wsqBase64", wsqBase64);
        HttpEntity<MultiValueMap<String, String>> httpEntity =
                                new HttpEntity<MultiValueMap<String, String>>(mvm, headers);
        ApiResponse<IntentoDTO> res = restTemplate.exchange(URI,
                HttpMethod.POST,
                httpEntity,
                new ParameterizedTypeReference<ApiResponse<IntentoDTO>>(){}).getBody();
        if (res == null) {
            LOGGER.info("EMPTY RESPONSE");
            return new ApiResponse<>(null, "empty response", "-99");
        }
        LOGGER.info("SERVICE RESPONSE: " + res.getBody());
        return new ApiResponse<>(aes.encrypt(
                (new ObjectMapper()).writeValueAsString(res.getBody()).getBytes(StandardCharsets.UTF_8)));
    }
}
