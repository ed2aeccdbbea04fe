/*
 * Round-trips a file through EncryptionOrDecryptionTask. Encrypting with a seed must give bytes
 * that differ from the plaintext, and decrypting with the same seed must restore them exactly. A
 * wrong seed or a missing source must reach the listener's failure callback with the task's
 * message. Both tests go through run, which starts the task and polls until one of the listener's
 * callbacks has written a result.
 */
package droid.app.hp.dpm.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import droid.app.hp.Host;

@RunWith(RobolectricTestRunner.class)
public class EncryptionOrDecryptionTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the task and returns what its listener heard: the message, or "失败:" and the error's. */
	private static String run(boolean encrypt, File source, File dir, String name, String seed) {
		// A one-element array lets the anonymous listener, which can only capture effectively
		// final locals, hand back its result; null means neither callback has run yet.
		final String[] heard = new String[1];
		// The output directory is passed with a trailing separator and the file name as a separate
		// argument.
		new EncryptionOrDecryptionTask(encrypt, source.getPath(), dir.getPath() + File.separator, name, seed,
				new EncryptionOrDecryptionTask.EncryptionOrDecryptionListener() {
					public void onSucess(String showMsg) {
						heard[0] = showMsg;
					}

					public void onFailed(Exception e) {
						heard[0] = "失败:" + e.getMessage();
					}
				}).execute();
		// At most ten rounds of Host.waitForWork are given; if no callback fires by then, run
		// returns null and the caller's assertEquals fails instead of the test hanging.
		for (int i = 0; i < 10 && heard[0] == null; i++)
			Host.waitForWork();
		return heard[0];
	}

	@Test
	public void encryptsWithASeedAndDecryptsBackToTheSameBytes() throws Exception {
		File plain = tmp.newFile("plain.txt");
		// A thousand repetitions give tens of kilobytes of UTF-8, since each CJK character takes
		// three bytes.
		byte[] bytes = "机房巡检记录 2024-06-04".repeat(1000).getBytes(StandardCharsets.UTF_8);
		Files.write(plain.toPath(), bytes);
		File dir = tmp.getRoot();

		assertEquals("加密完成", run(true, plain, dir, "secret.bin", "seed-1"));
		byte[] encrypted = Files.readAllBytes(new File(dir, "secret.bin").toPath());
		// Only the first bytes.length bytes of the output are compared, as the encrypted file may
		// differ in length; a match would mean the data was written unchanged.
		assertFalse(Arrays.equals(bytes, Arrays.copyOf(encrypted, bytes.length)));

		assertEquals("解密完成", run(false, new File(dir, "secret.bin"), dir, "back.txt", "seed-1"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "back.txt").toPath()));
	}

	@Test
	public void wrongSeedOrMissingSourceReportsFailure() throws Exception {
		File plain = tmp.newFile("plain.txt");
		Files.write(plain.toPath(), "工单 42".getBytes(StandardCharsets.UTF_8));
		File dir = tmp.getRoot();
		assertEquals("加密完成", run(true, plain, dir, "secret.bin", "seed-1"));

		// Decrypting with a seed other than the one used to encrypt must fail and must leave no
		// output file behind.
		assertEquals("失败:解密失败!", run(false, new File(dir, "secret.bin"), dir, "back.txt", "seed-2"));
		assertFalse(new File(dir, "back.txt").exists());
		// A source path that does not exist fails on the encrypt side with that side's own
		// message.
		assertEquals("失败:加密失败!", run(true, new File(dir, "none.txt"), dir, "x.bin", "seed-1"));
	}
}
