/*
 * Reads the reply to command 0x9205: the level is the byte at index 2, directly after the two-byte
 * command number that begins the frame.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

public class FFSensitivityStatusCommand extends CommandBase {
	public static final short COMMAND_NO = (short) 0x9205;

	// データ
	private byte mLevel;

	/**
	 * コマンドバイナリの解析
	 */
	@Override
	public void parseCommandFrame() {
		mLevel = mPacket.commandFrame[1 * 2];
	}

	// アクセサ
	public byte getLevel() {
		return mLevel;
	}

	public void setLevel(byte level) {
		mLevel = level;
	}
}
