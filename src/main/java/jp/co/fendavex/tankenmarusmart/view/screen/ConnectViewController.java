/*
 * Runs the fish-finder connect screen. When it appears, it resets the shared connection's status
 * and SSID, registers an echo-command listener and a TCP listener, requests a connection, and
 * shows a spinning indicator while a timeout task waits. An accepted echo cancels the timeout.
 * Product types 1 and 2 settle at once; any other type goes over TCP to a pairing-key request, or
 * to a key question when no key is stored. The results go through resultAndtransitFishFinderView,
 * which stores the status, clears received data, and shows either the access-denial dialog or a
 * ConnectedDialog whose OK button opens FishFinderViewController. The flag mEchoReceiving is
 * shared between UI tasks and the echo callback and decides whether echoes count.
 */
package jp.co.fendavex.tankenmarusmart.view.screen;

import appfront.animation.BasicAnimation;
import appfront.animation.BasicAnimationBuilder;
import appfront.animation.TimingFunction;
import appfront.application.ApplicationStateNotification;
import appfront.application.ApplicationStateObserver;
import appfront.device.Device;
import appfront.device.SystemType;
import appfront.event.Event;
import appfront.event.NotificationCenter;
import appfront.event.ObserverRegistration;
import appfront.graphics.Font;
import appfront.layer.Gravity;
import appfront.layer.Layer;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.math.Transform;
import appfront.net.Reachability;
import appfront.net.ReachabilityStatus;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlState;
import appfront.ui.ControlTarget;
import appfront.ui.ImageView;
import appfront.ui.Label;
import appfront.ui.View;
import appfront.ui.ViewController;

import java.lang.reflect.Field;
import java.util.Arrays;

import jp.co.fendavex.tankenmarusmart.command.data.EchoNotifyCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingConnectResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.manager.CommandManager;
import jp.co.fendavex.tankenmarusmart.command.manager.CommandReceiveListenerBase;
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection;
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection.ConnectStatus;
import jp.co.fendavex.tankenmarusmart.net.TcpSocketListenerDefaultImpl;
import jp.co.fendavex.tankenmarusmart.util.LOG;
import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.util.Util;
import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.base.BaseHeaderViewController;
import jp.co.fendavex.tankenmarusmart.view.dialog.AccessDenialDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.ConnectFailDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.ConnectedDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.ConnectedDialog.SubStatus;
import jp.co.fendavex.tankenmarusmart.view.dialog.ErrorDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.KeyInputDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.MessageDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.NoWifiConnectionDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.OperationListener;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController.MODE;

public class ConnectViewController extends BaseHeaderViewController implements KeyInputDialog.KeyInputDoneCallback {

    /**
     * Side of the square loading image. It is centred by subtracting this from the view size and
     * halving, e.g. a 320-wide view gives x = (320 - 50) / 2 = 135.
     */
    private static final float LOADING_SIZE = 50;

    // 着信コマンド
    EchoNotifyCommand mReceivedEcho;

    /**
     * Set true only in the UI task that starts the scan, and false when the scan stops or an echo
     * cancels the timeout. Echoes that arrive while it is false are ignored.
     */
    boolean mEchoReceiving = false;

    // 未接続時ボタン
    Button touchView;

    // ロード中テキスト
    Label loadingLabelView = null;

    // ロードイメージ
    ImageView loadingImageView = null;

    /**
     * Kept so viewDidDisappear can unregister the observer that viewDidAppear adds.
     */
    private ObserverRegistration mApplicationStateObserverRegistration;

    // 接続処理用
    RemoteConnection mCon = DataManager.getInstance().getConnection();
    /**
     * Built on the same shared connection that this screen adds its listeners to, so pairing
     * requests go over that link.
     */
    CommandManager commandMan = new CommandManager(mCon);
    PreferencesManager mPref = PreferencesManager.getInstance();

