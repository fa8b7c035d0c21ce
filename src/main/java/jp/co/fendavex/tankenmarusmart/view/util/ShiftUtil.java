/*
 * Echo display helper: it decides whether to draw the bottom line and finds an automatic depth
 * shift for the echo display. A single lazily created instance keeps the last bottom-line state,
 * the last shift and the time it was found. checkShift runs on each new message. It sets the
 * message's bottom-line flag from its first bytes and tells listeners when that flag changes. At
 * most once every 30000 ms, it picks the most common shift across the stored messages for the mode
 * and caches it. Otherwise it attaches the cached shift.
 */
package jp.co.fendavex.tankenmarusmart.view.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController;

/**
 * エコー表示のシフト量を自動で補正するためのユーティリティクラス
 */
public class ShiftUtil {

    /**
     * Time of the last recalculation, from currentTimeMillis. It starts at 0, so the first call
     * that meets the other conditions recalculates.
     */
    private long mLastShiftTime;
    /**
     * The shift is cached and attached to every message until the next recalculation.
     */
    private double mCurrentShift;

    private static ShiftUtil sInstance;

    /**
     * The state starts as true, so listeners hear about the first message whose result is false.
     */
    boolean mDrawBottom = true;

    private final List<BottomLineDispStateListener> mBottomLineDispStateListener = new ArrayList<BottomLineDispStateListener>();

    private ShiftUtil() {
        // 空
    }

    /**
     * The instance is created on first use and shared by every caller after that.
     */
    public static ShiftUtil getInstance(){
        if(sInstance == null){
           sInstance = new ShiftUtil();
        }
        return sInstance;
    }

