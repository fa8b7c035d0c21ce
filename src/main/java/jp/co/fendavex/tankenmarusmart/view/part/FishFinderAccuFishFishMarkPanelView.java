/*
 * Draws AccuFish fish marks on an echo panel. checkAccuFishAlarm turns each echo's fish lengths
 * and depths into FishMarkView subviews at the right edge, deepest first, and folds a new mark
 * into an overlapping mark of equal or greater length. It fires the vibration, sound and
 * brightness alarm when any new mark is shown. update scrolls existing marks left by the echo
 * speed and drops those fully past the left edge, while updateAll re-applies visibility, image and
 * vertical position. The subviews, gathered by getAllView on each call, and the stored background
 * colour for label outlines are the only shared state; adding, moving and refreshing marks are
 * skipped for product types 1, 3 and 4.
 */
package jp.co.fendavex.tankenmarusmart.view.part;

import appfront.device.Device;
import appfront.device.SystemType;
import appfront.graphics.Context2D;
import appfront.graphics.Font;
import appfront.graphics.FontWeight;
import appfront.graphics.Image;
import appfront.layer.Gravity;
import appfront.layer.TextAlignmentMode;
import appfront.math.Color;
import appfront.math.Point;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.ui.ImageView;
import appfront.ui.Screen;
import appfront.ui.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.fendavex.tankenmarusmart.util.BrightnessUtil;
import jp.co.fendavex.tankenmarusmart.view.component.OutlineLabel;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.manager.SoundManager;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController;
import jp.co.fendavex.tankenmarusmart.view.util.LengthUtil;

public class FishFinderAccuFishFishMarkPanelView extends View {
    /**
     * Label font size, 33 on iOS and 37 on any other system; used both to measure the label when
     * laying out a mark and to draw it.
     */
    public static final float FONT_SIZE =   Device.currentDevice().getSystemType() != SystemType.IOS ? 37.0f :  33.0f;

    /**
     * Read by setBackgroundColor and by every FishMarkView constructor; while it is still null,
     * labels get a transparent outline.
     */
    private FishFinderViewController.BACKGROUND_COLOR mBackgroundColor;

    public FishFinderAccuFishFishMarkPanelView(Rect frame) {
        super(frame);
    }

    /**
     * Keeps the panel's own x and width and takes only y and height from bottomFrame, so the panel
     * follows the bottom frame vertically.
     */
    public void setInternalFrame(Rect bottomFrame, ScreenEchoMessageInfo ei) {
        Rect fishMarkFrame = Rect.create(getFrame().x(), bottomFrame.y(),
                getFrame().width(), bottomFrame.height());
        setFrame(fishMarkFrame);
    }

    /**
     * Called for each echo to scroll the marks already on screen; new marks come only from
     * checkAccuFishAlarm.
     */
    public void update(ScreenEchoMessageInfo ei) {
        if(ei.getEcho().getProductType()!= 1&&ei.getEcho().getProductType()!= 3&&ei.getEcho().getProductType()!= 4) {
            // 魚影の移動
            moveFishMark(ei);
        }
    }

    public void updateAll(ScreenEchoMessageInfo ei) {
        if(ei!=null) {
            if(ei.getEcho().getProductType()!= 1&&ei.getEcho().getProductType()!= 3&&ei.getEcho().getProductType()!= 4) {
                List<FishMarkView> fishMarkViewList = getAllView();
                // AccuFishの魚影の移動と色の変更。大きさは変更しない
                for (FishMarkView target : fishMarkViewList) {
                    // The AccuFish preference is read on every pass, so switching it off hides
                    // every existing mark rather than removing it.
                    if (!PreferencesManager.getInstance().getAccufishSetting()) {
                        target.setHidden(true);
                    } else {
                        target.setHidden(false);
                    }
                    // Re-resolves the icon so a changed mark setting takes effect on marks already
                    // shown.
                    target.updateFishMark();
                    // Shift is always subtracted here, whatever the product type. For example,
                    // depth 12.5 with shift 2.5 converts 10.0 through the current scale into a
                    // pixel offset within the panel height.
                    float posY = LengthUtil.convertMetreToPixel(ei.getScale(), (target.getFishInfo().getDepth() - ei.getShift()), getFrame().height());
                    // Keeps the mark's current centre x (x plus half the width) and moves only its
                    // vertical position.
                    target.setCenter(target.getFrame().x() + ((float) target.getFrame().width()) / 2, posY);
                }
            }
        }
    }

