/*
 * Supplies random bytes and derives AES keys from a password. PBKDF2 with HMAC-SHA256 stretches
 * the password and salt into 256 bits, which are then relabelled as an AES key.
 */
package pe.gob.sellarel.sunatid.msapibioext.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * Changing the round count or key length changes every derived key, so data encrypted earlier
     * could no longer be decrypted.
     */
    private static final int ITERACIONES = 65536;
    private static final int LONGITUD_LLAVE = 256;

    public static byte[] getRandomNonce(int numBytes) {
        byte[] nonce = new byte[numBytes];
        new SecureRandom().nextBytes(nonce);
        return nonce;
    }

    public static SecretKey getAESKeyFromPassword(char[] password, byte[] salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        PBEKeySpec spec = new PBEKeySpec(password, salt, ITERACIONES, LONGITUD_LLAVE);
        // getEncoded yields the raw 32 key bytes; the SecretKeySpec relabels them as AES so Cipher
        // accepts them.
        return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
    }
}
