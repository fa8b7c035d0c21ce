/*
 * Shared colour and font-size constants for the views, each resolved once when the class is first
 * loaded. The font sizes ask the current device for its system type during class initialisation,
 * so the chosen values stay fixed for the life of the process. iOS gets sizes two points smaller
 * than every other platform: 17/13/9 instead of 19/15/11.
 */
package jp.co.fendavex.tankenmarusmart.view;

import appfront.device.Device;
import appfront.device.SystemType;
import appfront.math.Color;

public class UIConstants
{
    // 色指定
    public static final Color COLOR_SCREEN_BACKGROUND = Color
            .createRGB(0x0C0F22);
    public static final Color COLOR_DIALOG_BACKGROUND = Color
            .createWhite(0.0f, 0.8f);
    public static final Color COLOR_LINE = Color.createRGB(0xD2D2D2);
    public static final Color COLOR_WHITE = Color.create(1.0f, 1.0f, 1.0f);
    public static final Color COLOR_TABLE_SELECTED = Color.create(0.36f, 0.68f,
            0.85f, 1.0f);

    // フォントサイズ
    public static final float FONT_SIZE_LARGE = Device.currentDevice()
            .getSystemType() != SystemType.IOS ? 19 : 17;
    /**
     * Like the large size, this is 15 elsewhere and 13 on iOS. BaseHeaderViewController installs
     * this size as the default label font.
     */
    public static final float FONT_SIZE_MEDIUM = Device.currentDevice()
            .getSystemType() != SystemType.IOS ? 15 : 13;
    public static final float FONT_SIZE_SMALL = Device.currentDevice()
            .getSystemType() != SystemType.IOS ? 11 : 9;

    // フォント色
    public static final Color FONT_COLOR_BUTTON = Color.createRGB(0xFFFFFF);
    /**
     * Several entries share a value but are separate objects, so changing one leaves the others
     * alone. Button, select, setting, dialog title and dialog message all use 0xFFFFFF, while
     * normal and setting-disable both use 0x5D5D5D.
     */
    public static final Color FONT_COLOR_NORMAL = Color.createRGB(0x5D5D5D);
    public static final Color FONT_COLOR_PRESS = Color.createRGB(0x0978FC);
    public static final Color FONT_COLOR_SELECT = Color.createRGB(0xFFFFFF);
    public static final Color FONT_COLOR_DISABLE = Color.createRGB(0xE0E0E0);
    public static final Color FONT_COLOR_SETTING = Color.createRGB(0xFFFFFF);
    public static final Color FONT_COLOR_SETTING_DISABLE = Color
            .createRGB(0x5D5D5D);
    public static final Color FONT_COLOR_DIALOG_TITLE = Color
            .createRGB(0xFFFFFF);
    public static final Color FONT_COLOR_DIALOG_MSG = Color.createRGB(0xFFFFFF);
}
