package jp.co.fendavex.tankenmarusmart.command.data;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.fendavex.tankenmarusmart.util.DecodeUtil;
import jp.co.fendavex.tankenmarusmart.util.ParseUtil;

/**
 * Parses the echo notification from fixed offsets. Fields start at offset 2, after the command
 * number, and echo data starts at 115. Per-dot length is an unsigned 32-bit value with 21
 * fractional bits: a raw 2097152 (0x200000) gives 1.0 and a raw 1048576 gives 0.5.
 */
public class EchoNotifyCommand extends CommandBase {

    /** CommandNo */
    public static final short COMMAND_NO = 0x0001;

    /** Product Type 親機 */
    public static final byte PRODUCT_TYPE_PARENT                = 0x01;
    /** Product Type 親機と会話 */
    public static final byte PRODUCT_TYPE_PARENT_ACCU_FISH      = 0x02;
    /** Product Type FishFinder 全体表示同期 */
    public static final byte PRODUCT_TYPE_FF_PUBLIC             = 0x03;
    /** Product Type FishFinder 個人設定同期 */
    public static final byte PRODUCT_TYPE_FF_PRIVATE            = 0x04;

    // 設定単位
    /** Setting Unit m */
    public static final byte SETTING_UNIT_M     = 0x00;
    /** Setting Unit ft */
    public static final byte SETTING_UNIT_FT    = 0x01;
    /** Setting Unit fm */
    public static final byte SETTING_UNIT_FM    = 0x02;
    /** Setting Unit HR */
    public static final byte SETTING_UNIT_HR    = 0x03;
    /** Setting Unit PB */
    public static final byte SETTING_UNIT_PB    = 0x04;

    // 振動子周波数
    /** Frequency LF */
    public static final byte FREQUENCY_LF       = 0x00;
    /** Frequency HF */
    public static final byte FREQUENCY_HF       = 0x01;

    // 海底状態
    /** Bottom Type 泥 */
    public static final byte BOTTOM_TYPE_MUD    = 0x00;
    /** Bottom Type 砂 */
    public static final byte BOTTOM_TYPE_SAND   = 0x01;
    /** Bottom Type 岩 */
    public static final byte BOTTOM_TYPE_ROCK   = 0x02;

    /** Product Type */
    private byte mProductType;
    /** ID No */
    private byte mIdNo;
    /** Ship Name */
    private String mShipName;
    /** Scale */
    private int mScale;
    /** Shift */
    private int mShift;
    /** Per Dot Length */
    private double mPerDotLength;
    /** Depth */
    private long mDepth;
    /** Water Temperature */
    private Double mWaterTemp;
    /** Setting Unit */
    private byte mSettingUnit;
    /** Frequency */
    private byte mFrequency;
    /** Fish Count */
    private byte mFishCount;
    /** Fish Length(Range 0-255) */
    private int[] mFishLength = new int[4];
    /** Fish Depth */
    private int[] mFishDepth = new int[4];
    /** Bottom Type */
    private byte mBottomType;
    /** Auto(Bit 0 : Scale, Bit 1 : Sensitivity and Shot frequency and OsillatorOutputVoltage) */
    private byte mAuto;
    /** Sensitivity */
    private byte mSensitivity;
    /** Interference Cancellation */
    private byte mInterferenceCancellation;
    /** Shot frequency */
    private byte mShotFrequency;
    /** Oscillator output voltage */
    private byte mOscillatorOutputVoltage;
    /** Battery Power */
    private byte mBatteryPower;
    /** Sensitivity value */
    private byte mSensitivityValue;
    /** Echo Gradation */
    private byte mEchoGradation;
    /** Number of dots */
    private int mNumberOfDots;
    /** Echo */
    private byte[] mEcho;

    /** デコードしたかどうか */
    private boolean mDecoded;

