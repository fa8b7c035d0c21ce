/*
 * Pointer event handling: it turns raw pointer start, move, end and cancel events into tap,
 * double-tap, drag and pinch callbacks on one Listener. Copies of each event go into a shared
 * history, and the IDs of pointers that are down are kept in the order they started. With two or
 * more pointers down, moves are pinches between the first two IDs. With one pointer, moves are
 * drags measured against the previous history entry. A gesture's history and flags are cleared
 * only when its last pointer ends or is cancelled, so the drag and pinch flags hold until every
 * finger lifts.
 */
package jp.co.fendavex.tankenmarusmart.view.util;

import appfront.event.PointerEvent;
import appfront.event.PointerEventBuilder;
import appfront.executor.Executor;
import appfront.math.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * タッチイベントの整流化ユーティリティクラス
 */
public class PointerUtil {

    /** 処理するか判断する距離の閾値（移動量） */
    private static final float PINCH_THINNING_DISTANCE = 50f;
    /**
     * Before the first drag is reported, a single-pointer move must be more than 10 away from the
     * previous history entry. After that, every move is reported.
     */
    private static final float DRAG_THINNING_DISTANCE = 10f;

    private Listener mListener;

    /**
     * The pinch flag is set when a second pointer goes down or a two-pointer move happens. It
     * blocks drags and taps until clearEvent.
     */
    private boolean mPinch;
    /**
     * The drag flag is set once the first drag passes the threshold. It removes the threshold for
     * later moves and blocks the tap when the pointer ends.
     */
    private boolean mDrag;
    /**
     * This is the distance between the first two pointers at the last reported pinch. 0 means no
     * baseline has been taken yet.
     */
    private float mLastPinchDistance;

    /**
     * Timestamp of the last pointerEnd that was treated as a tap. It is compared with the next tap
     * to find double taps.
     */
    private double mLastTapTime;
    /**
     * Read later by the delayed single-tap task. A double tap sets it so that the pending onTap is
     * skipped.
     */
    private boolean mDoubleTap;

    /**
     * Copies of every event since the gesture started, for all pointers in arrival order.
     */
    private List<PointerEvent> mPointerEventHistory;
    /**
     * Pointer IDs that are currently down, in the order they started. Only the first two are used
     * for a pinch.
     */
    private List<Integer> mPointerId;

    /**
     * コンストラクタ
     *
     * @param listener リスナ
     */
    public PointerUtil(Listener listener) {
        mListener = listener;
        mPointerId = new ArrayList<Integer>();
        mPointerEventHistory = new ArrayList<PointerEvent>();
    }

    /**
     * タッチ開始
     */
    public void pointerStart(PointerEvent event) {
        // 前回のタッチの履歴が残っていれば削除
        if (mPointerId.size() <= 0) {
            // No pointers are down, so any history left over from an earlier gesture is dropped
            // before the new one begins.
            clearEvent();
        }

        // ピンチイン・ピンチアウトのスケールをリセット(前回のlastの値が残ってるのでリセットしないといけない)
        if (1 <= mPointerId.size()) {
            // A pointer joins while another is already down. The pinch baseline is reset so the
            // first two-pointer move only records a distance.
            mLastPinchDistance = 0;
            mPinch = true;
        }

        // The history stores a copy made with PointerEventBuilder, not the caller's object.
        PointerEvent nowEvent = cloneEvent(event);

        // 履歴追加
        mPointerEventHistory.add(nowEvent);
        // The event and its ID are added together. This ensures getLastHistory finds an entry for
        // every listed ID.
        mPointerId.add(nowEvent.getPointerId());
    }

