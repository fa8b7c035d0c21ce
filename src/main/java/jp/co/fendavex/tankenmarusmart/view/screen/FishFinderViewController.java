/*
 * Runs the main live fish finder screen. It stacks panel views over an echo area, takes echo
 * messages from DataManager and redraws the panels on the UI executor as each message arrives.
 * Messages go from the receive callback through mUpdateTask into update(), which compares the new
 * echo's scale, shift and dot count with the last one drawn to choose a full or an incremental
 * redraw. viewWillAppear registers observers, arms a 20-second echo timeout and connects;
 * viewWillDisappear disconnects and finish() unregisters. Recording, snapshot, camera, counter,
 * gesture and SSID handling share the flags mRecordFlag, mConnectedSSIDChange, mUnitError and
 * mBackground, and subclasses adjust behaviour through the overridable mode, path and isShow
 * hooks.
 */
package jp.co.fendavex.tankenmarusmart.view.screen;

import appfront.application.ApplicationStateNotification;
import appfront.application.ApplicationStateObserver;
import appfront.event.KeyEvent;
import appfront.event.NotificationCenter;
import appfront.event.ObserverRegistration;
import appfront.executor.Executor;
import appfront.executor.Priority;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.net.NetworkInformation;
import appfront.net.Reachability;
import appfront.net.ReachabilityNotification;
import appfront.net.ReachabilityObserver;
import appfront.net.ReachabilityStatus;
import appfront.ui.Responder;
import appfront.ui.View;
import appfront.ui.Window;
import appfront.ui.imagepicker.ImagePickerController;
import appfront.ui.imagepicker.ImagePickerControllerCameraDevice;
import appfront.ui.imagepicker.ImagePickerControllerMediaType;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.BackingStoreException;

import jp.co.fendavex.tankenmarusmart.util.LOG;
import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.view.base.BaseHeaderViewController;
import jp.co.fendavex.tankenmarusmart.view.base.BaseViewController;
import jp.co.fendavex.tankenmarusmart.view.dialog.CameraDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.CameraErrorDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.ChangeNetworkDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.CounterClearDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.SettingsDialog;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.manager.FileManager;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderAccuFishFishMarkPanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderBottomLinePanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderDepthPanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderDepthScalePanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderEchoImagePanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderFishAlarmFishMarkPanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderMenuPanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderMessagePanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderStatusPanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderTideGraphPanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderTimeMarkPanelView;
import jp.co.fendavex.tankenmarusmart.view.part.FishFinderTouchPanelView;
import jp.co.fendavex.tankenmarusmart.view.util.PointerUtil;
import jp.co.fendavex.tankenmarusmart.view.util.ShiftUtil;

/**
 * 魚探表示メインScreenのコントローラ<br>
 */
public class FishFinderViewController extends BaseHeaderViewController {
    /** エコーメッセージ受信タイムアウト */
    private static final double FISHFINDER_MESSAGE_TIMEOUT = 20.0;
    /** 録画最大時間（3600=60分） */
    private static final double RECODE_TIMEUP = 3600;

    /** 画面の背景色 */
    public enum BACKGROUND_COLOR {
        /** 白色 */
        WHITE(Color.create(0.93333334f, 0.93333334f, 0.93333334f)),
        /** 青色 */
        BLUE(Color.create(0, 0, 1)),
        /** 黒色 */
        BLACK(Color.create(0, 0, 0)),
        /** 不明 */
        UNKNOWN(Color.TRANSPARENT);
        /**
         * Colour each panel and the spacer are painted with; UNKNOWN carries a transparent colour.
         */
        private final Color mColor;

        private BACKGROUND_COLOR(Color color) {
            mColor = color;
        }

        public Color getColor() {
            return mColor;
        }
    }

    /** 魚探Screenのモード */
    public enum MODE {
        /** 魚探Screenの各パラメータモード */
        FISH_FINDER,
        /** 魚探Screenのデモモード */
        DEMO,
        /** 魚探Screenの再生モード */
        PLAY,
        /** 魚探Screenの録画モード */
        RECORD
    }

    /** Wi-Fi接続変更FLAG */
    private boolean mConnectedSSIDChange;
    /** プロダクトタイプ */
    private byte mProductType;
    /** 録画FLAG */
    private boolean mRecordFlag;
    /** バックグラウンド FLAG */
    private boolean mBackground;
    /** エコーユニット異常FLAG */
    private boolean mUnitError;
    /** 最後に描画したエコー情報 */
    private ScreenEchoMessageInfo mLastDrawEchoInfo;
    
    /** エコー画像View */
    private FishFinderEchoImagePanelView mEchoImagePanelView;
    /** 魚数字View */
    private FishFinderAccuFishFishMarkPanelView mAccuFishFishMarkPanelView;
    /** ボトムラインView */
    private FishFinderBottomLinePanelView mBottomLinePanelView;
    /** 水深View */
    private FishFinderDepthPanelView mDepthPanelView;
    /** 水深目盛り・魚マークView */
    private FishFinderDepthScalePanelView mDepthScalePanelView;
    /** 時刻・深度目盛りView */
    private FishFinderTimeMarkPanelView mTimeMarkPanelView;
    /** ステータスView */
    private FishFinderStatusPanelView mStatusPanelView;
    /** メッセージView */
    private FishFinderMessagePanelView mMessagePanelView;
    /** メニューView */
    private FishFinderMenuPanelView mMenuPanelView;
    /** 魚アラームマークView */
    private FishFinderFishAlarmFishMarkPanelView mFishAlarmFishMarkPanelView;
    /** スペースView */
    private View mSpaceView;
    /** タッチエリアView */
    private FishFinderTouchPanelView mTouchAreaView;
    /** 潮時View */
    private FishFinderTideGraphPanelView mTideGraphPanelView;
    
    /** 画像保存アニメーションView */
    private View mSaveImageAnimView;

    /** アプリ状態監視の登録 */
    private ObserverRegistration mApplicationStateObserverRegistration;
    /** Wi-Fi接続状態監視の登録 */
    private ObserverRegistration mWifiObserverRegistration;
    /** Wi-Fi接続状態を監視 */
    private Reachability mWifiReachability;

