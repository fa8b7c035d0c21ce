package jp.co.fendavex.tankenmarusmart.util;

/**
 * Decode 処理用クラスです。
 */
public class DecodeUtil {
	
	/**
	 * 隠蔽コンストラクタ (Utilityクラスなのでnew禁止)
	 */
	private DecodeUtil() {
	}

	/**
	 * Decode処理を行います。
	 * @param buf 配列
	 * @param start スタート
	 * @param size サイズ
	 */
	public static void decode(byte[] buf, int start, int size) {

		// Rewrites bytes in place over [start, start + size). A size of 0 changes nothing, and
		// other byte values pass through unchanged.
		int end = start + size;
		for (int pos = start; pos < end; pos++)
		{
			int b = ((int) buf[pos] & 0xff);
			switch (b)
			{
			case 0xf2:
			case 0xf4:
			case 0xf9:
			case 0xfe:
				buf[pos] = (byte) (buf[pos] + 1);
				break;
			case 0xfc:
				buf[pos] = (byte) 0xfd;
				break;
			case 0x01:
			case 0x02:
				buf[pos] = (byte) (buf[pos] - 1);
				break;
			default:
				break;
			}
		}
	}

}