    public void setBackgroundColor(FishFinderViewController.BACKGROUND_COLOR backgroundColor) {
        mBackgroundColor = backgroundColor;
        // ラベルの色変更
        Color lineColor = null;
        // Black outline on a white background, white on blue or black, and transparent for any
        // other value including null; the FishMarkView constructor uses the same mapping.
        if (mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.WHITE) {
            lineColor = Color.create(0.0f, 0.0f, 0.0f);
        } else if (mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLUE) {
            lineColor = Color.create(1.0f, 1.0f, 1.0f);
        } else if (mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLACK) {
            lineColor = Color.create(1.0f, 1.0f, 1.0f);
        } else {
            lineColor = Color.TRANSPARENT;
        }
        List<FishMarkView> fishMarkViewList = getAllView();
        for (FishMarkView target : fishMarkViewList) {
            target.updateLabelBackground(lineColor);
        }
    }

    /**
     * Removes every mark but leaves the panel in place, so it can take new marks afterwards.
     */
    public void delete() {
        List<FishMarkView> fishMarkViewList = getAllView();
        for (FishMarkView target : fishMarkViewList) {
            target.removeFromSuperview();
        }
    }

    /**
     * Returns the depths of the newly added marks that end up visible. The list is empty when
     * there are no fish, when every mark was merged or hidden, or when the product type is
     * excluded.
     */
    public List<Double> checkAccuFishAlarm(ScreenEchoMessageInfo ei) {
        List<Double> depthList = new ArrayList<>();

        if(ei.getEcho().getProductType()!= 1&&ei.getEcho().getProductType()!= 3&&ei.getEcho().getProductType()!= 4) {
            // 魚影の生成
            if (0 < ei.getEcho().getFishCount()) {
                List<FishInfo> fishInfoList = new ArrayList<>();
                for (int index = 0; index < ei.getEcho().getFishCount(); index++) {
                    // The raw depth is divided by 10, so 125 becomes 12.5, which later goes to
                    // convertMetreToPixel as metres.
                    FishInfo fishInfo = new FishInfo(true, ei.getEcho().getFishLength()[index], (float) ei.getEcho().getFishDepth()[index] / 10.0f);
                    fishInfoList.add(fishInfo);
                }
                // 深い順に魚影を表示
                Collections.sort(fishInfoList, new FishInfoComparator());
                for (FishInfo target : fishInfoList) {
                    // The mark is added as a subview before the overlap check, which is why
                    // checkDuplicateFish has to skip the new mark itself.
                    FishMarkView newFishMarkView = addFishMark(target, ei);
                    boolean show = checkDuplicateFish(newFishMarkView);
                    // When show is false the new mark has already been removed. A mark hidden by
                    // the setting stays in place and can still absorb later overlapping fish, but
                    // adds no alarm depth.
                    if (show) {
                        if (!PreferencesManager.getInstance().getAccufishSetting()) {
                            newFishMarkView.setHidden(true);
                        } else {
                            newFishMarkView.setHidden(false);
                            // アラーム
                            depthList.add(target.getDepth());
                        }
                    }
                }
            }
            // アラーム発動
            if (0 < depthList.size()) {
                // Rings once per call, however many depths were collected.
                alarm();
            }
        }
        return depthList;
    }

