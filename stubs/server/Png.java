// Stand-in for the portal server's image files, which are not part of this project: draws a small
// solid-colour PNG square whose colour is derived from the image name, so no binary files are shipped.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
	static final int SIZE = 48;

	private Png() {
	}

	/** A SIZE x SIZE RGB PNG filled with a colour derived from name. */
	static byte[] square(String name) {
		int h = name.hashCode();
		byte r = (byte) (64 + (h & 0x7f)), g = (byte) (64 + ((h >> 8) & 0x7f)), b = (byte) (64 + ((h >> 16) & 0x7f));
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < SIZE; y++) {
					z.write(0); // filter type: none
					for (int x = 0; x < SIZE; x++) {
						z.write(r);
						z.write(g);
						z.write(b);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(SIZE);
			d.writeInt(SIZE);
			d.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB, no interlace
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