    /**
     * Posts every view change below as a UI task, and schedules and cancels the scan timeout.
     */
    PlatformExecutor mExecuter = PlatformExecutor.getInstance();

    /**
     * Builds the screen from the bottom up: background, centred spinner, scan message above it,
     * then a button the size of the whole view on top. The button stays disabled while scanning,
     * so it takes taps only after the scan has stopped.
     */
    @Override
    protected void updateDisplayInternal(View view) {

        // 背景
        Rect bgrect = Rect.create(0, 0, view.getFrame().width(), view.getFrame()
                .height());
        ImageView back = new ImageView(bgrect, ResourceManager.IMAGE.CONNECT_BACKGROUND.getImage());
        back.setAutoresizingMask(26);
        view.addSubview(back);

        // ロードイメージ
        float posx = (view.getFrame().width() - LOADING_SIZE) / 2;
        float posy = (view.getFrame().height() - LOADING_SIZE) / 2;

        Rect imagerect = Rect.create(posx, posy, LOADING_SIZE, LOADING_SIZE);
        loadingImageView = new ImageView(imagerect, ResourceManager.IMAGE.LOADING.getImage());
        // modeのみの設定
        loadingImageView.setContentMode(Gravity.CONTAIN);
        loadingImageView.setAutoresizingMask(45);
        view.addSubview(loadingImageView);


        // ロード用テキスト
        String strNotConnect = ResourceManager.STRING.CONNECT_SCAN_MESSAGE.getString();

        Size size = Font.DEFAULT.sizeOfText(strNotConnect, UIConstants.FONT_SIZE_LARGE, 1f);
        posx = (view.getFrame().width() - size.width()) / 2;
        // Puts the message 10 above the spinner, e.g. image y 215 and text height 30 give y = 215
        // - 30 - 10 = 175.
        posy = (imagerect.y() - size.height()) - 10f;
        // Starts at the centred x but takes the full view width, not the width of the text.
        Rect textrect = Rect.create(posx, posy, view.getFrame().width(), size.height());
        loadingLabelView = new Label(textrect, ResourceManager.STRING.CONNECT_SCAN_MESSAGE.getString());
        loadingLabelView.setTextColor(Color.OPAQUE_WHITE);
        loadingLabelView.setFontSize(UIConstants.FONT_SIZE_LARGE);
        // modeのみの設定
        loadingLabelView.setContentMode(Gravity.CONTAIN);
        loadingLabelView.setAutoresizingMask(45);
        view.addSubview(loadingLabelView);

        // アニメーション
        BasicAnimationBuilder<Transform> ttBuilder = Layer.transformProperty.basicAnimationBuilder();
        ttBuilder.fromValue(Transform.createRotationZ(0));
        ttBuilder.toValue(Transform.createRotationZ(360));
        ttBuilder.duration(3.0);
        ttBuilder.repeatCount(Float.POSITIVE_INFINITY);
        ttBuilder.timingFunction(TimingFunction.LINEAR);
        BasicAnimation ttAnim = ttBuilder.build();
        loadingImageView.getLayer().addAnimation(ttAnim);

        // 未接続時ボタン
        touchView = new Button(view.getBounds());
        touchView.setTitleForState(ResourceManager.STRING.TOUCH_CONNECT_MESSAGE.getString(), ControlState.NORMAL);
        // The title is empty while disabled, so the tap prompt cannot be seen during a scan.
        touchView.setTitleForState("", ControlState.DISABLED);
        touchView.setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
        touchView.getTitleLabel().setFontSize(UIConstants.FONT_SIZE_LARGE);
        ControlTarget listener = new ControlTarget() {
            @Override
            public void action(Control control, ControlEvent controlEvent, Event event) {
                LOG.d("touchView:touch");
                // checkConnectWiFi runs first and restarts the animation, or shows the no-Wi-Fi
                // dialog. A reconnect follows when Wi-Fi is reachable, or on API level 21 and
                // above even without it. E.g. API 19 with no Wi-Fi gives false || false, so there
                // is only the dialog and no reconnect.
                if (checkConnectWiFi() || isAndroid5()) {
                    // 再接続にする
                    DataManager.getInstance().disconnect(MODE.FISH_FINDER);
                    // Disconnecting before connecting makes each tap start a new attempt.
                    DataManager.getInstance().connect(MODE.FISH_FINDER, null);
                }
            }

        };
        touchView.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
        // Only stopLodingAnimation enables the button, so it can be pressed only after a scan has
        // stopped.
        touchView.setEnabled(false);
        view.addSubview(touchView);
    }