    /**
     * Renders only non-hidden marks into an image the size of the panel at scale 1.0. Each mark
     * draws at its own frame position, so the layout matches the panel.
     */
    public Image snapshot() {
        Image panelImage = new Image(getFrame().width(), getFrame().height(), 1.0f, false);
        Context2D ctx = panelImage.getContext2D();
        List<FishMarkView> fishMarkViewList = getAllView();

        for (FishMarkView target : fishMarkViewList) {
            if (!target.isHidden()) {
                target.snapshot(ctx);
            }
        }
        return panelImage;
    }

    /**
     * Vibration and sound are each gated by their own preference, while the brightness change runs
     * on every alarm.
     */
    private void alarm() {
        // アラーム処理
        if (PreferencesManager.getInstance().getFishVibeSetting()) {
            // 振動アラーム
            SoundManager.getInstance().vibrate();
        }
        if (PreferencesManager.getInstance().getFishAlarmSetting()) {
            // 音声アラーム
            SoundManager.getInstance().ringAlarmSound();
        }
        // 輝度変更
        BrightnessUtil.setBrightness();
    }

    /* 魚影の描画 */
    protected FishMarkView addFishMark(FishInfo fishInfo, ScreenEchoMessageInfo ei) {
        // For product type 1 the depth is converted without subtracting shift; other types
        // subtract it.
        boolean typeParent = ei.getEcho().getProductType()==1?true:false;
        // 画面に表示するためY座標変換
        Point newEchoPoint = Point.create(getFrame().width(), LengthUtil.convertMetreToPixel(ei.getScale(), (fishInfo.getDepth() - (typeParent ? 0.0 : ei.getShift())), getFrame().height()));

        // Point x is the panel's right edge, and the mark centres its icon on it, so a new fish
        // appears at the right and scrolls in from there.
        FishMarkView fishMarkView = new FishMarkView(newEchoPoint, fishInfo);
        fishMarkView.setContentMode(Gravity.CONTAIN);
        // Starts transparent and is animated to full opacity over 3.0 seconds after being added,
        // so new marks fade in.
        fishMarkView.setAlpha(0.0f);
        fishMarkView.setAutoresizingMask(40);
        addSubview(fishMarkView);

        fishMarkView.setAlpha(1.0f).withAnimation(3.0);
        return fishMarkView;
    }

    /* 魚影の移動 */
    protected void moveFishMark(ScreenEchoMessageInfo ei) {
        // Product type 1 uses the depth without shift, as in addFishMark.
        boolean typeParent = ei.getEcho().getProductType()==1?true:false;
        List<FishMarkView> fishMarkViewList = getAllView();
        for (FishMarkView target : fishMarkViewList) {
            // A mark stays while any part of it lies right of x = 0; once its right edge reaches 0
            // it is removed from the panel.
            if (0 < (target.getFrame().x() + target.getFrame().width())) {
                // 横軸移動
                float posY = LengthUtil.convertMetreToPixel(ei.getScale(), (target.getFishInfo().getDepth() - (typeParent ? 0.0 : ei.getShift())), getFrame().height());
                // Moves the centre left by the echo speed and recomputes y from the current scale
                // and shift, animated over 0.2 seconds.
                target.setCenter(target.getFrame().x() + ((float) target.getFrame().width()) / 2 - ei.getSpeed(), posY).withAnimation(0.2);
            } else {
                target.removeFromSuperview();
            }
        }
    }

    /* 重複する魚影の表示を削除*/
    private boolean checkDuplicateFish(FishMarkView newFishMarkView) {
        // Returns false only when the new mark was merged into an overlapping one and removed.
        boolean show = true;

        List<FishMarkView> fishMarkViewList = getAllView();
        List<FishMarkView> hitFishMarkView = new ArrayList<>();
        /*
         * 枠判定
         */
        for (FishMarkView target : fishMarkViewList) {
            // The overlap test uses <= on both axes, so marks whose edges only touch also count as
            // overlapping.
            if (target != newFishMarkView && (target.getFrame().x() <= newFishMarkView.getFrame().maxX() && newFishMarkView.getFrame().x() <= target.getFrame().maxX()) && (target.getFrame().y() <= newFishMarkView.getFrame().maxY() && newFishMarkView.getFrame().y() <= target.getFrame().maxY())) {
                //重なっている
                hitFishMarkView.add(target);
            }
        }

        if (0 < hitFishMarkView.size()) {
            // Walks the hits backwards through getAllView order and stops at the first one at
            // least as long as the new fish; shorter overlapping marks never absorb it.
            for (int index = hitFishMarkView.size() - 1; index >= 0; index--) {
                FishMarkView target = hitFishMarkView.get(index);
                if (newFishMarkView.getFishInfo().getLength() <= target.getFishInfo().getLength()) {
                    // 新しい魚影の方が小さいか同じ
                    if (target.checkCountUp()) {
                        target.addCount();
                        // 新しい方は消す
                        newFishMarkView.removeFromSuperview();
                        show = false;
                    }
                    break;
                }
            }
        }
        return show;
    }

