/*
 * Reads and writes little-endian ints and shorts at an offset in a byte array. The lowest byte
 * sits at offset. There are no bounds checks beyond the array's own.
 */
package jp.co.fendavex.tankenmarusmart.util;

/**
 * Parseをするクラスです
 */

public class ParseUtil
{
	public static int getInt(byte[] buf, int offset)
	{
		int i = ((buf[offset + 0] & 0xff) << 0);
		i |= ((buf[offset + 1] & 0xff) << 8);
		i |= ((buf[offset + 2] & 0xff) << 16);
		// The top byte fills the sign bit: bytes 01 00 00 80 give 0x80000001, a negative int.
		i |= ((buf[offset + 3] & 0xff) << 24);
		return i;
	}
	
	public static long getUInt(byte[] buf, int offset)
	{
		int i = ((buf[offset + 0] & 0xff) << 0);
		i |= ((buf[offset + 1] & 0xff) << 8);
		i |= ((buf[offset + 2] & 0xff) << 16);
		i |= ((buf[offset + 3] & 0xff) << 24);
		// 符号なしの値として返す
		return i & 0xffffffffL;
	}
	
	public static void putInt(byte[] buf, int offset, int i)
	{
		// Written low byte first, mirroring getInt.
		buf[offset + 0] = (byte) (i & 0xff);
		buf[offset + 1] = (byte) ((i >> 8) & 0xff);
		buf[offset + 2] = (byte) ((i >> 16) & 0xff);
		buf[offset + 3] = (byte) ((i >> 24) & 0xff);
	}

	
	
	public static short getShort(byte[] buf, int offset)
	{
		int i = ((buf[offset + 0] & 0xff) << 0);
		i |= ((buf[offset + 1] & 0xff) << 8);
		// The cast sign-extends: bytes ff ff give -1, while getUShort gives 65535.
		return ((short) i);
	}
	
	public static int getUShort(byte[] buf, int offset)
	{
		int i = ((buf[offset + 0] & 0xff) << 0);
		i |= ((buf[offset + 1] & 0xff) << 8);
		return (i);
	}
	
	public static void putShort(byte[] buf, int offset, short s)
	{
		buf[offset + 0] = (byte) (s & 0xff);
		buf[offset + 1] = (byte) ((s >> 8) & 0xff);
	}
	
	public static short getUByte(byte[] buf, int offset)
	{
		int i = ((buf[offset + 0] & 0xff) << 0);
		// A value from 0 to 255, returned in a short so it is never negative.
		return ((short) i);
	}


	/**
	 * バイト配列をログ出力します。
	 * @param parseBuf
	 * @param length
	 */
	public  static void logArray(String tag, byte[] parseBuf, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i<length;i++) {
			// Two hex digits for each of the first length bytes, always starting at index 0.
			sb.append(String.format("%02x",parseBuf[i]));
			sb.append(" ");
		}
		LOG.v(tag, sb.toString());
	}

}