    /**
     * parse command frame.
     */
    @Override
    protected void parseCommandFrame(){
        // Product Type
        mProductType = mPacket.commandFrame[2];
        // ID No
        mIdNo = mPacket.commandFrame[3];
        // Ship Name
        try {
            // Ship name is a fixed 64-byte field at offsets 4 to 67. trim() removes the padding,
            // including NUL bytes, because it strips every char at or below U+0020.
            mShipName  = new String(mPacket.commandFrame, 4, 64,"UTF-8");
            mShipName = mShipName.trim();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform, so this branch is not expected
            // to run.
            mShipName = "";
        }
        // Scale
        mScale = ParseUtil.getUShort(mPacket.commandFrame,68);
        // Shift
        mShift = ParseUtil.getUShort(mPacket.commandFrame,70);
        // Per Dot Length
        mPerDotLength = ParseUtil.getUInt(mPacket.commandFrame,72) / Math.pow(2, 21);
        // Depth
        mDepth = ParseUtil.getUInt(mPacket.commandFrame,76);
        // Water Temperature
        short temp = ParseUtil.getUByte(mPacket.commandFrame, 80);
        // Water temperature is left null for PRODUCT_TYPE_PARENT, so getWaterTemp callers must
        // handle null. Other types send Fahrenheit, converted here to Celsius: 68 gives 5*36/9.0 =
        // 20.0.
        if(mProductType != PRODUCT_TYPE_PARENT){
            // 0xFF marks "no reading" and becomes NaN, which is distinct from the null used for
            // the parent type.
            if(temp == (short)0xFF){
                mWaterTemp = Double.NaN;
            } else {
                // [C] = (5 / 9) * ([F] - 32)
                mWaterTemp = (5*(temp - 32)) / 9.0;
            }
        }
        // Setting Unit
        mSettingUnit = mPacket.commandFrame[81];
        // Frequency
        mFrequency = mPacket.commandFrame[82];
        // Fish Count
        mFishCount = mPacket.commandFrame[83];
        // Fish 1 Length
        mFishLength[0] = ParseUtil.getUByte(mPacket.commandFrame,84);
        // Fish 1 Depth
        mFishDepth[0] = ParseUtil.getUShort(mPacket.commandFrame,85);
        // Fish 2 Length
        mFishLength[1] = ParseUtil.getUByte(mPacket.commandFrame,87);
        // Fish 2 Depth
        mFishDepth[1] = ParseUtil.getUShort(mPacket.commandFrame,88);
        // Fish 3 Length
        mFishLength[2] = ParseUtil.getUByte(mPacket.commandFrame,90);
        // Fish 3 Depth
        mFishDepth[2] = ParseUtil.getUShort(mPacket.commandFrame,91);
        // Fish 4 Length
        mFishLength[3] = ParseUtil.getUByte(mPacket.commandFrame,93);
        // Fish 4 Depth
        mFishDepth[3] = ParseUtil.getUShort(mPacket.commandFrame,94);
        // Bottom Type
        mBottomType = mPacket.commandFrame[96];
        // Auto
        mAuto = mPacket.commandFrame[97];
        // Sensitivity
        mSensitivity = mPacket.commandFrame[98];
        // Interference Cancellation
        mInterferenceCancellation = mPacket.commandFrame[99];
        // Shot Frequency
        mShotFrequency = mPacket.commandFrame[100];
        // Oscillator Output Voltage
        mOscillatorOutputVoltage = mPacket.commandFrame[101];
        // Battery Power
        mBatteryPower = mPacket.commandFrame[102];
        // Sensitivity Value
        mSensitivityValue = mPacket.commandFrame[103];
        // Echo Gradation
        mEchoGradation = mPacket.commandFrame[112];
        // Number Of Dots
        mNumberOfDots = ParseUtil.getUShort(mPacket.commandFrame,113);
        // Clamps the advertised dot count to the bytes actually present after offset 115. For
        // example, a header value of 500 in a 415-byte frame yields 300 dots, so the copy below
        // cannot run past the frame.
        int availableDots = Math.max(0, mPacket.commandFrame.length - 115);
        if (mNumberOfDots > availableDots) {
            mNumberOfDots = availableDots;
        }
        // Echo
        mEcho = new byte[mNumberOfDots];
        // mEcho always has exactly mNumberOfDots bytes; it is empty when the count is zero.
        System.arraycopy(mPacket.commandFrame, 115, mEcho, 0, mNumberOfDots);
        
        // Echo decode.
        if((mDecoded == false && mProductType == PRODUCT_TYPE_PARENT) ||
            mProductType == PRODUCT_TYPE_PARENT_ACCU_FISH) {
            // Decodes mEcho in place. For PRODUCT_TYPE_PARENT this happens only while mDecoded is
            // false. For PRODUCT_TYPE_PARENT_ACCU_FISH it happens on every parse, whatever the
            // flag says. Other product types are never decoded.
            DecodeUtil.decode(mEcho, 0, mEcho.length);
            mDecoded = true;
        }
    }