    /**
     * タッチ移動
     */
    public void pointerMove(PointerEvent event) {
        PointerEvent nowEvent = cloneEvent(event);

        // 履歴追加
        mPointerEventHistory.add(nowEvent);

        if (2 <= mPointerId.size()) {
            // ピンチイン or ピンチアウト
            int firstPointerId = mPointerId.get(0);
            // The newest history entry for each of the first two IDs is used. It is never null
            // here, because pointerStart added one.
            PointerEvent firstPointerEvent = getLastHistory(firstPointerId);

            int secondPointerId = mPointerId.get(1);
            PointerEvent secondPointerEvent = getLastHistory(secondPointerId);

            // 2点の中間のY位置
            float y = (firstPointerEvent.getLocationInWindowY() + secondPointerEvent.getLocationInWindowY())
                    / 2;

            // まずは2点の距離を計算
            float distance = getDistance(firstPointerEvent, secondPointerEvent);

            // Example: with a baseline of 200 and a distance of 260 now, the scale is 60, which is
            // over 50, so onPinch(60, y) is called and the baseline becomes 260. At 230, the scale
            // is −30, so nothing is reported and the baseline stays 260.
            if (mLastPinchDistance != 0) {
                float scale = distance - mLastPinchDistance;

                // ピンチの移動処理を間引く
                if (PINCH_THINNING_DISTANCE < Math.abs(scale)) {
                    mListener.onPinch(scale, y);
                    mLastPinchDistance = distance;
                }
            } else {
                // This is the first two-pointer move since the baseline reset, so it only stores
                // the distance.
                mLastPinchDistance = distance;
            }
            mPinch = true;
        } else {
            // ドラッグ処理
            if (!mPinch && 0 <= mPointerEventHistory.size() - 2) {
                // The event before this one in the history is used, so there must be at least two
                // entries.
                PointerEvent lastPointerEvent = mPointerEventHistory.get(mPointerEventHistory
                        .size() - 2);

                // ドラッグの移動距離を計算
                float distance = getDistance(lastPointerEvent, nowEvent);

                // ドラッグの移動処理を間引く
                if (mDrag) {
                    // 2回目以降のドラッグ
                    Point move = getRelativePoint(lastPointerEvent, nowEvent);
                    // While dragging, each move reports its offset from the previous entry, with
                    // no threshold.
                    mListener.onDrag(move.x(), move.y());
                } else if (DRAG_THINNING_DISTANCE < distance) {
                    // ドラッグ開始時の処理
                    Point move = getRelativePoint(lastPointerEvent, nowEvent);
                    // Example: going from (100,100) to (106,108) is about 10.0 away, which is not
                    // over 10, so no drag starts. Going to (106,109) is about 10.8 away, so
                    // onDrag(6, 9) is called.
                    mListener.onDrag(move.x(), move.y());
                    mDrag = true;
                }
            }
        }
    }