    /**
     * Follows the sibling chain from the first subview and casts each view to FishMarkView, so any
     * other subview type would throw ClassCastException. The new list lets callers remove views
     * while looping over it.
     */
    protected List<FishMarkView> getAllView() {
        List<FishMarkView> list = new ArrayList<FishMarkView>();
        if (getFirstSubview() != null) {
            FishMarkView target = (FishMarkView) getFirstSubview();
            list.add(target);
            while (target.getNextSiblingView() != null) {
                target = (FishMarkView) target.getNextSiblingView();
                list.add(target);
            }
        }
        return list;
    }


    /**
     * Holds one fish's length and depth. The AccuFish flag only changes the icon chosen for
     * lengths outside 10 to 199.
     */
    protected class FishInfo {
        private boolean mAccuFish;
        private int mLength;
        private double mDepth;

        public FishInfo(boolean accuFish, int length, double depth) {
            this.mAccuFish = accuFish;
            this.mLength = length;
            this.mDepth = depth;
        }

        public boolean isAccuFish() {
            return this.mAccuFish;
        }

        public int getLength() {
            return this.mLength;
        }

        public double getDepth() {
            return this.mDepth;
        }
    }

    /**
     * Sorts by descending depth, so 15.0 comes before 8.2.
     */
    private class FishInfoComparator implements Comparator<FishInfo> {
        @Override
        public int compare(final FishInfo o1, final FishInfo o2) {
            // 逆にして、深い順になるようにする
            return Double.compare(o2.getDepth(), o1.getDepth());
        }
    }

    /**
     * One fish mark with its icon on the right and an optional length label on the left; mCount
     * starts at 1 and rises each time an overlapping fish is merged into it.
     */
    public class FishMarkView extends View {
        private ImageView mFishImageView;
        private OutlineLabel mFishLabelView;
        private final FishInfo mFishInfo;
        private int mCount;