    /**
     * 情報表示用
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        // Debug dump. It dereferences the packet and mEcho, so it must only be called after
        // setPacket.
        sb.append("isDuplicateSequenceNumber:").append(getPacket().isDuplicateSequenceNumber()).append("\n");
        sb.append("mProductType:"+mProductType+"\n");
        sb.append("mIdNo:"+String.format("%02x", mIdNo)+"\n");
        sb.append("mShipName:"+mShipName+"\n");
        sb.append("mScale:"+mScale+"\n");
        sb.append("mShift:"+mShift+"\n");
        sb.append("mPerDotLength:"+mPerDotLength+"\n");
        sb.append("mDepth:"+mDepth+"\n");
        sb.append("mWaterTemp:"+mWaterTemp+"\n");
        sb.append("mSettingUnit:"+mSettingUnit+"\n");
        sb.append("mFrequency:"+mFrequency+"\n");
        sb.append("mFishCount:"+mFishCount+"\n");
        for(int i=0;i<4;i++){
            sb.append("mFishLength["+i+"]:"+mFishLength[i]+"\n");
            sb.append("mFishDepth["+i+"]:"+mFishDepth[i]+"\n");
        }
        sb.append("mBottomType:"+mBottomType+"\n");
        sb.append("mAuto:"+mAuto+"\n");
        sb.append("mSensitivity:"+mSensitivity+"\n");
        sb.append("mInterferenceCancellation:"+mInterferenceCancellation+"\n");
        sb.append("mShotFrequency:"+mShotFrequency+"\n");
        sb.append("mOscillatorOutputVoltage:"+mOscillatorOutputVoltage+"\n");
        sb.append("mBatteryPower:"+mBatteryPower+"\n");
        sb.append("mSensitivityValue:"+mSensitivityValue+"\n");
        sb.append("mEchoGradation:"+mEchoGradation+"\n");
        sb.append("mNumberOfDots:"+mNumberOfDots+"\n");
        sb.append("mEcho:");
        for(int i=0;i<mEcho.length;i++){
            if(i != 0){
                sb.append(",");
            }
            sb.append(String.format("%02x", mEcho[i]));
        }
        sb.append("\n");
        // Appends the MD5 of the echo bytes as they stand after any decoding. If MD5 is
        // unavailable, that line is dropped without an error.
        try {
            MessageDigest digest
                = MessageDigest.getInstance("MD5");
            byte[] array = digest.digest(mEcho);
            sb.append("md5:");
            for(int i=0;i<array.length;i++){
                if(i != 0){
                    sb.append(",");
                }
                sb.append(String.format("%02x", array[i]));
            }
                
        } catch (NoSuchAlgorithmException e) {
        }
        
        return sb.toString();
    }

    /**
     * get command No.
     * 
     * @return command No.
     */
    public static short getCommandNo() {
        return COMMAND_NO;
    }

    /**
     * @return productType
     */
    public byte getProductType() {
        return mProductType;
    }

    /**
     * @return idNo
     */
    public byte getIdNo() {
        return mIdNo;
    }

    /**
     * @return shipName
     */
    public String getShipName() {
        return mShipName;
    }

    /**
     * @return scale
     */
    public int getScale() {
        return mScale;
    }

    /**
     * @return shift
     */
    public int getShift() {
        return mShift;
    }

    /**
     * @return perDotLength
     */
    public double getPerDotLength() {
        return mPerDotLength;
    }

    /**
     * @return depth
     */
    public long getDepth() {
        return mDepth;
    }

    /**
     * @return waterTemp
     */
    public Double getWaterTemp() {
        return mWaterTemp;
    }

    /**
     * @return settingUnit
     */
    public byte getSettingUnit() {
        return mSettingUnit;
    }

    /**
     * @return frequency
     */
    public byte getFrequency() {
        return mFrequency;
    }

    /**
     * @return fishCount
     */
    public byte getFishCount() {
        return mFishCount;
    }

    /**
     * @return fishLength
     */
    public int[] getFishLength() {
        // Returns the internal four-element array, so a caller's writes change this command.
        return mFishLength;
    }

    /**
     * @return fishDepth
     */
    public int[] getFishDepth() {
        // Returns the internal four-element array, so a caller's writes change this command.
        return mFishDepth;
    }

    /**
     * @return bottomType
     */
    public byte getBottomType() {
        return mBottomType;
    }

    /**
     * @return auto
     */
    public byte getAuto() {
        return mAuto;
    }

    /**
     * auto flag Bit 0 : Scale
     * @return isAutoScale
     */
    public boolean isAutoScale(){
        return 1 == (mAuto & 0x01);
    }

    /**
     * auto flag Bit 1 : Sensitivity and Shot frequency and OsillatorOutputVoltage
     * @return isAutoSensitivity_ShotFreq_OsillatorVol
     */
    public boolean isAutoSensitivity_ShotFreq_OsillatorVol(){
        // Masking keeps bit 1 in its place, so the set state compares equal to 2, not 1.
        return 2 == (mAuto & 0x02);
    }

    /**
     * @return sensitivity
     */
    public byte getSensitivity() {
        return mSensitivity;
    }

    /**
     * @return interferenceCancellation
     */
    public byte getInterferenceCancellation() {
        return mInterferenceCancellation;
    }

    /**
     * @return shotFrequency
     */
    public byte getShotFrequency() {
        return mShotFrequency;
    }

    /**
     * @return oscillatorOutputVoltage
     */
    public byte getOscillatorOutputVoltage() {
        return mOscillatorOutputVoltage;
    }

    /**
     * @return batteryPower
     */
    public byte getBatteryPower() {
        return mBatteryPower;
    }

    /**
     * @return sensitivityValue
     */
    public byte getSensitivityValue() {
        return mSensitivityValue;
    }

    /**
     * @return echoGradation
     */
    public byte getEchoGradation() {
        return mEchoGradation;
    }

    /**
     * @return numberOfDots
     */
    public int getNumberOfDots() {
        return mNumberOfDots;
    }

    /**
     * @return echo
     */
    public byte[] getEcho() {
        // Returns the internal array; decoding and caller writes share it.
        return mEcho;
    }

    /**
     * false lets the next parse of a PARENT frame decode again. true suppresses decoding for
     * PARENT only, not for PARENT_ACCU_FISH.
     */
    public void setDecoded(boolean decoded){
        mDecoded = decoded;
    }
}