    /**
     * シフト量の自動補正を行う
     *
     * @param mode 動作中のモード
     * @param info 受信した最新のデータ
     *
     */
    public void checkShift(FishFinderViewController.MODE mode, ScreenEchoMessageInfo info) {
        // The stored messages for this mode. A recalculation needs at least 50 of them.
        List<ScreenEchoMessageInfo> list = DataManager.getInstance().getEchoMessage(mode, 50);

        boolean flagKissui = false;

        byte[] lastecho = info.getEchoInfo();
        boolean lastDrawBottom = false;
        // 先頭付近で0x03が連続しているかを判定
        if ((lastecho[1] == 0x03 && (lastecho[0] == 0x03 || lastecho[2] == 0x03)) ||
                (lastecho[2] == 0x03 && (lastecho[1] == 0x03 || lastecho[3] == 0x03))) {
            // Example: bytes [x, 3, 3, …] or [x, x, 3, 3] count as two adjacent 0x03 values. The
            // test reads bytes 0 to 3, so the echo needs at least four bytes.
            lastDrawBottom = true;
        }
        else {
            // 先頭2個の合計が0の場合、先頭10個がすべて0x03かどうかをチェック
            int echosum = 0;
            int i;
            // i is 2 when this loop ends, and the check below depends on that.
            for (i = 0; i < 2; i++) {
                echosum += lastecho[i];
            }
            if (echosum == 0) {
                flagKissui = true;
                // The bound i + 8 equals 10, so bytes 0 to 9 are read.
                for (int j = 0; j < i + 8; j++) {
                    if (lastecho[j] != 0x03) {
                        flagKissui = false;
                        break;
                    }
                }
                if (flagKissui == true) {
                    lastDrawBottom = true;
                }
            }
        }
        // Listeners are told only when the state differs from the previous message's state.
        if (mDrawBottom != lastDrawBottom) {
            for (BottomLineDispStateListener target : mBottomLineDispStateListener) {
                target.onChangeState(lastDrawBottom);
            }
        }
        mDrawBottom = lastDrawBottom;
        info.setDrawBottom(mDrawBottom);

        // A recalculation needs flagKissui to be false, at least 50 messages, and more than 30000
        // ms since the last recalculation.
        if (!flagKissui && list.size() >= 50 && mLastShiftTime + 30000 < System.currentTimeMillis()) {

            // 前回からの経過時間がある一定の時間を超えていれば処理する
            mLastShiftTime = System.currentTimeMillis();

            // The list object is locked during the scan, so other code that synchronizes on the
            // same list waits.
            synchronized (list){

                // それぞれのエコーデータから最適と思われる補正値を得る
                double shift[] = new double[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    ScreenEchoMessageInfo target = list.get(i);
                    // -1 marks a message with no contrast found. It stays -1 if every difference
                    // is 0, and the count below skips it.
                    shift[i] = -1;
                    int maxSpan = 0;
                    // j steps down by 1 metre from the message depth toward 0. A fractional depth
                    // such as 12.5 gives 12.5, 11.5, … 0.5.
                    for (double j = target.getDepth(); 0 <= j; j--) {
                        // The latest message's dot length divided by 10.0 is used for every
                        // message. Example: a dot length of 20 gives 2.0 per dot, so j = 6 maps to
                        // dot 3.
                        int dotDepth = LengthUtil.convertMetreToDot(j, info.getEcho().getPerDotLength() / 10.0);

                        int totalUp = 0;
                        int totalDown = 0;

                        byte[] echo = target.getEchoInfo();
                        // Up to four bytes above the dot and twelve from the dot down are summed.
                        // Indices outside the array are skipped.
                        for (int k = -4; k < 0; k++) {
                            if (0 <= dotDepth + k && dotDepth + k < echo.length) {
                                totalUp += echo[dotDepth + k];
                            }
                        }
                        for (int k = 0; k < 12; k++) {
                            if (0 <= dotDepth + k && dotDepth + k < echo.length) {
                                totalDown += echo[dotDepth + k];
                            }
                        }

                        if (maxSpan < Math.abs(totalDown - totalUp)) {
                            maxSpan = Math.abs(totalDown - totalUp);
                            // A strictly larger contrast is needed to replace the current best.
                            // Because j falls, ties keep the deeper j. The shift is the depth
                            // minus that j, in metres.
                            shift[i] = target.getDepth() - j;
                        }
                    }
                }

                // 得られた補正値の集計
                Map<Double, Integer> count = new HashMap<Double, Integer>();
                for (int i = 0; i < shift.length; i++) {
                    if (shift[i] != -1) {
                        int shiftCount = 0;
                        if (count.get(shift[i]) != null) {
                            shiftCount = count.get(shift[i]);
                        }

                        count.put(shift[i], shiftCount + 1);
                    }
                }

                // 一番多い補正値を採用する

                double currentShift = 0;
                int now = 0;
                Iterator<Map.Entry<Double, Integer>> ite = count.entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry<Double, Integer> entry = ite.next();
                    // The shift seen most often wins. For equal counts, whichever entry the
                    // HashMap iterates first wins.
                    if (now < entry.getValue()) {
                        now = entry.getValue();
                        currentShift = entry.getKey();
                    }
                }

                // 先頭付近で0x03が連続するデータが多ければ補正しない
                int nonFishCount = 0;
                for (int i = 0; i < list.size(); i++) {
                    ScreenEchoMessageInfo target = list.get(i);

                    boolean nonFishFlag = false;
                    // A message is counted if two adjacent 0x03 values appear in bytes 0 to 3, or
                    // if byte 3 alone is 0x03. For example, [1,3,3,0] stops at index 2, and
                    // [3,0,0,3] ends with the flag set.
                    for (int j = 0; j < 4; j++) {
                        if (target.getEchoInfo()[j] == 0x03) {
                            if (nonFishFlag) {
                                break;
                            } else {
                                nonFishFlag = true;
                            }
                        } else {
                            nonFishFlag = false;
                        }
                    }

                    if (nonFishFlag) {
                        nonFishCount++;
                    }
                }
                // If 15 or more stored messages are counted, the shift falls back to 0.
                if (15 <= nonFishCount) {
                    currentShift = 0;
                }

                mCurrentShift = currentShift;
                info.setCalcShift(mCurrentShift);

                // Returning here skips the line below, because the new shift has already been
                // attached.
                return;
            }
        }
        // With no recalculation, the message gets the cached shift. This is 0 until one succeeds.
        info.setCalcShift(mCurrentShift);
    }

    public boolean isDrawBottom(){
        return mDrawBottom;
    }

    public void addBottomLineDispStateListener(BottomLineDispStateListener listener) {
        // Adding the same listener twice registers it only once, because contains checks with
        // equals.
        if (!mBottomLineDispStateListener.contains(listener)) {
            mBottomLineDispStateListener.add(listener);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // インターフェイス：BottomLineDispStateListener
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public interface BottomLineDispStateListener {
        /**
         * Receives the new bottom-line state, only when it changes.
         */
        void onChangeState(boolean drawState);
    }

}