    @Override
    public void viewWillAppear(boolean animated) {
        super.viewWillAppear(animated);
        LOG.d("viewWillAppear");
    }

    @Override
    protected void viewDidAppear(boolean animated) {
        super.viewDidAppear(animated);
        LOG.d("viewDidAppear:");

        // The observer is added here and removed in viewDidDisappear, so background and foreground
        // handling applies only while the screen is shown.
        mApplicationStateObserverRegistration = NotificationCenter
                .defaultCenter().addObserver(
                        ApplicationStateNotification.TYPE,
                        mApplicationStateObserver);
        // 接続ステータスを未接続へ
        mCon.setConnectStatus(ConnectStatus.NONE);
        // Together with the status reset, this clears what the last connection left behind before
        // a new scan starts.
        mCon.setConnectedSSID(null);

        // コールバックを登録する
        addCallBack();

        // 画面表示時にWi-Fi未接続判定
        checkConnectWiFi();
    }

    @Override
    protected void viewWillDisappear(boolean animated) {
        super.viewWillDisappear(animated);
    }

    @Override
    public void viewDidDisappear(boolean animated) {
        super.viewDidDisappear(animated);

        // アニメーションを止める
        stopLodingAnimation();

        // コールバック解除
        removeCallback();

        // オブザーバを削除
        mApplicationStateObserverRegistration.removeFromCenter();
    }

    // 接続チェック
    private boolean checkConnectWiFi() {

        // Returns false every time local Wi-Fi is NOT_REACHABLE, on any platform. The dialog and
        // the stopped animation happen only below API level 21; at 21 and above the animation is
        // started anyway. E.g. API 21 with no Wi-Fi: the animation starts and the method returns
        // false.
        boolean ret = true;

        boolean bAndroid5 = isAndroid5();
        boolean bStartAnim = true;

        // Wi-Fiに接続されていません のポップアップを表示
        Reachability reach = Reachability.createForLocalWiFi();
        ReachabilityStatus status = reach.getReachabilityStatus();
        LOG.d("ReachabilityStatus:" + status);

        // Only NOT_REACHABLE counts as having no Wi-Fi; any other status is treated as connected.
        boolean isNotConnectWifi = (status==ReachabilityStatus.NOT_REACHABLE)?true:false;
        if ((isNotConnectWifi && !bAndroid5)) {
            bStartAnim = false;
            NoWifiConnectionDialog.showDialog(this);
            stopLodingAnimation();
        }

        if (bStartAnim) {
            startLodingAnimation();
        }

        if (isNotConnectWifi) {
            ret = false;
        }

        return ret;
    }

    // コマンドコールバックの登録
    private void addCallBack() {

        // The listeners are added before the connect request, so the echo and TCP results of this
        // attempt reach this screen.
        LOG.d("addCallBack");

        // コマンドコールバック上位に追加
        mCon.addCommandListener(mEchoCallback);
        // TCPコールバック上位に追加
        mCon.addTcpSocketListener(tcpConListener);
        // TCP接続を開始
        DataManager.getInstance().connect(MODE.FISH_FINDER, null);
    }

