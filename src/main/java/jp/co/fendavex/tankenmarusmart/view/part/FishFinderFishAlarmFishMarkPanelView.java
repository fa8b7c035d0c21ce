/*
 * Detects fish in each echo column and raises the fish alarm. checkFishAlarm scans echo bytes
 * between a start and an end dot index for runs at or above a sensitivity threshold. It links each
 * run to any overlapping run kept from the previous call and adds up their sample counts; once a
 * chain reaches 10 it reports that depth. When any depth is reported it vibrates, sounds and
 * adjusts brightness according to the preferences. Kept runs live in mFishSchoolList and are
 * dropped whenever the shift or scale changes. Marks are added through the inherited addFishMark
 * and repositioned in updateAll, and product type 2 gets no marks.
 */
package jp.co.fendavex.tankenmarusmart.view.part;

import appfront.graphics.Image;
import appfront.math.Rect;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendavex.tankenmarusmart.command.data.EchoNotifyCommand;
import jp.co.fendavex.tankenmarusmart.util.BrightnessUtil;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.SoundManager;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.util.LengthUtil;

/**
 * 魚アラーム魚マークパネルビュー
 */
public class FishFinderFishAlarmFishMarkPanelView extends FishFinderAccuFishFishMarkPanelView {

    /** 魚報知対象リスト */
    private List<FishSchoolInfo> mFishSchoolList = new ArrayList<FishSchoolInfo>();
    /** 現在シフト */
    private double mCurrentShift = -1;
    /** 現在スケール */
    private double mCurrentScale = -1;

    /**
     * コンストラクタ
     */
    public FishFinderFishAlarmFishMarkPanelView(Rect frame) {
        super(frame);
    }

    /**
     * 表示再設定処理
     * @param entry 設定更新パラメータ
     */
    @Override
    public void update(ScreenEchoMessageInfo entry) {
        // Product type 2 shows no marks; for every other type the entry is passed to the inherited
        // moveFishMark.
        if (entry.getEcho().getProductType() != 2) {
            // 魚アラームの場合は表示無し
            // アキュ魚の処理呼び出し
            this.moveFishMark(entry);
        }
    }

    /**
     * すべての再設定処理
     * @param entry 設定更新パラメータ
     */
    @Override
    public void updateAll(ScreenEchoMessageInfo entry) {
        // A null entry is ignored.
        if (entry != null) {
            if (entry.getEcho().getProductType() != 2) {
                // 魚アラームの場合は表示無し
                // 表示中の魚マークを移動する
                List<FishFinderAccuFishFishMarkPanelView.FishMarkView> viewList = this.getAllView();
                // Each mark's visibility follows the fish mark preference. The mark is then
                // recentred, keeping its horizontal centre and taking its vertical centre from its
                // stored fish depth, converted with the new scale and view height.
                for (FishFinderAccuFishFishMarkPanelView.FishMarkView target : viewList) {
                    // 表示チェック
                    if (!PreferencesManager.getInstance().getOsakanaMarkSetting()) {
                        // 非表示設定の場合
                        target.setHidden(true);
                    } else {
                        // 表示設定の場合
                        target.setHidden(false);
                    }

                    float positionX = target.getFrame().x() + target.getFrame().width() / 2.0f;
                    float positionY = (float) LengthUtil.convertMetreToPixel(entry.getScale(), target.getFishInfo().getDepth(), this.getFrame().height());
                    target.setCenter(positionX, positionY);
                }
            }
        }
    }

