/*
 * Models one framed message: a six-byte header (two header-code bytes, marker, sequence number,
 * command size), a command part of that size that starts with a two-byte command number, and a
 * one-byte checksum. Incoming bytes are parsed by the three-argument constructor; outgoing
 * messages are filled by makePacket and serialized by toByteArray, which appends calcCheckSum.
 * Both sequence counters are static and shared by every Packet.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import jp.co.fendavex.tankenmarusmart.util.ParseUtil;

/**
 * コマンドパケットクラス
 */
public class Packet {

    // 定数定義
    private static final int HEADER_SIZE = 6;
    private static final int FOOTER_SIZE = 1;

    public static final byte MARKER_S = 0x53;
    public static final byte MARKER_Z = 0x5A;
    public static final byte MARKER_N = 0x4E;
    public final static byte[] HEADER_CODE = {0x2A, (byte) 0xFF};

    // 前回取得したシーケンス番号
    private static byte latestRecvSequenceNo;
    // 保有シーケンス番号
    private static byte latestSendSequenceNo;
    // 重複したシーケンス番号？
    private boolean isDuplicateSequenceNumber;

    // ヘッダ部
    private byte[] headerCode;
    private byte marker;
    private byte sequenceNumber;
    private int commandSize;

    // コマンド部
    private short commandNo;
    protected byte[] commandFrame;

    // フッタ部
    private byte checkSum;

    /**
     * コンストラクタ
     */
    public Packet(){
    }

    /**
     * コンストラクタ
     */
    public Packet(byte[] parseBuf, int offset, int length){
        // Any exception, such as an index past the buffer or a negative size, is swallowed; fields
        // not yet reached keep their defaults, and a commandSize left at 0 makes getDataSize
        // return MAX_VALUE.
        try {
            parseHeaderFrame(parseBuf, offset, length);
            parseCommandFrame(parseBuf, offset, length);
            parseFooterFrame(parseBuf, offset, length);

            // コマンドNOが1の場合のみ、シーケンス番号をチェックする
            if (this.commandNo == 1) {
                // Reached only when all three parse steps succeed, so a truncated frame never
                // touches the shared receive number.
                checkSequenceNumber(parseBuf, offset, length);
            }
        } catch (Exception e) {
            // 解析失敗時は無視する
        }
    }

    /**
     * シーケンス番号の初期化
     */
    public static void initSequenceNo() {
        // Resets both shared counters; the next makePacket then gets sequence number 0.
        latestRecvSequenceNo = 0x00;
        latestSendSequenceNo = 0x00;
    }

    /**
     * ヘッダコードの初期化
     */
    public void initHeaderCode() {
        this.headerCode = HEADER_CODE;
    }

    /**
     * ヘッダ部を解析する。
     * @param parseBuf 対象のバイト配列
     * @param offset 解析対象の先頭位置
     * @param length 解析対象バイトの数
     */
    private void parseHeaderFrame(byte[] parseBuf, int offset, int length){
        this.headerCode = new byte[2];
        this.headerCode[0] = parseBuf[offset + 0];
        this.headerCode[1] = parseBuf[offset + 1];
        this.marker = parseBuf[offset + 2];
        this.sequenceNumber = parseBuf[offset + 3];
        // The size counts only the command part, excluding the six header bytes and the checksum.
        this.commandSize = ParseUtil.getShort(parseBuf, offset + 4);
    }

    /**
     * コマンド部を解析する。
     * @param parseBuf 対象のバイト配列
     * @param offset 解析対象の先頭位置
     * @param length 解析対象バイトの数
     */
    private void parseCommandFrame(byte[] parseBuf, int offset, int length){
        // commandFrame keeps the two command-number bytes too, which is why the command classes
        // read their data from index 2.
        this.commandNo = ParseUtil.getShort(parseBuf, offset + 6);
        // copyOfRange zero-pads when the buffer ends early, so a short frame fails only at the
        // footer read below.
        this.commandFrame = Arrays.copyOfRange(parseBuf, offset + 6, offset + 6 + commandSize);
    }

    /**
     * フッタ部を解析する。
     * @param parseBuf 対象のバイト配列
     * @param offset 解析対象の先頭位置
     * @param length 解析対象バイトの数
     */
    private void parseFooterFrame(byte[] parseBuf, int offset, int length){
        this.checkSum = parseBuf[offset + 6 + this.commandSize];
    }

