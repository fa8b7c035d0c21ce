/*
 * Builds the app's settings screen as a scrollable list of sections, plus nested sub-pages that
 * each edit one group of values kept in PreferencesManager. The main page and every nested page
 * rebuild their whole view tree in viewWillAppear from the stored values, write changes back on
 * each control event, and report them to the owner through SettingChangeListener. Which rows
 * appear depends on the RemoteConnection connect status read at build time. The switch-user flow
 * and FFSettingDialog talk to the connected device through CommandManager on worker threads and
 * post view changes back through PlatformExecutor. TideGraphAreaDialog picks a fishing port from
 * two linked tables.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.application.ApplicationStateNotification;
import appfront.application.ApplicationStateObserver;
import appfront.event.Event;
import appfront.event.NotificationCenter;
import appfront.event.ObserverRegistration;
import appfront.executor.Executor;
import appfront.graphics.Image;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.net.Reachability;
import appfront.net.ReachabilityNotification;
import appfront.net.ReachabilityObserver;
import appfront.net.ReachabilityStatus;
import appfront.property.PropertyChange;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlState;
import appfront.ui.ControlTarget;
import appfront.ui.ImageView;
import appfront.ui.IndexPath;
import appfront.ui.Label;
import appfront.ui.NavigationController;
import appfront.ui.ScrollView;
import appfront.ui.TableView;
import appfront.ui.TableViewCell;
import appfront.ui.TableViewCellStyle;
import appfront.ui.TableViewDataSource;
import appfront.ui.TableViewDelegate;
import appfront.ui.TableViewScrollPosition;
import appfront.ui.View;
import appfront.ui.ViewTransition;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendavex.tankenmarusmart.command.data.FFAutoStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFInterferenceCancellationStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFOscillatorOutputVoltageStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingCheckResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingConnectResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingDisconnectResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPublishStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFScaleStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFSensitivityStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFSettingBulkResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFShiftStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFShotFrequencyStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.manager.CommandManager;
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection;
import jp.co.fendavex.tankenmarusmart.net.TcpSocketListenerDefaultImpl;
import jp.co.fendavex.tankenmarusmart.util.BrightnessUtil;
import jp.co.fendavex.tankenmarusmart.util.LOG;
import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.util.TideGraphUtil;
import jp.co.fendavex.tankenmarusmart.util.ViewUtil;
import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.component.LastFixLabel;
import jp.co.fendavex.tankenmarusmart.view.component.RadioButton;
import jp.co.fendavex.tankenmarusmart.view.component.RadioGroup;
import jp.co.fendavex.tankenmarusmart.view.component.SettingItem;
import jp.co.fendavex.tankenmarusmart.view.component.SliderBar;
import jp.co.fendavex.tankenmarusmart.view.component.Switch;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.part.CommonHeaderPanelView;
import jp.co.fendavex.tankenmarusmart.view.screen.DemoViewController;
import jp.co.fendavex.tankenmarusmart.view.util.ShiftUtil;

/**
 * Holds the state the nested pages share. They are inner classes that use pref, connection,
 * commandMan and mExecuter and write this page's value labels directly, so those labels must exist
 * before a sub-page saves. The class is also the KeyInputDialog callback, so a pairing key the
 * user types arrives in keyInputDoneConnect.
 */
public class SettingsDialog extends SettingsPageBase implements KeyInputDialog.KeyInputDoneCallback {

    /**
     * Horizontal inset on both sides of every scroll view and of the brightness slider;
     * makeBasicScrollView subtracts twice this from the base width.
     */
    protected static final float AREA_MARGIN = 20.0f;
    protected static final float BUTTON_HEIGHT = 40.0f;
    protected static final float BUTTON_WIDTH = 80.0f;
    /**
     * Header height used on the main page and every nested page; TideGraphAreaDialog also
     * subtracts it when sizing its table frames.
     */
    private static final float HEADER_AREA_HEIGHT = 60.0f;
    /**
     * Starting y of each page, gap between sections, and top inset of the value labels inside a
     * row.
     */
    protected static final float LINE_MARGIN = 10.0f;

    /**
     * Every row reads its first value here, and every save writes here before the owner is
     * notified.
     */
    PreferencesManager pref = PreferencesManager.getInstance();

    /**
     * Kept as a field because switchUser shows or hides its FF settings button after the page is
     * built.
     */
    CommonHeaderPanelView headerPanelView;
    Label scrollSpeedValue;
    Label bgColorValue;
    /**
     * Kept as a field so onSlide can compare an incoming value with the slider's own getValue.
     */
    SliderBar mBrightnessSlider;
    Label brightnessValue;
    Label ecoValue;
    Label fishAlarmValue;
    /**
     * Updated directly by TideGraphAreaDialog when a fishing port is chosen.
     */
    Label tideGraphAreaValue;
    /**
     * Created only when the page is built under BASE_UNIT_AF; setAccufishValue writes into it.
     */
    ImageLabel accufishValue;
    Label switchUserValue;
    SettingItem scrollSpeedButton;
    SettingItem bgColorButton;
    SettingItem bottomLineButton;
    Switch bottomLineSw;
    SettingItem tideGraphButton;
    Switch tideGraphSw;
    SettingItem tideGraphAreaButton;
    SettingItem ecoButton;
    SettingItem accufishButton;
    SettingItem fishAlarmButton;
    SettingItem bottomTypeButton;
    Switch bottomTypeSw;
    SettingItem counterButton;
    SettingItem demoButton;
    SettingItem playBackButton;
    SettingItem keyDispButton;
    SettingItem helpButton;
    SettingItem switchUserButton;
    /**
     * Background of the last section, kept so switchUser can grow or shrink it by one 50-point
     * row.
     */
    ImageView otherFrame;
    /**
     * Scroll view of the main page. The nested pages read its width to lay out their own rows, so
     * it is built before they can be opened from here.
     */
    private ScrollView mBasicScrollView;

    /**
     * Enables or disables the bottom line row and its switch together when ShiftUtil reports a
     * change. The null check covers calls that arrive before viewWillAppear has created the two
     * controls.
     */
    private final ShiftUtil.BottomLineDispStateListener mBottomLineDispStateListener = new ShiftUtil.BottomLineDispStateListener() {
        @Override
        public void onChangeState(boolean drawbottomline) {
            if (bottomLineButton != null && bottomLineSw != null) {
                if (drawbottomline) {
                    bottomLineButton.setEnabled(true);
                    bottomLineSw.setEnabled(true);
                } else {
                    bottomLineButton.setEnabled(false);
                    bottomLineSw.setEnabled(false);
                }
            }
        }
    };

    /**
     * Callbacks to the owner, each fired after the matching preference has been stored, so the
     * owner can reread it. The nested pages call them from their save paths, and the listener
     * itself is handed to CounterClearDialog.
     */
    public interface SettingChangeListener {
        public void onChangeScrollSpeed();

        public void onChangeBottomLine();

        public void onChangeBackgroundColor();

        public void onChangeBottomType();

        public void onChangeEco();

        public void onChangeFishAlarm();

        public void onChangeAccuFish();

        public void onClearCounter();

        public void onChangeBrightness();
    }

    /**
     * Value cell showing an optional icon followed by text; the accufish row uses it because the
     * mark may be an image.
     */
    private class ImageLabel extends View {

        ImageView mImage;
        Label mLabel;

        public ImageLabel(Rect frame) {
            super(frame);
        }

        /**
         * Replaces any earlier content, so it can be called again after each save. The icon is
         * scaled by imageSize and centred against the image's unscaled height: a 20-point-high
         * image at 0.5 gets height 10 at y 5, and at 1.0 it sits at y 0. The label starts where
         * the icon ends, or at x 0 when image is null.
         */
        public void setImageAndLabel(Image image, float imageSize, String labelText) {
            removeAllSubviews();

            float labelx = 0.0f;
            if (image != null) {
                float imageHeight = image.getHeight() * imageSize;
                float imageY = (image.getHeight() - imageHeight) / 2.0f;
                mImage = new ImageView(Rect.create(0.0f, imageY, image.getWidth() * imageSize, imageHeight), image);
                addSubview(mImage);
                labelx = mImage.getSize().width();
            }
            mLabel = ViewUtil.newLabel(Rect.create(labelx, 0.0f, getFrame().width(), getFrame().height()), labelText);
            addSubview(mLabel);
        }
    }

    byte connectProductType = 0;
    /**
     * Device connection shared through DataManager; commandMan sends its commands over it and the
     * pages register TCP listeners on it.
     */
    final RemoteConnection connection;
    CommandManager commandMan;
    /**
     * Runs blocking device commands on worker threads and posts view changes back to the UI
     * thread.
     */
    PlatformExecutor mExecuter;
    /**
     * Source of prefecture and fishing port master data, used to turn the stored area code into a
     * display name.
     */
    TideGraphUtil tideGraphUtil = new TideGraphUtil();
    SettingChangeListener mSettingChangeListener;
    private NavigationController mNaviCon;

    /**
     * Single handler for every row button and switch on the main page, chosen by comparing the
     * sender with the fields. It calls dissmissPresentedModal before acting, then opens a sub-page
     * or updates a setting.
     */
    ControlTarget buttonListener = new ControlTarget() {

        @Override
        public void action(Control control, ControlEvent event, Event cause) {
            dissmissPresentedModal();
            if (control == scrollSpeedButton) {
                presentModalViewController(new ScrollSpeedDialog(), ViewTransition.NAVIGATION_PUSH);
            } else if (control == bgColorButton) {
                presentModalViewController(new BGColorDialog(), ViewTransition.NAVIGATION_PUSH);
            } else if (control == bottomLineButton) {

                // A tap on the row rather than the switch flips the switch with animation and then
                // stores the new state. The next branch covers a tap on the switch itself, which
                // has already changed its own state, so it only stores it.
                bottomLineSw.setSelected(!bottomLineSw.isChecked())
                        .withAnimation();
                pref.setBottomLineSetting(bottomLineSw.isChecked());
                mSettingChangeListener.onChangeBottomLine();
            } else if (control == bottomLineSw) {
                pref.setBottomLineSetting(bottomLineSw.isChecked());
                mSettingChangeListener.onChangeBottomLine();
            } else if (control == tideGraphButton) {
                tideGraphSw.setSelected(!tideGraphSw.isChecked())
                        .withAnimation();
                pref.setTideGraphSetting(tideGraphSw.isChecked());
            } else if (control == tideGraphSw) {
                pref.setTideGraphSetting(tideGraphSw.isChecked());
            } else if (control == tideGraphAreaButton) {
                presentModalViewController(new TideGraphAreaDialog(), ViewTransition.NAVIGATION_PUSH);
            } else if (control == ecoButton) {
                presentModalViewController(new EcoDialog(), ViewTransition.NAVIGATION_PUSH);
            } else if (control == accufishButton) {
                presentModalViewController(new ACCUFISHDialog(), ViewTransition.NAVIGATION_PUSH);
            } else if (control == fishAlarmButton) {
                presentModalViewController(new FishAlarmDialog(), ViewTransition.NAVIGATION_PUSH);
            } else if (control == bottomTypeButton) {
                bottomTypeSw.setSelected(!bottomTypeSw.isChecked())
                        .withAnimation();
                pref.setBottomTypeSetting(bottomTypeSw.isChecked());
                mSettingChangeListener.onChangeBottomType();
            } else if (control == bottomTypeSw) {
                pref.setBottomTypeSetting(bottomTypeSw.isChecked());
                mSettingChangeListener.onChangeBottomType();
            } else if (control == counterButton) {
                // Presented with a plain true flag instead of a navigation push, and handed the
                // owner's change listener.
                CounterClearDialog dialog = new CounterClearDialog(SettingsDialog.this);
                dialog.setSettingChangeListener(mSettingChangeListener);
                presentModalViewController(dialog, true);
            } else if (control == demoButton) {
                // The settings page is dismissed before the demo screen is pushed on the
                // navigation controller given at construction.
                dismiss();
                DemoViewController vc = new DemoViewController();
                mNaviCon.pushViewController(vc, true);
            } else if (control == playBackButton) {
                presentModalViewController(new PlaybackDialog(SettingsDialog.this, mNaviCon), ViewTransition.NAVIGATION_PUSH);
            } else if (control == keyDispButton) {
                KeyDisplayDialog dialog = new KeyDisplayDialog(SettingsDialog.this);
                presentModalViewController(dialog, true);
            } else if (control == helpButton) {
                presentModalViewController(new HelpDialog(SettingsDialog.this),
                        ViewTransition.NAVIGATION_PUSH);
            } else if (control == switchUserButton) {
                // The control and event are captured so the connect callback below can call action
                // again once TCP is up; on that second pass the connected branch runs.
                final Control control1 = control;
                final ControlEvent event1 = event;
                if (!connection.isTcpConnected()) {
                    // Removes itself on both outcomes, so a later connect does not re-run this
                    // flow. On success it re-enters action with a null cause.
                    TcpSocketListenerDefaultImpl switchUserListener = new TcpSocketListenerDefaultImpl() {
                        @Override
                        public void onConnectComplete() {
                            connection.removeTcpSocketListener(this);
                            action(control1, event1, null);
                        }

                        @Override
                        public void onError(Throwable error) {
                            connection.removeTcpSocketListener(this);
                            ErrorDialog.showDialog(SettingsDialog.this);
                        }
                    };
                    // Registered before connectTcp, so a completion reported during that call
                    // still reaches it.
                    connection.addTcpSocketListener(switchUserListener);
                    connection.connectTcp(true);
                } else {
                    // With TCP up, the current status decides the direction: a pairing connection
                    // is switched down to the plain link, and any other status tries to pair with
                    // a key.
                    RemoteConnection.ConnectStatus cs = connection.getConnectStatus();
                    if (cs == RemoteConnection.ConnectStatus.FF_PAIRING_CONNECT) {
                        // Runs on a worker because FFPairingCheck and FFPairingDisconnect return
                        // the device's response synchronously.
                        mExecuter.executeWorkerTask(new Runnable() {
                        @Override
                        public void run() {
                        // status starts at 0, so a null check response skips both the disconnect
                        // step and the switch.
                        byte status = 0;
                        boolean needSwitch = false;

                        // PairingCheck処理
                        FFPairingCheckResponseCommand checkResponse = commandMan.FFPairingCheck();
                        if (checkResponse == null) {
                            // Timeout
                            ErrorDialog.showDialog(SettingsDialog.this);
                        } else {
                            status = checkResponse.getStatus();
                            // Status 1 goes through an explicit disconnect below before switching;
                            // any other non-null status switches at once. Example: status 1 with a
                            // disconnect reply ends in FF_LINK_CONNECT after the disconnect,
                            // status 2 ends there without it, and a null disconnect reply stops
                            // with the error dialog and leaves the pairing status in place.
                            if (status == 1) {
                                needSwitch = false;
                            } else {
                                needSwitch = true;
                            }
                        }

                        if (status == 1) {
                            // オーナー本人のペアリングキーなので、ペアリング解除
                            FFPairingDisconnectResponseCommand disconnectResponse = commandMan.FFPairingDisconnect();
                            if (disconnectResponse == null) {
                                ErrorDialog.showDialog(SettingsDialog.this);
                                return;
                            }
                            needSwitch = true;
                        }

                        // The status is changed before switchUser, which reads it to decide that
                        // the key display row must be hidden and the header's FF button removed.
                        // Called from this worker, switchUser queues that work on the UI thread.
                        if (needSwitch) {
                            connection.setConnectStatus(RemoteConnection.ConnectStatus.FF_LINK_CONNECT);
                            switchUser();
                        }
                        }
                        });
                    } else {
                        // ペアリングキー入力促進ダイアログ表示
                        final String myPairingKey = pref.getMyPairingKey();
                        // With no stored key the user is asked for one on the UI thread.
                        // KeyInputDialog gets this page as its callback, so the typed key arrives
                        // in keyInputDoneConnect.
                        if (myPairingKey == null) {
                            final String title = ResourceManager.STRING.PAIRINGKEY_INPUT_DIALOG_TITLE.getString();
                            final String msg = ResourceManager.STRING.PAIRINGKEY_INPUT_DIALOG_MESSAGE.getString();
                            PlatformExecutor.getInstance().executeUiTask(new Runnable() {
                                @Override
                                public void run() {
                                    KeyInputDialog dialog = new KeyInputDialog(SettingsDialog.this, title, msg, SettingsDialog.this);
                                    dialog.show();//キーダイアログ表示
                                }
                            });
                        } else {
                            //既にペアリングキー入力済みの場合
                            mExecuter.executeWorkerTask(new Runnable() {
                                @Override
                                public void run() {
                                    // The stored key is reused without prompting. It runs on a
                                    // worker because, with TCP already up, keyInputDoneConnect
                                    // sends the pairing command on the calling thread.
                                    keyInputDoneConnect(myPairingKey);//ペアリングコネクト
                                }
                            });
                        }
                    }
                }
            }
        }

    };

