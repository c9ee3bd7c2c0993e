/*
 * Checks Utilitario's request encryption round trip with and without an extra key, and its key and
 * Base64 helpers against the secret read straight from the AES_KEY_FILE resource. A loop also
 * watches the process's open file count to catch the key file being left open.
 */
package pe.gob.sellarel.sunatid.msapibioext.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.AEADBadTagException;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

class UtilitarioTest {

    private static final String REQUEST = "{\"numeroDni\":\"12345678\"}";

    @Test
    void cifraYDescifraRequestConYSinKeyAdicional() throws Exception {
        String cifrado = Utilitario.cifrarRequest(REQUEST);
        assertEquals(REQUEST, Utilitario.descrifrarRequest(cifrado));

        String cifradoConKey = Utilitario.cifrarRequest(REQUEST, "req-1");
        assertEquals(REQUEST, Utilitario.descrifrarRequest(cifradoConKey, "req-1"));
        // A different extra key fails the GCM tag check.
        assertThrows(AEADBadTagException.class, () -> Utilitario.descrifrarRequest(cifradoConKey, "req-2"));
    }

    @Test
    void llaveYBase64() throws Exception {
        String secreto = StreamUtils.copyToString(new ClassPathResource(Utilitario.AES_KEY_FILE).getInputStream(),
                StandardCharsets.UTF_8).trim();
        // getPrivateKey appends its argument to the trimmed secret.
        assertEquals(secreto + "parcial", Utilitario.getPrivateKey("parcial"));
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(secreto.getBytes()),
                Utilitario.retrieveSecretKeyInB64());
        // Standard Base64 of these bytes is Pz8+Pz8/Pz8=; the URL-safe form turns + into -, / into
        // _ and drops the padding.
        assertEquals("Pz8-Pz8_Pz8", Utilitario.getEncodeBase64SafeURL("??>?????"));
        // The bytes C3 A1 C3 A9 must be read as UTF-8 to give these two accented letters.
        assertEquals("\u00e1\u00e9", Utilitario.getDecodeBase64("w6HDqQ=="));

        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long abiertos = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 100; i++) {
            Utilitario.getPrivateKey("parcial");
            Utilitario.retrieveSecretKeyInB64();
        }
        // 100 rounds of both calls may add fewer than 20 descriptors, so a file left open on each
        // call fails the test.
        assertTrue(os.getOpenFileDescriptorCount() - abiertos < 20, "secretkey.txt queda abierto");
    }
}