    /**
     * 魚アラーム処理
     * @param entry データ
     * @return 魚報知する深度リスト
     */
    public List<Double> checkFishAlarm(ScreenEchoMessageInfo entry) {
        List<Double> ret = new ArrayList<Double>();

        double shift = entry.getShift();
        double scale = entry.getScale();
        // A negative stored shift or scale marks the first call. On that call, or whenever shift
        // or scale differs from the last one, the kept runs are dropped, since their dot indices
        // are relative to the old range.
        if (this.mCurrentShift < 0 || this.mCurrentScale < 0) {
            // 現在のシフトが無い場合
            this.mCurrentShift = shift;
            this.mCurrentScale = scale;
            this.mFishSchoolList.clear();

        } else if (shift != this.mCurrentShift || scale != this.mCurrentScale) {
            // 前回と設定が異なる場合
            this.mCurrentShift = shift;
            this.mCurrentScale = scale;
            this.mFishSchoolList.clear();
        }

        // アラーム情報
        if (entry.getDrawBottm() && (PreferencesManager.getInstance().getFishAlarmSetting() || PreferencesManager.getInstance().getFishVibeSetting())) {
            // 処理対象
            double depth = entry.getDepth();
            // Scanning happens only when bottom drawing is on, the fish alarm or vibration
            // preference is set, and the depth is non-zero. Otherwise an empty list is returned
            // and the kept runs stay unchanged.
            if (depth != 0.0) {
                // 有効な深度
                // エコー情報
                byte[] echoInfo = entry.getEchoInfo();
                EchoNotifyCommand echo = entry.getEcho();
                // Below, perDotLength divided by ten gives metres per echo sample, used to turn
                // depths into dot indices and back.
                byte productType = echo.getProductType();
                // 1ドットあたりのメートル
                double mPerDot = echo.getPerDotLength() / 10.0;

                // 有効範囲算出
                // 開始深度位置
                int startDepth = 0;
                // Product types 1 and 2 start at the dot for 6.1 m minus the shift, but never
                // above dot 50, so echoes near the surface are ignored.
                if (productType == 1 || productType == 2) {
                    // アラーム対象
                    // 画面表示深度取得
                    // 6.1m未満は無視
                    double startScanDepth = 6.1 - shift;
                    int scanStartX = LengthUtil.convertMetreToDot(startScanDepth, mPerDot);
                    startDepth = Math.max(scanStartX, 50);
                } else {
                    // 非アラーム対象
                    // パターンを測定
                    int endCount = 0;
                    // Other types start just after the first run of 10 consecutive zero bytes from
                    // the top: zeros at 0..9 give a start of 10. With no such run the start equals
                    // the array length, so nothing is scanned.
                    for (int i = 0; i < echoInfo.length; i++) {
                        startDepth = i + 1;
                        if (echoInfo[i] == 0x00) {
                            endCount++;
                        } else {
                            endCount = 0;
                        }
                        if (10 <= endCount) {
                            break;
                        }
                    }
                }

                // 終了深度位置
                int endDepth = Math.min(echoInfo.length, LengthUtil.convertMetreToDot(depth - shift, mPerDot));
                // The end is the bottom depth's dot index, capped at the array length. Below 10
                // dots no scan happens, and types 1 and 2 stop 10 dots above the bottom.
                if (endDepth < 10) {
                    // 10ドット未満の場合は探索しない
                    endDepth = 0;

                } else if (productType == 1 || productType == 2) {
                    // アラーム対象
                    // 10ドット手前から抽出
                    endDepth -= 10;
                } else {
                    // 非アラーム対象
                    // パターンを測定
                    int endCount = 0;
                    // Other types search upward from the end for 10 consecutive zeros and stop one
                    // dot above that run: zeros at 191..200 from an end of 200 give 190. Without
                    // such a run the loop finishes with an end of 0, so nothing is scanned.
                    for (int i = Math.min(endDepth, echoInfo.length - 1); 0 < i; i--) {
                        endDepth = i - 1;
                        if (echoInfo[i] == 0x00) {
                            endCount++;
                        } else {
                            endCount = 0;
                        }
                        if (10 <= endCount) {
                            break;
                        }
                    }
                }

                // しきい値
                byte threshold = 0x00;
                // A higher sensitivity setting lowers the threshold. Product type 1 uses 3, 2 or 1
                // for settings 0, 1 and 2, and other types use 13, 8 or 6; any other setting falls
                // back to the setting-1 value.
                if (productType == 1) {
                    // 設定値取得
                    switch (PreferencesManager.getInstance().getFishAlarmSensitivitySetting()) {
                        case 0:
                            threshold = 0x03;
                            break;
                        case 2:
                            threshold = 0x01;
                            break;
                        case 1:
                        default:
                            threshold = 0x02;
                            break;
                    }
                } else {
                    // 設定値取得
                    switch (PreferencesManager.getInstance().getFishAlarmSensitivitySetting()) {
                        case 0:
                            threshold = 0x0D;
                            break;
                        case 2:
                            threshold = 0x06;
                            break;
                        case 1:
                        default:
                            threshold = 0x08;
                            break;
                    }
                }

                // 蓄積中リスト
                List<FishSchoolInfo> addList = new ArrayList<FishSchoolInfo>();
                // 魚幅描画位置
                int startPosition = -1;
                // startPosition and endPosition bound the current run and are -1 when no run is
                // open; endCount counts down a quiet gap after each run.
                int endPosition = -1;
                int endCount = 0;
                // After a run closes, 10 consecutive zero samples must follow before a new run can
                // start, because any non-zero sample resets the countdown to 10. For example, a
                // run at 100..104 closed by a low sample at 105, followed by zeros at 106..115,
                // allows detection again from 116.
                for (int x = startDepth; x < endDepth; x++) {
                    byte tempValue = echoInfo[x];
                    if (0 < endCount) {
                        // 終端チェック中
                        if (tempValue == 0x00) {
                            // 検出なし
                            endCount--;
                        } else {
                            // 検出あり
                            endCount = 10;
                        }

                    } else {
                        // その他
                        boolean update = false;
                        if (threshold <= tempValue) {
                            // しきい値を超えている対象
                            if (startPosition == -1) {
                                // 新規開始位置
                                startPosition = x;
                            }
                            // A run still open at the last scanned dot is closed there, so it is
                            // not lost.
                            if (x == endDepth - 1) {
                                // 最後の位置
                                endPosition = x;
                                update = true;
                            }

                        } else {
                            // しきい値を超えてない
                            if (startPosition != -1) {
                                // 前回の更新処理
                                endPosition = x - 1;
                                update = true;
                            }
                        }

                        // A closed run becomes a new school whose count is its length, and it is
                        // compared with the schools kept from the previous call.
                        if (update) {
                            // 更新対象の場合
                            FishSchoolInfo schoolInfo = new FishSchoolInfo(startPosition, endPosition);

                            // 対象の魚群検索
                            List<FishSchoolInfo> hitList = new ArrayList<FishSchoolInfo>();
                            // checkRange treats both ranges as inclusive, so a run sharing a
                            // single dot with a kept school counts as overlapping.
                            for (FishSchoolInfo target : this.mFishSchoolList) {
                                // 領域に重複しているかチェック
                                if (target.checkRange(startPosition, endPosition)) {
                                    // 魚群が重複している
                                    hitList.add(target);
                                }
                            }

                            // Example: a kept school with count 6 at 100..104 and a new run at
                            // 102..106 overlap, so the new school starts at 5 + 6 = 11 and is
                            // reported below.
                            if (hitList.size() > 0) {
                                // 重複している魚影が存在
                                for (FishSchoolInfo target : hitList) {
                                    // A kept school not yet claimed in this scan gets the new
                                    // school as its parent and passes on its count, and the new
                                    // school is added to addList once per such school. A school
                                    // already claimed instead adds this run's range and length to
                                    // its parent. If every hit was already claimed, the new school
                                    // itself is not kept.
                                    if (!target.hasParent()) {
                                        // 未設定の場合
                                        target.setParent(schoolInfo);
                                        // 値追加
                                        schoolInfo.addCount(target.getCount());
                                        addList.add(schoolInfo);

                                    } else {
                                        // 設定済みの場合⇒範囲追加
                                        target.getParent().addRange(startPosition, endPosition);
                                    }
                                }
                            } else {
                                // 範囲を持っている魚影無し⇒そのまま追加
                                addList.add(schoolInfo);
                            }

                            // Closing a run clears the run bounds and starts the 10-zero gap.
                            endCount = 10;
                            startPosition = -1;
                            endPosition = -1;
                        }
                    }
                }

                // 判定
                this.mFishSchoolList.clear();
                // Only schools found in this column are kept, so a school missing for one call
                // loses its accumulated count.
                this.mFishSchoolList.addAll(addList);
                if (this.mFishSchoolList.size() > 0) {
                    // 判定対象が存在
                    for (FishSchoolInfo target : this.mFishSchoolList) {
                        // Reaching 10 reports the school and resets its count to 0, so a
                        // continuing school must build up 10 again before it is reported again.
                        if (10 <= target.getCount()) {
                            // 閾値更新
                            target.clearCount();
                            // 閾値を超えているので深度を報知対象に登録
                            double fishDepth = target.getTopRange() * (entry.getEcho().getPerDotLength() / 10.0) + entry.getShift();
                            // The depth comes from the first range's start dot. With perDotLength
                            // 1 (0.1 m per dot), start 102 and shift 0, it is 10.2 m; depths at or
                            // below the bottom are not reported.
                            if (fishDepth < entry.getDepth()) {
                                // 魚位置が海底より上
                                ret.add(fishDepth);
                            }
                        }
                    }
                }

                if (ret.size() > 0) {
                    // The alarm fires once per call, however many depths were reported.
                    this.alarm();
                }
            }
        }

        return ret;
    }