    // コールバック解除
    private void removeCallback() {
        // Undoes addCallBack's listener registration but does not disconnect. The callers that
        // need a disconnect do it themselves.
        LOG.d("removeCallback");
        // コマンドコールバック削除
        mCon.removeCommandListener(mEchoCallback);
        // TCPコールバック削除
        mCon.removeTcpSocketListener(tcpConListener);

        // 画面が消える場合起動してる可能性があるのである
        dismissDialog();
    }

    // ダイアログを消す
    private void dismissDialog() {
        // Dismisses the modal this controller is presenting. Most dialogs here call it just before
        // showing, so the new dialog replaces the current one.
        dissmissPresentedModal();
    }


    // アニメーションを停止
    private void stopLodingAnimation() {
        // Runs as a UI task. It hides the label and spinner through alpha, enables the tap button,
        // stops accepting echoes and cancels the timeout, so a stopped scan can no longer fire the
        // connect-fail dialog.
        mExecuter.executeUiTask(new Runnable() {
            @Override
            public void run() {
                // エコーの受信を止める
                mEchoReceiving = false;
                // テキスト消す
                loadingLabelView.setAlpha(0f);
                // アニメーション消す
                loadingImageView.setAlpha(0f);
                // タッチ可能にする
                touchView.setEnabled(true);
                // 未接続一定条件の待ちタスクを削除
                mExecuter.unscheduleUiTask(noconnectLabelRunnable);
            }
        });
    }

    // スタートアニメーション
    private void startLodingAnimation() {
        // Undoes stopLodingAnimation: shows the label and spinner, disables the button and
        // schedules the timeout with a delay of 10.0.
        mExecuter.executeUiTask(new Runnable() {
            @Override
            public void run() {
                // テキスト表示
                loadingLabelView.setAlpha(1f);
                // アニメーション表示
                loadingImageView.setAlpha(1f);

                // タッチ不可にする
                touchView.setEnabled(false);

                // 未接続一定条件の待ちタスクを登録
                mExecuter.scheduleUiTask(noconnectLabelRunnable, 10.0);
                // Echoes are accepted only once the timeout has been scheduled, so the echo
                // callback finds it pending and can cancel it.
                mEchoReceiving = true;
            }
        });
    }

    // 未接続
    Runnable noconnectLabelRunnable = new Runnable() {
        // Fires when no echo cancelled it in time. It replaces any dialog with the connect-fail
        // dialog, disconnects, and stops the scan so the tap button can be used to retry.
        @Override
        public void run() {
            // ダイアログ消す
            dismissDialog();
            // 接続確認失敗ポップアップ
            ConnectFailDialog.showDialog(ConnectViewController.this);

            // 切断する
            DataManager.getInstance().disconnect(MODE.FISH_FINDER);
            stopLodingAnimation();
        }
    };

    // エラーダイアログ
    public class ErrorDialog2 extends ErrorDialog {

        public ErrorDialog2(ViewController parent) {
            super(parent);
        }

        @Override
        public void show() {
            // After showing, it stops the scan, which cancels the timeout, so the connect-fail
            // dialog cannot replace this error.
            ConnectViewController.this.dismissDialog();
            super.show();
            ConnectViewController.this.stopLodingAnimation();
        }
    }


    // 機能ボタン非対応
    // 次画面の機能ボタンなし
    @Override
    protected boolean isShowBackButton() {
        return false;
    }

    @Override
    protected boolean isShowDemoButton() {
        // The demo, playback and help buttons are shown; the back and settings buttons are not.
        return true;
    }

    @Override
    protected boolean isShowPlayBackButton() {
        return true;
    }

    @Override
    protected boolean isShowHelpButton() {
        return true;
    }

    // 設定ボタン非対応
    @Override
    protected boolean isShowSettingsButton() {
        return false;
    }

    /**
     * Paired with closeScreenCallback: this one stops the scan and disconnects, and that one
     * restarts the animation and the connect request.
     */
    @Override
    protected void changeScreenCallback() {
        // 接続アニメーションと、接続中ボタン停止
        stopLodingAnimation();
        // 切断要求
        DataManager.getInstance().disconnect(MODE.FISH_FINDER);
    }

