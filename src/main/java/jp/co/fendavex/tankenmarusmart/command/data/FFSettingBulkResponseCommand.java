/*
 * Unpacks the reply to command 0x9203, reading each setting from a fixed offset after the two-byte
 * command number and decoding flags from the auto byte.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import jp.co.fendavex.tankenmarusmart.util.ParseUtil;

public class FFSettingBulkResponseCommand extends CommandBase {
	public static final short COMMAND_NO = (short) 0x9203;

	public static final byte AUTO_MANUAL = 0x00;
	public static final byte AUTO_AUTO = 0x01;

	// データ
	private byte mSensitivity;
	private byte mInterferenceCancellation;
	private byte mShotFrequency;
	private byte mOscillatorOutputVoltage;
	private byte mBatteryPower;
	private short mScale;
	private short mShift;
	private byte mAuto;

	/**
	 * コマンドバイナリの解析
	 */
	@Override
	public void parseCommandFrame() {
		// Offsets 2 to 6 hold one byte each, scale and shift sit at 7 and 9, and the auto byte is
		// read directly at index 11, so the frame must be at least 12 bytes long.
		mSensitivity = mPacket.commandFrame[2];
		mInterferenceCancellation = mPacket.commandFrame[3];
		mShotFrequency = mPacket.commandFrame[4];
		mOscillatorOutputVoltage = mPacket.commandFrame[5];
		mBatteryPower = mPacket.commandFrame[6];
		mScale = ParseUtil.getShort(mPacket.commandFrame, 7);
		mShift = ParseUtil.getShort(mPacket.commandFrame, 9);
		mAuto = mPacket.commandFrame[11];
	}

	public static byte getAutoManual() {
		return AUTO_MANUAL;
	}

	public static byte getAutoAuto() {
		return AUTO_AUTO;
	}

	public static short getCommandNo() {
		return COMMAND_NO;
	}

	public byte getSensitivity() {
		return mSensitivity;
	}

	public byte getInterferenceCancellation() {
		return mInterferenceCancellation;
	}

	public byte getShotFrequency() {
		return mShotFrequency;
	}

	public byte getOscillatorOutputVoltage() {
		return mOscillatorOutputVoltage;
	}

	public byte getBatteryPower() {
		return mBatteryPower;
	}

	public short getScale() {
		return mScale;
	}

	public short getShift() {
		return mShift;
	}

	public byte getAuto() {
		return mAuto;
	}

	/**
	 * Bit 0 of the auto byte; a value of 0x03 gives true here and also in the bit-1 check below.
	 */
	public boolean isAutoScale() {
		return AUTO_AUTO == (mAuto & 0x01);
	}

	public boolean isAutoSensitivity_ShotFreq_OsillatorVol() {
		return 0x02 == (mAuto & 0x02);
	}

	/**
	 * An mAuto of 0x80 is -128 as a signed byte, but the & with the int 0x80 still yields 0x80, so
	 * bit 7 tests correctly.
	 */
	public boolean isAutoPublic() {
		return 0x80 == (mAuto & 0x80);
	}
}