    /**
     * 魚マーク表示処理
     * @param entry 前回パラメータ
     * @param depth 魚深度
     */
    public void updateFishAlarm(ScreenEchoMessageInfo entry, double depth) {
        // Product type 2 gets no mark. For other types a new mark at the given depth is added
        // through the inherited addFishMark and hidden or shown according to the fish mark
        // preference; brightness is adjusted only when the mark is shown.
        if (entry.getEcho().getProductType() != 2) {
            FishInfo fishInfo = new FishInfo(false, -1, depth);
            // マークを表示
            FishMarkView ret = this.addFishMark(fishInfo, entry);
            if (!PreferencesManager.getInstance().getOsakanaMarkSetting()) {
                // 非表示設定の場合
                ret.setHidden(true);
            } else {
                // 表示設定の場合
                ret.setHidden(false);

                // 輝度調整
                BrightnessUtil.setBrightness();
            }
        }
    }

    /**
     * キャプチャ取得
     *
     * @return 画像
     */
    @Override
    public Image snapshot() {
        // 画像取得
        return super.snapshot();
    }

    /**
     * 報知処理
     */
    private void alarm() {
        // Vibration and sound each follow their own preference, while brightness is adjusted on
        // every call.
        if (PreferencesManager.getInstance().getFishVibeSetting()) {
            // バイブレータ処理
            SoundManager.getInstance().vibrate();
        }
        if (PreferencesManager.getInstance().getFishAlarmSetting()) {
            // アラーム処理
            SoundManager.getInstance().ringAlarmSound();
        }

        // 輝度調整
        BrightnessUtil.setBrightness();
    }