    @Override
    protected void closeScreenCallback() {
        // 接続アニメーション開始
        startLodingAnimation();
        // 接続要求
        DataManager.getInstance().connect(MODE.FISH_FINDER, null);
    }

    // 接続結果ダイアログ
    private void resultAndTransitFishFinderView(final ConnectStatus status) {

        // Same as the two-argument form with no sub status, for results that have no sub status.
        resultAndtransitFishFinderView(status, SubStatus.NO_SUB_SUTATUS);
    }

    // 接続結果ダイアログ(未接続時は通信拒否ダイアログ)
    private void resultAndtransitFishFinderView(final ConnectStatus status, final SubStatus subStat) {
        // アニメーションを止める
        stopLodingAnimation();
        // 接続ステータスを設定
        mCon.setConnectStatus(status);

        // 受信データをクリア
        DataManager.getInstance().clear(MODE.FISH_FINDER);

        // Each result first stops the scan, stores the status on the shared connection and clears
        // fish-finder data. NONE then shows access denial; any other status shows ConnectedDialog.
        if (status == ConnectStatus.NONE) {
            // 接続失敗時処理
            PlatformExecutor.getInstance().executeUiTask(
                    new Runnable() {
                        public void run() {
                            // ダイアログ消す
                            dismissDialog();
                            // 通信拒否ダイアログ
                            AccessDenialDialog angler = new AccessDenialDialog(ConnectViewController.this);
                            angler.show();
                        }
                    });

        } else {
            // Only the link status closes TCP here. The echo paths for BASE_UNIT_NO_AF and
            // BASE_UNIT_AF already called closeTcp(false).
            if (status == ConnectStatus.FF_LINK_CONNECT) {
                // リンク時の場合のみTCPを閉じる
                mCon.closeTcp();
            }
            // 接続SSIDを格納
            LOG.d("getConnectedSSID:" + Util.getConnectedSSID());
            // The SSID is stored for every status except NONE, and is read from the current
            // network when the result arrives.
            mCon.setConnectedSSID(Util.getConnectedSSID());

            // 画面遷移
            mExecuter.executeUiTask(new Runnable() {
                public void run() {

                    // The dialog reads the status back from mCon, not from the parameter. It gets
                    // the echo stored by the echo callback, and the command manager for its own
                    // requests.
                    ConnectedDialog dialog = new ConnectedDialog(ConnectViewController.this, mCon.getConnectStatus(), subStat, mReceivedEcho, mCon, commandMan);
                    ControlTarget listener = new ControlTarget() {
                        @Override
                        public void action(Control control, ControlEvent controlEvent, Event event) {

                            // 履歴を消す
                            FishFinderViewController vc = new FishFinderViewController();
                            // The navigation stack is replaced by the fish finder alone, so
                            // nothing is left to go back to on this screen.
                            getNavigationController().setViewControllers(Arrays.asList(vc), true);
                        }
                    };
                    // OKを押したらFishFinderViewControllerに移行
                    dialog.getOkButton().addTarget(listener, ControlEvent.POINTER_UP_INSIDE);

                    // 表示中のダイアログを消す
                    dismissDialog();
                    // 確認ダイアログ
                    dialog.show();

                }
            });
        }

    }