        public FishMarkView(Point point, final FishInfo fishInfo) {
            super(Rect.ZERO);
            this.mFishInfo = fishInfo;
            this.mCount = 1;

            // Layout always uses the filled icon's size, so filled and line variants share one
            // frame; with no image the icon size is 0 by 0.
            final ResourceManager.IMAGE normalImageResource = getFishMarkImage(fishInfo, true);
            final Image normalImage;
            if (normalImageResource != null) {
                normalImage = normalImageResource.getImage();
            } else {
                normalImage = null;
            }

            final Size iconSize;
            if (normalImage != null) {
                iconSize = Size.create(normalImage.getWidth(), normalImage.getHeight());
            } else {
                iconSize = Size.create(0, 0);
            }

            final String fishLengthStr;
            // A negative length produces no label, while 0 is shown as "0".
            if (0 <= fishInfo.getLength()) {
                fishLengthStr = String.valueOf(fishInfo.getLength());
            } else {
                fishLengthStr = "";
            }

            final Font font = Font.DEFAULT;
            final Size textSize = font.sizeOfText(fishLengthStr, FishFinderAccuFishFishMarkPanelView.FONT_SIZE, 1.0f);

            // With a 40x40 icon and a 30x20 label, the frame is 70 wide and 40 high.
            final Rect frame = Rect.create(0, 0, iconSize.width() + textSize.width(), Math.max(iconSize.height(), textSize.height()));
            setFrame(frame);
            // With point.x 300 and those sizes, the centre is 285 and the frame spans 250 to 320,
            // so the icon (280 to 320) is centred on 300.
            setCenter(point.x() - textSize.width() / 2, point.y());

            // The displayed icon follows the mark setting and may be null, which leaves the image
            // view empty.
            final ResourceManager.IMAGE imageResource = getFishMarkImage(mFishInfo, false);
            final Image image;
            if (imageResource != null) {
                image = imageResource.getImage();
            } else {
                image = null;
            }

            // The icon fills the right-hand part of the frame at full height, next to the label
            // area.
            final Rect fishImageRect = Rect.create(frame.width() - iconSize.width(), 0, iconSize.width(), frame.height());
            mFishImageView = new ImageView(fishImageRect, image);
            mFishImageView.setContentMode(Gravity.CONTAIN);
            mFishImageView.setAutoresizingMask(16);
            addSubview(mFishImageView);

            // Without text no label is created and mFishLabelView stays null;
            // updateLabelBackground and snapshot check for that.
            if (fishLengthStr != null && 0 < fishLengthStr.length()) {
                final Rect textRect = Rect.create(0, (frame.height() - textSize.height()) / 2, textSize.width(), textSize.height());
                mFishLabelView = new OutlineLabel(textRect, fishLengthStr);
                mFishLabelView.setFontSize(FishFinderAccuFishFishMarkPanelView.FONT_SIZE);
                mFishLabelView.setTextAlignment(TextAlignmentMode.RIGHT);
                mFishLabelView.setFont(new Font(Font.DEFAULT.getFamily(),  FontWeight.BOLD));
                mFishLabelView.setFontColor(Color.createRGB(16711680));
                // ラベルの色変更
                Color lineColor = null;
                // Uses the panel's background colour at the moment the mark is built; later
                // changes come through updateLabelBackground.
                if (mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.WHITE) {
                    lineColor = Color.create(0.0f, 0.0f, 0.0f);
                } else if (mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLUE) {
                    lineColor = Color.create(1.0f, 1.0f, 1.0f);
                } else if (mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLACK) {
                    lineColor = Color.create(1.0f, 1.0f, 1.0f);
                } else {
                    lineColor = Color.TRANSPARENT;
                }
                mFishLabelView.setOutLineColor(lineColor);

                mFishLabelView.setAutoresizingMask(16);
                addSubview(mFishLabelView);
            }
        }

        /**
         * 魚影マークの画像を更新する。
         */
        public void updateFishMark() {
            // Re-resolves the icon from the current mark setting; a setting other than 0 or 1
            // gives a null image for sized fish.
            final ResourceManager.IMAGE imageResource = getFishMarkImage(mFishInfo, false);
            final Image image;
            if (imageResource != null) {
                image = imageResource.getImage();
            } else {
                image = null;
            }
            mFishImageView.setImage(image);
        }

         /**
           * 数字ラベルの背景を設定する
           */
        public void updateLabelBackground( Color backgroundColor) {
            // The label exists only when the length was not negative.
            if (mFishLabelView != null) {
                mFishLabelView.setOutLineColor(backgroundColor);
            }
        }


        public void addCount() {
            mCount++;
        }

        /**
         * Sensitivity 0 allows merging until the count reaches 3, sensitivity 1 until it reaches
         * 2, and any other value never allows it. For example, at sensitivity 0 the count goes 1,
         * 2, 3 and then merging stops.
         */
        public boolean checkCountUp() {
            boolean up = true;
            switch (PreferencesManager.getInstance().getAccufishSensitivitySetting()) {
                case 0:
                    if (3 <= mCount) {
                        // 3回認識した以上、新しいデータを保持しない
                        up = false;
                    }
                    break;
                case 1:
                    if (2 <= mCount) {
                        // 2回認識した以上、新しいデータを保持しない
                        up = false;
                    }
                    break;
                default:
                    up = false;
            }
            return up;
        }

