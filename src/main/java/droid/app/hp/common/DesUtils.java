/*
 * DES/ECB string encryption with a key fixed in the class: encrypt turns UTF-8 text into lowercase
 * hex, and decrypt reverses that. Both ciphers are built once in the constructor and reused by
 * every call.
 */
package droid.app.hp.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密(密文为十六进制字符串，可放进链接)
 */
public class DesUtils {
	private static final String DEFAULT_KEY = "handportal";

	private final Cipher encryptCipher;
	private final Cipher decryptCipher;

	public DesUtils() throws Exception {
		// DESKeySpec takes only the first 8 bytes of the key bytes.
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DEFAULT_KEY.getBytes("UTF-8")));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public String encrypt(String str) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : encryptCipher.doFinal(str.getBytes("UTF-8"))) {
			// The mask and %02x keep leading zeros, e.g. byte -1 gives ff and 10 gives 0a, so
			// every byte becomes exactly two characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public String decrypt(String hex) throws Exception {
		// Each pair of hex digits becomes one byte; an odd trailing digit is dropped by the
		// integer division.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(decryptCipher.doFinal(data), "UTF-8");
	}
}
