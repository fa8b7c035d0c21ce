/*
 * Serializes a shot-frequency level after command number 0x1207 into a three-byte little-endian
 * frame; setLevel must run before makeCommandFrame.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FFShotFrequencySettingCommand extends CommandBase
{
	public static final short COMMAND_NO = (short) 0x1207;

	// データ
	private byte		mLevel;

	/**
	 * コマンドバイナリの作成
	 * 
	 * @return コマンド用バイナリ
	 */
	@Override
	public byte[] makeCommandFrame()
	{
		// Two bytes for the command number plus one for the level.
		ByteBuffer buffer = ByteBuffer.allocate(1 * 2 + 1);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// コマンドNO
		buffer.putShort(COMMAND_NO);

		// ショット頻度設定
		buffer.put(mLevel);

		return buffer.array();
	}

	// アクセサ
	public byte getLevel()
	{
		return mLevel;
	}

	public void setLevel(byte level)
	{
		mLevel = level;
	}
}
