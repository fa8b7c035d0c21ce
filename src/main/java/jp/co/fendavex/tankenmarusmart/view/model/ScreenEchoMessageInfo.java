/*
 * Holds one echo sample for the screen: time, boat speed and the echo packet, plus a depth and a
 * shift that callers can replace after construction. Both constructors read the depth from the
 * packet and turn the echo bytes into display levels. toByteArray writes time (8 bytes), speed (4
 * bytes) and the packet bytes in that order, and the byte-array constructor reads them back the
 * same way. Product type 1 uses the converted levels and its own shift; other types read echo and
 * shift straight from the packet.
 */
package jp.co.fendavex.tankenmarusmart.view.model;

import java.nio.ByteBuffer;

import jp.co.fendavex.tankenmarusmart.command.data.CommandMap;
import jp.co.fendavex.tankenmarusmart.command.data.EchoNotifyCommand;
import jp.co.fendavex.tankenmarusmart.command.data.Packet;

/**
 * スクリーンに表示するエコーデータ
 *
 */
public class ScreenEchoMessageInfo {
	/**
	 * 取得時間
	 */
	private long mTime;
	
	/**
	 * ボート速度
	 */
	private float mSpeed;

	/**
	 * エコーパケット
	 */
	private EchoNotifyCommand mEcho;

	/**
	 * 船底補正値(FF用)
	 */
	private double mShift;

	/**
	 * 水深
	 */
	private double mDepth;

	/**
	 * エコー整形結果
	 */
	private byte[] mEchoInfo;


	/**
	 * 水底の線を表示するかどうか
	 */
	private boolean mDrawBottomLine;

	/**
	 * コンストラクタ
	 *
	 * @param time 取得時間
	 * @param speed ボート速度
	 * @param echo エコーパケット
	 */
	public ScreenEchoMessageInfo(long time, float speed, EchoNotifyCommand echo)	{
		this.mTime = time;
		this.mSpeed = speed;
		this.mEcho = echo;
		this.mShift = 0;
		this.mDepth = echo.getDepth();
		// mEcho has to be assigned before this call, because getEchoInfo reads its product type.
		this.mEchoInfo = this.getEchoInfo(echo.getEcho());
		this.mDrawBottomLine = true;
	}

	/**
	 * 逆シリアライズ
	 * @param data
	 */
	public ScreenEchoMessageInfo(byte[] data) {

		ByteBuffer byteBuffer = ByteBuffer.wrap(data);

		mTime = byteBuffer.getLong();
		mSpeed = byteBuffer.getFloat();

		// 先頭12バイト(時間+速度)以降がパケット
		byte[] packetBuffer = new byte[data.length - 12];
		// Both sides use ByteBuffer's default big-endian order; data shorter than 12 bytes gives a
		// negative array size, which throws NegativeArraySizeException.
		byteBuffer.get(packetBuffer);

		Packet buffer = new Packet(packetBuffer, 0, packetBuffer.length);
		// The command number stored in the packet picks the instance through CommandMap, which is
		// then cast to EchoNotifyCommand.
		mEcho = (EchoNotifyCommand)CommandMap.getNewInstance(buffer.getCommandNo());
		mEcho.setDecoded(true);
		mEcho.setPacket(buffer);

		this.mDepth = mEcho.getDepth();
		this.mEchoInfo = this.getEchoInfo(mEcho.getEcho());
		this.mDrawBottomLine = true;

	}

	/**
	 * 時間取得
	 * @return
	 */
	public long getTime()
	{
		return this.mTime;
	}

	/**
	 * スピード取得
	 * @return
	 */
	public float getSpeed()
	{
		return this.mSpeed;
	}

	/**
	 * エコーパケット取得
	 * @return
	 */
	public EchoNotifyCommand getEcho()
	{
		return this.mEcho;
	}

	/**
	 * 船底補正値取得
	 *
	 * @return
	 */
	public double getShift()
	{
		if (mEcho.getProductType() == 1) {
			return mShift;
		} else {
			return mEcho.getShift();
		}
	}

