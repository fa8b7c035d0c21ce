/*
 * Serializes a sensitivity level behind command number 0x1205; setLevel must run before
 * makeCommandFrame, otherwise a level of 0 is sent.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FFSensitivitySettingCommand extends CommandBase {
	public static final short COMMAND_NO = (short) 0x1205;

	// データ
	private byte mLevel;

	/**
	 * コマンドバイナリの作成
	 * 
	 * @return コマンド用バイナリ
	 */
	@Override
	public byte[] makeCommandFrame() {
		ByteBuffer buffer = ByteBuffer.allocate(1 * 2 + 1);
		// Little-endian order puts 0x1205 on the wire as 0x05, 0x12, followed by the level byte.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// コマンドNO
		buffer.putShort(COMMAND_NO);

		// 感度設定
		buffer.put(mLevel);

		return buffer.array();
	}

	// アクセサ
	public byte getLevel() {
		return mLevel;
	}

	public void setLevel(byte level) {
		mLevel = level;
	}
}
