/*
 * Reads and writes little-endian integers of 2, 4 and 8 bytes from byte arrays, InputStreams and
 * BufferedStreamReaders. It also reads fixed-length ISO-8859-1 strings and writes strings as raw
 * bytes. Every read method puts the first byte read in the lowest position, and writeInt and
 * writeLong emit bytes in that same order, so values round-trip.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ParsingUtils
{
	/**
	 * Each byte is masked after shifting, which removes sign extension. For example, bytes 0x01,
	 * 0x02, 0x00, 0x00 give 0x0201, which is 513. Indices index through index + 3 must lie within
	 * the array.
	 */
	public static int readIntFromBytes(byte[] stream, int index)
	{
		return 0 |
			((0xff & (stream[index + 0] << 0)))  |
			((0xff00 & (stream[index + 1] << 8)))  |
			((0xff0000 & (stream[index + 2] << 16))) |
			((0xff000000 & (stream[index + 3] << 24)));
	}
	
	/**
	 * Each read() supplies one byte, lowest byte first.
	 */
	public static int readIntFromStream(InputStream stream) throws IOException
	{
		return 0 |
			((0xff & (stream.read() << 0)))  |
			((0xff00 & (stream.read() << 8)))  |
			((0xff0000 & (stream.read() << 16))) |
			((0xff000000 & (stream.read() << 24)));
	}
	
	public static int readIntFromSource(BufferedStreamReader stream) throws IOException
	{
		return 0 |
			((0xff & (stream.readByte() << 0)))  |
			((0xff00 & (stream.readByte() << 8)))  |
			((0xff0000 & (stream.readByte() << 16))) |
			((0xff000000 & (stream.readByte() << 24)));
	}
	
	/**
	 * Yields 0 to 65535; the result is never sign-extended into a negative int.
	 */
	public static int readShortFromSource(BufferedStreamReader stream) throws IOException
	{
		return 0 |
			((0xff & (stream.readByte() << 0)))  |
			((0xff00 & (stream.readByte() << 8)));
	}
	
	/**
	 * Each byte is widened and masked to an unsigned long before shifting, so a shift by 32 or
	 * more keeps its bits. The high byte alone decides the sign.
	 */
	public static long readLongFromSource(BufferedStreamReader stream) throws IOException
	{
		return 0L |
			((0xffL & stream.readByte()) << 0)  |
			((0xffL & stream.readByte()) << 8)  |
			((0xffL & stream.readByte()) << 16) |
			((0xffL & stream.readByte()) << 24) |
			((0xffL & stream.readByte()) << 32) |
			((0xffL & stream.readByte()) << 40) |
			((0xffL & stream.readByte()) << 48) |
			((0xffL & stream.readByte()) << 56);
	}
	
	public static String readString(InputStream in, int length) throws IOException
	{
		byte[] chunk = new byte[length];
		// The stream must supply the whole buffer before it ends, or the assert fails.
		Remix.remixAssert(readFully(in, chunk, 0, length) == length, "ParsingUtils.parseString(): Read less than desired");
		// ISO-8859-1 maps each byte to exactly one char, so the string's length equals length.
		return new String(chunk, 0, chunk.length, "ISO-8859-1");
	}
	
	/** Reads until length bytes are read or the stream ends, and gives the count read. */
	public static int readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException
	{
		int total = 0;
		while (total < length)
		{
			// read may return fewer bytes than asked, so the loop keeps filling from offset +
			// total.
			int count = in.read(buffer, offset + total, length - total);
			if (count < 0)
				break;
			total += count;
		}
		return total;
	}
	
	/**
	 * Writes the lowest byte first, matching the readInt methods.
	 */
	public static void writeInt(int value, OutputStream out) throws IOException
	{
		out.write(0xff & (value >> 0));
		out.write(0xff & (value >> 8));
		out.write(0xff & (value >> 16));
		out.write(0xff & (value >> 24));
	}
	
	public static void writeLong(long value, OutputStream out) throws IOException
	{
		out.write((int)(0xffL & (value >> 0)));
		out.write((int)(0xffL & (value >> 8)));
		out.write((int)(0xffL & (value >> 16)));
		out.write((int)(0xffL & (value >> 24)));
		out.write((int)(0xffL & (value >> 32)));
		out.write((int)(0xffL & (value >> 40)));
		out.write((int)(0xffL & (value >> 48)));
		out.write((int)(0xffL & (value >> 56)));
	}
	
	/**
	 * Encodes with the platform default charset, unlike readString's fixed ISO-8859-1. It writes
	 * no length, so a reader must know the byte count in advance.
	 */
	public static void writeString(String value, OutputStream out) throws IOException
	{
		out.write(value.getBytes());
	}
}