    // コマンドコールバック
    private final CommandReceiveListenerBase mEchoCallback = new CommandReceiveListenerBase() {

        // The lock keeps the mEchoReceiving check, the timeout cancellation and the storing of the
        // echo together when echoes arrive concurrently.
        @Override
        public void onReceiveEchoNotifyCommand(EchoNotifyCommand echo) {

            synchronized (mEchoCallback) {

                super.onReceiveEchoNotifyCommand(echo);
                // アニメーション表示中のみ
                if (!mEchoReceiving) {
                    return;
                }

                // 未接続一定条件のタスクを消す
                if(mExecuter.unscheduleUiTask(noconnectLabelRunnable)) {
                    mEchoReceiving = false;
                    // 受信したコマンドを設定
                    mReceivedEcho = echo;
                }
            }

            LOG.d("onReceiveEchoNotifyCommand");
            // 製品TYPEによって、ダイアログ変更
            byte TypeCode = echo.getProductType();
            // Types 1 and 2 close TCP and settle at once, with BASE_UNIT_NO_AF and BASE_UNIT_AF.
            // Other types start TCP, or, if TCP is already connected, go straight to the
            // completion handler, which ends in the pairing-key exchange.
            if (TypeCode == 1) {
                // 魚探と接続を確認 TCPを閉じる
                mCon.closeTcp(false);

                // FISHFINDER接続
                resultAndTransitFishFinderView(ConnectStatus.BASE_UNIT_NO_AF);
            } else if (TypeCode == 2) {
                // A.F receive
                // 魚探と接続を確認 TCPを閉じる
                mCon.closeTcp(false);
                // Alarm Fishder接続
                resultAndTransitFishFinderView(ConnectStatus.BASE_UNIT_AF);
            } else {
                // TCP接続されてない場合、接続を開始
                if (!mCon.isTcpConnected()) {
                    // TCPコネクション開始
                    mCon.connectTcp(false);
                } else {
                    // TCP接続済みの場合、接続完了処理
                    tcpConListener.onConnectComplete();
                }
            }
        }
    };

    // TCPコールバック
    TcpSocketListenerDefaultImpl tcpConListener = new TcpSocketListenerDefaultImpl() {

        @Override
        public void onConnectComplete() {

            // A new TCP connection and an echo on an already connected socket both continue from
            // here.
            tcpConnectComplete();
        }

        @Override
        public void onError(Throwable error) {
            // Below API level 21 a TCP error ends in the error dialog. At level 21 and above it
            // counts as a link connection, so the connected dialog still appears.
            LOG.d("onError", error);
            stopLodingAnimation();
            if(!isAndroid5()){
                showErrorDialog();
            } else {
                // Android5の場合はリンク接続として扱う
                resultAndtransitFishFinderView(ConnectStatus.FF_LINK_CONNECT, SubStatus.NO_SUB_SUTATUS);
            }
        }

        @Override
        public void onClose() {
            LOG.d("onClose:");
        }

    };

    /**
     * With no stored key, the user is asked whether to enter one. With a key, pairing status 1
     * gives FF_PAIRING_CONNECT, 2 gives FF_LINK_CONNECT, and 3 gives FF_LINK_CONNECT with the
     * other-user sub status. Any other value is refused with the access-denial dialog.
     */
    private void tcpConnectComplete() {


        // Sends the pairing request on the calling thread and waits for its status byte. Unlike
        // keyInputDoneConnect, a stored key is never written again here.
        LOG.d("TCP.onConnectComplete");
        // TCP接続完了した場合の処理
        String keyInData = mPref.getMyPairingKey();
        // 初回接続
        if (keyInData == null) {
            LOG.d("MyPairingKey not found.");
            // KeyInputDialogへ移動
            showKeyInputDialog();
        } else {
            LOG.d("MyPairingKey found.");
            // FFPairingConnectCommand送信
            FFPairingConnectResponseCommand conRet = commandMan.FFPairingConnect(keyInData);

            // nullチェック
            if (checkNullResponse(conRet)) {
                // checkNullResponse has already posted the error dialog, and showing that dialog
                // also stops the scan.
                return;
            }

            byte status = conRet.getStatus();
            LOG.d("getStatus:" + status);

            if (2 == status) {
                // 接続確認
                resultAndtransitFishFinderView(ConnectStatus.FF_LINK_CONNECT, SubStatus.NO_SUB_SUTATUS);
            } else if (3 == status) {
                // ペアリングキーは一致してるが、他のユーザが接続済みの場合
                LOG.d("PairingKey Match.But other user Logined. status:LINK_CONNECT");
                // 接続確認ダイアログ、表示してるの他のユーザということを伝える
                resultAndtransitFishFinderView(ConnectStatus.FF_LINK_CONNECT, SubStatus.FF_LINK_CONNECT_OTHER_USER_CONNECT);
            } else if (1 == status) {
                LOG.d("PairingKey Match.status:PAIRING_CONNECT");
                // 接続確認ダイアログ
                resultAndTransitFishFinderView(ConnectStatus.FF_PAIRING_CONNECT);
            } else {
                resultAndTransitFishFinderView(ConnectStatus.NONE);
            }
        }
    }

