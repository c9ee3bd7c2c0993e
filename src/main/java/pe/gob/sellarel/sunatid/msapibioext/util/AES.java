/*
 * Encrypts byte arrays to Base64 text and decrypts Base64 text back to UTF-8 strings with AES in
 * CBC mode with PKCS5 padding. The constructor hashes the password into the key and builds a
 * single Cipher and IV that every later call on the instance shares. Both encrypt and decrypt
 * re-initialise that shared Cipher before use. Crypto failures are logged and turned into a null
 * result instead of an exception.
 */
package pe.gob.sellarel.sunatid.msapibioext.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.util.codec.binary.Base64;

public class AES {

	private final static Logger LOGGER = LogManager.getLogger(AES.class);
	public final String TAG = "Security:";
	/**
	 * CBC with PKCS5 padding always adds padding, so the output rounds the input up to the next
	 * 16-byte block. For example, 20 bytes become 32, and exactly 16 bytes also become 32.
	 */
	private final String TRANSFORMATION = "AES/CBC/PKCS5PADDING";
	private final String ALGORITHM = "AES";
	private final String DIGEST = "SHA-256";
	/**
	 * Created once in the constructor and put back into the right mode by each encrypt or decrypt
	 * call.
	 */
	private Cipher mCipher;
	/**
	 * Holds the SHA-256 digest of the password, not the password text itself.
	 */
	private SecretKey mPassword;
	private IvParameterSpec mIVParamSpec;
	/**
	 * A fixed 16-byte IV, the AES block size that CBC requires. Because every call reuses it, the
	 * same plaintext under the same password always gives the same ciphertext.
	 */
	private byte[] IV = {'S', 'e', 'c', 'u', 'r', 'i', 't', 'y', ' ',
			'W', 'D', 'G', ' ', 'D', 'e', 'l'};

	public AES(String password) {
		try {

			MessageDigest digest = MessageDigest.getInstance(DIGEST);
			// SHA-256 always yields 32 bytes, so the key is AES-256 whatever the length of the
			// password.
			mPassword = new SecretKeySpec(digest.digest(password.getBytes("UTF-8")),
					ALGORITHM);

			// create an instance of cipher
			mCipher = Cipher.getInstance(TRANSFORMATION);

			mIVParamSpec = new IvParameterSpec(IV);

		} catch (UnsupportedEncodingException e) {
			// Failures here are only logged, so the constructor still returns and any field not
			// yet assigned stays null.
			LOGGER.info(TAG, "No such algorithm " + ALGORITHM, e);
		} catch (NoSuchAlgorithmException e) {
			LOGGER.info(TAG, "No such algorithm " + ALGORITHM, e);
		} catch (NoSuchPaddingException e) {
			LOGGER.info(TAG, "No such padding PKCS7", e);
		}
	}

	public String encrypt(byte[] text) {
		byte[] cipherData;
		// Re-initialising on every call resets the shared Cipher, so an earlier call does not
		// affect this one.
		try {
			// initialize the cipher with encrypt mode, key and vector
			mCipher.init(Cipher.ENCRYPT_MODE, mPassword, mIVParamSpec);
			// encrypt the given plaintext
			cipherData = mCipher.doFinal(text);

		} catch (InvalidKeyException e) {
			LOGGER.info(TAG,"Invalid key  (invalid encoding, wrong length, uninitialized, etc).", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			LOGGER.info(TAG,"Invalid or inappropriate algorithm parameters for " + ALGORITHM, e);
			return null;
		} catch (IllegalBlockSizeException e) {
			LOGGER.info(TAG,"The length of data provided to a block cipher is incorrect", e);
			return null;
		} catch (BadPaddingException e) {
			LOGGER.info(TAG,"The input data but the data is not padded properly.", e);
			return null;
		}
		// return encrypted bytes encoded in base64
		return Base64.encodeBase64String(cipherData);
	}

	/**
	 * Reverses encrypt by Base64-decoding the text, decrypting it and reading the bytes as UTF-8.
	 * A wrong password usually surfaces as BadPaddingException, which gives null.
	 */
	public String decrypt(String text) {
		try {
			byte[] decryptedVal;
			// initialize the cipher with decrypt mode, key and vector
			mCipher.init(Cipher.DECRYPT_MODE, mPassword, mIVParamSpec);
			// decode text to bytes using base64 and decrypt it
			byte[] decodedValue = Base64.decodeBase64(text.getBytes());
			// Input whose decoded length is not a multiple of 16 fails here with
			// IllegalBlockSizeException.
			decryptedVal = mCipher.doFinal(decodedValue);
			// return the decrypt text in UTF-8
			return new String(decryptedVal, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			LOGGER.info(TAG,"Unsupported encoding.", e);
			return null;
		} catch (InvalidKeyException e) {
			LOGGER.info(TAG,"Invalid key  (invalid encoding, wrong length, uninitialized, etc).", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			LOGGER.info(TAG,"Invalid or inappropriate algorithm parameters for " + ALGORITHM, e);
			return null;
		} catch (IllegalBlockSizeException e) {
			LOGGER.info(TAG,"The length of data provided to a block cipher is incorrect", e);
			return null;
		} catch (BadPaddingException e) {
			LOGGER.info(TAG,"The input data but the data is not padded properly.", e);
			return null;
		}
	}

}
