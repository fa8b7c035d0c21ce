/*
 * Lays out and updates a fishfinder status strip with a sediment badge, a mode badge, a centred
 * water temperature with its unit, a counter with an icon, and a battery icon. The constructor
 * places every subview once from the given frame and the measured text sizes. After that, only the
 * `setCounter`, `setMode` and `update` methods change text, images and hidden flags. `snapshot`
 * paints the views that are currently visible onto a new image, so its output depends on the last
 * calls to those methods.
 */
package jp.co.fendavex.tankenmarusmart.view.part;

import appfront.device.Device;
import appfront.device.SystemType;
import appfront.graphics.Context2D;
import appfront.graphics.Font;
import appfront.graphics.FontWeight;
import appfront.graphics.Image;
import appfront.graphics.TextAlign;
import appfront.graphics.TextBaseline;
import appfront.layer.Gravity;
import appfront.layer.TextAlignmentMode;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.ui.ImageView;
import appfront.ui.Label;
import appfront.ui.Screen;
import appfront.ui.View;

import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.component.OutlineLabel;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController;

/**
 * 魚探のステータス表示を行うパネル。
 *
 */
public class FishFinderStatusPanelView extends View {

    public static final float HEIGHT = 30f;

    /**
     * Gap used between neighbouring elements and between the outermost elements and the left and
     * right edges.
     */
    private static final float MARGIN = 5f;

    /**
     * The temperature digits use 25 on iOS and 30 on every other system type. This size also sets
     * the width of the temperature label in the constructor.
     */
    private static final float FONT_SIZE = Device.currentDevice().getSystemType()== SystemType.IOS ? 25f : 30f;

    private ImageView mSedimentImageView;

    private Label mSedimentLabelView;

    private ImageView mModeImageView;

    private Label mModeLabelView;

    private OutlineLabel mTemperatureLabelView;

    private final OutlineLabel mTemperatureUnitLabelView;

    private ImageView mBatteryImageView;

    private OutlineLabel mCounterLabelView;

    private ImageView mCounterImageView;

