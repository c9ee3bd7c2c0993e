/*
 * Decrypts AES-GCM text whose key comes from a password. The decoded input is split into nonce,
 * salt and ciphertext, and the salt feeds CryptoUtils key derivation. GCM then checks the 128-bit
 * tag before the plaintext is returned as UTF-8.
 */
package pe.gob.sellarel.sunatid.msapibioext.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class EncryptorAesGcm {

    private static final int LONGITUD_IV = 12;
    private static final int LONGITUD_SALT = 16;
    private static final int LONGITUD_TAG = 128;

    /**
     * Inverso de Utilitario.cifrarRequest: Base64 de IV (12 bytes), salt (16 bytes) y texto cifrado.
     */
    public static String decrypt(String cText, String password) throws Exception {
        ByteBuffer bb = ByteBuffer.wrap(Base64.getDecoder().decode(cText));

        byte[] iv = new byte[LONGITUD_IV];
        bb.get(iv);
        byte[] salt = new byte[LONGITUD_SALT];
        bb.get(salt);
        // Everything after the first 28 bytes is ciphertext with the tag appended; input shorter
        // than 28 bytes makes bb.get throw BufferUnderflowException.
        byte[] cipherText = new byte[bb.remaining()];
        bb.get(cipherText);

        SecretKey aesKeyFromPassword = CryptoUtils.getAESKeyFromPassword(password.toCharArray(), salt);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, aesKeyFromPassword, new GCMParameterSpec(LONGITUD_TAG, iv));

        // doFinal throws AEADBadTagException when the password, salt, nonce or ciphertext do not
        // match.
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }
}
