/*
 * Builds the request for command 0x1203, which carries no data: the frame is just the command
 * number in two little-endian bytes, and parsing reads nothing.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FFSettingBulkRequestCommand extends CommandBase {
	public static final short COMMAND_NO = (short) 0x1203;

	/**
	 * コマンドバイナリの作成
	 * 
	 * @return コマンド用バイナリ
	 */
	@Override
	public byte[] makeCommandFrame() {
		ByteBuffer buffer = ByteBuffer.allocate(1 * 2);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// コマンドNO
		buffer.putShort(COMMAND_NO);

		return buffer.array();
	}

	/**
	 * コマンドバイナリの解析
	 */
	@Override
	public void parseCommandFrame() {
	}
}
