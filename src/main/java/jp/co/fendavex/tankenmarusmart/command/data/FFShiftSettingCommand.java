/*
 * Serializes a signed 16-bit shift after command number 0x120A into a four-byte little-endian
 * frame; setShift must run first.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FFShiftSettingCommand extends CommandBase {
	public static final short COMMAND_NO = (short) 0x120A;

	// データ
	private short mShift;

	/**
	 * コマンドバイナリの作成
	 * 
	 * @return コマンド用バイナリ
	 */
	@Override
	public byte[] makeCommandFrame() {
		ByteBuffer buffer = ByteBuffer.allocate(2 + 2);
		// In this order a shift of -2 goes out as 0xFE, 0xFF after the command number.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// コマンドNO
		buffer.putShort(COMMAND_NO);

		// Shift値
		buffer.putShort(mShift);

		return buffer.array();
	}

	// アクセサ
	public short getShift() {
		return mShift;
	}

	public void setShift(short shift) {
		mShift = shift;
	}
}