	public double getDispShift() {
		if (mEcho.getProductType() == 1) {
			// Shifts up to 4.0 display as 0.0, so 3.5 shows 0.0 and 4.5 shows 4.5.
			if (mShift <= 4.0) {
				return 0.0;
			} else {
				return mShift;
			}
		} else {
			return mEcho.getShift();
		}
	}

	public void setCalcShift(double shift ){
		this.mShift = shift;
	}

	/**
	 * スケールを返す
	 * @return
	 */
	public double getScale() {
		// Example: per-dot length 5 and 200 dots give 5 / 10 × 200 = 100.0.
		return (double)this.mEcho.getPerDotLength() / 10.0 * this.mEcho.getNumberOfDots();
	}

	/**
	 * 平均表示補正
	 */
	public void setCalcDepth(ScreenEchoMessageInfo prev, ScreenEchoMessageInfo lastOne)
	{
		// Raw depths are divided by 10 and this sample always counts; prev and lastOne count only
		// when non-null and above 0. Example: 120, 0, 140 gives (12 + 14) / 2 = 13.0.
		double calcDepth = this.mEcho.getDepth()/10.0;
		int calcCount = 1;
		if (prev != null && 0 < prev.mEcho.getDepth()) {
			calcDepth = calcDepth + prev.mEcho.getDepth()/10.0;
			calcCount++;
		}
		if (lastOne != null && 0 < lastOne.mEcho.getDepth()) {
			calcDepth = calcDepth + lastOne.mEcho.getDepth()/10.0;
			calcCount++;
		}
		mDepth = calcDepth / calcCount;
	}

	/**
	 * 水深を取得する
	 * @return
	 */
	public double getDepth() {
		return this.mDepth;
	}

	/**
	 * 水底の線の表示/非表示情報を取得する
	 * @return
	 */
	public boolean getDrawBottm() {
		return mDrawBottomLine;
	}

	/**
	 * 水底の線の表示/非表示を設定する
	 * @param drawBottomLine
	 */
	public void setDrawBottom(boolean drawBottomLine) {
		this.mDrawBottomLine = drawBottomLine;
	}

	/**
	 * エコー値を表示用の値に変換する
	 * @param byteArray
	 * @return
	 */
	public byte[] getEchoInfo(byte[] byteArray) {
		byte[] retVal = new byte[byteArray.length];

		// 0x08 maps to 2 and 0x0C to 3; 0x04 maps to 3 while it follows a 0x0C directly or through
		// further 0x04 bytes, else to 1, so 0x0C 0x04 0x04 gives 3 3 3. Any other byte maps to 0.
		if (mEcho.getProductType() == 1) {

			boolean prev = false;
			for(int i = 0; i < byteArray.length; ++i) {
				byte echo = byteArray[i];
				if (echo == 0x04) {
					if(prev) {
						retVal[i] = 3;
					} else {
						retVal[i] = 1;
						prev = false;
					}
				} else if (echo == 0x08) {
					retVal[i] = 2;
					prev = false;
				} else if (echo == 0x0C) {
					retVal[i] = 3;
					prev = true;
				} else {
					retVal[i] = 0;
					prev = false;
				}
			}
			return retVal;

		} else {

			// Other product types get a zero-filled array of the same length; getEchoInfo()
			// returns the packet's echo for them instead.
			return retVal;
		}
	}

	/**
	 * エコー表示情報を取得する
	 *
	 * @return
	 */
	public final byte[] getEchoInfo() {
		if (mEcho.getProductType() == 1) {
			return this.mEchoInfo;
		} else {
			return this.mEcho.getEcho();
		}

	}

	/**
	 * シリアライズ
	 * @return
	 */
	public byte[] toByteArray() {
		// パケット系シリアライズ
		byte[] packetBuffer = this.mEcho.getPacket().toByteArray();
		byte[] retVal;
		ByteBuffer byteBuffer;

		retVal = new byte[packetBuffer.length + Long.SIZE/Byte.SIZE + Float.SIZE/Byte.SIZE];
		byteBuffer = ByteBuffer.allocate(retVal.length);
		byteBuffer.putLong(mTime);
		byteBuffer.putFloat(this.mSpeed);
		byteBuffer.put(packetBuffer);
		retVal = byteBuffer.array();

		return retVal;
	}

}