    /** エコーメッセージタイムアウトのタイムタスク */
    private Runnable mEchoMessageTimeoutTask = new Runnable() {
        // This task is re-armed on every received message, so it runs only after
        // FISHFINDER_MESSAGE_TIMEOUT seconds (20) pass with no message. It stays silent after
        // playback has finished, in demo mode, and while an SSID change is pending, because the
        // change-network dialog handles that case.
        @Override
        public void run() {
            // 再生モード中かつ再生終了した場合はメッセージを表示しない。
            // またデモモード中はメッセージを表示しない。
            if ((getMode() == MODE.PLAY && DataManager.getInstance().isFinishLocalFile())
                    || getMode() == MODE.DEMO || mConnectedSSIDChange) {
                return;
            }

            // A null listener means the network error stays shown until something else replaces
            // it, such as checkSSID finding a matching network again.
            mMessagePanelView.update(ResourceManager.STRING.FISHFINDER_NETWORK_ERROR_MESSAGE, null);
        }
    };
    /** 録画終了のタイムタスク */
    private Runnable mRecordTimeupTask = new Runnable() {
        @Override
        public void run() {
            // startRecord schedules this task RECODE_TIMEUP seconds (3600, so 60 minutes) after
            // recording starts. The flag check makes a run that comes after recording has already
            // stopped do nothing.
            if (mRecordFlag) {
                endRecord();
            }
        }
    };
    /** Fish Alarmのチェックタイムタスク */
    private Runnable mFishAlarmUnvisibleTask = new Runnable() {
        @Override
        public void run() {
            // checkFishAlarm cancels and reschedules this task each time it runs, so it only
            // reaches checkFishMark once no alarm check has happened for 1.5 seconds.
            mDepthScalePanelView.checkFishMark();
        }
    };
    /** 背景色変更のタイムタスク */
    private Runnable mChangeBackgroundTask = new Runnable() {
        @Override
        public void run() {
            int bgcolorSetting = PreferencesManager.getInstance().getBGColorSetting();
            BACKGROUND_COLOR bgColor;
            // Maps the stored setting 0, 1 and 2 to WHITE, BLUE and BLACK, and any other value to
            // UNKNOWN. updateDisplayInternal and saveSnapshot repeat the same mapping, so a new
            // colour must be added to all three switches.
            switch (bgcolorSetting) {
            case 0:
                bgColor = BACKGROUND_COLOR.WHITE;
                break;
            case 1:
                bgColor = BACKGROUND_COLOR.BLUE;
                break;
            case 2:
                bgColor = BACKGROUND_COLOR.BLACK;
                break;
            default:
                bgColor = BACKGROUND_COLOR.UNKNOWN;
            }

            List<ScreenEchoMessageInfo> list = DataManager.getInstance().getAllEchoMessage(getMode());
            // The echo image and the time marks both repaint from the whole stored echo list.
            // update() locks the same list object while it redraws, so a colour change and a
            // message redraw do not interleave their use of it.
            synchronized (list) {
                mEchoImagePanelView.setBackgroundColor(bgColor, list);
                mAccuFishFishMarkPanelView.setBackgroundColor(bgColor);
                mBottomLinePanelView.setBackgroundColor(bgColor);
                mDepthPanelView.setBackgroundColor(bgColor);
                mDepthScalePanelView.setBackgroundColor(bgColor);
                mTimeMarkPanelView.setBackgroundColor(bgColor, list);
                mSpaceView.setBackgroundColor(bgColor.getColor());
                mMessagePanelView.setBackgroundColor(bgColor);
            }
        }
    };
    /** 表示エコー情報更新のタイムタスク */
    private Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            // Catching RuntimeException drops only the current message. mLastDrawEchoInfo may
            // already be updated, and the next message is drawn normally.
            try {
                update();
            } catch (RuntimeException re) {
                // 不正データが紛れ込んでいる場合は処理しない
                LOG.e("maybe broken data", re);
            }
        }
    };
    
    /** 設定変更リスナ */
    private SettingsDialog.SettingChangeListener mSettingChangeListener = new SettingsDialog.SettingChangeListener() {
        @Override
        public void onChangeScrollSpeed() {
            // A scroll speed change only passes the preferences on to DataManager; no panel is
            // redrawn here.
            DataManager.getInstance().setPreferences();
        }

        @Override
        public void onChangeBottomLine() {
            // The redraw is posted to the UI executor instead of being done in the callback, as
            // every handler here that touches a view does.
            Executor.uiExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    mBottomLinePanelView.updateAll();
                }
            });
        }

        @Override
        public void onChangeBackgroundColor() {
            // Cancelling before rescheduling debounces the repaint: several colour changes within
            // 0.2 seconds trigger one run of mChangeBackgroundTask.
            Executor.uiExecutor().cancelExecution(mChangeBackgroundTask, true);
            Executor.uiExecutor().execute(mChangeBackgroundTask, 0.2);
        }

        // Brightness and eco changes need no work on this screen.
        @Override
        public void onChangeBrightness() {
        }

        @Override
        public void onChangeEco() {
        }

        @Override
        public void onChangeAccuFish() {
            Executor.uiExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Uses the newest echo for the current mode, so the AccuFish overlay is
                    // rebuilt with the latest data under the new setting.
                    ScreenEchoMessageInfo info = DataManager.getInstance().getNewEchoMessage(getMode());
                    mAccuFishFishMarkPanelView.updateAll(info);
                }
            });
        }

        @Override
        public void onChangeFishAlarm() {
            Executor.uiExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ScreenEchoMessageInfo info = DataManager.getInstance().getNewEchoMessage(getMode());
                    mFishAlarmFishMarkPanelView.updateAll(info);
                }
            });
        }

        @Override
        public void onChangeBottomType() {
            Executor.uiExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ScreenEchoMessageInfo info = DataManager.getInstance().getNewEchoMessage(getMode());
                    mStatusPanelView.update(info);
                }
            });
        }

        @Override
        public void onClearCounter() {
            Executor.uiExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The counter has been cleared in preferences by the dialog, so it is read
                    // back from there and both the status panel and the menu show the new value.
                    int count = PreferencesManager.getInstance().getCounter();
                    mStatusPanelView.setCounter(count);
                    mMenuPanelView.updateCounter();
                }
            });
        }
    };
    
    private ChangeNetworkDialog.ChangeNetworkDialogDelegate mChangeNetworkDialogDelegate = new ChangeNetworkDialog.ChangeNetworkDialogDelegate() {
        // Replaces the whole navigation stack with a new ConnectViewController, so back navigation
        // cannot return to this screen, and then clears the buffered echoes for the current mode.
        // viewWillDisappear skips disconnecting while mConnectedSSIDChange is set, so this path
        // handles the cleanup.
        @Override
        public void didFinishFishFinder() {
            // 接続画面へ戻る
            ConnectViewController vc = new ConnectViewController();
            getNavigationController().setViewControllers(Arrays.asList(vc), true);

            DataManager.getInstance().clear(getMode());
        }
    };

    /** 録画ボタン押下リスナ */
    private final FishFinderMenuPanelView.OnClickListener mRecordButtonClickListener = new FishFinderMenuPanelView.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stopping: endRecord saves the file. The record button is then disabled and
            // re-enabled one second later by a nested UI task, so a fast second tap cannot start a
            // new recording at once.
            if (mRecordFlag) {
                endRecord();
                Executor.uiExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        mMenuPanelView.setRecordingButtonEnabled(false);
                        Executor.uiExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                mMenuPanelView.setRecordingButtonEnabled(true);
                            }
                        }, 1.0);
                    }
                });
            } else {
                // hideMessage clears any earlier save or record result message before a new
                // recording starts.
                hideMessage();
                startRecord();
            }
        }

        @Override
        public void onLongTap(View view) {
            // 長押しは未使用
            hideMessage();
        }
    };

    /** 画像保存ボタン押下リスナ */
    private final FishFinderMenuPanelView.OnClickListener mImageSaveButtonClickListener = new FishFinderMenuPanelView.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the menu and any transient message, then flashes the full-screen black
            // overlay: it is set opaque, and 0.1 seconds later it fades to transparent over one
            // second.
            hideMessage();
            closeMenu();
            mSaveImageAnimView.setAlpha(1.0f);
            Executor.uiExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    mSaveImageAnimView.setAlpha(0).withAnimation(1.0);
                }
            }, 0.1);

            // The delegate shows a success or failure message, and its state-change listener
            // restores the normal message through hideMessage.
            FileManager.SnapshotSaveDelegate ssDelegate = new FileManager.SnapshotSaveDelegate() {
                @Override
                public void onFinish(boolean result) {
                    ResourceManager.STRING message;
                    if (result) {
                        message = ResourceManager.STRING.FISHFINDER_IMAGE_SAVE_MESSAGE;
                    } else {
                        message = ResourceManager.STRING.FISHFINDER_IMAGE_SAVE_FAIL_MESSAGE;
                    }
                    mMessagePanelView.update(message, new FishFinderMessagePanelView.OnStateChangeListener() {
                        @Override
                        public void onChange() {
                            hideMessage();
                        }
                    });
                }
            };
            // saveSnapshot runs on this call, before the 0.1-second fade task. The black overlay
            // is not one of the layers it composites, so the flash does not appear in the saved
            // image.
            saveSnapshot(ssDelegate);
        }

        @Override
        public void onLongTap(View view) {
            // 長押しは未使用
            hideMessage();
        }
    };

    /** カメラボタン押下リスナ */
    private final FishFinderMenuPanelView.OnClickListener mCameraButtonClickListener = new FishFinderMenuPanelView.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideMessage();
            // A tap captures a photo; a long tap below asks for video from the same rear camera.
            invokeCamera(ImagePickerControllerMediaType.PHOTO);
        }

        @Override
        public void onLongTap(View view) {
            hideMessage();
            invokeCamera(ImagePickerControllerMediaType.VIDEO);
        }
    };

    /** カウンタボタン押下リスナ */
    private final FishFinderMenuPanelView.OnClickListener mCounterButtonClickListener = new FishFinderMenuPanelView.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideMessage();
            try {
                // If addCounter throws BackingStoreException, the following calls are skipped, so
                // the displayed counter keeps its old value and the error is only logged.
                PreferencesManager.getInstance().addCounter();
                int count = PreferencesManager.getInstance().getCounter();
                mStatusPanelView.setCounter(count);
                mMenuPanelView.updateCounter();
            } catch (BackingStoreException bse) {
                LOG.e("preferences error ...", bse);
            }
        }

        @Override
        public void onLongTap(View view) {
            hideMessage();
            // A long tap opens the clear confirmation. The dialog reports back through
            // mSettingChangeListener.onClearCounter, which refreshes both counter displays.
            showCounterClearDialog();
        }
    };

    /** タッチパネルが反応した場合のリスナ */
    private PointerUtil.Listener mPointerListener = new PointerUtil.Listener() {
        @Override
        public void onTap() {
            hideMessage();
            // Menu visibility is judged by alpha alone: 0 means hidden, because openMenu and
            // closeMenu animate alpha between 0 and 1. Subclasses can disable the menu by
            // returning false from isShowMenu.
            if (isShowMenu()) {
                // メニューを表示していなければ、メニュー表示。表示していれば非表示する。
                if (mMenuPanelView.getAlpha() == 0) {
                    openMenu();
                } else {
                    closeMenu();
                }
            }
        }

        @Override
        public void onDoubleTap(float y) {
            hideMessage();
            // Converts the screen y into a y inside the touch area by subtracting the frame y
            // offsets of the touch area, the internal view and the superview. For example, offsets
            // of 35, 0 and 60 turn a tap at y 400 into posy 305.
            float posy = y
                    - (mTouchAreaView.getFrame().y()
                            + getInternalView().getFrame().y() + getView().getSuperview().getFrame().y());
            float height = mEchoImagePanelView.getFrame().height();
            float internalHeight = mEchoImagePanelView.getInternalFrame().height();
            // Toggles zoom. With a 400-point frame, an internal height of 400 is below 600, so the
            // height grows by 400 and the image moves up by posy; updateEchoArea caps it at 800.
            // The next double tap finds 800, which is not below 600, and shrinks it by 400 again.
            if (internalHeight < height / 2 + height) {
                // 表示域が1.5倍未満の場合は拡大
                updateEchoArea(0, -1 * posy, 0, height, true);
            } else {
                // それ以外の場合は縮小
                updateEchoArea(0, posy, 0, -1 * height, true);
            }
        }

        @Override
        public void onDrag(float dx, float dy) {
            hideMessage();
            // ドラッグ
            updateEchoArea(dx, dy, 0, 0, false);
        }

        @Override
        public void onPinch(float scale, float y) {
            hideMessage();
            float posy = y
                    - (mTouchAreaView.getFrame().y()
                            + getInternalView().getFrame().y() + getView().getSuperview().getFrame().y());
            // The pinch value is added as a raw height change, and the vertical shift scales posy
            // by scale divided by the frame height. For example, posy 200, scale 40 and height 400
            // give a shift of -20 and a height 40 points larger.
            updateEchoArea(0, -1 * posy * scale / mEchoImagePanelView.getFrame().height(), 0, scale, false);
        }
    };

    /** エコーメッセージ受信時のイベント */
    private final DataManager.EchoMessageReceiveCallback mEchoMessageReceiveCallback = new DataManager.EchoMessageReceiveCallback() {
        @Override
        public void onReceive(ScreenEchoMessageInfo info) {
            // While an SSID change is flagged, each message only (re)shows the change-network
            // dialog. showChangeNetworkDialog ignores repeats, and the message itself is neither
            // recorded nor drawn.
            if (mConnectedSSIDChange) {
                Executor.uiExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        showChangeNetworkDialog();
                    }
                });
            } else {
                if (isNetworkCheck()) {
                    checkSSID();
                }
                
                // 時間内にエコーメッセージを受信しなかった場合、エラーメッセージを
                // 表示する。（エコーメッセージを受信し続けていれば、表示しない）
                Executor.uiExecutor().cancelExecution(mEchoMessageTimeoutTask, true);
                Executor.uiExecutor().execute(mEchoMessageTimeoutTask, FISHFINDER_MESSAGE_TIMEOUT, Priority.SEND);
                // In demo and playback modes the source counts as ready when DataManager reports
                // local data; otherwise it must report a connection. A message that fails this
                // test is not recorded, not drawn and does not restart anything but the timeout.
                if ((getMode() == MODE.DEMO || getMode() == MODE.PLAY ? DataManager.getInstance().isLocal()
                        : DataManager.getInstance().isConnected())) {
                    if (mRecordFlag) {
                        // 録画データ保存
                        try {
                            // Each message is appended to the open recording file. A write
                            // IOException ends the recording through endRecord, which reports the
                            // result of closing the file.
                            FileManager.getInstance().insertEchoInfo(info);
                        } catch (IOException ioe) {
                            LOG.e("add record error ...", ioe);
                            endRecord();
                        }
                    }
                    // In the background, messages are still recorded but not drawn. On return,
                    // update() draws the newest message, so the frames in between are skipped on
                    // screen.
                    if (!mBackground) {
                        Executor.uiExecutor().execute(mUpdateTask);
                    }
                }
            }
        }

        @Override
        public void onFinished() {
            // Playback end is shown only in PLAY mode, on a task scheduled through
            // PlatformExecutor. mUnitError is cleared first, so a later hideMessage does not
            // replace the end message with the unit error.
            if (getMode() == MODE.PLAY) {
                PlatformExecutor.getInstance().scheduleUiTask(new Runnable() {
                    @Override
                    public void run() {
                        mUnitError = false;
                        mMessagePanelView.update(ResourceManager.STRING.FISHFINDER_PLAY_END_MESSAGE, null);
                    }
                }, 1);
            }
        }

    };

    /** Wi-Fi接続状態変化時のイベント */
    private final ReachabilityObserver mReachabilityObserver = new ReachabilityObserver() {
        @Override
        public void reachabilityDidChange(ReachabilityNotification notification) {
            // 接続状態が変化した場合イベント処理を行う
            if (notification.getReachabilityStatus() == ReachabilityStatus.REACHABLE_VIA_WIFI) {
                checkSSID();
            } else if (notification.getReachabilityStatus() == ReachabilityStatus.NOT_REACHABLE) {
                if (!mConnectedSSIDChange) {
                    Executor.uiExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (getMode() == MODE.DEMO || getMode() == MODE.PLAY) {
                                // ネットワークエラー表示しない
                                return;
                            }
    
                            mMessagePanelView.update(ResourceManager.STRING.FISHFINDER_NETWORK_ERROR_MESSAGE,
                                    null);
                        }
                    });
                }
            }
        }
    };

    /** アプリのすべての状態変数を監視 */
    private final ApplicationStateObserver mApplicationStateObserver = new ApplicationStateObserver() {
        @Override
        public void applicationDidEnterBackground(ApplicationStateNotification notification) {
            super.applicationDidEnterBackground(notification);
            // デモ・再生のコンテンツ再生に関してはpause/resumeをする。
            if ((getMode() == MODE.DEMO || getMode() == MODE.PLAY)) {
                DataManager.getInstance().pause();
            } else {
                DataManager.getInstance().disconnect(getMode(), mEndRecordTask);
            }
            // mBackground stops mUpdateTask from being posted while hidden, and any recording in
            // progress is ended.
            mBackground = true;
            if (mRecordFlag) {
                endRecord();
            }
        }

        @Override
        public void applicationWillEnterForeground(ApplicationStateNotification notification) {
            super.applicationWillEnterForeground(notification);
            // Clears the background flag so drawing resumes, then rechecks the SSID when network
            // checks are on.
            mBackground = false;
            if (isNetworkCheck()) {
                checkSSID();
            }
            // A paused demo or playback simply resumes. Otherwise the connection is rebuilt the
            // same way as in viewWillAppear, with the timeout armed before connecting.
            if (DataManager.getInstance().isPaused()) {
                DataManager.getInstance().resume();
            } else {
                Executor.uiExecutor().cancelExecution(mEchoMessageTimeoutTask, true);
                Executor.uiExecutor().execute(mEchoMessageTimeoutTask, FISHFINDER_MESSAGE_TIMEOUT, Priority.SEND);
                DataManager.getInstance().connect(getMode(), getLocalFilePath());
            }
        }

        @Override
        public void applicationWillTerminate(ApplicationStateNotification notification) {
            // Only the echo image is released at termination; observers are left to finish().
            mEchoImagePanelView.deleteImage();
        }
    };

    /** 録画終了リスナ */
    private Runnable mEndRecordTask = new Runnable() {
        // Shared by endRecord and the disconnect calls. It cancels the pending time-up and asks
        // FileManager to close the file. The delegate reports success or failure only when
        // mRecordFlag is still set, so a call with no active recording refreshes the menu and
        // status without showing a message.
        @Override
        public void run() {
            // 録画タイムアップタスクをキャンセル
            Executor.uiExecutor().cancelExecution(mRecordTimeupTask, true);
            FileManager.EchoInfoSaveDelegate delegate = new FileManager.EchoInfoSaveDelegate() {
                @Override
                public void finished(Exception e) {
                    if (mRecordFlag) {
                        FishFinderMessagePanelView.OnStateChangeListener l = new FishFinderMessagePanelView.OnStateChangeListener() {
                            @Override
                            public void onChange() {
                                hideMessage();
                            }
                        };
                        ResourceManager.STRING message;
                        if (e == null) {
                            message = ResourceManager.STRING.FISHFINDER_RECORD_SUCCESS_MESSAGE;
                        } else {
                            message = ResourceManager.STRING.FISHFINDER_RECORD_FAIL_MESSAGE;
                        }
                        mMessagePanelView.update(message, l);
                    }
                    // The flag is cleared before setMode so that getMode() already returns
                    // FISH_FINDER when the status panel reads it.
                    mRecordFlag = false;
                    mMenuPanelView.endRecordMode();
                    mStatusPanelView.setMode(getMode());
                }
            };
            FileManager.getInstance().finishEchoInfo(delegate);
        }
    };

    /**
     * コンストラクタ
     */
    public FishFinderViewController() {
        // バッファをクリア
        DataManager.getInstance().clear(getMode());
        
        // イベント設定
        setSettingChangeListener(mSettingChangeListener);
    }

    @Override
    public void viewWillAppear(boolean animated) {
        super.viewWillAppear(animated);
        // Becoming first responder is what routes keyUp events, including the back key, to this
        // controller.
        becomeFirstResponder();
        // The Wi-Fi reachability notifier and its observer are only set up when isNetworkCheck is
        // true; finish() removes them null-safely for subclasses that skip this.
        if (isNetworkCheck()) {
            checkSSID();
            // ネットワーク状態の監視イベント設定
            mWifiReachability = Reachability.createForLocalWiFi();
            mWifiReachability.startNotifier();
            mWifiObserverRegistration = NotificationCenter.defaultCenter().addObserverToSource(
                    ReachabilityNotification.TYPE, mWifiReachability, mReachabilityObserver);
        }

        // アプリのすべての状態変数を監視
        mApplicationStateObserverRegistration = NotificationCenter.defaultCenter().addObserver(
                ApplicationStateNotification.TYPE, mApplicationStateObserver);
        
        // 接続開始
        Executor.uiExecutor().cancelExecution(mEchoMessageTimeoutTask, true);
        // The timeout is armed before connect, so a connection that never delivers a message still
        // produces the network error after 20 seconds.
        Executor.uiExecutor().execute(mEchoMessageTimeoutTask, FISHFINDER_MESSAGE_TIMEOUT, Priority.SEND);
        DataManager.getInstance().connect(getMode(), getLocalFilePath());
        
        // The receive callback is added after connect. The subscribed observers and this callback
        // are all removed in finish().
        DataManager.getInstance().addEchoMessageReceiveCallback(mEchoMessageReceiveCallback);
    }

    @Override
    public void viewDidAppear(boolean animated) {
        super.viewDidAppear(animated);
        setHeaderTitle();
    }

    @Override
    public void viewWillDisappear(boolean animated) {
        // When the SSID changed, this disconnect is skipped; the change-network dialog's finish
        // action clears the buffer instead.
        if (!mConnectedSSIDChange) {
            DataManager.getInstance().disconnect(getMode(), mEndRecordTask);
        }
        super.viewWillDisappear(animated);
    }

    @Override
    public void viewDidDisappear(boolean animated) {
        // finish() ends recording and unregisters every observer and callback before the
        // superclass handles the disappearance.
        finish();
        super.viewDidDisappear(animated);
    }

    @Override
    public void windowDidChangeFirstResponder(Window window, Responder responder) {
        super.windowDidChangeFirstResponder(window, responder);
        
        // Any other BaseViewController becoming first responder, such as a dialog, hides the tide
        // graph. It is restored from the saved setting only when focus comes back and no modal
        // controller is presented.
        if (isShowTideGraph()) {
            // 各種ダイアログを表示したときはtidegraphを非表示にする
            if (responder instanceof BaseViewController && responder != this) {
                mTideGraphPanelView.setAlpha(0);
            } else if (getPresentedViewController() == null) {
                boolean b = PreferencesManager.getInstance().getTideGraphSetting();
                mTideGraphPanelView.setAlpha(b ? 1 : 0);
            }
        }

    }

    @Override
    public boolean canBecomeFirstResponder() {
        // Returning true lets becomeFirstResponder in viewWillAppear succeed, which keyUp depends
        // on.
        return true;
    }
    
    @Override
    public void keyUp(KeyEvent event) {
        switch (event.getCode()) {
        case BROWSER_BACK:
            // With the menu open, the back key only closes the menu and preventDefault suppresses
            // the usual back action. Otherwise the screen cleans up (finish, buffer, image) and
            // the event continues to super.keyUp.
            if (mMenuPanelView.getAlpha() != 0) {
                closeMenu();
                event.preventDefault();
            } else {
                finish();
                DataManager.getInstance().clear(getMode());
                mEchoImagePanelView.deleteImage();
            }
            break;
        default:
            break;
        }
        super.keyUp(event);
    }

    @Override
    protected void updateDisplayInternal(View internalView) {
        // クリップ
        internalView.setClipsToBounds(true);

        // internalViewに各Viewを追加する
        int bgcolorSetting = PreferencesManager.getInstance().getBGColorSetting();
        BACKGROUND_COLOR bgColor;
        switch (bgcolorSetting) {
        case 0:
            bgColor = BACKGROUND_COLOR.WHITE;
            break;
        case 1:
            bgColor = BACKGROUND_COLOR.BLUE;
            break;
        case 2:
            bgColor = BACKGROUND_COLOR.BLACK;
            break;
        default:
            bgColor = BACKGROUND_COLOR.UNKNOWN;
        }

        // Each panel is built only on the first call, but every call re-adds all of them. The add
        // order sets the stacking: the echo image at the bottom, the message, tide graph and menu
        // near the top, and the save flash overlay above everything.
        if (mEchoImagePanelView == null) {
            // ・エコー画像設定
            Rect echoRect = Rect.create(0, 35, internalView.getFrame().width() - 30, internalView
                    .getFrame().height() - 35);
            mEchoImagePanelView = new FishFinderEchoImagePanelView(echoRect);
            // The background colour is set only when a panel is created; later changes arrive
            // through mChangeBackgroundTask.
            mEchoImagePanelView.setBackgroundColor(bgColor, null);
            mEchoImagePanelView.setAutoresizingMask(16);
        }
        internalView.addSubview(mEchoImagePanelView);

        if (mBottomLinePanelView == null) {
            // ・底ライン設定
            Rect bottomLinePanelRect = mEchoImagePanelView.getFrame();
            mBottomLinePanelView = new FishFinderBottomLinePanelView(bottomLinePanelRect);
            mBottomLinePanelView.setBackgroundColor(bgColor);
            mBottomLinePanelView.setAutoresizingMask(24);
        }
        internalView.addSubview(mBottomLinePanelView);
        
        if (mAccuFishFishMarkPanelView == null) {
            // ・Accu Fish設定
            Rect accuFishFishMarkPanelRect = mEchoImagePanelView.getFrame();
            mAccuFishFishMarkPanelView = new FishFinderAccuFishFishMarkPanelView(accuFishFishMarkPanelRect);
            mAccuFishFishMarkPanelView.setBackgroundColor(bgColor);
            mAccuFishFishMarkPanelView.setAutoresizingMask(24);
        }
        internalView.addSubview(mAccuFishFishMarkPanelView);
        
        if (mFishAlarmFishMarkPanelView == null) {
            // ・Fish Alarm設定
            Rect fishAlarmFishMarkPanelRect = mEchoImagePanelView.getFrame();
            mFishAlarmFishMarkPanelView = new FishFinderFishAlarmFishMarkPanelView(fishAlarmFishMarkPanelRect);
            mFishAlarmFishMarkPanelView.setAutoresizingMask(24);
        }
        internalView.addSubview(mFishAlarmFishMarkPanelView);

        if (mDepthScalePanelView == null) {
            // ・右側目盛り設定
            Rect depthScalePanelRect = Rect.create(internalView.getFrame().width() - 80,
                    mEchoImagePanelView.getFrame().y(), 80, mEchoImagePanelView.getFrame().height());
            mDepthScalePanelView = new FishFinderDepthScalePanelView(depthScalePanelRect);
            mDepthScalePanelView.setBackgroundColor(bgColor);
            mDepthScalePanelView.setAutoresizingMask(16);
        }
        internalView.addSubview(mDepthScalePanelView);

        if (mDepthPanelView == null) {
            // ・最下行ラベル設定
            Rect depthLabelRect = Rect.create(20, internalView.getFrame().height()
                    - FishFinderDepthPanelView.HEIGHT, mEchoImagePanelView.getFrame().width() - 40,
                    FishFinderDepthPanelView.HEIGHT);
            mDepthPanelView = new FishFinderDepthPanelView(depthLabelRect);
            mDepthPanelView.setBackgroundColor(bgColor);
            mDepthPanelView.setAutoresizingMask(8);
        }
        internalView.addSubview(mDepthPanelView);

        if (mStatusPanelView == null) {
            // ・最上行情報設定
            Rect statusPanelRect = Rect.create(0, 0, internalView.getFrame().width(), 30);
            mStatusPanelView = new FishFinderStatusPanelView(statusPanelRect);
            // The status bar keeps its fixed colour whatever background setting is chosen, and its
            // mode label is refreshed by startRecord and mEndRecordTask.
            mStatusPanelView.setBackgroundColor(Color.createRGB(0x206EFF));
            mStatusPanelView.setMode(getMode());
            mStatusPanelView.setAutoresizingMask(32);
        }
        internalView.addSubview(mStatusPanelView);

        if (mTimeMarkPanelView == null) {
            // ・時間目盛り設定
            Rect timeMarkPanelRect = Rect.create(0, 30,
                    mEchoImagePanelView.getFrame().width(), 5);
            mTimeMarkPanelView = new FishFinderTimeMarkPanelView(timeMarkPanelRect);
            mTimeMarkPanelView.setBackgroundColor(bgColor, null);
            mTimeMarkPanelView.setAutoresizingMask(32);
        }
        internalView.addSubview(mTimeMarkPanelView);
        
        if (mSpaceView == null) {
            // ・右側目盛り設定時のスペース設定
            Rect spaceRect = Rect.create(internalView.getFrame().width() - 30, 30, 30,
                    5);
            mSpaceView = new View(spaceRect);
            mSpaceView.setBackgroundColor(bgColor.getColor());
            mSpaceView.setAutoresizingMask(32);
        }
        internalView.addSubview(mSpaceView);

        if (mMessagePanelView == null) {
            // ・メッセージ設定
            Rect messageTextRect = Rect.create(0, (internalView.getFrame().height() - 150) / 2,
                    internalView.getFrame().width(), 150);
            mMessagePanelView = new FishFinderMessagePanelView(messageTextRect);
            mMessagePanelView.setBackgroundColor(bgColor);
            mMessagePanelView
                    .setAutoresizingMask(40);
        }
        internalView.addSubview(mMessagePanelView);

        if (mTouchAreaView == null) {
            // ・タッチエリア設定
            Rect touchAreaRect = Rect.create(mEchoImagePanelView.getFrame().x(), mEchoImagePanelView
                    .getFrame().y(), internalView.getFrame().width(), mEchoImagePanelView.getFrame()
                    .height());
            mTouchAreaView = new FishFinderTouchPanelView(touchAreaRect, mPointerListener);
            mTouchAreaView.setAutoresizingMask(16);
        }
        internalView.addSubview(mTouchAreaView);

        // 潮時View作成
        if (mTideGraphPanelView == null) {
            // Sized from the view width: with 800 points the graph is 660 wide (800×0.85−20) and
            // 806 high (680×1.2−10), inset 10 points from the echo area's corner.
            Rect tideGraphPanelRect = Rect.create(
                    mEchoImagePanelView.getFrame().x() + 10, 
                    mEchoImagePanelView.getFrame().y() + 10,
                    ((internalView.getFrame().width() * 8.5f / 10) - 20),
                    (((internalView.getFrame().width() * 8.5f / 10) * 1.2f) - 10));
            mTideGraphPanelView = new FishFinderTideGraphPanelView(tideGraphPanelRect);
            mTideGraphPanelView.setAutoresizingMask(36);
            // Subclasses that return false from isShowTideGraph keep the graph transparent;
            // otherwise the saved setting chooses visible or hidden.
            if (isShowTideGraph()){
                boolean b = PreferencesManager.getInstance().getTideGraphSetting();
                mTideGraphPanelView.setAlpha(b ? 1 : 0);
            } else {
                mTideGraphPanelView.setAlpha(0);
            }
        }
        internalView.addSubview(mTideGraphPanelView);

        if (mMenuPanelView == null) {
            // ・メニュー設定
            Rect menuPanelRect = Rect.create(0, internalView.getFrame().height(),
                    internalView.getFrame().width(), 90);
            mMenuPanelView = new FishFinderMenuPanelView(menuPanelRect);
            mMenuPanelView.setRecordButton(mRecordButtonClickListener);
            mMenuPanelView.setImageSaveButton(mImageSaveButtonClickListener);
            mMenuPanelView.setCameraButton(mCameraButtonClickListener);
            mMenuPanelView.setCounterUpButton(mCounterButtonClickListener);
            mMenuPanelView.setAlpha(0);
            mMenuPanelView
                    .setAutoresizingMask(40);
        }
        internalView.addSubview(mMenuPanelView);
        
        if (mSaveImageAnimView == null) {
            // 画像保存アニメーションView作成
            Rect bounds = Rect.create(0, 0, internalView.getFrame().width(), internalView.getFrame().height());
            mSaveImageAnimView = new View(bounds);
            mSaveImageAnimView.setBackgroundColor(Color.OPAQUE_BLACK);
            mSaveImageAnimView.setAlpha(0f);
            mSaveImageAnimView.setAutoresizingMask(18);
        }
        internalView.addSubview(mSaveImageAnimView);
    }

    @Override
    protected void changeScreenCallback() {
        // Called before another screen or dialog takes over, and also before the camera dialogs,
        // so no message, menu or tide graph is left showing behind them.
        hideMessage();
        closeMenu();
        mTideGraphPanelView.setAlpha(0);
    }

    @Override
    protected void closeScreenCallback() {
        // バッファをクリア
        DataManager.getInstance().clear(getMode());
    }

    /** メニューを表示するかどうか */
    protected boolean isShowMenu() {
        // Hook that lets subclasses turn off tap-to-toggle for the menu.
        return true;
    }

    protected boolean isShowTideGraph() {
        // Hook; when false, the tide graph stays transparent and focus changes never reveal it.
        return true;
    }

    /** ネットワークチェック */
    protected boolean isNetworkCheck() {
        // Hook; when false, no Wi-Fi observer is registered and every SSID check falls through to
        // its "connected" branch.
        return true;
    }

    /** 魚探表示モード取得。通常は魚探モードを、録画モード中の場合は録画モードを返す。 */
    protected MODE getMode() {
        // The result is passed to DataManager for every read, connect, disconnect and clear, so
        // starting or stopping a recording changes the mode those calls receive.
        return mRecordFlag ? MODE.RECORD : MODE.FISH_FINDER;
    }

    /** 表示するローカルファイルのパス */
    protected URI getLocalFilePath() {
        // A null path is used for a live connection; subclasses that play local files return their
        // location.
        return null;
    }

    /** Header部分のタイトル設定 */
    protected void setHeaderTitle() {
        // Shows the ship name from the last drawn echo, or a blank title before anything has been
        // drawn. It runs after appearing and whenever the echo image is recreated.
        if (mLastDrawEchoInfo != null) {
            setHeaderTitle(mLastDrawEchoInfo.getEcho().getShipName());
        } else {
            setHeaderTitle(ResourceManager.STRING.BLANK.getString());
        }
    }

    /** 画面レイアウトから画像削除 */
    protected void deleteImage() {
        // The null check covers a call made before updateDisplayInternal has created the panel.
        if (mEchoImagePanelView != null) {
            mEchoImagePanelView.deleteImage();
        }
    }

    @Override
    protected boolean isShowBackButton() {
        // Only the help and settings buttons are shown in this screen's header.
        return false;
    }

    @Override
    protected boolean isShowDemoButton() {
        return false;
    }

    @Override
    protected boolean isShowPlayBackButton() {
        return false;
    }

    @Override
    protected boolean isShowHelpButton() {
        return true;
    }

    @Override
    protected boolean isShowSettingsButton() {
        return true;
    }

    // -----------------------------------------------------
    //
    // ★ private methods
    //
    // -----------------------------------------------------
    /** リスナーの削除・描画データの削除 */
    private void finish() {
        // 未保存のファイルがあった場合は保存
        endRecord();

        if (mConnectedSSIDChange) {
            // 接続先が変わった場合はイメージを削除
            mEchoImagePanelView.deleteImage();
        }
        mConnectedSSIDChange = false;
        DataManager.getInstance().removeEchoMessageReceiveCallback(mEchoMessageReceiveCallback);
        // Each registration is removed and set to null, so the second call to finish (back key,
        // then viewDidDisappear) finds nothing left to remove.
        if (mWifiObserverRegistration != null) {
            mWifiObserverRegistration.removeFromCenter();
            mWifiObserverRegistration = null;
        }
        if (mWifiReachability != null) {
            mWifiReachability.stopNotifier();
            mWifiReachability = null;
        }
        if (mApplicationStateObserverRegistration != null) {
            mApplicationStateObserverRegistration.removeFromCenter();
            mApplicationStateObserverRegistration = null;
        }
    }

    /** エコーメッセージ受信時の処理 */
    private void update() {
        // A null result means no message is buffered for the current mode, and nothing is drawn.
        ScreenEchoMessageInfo newInfo = DataManager.getInstance().getNewEchoMessage(getMode());
        if (newInfo != null) {
            byte newProductType = newInfo.getEcho().getProductType();
            // A switch between types 3 and 4 in either direction does not count as a product
            // change. mProductType starts at 0, so the first message never clears anything. For
            // example, 3 to 4 keeps the picture, while 1 to 3 clears it.
            boolean ffTypeChanged = mProductType == 4
                    && newProductType == 3
                    || mProductType == 3
                    && newProductType == 4;

            // プロダクトタイプ変更に伴う削除判定
            if (mProductType != 0 && mProductType != newInfo.getEcho().getProductType() && !ffTypeChanged) {
                // プロダクトタイプが変化した場合
                mEchoImagePanelView.deleteImage();
                // On a real product change, every drawn layer is cleared, the recording is closed
                // and the buffer is emptied before the new message is drawn on the fresh state.
                mAccuFishFishMarkPanelView.delete();
                mFishAlarmFishMarkPanelView.delete();
                mTimeMarkPanelView.delete();
                mBottomLinePanelView.delete();
                endRecord();
                DataManager.getInstance().clear(getMode());
            }
            mProductType = newInfo.getEcho().getProductType();

            // checkSSID only posts a task, so the mConnectedSSIDChange test below sees the result
            // of earlier checks, not of this call.
            if (isNetworkCheck()) {
                // WifiのSSIDをチェック
                checkSSID();
            }
            if (mConnectedSSIDChange) {
                // 接続先変更時の処理
                showChangeNetworkDialog();
            } else {
                // A message whose product type is not 1 and whose setting unit is nonzero is not
                // drawn; the unit error stays until a message passes this test, which then blanks
                // it once.
                if (newInfo.getEcho().getProductType() != 1
                        && newInfo.getEcho().getSettingUnit() != 0) {
                    // エコーユニットの設定が異なるエラー表示
                    mUnitError = true;
                    mMessagePanelView.update(ResourceManager.STRING.FISHFINDER_UNIT_ERROR_MESSAGE, null);
                } else {
                    if (mUnitError) {
                        mMessagePanelView.update(ResourceManager.STRING.BLANK, null);
                        mUnitError = false;
                    }

                    // シフトの計算
                    checkShift(newInfo);

                    // スケール変更の確認
                    double oldScale = mLastDrawEchoInfo != null ? mLastDrawEchoInfo.getScale() : -1;
                    // Values from the last drawn echo default to -1 when nothing has been drawn
                    // yet, so the first message always differs and takes the full redraw path.
                    double newScale = newInfo.getEcho() != null ? newInfo.getScale() : -1;

                    // シフト変更の確認
                    double oldShift = mLastDrawEchoInfo != null ? mLastDrawEchoInfo.getShift()
                            : -1;
                    double newShift = newInfo.getShift();

                    // ドット数変更の確認
                    int oldEchoDot = mLastDrawEchoInfo != null ? mLastDrawEchoInfo.getEcho()
                            .getNumberOfDots() : -1;
                    int newEchoDot = newInfo.getEcho().getNumberOfDots();

                    // 変更情報保持
                    mLastDrawEchoInfo = newInfo;

                    // ドット数が変わった場合
                    if (oldEchoDot != newEchoDot || !mEchoImagePanelView.existImage()) {
                        // A change in dot count, or a missing image, rebuilds the echo bitmap at
                        // the frame width and the new dot count, then refreshes the header title
                        // from the echo just stored.
                        LOG.i("change echo dot : " + oldEchoDot + " to " + newEchoDot);
                        mEchoImagePanelView.createImage((int) mEchoImagePanelView.getFrame().width(), newEchoDot);
    
                        setHeaderTitle();
                    }

                    List<ScreenEchoMessageInfo> list = DataManager.getInstance().getAllEchoMessage(getMode());
                    synchronized (list) {
                        // A change in scale or shift repaints every layer from the whole list.
                        // Otherwise only the new column is drawn, using the second-to-last list
                        // entry as the previous column, or null when the list holds fewer than two
                        // entries.
                        if (oldScale != newScale || oldShift != newShift) {
                            // スケールが変わった場合、シフトが変わった場合、
                            // 全画面の再描画
                            LOG.i("change scale : " + oldScale + " to " + newScale);
                            LOG.i("change shift : " + oldShift + " to " + newShift);
                            // mEchoImagePanelViewのsetInternalFrameをmEchoImagePanelView
                            // のupdateAllの前に行う
                            if (newInfo.getEcho().getProductType() == 1
                                    && oldShift != newShift) {
                                // Zero offsets make updateEchoArea re-clamp the current internal
                                // frame and pass it to all the overlays, without scrolling or
                                // zooming.
                                updateEchoArea(0, 0, 0, 0, true);
                            }
                            mEchoImagePanelView.updateAll(list);
                            mAccuFishFishMarkPanelView.update(newInfo);
                            // Each depth that the AccuFish check returns gets an alarm mark on the
                            // depth scale.
                            List<Double> dl = mAccuFishFishMarkPanelView.checkAccuFishAlarm(newInfo);
                            for (Double target : dl) {
                                // 水深の目盛りを設定
                                mDepthScalePanelView.updateFishAlarm(newInfo, target);
                            }
                            mAccuFishFishMarkPanelView.updateAll(newInfo);
                            mFishAlarmFishMarkPanelView.updateAll(newInfo);
                            mDepthScalePanelView.update(newInfo);
                        } else {
                            ScreenEchoMessageInfo target = null;
                            if ((list.size() - 2) >= 0) {
                                target = list.get(list.size() - 2);
                            }
                            mEchoImagePanelView.update(newInfo, target);
                            mAccuFishFishMarkPanelView.update(newInfo);
                            List<Double> dl = mAccuFishFishMarkPanelView.checkAccuFishAlarm(newInfo);
                            for (Double depth : dl) {
                                // 水深の目盛りを設定
                                mDepthScalePanelView.updateFishAlarm(newInfo, depth);
                            }
                            mFishAlarmFishMarkPanelView.update(newInfo);
                            mTimeMarkPanelView.update(newInfo);
                        }
                        // The bottom line is updated on both paths, still under the list lock.
                        mBottomLinePanelView.update(newInfo);
                    }
                    // The depth readout, status bar and fish alarm use only the new message, so
                    // they run outside the lock.
                    mDepthPanelView.update(newInfo);
                    mStatusPanelView.update(newInfo);
                    checkFishAlarm(newInfo);
                }
            }
        }
    }

    /** エコーViewのスクロール制御を行う */
    private void updateEchoArea(float offset_x, float offset_y, float offset_width, float offset_height, boolean isAni) {
        // Height is kept between one and two frame heights, x between frame.width−w and 0, and y
        // between frame.height−h and 0, so the image always covers the frame. For example, with a
        // 400-point frame and h 800, y stays within −400 to 0.
        float w = mEchoImagePanelView.getInternalFrame().width() + offset_width;
        float h = mEchoImagePanelView.getInternalFrame().height() + offset_height;
        if (h < mEchoImagePanelView.getFrame().height()) {
            // 表示領域の高さより小さくしない
            h = mEchoImagePanelView.getFrame().height();
        } else  if (mEchoImagePanelView.getFrame().height() * 2 < h) {
            h = mEchoImagePanelView.getFrame().height() * 2;
        }
        float x = mEchoImagePanelView.getInternalFrame().x() + offset_x;
        if (0 < x) {
            x = 0;
        } else if (x + w < mEchoImagePanelView.getFrame().width()) {
            x = mEchoImagePanelView.getFrame().width() - w;
        }
        float y = mEchoImagePanelView.getInternalFrame().y() + offset_y;
        if (0 < y) {
            y = 0;
        } else if (y + h < mEchoImagePanelView.getFrame().height()) {
            y = mEchoImagePanelView.getFrame().height() - h;
        }
        Rect echoRect = Rect.create(x, y, w, h);
        mEchoImagePanelView.setInternalFrame(echoRect, isAni);
        
        // The overlays get the same x, width and height, but y moved 35 points lower (the 30-point
        // status bar plus the 5-point time mark).
        Rect accuFishFishRect = Rect.create(x, 30 + y + 5, w, h);
        mAccuFishFishMarkPanelView.setInternalFrame(accuFishFishRect, mLastDrawEchoInfo);
        mFishAlarmFishMarkPanelView.setInternalFrame(accuFishFishRect, mLastDrawEchoInfo);
        
        mBottomLinePanelView.setInternalFrame(accuFishFishRect, isAni);
        mDepthScalePanelView.setInternalFrame(accuFishFishRect);
    }

    /** 魚アラームを判定 */
    private void checkFishAlarm(ScreenEchoMessageInfo info) {
        // The check reads mLastDrawEchoInfo while the marks are drawn from info; update() sets
        // both to the same object before calling here.
        List<Double> dl = mFishAlarmFishMarkPanelView.checkFishAlarm(mLastDrawEchoInfo);
        // 一度水深の目盛りをクリアし設定しなおす
        mDepthScalePanelView.checkFishMark();
        for (Double target : dl) {
            // 表示
            mFishAlarmFishMarkPanelView.updateFishAlarm(info, target);
            // 水深の目盛りを設定
            mDepthScalePanelView.updateFishAlarm(info, target);
        }
        // 一定時間後魚の位置をクリアする
        Executor.uiExecutor().cancelExecution(mFishAlarmUnvisibleTask, true);
        // Restarting the 1.5-second timer on every check keeps the marks up as long as alarms keep
        // arriving.
        Executor.uiExecutor().execute(mFishAlarmUnvisibleTask, 1.5);
    }
    
    /** シフトの計算 */
    private void checkShift(ScreenEchoMessageInfo info) {
        // Shift is worked out only for product type 1, matching the product type 1 re-layout in
        // update().
        if (info.getEcho().getProductType() == 1) {
            ShiftUtil.getInstance().checkShift(getMode(), info);
        }
    }

    /** カメラ起動（画像撮影モード or 動画撮影モード） */
    private void invokeCamera(ImagePickerControllerMediaType mediaType) {
        // The chosen mode is offered only if the rear camera exists and supports that media type;
        // otherwise an error dialog for the same type is shown. Overlays are closed first in both
        // cases.
        if (ImagePickerController.isCameraDeviceAvailable(ImagePickerControllerCameraDevice.REAR)
                && ImagePickerController
                        .availableCaptureModesForCameraDevice(ImagePickerControllerCameraDevice.REAR)
                        .contains(mediaType)) {
            changeScreenCallback();
            showCameraDialog(mediaType);
        } else {
            changeScreenCallback();
            showCameraErrorDialog(mediaType);
        }
    }

    /** メニュー表示 */
    private void openMenu() {
        // Opening raises the depth panel by 90 points, the menu height, and slides the menu up
        // until it rests on the bottom edge while it fades in, all over one second. With a
        // 600-high view the menu centre moves to y 555.
        mDepthPanelView
                .setCenter(
                        mDepthPanelView.getFrame().x() + mDepthPanelView.getFrame().width() / 2,
                        getInternalView().getFrame().height() - FishFinderDepthPanelView.HEIGHT / 2f - 90)
                .withAnimation(1);
        mMenuPanelView.setCenter(getInternalView().getFrame().width() / 2,
                getInternalView().getFrame().height() - mMenuPanelView.getFrame().height() / 2)
                .withAnimation(1);
        mMenuPanelView.setAlpha(1).withAnimation(1);
    }

    /** メニュー非表示 */
    private void closeMenu() {
        // Reverses openMenu: the depth panel returns to the bottom edge, and the menu centre goes
        // to height plus 45, just out of view, as it fades to alpha 0.
        mDepthPanelView.setCenter(
                mDepthPanelView.getFrame().x() + mDepthPanelView.getFrame().width() / 2,
                        getInternalView().getFrame().height() - FishFinderDepthPanelView.HEIGHT / 2f)
                .withAnimation(1);
        mMenuPanelView.setCenter(getInternalView().getFrame().width() / 2,
                getInternalView().getFrame().height() + mMenuPanelView.getFrame().height() / 2)
                .withAnimation(1);
        mMenuPanelView.setAlpha(0).withAnimation(1);
    }

    /** ネットワーク確認ダイアログの表示 */
    private void showChangeNetworkDialog() {
        // Does nothing if a ChangeNetworkDialog is already on screen. Any other modal is dismissed
        // first, which matters because every message calls this while the SSID change flag is set.
        if (getPresentedViewController() == null || getPresentedViewController().getClass() != ChangeNetworkDialog.class) {
            dismissModalViewController(true);
            ChangeNetworkDialog dialog = new ChangeNetworkDialog(this, mChangeNetworkDialogDelegate);
            presentModalViewController(dialog, true);
        }
    }

    /** ネットワーク確認ダイアログの非表示 */
    private void hideChangeNetworkDialog() {
        // Only a ChangeNetworkDialog is dismissed; other modal controllers are left in place.
        if (getPresentedViewController() != null && getPresentedViewController().getClass() == ChangeNetworkDialog.class) {
            dismissModalViewController(true);
        }
    }

    /** カメラ用ダイアログの表示 */
    private void showCameraDialog(ImagePickerControllerMediaType mediaType) {
        // When another modal is already presented, the request is ignored; the same holds for the
        // two dialog methods below.
        if (getPresentedViewController() == null) {
            CameraDialog dialog = new CameraDialog(mediaType);
            presentModalViewController(dialog, true);
        }
    }

    /** カメラ用エラーダイアログの表示 */
    private void showCameraErrorDialog(ImagePickerControllerMediaType mediaType) {
        if (getPresentedViewController() == null) {
            CameraErrorDialog dialog = new CameraErrorDialog(this, mediaType);
            presentModalViewController(dialog, true);
        }
    }

    /** カウンタクリア確認のダイアログの表示 */
    private void showCounterClearDialog() {
        if (getPresentedViewController() == null) {
            CounterClearDialog dialog = new CounterClearDialog(this);
            // Passing the settings listener lets the dialog trigger onClearCounter, which
            // refreshes the counter displays.
            dialog.setSettingChangeListener(mSettingChangeListener);
            presentModalViewController(dialog, true);
        }
    }
    
    /** MessagePanelViewの表示をもとに戻す。 */
    private void hideMessage() {
        // Clears only the short-lived save and record result messages, then puts back the
        // persistent state: the unit error if flagged, or else an SSID check that may show or
        // clear the network error.
        ResourceManager.STRING sf = mMessagePanelView.getMessage();

        if (sf == ResourceManager.STRING.FISHFINDER_IMAGE_SAVE_MESSAGE
                || sf == ResourceManager.STRING.FISHFINDER_RECORD_SUCCESS_MESSAGE
                || sf == ResourceManager.STRING.FISHFINDER_RECORD_FAIL_MESSAGE) {
            mMessagePanelView.update(ResourceManager.STRING.BLANK, null);
        }
        
        if (mUnitError) {
            mMessagePanelView.update(ResourceManager.STRING.FISHFINDER_UNIT_ERROR_MESSAGE, null);
        } else {
            checkSSID();
        }
    }

    /** 録画開始 */
    private void startRecord() {
        try {
            // The file is created from the current time. The flag is set only after creation
            // succeeds, so a failure leaves getMode() at FISH_FINDER and shows the failure
            // message.
            FileManager.getInstance().createEchoInfo(System.currentTimeMillis());
            mRecordFlag = true;
            mMenuPanelView.startRecordMode();
            mStatusPanelView.setMode(getMode());
        } catch (IOException ioe) {
            LOG.e("create file error ...", ioe);
            mMessagePanelView.update(ResourceManager.STRING.FISHFINDER_RECORD_FAIL_MESSAGE, new FishFinderMessagePanelView.OnStateChangeListener() {
                @Override
                public void onChange() {
                    hideMessage();
                }
            });
        } finally {
            // The time-up task is scheduled only when recording actually started, and any earlier
            // one is cancelled so there is at most one pending.
            if (mRecordFlag) {
                // 録画タイムアップタスクを予約
                Executor.uiExecutor().cancelExecution(mRecordTimeupTask, true);
                Executor.uiExecutor().execute(mRecordTimeupTask, RECODE_TIMEUP, Priority.SEND);
            }
        }
    }

    /** 録画終了と保存処理 */
    private void endRecord() {
        // Runs the end-of-record task directly on the caller's thread instead of posting it.
        mEndRecordTask.run();
    }

    /** SSIDのチェック */
    private void checkSSID() {
        Executor.uiExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Three cases. No SSID shows the network error, unless a result message is showing
                // or the mode is demo or playback. An SSID that differs from the authorised one
                // flags a change and shows the dialog. Otherwise, including when no authorised
                // SSID is stored, the dialog and the flag are cleared.
                String nowSSID = getConnectedSSID();
                String authSSID = DataManager.getInstance().getAuthSSID();
                if (nowSSID == null && isNetworkCheck()) {
                    // SSIDが接続していない場合->エラー表示
                    ResourceManager.STRING sf = mMessagePanelView.getMessage();
                    if (sf != ResourceManager.STRING.FISHFINDER_IMAGE_SAVE_MESSAGE
                            && sf != ResourceManager.STRING.FISHFINDER_RECORD_SUCCESS_MESSAGE
                            && sf != ResourceManager.STRING.FISHFINDER_RECORD_FAIL_MESSAGE
                            && getMode() != MODE.DEMO
                            && getMode() != MODE.PLAY) {
                        mMessagePanelView.update(ResourceManager.STRING.FISHFINDER_NETWORK_ERROR_MESSAGE, null);
                    }
                } else if (authSSID != null && !authSSID.equals(nowSSID) && isNetworkCheck()) {
                    // 接続先が変わった場合->接続ダイアログ表示
                    LOG.i("change wifi : " + authSSID);
                    mConnectedSSIDChange = true;
                    showChangeNetworkDialog();
                } else {
                    // 接続が確認できた場合->その他エラー表示の場合非表示
                    hideChangeNetworkDialog();
                    mConnectedSSIDChange = false;
                    // Only a network error is replaced on reconnection: by the unit error if
                    // flagged, or by a blank with the echo timeout re-armed, so a silent link is
                    // reported again after 20 seconds.
                    if (mMessagePanelView.getMessage() == ResourceManager.STRING.FISHFINDER_NETWORK_ERROR_MESSAGE) {
                        if (mUnitError) {
                            // エコーユニットの設定が異なるエラー表示
                            mMessagePanelView.update(ResourceManager.STRING.FISHFINDER_UNIT_ERROR_MESSAGE, null);
                        } else {
                            mMessagePanelView.update(ResourceManager.STRING.BLANK, null);
                            Executor.uiExecutor().cancelExecution(mEchoMessageTimeoutTask, true);
                            Executor.uiExecutor().execute(mEchoMessageTimeoutTask, FISHFINDER_MESSAGE_TIMEOUT, Priority.SEND);
                        }
                    }
                }
            }
        });
    }

    /** 接続先のSSID情報を取得 */
    private String getConnectedSSID() {
        // Returns the first SSID that is neither null nor the literal "<unknown ssid>" value; null
        // means no usable SSID was found on any interface.
        NetworkInformation[] networkInfoList = NetworkInformation.getCurrentNetworkInformations();
        for (NetworkInformation ni : networkInfoList) {
            String ssid = ni.getSSID();
            if (ssid != null && !"<unknown ssid>".equals(ssid)) {
                return ssid;
            }
        }
        return null;
    }

    /** 画像保存 */
    private void saveSnapshot(FileManager.SnapshotSaveDelegate ssDelegate) {
        // 背景色の取得
        int bgcolorSetting = PreferencesManager.getInstance().getBGColorSetting();
        BACKGROUND_COLOR bgColor;
        switch (bgcolorSetting) {
        case 0:
            bgColor = BACKGROUND_COLOR.WHITE;
            break;
        case 1:
            bgColor = BACKGROUND_COLOR.BLUE;
            break;
        case 2:
            bgColor = BACKGROUND_COLOR.BLACK;
            break;
        default:
            bgColor = BACKGROUND_COLOR.UNKNOWN;
        }

        // Each panel is captured separately and composited onto a new image the size of the whole
        // view. Every layer is drawn at its own frame moved 60 points down, in stacking order,
        // with the spacer filled by the background colour and the header snapshot drawn last at
        // the view frame.
        Image echoImage = mEchoImagePanelView.snapshot();
        Image bottomLineImage = mBottomLinePanelView.snapshot();
        Image accuFishImage = mAccuFishFishMarkPanelView.snapshot();
        Image fishAlarmImage = mFishAlarmFishMarkPanelView.snapshot();
        Image timemarkImage = mTimeMarkPanelView.snapshot();
        Image depthScaleImage = mDepthScalePanelView.snapshot();
        Image depthImage = mDepthPanelView.snapshot();
        Image statusImage = mStatusPanelView.snapshot();
        Image messageImage = mMessagePanelView.snapshot();
        Image tideGraphImage = mTideGraphPanelView.snapshot();
        Image headerImage = super.snapshot();
        // The menu and the save flash overlay are not among the composited layers, so they never
        // appear in a saved image.
        Image saveImage = new Image(getView().getFrame().width(), getView().getFrame().height(), 1f, false);
        Context2D context = saveImage.getContext2D();

        context.setFillStyle(bgColor.getColor());
        context.fillRect(0, 0, saveImage.getWidth(), saveImage.getHeight());
        context.drawImage(echoImage, mEchoImagePanelView.getFrame().x(), mEchoImagePanelView
                .getFrame().y()
                + 60, mEchoImagePanelView.getFrame().width(), mEchoImagePanelView.getFrame().height());
        context.drawImage(bottomLineImage, mBottomLinePanelView.getFrame().x(), mBottomLinePanelView
                .getFrame().y()
                + 60, mBottomLinePanelView.getFrame().width(), mBottomLinePanelView.getFrame()
                .height());
        context.drawImage(accuFishImage, mAccuFishFishMarkPanelView.getFrame().x(),
                mAccuFishFishMarkPanelView.getFrame().y() + 60, mAccuFishFishMarkPanelView.getFrame()
                        .width(), mAccuFishFishMarkPanelView.getFrame().height());
        context.drawImage(fishAlarmImage, mFishAlarmFishMarkPanelView.getFrame().x(),
                mFishAlarmFishMarkPanelView.getFrame().y() + 60, mFishAlarmFishMarkPanelView.getFrame()
                        .width(), mFishAlarmFishMarkPanelView.getFrame().height());
        context.drawImage(timemarkImage, mTimeMarkPanelView.getFrame().x(), mTimeMarkPanelView.getFrame().y()
                + 60, mTimeMarkPanelView.getFrame().width(), mTimeMarkPanelView.getFrame().height());
        context.drawImage(depthScaleImage, mDepthScalePanelView.getFrame().x(), mDepthScalePanelView
                .getFrame().y()
                + 60, mDepthScalePanelView.getFrame().width(), mDepthScalePanelView.getFrame().height());
        context.drawImage(depthImage, mDepthPanelView.getFrame().x(), mDepthPanelView.getFrame().y()
                + 60, mDepthPanelView.getFrame().width(), mDepthPanelView.getFrame().height());
        context.drawImage(statusImage, mStatusPanelView.getFrame().x(), mStatusPanelView.getFrame().y()
                + 60, mStatusPanelView.getFrame().width(), mStatusPanelView.getFrame().height());
        context.setFillStyle(bgColor.getColor());
        context.fillRect(mSpaceView.getFrame().x(), mSpaceView.getFrame().y()
                + 60, mSpaceView.getFrame().width(), mSpaceView.getFrame().height());
        context.drawImage(messageImage, mMessagePanelView.getFrame().x(), mMessagePanelView.getFrame().y()
                + 60, mMessagePanelView.getFrame().width(), mMessagePanelView.getFrame().height());
        context.drawImage(tideGraphImage, mTideGraphPanelView.getFrame().x(), mTideGraphPanelView.getFrame().y()
                + 60, mTideGraphPanelView.getFrame().width(), mTideGraphPanelView.getFrame().height());
        context.drawImage(headerImage, getView().getFrame().x(), getView().getFrame().y(),
                getView().getFrame().width(), getView().getFrame().height());

        // The intermediate panel images are disposed once compositing is done; the composite
        // itself is disposed right after createSnapshotFile returns.
        echoImage.dispose();
        bottomLineImage.dispose();
        accuFishImage.dispose();
        fishAlarmImage.dispose();
        timemarkImage.dispose();
        depthScaleImage.dispose();
        depthImage.dispose();
        statusImage.dispose();
        messageImage.dispose();
        tideGraphImage.dispose();
        headerImage.dispose();


        // The file is named from the current time, and the outcome is reported through the
        // delegate's onFinish, which shows the save message.
        FileManager.getInstance().createSnapshotFile(saveImage, System.currentTimeMillis(), ssDelegate);
        saveImage.dispose();
    }
}
