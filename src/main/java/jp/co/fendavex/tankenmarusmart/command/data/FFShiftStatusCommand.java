/*
 * Reads the reply to command 0x920A, taking the shift from the two bytes at index 2 and 3, right
 * after the command number.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import jp.co.fendavex.tankenmarusmart.util.ParseUtil;

public class FFShiftStatusCommand extends CommandBase {
	public static final short COMMAND_NO = (short) 0x920A;

	// データ
	private short mShift;

	// コマンドバイナリの解析
	@Override
	public void parseCommandFrame() {
		mShift = ParseUtil.getShort(mPacket.commandFrame, 2);
	}

	// アクセサ
	public short getShift() {
		return mShift;
	}

	public void setShift(short shift) {
		mShift = shift;
	}

}
