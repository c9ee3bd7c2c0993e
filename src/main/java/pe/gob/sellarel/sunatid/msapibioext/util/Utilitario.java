/*
 * Reads a secret from the classpath file secretkey.txt and uses it as the password for AES-GCM
 * encryption of request strings, or passes it to EncryptorAesGcm.decrypt for the reverse. Each
 * method rereads the file, joining its lines with "\n" and trimming the result, so no key is kept
 * in memory between calls. The overloads that take an extra argument append it to the file text,
 * so the encrypting and decrypting sides must supply the same suffix. Encrypted output is Base64
 * of the IV, then the salt, then the GCM ciphertext. Two small helpers handle Base64 encoding and
 * decoding.
 */
package pe.gob.sellarel.sunatid.msapibioext.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.springframework.core.io.ClassPathResource;

public class Utilitario {

    public static final String AES_KEY_FILE = "secretkey.txt";

    /**
     * Returns the trimmed file text encoded as URL-safe Base64, not any derived key bytes.
     */
    public static final String retrieveSecretKeyInB64() throws IOException {
        final InputStream is = new ClassPathResource(AES_KEY_FILE).getInputStream();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        // Trimming keeps a trailing newline or spaces in the file from becoming part of the
        // password.
        final String secretKeyRaw = reader.lines().collect(Collectors.joining("\n")).trim();
        reader.close();

        return getEncodeBase64SafeURL(secretKeyRaw);
    }

    /**
     * Uses the file text alone as the password. A fresh random salt and IV on every call mean the
     * same request encrypts to a different string each time.
     */
    public static String cifrarRequest(String request) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException{

        final InputStream is = new ClassPathResource(AES_KEY_FILE).getInputStream();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        final String secretKeyRaw = reader.lines().collect(Collectors.joining("\n")).trim();
        reader.close();

        // The 16-byte salt feeds key derivation and is carried in the output, so the receiver can
        // derive the same key again.
        byte[] salt = CryptoUtils.getRandomNonce(16);
        SecretKey aesKeyFromPassword = CryptoUtils.getAESKeyFromPassword(secretKeyRaw.toCharArray(), salt);


        // GCM without padding gives a ciphertext equal to the plaintext length plus a 16-byte tag,
        // matching the 128-bit tag length set below.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

        byte[] iv = CryptoUtils.getRandomNonce(12);
        cipher.init(Cipher.ENCRYPT_MODE, aesKeyFromPassword, new GCMParameterSpec(128, iv));

        // For example, a 10-byte request gives 26 bytes of ciphertext. Adding the 12-byte IV and
        // 16-byte salt makes a 54-byte buffer, which encodes to 72 Base64 characters.
        byte[] cipherText = cipher.doFinal(request.getBytes(StandardCharsets.UTF_8));
        // prefix IV and Salt to cipher text
        byte[] cipherTextWithIvSalt = ByteBuffer.allocate(iv.length + salt.length + cipherText.length)
                .put(iv)
                .put(salt)
                .put(cipherText)
                .array();

        // string representation, base64, send this string to other for decryption.
        return Base64.getEncoder().encodeToString(cipherTextWithIvSalt);

    }

    /**
     * Same as the one-argument form, but the password is the file text followed by keyAdicional.
     * Decrypt with the two-argument descrifrarRequest and the same suffix.
     */
    public static String cifrarRequest(String request, String keyAdicional) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException{

        final InputStream is = new ClassPathResource(AES_KEY_FILE).getInputStream();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String secretKeyRaw = reader.lines().collect(Collectors.joining("\n")).trim();
        reader.close();

        // The suffix is appended after trimming, so any whitespace inside keyAdicional is kept in
        // the password.
        secretKeyRaw = secretKeyRaw + keyAdicional;

        byte[] salt = CryptoUtils.getRandomNonce(16);
        SecretKey aesKeyFromPassword = CryptoUtils.getAESKeyFromPassword(secretKeyRaw.toCharArray(), salt);


        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

        byte[] iv = CryptoUtils.getRandomNonce(12);
        cipher.init(Cipher.ENCRYPT_MODE, aesKeyFromPassword, new GCMParameterSpec(128, iv));

        byte[] cipherText = cipher.doFinal(request.getBytes(StandardCharsets.UTF_8));
        // prefix IV and Salt to cipher text
        byte[] cipherTextWithIvSalt = ByteBuffer.allocate(iv.length + salt.length + cipherText.length)
                .put(iv)
                .put(salt)
                .put(cipherText)
                .array();

        // string representation, base64, send this string to other for decryption.
        return Base64.getEncoder().encodeToString(cipherTextWithIvSalt);

    }

    /**
     * Passes the Base64 text unchanged, with the trimmed file text as the password, to
     * EncryptorAesGcm.decrypt.
     */
    public static String descrifrarRequest(String infoCifrada) throws Exception {

        final InputStream is = new ClassPathResource(AES_KEY_FILE).getInputStream();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        final String secretKeyRaw = reader.lines().collect(Collectors.joining("\n")).trim();
        reader.close();

        return EncryptorAesGcm.decrypt(infoCifrada, secretKeyRaw);
    }

    /**
     * Builds the password exactly as the two-argument cifrarRequest does, file text followed by
     * keyAdicional.
     */
    public static String descrifrarRequest(String infoCifrada,String keyAdicional) throws Exception {

        final InputStream is = new ClassPathResource(AES_KEY_FILE).getInputStream();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String secretKeyRaw = reader.lines().collect(Collectors.joining("\n")).trim();
        reader.close();

        secretKeyRaw = secretKeyRaw + keyAdicional;

        return EncryptorAesGcm.decrypt(infoCifrada, secretKeyRaw);
    }

    /**
     * Returns the same file-text-plus-suffix string that the keyAdicional overloads use as their
     * password.
     */
    public static String getPrivateKey(String partialKey) throws Exception {
        final InputStream is = new ClassPathResource(AES_KEY_FILE).getInputStream();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        final String secretKeyRaw = reader.lines().collect(Collectors.joining("\n")).trim();
        reader.close();

        return secretKeyRaw + partialKey;
    }


    /**
     * Converts the text with the platform default charset, then encodes with '-' and '_' and no
     * '=' padding. For example, "ab" gives "YWI" where standard Base64 gives "YWI=".
     */
    public static String getEncodeBase64SafeURL(String encode) {
        return new String(org.apache.commons.codec.binary.Base64.encodeBase64URLSafe(encode.getBytes()),
                StandardCharsets.UTF_8);
    }

    /**
     * Uses the standard alphabet, so it rejects '-' and '_' with IllegalArgumentException. It
     * cannot read URL-safe output that contains them.
     */
    public static String getDecodeBase64(String encode) {
        return new String(Base64.getDecoder().decode(encode), StandardCharsets.UTF_8);
    }

}
