/*
 * Encrypts or decrypts a whole file with AES-GCM, using a key derived from a seed string.
 * Encryption writes a fresh random IV before the ciphertext, and decryption reads the IV back from
 * the file's start. Both then stream the rest through the cipher in 8 KB chunks and finish with
 * doFinal. Any exception deletes the destination file and returns false.
 */
package droid.app.hp.dpm.data;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 文件加解密。密钥为种子的 SHA-256 摘要；加密后的文件以随机的 12 字节 IV 开头，其后是 GCM 密文，
 * 所以种子不对或文件被改动时解密失败。
 */
public class AESHelper {
	private static final int IV_LENGTH = 12;

	/**
	 * @param mode 1 加密，2 解密（即 Cipher.ENCRYPT_MODE、Cipher.DECRYPT_MODE）
	 * @return 成功为 true；失败时不留下目标文件
	 */
	public boolean AESCipher(int mode, String sourceFile, String destFile, String seed) {
		File dest = new File(destFile);
		try (DataInputStream in = new DataInputStream(new FileInputStream(sourceFile))) {
			// 12 bytes is the standard GCM nonce length.
			byte[] iv = new byte[IV_LENGTH];
			if (mode == Cipher.ENCRYPT_MODE)
				new SecureRandom().nextBytes(iv);
			else
				in.readFully(iv);
			// The SHA-256 digest is 32 bytes, so the key is AES-256.
			byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The 128-bit tag is appended by doFinal when encrypting and checked by doFinal when
			// decrypting.
			cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
			try (OutputStream out = new FileOutputStream(dest)) {
				if (mode == Cipher.ENCRYPT_MODE)
					out.write(iv);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					// update may return null, for instance while the cipher holds back decrypted
					// bytes, so only non-null parts are written.
					byte[] part = cipher.update(buffer, 0, n);
					if (part != null)
						out.write(part);
				}
				out.write(cipher.doFinal());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// This also removes output already written before a wrong seed or altered file made
			// doFinal fail.
			dest.delete();
			return false;
		}
	}
}