    /**
     * Only the counter and its icon start visible, and the counter starts with the value stored in
     * `PreferencesManager`. Every other element stays hidden until `setMode` or `update` shows it.
     */
    public FishFinderStatusPanelView(Rect frame) {
        super(frame);

        // 使用するフォントの文字サイズ.
        final Size characterSize = Font.DEFAULT.sizeOfText("a", UIConstants.FONT_SIZE_MEDIUM, 1f);
        // Sizes are measured with both a single-byte character and a full-width character, so that
        // areas holding full-width text get enough width.
        final Size characterSizeWide = Font.DEFAULT.sizeOfText("あ", UIConstants.FONT_SIZE_MEDIUM, 1f);
        final Size characterSizeLarge = Font.DEFAULT.sizeOfText("a", UIConstants.FONT_SIZE_LARGE, 1f);
        final Size characterSizeLargeWide = Font.DEFAULT.sizeOfText("あ", UIConstants.FONT_SIZE_LARGE, 1f);
        final Size characterSizeOriginal = Font.DEFAULT.sizeOfText("a", FONT_SIZE, 1f);


        // 底質（エリア）.
        final Rect sedimentImageRect = Rect.create(MARGIN, 0f, frame.height(), frame.height());
        mSedimentImageView = new ImageView(sedimentImageRect, ResourceManager.IMAGE.ICON_BACKGROUND_SEDIMENT.getResizableImage());
        mSedimentImageView.setHidden(true);
        this.addSubview(mSedimentImageView);
        // Centres one full-width line vertically inside the badge: y is the badge height minus the
        // text height, halved.
        final Rect sedimentLabelRect = Rect.create(sedimentImageRect.x(), (sedimentImageRect.height() - characterSizeWide.height()) / 2f,
                sedimentImageRect.width(), characterSizeWide.height());
        mSedimentLabelView = new Label(sedimentLabelRect, ResourceManager.STRING.BLANK.toString());
        mSedimentLabelView.setTextAlignment(TextAlignmentMode.CENTER);
        mSedimentLabelView.setHidden(true);
        this.addSubview(mSedimentLabelView);

        // モード（エリア）.
        final Rect modeImageRect = Rect.create(sedimentLabelRect.maxX() + MARGIN, 0f, characterSize.width() * 4f * 1.5f, characterSize.height());
        mModeImageView = new ImageView(modeImageRect, ResourceManager.IMAGE.ICON_BACKGROUND_STATE.getResizableImage());
        mModeImageView.setHidden(true);
        this.addSubview(mModeImageView);
        final Rect modeLabelRect = Rect.create(modeImageRect.x(), (modeImageRect.height() - characterSize.height()) / 2f,
                modeImageRect.width(), characterSize.height());
        mModeLabelView = new Label(modeLabelRect, ResourceManager.STRING.BLANK.toString());
        mModeLabelView.setTextAlignment(TextAlignmentMode.CENTER);
        mModeLabelView.setHidden(true);
        this.addSubview(mModeLabelView);

        // 水温（エリア）
        final Rect temperatureLabelRect = Rect.create(
                (frame.width() - (characterSizeOriginal.width() * 5 + MARGIN + characterSizeLargeWide.width())) / 2f, (frame.height() - characterSizeOriginal.height()) / 2f,
                characterSizeOriginal.width() * 5f, characterSizeOriginal.height());
        mTemperatureLabelView = new OutlineLabel(temperatureLabelRect, ResourceManager.STRING.FISHFINDER_TEMPERATURE_UNKNOWN.getString());
        mTemperatureLabelView.setFontSize(FONT_SIZE);
        mTemperatureLabelView.setTextAlignment(TextAlignmentMode.RIGHT);
        mTemperatureLabelView.setFont(new Font(Font.DEFAULT.getFamily(), FontWeight.BOLD));
        mTemperatureLabelView.setHidden(true);
        this.addSubview(mTemperatureLabelView);
        // The unit label sits right of the number and is aligned to the bottom of the frame, so
        // its baseline can differ from the larger digits.
        final Rect temperatureUnitLabelRect = Rect.create(temperatureLabelRect.maxX() + MARGIN, frame.height() - characterSizeLarge.height(), characterSizeLargeWide.width(), characterSizeLarge.height());
        mTemperatureUnitLabelView = new OutlineLabel(temperatureUnitLabelRect, ResourceManager.STRING.FISHFINDER_TEMPERATURE_UNIT.getString());
        mTemperatureUnitLabelView.setFontSize(UIConstants.FONT_SIZE_LARGE);
        mTemperatureUnitLabelView.setTextAlignment(TextAlignmentMode.LEFT);
        mTemperatureUnitLabelView.setFont(new Font(Font.DEFAULT.getFamily(), FontWeight.BOLD));
        mTemperatureUnitLabelView.setHidden(true);
        this.addSubview(mTemperatureUnitLabelView);

        // 電池（アイコン）.
        final Rect batteryImageRect = Rect.create(frame.width() - MARGIN - frame.height(), 0f, frame.height(), frame.height());
        mBatteryImageView = new ImageView(batteryImageRect, null);
        mBatteryImageView.setContentMode(Gravity.CONTAIN);
        mBatteryImageView.setHidden(true);
        this.addSubview(mBatteryImageView);

        // カウンター（エリア）.
        final int counter = PreferencesManager.getInstance().getCounter();
        // Four characters wide, placed left of the battery and lifted `MARGIN` above the bottom
        // edge.
        final Rect counterLabelRect = Rect.create(batteryImageRect.x() - MARGIN - characterSize.width() * 4f, frame.height() - characterSize.height() - MARGIN,
                characterSize.width() * 4f, characterSize.height());
        mCounterLabelView = new OutlineLabel(counterLabelRect, String.valueOf(counter));
        mCounterLabelView.setFontSize(UIConstants.FONT_SIZE_MEDIUM);
        mCounterLabelView.setTextAlignment(TextAlignmentMode.LEFT);
        mCounterLabelView.setFont(new Font(Font.DEFAULT.getFamily(), FontWeight.BOLD));
        this.addSubview(mCounterLabelView);
        // The icon is six less than a large line tall and 1.2 times that wide. It is vertically
        // centred and placed left of the counter label with a `MARGIN` gap.
        final Rect counterImageRect = Rect.create(counterLabelRect.x() - MARGIN - (characterSizeLarge.height() - 6f) * 1.2f, (frame.height() - (characterSizeLarge.height() - 6f)) / 2f,
                (characterSizeLarge.height() - 6f) * 1.2f, characterSizeLarge.height() - 6f);
        mCounterImageView = new ImageView(counterImageRect, ResourceManager.IMAGE.ICON_COUNTER.getImage());
        mCounterImageView.setContentMode(Gravity.CONTAIN);
        this.addSubview(mCounterImageView);
    }