    /**
     * シーケンス番号をチェックする。
     * 直近取得したシーケンス番号と重複している場合に重複フラグを立てる。
     * @param parseBuf 対象のバイト配列
     * @param offset 解析対象の先頭位置
     * @param length 解析対象バイトの数
     */
    private void checkSequenceNumber(byte[] parseBuf, int offset, int length) {
        // Compared with the last sequence seen on any command-1 packet; a repeat leaves the stored
        // value unchanged and sets only this packet's flag.
        if (this.sequenceNumber == latestRecvSequenceNo) {
            // 重複したシーケンス番号
            isDuplicateSequenceNumber = true;
        } else {
            // 次のシーケンス番号に備えて保存
            latestRecvSequenceNo = this.sequenceNumber;
        }
    }

    public boolean isDuplicateSequenceNumber() {
        return isDuplicateSequenceNumber;
    }

    public byte[] getHeaderCode() {
        return headerCode;
    }

    public void setHeaderCode(byte[] headerCode) {
        this.headerCode = headerCode;
    }

    public byte getMarker() {
        return marker;
    }

    public void setMarker(byte marker) {
        this.marker = marker;
    }

    public byte getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(byte sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getCommandSize() {
        return commandSize;
    }

    public void setCommandSize(int commandSize) {
        this.commandSize = commandSize;
    }

    public short getCommandNo() {
        return this.commandNo;
    }

    public void setCommandNo(short commandNo) {
        this.commandNo = commandNo;
    }

    public byte[] getCommandFrame() {
        return commandFrame;
    }

    public void setCommandFrame(byte[] commandFrame) {
        this.commandFrame = commandFrame;
    }

    public byte getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(byte checkSum) {
        this.checkSum = checkSum;
    }

    /**
     * コマンドパケットを作成する。
     * @param marker　送受信を判別可能にするマーカ
     * @param commandFrame コマンド部
     */
    public void makePacket(byte marker, byte[] commandFrame) {
        // ヘッダの初期化
        this.headerCode = Packet.HEADER_CODE;
        this.marker = marker;
        this.sequenceNumber = getSequeceNo();

        // コマンドの設定
        this.commandFrame = commandFrame;
        // toByteArray sizes its buffer from commandSize, so it must equal the length of the array
        // set here.
        this.commandSize = commandFrame.length;
    }

    /**
     * ヘッダ部 + コマンド部 + フッタ部 のバイト配列を返す。
     * @return ヘッダ部 + コマンド部 + フッタ部のバイト配列
     */
    public byte[] toByteArray() {
        // 6 + commandSize + 1 bytes; a three-byte command part gives a ten-byte frame.
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE + this.commandSize + FOOTER_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // ヘッダ部を作成
        buffer.put(headerCode);
        buffer.put(marker);
        buffer.put(sequenceNumber);
        buffer.putShort((short) commandSize);

        // コマンド部を書き込む
        buffer.put(commandFrame);

        // フッタ部を書き込む
        buffer.put(calcCheckSum());

        return buffer.array();
    }

    /**
     * チェックサムを計算する。
     * @return 計算後のチェックサム
     */
    public byte calcCheckSum() {
        // ヘッダ : Marker + Sequence No + Payload Size (Hi, Lo)
        byte checkSum = 0;
        // Byte-wrapping sum over marker, sequence number, both size bytes and each command byte;
        // the header code is left out.
        checkSum += marker;
        checkSum += sequenceNumber;
        checkSum += (commandSize >> 8);     // 上位8ビットを加算
        checkSum += (commandSize & 0xFF);   // 下位8ビットを加算

        // コマンド部
        for (int i = 0; i < this.commandFrame.length; i++) {
            checkSum += commandFrame[i];
        }
        // Two's complement negation makes sum plus checksum 0 mod 256; e.g. marker 0x53, sequence
        // 1, size 2, command bytes 0x03 0x12 sum to 0x6B and give 0x95.
        return (byte) (~checkSum + 1);
    }

    /**
     * シーケンス番号を取得する。
     * @return シーケンス番号
     */
    private static synchronized byte getSequeceNo() {
        // Returns the current value, then advances it: 0, 1, ..., 127, then wraps to -128;
        // synchronized keeps two threads from getting the same number.
        return latestSendSequenceNo++;
    }

    /**
     * 受信するデータサイズを取得する。
     * @return 受信するデータサイズ
     */
    public int getDataSize() {
        // 0 means the header has not been parsed, so MAX_VALUE is returned instead of the 7 bytes
        // an empty command part would give.
        if (this.commandSize == 0) {
            // コマンドサイズ未確定
            return Integer.MAX_VALUE;
        }

        return HEADER_SIZE + this.commandSize + FOOTER_SIZE;
    }
}