        /**
         * Draws into the panel's context using this mark's frame coordinates: the icon
         * right-aligned and vertically centred, and the label rendered off-screen at screen scale
         * and placed at the frame's left edge.
         */
        public void snapshot(Context2D ctx) {
            final ResourceManager.IMAGE normalImageResource = getFishMarkImage(mFishInfo, false);
            if (normalImageResource != null) {
                ctx.drawImage(normalImageResource.getImage(), getFrame().maxX() - normalImageResource.getImage().getWidth(), getFrame().y() + (getFrame().height() - normalImageResource.getImage().getHeight()) / 2);
            }
            if (mFishLabelView != null) {
                final Image labelImage = new Image(mFishLabelView.getFrame().width(), mFishLabelView.getFrame().height(), Screen.getMainScreen().getScale(), false);
                final Context2D labelCtx = labelImage.getContext2D();
                mFishLabelView.drawView(labelCtx);
                ctx.drawImage(labelImage, getFrame().x(), getFrame().y() + (getFrame().height() - labelImage.getHeight()) / 2);
            }
        }


        /**
         * Lengths 10 to 49 use the small icon, 50 to 99 the middle one and 100 to 199 the big one.
         * With normal set, the filled version is always used; otherwise setting 0 gives the filled
         * version, 1 the line version and any other value null. Outside those ranges only
         * non-AccuFish fish get the small icon. For example, length 75 with setting 1 gives
         * ICON_FISH_MIDDLE_LINE.
         */
        private ResourceManager.IMAGE getFishMarkImage(FishInfo fishInfo, boolean normal) {
            final ResourceManager.IMAGE imageResource;

            if (10 <= fishInfo.getLength() && fishInfo.getLength() < 50) {
                if (normal) {
                    imageResource = ResourceManager.IMAGE.ICON_FISH_SMALL;
                } else {
                    switch (PreferencesManager.getInstance().getAccufishMarkSetting()) {
                        case 0:
                            imageResource = ResourceManager.IMAGE.ICON_FISH_SMALL;
                            break;
                        case 1:
                            imageResource = ResourceManager.IMAGE.ICON_FISH_SMALL_LINE;
                            break;
                        default:
                            imageResource = null;
                    }
                }
            } else if (50 <= fishInfo.getLength() && fishInfo.getLength() < 100) {
                if (normal) {
                    imageResource = ResourceManager.IMAGE.ICON_FISH_MIDDLE;
                } else {
                    switch (PreferencesManager.getInstance().getAccufishMarkSetting()) {
                        case 0:
                            imageResource = ResourceManager.IMAGE.ICON_FISH_MIDDLE;
                            break;
                        case 1:
                            imageResource = ResourceManager.IMAGE.ICON_FISH_MIDDLE_LINE;
                            break;
                        default:
                            imageResource = null;
                    }
                }
            } else if (100 <= fishInfo.getLength() && fishInfo.getLength() < 200) {
                if (normal) {
                    imageResource = ResourceManager.IMAGE.ICON_FISH_BIG;
                } else {
                    switch (PreferencesManager.getInstance().getAccufishMarkSetting()) {
                        case 0:
                            imageResource = ResourceManager.IMAGE.ICON_FISH_BIG;
                            break;
                        case 1:
                            imageResource = ResourceManager.IMAGE.ICON_FISH_BIG_LINE;
                            break;
                        default:
                            imageResource = null;
                    }
                }
            } else if (true != fishInfo.isAccuFish()) {
                    imageResource = ResourceManager.IMAGE.ICON_FISH_SMALL;
            } else {
                imageResource = null;
            }
            return imageResource;
        }

        /**
         * The icon's centre x in the mark's own coordinates: with frame width 70 and icon width 40
         * it is 70 - 20 = 50.
         */
        public float getCenterX() {
            return getFrame().width() - mFishImageView.getFrame().width() / 2;
        }

        public FishInfo getFishInfo() {
            return this.mFishInfo;
        }
    }
}