    /**
     * カウンターの設定を行う。
     *
     * @param counter
     */
    public void setCounter(int counter) {
        // Only the label text changes; the stored preference is not written here.
        mCounterLabelView.setText(String.valueOf(counter));
    }


    /**
     * モードの設定を行う。
     *
     * @param mode
     */
    public void setMode(FishFinderViewController.MODE mode) {
        ResourceManager.STRING resource;

        // Only `DEMO`, `PLAY` and `RECORD` show the badge. Any other value, including null, blanks
        // the text and hides both the badge image and the label.
        if (mode == FishFinderViewController.MODE.DEMO) {
            resource = ResourceManager.STRING.FISHFINDER_MODE_DEMO;
            mModeImageView.setHidden(false);
            mModeLabelView.setHidden(false);
        } else if (mode == FishFinderViewController.MODE.PLAY) {
            resource = ResourceManager.STRING.FISHFINDER_MODE_PLAY;
            mModeImageView.setHidden(false);
            mModeLabelView.setHidden(false);
        } else if (mode == FishFinderViewController.MODE.RECORD) {
            resource = ResourceManager.STRING.FISHFINDER_MODE_RECORD;
            mModeImageView.setHidden(false);
            mModeLabelView.setHidden(false);
        } else {
            resource = ResourceManager.STRING.BLANK;
            mModeImageView.setHidden(true);
            mModeLabelView.setHidden(true);
        }

        // Runs for every branch, so a hidden label also has its text reset to blank.
        mModeLabelView.setText(resource.getString());
    }

    /**
     * 魚探の受信情報から表示状態を更新する
     */
    public void update(ScreenEchoMessageInfo info) {
        // A null `info` leaves every element exactly as it was. Each of the three sections below
        // decides its visibility independently from the product type.
        if (info != null) {
            // 底質の表示.
            if (info.getEcho().getProductType() == 3
                    || info.getEcho().getProductType() == 4) {
                if (PreferencesManager.getInstance().getBottomTypeSetting()) {
                    if (info.getEcho().getBottomType() == 0) {
                        mSedimentLabelView.setText(ResourceManager.STRING.FISHFINDER_SEDIMENT_MUD.getString());
                        mSedimentLabelView.setHidden(false);
                        mSedimentImageView.setHidden(false);
                    } else if (info.getEcho().getBottomType() == 1) {
                        mSedimentLabelView.setText(ResourceManager.STRING.FISHFINDER_SEDIMENT_SAND.getString());
                        mSedimentLabelView.setHidden(false);
                        mSedimentImageView.setHidden(false);
                    } else if (info.getEcho().getBottomType() == 2) {
                        mSedimentLabelView.setText(ResourceManager.STRING.FISHFINDER_SEDIMENT_ROCK.getString());
                        mSedimentLabelView.setHidden(false);
                        mSedimentImageView.setHidden(false);
                    } else {
                        mSedimentLabelView.setHidden(true);
                        mSedimentImageView.setHidden(true);
                    }
                } else {
                    mSedimentLabelView.setHidden(true);
                    mSedimentImageView.setHidden(true);
                }
            } else {
                mSedimentLabelView.setHidden(true);
                mSedimentImageView.setHidden(true);
            }

            // バッテリ残量の表示.
            if (info.getEcho().getProductType() == 3
                    || info.getEcho().getProductType() == 4) {
                if (info.getEcho().getBatteryPower() == 0) {
                    mBatteryImageView.setImage(ResourceManager.IMAGE.ICON_BATTERY_0.getImage());
                    mBatteryImageView.setHidden(false);
                } else if (info.getEcho().getBatteryPower() == 1) {
                    mBatteryImageView.setImage(ResourceManager.IMAGE.ICON_BATTERY_1.getImage());
                    mBatteryImageView.setHidden(false);
                } else if (info.getEcho().getBatteryPower() == 2) {
                    mBatteryImageView.setImage(ResourceManager.IMAGE.ICON_BATTERY_2.getImage());
                    mBatteryImageView.setHidden(false);
                } else if (info.getEcho().getBatteryPower() == 3) {
                    mBatteryImageView.setImage(ResourceManager.IMAGE.ICON_BATTERY_3.getImage());
                    mBatteryImageView.setHidden(false);
                } else {
                    mBatteryImageView.setImage(null);
                    mBatteryImageView.setHidden(true);
                }
            } else {
                mBatteryImageView.setImage(null);
                mBatteryImageView.setHidden(true);
            }

            // 水温の表示.
            if (info.getEcho().getProductType() == 2
                    || info.getEcho().getProductType() == 4
                    || info.getEcho().getProductType() == 3) {
                Double temperature = info.getEcho().getWaterTemp();
                String temp = getTemp(temperature);
                mTemperatureLabelView.setText(temp);
                mTemperatureLabelView.setHidden(false);
                mTemperatureUnitLabelView.setHidden(false);
            } else {
                mTemperatureLabelView.setHidden(true);
                mTemperatureUnitLabelView.setHidden(true);
            }
        }
    }

