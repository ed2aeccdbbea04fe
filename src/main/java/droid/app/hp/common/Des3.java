/*
 * One-shot Triple-DES CBC encryption with PKCS5 padding; each call builds a new Cipher.
 */
package droid.app.hp.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES(DESede/CBC/PKCS5Padding)加密
 */
public class Des3 {

	/**
	 * 以24字节密钥key和8字节向量iv加密data
	 */
	public static byte[] des3EncodeCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// DESedeKeySpec uses the first 24 bytes of key and throws for fewer; CBC needs an 8-byte
		// iv.
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(key)),
				new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
