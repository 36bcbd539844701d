/*
 * For the stand-in servers: the PNG pictures they serve, encoded here.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Png {
	/** Colour types: one grey byte a pixel, or three (red, green, blue). */
	public static final int GREY = 0;
	public static final int RGB = 2;

	private Png() {
	}

	/** A PNG of the rows given, each row a 0 (no filter) and then its pixels' bytes. */
	public static byte[] encode(int width, int height, int colourType, byte[] rows) throws IOException {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(packed);
		z.write(rows);
		z.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(header);
		hd.writeInt(width);
		hd.writeInt(height);
		hd.write(new byte[] { 8, (byte) colourType, 0, 0, 0 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