    /**
     * 魚幅情報クラス
     */
    private class FishSchoolInfo {
        /**
         * The number of above-threshold dots gathered for this school, including counts passed on
         * from the schools it continued.
         */
        private int mCount;
        /**
         * Inclusive dot ranges. The first is the one given to the constructor, and its start gives
         * the reported depth.
         */
        private List<Range> mRange;

        /**
         * The school from the next scan that continued this one; it is set at most once, because
         * only unclaimed schools get a parent.
         */
        private FishSchoolInfo mParent;

        /**
         * コンストラクタ
         * @param start 開始位置
         * @param end 終了位置
         */
        public FishSchoolInfo(int start, int end) {
            // 初期値設定
            this.mCount = end - start + 1;
            // The count starts as end - start + 1, so a run at 100..104 starts at 5.
            this.mRange = new ArrayList<Range>();
            this.mRange.add(new Range(start, end));
        }

        /**
         * カウント取得
         * @return カウント
         */
        public int getCount() {
            return this.mCount;
        }

        /**
         * カウント追加
         * @param add 追加カウント
         */
        public void addCount(int add) {
            this.mCount += add;
        }

        /**
         * カウントクリア
         */
        public void clearCount() {
            this.mCount = 0;
        }

        /**
         * 親設定
         * @param parent 親
         */
        public void setParent(FishSchoolInfo parent) {
            this.mParent = parent;
        }

        /**
         * 範囲追加
         * @param start 開始位置
         * @param end 終了位置
         */
        public void addRange(int start, int end) {
            // Adding a range also adds its length to the count, so ranges and count grow together.
            this.addCount(end - start + 1);
            this.mRange.add(new Range(start, end));
        }

        /**
         * 幅最上位置取得
         * @return 最上位置
         */
        public int getTopRange() {
            return this.mRange.get(0).getStart();
        }

        /**
         * 親存在チェック
         * @return true：親あり false：親なし
         */
        public boolean hasParent() {
            return this.mParent != null;
        }

        /**
         * 親取得
         * @return 親
         */
        public FishSchoolInfo getParent() {
            return this.mParent;
        }

        /**
         * 対象の幅内の値を持っているかチェック
         * @param start 開始位置
         * @param end 終了位置
         * @return true：対象 false：対象なし
         */
        public boolean checkRange(int start, int end) {
            // Tests each dot of the query against each range, inclusive at both ends: a range
            // 100..104 and a query 104..110 match at 104.
            for (Range target : this.mRange) {
                for (int i = start; i <= end; i++) {
                    if (target.getStart() <= i && i <= target.getEnd()) {
                        // 重複している場合
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * 幅範囲クラス
         */
        private class Range {
            /**
             * Inclusive start and end dot indices of one run.
             */
            private int mStart;
            private int mEnd;

            /**
             * コンストラクタ
             * @param start 開始位置
             * @param end 終了位置
             */
            public Range(int start, int end) {
                this.mStart = start;
                this.mEnd = end;
            }

            /**
             * 開始位置取得
             * @return 開始位置
             */
            public int getStart() {
                return this.mStart;
            }

            /**
             * 終了位置
             * @return 終了位置
             */
            public int getEnd() {
                return this.mEnd;
            }
        }
    }
}