    /**
     * タッチ終了
     */
    public void pointerEnd(PointerEvent event) {
        // タップ処理
        if (!mDrag && !mPinch) {
            // ダブルタップ判定
            if (event.getTimestamp() < mLastTapTime + 0.2) {
                // A tap ending less than 0.2 timestamp units after the last tap is a double tap.
                // For example, a last tap at 5.00 and this one at 5.15 counts. Because
                // mLastTapTime is updated below, a third quick tap also counts.
                mDoubleTap = true;                                               // ダブルタップの判定
                mListener.onDoubleTap(event.getLocationInWindowY());            // ダブルタップ通知
            } else {
                // ダブルタップじゃない時
                mDoubleTap = false;                                              // ダブルタップの判定false
                // The single tap is put off by 0.2. If a double tap sets mDoubleTap before the
                // task runs, onTap is skipped.
                Executor.uiExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDoubleTap) {
                            mListener.onTap();
                        }
                    }
                }, 0.2);
            }

            // 時間の更新
            mLastTapTime = event.getTimestamp();
        }

        // The end event is recorded before its ID is removed. If this was the last pointer,
        // clearEvent then empties the history.
        PointerEvent nowEvent = cloneEvent(event);

        // 履歴追加
        mPointerEventHistory.add(nowEvent);

        // タップ終了したポインタIDを消す
        mPointerId.remove((Object) nowEvent.getPointerId());

        // すべてのタップが終了したら
        if (mPointerId.size() <= 0) {
            // The drag and pinch flags are reset only here, when the last pointer is gone. One
            // finger left after a pinch therefore cannot start a drag.
            clearEvent();
        }
    }

    /**
     * タッチキャンセル
     */
    public void pointerCancel(PointerEvent event) {
        // Cancel does the same bookkeeping as end but never reports a tap or double tap.
        PointerEvent nowEvent = cloneEvent(event);

        // 履歴追加
        mPointerEventHistory.add(nowEvent);

        // タップ終了したポインタIDを消す
        mPointerId.remove((Object) nowEvent.getPointerId());

        // すべてのタップが終了したとクリアする
        if (mPointerId.size() <= 0) {
            clearEvent();
        }
    }

    /**
     * 履歴と状態をクリアする
     *
     */
    private void clearEvent() {
        // The history, IDs, pinch baseline and both gesture flags are reset together, so the next
        // pointerStart starts with no state.
        mPointerEventHistory.clear();
        mPointerId.clear();
        mLastPinchDistance = 0;
        mDrag = false;
        mPinch = false;
    }

    /**
     * タッチのリストの中にある前回のタッチの位置を取得
     *
     * @param pointerId タッチID
     *
     * @return 該当するタッチIDの最後のイベント。無ければnull
     */
    private PointerEvent getLastHistory(int pointerId) {
        PointerEvent target;
        // The search runs from the end of the history, so the newest event for the ID is returned.
        for (int i = mPointerEventHistory.size() - 1; 0 <= i; i--) {
            target = mPointerEventHistory.get(i);
            if (target.getPointerId() == pointerId) {
                return target;
            }
        }

        return null;
    }

    private PointerEvent cloneEvent(PointerEvent event){
        PointerEvent pointerEvent = new PointerEventBuilder()
                // コピーするPointerEvent
                .buttons(event.getButtons())
                .doubleTapTimeout(event.getDoubleTapTimeout())
                .height(event.getHeight())
                .locationInWindow(event.getLocationInWindowX(), event.getLocationInWindowY())
                .modifier(event.getModifier())
                .movement(event.getMovementX(), event.getMovementY())
                .pointerId(event.getPointerId())
                .pointerType(event.getPointerType())
                .pressure(event.getPressure())
                .primary(event.isPrimary())
                .tiltX(event.getTiltX())
                .tiltY(event.getTiltY())
                .timestamp(event.getTimestamp())
                .type(event.getType())
                .width(event.getWidth())
                .window(event.getWindow()).build();

        return pointerEvent;
    }

    /**
     * 直前の位置からの移動でどれだけタッチ位置が移動したかを返す
     *
     * @param event1 直前のタッチ位置
     * @param event2 タッチ位置
     *
     * @return 直前のタッチ位置からの移動距離
     */
    private float getDistance(PointerEvent event1, PointerEvent event2){
        Point point = getRelativePoint(event1, event2);
        // This is the straight-line (Euclidean) length of the offset. For example, an offset of
        // (3,4) gives 5.
        double distance = Math.sqrt(point.x() * point.x() + point.y() * point.y());

        return (float) distance;
    }

    /**
     * 基準の位置からの相対位置を返す
     *
     * @param fulcrumEvent 基準のタッチ位置
     * @param event        タッチ位置
     *
     * @return 基準のタッチ位置からの移動位置
     */
    private Point getRelativePoint(PointerEvent fulcrumEvent, PointerEvent event) {
        // The offset is the later event minus the reference event, so a move right or down is
        // positive.
        float dx = event.getLocationInWindowX() - fulcrumEvent.getLocationInWindowX();
        float dy = event.getLocationInWindowY() - fulcrumEvent.getLocationInWindowY();

        Point ret = Point.create(dx, dy);
        return ret;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // リスナ
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public interface Listener {

        /**
         * タップ
         */
        void onTap();

        /**
         * ドラッグ処理
         *
         * @param x
         * @param y
         */
        void onDrag(float x, float y);

        /**
         * ピンチイン・ピンチアウト処理
         *
         * @param scaleHei
         * @param y
         */
        void onPinch(float scaleHei, float y);

        /**
         * ダブルタップ。Y位置
         * @param y
         */
        void onDoubleTap(float y);
    }

}