    /**
     * 温度の文字列を取得する。
     *
     * @param temperature 温度.
     * @return 文字列.
     */
    private String getTemp(Double temperature) {
        // 水温は小数第二位を四捨五入で画面表示します。
        String temp;
        // Null or NaN gives the unknown-temperature string instead of a number.
        if (temperature == null || temperature.isNaN()) {
            temp = ResourceManager.STRING.FISHFINDER_TEMPERATURE_UNKNOWN.getString();
        } else {
            // `Math.round` on the value times ten, divided by `10f`, keeps one decimal place and
            // rounds halves upward. For example, 18.26 → 182.6 → 183 → "18.3", and -3.25 → -32.5 →
            // -32 → "-3.2".
            temp = String.valueOf(Math.round(temperature * 10) / 10f);
            int index = temp.indexOf('.');
            if (index != -1) {
                // Cuts the text to one digit after the dot. If the text has no dot, the else
                // branch appends ".0".
                temp = temp.substring(0, index + 2);
            }
            else {
                temp = temp + ".0";
            }
        }

        return temp;
    }

    /**
     * The result is built at scale 1. Background areas are drawn before their text, so a visible
     * label always lands on top of its badge.
     */
    public Image snapshot() {
        Image image = new Image(getFrame().width(), getFrame().height(), 1f, false);
        final Context2D context = image.getContext2D();

        // 背景色.
        context.setFillStyle(getBackgroundColor());
        context.fillRect(0f, 0f, image.getWidth(), image.getHeight());

        // 底質の背景.
        if (!mSedimentImageView.isHidden()) {
            // The sediment badge image is stretched to its frame.
            context.drawImage(mSedimentImageView.getImage(), mSedimentImageView.getFrame().x(), mSedimentImageView.getFrame().y(), mSedimentImageView.getFrame().width(), mSedimentImageView.getFrame().height());
        }

        // 底質のテキスト.
        if (!mSedimentLabelView.isHidden()) {
            context.setTextSize(UIConstants.FONT_SIZE_MEDIUM);
            context.setTextBaseline(TextBaseline.TOP);
            context.setTextAlign(TextAlign.CENTER);
            context.setFillStyle(mSedimentLabelView.getTextColor());
            // Label text is drawn with a top baseline, centred on the middle of the label's frame,
            // so it lines up with the label's vertical offset set in the constructor.
            context.fillText(mSedimentLabelView.getText(), mSedimentLabelView.getFrame().x() + mSedimentLabelView.getFrame().width() / 2f, mSedimentLabelView.getFrame().y());
        }

        // モードの背景.
        if (!mModeImageView.isHidden()) {
            // The mode badge width is rounded up with `Math.ceil`, so a fractional frame width
            // does not leave an undrawn sliver.
            context.drawImage(mModeImageView.getImage(), mModeImageView.getFrame().x(), mModeImageView.getFrame().y(), (float) Math.ceil(mModeImageView.getFrame().width()), mModeImageView.getFrame().height());
        }

        // モードのテキスト.
        if (!mModeLabelView.isHidden()) {
            context.setTextSize(UIConstants.FONT_SIZE_MEDIUM);
            context.setTextBaseline(TextBaseline.TOP);
            context.setTextAlign(TextAlign.CENTER);
            context.setFillStyle(mModeLabelView.getTextColor());
            context.fillText(mModeLabelView.getText(), mModeLabelView.getFrame().x() + mModeLabelView.getFrame().width() / 2f, mModeLabelView.getFrame().y());
        }

        // 水温のテキスト.
        if (!mTemperatureLabelView.isHidden()) {
            // Outline labels draw themselves. Each is rendered into a temporary image at the main
            // screen scale, then copied at the label's frame origin.
            Image tmpImage = new Image(mTemperatureLabelView.getFrame().width(), mTemperatureLabelView.getFrame().height(), Screen.getMainScreen().getScale(), false);
            Context2D tmpContext = tmpImage.getContext2D();
            mTemperatureLabelView.drawView(tmpContext);
            context.drawImage(tmpImage, mTemperatureLabelView.getFrame().x(), mTemperatureLabelView.getFrame().y());
        }

        // 水温ユニットのテキスト.
        if (!mTemperatureUnitLabelView.isHidden()) {
            Image tmpImage = new Image(mTemperatureUnitLabelView.getFrame().width(), mTemperatureUnitLabelView.getFrame().height(), Screen.getMainScreen().getScale(), false);
            Context2D tmpContext = tmpImage.getContext2D();
            mTemperatureUnitLabelView.drawView(tmpContext);
            context.drawImage(tmpImage, mTemperatureUnitLabelView.getFrame().x(), mTemperatureUnitLabelView.getFrame().y());
        }

        // カウンターの背景.
        if (!mCounterImageView.isHidden()) {
            // The counter and battery icons are drawn at their natural image size, centred in
            // their frames, rather than stretched. For example, a 20-wide image in a 30-wide frame
            // is drawn 5 in from the frame's x.
            context.drawImage(mCounterImageView.getImage(), mCounterImageView.getFrame().x() + (mCounterImageView.getFrame().width() - mCounterImageView.getImage().getWidth()) / 2f, mCounterImageView.getFrame().y() + (mCounterImageView.getFrame().height() - mCounterImageView.getImage().getHeight()) / 2f);
        }

        // カウンターのテキスト.
        if (!mCounterLabelView.isHidden()) {
            Image tmpImage = new Image(mCounterLabelView.getFrame().width(), mCounterLabelView.getFrame().height(), Screen.getMainScreen().getScale(), false);
            Context2D tmpContext = tmpImage.getContext2D();
            mCounterLabelView.drawView(tmpContext);
            context.drawImage(tmpImage, mCounterLabelView.getFrame().x(), mCounterLabelView.getFrame().y());
        }

        // 電池のアイコン.
        if (!mBatteryImageView.isHidden()) {
            // Reaching this line implies `update` set a battery image, because every branch that
            // hides the icon also clears its image.
            context.drawImage(mBatteryImageView.getImage(), mBatteryImageView.getFrame().x() + (mBatteryImageView.getFrame().width() - mBatteryImageView.getImage().getWidth()) / 2f, mBatteryImageView.getFrame().y() + (mBatteryImageView.getFrame().height() - mBatteryImageView.getImage().getHeight()) / 2f);
        }

        return image;
    }
}