    /**
     * Header button handler that opens the FF device settings page; viewWillAppear attaches it
     * only under FF_PAIRING_CONNECT, and switchUser attaches or removes it later.
     */
    protected CommonHeaderPanelView.OnClickListener mFFSettingButtonListener = new CommonHeaderPanelView.OnClickListener() {
        @Override
        public void onClick(View view) {
            dissmissPresentedModal();
            presentModalViewController(new FFSettingDialog(), ViewTransition.NAVIGATION_PUSH);
        }
    };

    /**
     * Passes null to SettingsPageBase where the nested pages pass this dialog. A CommandManager is
     * created per dialog over the shared connection, and the navigation controller is kept for the
     * demo and playback pages.
     */
    public SettingsDialog(SettingChangeListener listener, NavigationController navicon) {
        super(null);
        mSettingChangeListener = listener;
        connection = DataManager.getInstance().getConnection();
        commandMan = new CommandManager(connection);
        mExecuter = PlatformExecutor.getInstance();
        mNaviCon = navicon;
    }

    @Override
    protected void viewWillDisappear(boolean animated) {
        super.viewWillDisappear(animated);
    }

    /**
     * Rebuilds the whole page on each appearance, so rows and values are read afresh from the
     * preferences and the connect status. Rows are stacked with a running y. Each section first
     * draws a background frame at a guessed height, then shrinks it with resizeFrameHeight to the
     * height actually used. The method ends by setting the scroll content height to the final y.
     */
    @Override
    public void viewWillAppear(boolean animated) {
        super.viewWillAppear(animated);

        becomeFirstResponder();

        // Drops the views from an earlier appearance; the fields then point at the newly made
        // controls.
        getView().removeAllSubviews();


        final float totalHeaderheight = HEADER_AREA_HEIGHT;
        Rect headerPanelRect = Rect.create(0, 0, getView().getSize().width(), totalHeaderheight);
        headerPanelView = new CommonHeaderPanelView(headerPanelRect);
        headerPanelView.setAutoresizingMask(2);
        headerPanelView.setTitle(ResourceManager.STRING.SETTING_TITLE_BASE.getString());
        getView().addSubview(headerPanelView);
        headerPanelView.setBackButton(mBackButtonClickListener);
        // Read once and reused for every conditional row below, so a status change after this
        // point does not alter the layout; switchUser handles later changes to the switch user
        // section.
        RemoteConnection.ConnectStatus cs = connection.getConnectStatus();
        if (cs == RemoteConnection.ConnectStatus.FF_PAIRING_CONNECT) {
            headerPanelView.setFFSettingsButton(mFFSettingButtonListener);
        }

        mBasicScrollView = makeBasicScrollView(getView());
        // Example: a scroll view 320 wide gives separatorWidth 310 and puts values and switches at
        // x 235.
        final int frameWidth = (int) mBasicScrollView.getSize().width();
        final int separatorWidth = frameWidth - (int) LINE_MARGIN;
        final float valueX = (float) (frameWidth - OFFSET_SWITCH_X);

        // Worked layout: y starts at 10 and the section title adds 25, so the display frame starts
        // at 35.
        int y = (int) LINE_MARGIN;

        Label displayLabel = ViewUtil.newLabel(Rect.create(0, y, frameWidth, 30.f),
                ResourceManager.STRING.SETTING_CATEGORY_DISPLAY.getString(), UIConstants.FONT_SIZE_MEDIUM);
        mBasicScrollView.addSubview(displayLabel);
        y += 25;

        int displayFrameHeight = 0;
        // Drawn at 7 rows of 50 before the content is known; displayFrameHeight adds up the real
        // height and resizeFrameHeight applies it later.
        ImageView displayFrame = createFrame(0, y, frameWidth, 50 * 7, null);
        mBasicScrollView.addSubview(displayFrame);

        // スクロールスピード設定
        View scrollSpeedView = new View(Rect.create(0, y, frameWidth, 50.0f));
        // The value label is added after the button, so it draws over it while the button still
        // spans the full row width and takes the taps.
        scrollSpeedButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
        scrollSpeedButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_SCROLL_SPD.getString(), ControlState.NORMAL);
        scrollSpeedButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
        scrollSpeedView.addSubview(scrollSpeedButton);

        scrollSpeedValue = ViewUtil.newLabel(Rect.create(valueX, LINE_MARGIN + 2.0f, 70.0f, 50.f), getScrollSpeedString(pref.getScrollSpeedSetting()));
        scrollSpeedView.addSubview(scrollSpeedValue);

        mBasicScrollView.addSubview(scrollSpeedView);

        y += 50;
        displayFrameHeight += 50;

        // 海底ライン表示設定
        View bottomLineView = new View(Rect.create(0, y, frameWidth, 50.0f));
        // Every row after the first in a section begins with a separator at x 5 spanning
        // separatorWidth.
        ViewUtil.addSeparator(bottomLineView, 5, 0, separatorWidth);