    /**
     * Replaces any dialog with the question of whether to enter a pairing key. It then stops the
     * scan so the timeout cannot hide the question behind the connect-fail dialog.
     */
    private void showKeyInputDialog() {
        LOG.d("keyInputConnect");
        mExecuter.executeUiTask(new Runnable() {
            @Override
            public void run() {
                // ダイアログ消す
                dismissDialog();
                // ペアリングキー
                ConnectSettingDialog1 dialog1 = new ConnectSettingDialog1(ConnectViewController.this);
                dialog1.show();
                stopLodingAnimation();
            }
        });
    }

    /**
     * Yes opens KeyInputDialog, whose result comes back through keyInputDoneConnect. No takes a
     * link connection without a key. Cancel acts like the back key and only stops the scan.
     */
    public class ConnectSettingDialog1 extends MessageDialog {

        OperationListener mListener;

        Button cancelButton;
        Button noButton;
        Button yesButton;

        public ConnectSettingDialog1(ViewController parent) {
            super(parent);

            // メッセージを追加
            setMessage(ResourceManager.STRING.KEY_INPUT_DIALOG_MESSAGE1.getString());
            // ボタンを追加

            // キャンセルボタン
            cancelButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_CANCEL.getString());
            // Noボタン
            noButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_NO.getString());
            // Yesボタン
            yesButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_YES.getString());

            // The listener field is set by its initializer, which runs before this constructor
            // body, so it is already non-null here.
            yesButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
            noButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
            cancelButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
        }

        @Override
        protected String getDialogTitle() {
            return ResourceManager.STRING.KEY_INPUT_DIALOG_TITLE1.getString();
        }


        @Override
        public void onBackKey() {

            // Sets no connection status and only stops the scan, which leaves the tap-to-connect
            // button as the way to try again.
            dismiss();
            ConnectViewController.this.stopLodingAnimation();

        }

        ControlTarget listener = new ControlTarget() {
            @Override
            public void action(Control control, ControlEvent event, Event event2) {
                if (control == yesButton) {
                    ConnectViewController.this.dismissDialog();

                    String title = ResourceManager.STRING.PAIRINGKEY_INPUT_DIALOG_TITLE.getString();
                    String msg = ResourceManager.STRING.PAIRINGKEY_INPUT_DIALOG_MESSAGE.getString();
                    // ペアリングキー(yes)
                    KeyInputDialog keyInput = new KeyInputDialog(getParentViewController(), title, msg, ConnectViewController.this);
                    // Makes this question the dialog that KeyInputDialog goes back to.
                    keyInput.setOnBackViewController(ConnectSettingDialog1.this);
                    keyInput.show();

                } else if (control == noButton) {

                    ConnectViewController.this.dismissDialog();
                    // 接続確認ダイアログ(no)
                    mCon.setConnectStatus(ConnectStatus.FF_LINK_CONNECT);
                    resultAndTransitFishFinderView(mCon.getConnectStatus());

                } else if (control == cancelButton) {
                    onBackKey();
                }
            }
        };
    }

    // キーインプット確定
    @Override
    public void keyInputDoneConnect(String keyInData) {
        // FFPairingConnectCommand送信
        FFPairingConnectResponseCommand con2Ret = commandMan.FFPairingConnect(keyInData);
        // nullチェック
        if (checkNullResponse(con2Ret)) {
            return;
        }

        // Status 1 stores the key and then shows pairing. Status 3 shows the other-user link
        // result and then stores the key. Any other status, including 2, which tcpConnectComplete
        // does accept, stores nothing and ends in access denial, so a key that does not match is
        // never kept.
        byte status2 = con2Ret.getStatus();
        if (status2 == 1) {
            // プレフェレンスに格納
            mPref.setMyPairingKey(keyInData);

            // ペアリング
            execPairing();

        } else if (3 == status2) {
            // ペアリングキーは一致してるが、他のユーザが接続済みの場合
            LOG.d("PairingKey Match.But other user Logined. status:LINK_CONNECT");
            // 接続確認ダイアログ、表示してるの他のユーザということを伝える
            resultAndtransitFishFinderView(ConnectStatus.FF_LINK_CONNECT, SubStatus.FF_LINK_CONNECT_OTHER_USER_CONNECT);
            // プレフェレンスに上書き
            mPref.setMyPairingKey(keyInData);

        } else {
            LOG.d("not Match.status:disconnect");
            resultAndTransitFishFinderView(ConnectStatus.NONE);
        }
    }

    // ペアリング実行
    private void execPairing() {
        LOG.d("execPairing");
        // 接続確認ダイアログ
        resultAndTransitFishFinderView(ConnectStatus.FF_PAIRING_CONNECT);
    }

    // nullチェック。nullの場合ダイアログを表示
    private boolean checkNullResponse(Object nullCheckObj) {

        // Returns true only for a null response, after posting the error dialog, and callers
        // return at once on true.
        boolean ret = false;
        if (nullCheckObj == null) {

            showErrorDialog();

            ret = true;
        }

        return ret;
    }

    // エラーダイアログ表示
    private void showErrorDialog() {
        mExecuter.executeUiTask(new Runnable() {
            @Override
            public void run() {
                // ダイアログ消す
                dismissDialog();
                // エラーダイアログ(情報取得失敗)
                ErrorDialog2 errDialog = new ErrorDialog2(ConnectViewController.this);
                errDialog.show();
            }
        });
    }

    private boolean isAndroid5() {

        // Reads android.os.Build.VERSION.SDK_INT by reflection, so the class has no compile-time
        // Android reference. It is true for API level 21 and above; other systems, and any failure
        // of the reflection, give false.
        boolean ret = false;
        Device dev = Device.currentDevice();
        if(dev.getSystemType() == SystemType.ANDROID) {

            try {
                Field SDK_INT = Class.forName("android.os.Build$VERSION").getField("SDK_INT");
                // SDK_INT is a static field, so no target object is needed.
                int version = SDK_INT.getInt(null);
                if(version >= 21) {
                    ret = true;
                }
            } catch(Exception e){
            }
        }

        return ret;
    }

    // ApplicationStateObserver
    private final ApplicationStateObserver
            mApplicationStateObserver = new ApplicationStateObserver() {

        // On background it removes the listeners and dialogs, closes TCP and disconnects, so no
        // callback reaches this screen while it is away.
        @Override
        public void applicationDidEnterBackground(
                ApplicationStateNotification notification) {
            super.applicationDidEnterBackground(notification);

            removeCallback();
            // TCPコネクション閉じる
            mCon.closeTcp();
	        DataManager.getInstance().disconnect(MODE.FISH_FINDER);
        }

        @Override
        public void applicationWillEnterForeground(
                ApplicationStateNotification notification) {
            // Adding the listeners again also sends a new connect request. The scan animation and
            // the timeout then start again.
            super.applicationWillEnterForeground(notification);

            // コマンドコールバック上位に追加
            addCallBack();

            startLodingAnimation();
        }
    };

}