        bottomLineButton = new SettingItem(Rect.create(1, 1, frameWidth - 2, 48.0f));
        bottomLineButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_BOTTOMLINE.getString(), ControlState.NORMAL);
        bottomLineButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
        bottomLineView.addSubview(bottomLineButton);

        // The switch is centred vertically in the 50-point row: y is (50 - Switch.HEIGHT) / 2.
        bottomLineSw = new Switch(valueX, (50.0f - Switch.HEIGHT) / 2.0f, pref.getBottomLineSetting());
        bottomLineSw.addTarget(buttonListener, ControlEvent.VALUE_CHANGED);
        // The initial enabled state follows ShiftUtil; after that, mBottomLineDispStateListener
        // keeps it in step.
        if (ShiftUtil.getInstance().isDrawBottom()) {
            bottomLineButton.setEnabled(true);
            bottomLineSw.setEnabled(true);
        } else {
            bottomLineButton.setEnabled(false);
            bottomLineSw.setEnabled(false);
        }
        ShiftUtil.getInstance().addBottomLineDispStateListener(mBottomLineDispStateListener);

        bottomLineView.addSubview(bottomLineSw);

        mBasicScrollView.addSubview(bottomLineView);

        y += 50;
        displayFrameHeight += 50;

        // 背景カラー設定
        View bgColorView = new View(Rect.create(0, y, frameWidth, 50.0f));
        ViewUtil.addSeparator(bgColorView, 5, 0, separatorWidth);

        bgColorButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
        bgColorButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_BGCOLOR.getString(), ControlState.NORMAL);
        bgColorButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
        bgColorView.addSubview(bgColorButton);

        bgColorValue = ViewUtil.newLabel(Rect.create(valueX, LINE_MARGIN + 2.0f, 70.0f, 50.f), getBGColorString(pref.getBGColorSetting()));
        bgColorView.addSubview(bgColorValue);

        mBasicScrollView.addSubview(bgColorView);

        y += 50;
        displayFrameHeight += 50;


        // 画面輝度
        View brightnessView = new View(Rect.create(0, y, frameWidth, LINE_MARGIN * 2.0f + 60.0f));
        // This row is 80 high (2 * LINE_MARGIN + 60) to fit its title line and the slider under
        // it.
        ViewUtil.addSeparator(brightnessView, 5, 0, separatorWidth);

        Label brightnessLabel = ViewUtil.newLabel(Rect.create(LINE_MARGIN, LINE_MARGIN + 2.0f, frameWidth, 50.f), ResourceManager.STRING.SETTING_ITEM_BRIGHTNESS.getString());
        brightnessView.addSubview(brightnessLabel);

        // Shows the stored level with a percent suffix.
        brightnessValue = ViewUtil.newLastFixLabel(Rect.create(valueX, LINE_MARGIN + 2.0f, 70.0f, 50.f), String.valueOf(pref.getBrightnessSetting()), "%");

        // Runs from 0 to 100 and is inset by AREA_MARGIN on each side, so it is 40 narrower than
        // the row.
        mBrightnessSlider = new SliderBar(Rect.create(AREA_MARGIN, 30.0f, frameWidth - AREA_MARGIN * 2, 50.0f), 1);
        mBrightnessSlider.setMinimumValue(0.0f);
        mBrightnessSlider.setMaximumValue(100.0f);
        mBrightnessSlider.setValue(pref.getBrightnessSetting());
        mBrightnessSlider.setSlideBarListener(new SliderBar.SliderBarListener() {
            @Override
            public void onSlide(float value) {
				// Acts only when the integer part of value differs from the slider's own getValue.
				// The screen is set directly only when it is more than 5 away: with the screen at
				// 30, sliding to 40 sets 40, while sliding to 33 changes only the label.
				if ((int)mBrightnessSlider.getValue() != (int)value){
					int intvalue = (int)value;
					brightnessValue.setText(String.valueOf(intvalue));
				    // スライドバーの数値と実際の画面輝度を読み取り、5以上違っていたら画面輝度を合わせる。
                    if (Math.abs(BrightnessUtil.getBrightnessDirect() - value ) > 5.0f ) {
						BrightnessUtil.setBrightnessDirect(intvalue);
                    }
                }
            }

            @Override
            public void onSlideEnd(float value) {
                // The final value is stored and applied through setBrightness, then the owner is
                // told. During the slide only the direct setter was used and nothing was stored.
                int intvalue = (int)value;
                pref.setBrightnessSetting(intvalue);
                BrightnessUtil.setBrightness();
                brightnessValue.setText(String.valueOf(intvalue));
                mSettingChangeListener.onChangeBrightness();
            }
        });
        brightnessView.addSubview(mBrightnessSlider);
        brightnessView.addSubview(brightnessValue);

        mBasicScrollView.addSubview(brightnessView);

        // Advances by the brightness row's 80 instead of the usual 50.
        y += 2 * LINE_MARGIN + 60.0f;
        displayFrameHeight += 2 * LINE_MARGIN + 60.0f;


        // ECO設定
        View ecoView = new View(Rect.create(0, y, frameWidth, 50.0f));
        ViewUtil.addSeparator(ecoView, 5, 0, separatorWidth);

        ecoButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
        ecoButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_ECO.getString(), ControlState.NORMAL);
        ecoButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
        ecoView.addSubview(ecoButton);

        ecoValue = ViewUtil.newLabel(Rect.create(valueX, LINE_MARGIN + 2.0f, 70.0f, 50.f), getEcoString(pref.getEcoSetting(), pref.getEcoTimeSetting()));
        ecoView.addSubview(ecoValue);

        mBasicScrollView.addSubview(ecoView);

        y += 50;
        displayFrameHeight += 50;

        // The bottom type row is built only with an FF pairing or link connection.
        if (cs == RemoteConnection.ConnectStatus.FF_PAIRING_CONNECT || cs == RemoteConnection.ConnectStatus.FF_LINK_CONNECT) {
            View bottomTypeView = new View(Rect.create(0, y, frameWidth, 50.0f));
            ViewUtil.addSeparator(bottomTypeView, 5, 0, separatorWidth);

            bottomTypeButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
            bottomTypeButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_BOTTOMTYPE.getString(), ControlState.NORMAL);
            bottomTypeButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
            bottomTypeView.addSubview(bottomTypeButton);

            bottomTypeSw = new Switch(valueX, (50.0f - Switch.HEIGHT) / 2.0f, pref.getBottomTypeSetting());
            bottomTypeSw.addTarget(buttonListener, ControlEvent.VALUE_CHANGED);
            bottomTypeView.addSubview(bottomTypeSw);

            mBasicScrollView.addSubview(bottomTypeView);

            y += 50;
            displayFrameHeight += 50;
        }

        // アキュフィッシュ設定
        if (cs == RemoteConnection.ConnectStatus.BASE_UNIT_AF) {
            // Built only under BASE_UNIT_AF. The value cell is an ImageLabel because the mark may
            // be an icon.
            View accufishView = new View(Rect.create(0, y, frameWidth, 50.0f));
            ViewUtil.addSeparator(accufishView, 5, 0, separatorWidth);

            accufishButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
            accufishButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_ACCUFISH.getString(), ControlState.NORMAL);
            accufishButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
            accufishView.addSubview(accufishButton);

            accufishValue = new ImageLabel(Rect.create(valueX, LINE_MARGIN + 2.0f, 70.0f, 50.f));
            setAccufishValue();
            // The value cell ignores touches so taps reach the row button under it.
            accufishValue.setUserInteractionEnabled(false);
            accufishView.addSubview(accufishValue);

            mBasicScrollView.addSubview(accufishView);

            y += 50;
            displayFrameHeight += 50;
        }

        // 表示セクションを縮める
        resizeFrameHeight(displayFrame,displayFrameHeight);

        // Worked heights: scroll speed, bottom line, background colour and eco add 50 each and
        // brightness adds 80, so the display frame is 280. An FF connection or BASE_UNIT_AF adds
        // one more 50 row, giving 330.
        y += LINE_MARGIN;

        Label tideGraphLabel = ViewUtil.newLabel(Rect.create(0, y, frameWidth, 30.f),
                ResourceManager.STRING.SETTING_CATEGORY_TIDEGRAPH.getString(), UIConstants.FONT_SIZE_MEDIUM);
        mBasicScrollView.addSubview(tideGraphLabel);
        y += 25;


        // 潮位表設定
        int tideGraphFrameHeight = 0;
        // Drawn one row high, then resized to the two rows it holds, 100.
        ImageView tideGraphFrame = createFrame(0, y, frameWidth, 50 * 1, null);
        mBasicScrollView.addSubview(tideGraphFrame);

        View tideGraphView = new View(Rect.create(0, y, frameWidth, 50.0f));
        ViewUtil.addSeparator(tideGraphView, 5, 0, separatorWidth);

        tideGraphButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
        tideGraphButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_TIDEGRAPH.getString(), ControlState.NORMAL);
        tideGraphButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
        tideGraphView.addSubview(tideGraphButton);

        tideGraphSw = new Switch(valueX, (50.0f - Switch.HEIGHT) / 2.0f, pref.getTideGraphSetting());
        tideGraphSw.addTarget(buttonListener, ControlEvent.VALUE_CHANGED);
        tideGraphView.addSubview(tideGraphSw);

        mBasicScrollView.addSubview(tideGraphView);

        y += 50;
        tideGraphFrameHeight += 50;

        // 潮位表釣り場設定
        View tideGraphAreaView = new View(Rect.create(0, y, frameWidth, 50.0f));
        ViewUtil.addSeparator(tideGraphAreaView, 5, 0, separatorWidth);

        tideGraphAreaButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
        tideGraphAreaButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_TIDEGRAPH_AREA.getString(), ControlState.NORMAL);
        tideGraphAreaButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
        tideGraphAreaView.addSubview(tideGraphAreaButton);

        // The stored area code is mapped to its display name through the fishing port master.
        String tideGraphValueStr = tideGraphUtil.fishingPortMaster.getMasterByCode(pref.getTideGraphAreaSetting()).getValue();
        tideGraphAreaValue = ViewUtil.newLabel(Rect.create(valueX, LINE_MARGIN + 2.0f, 80.0f, 50.f), tideGraphValueStr);
        tideGraphAreaView.addSubview(tideGraphAreaValue);

        mBasicScrollView.addSubview(tideGraphAreaView);

        y += 50;
        tideGraphFrameHeight += 50;

        // 潮位表示セクションを縮める
        resizeFrameHeight(tideGraphFrame,tideGraphFrameHeight);

        y += LINE_MARGIN;

        Label fishAlarmLabel = ViewUtil.newLabel(Rect.create(0, y, frameWidth, 30.f),
                ResourceManager.STRING.SETTING_CATEGORY_FISHALARM.getString(), UIConstants.FONT_SIZE_MEDIUM);
        mBasicScrollView.addSubview(fishAlarmLabel);
        y += 25;


        // 魚アラーム設定
        ImageView fishAlarmFrame = createFrame(0, y, frameWidth, 50 * 1, null);
        // This one-row frame is never resized, so no height counter is kept for it.
        mBasicScrollView.addSubview(fishAlarmFrame);

        View fishAlarmView = new View(Rect.create(0, y, frameWidth, 50.0f));


        fishAlarmButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
        fishAlarmButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_FISHALARM.getString(), ControlState.NORMAL);
        fishAlarmButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
        fishAlarmView.addSubview(fishAlarmButton);

        fishAlarmValue = ViewUtil.newLabel(Rect.create(valueX, LINE_MARGIN + 2.0f, 70.0f, 50.f), getFishAlarmString(
                pref.getFishAlarmSetting(), pref.getFishVibeSetting(), pref.getOsakanaMarkSetting(), pref.getFishAlarmSensitivitySetting()));
        fishAlarmView.addSubview(fishAlarmValue);

        mBasicScrollView.addSubview(fishAlarmView);

        // Adds the 50-point row and a 10-point gap in one step, since this section has a single
        // fixed-height frame.
        y += 60;

        // 釣果管理セクション
        Label recordLabel = ViewUtil.newLabel(Rect.create(0, y, frameWidth, 30.f),
                ResourceManager.STRING.SETTING_CATEGORY_REC.getString(), UIConstants.FONT_SIZE_MEDIUM);
        mBasicScrollView.addSubview(recordLabel);
        y += 25;


        // カウンタークリア
        ImageView recordFrame = createFrame(0, y, frameWidth, 50 * 2, null);
        // Two rows high, one each for counter clear and playback.
        mBasicScrollView.addSubview(recordFrame);

        View counterView = new View(Rect.create(0, y, frameWidth - (int) AREA_MARGIN, 50.0f));

        counterButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
        counterButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_COUNTER_CLEAR.getString(), ControlState.NORMAL);
        counterButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
        counterView.addSubview(counterButton);

        mBasicScrollView.addSubview(counterView);
        y += 50;

        // 再生モード設定
        View playBackView = new View(Rect.create(0, y, frameWidth, 50.0f));
        ViewUtil.addSeparator(playBackView, 5, 0, separatorWidth);

        playBackButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
        playBackButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_PLAYBACK.getString(), ControlState.NORMAL);
        playBackButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
        playBackView.addSubview(playBackButton);

        mBasicScrollView.addSubview(playBackView);

        // Again the last row's 50 plus a 10-point gap before the next title.
        y += 60;

        // その他セクション
        Label otherLabel = ViewUtil.newLabel(Rect.create(0, y, frameWidth, 30.f),
                ResourceManager.STRING.SETTING_CATEGORY_OTHER.getString(), UIConstants.FONT_SIZE_MEDIUM);
        mBasicScrollView.addSubview(otherLabel);
        y += 25;

        int otherFrameHeight = 0;

        // デモ画面
        otherFrame = createFrame(0, y, frameWidth, 50 * 2, null);
        // Drawn for demo and help; the final resizeFrameHeight sets its real height once the
        // optional rows are known.
        mBasicScrollView.addSubview(otherFrame);

        View demoView = new View(Rect.create(0, y, frameWidth, 50.0f));

        demoButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
        demoButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_DEMO.getString(), ControlState.NORMAL);
        demoButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
        demoView.addSubview(demoButton);

        mBasicScrollView.addSubview(demoView);
        y += 50;
        otherFrameHeight += 50;

        // ヘルプ
        View helpView = new View(Rect.create(0, y, frameWidth, 50.0f));
        ViewUtil.addSeparator(helpView, 5, 0, separatorWidth);

        helpButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
        helpButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_HELP.getString(), ControlState.NORMAL);
        helpButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
        helpView.addSubview(helpButton);

        mBasicScrollView.addSubview(helpView);
        y += 50;
        otherFrameHeight += 50;

        // Starts hidden, and y is not advanced for it, so the switch user row below is placed at
        // the same y and covers its slot. switchUser reveals it by moving the switch user row down
        // 50.
        keyDispView = new View(Rect.create(0, y, frameWidth, 50.0f));
		keyDispView.setHidden(true);
        ViewUtil.addSeparator(keyDispView, 5, 0, separatorWidth);

        keyDispButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
        keyDispButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_KEYDISPLAY.getString(), ControlState.NORMAL);
        keyDispButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
        keyDispView.addSubview(keyDispButton);

        mBasicScrollView.addSubview(keyDispView);

        // The switch user row is built only with an FF connection; without one, the key display
        // row stays hidden and takes no height.
        if (cs == RemoteConnection.ConnectStatus.FF_PAIRING_CONNECT  || cs == RemoteConnection.ConnectStatus.FF_LINK_CONNECT) {
            switchUserView = new View(Rect.create(0, y, frameWidth, 50.0f));
            ViewUtil.addSeparator(switchUserView, 5, 0, separatorWidth);

            switchUserButton = new SettingItem(Rect.create(0, 0, frameWidth, 50.0f));
            switchUserButton.setTitleForState(ResourceManager.STRING.SETTING_ITEM_SWITCH_USER.getString(), ControlState.NORMAL);
            switchUserButton.addTarget(buttonListener, ControlEvent.POINTER_UP_INSIDE);
            switchUserView.addSubview(switchUserButton);

            switchUserValue = ViewUtil.newLabel(Rect.create(valueX, LINE_MARGIN + 2.0f, 70.0f, 50.f), getUserString());
            switchUserView.addSubview(switchUserValue);

            mBasicScrollView.addSubview(switchUserView);
            y += 50;
            otherFrameHeight += 50;

            // スイッチユーザ　表示制御
            int gain = switchUser();
            // On the UI thread switchUser runs at once and returns 50 when it revealed the key
            // display row, otherwise 0. The later resizeFrameHeight and setContentSize set the
            // frame and content height themselves, so that gain has to be counted into y and
            // otherFrameHeight here. Example: demo and help give 100, the switch user row makes
            // 150, and a pairing connection makes 200.
            y += gain;
            otherFrameHeight += gain;
        }

        resizeFrameHeight(otherFrame,otherFrameHeight);

        // Bottom padding of 20 below the last section.
        y += LINE_MARGIN * 2.0f;

        mBasicScrollView.setContentSize(mBasicScrollView.getSize().width(), y);
    }

    /**
     * Distance of value labels and switches from the right edge of the scroll view.
     */
    private static final float OFFSET_SWITCH_X = 85.0f;

    /**
     * Owner label under FF_PAIRING_CONNECT, user label for any other status.
     */
    private String getUserString() {
        RemoteConnection.ConnectStatus cs = connection.getConnectStatus();
        return cs == RemoteConnection.ConnectStatus.FF_PAIRING_CONNECT ?
                ResourceManager.STRING.SETTING_CONNECT_OWNER.getString() :
                ResourceManager.STRING.SETTING_CONNECT_USER.getString();
    }

	/**
	 * Both fields are read by switchUser, which can run long after viewWillAppear; switchUserView
	 * is set only when an FF connection was present at build time.
	 */
	View keyDispView;
	View switchUserView;

    /**
     * Moves the last section between its two layouts to match the current status. Under
     * FF_PAIRING_CONNECT with the key display row hidden, it shows that row, pushes the switch
     * user row down 50, grows otherFrame and the content by 50, scrolls the new bottom into view
     * and shows the header's FF button. Under FF_LINK_CONNECT with the row shown, it does the
     * reverse. Any other combination changes nothing, so a second call for the same status does
     * nothing.
     */
    private int switchUser() {
		// A one-element array lets the inner task hand its gain back to the caller.
		final int gain[] = new int[1];

		Runnable task = new Runnable() {
			@Override
			public void run() {
				RemoteConnection.ConnectStatus cs = connection.getConnectStatus();
				if (cs == RemoteConnection.ConnectStatus.FF_PAIRING_CONNECT && keyDispView.isHidden()) {
	                keyDispView.setHidden(false);
                    switchUserValue.setText(getUserString());

	                Rect viewFrame = switchUserView.getFrame();
	                switchUserView.setFrame(viewFrame.x(), viewFrame.y() + 50.0f, viewFrame.width(),
	                        viewFrame.height()).withAnimation();

	                Rect otherFrameFrame = otherFrame.getFrame();
	                otherFrame.setFrame(otherFrameFrame.x(), otherFrameFrame.y(), otherFrameFrame.width(),
	                        otherFrameFrame.height() + 50.0f).withAnimation();

	                float height = mBasicScrollView.getContentSize().height();
	                mBasicScrollView.setContentSize(mBasicScrollView.getSize().width(), height + 50.0f);

	                // A one-point strip at the old content height plus 49, the last line of the
	                // newly added row, is scrolled into view; with an old content height of 600
	                // the strip sits at y 649.
	                Rect rect = Rect.create(0, height + 49, otherFrameFrame.width(), 1.0f);
	                mBasicScrollView.scrollRectToVisible(rect).withAnimation();
					headerPanelView.showFFSettingsButton(mFFSettingButtonListener);
					gain[0] = 50;
				} else if (cs == RemoteConnection.ConnectStatus.FF_LINK_CONNECT && !keyDispView.isHidden()) {
	                keyDispView.setHidden(true);
					switchUserValue.setText(getUserString());
	                Rect viewFrame = switchUserView.getFrame();
					switchUserView.setFrame(viewFrame.x(), viewFrame.y() - 50.0f, viewFrame.width(),
							viewFrame.height()).withAnimation();
	                Rect otherFrameFrame = otherFrame.getFrame();
	                otherFrame.setFrame(otherFrameFrame.x(), otherFrameFrame.y(), otherFrameFrame.width(),
	                        otherFrameFrame.height() - 50.0f).withAnimation();
	                float height = mBasicScrollView.getContentSize().height();
	                mBasicScrollView.setContentSize(mBasicScrollView.getSize().width(), height - 50.0f);
					headerPanelView.hideFFSettingsButton();
				}
			}
		};

		// Runs inline when already on the UI thread, so gain is set before it is returned. From
		// any other thread the task is queued and the method returns without waiting, so the
		// caller gets 0 unless the task has already run.
		if (Thread.currentThread() == Executor.uiExecutor().getThread()) {
			task.run();
		} else {
			PlatformExecutor.getInstance().executeUiTask(task);
		}

		return gain[0];
    }

    /**
     * Keeps the frame's origin and width and replaces only its height.
     */
    private void resizeFrameHeight(ImageView frame ,int resizeHeight){
        frame.setFrame(frame.getFrame().x(), frame.getFrame().y(), frame.getFrame().width(),
                resizeHeight);
    }

    /**
     * Shared by the main page and every nested page. The scroll view is inset by AREA_MARGIN on
     * both sides of a base view that starts 90 below the parent's top: a 360-wide parent gives a
     * scroll view 320 wide at x 20.
     */
    public static ScrollView makeBasicScrollView(View parent) {
        final View baseView = createBaseView(parent);

        Rect basicScrollRect = Rect.create(AREA_MARGIN, 0, baseView.getSize().width() - (AREA_MARGIN * 2), baseView.getSize().height());
        ScrollView scrollView = new ScrollView(basicScrollRect);
        scrollView.setStretchEnabled(true);
        scrollView.setAutoresizingMask(18);
        scrollView.setClipsToBounds(true);
        baseView.addSubview(scrollView);

        return scrollView;
    }

    /**
     * Fills the parent's width and the height left below the top 90 points, with the dialog
     * background colour.
     */
    private static View createBaseView(View parent) {
        float totalHeaderheight = 90.0f;
        View baseView = new View(Rect.create(0, totalHeaderheight, parent.getSize().width(), parent.getSize().height() - totalHeaderheight));
        baseView.setBackgroundColor(UIConstants.COLOR_DIALOG_BACKGROUND);
        parent.addSubview(baseView);
        return baseView;
    }

    /**
     * Prepares the component classes used by the rows before any viewWillAppear builds them.
     */
    @Override
    protected void viewDidLoad() {
        super.viewDidLoad();
        SliderBar.init();
        RadioButton.init();
        Switch.init();
    }

    /**
     * Detaches the whole view tree when the page leaves; viewWillAppear builds it again on the
     * next appearance.
     */
    @Override
    public void viewDidDisappear(boolean animated) {
        super.viewDidDisappear(animated);

        getView().removeAllSubviews();
        getView().removeFromSuperview();
    }

    /**
     * Background frame made from a resizable image, so resizeFrameHeight can stretch it. With a
     * non-null title it carries a label at x 10; the FF settings page uses that for its block
     * titles, while the main page passes null.
     */
    private ImageView createFrame(int x, int y, int width, int height, String title) {
        ImageView frameView = new ImageView(
                Rect.create(x, y, width, height), ResourceManager.IMAGE.SETTING_CATEGORY_BACKGROUND.getResizableImage());
        frameView.setAutoresizingMask(18);

        if (title != null) {
            Label rangeLabel = ViewUtil.newLabel(Rect.create(10, LINE_MARGIN, 150.0f, 50.0f), title);
            frameView.addSubview(rangeLabel);
        }

        return frameView;
    }

    /**
     * Text for the fish alarm row. It shows the off text unless the alarm or the vibration is on;
     * otherwise it shows the label of sensitivity 0 to 2, and any other sensitivity gives an empty
     * string. Example: alarm off, vibration on and sensitivity 1 give the LBL_1 text.
     */
    public final String getFishAlarmString(boolean alarmSw, boolean vibeSw, boolean markSw, int setting) {
        StringBuffer labelValue = new StringBuffer();
        boolean sw = alarmSw || vibeSw;
        if (sw) {
            switch (setting) {
                case 0:
                    labelValue.append(ResourceManager.STRING.SETTING_FishAlarm_LBL_0.getString());
                    break;
                case 1:
                    labelValue.append(ResourceManager.STRING.SETTING_FishAlarm_LBL_1.getString());
                    break;
                case 2:
                    labelValue.append(ResourceManager.STRING.SETTING_FishAlarm_LBL_2.getString());
                    break;
                default:
                    break;
            }
        } else {
            labelValue.append(ResourceManager.STRING.SETTING_STRING_OFF.getString());

        }

        return labelValue.toString();
    }

    /**
     * Rebuilds the accufish value cell from the stored settings. When on, marks 0 and 1 become
     * icons and mark 2 becomes text, followed by "/" and the sensitivity label; when off, only the
     * off text is shown. Example: mark 1 with sensitivity 2 shows the line fish icon, then "/" and
     * the LBL_2 text. It needs accufishValue, which exists only on a page built under
     * BASE_UNIT_AF.
     */
    public final void setAccufishValue() {
        Image image = null;
        StringBuffer labelValue = new StringBuffer();

        if (pref.getAccufishSetting()) {
            switch (pref.getAccufishMarkSetting()) {
                case 0:
                    image = ResourceManager.IMAGE.ICON_FISH_SMALL.getImage();
                    break;
                case 1:
                    image = ResourceManager.IMAGE.ICON_FISH_SMALL_LINE.getImage();
                    break;
                case 2:
                    labelValue.append(ResourceManager.STRING.SETTING_ACCUFISH_MARK_LBL_2.getString());
                    break;
                default:
                    break;
            }

            labelValue.append("/");

            switch (pref.getAccufishSensitivitySetting()) {
                case 0:
                    labelValue.append(ResourceManager.STRING.SETTING_ACCUFISH_SENSITIVITY_LBL_0.getString());
                    break;
                case 1:
                    labelValue.append(ResourceManager.STRING.SETTING_ACCUFISH_SENSITIVITY_LBL_1.getString());
                    break;
                case 2:
                    labelValue.append(ResourceManager.STRING.SETTING_ACCUFISH_SENSITIVITY_LBL_2.getString());
                    break;
                default:
                    break;
            }
        } else {
            labelValue.append(ResourceManager.STRING.SETTING_STRING_OFF.getString());

        }

        accufishValue.setImageAndLabel(image, 1.f, labelValue.toString());
    }

    /**
     * Off text when sw is false, otherwise the label for time index 0 to 2; other indexes give an
     * empty string.
     */
    public final String getEcoString(boolean sw, int setting) {
        StringBuffer labelValue = new StringBuffer();
        if (sw) {
            switch (setting) {
                case 0:
                    labelValue.append(ResourceManager.STRING.SETTING_ECO_LBL_0.getString());
                    break;
                case 1:
                    labelValue.append(ResourceManager.STRING.SETTING_ECO_LBL_1.getString());
                    break;
                case 2:
                    labelValue.append(ResourceManager.STRING.SETTING_ECO_LBL_2.getString());
                    break;
                default:
                    break;
            }
        } else {
            labelValue.append(ResourceManager.STRING.SETTING_STRING_OFF.getString());
        }
        return labelValue.toString();
    }

    /**
     * Maps 0 to 2 to their brightness labels; any other value returns the empty string it started
     * with.
     */
    public final String getBrightnessString(int setting) {
        String labelValue = "";
        switch (setting) {
            case 0:
                labelValue = ResourceManager.STRING.SETTING_BRIGHTNESS_LBL_0.getString();
                break;
            case 1:
                labelValue = ResourceManager.STRING.SETTING_BRIGHTNESS_LBL_1.getString();
                break;
            case 2:
                labelValue = ResourceManager.STRING.SETTING_BRIGHTNESS_LBL_2.getString();
                break;
            default:
                break;
        }

        return labelValue;
    }

    /**
     * Index order white, blue, black matches the radios BGColorDialog saves; other values give an
     * empty string.
     */
    public final String getBGColorString(int setting) {
        String labelValue = "";
        switch (setting) {
            case 0:
                labelValue = ResourceManager.STRING.SETTING_BGCOLOR_LBL_WHITE.getString();
                break;
            case 1:
                labelValue = ResourceManager.STRING.SETTING_BGCOLOR_LBL_BLUE.getString();
                break;
            case 2:
                labelValue = ResourceManager.STRING.SETTING_BGCOLOR_LBL_BLACK.getString();
                break;
            default:
                break;
        }

        return labelValue;
    }

    /**
     * Index 0 is the 1_2 label and index 3 the 4 label, the same order ScrollSpeedDialog uses when
     * saving; other values give an empty string.
     */
    public final String getScrollSpeedString(int setting) {
        String labelValue = "";
        switch (setting) {
            case 0:
                labelValue = ResourceManager.STRING.SETTING_SCROLL_SPEED_LBL_1_2.getString();
                break;
            case 1:
                labelValue = ResourceManager.STRING.SETTING_SCROLL_SPEED_LBL_1.getString();
                break;
            case 2:
                labelValue = ResourceManager.STRING.SETTING_SCROLL_SPEED_LBL_2.getString();
                break;
            case 3:
                labelValue = ResourceManager.STRING.SETTING_SCROLL_SPEED_LBL_4.getString();
                break;
            default:
                break;
        }

        return labelValue;
    }

    /**
     * Pairs with the device using inputKey, connecting first when needed. With TCP already up, the
     * listener's onConnectComplete runs right here on the calling thread; otherwise it is
     * registered and runs when connectTcp completes.
     */
    @Override
    public void keyInputDoneConnect(final String inputKey) {
        TcpSocketListenerDefaultImpl listener = new TcpSocketListenerDefaultImpl() {
            @Override
            public void onConnectComplete() {
                // Sent on whichever thread delivers the completion, and its reply decides the
                // outcome.
                FFPairingConnectResponseCommand connectResponse = commandMan.FFPairingConnect(inputKey);

                // A null reply shows the error dialog inside checkNullResponse, and the listener
                // removes itself before returning.
                if (checkNullResponse(connectResponse)) {
                    connection.removeTcpSocketListener(this);
                    return;
                }

                byte status = connectResponse.getStatus();

                // Status 1: the key is stored and the status moves to pairing, then the UI thread
                // updates the layout through switchUser before the connected dialog is shown.
                if (status == 1) {
					PreferencesManager.getInstance().setMyPairingKey(inputKey);
					connection.setConnectStatus(RemoteConnection.ConnectStatus.FF_PAIRING_CONNECT);

	                PlatformExecutor.getInstance().executeUiTask(new Runnable() {
	                    public void run() {
							switchUser();
	                        ConnectedDialog dialog = new ConnectedDialog(SettingsDialog.this, ResourceManager.STRING.FF_CONNECTED_DIALOG_PAIRING_WITH_SWITCH_USER_MESSAGE);
							dialog.show();
	                    }
	                });
                } else if (status == 3) {
					/*
					 * 既にペアリングされているので、PairingCheckをして動作モードを切り替える必要はない。
					 */
					connection.setConnectStatus(RemoteConnection.ConnectStatus.FF_LINK_CONNECT);

					// 他人がペアリング済みのので接続を切る
					connection.closeTcp();
					// The key is stored even though another user holds the pairing, after the
					// status has dropped to the plain link and the socket has been closed.
					PreferencesManager.getInstance().setMyPairingKey(inputKey);

					PlatformExecutor.getInstance().executeUiTask(new Runnable() {
						public void run() {
							OtherUserConnectedDialog dialog = new OtherUserConnectedDialog(SettingsDialog.this);
							dialog.show();
						}
					});
                } else {

                    /*
                     * 入力間違いによるエラーは下記のメッセージを出すだけで良い
                     */
                    connection.closeTcp();

                    // Any other status closes the socket and asks again, prefilled with the key
                    // just tried so the user can correct it.
                    PlatformExecutor.getInstance().executeUiTask(new Runnable() {
                        public void run() {
                            String title = ResourceManager.STRING.PAIRINGKEY_INPUT_DIALOG_TITLE.getString();
                            String msg = ResourceManager.STRING.PAIRINGKEY_INPUT_DIALOG_MESSAGE.getString();
                            KeyInputDialog dialog = new KeyInputDialog(SettingsDialog.this, title, msg, SettingsDialog.this);
                            dialog.setDefaultValue(inputKey);
                            dialog.show();
                        }
                    });
                }

                // Reached after each non-null reply, so the listener is removed on every branch.
                connection.removeTcpSocketListener(this);
            }

            @Override
            public void onError(Throwable error) {
                // A connect failure shows the error dialog and unregisters, so a later attempt
                // starts with a fresh listener.
                ErrorDialog.showDialog(SettingsDialog.this);
                connection.removeTcpSocketListener(this);
            }
        };

        // Chooses between running the completion now and waiting for a new connection; connectTcp
        // is passed false here, while the switch-user button path passes true.
        if (connection.isTcpConnected()) {
            listener.onConnectComplete();
        } else {
            connection.addTcpSocketListener(listener);
            connection.connectTcp(false);
        }
    }

    /**
     * Returns true and shows the error dialog for a null response, false otherwise.
     */
    private boolean checkNullResponse(Object nullCheckObj){

        boolean isNull = false;
        if (nullCheckObj == null) {
            ErrorDialog.showDialog(this);
            isNull = true;
        }
       return isNull;
    }

    /**
     * Radio page for the scroll speed. The stored index is read once in the constructor and used
     * to check one radio after the rows are built. Each change is saved at once and reported
     * through onChangeScrollSpeed; nothing is saved on leaving.
     */
    public class ScrollSpeedDialog extends SettingsPageBase {

        private RadioButton radio1_1;
        private RadioButton radio1_2;
        private RadioButton radio2;
        private RadioButton radio4;
        private RadioGroup radioGroup = new RadioGroup();
        private ScrollView mScrollView;
        private int setting;

        public ScrollSpeedDialog() {
            super(SettingsDialog.this);
            setting = pref.getScrollSpeedSetting();
        }

        /**
         * Maps the checked radio back to its index, falling back to 0 when none is checked, then
         * refreshes the main page's value label.
         */
        private void saveSetting() {
            int setting = 0;
            if (radio1_2.isChecked()) {
                setting = 0;
            } else if (radio1_1.isChecked()) {
                setting = 1;
            } else if (radio2.isChecked()) {
                setting = 2;
            } else if (radio4.isChecked()) {
                setting = 3;
            }
            pref.setScrollSpeedSetting(setting);
            scrollSpeedValue.setText(getScrollSpeedString(setting));
        }

        @Override
        protected void viewWillAppear(boolean animated) {
            super.viewWillAppear(animated);

            getView().removeAllSubviews();

            Rect headerPanelRect = Rect.create(0, 0, getView().getSize().width(),
                    HEADER_AREA_HEIGHT);
            CommonHeaderPanelView headerPanelView = new CommonHeaderPanelView(headerPanelRect);
            headerPanelView.setAutoresizingMask(2);
            getView().addSubview(headerPanelView);

            headerPanelView.setBackButton(mBackButtonClickListener);

            headerPanelView.setTitle(ResourceManager.STRING.SETTING_TITLE_SCROLL_SPD.getString());

            mScrollView = makeBasicScrollView(getView());
            int y = (int)LINE_MARGIN;
            int frameWidth = (int) mBasicScrollView.getSize().width();
            final int separatorWidth = frameWidth - (int) LINE_MARGIN;

            Label scrollSpeedLabel = ViewUtil.newLabel(Rect.create(0, y, 250.0f, 50.0f), ResourceManager.STRING.SETTING_ITEM_SCROLL_SPD.getString());
            mScrollView.addSubview(scrollSpeedLabel);

            RadioGroup.ValueChangeListener radioChangeListener = new RadioGroup.ValueChangeListener() {
                public void onValueChange() {
                    saveSetting();
                    mSettingChangeListener.onChangeScrollSpeed();
                }
            };

            radioGroup.setChangeListener(radioChangeListener);

            // Title row of 35, a separator, then 15 more: with y starting at 10, the radios sit at
            // 60, 110, 160 and 210.
            y += 35;
            ViewUtil.addSeparator(mScrollView, 5, y, separatorWidth);
            y += 15;

            Rect rect = Rect.create(0, y, 300.0f, 50.0f);
            View radio1_2View = new View(rect);
            radio1_2 = ViewUtil.createRadioItem(radio1_2View, ResourceManager.STRING.SETTING_SCROLL_SPEED_LBL_1_2.getString(), radioGroup);
            mScrollView.addSubview(radio1_2View);
            y += 50;

            Rect rect1 = Rect.create(0, y, 300.0f, 50.0f);
            View radio1_View1 = new View(rect1);
            radio1_1 = ViewUtil.createRadioItem(radio1_View1, ResourceManager.STRING.SETTING_SCROLL_SPEED_LBL_1.getString(), radioGroup);
            mScrollView.addSubview(radio1_View1);
            y += 50;

            Rect rect2 = Rect.create(0, y, 300.0f, 50.0f);
            View radio2View = new View(rect2);
            radio2 = ViewUtil.createRadioItem(radio2View, ResourceManager.STRING.SETTING_SCROLL_SPEED_LBL_2.getString(), radioGroup);
            mScrollView.addSubview(radio2View);
            y += 50;

            Rect rect3 = Rect.create(0, y, 300.0f, 50.0f);
            View radio4View = new View(rect3);
            radio4 = ViewUtil.createRadioItem(radio4View, ResourceManager.STRING.SETTING_SCROLL_SPEED_LBL_4.getString(), radioGroup);
            mScrollView.addSubview(radio4View);

            // Checks the radio for the index read at construction; an unknown index leaves all
            // four unchecked.
            switch (setting) {
                case 0:
                    radio1_2.setChecked(true);
                    break;
                case 1:
                    radio1_1.setChecked(true);
                    break;
                case 2:
                    radio2.setChecked(true);
                    break;
                case 3:
                    radio4.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Page for the accufish on/off switch plus two radio groups, mark and sensitivity. Values are
     * read in the constructor, saved on every change and once more when the page disappears, and
     * reported through onChangeAccuFish.
     */
    public class ACCUFISHDialog extends SettingsPageBase {

        private RadioButton mMark0;
        private RadioButton mMark1;
        private RadioButton mMark2;

        private RadioButton mSensitivity0;
        private RadioButton mSensitivity1;
        private RadioButton mSensitivity2;

        private Switch mAccuFishSw;

        private RadioGroup radioGroup = new RadioGroup();
        private RadioGroup radioGroup2 = new RadioGroup();
        private ScrollView mScrollView;

        /**
         * Enables or disables the radios to match the switch before saving, then notifies the
         * owner.
         */
        ControlTarget swListener = new ControlTarget() {

            @Override
            public void action(Control control, ControlEvent event, Event cause) {
                switchControl(mAccuFishSw.isChecked());
                saveSetting();
                mSettingChangeListener.onChangeAccuFish();
            }

        };

        private boolean settingSw;
        private int markSetting;
        private int sensitivitySetting;

        public ACCUFISHDialog() {
            super(SettingsDialog.this);
            settingSw = pref.getAccufishSetting();
            markSetting = pref.getAccufishMarkSetting();
            sensitivitySetting = pref.getAccufishSensitivitySetting();
        }

        /**
         * Saves again on leaving, so the stored values match the controls as last shown.
         */
        @Override
        protected void viewDidDisappear(boolean animated) {
            super.viewDidDisappear(animated);
            saveSetting();
        }

        /**
         * Unlike the single-group pages, the mark and sensitivity fields keep their earlier values
         * when no radio in a group is checked. After storing, setAccufishValue refreshes the main
         * page's value cell, which exists because this page is opened from that row.
         */
        private void saveSetting() {
            if (mMark0.isChecked()) {
                markSetting = 0;
            } else if (mMark1.isChecked()) {
                markSetting = 1;
            } else if (mMark2.isChecked()) {
                markSetting = 2;
            }

            if (mSensitivity0.isChecked()) {
                sensitivitySetting = 0;
            } else if (mSensitivity1.isChecked()) {
                sensitivitySetting = 1;
            } else if (mSensitivity2.isChecked()) {
                sensitivitySetting = 2;
            }

            pref.setAccufishSetting(mAccuFishSw.isChecked());
            pref.setAccufishMarkSetting(markSetting);
            pref.setAccufishSensitivitySetting(sensitivitySetting);

            setAccufishValue();
        }

        @Override
        protected void viewWillAppear(boolean animated) {
            super.viewWillAppear(animated);

            getView().removeAllSubviews();
            Rect headerPanelRect = Rect.create(0, 0, getView().getSize().width(),
                    HEADER_AREA_HEIGHT);
            CommonHeaderPanelView headerPanelView = new CommonHeaderPanelView(headerPanelRect);
            headerPanelView.setAutoresizingMask(2);
            getView().addSubview(headerPanelView);

            headerPanelView.setBackButton(mBackButtonClickListener);
            headerPanelView.setTitle(ResourceManager.STRING.SETTING_TITLE_ACCUFISH.getString());

            mScrollView = makeBasicScrollView(getView());
            int y = (int)LINE_MARGIN;
            final int frameWidth = (int) mBasicScrollView.getSize().width();
            RadioGroup.ValueChangeListener radioChangeListener = new RadioGroup.ValueChangeListener() {
                @Override
                public void onValueChange() {
                    saveSetting();
                    mSettingChangeListener.onChangeAccuFish();
                }
            };
            radioGroup.setChangeListener(radioChangeListener);
            // Both groups share one listener, so a change in either group saves both.
            radioGroup2.setChangeListener(radioChangeListener);

            Label scrollSpeedValue = ViewUtil.newLabel(Rect.create(0, y, 250.0f, 50.0f), ResourceManager.STRING.SETTING_ITEM_ACCUFISH.getString());
            mScrollView.addSubview(scrollSpeedValue);

            // The switch sits 70 from the right and is centred in the 35-point title row.
            mAccuFishSw = new Switch(frameWidth - 70, y + (35.0f - Switch.HEIGHT) / 2.0f, pref.getAccufishSetting());
            mAccuFishSw.addTarget(swListener, ControlEvent.VALUE_CHANGED);
            mScrollView.addSubview(mAccuFishSw);
            y += 35;

            ViewUtil.addSeparator(mScrollView, 5, y, frameWidth - 10);
            y += 15;

            Label fishLabel = ViewUtil.newLabel(Rect.create(0, y, 250.0f, 50.0f), ResourceManager.STRING.SETTING_ACCUFISH_MARK.getString());
            mScrollView.addSubview(fishLabel);

            // The sensitivity column starts at x 200, beside the mark column at 0, so each y holds
            // one mark radio and one sensitivity radio.
            Label sensitivityLabel = ViewUtil.newLabel(Rect.create(200, y, 250.0f, 50.0f), ResourceManager.STRING.SETTING_ACCUFISH_SENSITIVITY.getString());
            mScrollView.addSubview(sensitivityLabel);
            y += 30;

            Rect rect = Rect.create(0, y, 300.0f, 50.0f);
            View radio1 = new View(rect);
            mMark0 = ViewUtil.createRadioItem(radio1, "", radioGroup);
            // The first two mark radios carry icons at 1.5 times size and no text; the third uses
            // a text label.
            mMark0.setTitleImage(ResourceManager.IMAGE.ICON_FISH_SMALL.getImage(), 1.5f);
            mScrollView.addSubview(radio1);

            rect = Rect.create(200, y, 300.0f, 50.0f);
            View sensRadio1 = new View(rect);
            mSensitivity0 = ViewUtil.createRadioItem(sensRadio1, ResourceManager.STRING.SETTING_ACCUFISH_SENSITIVITY_LBL_0.getString(), radioGroup2);
            mScrollView.addSubview(sensRadio1);
            y += 50;

            Rect rect1 = Rect.create(0, y, 300.0f, 50.0f);
            View radio2 = new View(rect1);
            mMark1 = ViewUtil.createRadioItem(radio2, "", radioGroup);
            mMark1.setTitleImage(ResourceManager.IMAGE.ICON_FISH_SMALL_LINE.getImage(), 1.5f);
            mScrollView.addSubview(radio2);

            rect1 = Rect.create(200, y, 300.0f, 50.0f);
            View sensRadio2 = new View(rect1);
            mSensitivity1 = ViewUtil.createRadioItem(sensRadio2, ResourceManager.STRING.SETTING_ACCUFISH_SENSITIVITY_LBL_1.getString(), radioGroup2);
            mScrollView.addSubview(sensRadio2);
            y += 50;

            Rect rect2 = Rect.create(0, y, 300.0f, 50.0f);
            View radio3 = new View(rect2);
            mMark2 = ViewUtil.createRadioItem(radio3, ResourceManager.STRING.SETTING_ACCUFISH_MARK_LBL_2.getString(), radioGroup);
            mScrollView.addSubview(radio3);

            rect2 = Rect.create(200, y, 300.0f, 50.0f);
            View sensRadio3 = new View(rect2);
            mSensitivity2 = ViewUtil.createRadioItem(sensRadio3, ResourceManager.STRING.SETTING_ACCUFISH_SENSITIVITY_LBL_2.getString(), radioGroup2);
            mScrollView.addSubview(sensRadio3);

            // Set initial setting
            switch (markSetting) {
                case 0:
                    mMark0.setChecked(true);
                    break;
                case 1:
                    mMark1.setChecked(true);
                    break;
                case 2:
                    mMark2.setChecked(true);
                    break;
                default:
                    break;
            }

            switch (sensitivitySetting) {
                case 0:
                    mSensitivity0.setChecked(true);
                    break;
                case 1:
                    mSensitivity1.setChecked(true);
                    break;
                case 2:
                    mSensitivity2.setChecked(true);
                    break;
                default:
                    break;
            }


            // The radios start enabled or disabled from the switch value read at construction.
            switchControl(settingSw);
        }

        /**
         * The six radios are usable only while accufish is on; the stored choices are kept while
         * they are disabled.
         */
        private void switchControl(boolean sw) {
            if (sw) {
                mMark0.setEnabled(true);
                mMark1.setEnabled(true);
                mMark2.setEnabled(true);
                mSensitivity0.setEnabled(true);
                mSensitivity1.setEnabled(true);
                mSensitivity2.setEnabled(true);
            } else {
                mMark0.setEnabled(false);
                mMark1.setEnabled(false);
                mMark2.setEnabled(false);
                mSensitivity0.setEnabled(false);
                mSensitivity1.setEnabled(false);
                mSensitivity2.setEnabled(false);
            }
        }

    }

    /**
     * Page for the fish alarm, vibration and mark switches plus the sensitivity radios. Values are
     * read in the constructor, saved on every change and when the page disappears, and reported
     * through onChangeFishAlarm.
     */
    public class FishAlarmDialog extends SettingsPageBase {

        private RadioButton mFishAlarm0;
        private RadioButton mFishAlarm1;
        private RadioButton mFishAlarm2;

        private Switch mFishAlarmSw;
        private Switch mFishVibeSw;
        private Switch mOsakanaMarkSw;

        private RadioGroup radioGroup = new RadioGroup();
        private ScrollView mScrollView;

        /**
         * Shared by all three switches: it updates the enabled states, saves everything, then
         * notifies.
         */
        ControlTarget swListener = new ControlTarget() {

            @Override
            public void action(Control control, ControlEvent event, Event cause) {
                switchControl(mFishAlarmSw.isChecked(), mFishVibeSw.isChecked(), mOsakanaMarkSw.isChecked());
                saveSetting();
                mSettingChangeListener.onChangeFishAlarm();
            }

        };

        private boolean mAlarmSwSetting;
        private boolean mVibeSwSetting;
        private boolean mMarkSwSetting;
        private int mSensitivitySetting;

        public FishAlarmDialog() {
            super(SettingsDialog.this);
            mAlarmSwSetting = pref.getFishAlarmSetting();
            mVibeSwSetting = pref.getFishVibeSetting();
            mMarkSwSetting = pref.getOsakanaMarkSetting();
            mSensitivitySetting = pref.getFishAlarmSensitivitySetting();
        }

        @Override
        protected void viewDidDisappear(boolean animated) {
            super.viewDidDisappear(animated);
            saveSetting();
        }

        /**
         * Keeps the previous sensitivity when no radio is checked, stores all three switches, and
         * rewrites the main page's fish alarm label through getFishAlarmString.
         */
        private void saveSetting() {
            if (mFishAlarm0.isChecked()) {
                mSensitivitySetting = 0;
            } else if (mFishAlarm1.isChecked()) {
                mSensitivitySetting = 1;
            } else if (mFishAlarm2.isChecked()) {
                mSensitivitySetting = 2;
            }

            pref.setFishAlarmSetting(mFishAlarmSw.isChecked());
            pref.setFishVibeSetting(mFishVibeSw.isChecked());
            pref.setOsakanaMarkSetting(mOsakanaMarkSw.isChecked());
            pref.setFishAlarmSensitivitySetting(mSensitivitySetting);

            fishAlarmValue.setText(getFishAlarmString(
                    mFishAlarmSw.isChecked(), mFishVibeSw.isChecked(), mOsakanaMarkSw.isChecked(), mSensitivitySetting));
        }

        @Override
        protected void viewWillAppear(boolean animated) {
            super.viewWillAppear(animated);

            getView().removeAllSubviews();
            Rect headerPanelRect = Rect.create(0, 0, getView().getSize().width(),
                    HEADER_AREA_HEIGHT);
            CommonHeaderPanelView headerPanelView = new CommonHeaderPanelView(headerPanelRect);
            headerPanelView.setAutoresizingMask(2);
            getView().addSubview(headerPanelView);

            headerPanelView.setBackButton(mBackButtonClickListener);
            headerPanelView.setTitle(ResourceManager.STRING.SETTING_TITLE_FISHALARM.getString());

            mScrollView = makeBasicScrollView(getView());
            int y = (int)LINE_MARGIN;
            final int frameWidth = (int) mBasicScrollView.getSize().width();

            RadioGroup.ValueChangeListener radioChangeListener = new RadioGroup.ValueChangeListener() {
                @Override
                public void onValueChange() {
                    saveSetting();
                    mSettingChangeListener.onChangeFishAlarm();
                }
            };
            radioGroup.setChangeListener(radioChangeListener);

            // This local label shadows the outer fishAlarmValue field; saveSetting still updates
            // the field on the main page.
            Label fishAlarmValue = ViewUtil.newLabel(Rect.create(0, y, 250.0f, 50.0f), ResourceManager.STRING.SETTING_ITEM_FISHALARM2.getString());
            mScrollView.addSubview(fishAlarmValue);

            mFishAlarmSw = new Switch(frameWidth - 70, y, pref.getFishAlarmSetting());
            mFishAlarmSw.addTarget(swListener, ControlEvent.VALUE_CHANGED);
            mScrollView.addSubview(mFishAlarmSw);

            y += 50;

            Label fishVibeValue = ViewUtil.newLabel(Rect.create(0, y, 250.0f, 50.0f), ResourceManager.STRING.SETTING_ITEM_FISHVIBE.getString());
            mScrollView.addSubview(fishVibeValue);

            mFishVibeSw = new Switch(frameWidth - 70, y, pref.getFishVibeSetting());
            mFishVibeSw.addTarget(swListener, ControlEvent.VALUE_CHANGED);
            mScrollView.addSubview(mFishVibeSw);

            y += 50;

            Label osakanaMarkValue = ViewUtil.newLabel(Rect.create(0, y, 250.0f, 50.0f), ResourceManager.STRING.SETTING_ITEM_OSAKANA_MARK.getString());

            mOsakanaMarkSw = new Switch(frameWidth - 70, y, pref.getOsakanaMarkSetting());
            mOsakanaMarkSw.addTarget(swListener, ControlEvent.VALUE_CHANGED);

            RemoteConnection.ConnectStatus cs = connection.getConnectStatus();
            if (cs == RemoteConnection.ConnectStatus.BASE_UNIT_AF) {
                // Under BASE_UNIT_AF the mark row is neither added nor given height: y drops by 50
                // and the next line adds it back, so the sensitivity title takes that row's place.
                // Example: y is 110 here; it stays 110 under BASE_UNIT_AF and becomes 160
                // otherwise. The switch is still created from the stored value, so saving rewrites
                // the stored mark setting unchanged.
                y -= 50;
            } else {
                mScrollView.addSubview(osakanaMarkValue);
                mScrollView.addSubview(mOsakanaMarkSw);
            }
            y += 50;

            Label kandoValue = ViewUtil.newLabel(Rect.create(0, y, 250.0f, 50.0f), ResourceManager.STRING.SETTING_ITEM_KANDO.getString());
            mScrollView.addSubview(kandoValue);
            y += 35;

            ViewUtil.addSeparator(mScrollView, 5, y, frameWidth - 10);
            y += 15;

            Rect rect = Rect.create(0, y, 300.0f, 50.0f);
            View radio1 = new View(rect);
            mFishAlarm0 = ViewUtil.createRadioItem(radio1, ResourceManager.STRING.SETTING_FishAlarm_LBL_0.getString(), radioGroup);
            mScrollView.addSubview(radio1);
            y += 50;

            Rect rect1 = Rect.create(0, y, 300.0f, 50.0f);
            View radio2 = new View(rect1);
            mFishAlarm1 = ViewUtil.createRadioItem(radio2, ResourceManager.STRING.SETTING_FishAlarm_LBL_1.getString(), radioGroup);
            mScrollView.addSubview(radio2);
            y += 50;

            Rect rect2 = Rect.create(0, y, 300.0f, 50.0f);
            View radio3 = new View(rect2);
            mFishAlarm2 = ViewUtil.createRadioItem(radio3, ResourceManager.STRING.SETTING_FishAlarm_LBL_2.getString(), radioGroup);
            mScrollView.addSubview(radio3);

            // Set initial setting
            switch (mSensitivitySetting) {
                case 0:
                    mFishAlarm0.setChecked(true);
                    break;
                case 1:
                    mFishAlarm1.setChecked(true);
                    break;
                case 2:
                    mFishAlarm2.setChecked(true);
                    break;
                default:
                    break;
            }

            // Initial enabled states come from the values read at construction.
            switchControl(mAlarmSwSetting, mVibeSwSetting, mMarkSwSetting);
        }

        /**
         * The sensitivity radios and the mark switch are usable only while the alarm or the
         * vibration is on.
         */
        private void switchControl(boolean alarmSw, boolean vibeSw, boolean osakanaSw) {
            boolean sw = alarmSw || vibeSw;
            if (sw) {
                mOsakanaMarkSw.setEnabled(true);
                mFishAlarm0.setEnabled(true);
                mFishAlarm1.setEnabled(true);
                mFishAlarm2.setEnabled(true);
            } else {
                mOsakanaMarkSw.setEnabled(false);
                mFishAlarm0.setEnabled(false);
                mFishAlarm1.setEnabled(false);
                mFishAlarm2.setEnabled(false);
            }
        }
    }

    /**
     * Page for the eco switch and its three time radios; saved on every change and on leaving, and
     * reported through onChangeEco.
     */
    public class EcoDialog extends SettingsPageBase {

        private RadioButton mEco0;
        private RadioButton mEco1;
        private RadioButton mEco2;

        private Switch mEcoSw;

        private RadioGroup radioGroup = new RadioGroup();
        private ScrollView mScrollView;

        ControlTarget swListener = new ControlTarget() {

            @Override
            public void action(Control control, ControlEvent event, Event cause) {
                switchControl(mEcoSw.isChecked());
                saveSetting();
                mSettingChangeListener.onChangeEco();
            }

        };

        private boolean settingSw;
        private int setting;

        public EcoDialog() {
            super(SettingsDialog.this);
            settingSw = pref.getEcoSetting();
            setting = pref.getEcoTimeSetting();
        }

        @Override
        protected void viewDidDisappear(boolean animated) {
            super.viewDidDisappear(animated);
            saveSetting();
        }

        /**
         * Falls back to index 0 when no radio is checked. After storing both values it updates the
         * main page label and calls BrightnessUtil.setBrightness, the same call the brightness
         * slider makes after storing a level.
         */
        private void saveSetting() {
            int setting = 0;
            if (mEco0.isChecked()) {
                setting = 0;
            } else if (mEco1.isChecked()) {
                setting = 1;
            } else if (mEco2.isChecked()) {
                setting = 2;
            }
            pref.setEcoTimeSetting(setting);
            pref.setEcoSetting(mEcoSw.isChecked());

            ecoValue.setText(getEcoString(mEcoSw.isChecked(), setting));
            BrightnessUtil.setBrightness();
        }

        @Override
        protected void viewWillAppear(boolean animated) {
            super.viewWillAppear(animated);

            getView().removeAllSubviews();
            Rect headerPanelRect = Rect.create(0, 0, getView().getSize().width(),
                    HEADER_AREA_HEIGHT);
            CommonHeaderPanelView headerPanelView = new CommonHeaderPanelView(headerPanelRect);
            headerPanelView.setAutoresizingMask(2);
            getView().addSubview(headerPanelView);

            headerPanelView.setBackButton(mBackButtonClickListener);
            headerPanelView.setTitle(ResourceManager.STRING.SETTING_TITLE_ECO.getString());

            mScrollView = makeBasicScrollView(getView());
            int y = (int)LINE_MARGIN;
            final int frameWidth = (int) mBasicScrollView.getSize().width();

            Label scrollSpeedValue = ViewUtil.newLabel(Rect.create(0, y, 250.0f, 50.0f), ResourceManager.STRING.SETTING_ITEM_ECO.getString());
            mScrollView.addSubview(scrollSpeedValue);

            // Placed 70 from the right and centred in the 35-point title row.
            mEcoSw = new Switch(frameWidth - 70, y + (35.0f - Switch.HEIGHT) / 2.0f, pref.getEcoSetting());
            mEcoSw.addTarget(swListener, ControlEvent.VALUE_CHANGED);
            mScrollView.addSubview(mEcoSw);

            RadioGroup.ValueChangeListener radioChangeListener = new RadioGroup.ValueChangeListener() {
                @Override
                public void onValueChange() {
                    saveSetting();
                    mSettingChangeListener.onChangeEco();
                }
            };
            radioGroup.setChangeListener(radioChangeListener);

            y += 35;
            ViewUtil.addSeparator(mScrollView, 5, y, frameWidth - 10);
            y += 15;

            Rect rect = Rect.create(0, y, 300.0f, 50.0f);
            View radio1 = new View(rect);
            mEco0 = ViewUtil.createRadioItem(radio1, ResourceManager.STRING.SETTING_ECO_LBL_0.getString(), radioGroup);
            mScrollView.addSubview(radio1);
            y += 50;

            Rect rect1 = Rect.create(0, y, 300.0f, 50.0f);
            View radio2 = new View(rect1);
            mEco1 = ViewUtil.createRadioItem(radio2, ResourceManager.STRING.SETTING_ECO_LBL_1.getString(), radioGroup);
            mScrollView.addSubview(radio2);
            y += 50;

            Rect rect2 = Rect.create(0, y, 300.0f, 50.0f);
            View radio3 = new View(rect2);
            mEco2 = ViewUtil.createRadioItem(radio3, ResourceManager.STRING.SETTING_ECO_LBL_2.getString(), radioGroup);
            mScrollView.addSubview(radio3);

            // Set initial setting
            switch (setting) {
                case 0:
                    mEco0.setChecked(true);
                    break;
                case 1:
                    mEco1.setChecked(true);
                    break;
                case 2:
                    mEco2.setChecked(true);
                    break;
                default:
                    break;
            }

            switchControl(settingSw);
        }

        private void switchControl(boolean sw) {
            if (sw) {
                mEco0.setEnabled(true);
                mEco1.setEnabled(true);
                mEco2.setEnabled(true);
            } else {
                mEco0.setEnabled(false);
                mEco1.setEnabled(false);
                mEco2.setEnabled(false);
            }
        }

    }

    /**
     * Page that reads and writes settings held on the connected FF device rather than in the
     * preferences. It connects and pairs with the stored key on appearance, on Wi-Fi becoming
     * reachable and on return to the foreground. A successful bulk read fills and enables the
     * controls, and each control change sends one command on a worker and shows the value the
     * device echoes back. All controls are disabled while unpaired, when the socket closes or when
     * Wi-Fi is lost.
     */
    public class FFSettingDialog extends SettingsPageBase {

        /**
         * Registration handles kept so viewDidDisappear can remove the observers added in
         * viewWillAppear.
         */
        private ObserverRegistration mApplicationStateObserverRegistration;
        Switch mAutoSw;
        Label mAutoValue;
        SliderBar mIFCancelSlider;
        Label mIFCancelValue;
        SliderBar mOutputVoltageSlider;
        Label mOutputVoltageValue;
        Switch mPublishSw;
        Switch mRangeAutoSw;
        SliderBar mRangeSlider;
        LastFixLabel mRangeValue;
        private ScrollView mScrollView;
        SliderBar mSensitivitySlider;
        Label mSensitivityValue;
        SliderBar mShiftSlider;
        LastFixLabel mShiftValue;
        SliderBar mShotFrequencySlider;
        Label mShotFrequencyValue;
        private ObserverRegistration mWifiObserverRegistration;
        private Reachability mWifiReachability;

        /**
         * Reconnects when local Wi-Fi becomes reachable and disables all controls when the network
         * is lost.
         */
        private final ReachabilityObserver mReachabilityObserver = new ReachabilityObserver() {
            @Override
            public void reachabilityDidChange(ReachabilityNotification notification) {
                if (notification.getReachabilityStatus() == ReachabilityStatus.REACHABLE_VIA_WIFI) {
                    ffTcpConnect();
                } else if (notification.getReachabilityStatus() == ReachabilityStatus.NOT_REACHABLE) {
                    switchAllControl(false);
                }
            }
        };

        /**
         * Reconnects when the app returns to the foreground.
         */
        private final ApplicationStateObserver mApplicationStateObserver = new ApplicationStateObserver() {
            @Override
            public void applicationWillEnterForeground(ApplicationStateNotification notification) {
                super.applicationWillEnterForeground(notification);
                ffTcpConnect();
            }
        };

        /**
         * Handles the three switches. Each updates the dependent views at once and then sends the
         * new mode to the device, 1 for on and 0 for off.
         */
        ControlTarget controlListener = new ControlTarget() {

            @Override
            public void action(Control control, ControlEvent event, Event cause) {
                if (control == mRangeAutoSw) {
                    switchRangeAutoSwControl(mRangeAutoSw.isChecked());
                    // The current slider position goes with the mode, so the device gets a scale
                    // even when switching to auto.
                    short range = (short) (int) mRangeSlider.getValue();
                    if (mRangeAutoSw.isChecked()) {
                        callFFScaleSetting((byte) 1, range);
                    } else {
                        callFFScaleSetting((byte) 0, range);
                    }
                } else if (control == mAutoSw) {
                    switchAutoSwControl(mAutoSw.isChecked());
                    if (mAutoSw.isChecked()) {
                        callFFAutoSetting((byte) 1);
                    } else {
                        callFFAutoSetting((byte) 0);
                    }
                } else if (control == mPublishSw) {
                    if (mPublishSw.isChecked()) {
                        callFFPublishSetting((byte) 1);
                    } else {
                        callFFPublishSetting((byte) 0);
                    }
                }
            }

        };

        /**
         * Pairs and loads all device values whenever a TCP connection completes, and disables the
         * controls when the socket closes.
         */
        TcpSocketListenerDefaultImpl tcpConListener = new TcpSocketListenerDefaultImpl() {
            // Open "other user" dialog, if any, so repeated connects do not stack copies of it.
            OtherUserConnectedDialog mOUCDialog;

            @Override
            public void onConnectComplete() {
                LOG.d("onTcpConnectComplete");
                // Pairs with the stored key on every completion, whether it comes from a new
                // connect or from ffTcpConnect on an open socket.
                FFPairingConnectResponseCommand connectResponse = commandMan.FFPairingConnect(pref.getMyPairingKey());
                if (connectResponse == null) {
                    ErrorDialog.showDialog(FFSettingDialog.this);
                } else {
                    byte status = connectResponse.getStatus();
                    // Status 3 shows the other-user dialog, any other status besides 1 is only
                    // logged, and status 1 goes on to the bulk read.
                    if (3 == status) {
                        // 他人がペアリング済み
                        if (mOUCDialog == null) {
                            // Queued only when no such dialog is open; its OK button clears the
                            // field so a later status 3 can show it again.
                            mExecuter.executeUiTask(new Runnable() {
                                @Override
                                public void run() {
                                    OtherUserConnectedDialog dialog = new OtherUserConnectedDialog(FFSettingDialog.this);
                                    mOUCDialog = dialog;
                                    mOUCDialog.show();
                                    mOUCDialog.getOkButton().addTarget(new ControlTarget() {
                                        @Override
                                        public void action(Control sender, ControlEvent event, Event cause) {
                                            mOUCDialog = null;
                                        }
                                    }, ControlEvent.POINTER_UP_INSIDE);
                                }
                            });
                        }
                    } else if (1 != status) {
                        LOG.d("pairing connect fail.");
                    } else {
                        LOG.d("PairingKey Match.status:PAIRING_CONNECT");
                        // Reads every device value in one request; a null reply is only logged,
                        // and the controls stay disabled.
                        final FFSettingBulkResponseCommand response = commandMan.FFSettingBulkRequest();
                        if (response == null) {
                            LOG.d("timeout");
                        } else {
                            mExecuter.executeUiTask(new Runnable() {
                                @Override
                                public void run() {
                                    // switchAllControl(true) runs first so that the
                                    // setRangeSwValue and setAutoSw calls after it can disable the
                                    // range slider and the level sliders again when the device
                                    // reports auto mode.
                                    switchAllControl(true);
                                    setShiftValue(response.getShift());
                                    setRangeSwValue(response.isAutoScale(), response.getScale());
                                    setAutoSw(response.isAutoSensitivity_ShotFreq_OsillatorVol());
                                    setOscillatorOutputVoltageValue(response.getOscillatorOutputVoltage());
                                    setSensitivityValue(response.getSensitivity());
                                    setShotFrequencyValue(response.getShotFrequency());
                                    setInterferenceCancellationValue(response.getInterferenceCancellation());
                                    setPublishSw(response.isAutoPublic());
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onClose() {
                // Close can be reported off the UI thread, so the disabling is routed through the
                // UI executor.
                Executor.uiExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        switchAllControl(false);
                    }
                });
            }
        };

        public FFSettingDialog() {
            super(SettingsDialog.this);
        }

        /**
         * Undoes the three registrations made in viewWillAppear. Each field is cleared after use,
         * so a second call finds nothing to remove.
         */
        @Override
        protected void viewDidDisappear(boolean animated) {
            super.viewDidDisappear(animated);
            LOG.d("viewDidDisappear");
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

        /**
         * Unregisters the TCP listener so connections completing after the page leaves no longer
         * pair or touch its controls.
         */
        @Override
        protected void viewWillDisappear(boolean animated) {
            super.viewWillDisappear(animated);
            LOG.d("viewWillDisappear");
            connection.removeTcpSocketListener(tcpConListener);
        }

        /**
         * Registers the observers, rebuilds the controls with "-" placeholders and disabled, then
         * registers the TCP listener and starts a connect or pairing attempt.
         */
        @Override
        protected void viewWillAppear(boolean animated) {
            super.viewWillAppear(animated);
            LOG.d("viewWillAppear");

            // Watches local Wi-Fi; its notifications reach mReachabilityObserver only because the
            // observer is registered for this source.
            mWifiReachability = Reachability.createForLocalWiFi();
            mWifiReachability.startNotifier();
            mWifiObserverRegistration = NotificationCenter.defaultCenter()
                    .addObserverToSource(ReachabilityNotification.TYPE, mWifiReachability, mReachabilityObserver);
            mApplicationStateObserverRegistration = NotificationCenter.defaultCenter()
                    .addObserver(ApplicationStateNotification.TYPE, mApplicationStateObserver);

            getView().removeAllSubviews();
            Rect headerPanelRect = Rect.create(0, 0, getView().getSize().width(),
                    HEADER_AREA_HEIGHT);
            CommonHeaderPanelView headerPanelView = new CommonHeaderPanelView(headerPanelRect);
            headerPanelView.setAutoresizingMask(2);
            headerPanelView.setTitle(ResourceManager.STRING.SETTING_ITEM_FFSETTING.getString());
            getView().addSubview(headerPanelView);
            headerPanelView.setBackButton(mBackButtonClickListener);

            mScrollView = makeBasicScrollView(getView());
            int y = (int)LINE_MARGIN;
            final int frameWidth = (int) mBasicScrollView.getSize().width();
            final float valueX = (float) (frameWidth - OFFSET_SWITCH_X);

            // シフト
            ImageView shiftView = createFrame(0, y, frameWidth, 65, ResourceManager.STRING.SETTING_FF_SHIFT.getString());
            // Labels show "-" until the device reports values; the shift and range labels keep an
            // "m" suffix.
            mShiftValue = ViewUtil.newLastFixLabel(Rect.create(150.0f, 10.0f, 50.0f, 50.0f), "-", "m");
            shiftView.addSubview(mShiftValue);

            // Shift and range sliders run from 0 to 250.
            mShiftSlider = new SliderBar(Rect.create(20.0f, 25.0f, frameWidth - 40, 50.0f), 5.0f);
            mShiftSlider.setMinimumValue(0.0f);
            mShiftSlider.setMaximumValue(250.0f);
            mShiftSlider.setSlideBarListener(new SliderBar.SliderBarListener() {
                @Override
                public void onSlide(float value) {
                    mShiftValue.setText(String.valueOf((int) value));
                }

                @Override
                public void onSlideEnd(float v) {
                    // The value is cast through int to short, dropping the fraction: 87.6 is sent
                    // as 87.
                    final short value = (short) (int) v;
                    mShiftValue.setText(String.valueOf(value));
                    mExecuter.executeWorkerTask(new Runnable() {
                        @Override
                        public void run() {
                            // On a reply the view shows the value the device reports, which may
                            // differ from the one sent; a null reply leaves the locally chosen
                            // value shown.
                            FFShiftStatusCommand status = commandMan.FFShiftSetting(value);
                            if (status != null) {
                                setShiftValue(status.getShift());
                            }
                        }
                    });
                }
            });
            shiftView.addSubview(mShiftSlider);
            mScrollView.addSubview(shiftView);
            y += 70;

            // レンジ
            ImageView rangeView = createFrame(0, y, frameWidth, 65, ResourceManager.STRING.SETTING_FF_RANGE.getString());
            mRangeValue = ViewUtil.newLastFixLabel(Rect.create(150.0f, 10.0f, 50.0f, 50.0f), "-", "m");
            rangeView.addSubview(mRangeValue);

            // The auto-range switch starts off until the bulk read sets it.
            mRangeAutoSw = new Switch(valueX, (50.0f - Switch.HEIGHT) / 2.0f, false);
            mRangeAutoSw.addTarget(controlListener, ControlEvent.VALUE_CHANGED);
            rangeView.addSubview(mRangeAutoSw);

            mRangeSlider = new SliderBar(Rect.create(20.0f, 25.0f, frameWidth - 40, 50.0f), 5.0f);
            mRangeSlider.setMinimumValue(0.0f);
            mRangeSlider.setMaximumValue(250.0f);
            mRangeSlider.setSlideBarListener(new SliderBar.SliderBarListener() {
                @Override
                public void onSlide(float value) {
                    mRangeValue.setText(String.valueOf((int) value));
                }

                @Override
                public void onSlideEnd(float v) {
                    // Always sends function 0 with the new scale; the slider is enabled only while
                    // the auto-range switch is off.
                    short value = (short) (int) v;
                    mRangeValue.setText(String.valueOf(value));
                    callFFScaleSetting((byte) 0, value);
                }
            });
            rangeView.addSubview(mRangeSlider);
            mScrollView.addSubview(rangeView);
            y += 70;

            // 自動設定（出力電圧・感度・発振周波数）
            ImageView autoView = createFrame(0, y, frameWidth, 255, ResourceManager.STRING.SETTING_FF_AUTOSETTING.getString());
            mAutoValue = ViewUtil.newLabel(Rect.create(150.0f, 10.0f, 50.0f, 50.0f), "-");
            autoView.addSubview(mAutoValue);

            mAutoSw = new Switch(valueX, (50.0f - Switch.HEIGHT) / 2.0f, false);
            mAutoSw.addTarget(controlListener, ControlEvent.VALUE_CHANGED);
            autoView.addSubview(mAutoSw);

            // The sub-blocks inside the auto block use their own y from 45, 70 apart: 45, 115 and
            // 185, ending at 250 inside the block's 255.
            int autoY = 45;

            ImageView outputVoltageView = createFrame(10, autoY, frameWidth - 20, 65, ResourceManager.STRING.SETTING_FF_OUTVOLTAGE.getString());
            mOutputVoltageValue = ViewUtil.newLabel(Rect.create(180.0f, 10.0f, 50.0f, 50.0f), "-");
            outputVoltageView.addSubview(mOutputVoltageValue);

            // Level sliders run from 0 to 7 and are shown 1-based, from 1 to 8.
            mOutputVoltageSlider = new SliderBar(Rect.create(20.0f, 25.0f, frameWidth - 60, 50.0f), 1.0f);
            mOutputVoltageSlider.setMinimumValue(0.0f);
            mOutputVoltageSlider.setMaximumValue(7.0f);
            mOutputVoltageSlider.setSlideBarListener(new SliderBar.SliderBarListener() {
                @Override
                public void onSlide(float value) {
                    // レベルは1始まりで表示する
                    mOutputVoltageValue.setText(String.valueOf((int) value + 1));
                }

                @Override
                public void onSlideEnd(float v) {
                    // A slider level of 3 is shown as 4 and sent as byte 3.
                    final byte level = (byte) (int) v;
                    mOutputVoltageValue.setText(String.valueOf(level + 1));
                    mExecuter.executeWorkerTask(new Runnable() {
                        @Override
                        public void run() {
                            FFOscillatorOutputVoltageStatusCommand status = commandMan.FFOscillatorOutputVoltageSetting(level);
                            if (status != null) {
                                setOscillatorOutputVoltageValue(status.getLevel());
                            }
                        }
                    });
                }
            });
            outputVoltageView.addSubview(mOutputVoltageSlider);
            autoView.addSubview(outputVoltageView);
            autoY += 70;

            ImageView sensitivityView = createFrame(10, autoY, frameWidth - 20, 65, ResourceManager.STRING.SETTING_FF_SENITIVITY.getString());
            mSensitivityValue = ViewUtil.newLabel(Rect.create(180.0f, 10.0f, 50.0f, 50.0f), "-");
            sensitivityView.addSubview(mSensitivityValue);

            mSensitivitySlider = new SliderBar(Rect.create(20.0f, 25.0f, frameWidth - 60, 50.0f), 1.0f);
            mSensitivitySlider.setMinimumValue(0.0f);
            mSensitivitySlider.setMaximumValue(7.0f);
            mSensitivitySlider.setSlideBarListener(new SliderBar.SliderBarListener() {
                @Override
                public void onSlide(float value) {
                    mSensitivityValue.setText(String.valueOf((int) value + 1));
                }

                @Override
                public void onSlideEnd(float v) {
                    final byte level = (byte) (int) v;
                    mSensitivityValue.setText(String.valueOf(level + 1));
                    mExecuter.executeWorkerTask(new Runnable() {
                        @Override
                        public void run() {
                            FFSensitivityStatusCommand status = commandMan.FFSensitivitySetting(level);
                            if (status != null) {
                                setSensitivityValue(status.getLevel());
                            }
                        }
                    });
                }
            });
            sensitivityView.addSubview(mSensitivitySlider);
            autoView.addSubview(sensitivityView);
            autoY += 70;

            ImageView shotFrequencyView = createFrame(10, autoY, frameWidth - 20, 65, ResourceManager.STRING.SETTING_FF_SHOTFREQ.getString());
            mShotFrequencyValue = ViewUtil.newLabel(Rect.create(180.0f, 10.0f, 50.0f, 50.0f), "-");
            shotFrequencyView.addSubview(mShotFrequencyValue);

            mShotFrequencySlider = new SliderBar(Rect.create(20.0f, 25.0f, frameWidth - 60, 50.0f), 1.0f);
            mShotFrequencySlider.setMinimumValue(0.0f);
            mShotFrequencySlider.setMaximumValue(7.0f);
            mShotFrequencySlider.setSlideBarListener(new SliderBar.SliderBarListener() {
                @Override
                public void onSlide(float value) {
                    mShotFrequencyValue.setText(String.valueOf((int) value + 1));
                }

                @Override
                public void onSlideEnd(float v) {
                    final byte level = (byte) (int) v;
                    mShotFrequencyValue.setText(String.valueOf(level + 1));
                    mExecuter.executeWorkerTask(new Runnable() {
                        @Override
                        public void run() {
                            FFShotFrequencyStatusCommand status = commandMan.FFShotFrequencySetting(level);
                            if (status != null) {
                                setShotFrequencyValue(status.getLevel());
                            }
                        }
                    });
                }
            });
            shotFrequencyView.addSubview(mShotFrequencySlider);
            autoView.addSubview(shotFrequencyView);

            mScrollView.addSubview(autoView);
            // The auto block's 255 plus a 5-point gap.
            y += 260;

            // 干渉除去
            ImageView interferenceCancellationView = createFrame(0, y, frameWidth, 65, ResourceManager.STRING.SETTING_FF_IFCANCEL.getString());
            mIFCancelValue = ViewUtil.newLabel(Rect.create(150.0f, 10.0f, 50.0f, 50.0f), "-");
            interferenceCancellationView.addSubview(mIFCancelValue);

            mIFCancelSlider = new SliderBar(Rect.create(20.0f, 25.0f, frameWidth - 40, 50.0f), 1.0f);
            mIFCancelSlider.setMinimumValue(0.0f);
            mIFCancelSlider.setMaximumValue(7.0f);
            mIFCancelSlider.setSlideBarListener(new SliderBar.SliderBarListener() {
                @Override
                public void onSlide(float value) {
                    mIFCancelValue.setText(String.valueOf((int) value + 1));
                }

                @Override
                public void onSlideEnd(float v) {
                    final byte level = (byte) (int) v;
                    mIFCancelValue.setText(String.valueOf(level + 1));
                    mExecuter.executeWorkerTask(new Runnable() {
                        @Override
                        public void run() {
                            FFInterferenceCancellationStatusCommand status = commandMan.FFInterferenceCancellationSetting(level);
                            if (status != null) {
                                setInterferenceCancellationValue(status.getLevel());
                            }
                        }
                    });
                }
            });
            interferenceCancellationView.addSubview(mIFCancelSlider);
            mScrollView.addSubview(interferenceCancellationView);
            y += 70;

            // 公開設定
            ImageView publishView = createFrame(0, y, frameWidth, 50, ResourceManager.STRING.SETTING_FF_PUBLISH.getString());
            mPublishSw = new Switch(valueX, (50.0f - Switch.HEIGHT) / 2.0f, false);
            mPublishSw.addTarget(controlListener, ControlEvent.VALUE_CHANGED);
            publishView.addSubview(mPublishSw);
            mScrollView.addSubview(publishView);
            y += 70;

            // Content height from the final y: 10 + 70 + 70 + 260 + 70 + 70 = 550.
            mScrollView.setContentSize(mBasicScrollView.getSize().width(), y);

            // Everything stays disabled until a successful pairing and bulk read enable it.
            switchAllControl(false);
            connection.addTcpSocketListener(tcpConListener);
            ffTcpConnect();
        }

        /**
         * On a closed socket it registers the listener and connects, so completion triggers
         * pairing. On an open socket it calls setKeepConnect(true) and re-runs the completion on a
         * worker, because that path sends blocking commands.
         */
        private void ffTcpConnect() {
            if (!connection.isTcpConnected()) {
                connection.addTcpSocketListener(tcpConListener);
                connection.connectTcp(true);
            } else {
                connection.setKeepConnect(true);
                mExecuter.executeWorkerTask(new Runnable() {
                    @Override
                    public void run() {
                        tcpConListener.onConnectComplete();
                    }
                });
            }
        }

        /**
         * Posted to the UI thread so the network callbacks can call it from any thread. Enabling
         * all includes the level sliders, which setAutoSw may disable again.
         */
        private void switchAllControl(final boolean sw) {
            mExecuter.executeUiTask(new Runnable() {
                @Override
                public void run() {
                    mShiftSlider.setEnabled(sw);
                    mRangeAutoSw.setEnabled(sw);
                    mRangeSlider.setEnabled(sw);
                    mAutoSw.setEnabled(sw);
                    mOutputVoltageSlider.setEnabled(sw);
                    mSensitivitySlider.setEnabled(sw);
                    mShotFrequencySlider.setEnabled(sw);
                    mIFCancelSlider.setEnabled(sw);
                    mPublishSw.setEnabled(sw);
                }
            });
        }

        /**
         * Auto mode shows the auto label and disables the three level sliders, whose values the
         * device then chooses.
         */
        private void switchAutoSwControl(boolean sw) {
            if (sw) {
                mAutoValue.setText(ResourceManager.STRING.SETTING_FF_SW_LBL_AUTO.getString());
            } else {
                mAutoValue.setText(ResourceManager.STRING.SETTING_FF_SW_LBL_MANUAL.getString());
            }
            mOutputVoltageSlider.setEnabled(!sw);
            mSensitivitySlider.setEnabled(!sw);
            mShotFrequencySlider.setEnabled(!sw);
        }

        /**
         * In auto the range label shows the auto text, passing an empty second argument in place
         * of the unit set when the label was made. In manual it shows the slider's integer value,
         * and the slider is enabled.
         */
        private void switchRangeAutoSwControl(boolean sw) {
            if (sw) {
                mRangeValue.setText(ResourceManager.STRING.SETTING_FF_SW_LBL_AUTO.getString(), "");
            } else {
                mRangeValue.setText(String.valueOf((int) mRangeSlider.getValue()));
            }
            mRangeSlider.setEnabled(!sw);
        }

        /**
         * The device's reply function 1 is read as auto when the view is refreshed.
         */
        private void callFFScaleSetting(final byte function, final short scale) {
            mExecuter.executeWorkerTask(new Runnable() {
                @Override
                public void run() {
                    FFScaleStatusCommand status = commandMan.FFScaleSetting(function, scale);
                    if (status != null) {
                        setRangeSwValue(status.getFunction() == 1, status.getScale());
                    }
                }
            });
        }

        /**
         * Sends the auto function and mirrors the device's reply onto the switch and the level
         * sliders.
         */
        private void callFFAutoSetting(final byte function) {
            mExecuter.executeWorkerTask(new Runnable() {
                @Override
                public void run() {
                    FFAutoStatusCommand status = commandMan.FFAutoSetting(function);
                    if (status != null) {
                        setAutoSw(status.getFunction() == 1);
                    }
                }
            });
        }

        /**
         * Sends the publish mode and mirrors the device's reply onto the switch.
         */
        private void callFFPublishSetting(final byte mode) {
            mExecuter.executeWorkerTask(new Runnable() {
                @Override
                public void run() {
                    FFPublishStatusCommand status = commandMan.FFPublishSetting(mode);
                    if (status != null) {
                        setPublishSw(status.getMode() == 1);
                    }
                }
            });
        }

        /**
         * Each setter posts to the UI thread, so worker replies and the bulk read can call them
         * directly.
         */
        private void setShiftValue(final short value) {
            mExecuter.executeUiTask(new Runnable() {
                @Override
                public void run() {
                    mShiftValue.setText(String.valueOf(value));
                    mShiftSlider.setValue(value);
                }
            });
        }

        /**
         * Sets the switch and slider first, then lets switchRangeAutoSwControl derive the label
         * text and slider enabled state from sw.
         */
        private void setRangeSwValue(final boolean sw, final float value) {
            mExecuter.executeUiTask(new Runnable() {
                @Override
                public void run() {
                    mRangeAutoSw.setChecked(sw);
                    mRangeSlider.setValue(value);
                    switchRangeAutoSwControl(sw);
                }
            });
        }

        private void setAutoSw(final boolean value) {
            mExecuter.executeUiTask(new Runnable() {
                @Override
                public void run() {
                    mAutoSw.setChecked(value);
                    switchAutoSwControl(value);
                }
            });
        }

        private void setPublishSw(final boolean value) {
            mExecuter.executeUiTask(new Runnable() {
                @Override
                public void run() {
                    mPublishSw.setChecked(value);
                }
            });
        }

        /**
         * Device levels are 0-based: the label adds 1 and the slider takes the raw level.
         */
        private void setOscillatorOutputVoltageValue(final byte value) {
            mExecuter.executeUiTask(new Runnable() {
                @Override
                public void run() {
                    mOutputVoltageValue.setText(String.valueOf(value + 1));
                    mOutputVoltageSlider.setValue(value);
                }
            });
        }

        private void setSensitivityValue(final byte value) {
            mExecuter.executeUiTask(new Runnable() {
                @Override
                public void run() {
                    mSensitivityValue.setText(String.valueOf(value + 1));
                    mSensitivitySlider.setValue(value);
                }
            });
        }

        private void setShotFrequencyValue(final byte value) {
            mExecuter.executeUiTask(new Runnable() {
                @Override
                public void run() {
                    mShotFrequencyValue.setText(String.valueOf(value + 1));
                    mShotFrequencySlider.setValue(value);
                }
            });
        }

        private void setInterferenceCancellationValue(final byte value) {
            mExecuter.executeUiTask(new Runnable() {
                @Override
                public void run() {
                    mIFCancelValue.setText(String.valueOf(value + 1));
                    mIFCancelSlider.setValue(value);
                }
            });
        }
    }

    /**
     * Radio page for the background colour; each change is saved at once, updates the main page
     * label and is reported through onChangeBackgroundColor.
     */
    public class BGColorDialog extends SettingsPageBase {

        private RadioButton mWhite;
        private RadioButton mBlue;
        private RadioButton mBlack;
        private RadioGroup radioGroup = new RadioGroup();
        private ScrollView mScrollView;
        private int setting;

        public BGColorDialog() {
            super(SettingsDialog.this);
            setting = pref.getBGColorSetting();
        }

        /**
         * Falls back to 0 (white) when no radio is checked.
         */
        private void saveSetting() {
            int setting = 0;
            if (mWhite.isChecked()) {
                setting = 0;
            } else if (mBlue.isChecked()) {
                setting = 1;
            } else if (mBlack.isChecked()) {
                setting = 2;
            }
            pref.setBGColorSetting(setting);
            bgColorValue.setText(getBGColorString(setting));
        }

        @Override
        protected void viewWillAppear(boolean animated) {
            super.viewWillAppear(animated);

            getView().removeAllSubviews();

            Rect headerPanelRect = Rect.create(0, 0, getView().getSize().width(),
                    HEADER_AREA_HEIGHT);
            CommonHeaderPanelView headerPanelView = new CommonHeaderPanelView(headerPanelRect);
            headerPanelView.setAutoresizingMask(2);
            getView().addSubview(headerPanelView);

            headerPanelView.setBackButton(mBackButtonClickListener);
            headerPanelView.setTitle(ResourceManager.STRING.SETTING_TITLE_BGCOLOR.getString());

            mScrollView = makeBasicScrollView(getView());
            int y = (int)LINE_MARGIN;
            int frameWidth = (int) mBasicScrollView.getSize().width();

            Label scrollSpeedValue = ViewUtil.newLabel(Rect.create(0, y, 250.0f, 50.0f), ResourceManager.STRING.SETTING_ITEM_BGCOLOR.getString());
            mScrollView.addSubview(scrollSpeedValue);

            RadioGroup.ValueChangeListener radioChangeListener = new RadioGroup.ValueChangeListener() {
                public void onValueChange() {
                    saveSetting();
                    mSettingChangeListener.onChangeBackgroundColor();
                }
            };
            radioGroup.setChangeListener(radioChangeListener);

            y += 35;
            ViewUtil.addSeparator(mScrollView, 5, y, frameWidth - 10);
            y += 15;

            Rect rect = Rect.create(0, y, 300.0f, 50.0f);
            View radio1 = new View(rect);
            mWhite = ViewUtil.createRadioItem(radio1, ResourceManager.STRING.SETTING_BGCOLOR_LBL_WHITE.getString(), radioGroup);
            mScrollView.addSubview(radio1);
            y += 50;

            Rect rect1 = Rect.create(0, y, 300.0f, 50.0f);
            View radio2 = new View(rect1);
            mBlue = ViewUtil.createRadioItem(radio2, ResourceManager.STRING.SETTING_BGCOLOR_LBL_BLUE.getString(), radioGroup);
            mScrollView.addSubview(radio2);
            y += 50;

            Rect rect2 = Rect.create(0, y, 300.0f, 50.0f);
            View radio3 = new View(rect2);
            mBlack = ViewUtil.createRadioItem(radio3, ResourceManager.STRING.SETTING_BGCOLOR_LBL_BLACK.getString(), radioGroup);
            mScrollView.addSubview(radio3);

            switch (setting) {
                case 0:
                    mWhite.setChecked(true);
                    break;
                case 1:
                    mBlue.setChecked(true);
                    break;
                case 2:
                    mBlack.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Page for choosing the tide graph fishing port: a prefecture table on the left filters a
     * fishing port table on the right. Picking a port stores it immediately and updates both this
     * page's title line and the main page row.
     */
    public class TideGraphAreaDialog extends SettingsPageBase {
        /**
         * Shared reuse identifier given to every cell either table makes.
         */
        String reuseIdentifier = "tableViewItem";
        private View mBaseView;
        private MyTableView prefectureView;
        private MyTableView fishingPointView;

        public TideGraphAreaDialog() {
            super(SettingsDialog.this);
        }

        @Override
        protected void viewDidDisappear(boolean animated) {
            super.viewDidDisappear(animated);
            saveSetting();
        }

        private void saveSetting() {
        }

        @Override
        protected void viewWillAppear(boolean animated) {
            super.viewWillAppear(animated);

            getView().removeAllSubviews();
            Rect headerPanelRect = Rect.create(0, 0, getView().getSize().width(),
                    HEADER_AREA_HEIGHT);
            CommonHeaderPanelView headerPanelView = new CommonHeaderPanelView(headerPanelRect);
            headerPanelView.setAutoresizingMask(2);
            getView().addSubview(headerPanelView);

            headerPanelView.setBackButton(mBackButtonClickListener);
            headerPanelView.setTitle(ResourceManager.STRING.SETTING_TITLE_TIDEGRAPH_AREA.getString());

            // Typed as View, although it holds the scroll view made by makeBasicScrollView.
            mBaseView = makeBasicScrollView(getView());
            int y = (int)LINE_MARGIN;
            int frameWidth = (int) mBasicScrollView.getSize().width();

            String tideGraphValueStr = makeTidegraphCurrentStr();
            final Label scrollSpeedValue = ViewUtil.newLabel(Rect.create(0, y, 250.0f, 50.0f), tideGraphValueStr);
            mBaseView.addSubview(scrollSpeedValue);

            y += 35;
            ViewUtil.addSeparator(mBaseView, 5, y, frameWidth - 10);
            y += 15;

            // The prefecture to preselect is taken from the stored port, so the right table starts
            // with that prefecture's ports.
            int selectedPrefecture = tideGraphUtil.getFishingPort(pref.getTideGraphAreaSetting()).getPrefectureRelationCode();
            final MasterDataSource prefectureMasterDataSource = new MasterDataSource(tideGraphUtil.getDisplayPrefectureList());
            final MasterDataSource fishingPointMasterDataSource = new MasterDataSource(tideGraphUtil.getFishingPortListByPrefectureCode(selectedPrefecture));

            // Selected codes must be set before the tables load, because the data source marks the
            // selected row as cells are requested.
            prefectureMasterDataSource.setSelectedCode(selectedPrefecture);
            fishingPointMasterDataSource.setSelectedCode(pref.getTideGraphAreaSetting());

            // The two frames split the width in half and are as tall as the base view minus the
            // header height and LINE_MARGIN.
            ImageView prefectureFrame = createFrame(0, y, frameWidth / 2, (int) mBaseView.getSize().height() - (int) HEADER_AREA_HEIGHT - (int) LINE_MARGIN, null);
            prefectureFrame.setUserInteractionEnabled(false);
            // The table is inset 5 on each side within its frame.
            Rect prefecturetRect = Rect.create(prefectureFrame.getFrame().x()+5, prefectureFrame.getFrame().y(), prefectureFrame.getFrame().width()-10, prefectureFrame.getFrame().height());
            prefectureView = new MyTableView(prefecturetRect);
            prefectureView.setDataSource(prefectureMasterDataSource);
            prefectureView.setDelegate(new MyTableViewDelegate() {
                @Override
                public void tableViewDidClickRowAtIndexPathWithEvent(TableView tableView, IndexPath indexPath, Event event) {
                    super.tableViewDidClickRowAtIndexPathWithEvent(tableView, indexPath, event);
                    TableViewItem cell = (TableViewItem) tableView.cellForRowAtIndexPath(indexPath);

                    // The super call has already recorded the selection; here the port table gets
                    // that prefecture's ports and reloads, while its selected code stays the old
                    // port's code.
                    List<TideGraphUtil.Master> list = tideGraphUtil.getFishingPortListByPrefectureCode(cell.getMaster().getCode());
                    fishingPointMasterDataSource.setMaster(list);
                    fishingPointView.reloadData();
                }
            });

            mBaseView.addSubview(prefectureView);
            // The frame is added after the table, so it draws on top of it; it ignores touches, so
            // they still reach the table under it.
            mBaseView.addSubview(prefectureFrame);

            ImageView fishingPointFrame = createFrame(frameWidth / 2, y, frameWidth / 2, (int) mBaseView.getSize().height() - (int) HEADER_AREA_HEIGHT - (int) LINE_MARGIN, null);
            fishingPointFrame.setUserInteractionEnabled(false);
            Rect fishingPointRect = Rect.create(fishingPointFrame.getFrame().x()+5, fishingPointFrame.getFrame().y(), fishingPointFrame.getFrame().width()-10, fishingPointFrame.getFrame().height());
            fishingPointView = new MyTableView(fishingPointRect);
            fishingPointView.setDataSource(fishingPointMasterDataSource);
            fishingPointView.setDelegate(new MyTableViewDelegate() {
                @Override
                public void tableViewDidClickRowAtIndexPathWithEvent(TableView tableView, IndexPath indexPath, Event event) {
                    super.tableViewDidClickRowAtIndexPathWithEvent(tableView, indexPath, event);
                    TableViewItem cell = (TableViewItem) tableView.cellForRowAtIndexPath(indexPath);

                    // 選択したら書き込む
                    pref.setTideGraphAreaSetting(cell.getMaster().getCode());
                    // The title line is rebuilt from the stored code, which was just written.
                    scrollSpeedValue.setText(makeTidegraphCurrentStr());
                    tideGraphAreaValue.setText(cell.getMaster().getValue());
                }
            });

            mBaseView.addSubview(fishingPointView);
            mBaseView.addSubview(fishingPointFrame);
        }

        /**
         * The selected-area label and the stored port's name, joined by a separator character.
         */
        private String makeTidegraphCurrentStr() {
            return new StringBuilder().append(ResourceManager.STRING.SETTING_ITEM_TIDEGRAPH_SELECTED_AREA.getString()).append("\uff1a").append(tideGraphUtil.fishingPortMaster.getMasterByCode(pref.getTideGraphAreaSetting()).getValue()).toString();
        }


        /**
         * Table data built from a master list, with one cell prebuilt per entry. mSelectedCode
         * marks the row shown as selected; -1 until set.
         */
        private class MasterDataSource extends TableViewDataSource {

            int mSelectedCode = -1;
            List<TideGraphUtil.Master> masterList;
            ArrayList<TableViewItem> cellList = new ArrayList<TableViewItem>();

            public MasterDataSource(List<TideGraphUtil.Master> master) {
                setMaster(master);
            }

            /**
             * Replaces both the list and the prebuilt cells, so the row count and the cells stay
             * the same length.
             */
            public void setMaster(List<TideGraphUtil.Master> master) {
                masterList = master;
                cellList.clear();

                for (TideGraphUtil.Master type : master) {
                    TableViewItem cell = new TableViewItem(type);
                    cellList.add(cell);
                }
            }

            @Override
            public TableViewCell tableViewCellForRowAtIndexPath(TableView tableView, IndexPath indexPath) {
                // Returns the prebuilt cell for the row and syncs the table's selection with
                // mSelectedCode as each row is requested.
                TableViewItem cell = cellList.get(indexPath.row());
                if (cell.getMaster().getCode() == mSelectedCode) {
                    tableView.selectRowAtIndexPath(indexPath);
                } else {
                    tableView.deselectRowAtIndexPath(indexPath);
                }
                return cell;
            }

            @Override
            public int tableViewNumberOfRowsInSection(TableView tableView, int section) {
                return masterList.size();
            }

            public void setSelectedCode(int selectedCode) {
                this.mSelectedCode = selectedCode;
            }

            /**
             * Linear search for the selected code. Returns null when it is missing, for example
             * after a new prefecture is chosen and the earlier port is not in the new list; then
             * no scroll happens.
             */
            public IndexPath calcSelectedIndexPath() {
                for (int i = 0; i < masterList.size(); i++) {
                    if (masterList.get(i).getCode() == this.mSelectedCode) {
                        return IndexPath.forRowInSection(i, 0);
                    }
                }
                return null;
            }

        }

        /**
         * Shared delegate: 50-point rows, single selection on click, and scrolling to the selected
         * row after each reload.
         */
        private class MyTableViewDelegate extends TableViewDelegate {

            @Override
            public float tableViewHeightForRowInSection(TableView tableView, int row, int section) {
                return 50.f;
            }

            /**
             * Clears selection on every prebuilt cell, then selects the clicked one and records
             * its code. The subclasses call this first, so the code is stored before their own
             * work runs.
             */
            @Override
            public void tableViewDidClickRowAtIndexPathWithEvent(TableView tableView, IndexPath indexPath, Event event) {
                TableViewItem cell = (TableViewItem) tableView.cellForRowAtIndexPath(indexPath);
                ArrayList<TableViewItem> cellList = ((MasterDataSource) tableView.getDataSource()).cellList;
                for (TableViewItem item : cellList) {
                    if (item.isSelected()) {
                        item.setSelected(false);
                    }
                }

                cell.setSelected(true);
                ((MasterDataSource) tableView.getDataSource()).setSelectedCode(cell.getMaster().getCode());
            }

            /**
             * Scheduled with zero delay so the scroll happens after the reload has finished; the
             * selected row is centred.
             */
            @Override
            public void tableViewDidReloadData(final TableView tableView) {
                mExecuter.scheduleUiTask(new Runnable() {
                    @Override
                    public void run() {
                        IndexPath path = ((MasterDataSource) tableView.getDataSource()).calcSelectedIndexPath();
                        if (path != null) {
                            tableView.scrollToRowAtIndexPath(path, TableViewScrollPosition.MIDDLE);
                        }
                    }
                }, 0.0);
            }
        }

        /**
         * Table that stretches with its parent and clips its rows.
         */
        private class MyTableView extends TableView {
            boolean initialSelect = false;

            public MyTableView(Rect rect) {
                super(rect);

                setStretchEnabled(true);
                setClipsToBounds(true);
                setAutoresizingMask(18);
            }

            @Override
            public void setDataSource(TableViewDataSource dataSource) {
                // Each new data source re-arms the one deferred reload done in
                // selectRowAtIndexPath.
                initialSelect = true;
                super.setDataSource(dataSource);
            }

            @Override
            public PropertyChange selectRowAtIndexPath(IndexPath indexPath) {

                // 初回選択のみ即時再描画する
                if (initialSelect) {
                    // Only the first selection after a data source is set queues one deferred
                    // reload. The flag is cleared first, because on the UI thread executeUiTask
                    // runs the reload at once, and selections made during that reload must queue
                    // nothing more.
                    initialSelect = false;
                    mExecuter.executeUiTask(new Runnable() {
                        @Override
                        public void run() {
                            reloadData();
                        }
                    });
                }

                // The selection itself still goes to the base table.
                return super.selectRowAtIndexPath(indexPath);
            }
        }


        /**
         * Cell that shows one master entry's name and keeps the entry for the click handlers.
         */
        private class TableViewItem extends TableViewCell {
            Label label;
            TideGraphUtil.Master master = null;

            public TableViewItem(TideGraphUtil.Master master) {
                super(TableViewCellStyle.DEFAULT, TideGraphAreaDialog.this.reuseIdentifier);

                // The highlight colour is replaced, while a separate colour marks selected rows.
                setHighlightColor(Color.createWhite(0.0f, 0.0f));
                setSelectionColor(UIConstants.COLOR_TABLE_SELECTED);
                this.master = master;

                View contentView = getContentView();
                label = ViewUtil.newLabel(Rect.create(LINE_MARGIN, LINE_MARGIN + 2.0f,
                        contentView.getSize().width(), contentView.getSize().height()),
                        master.getValue());

                label.setHighlightedColor(1.0f, 1.0f, 1.0f);
                contentView.addSubview(label);
                // The separator at y 50 matches the 50-point row height from MyTableViewDelegate.
                ViewUtil.addSeparator(contentView, 0, 50, (int) contentView.getSize().width());
            }

            public TideGraphUtil.Master getMaster() {
                return master;
            }
        }

    }

}
