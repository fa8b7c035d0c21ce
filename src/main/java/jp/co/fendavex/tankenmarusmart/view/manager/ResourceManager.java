/*
 * Central lookup for the app's bitmap images and its Japanese UI text. One instance is created up
 * front and picks a density folder from the main screen's scale. The IMAGE constants build keys of
 * the form folder/file, load each image through the graphics library and keep it in one shared
 * map, so repeated lookups reuse the same Image object. The first lookup into an empty map loads
 * every image at once. clearImage disposes and empties the map, so the next lookup reloads them
 * all under the density then in force. DPI supplies the folder names, and STRING holds fixed
 * display text and format patterns.
 */
package jp.co.fendavex.tankenmarusmart.view.manager;

import appfront.graphics.Image;
import appfront.graphics.ImageRenderingMode;
import appfront.ui.Screen;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.fendavex.tankenmarusmart.manager.PlatformResourceManager;

/**
 * All mutable state lives on the single instance. The nested enums reach it only through
 * getInstance().
 */
public class ResourceManager {

	/**
	 * Shared by several help titles so they read the same. HELP_ITEM_11_TITLE holds the same text
	 * as its own literal, so it will not follow a change made here.
	 */
	private static final String FISHMARK_TEXT = "魚マーク";
	
	/**
	 * Built during class initialization, so the first getInstance call (which every IMAGE lookup
	 * makes) already needs the main screen for the constructor's scale read.
	 */
	private static ResourceManager sInstance = new ResourceManager();
	/**
	 * Cache keyed by density folder plus file name, for example "drawable-xhdpi/icon_back.png".
	 * Entries from an earlier density stay until clearImage. During the bulk prefetch in getImage
	 * it briefly holds a "dummy" key mapped to null.
	 */
	private Map<String, Image>	mSharedImage = new HashMap<String, Image>();
	/**
	 * Density used to build every cache key. The constructor sets it, and either setDpi overload
	 * can replace it later.
	 */
	private DPI		mDpi;
	
	/**
	 * Always returns the instance created at class load. There is no lazy creation and no reset.
	 */
	public static ResourceManager getInstance(){
		return sInstance;
	}
	
	/**
	 * Private, so the static field is the only instance. The density comes from the screen scale
	 * and is not passed in.
	 */
	private ResourceManager(){
		setDpi(Screen.getMainScreen().getScale());
	}
	
	/**
	 * Changing density leaves cached images in place. Later lookups build keys under the new
	 * folder and load them one by one, because the map is not empty and the bulk prefetch does not
	 * run again until clearImage.
	 */
	public void setDpi(final DPI dpi){
		mDpi = dpi;
	}
	
	/**
	 * Maps a screen scale to a folder by testing lower bounds from the highest down. A scale of
	 * 3.0 gives XXHDPI, 2.5 or 2.0 gives XHDPI, and 1.5 or 1.0 gives MDPI. NODPI is never chosen
	 * here, and a NaN scale fails both comparisons and falls through to MDPI.
	 */
	public void setDpi(final float scale){
		// The bounds are inclusive, so exactly 3.0 already selects the extra-extra-high folder.
		if(3 <= scale){
			mDpi = DPI.XXHDPI;
		}else if (2 <= scale){
			mDpi = DPI.XHDPI;
		}else{
			mDpi = DPI.MDPI;
		}
	}
	
	/**
	 * Disposes each cached image before emptying the map. Images handed out earlier are therefore
	 * disposed as well. Afterwards the map is empty, so the next getImage call reloads every image
	 * for the current density.
	 */
	public void clearImage(){
		Iterator<Image> iterator = mSharedImage.values().iterator();
		while (iterator.hasNext()) {
			iterator.next().dispose();
		}
		mSharedImage.clear();
		
	}
	
	/**
	 * Names the resource folder that prefixes every image key for one density level.
	 */
	public enum DPI{
		
		NODPI("drawable"),
		MDPI("drawable-mdpi"),
		XHDPI("drawable-xhdpi"),
		XXHDPI("drawable-xxhdpi"),
		;
		private final String mDpi;
		/**
		 * The folder name becomes the first path segment of the key and of the URI the image is
		 * loaded from.
		 */
		private DPI(String dpi){
			mDpi = dpi;
		}
		public String getDpi(){
			return mDpi;
		}
		
	}
	
	/**
	 * Each constant names one image file, resolved inside whichever density folder is current when
	 * getImage runs.
	 */
	public enum IMAGE{
		
		LOADING("loading.png"),
		HEADER_BACKGROUND("header_background.png"),
		HEADER_BUTTON_BACKGROUND_NORMAL("header_button_background_normal.png"),
		HEADER_BUTTON_BACKGROUND_PRESS("header_button_background_press.png"),
		HEADER_BUTTON_BACKGROUND_DISABLE("header_button_background_disable.png"),
		OPENING_LOGO_1("opening_logo_1.png"),
		OPENING_LOGO_2("opening_logo_2.png"),
		OPENING_BACKGROUND("opening_background.png"),
		CONNECT_BACKGROUND("connect_background.png"),
		MENU_BACKGROUND("menu_background.png"),
		MENU_BUTTON_BACKGROUND_NORMAL("menu_button_background_normal.png"),
		MENU_BUTTON_BACKGROUND_PRESS("menu_button_background_press.png"),
		ICON_BACK("icon_back.png"),
		ICON_SETTINGS("icon_settings.png"),
		ICON_FFSETTINGS("icon_ffsettings.png"),
		ICON_HELP("icon_help.png"),
		ICON_PLAYBACK("icon_playback.png"),
		ICON_BATTERY_0("icon_battery_0.png"),
		ICON_BATTERY_1("icon_battery_1.png"),
		ICON_BATTERY_2("icon_battery_2.png"),
		ICON_BATTERY_3("icon_battery_3.png"),
		ICON_COUNTER("icon_counter.png"),
		ICON_COUNTER_UP("icon_counter_up.png"),
		ICON_FISH_SMALL("icon_fish_small.png"),
		ICON_FISH_MIDDLE("icon_fish_middle.png"),
		ICON_FISH_BIG("icon_fish_big.png"),
		ICON_FISH_SMALL_LINE("icon_fish_small_line.png"),
		ICON_FISH_MIDDLE_LINE("icon_fish_middle_line.png"),
		ICON_FISH_BIG_LINE("icon_fish_big_line.png"),
		ICON_RECORD("icon_record.png"),
		ICON_SNAPSHOT("icon_snapshot.png"),
		ICON_CAMERA("icon_camera.png"),
		ICON_BACKGROUND_SEDIMENT("icon_background_sediment.png"),
		ICON_BACKGROUND_STATE("icon_background_state.png"),
		
		/**
		 * Generic button states. These files are separate from the header and menu button
		 * backgrounds above.
		 */
		BUTTON_BACKGROUND_NORMAL("button_normal.png"),
		BUTTON_BACKGROUND_PRESS("button_press.png"),
		BUTTON_BACKGROUND_DISABLE("button_disable.png"),
		
		/**
		 * All four tab states use the left-hand background files.
		 */
		TAB_BUTTON_STATE_NORMAL("tabbutton_left_background_normal.png"),
		TAB_BUTTON_STATE_SELECTED("tabbutton_left_background_select.png"),
		TAB_BUTTON_STATE_DISABLED("tabbutton_left_background_disable.png"),
		TAB_BUTTON_STATE_HIGHLIGHTED("tabbutton_left_background_press.png"),
		
		SLIDER_THUMB_NORMAL("slider_thumb_normal.png"),
		SLIDER_THUMB_DISABLED("slider_thumb_disable.png"),
		SLIDER_THUMB_PRESS("slider_thumb_press.png"),
		/**
		 * The slider track uses the right-hand background files, while the progress part uses the
		 * left-hand ones.
		 */
		SLIDER_BG_NORMAL("slider_background_right_normal.png"),
		SLIDER_BG_DISABLED("slider_background_right_disable.png"),
		SLIDER_PROGRESS_NORMAL("slider_progress_left_normal.png"),
		SLIDER_PROGRESS_DISABLED("slider_progress_left_disable.png"),

		RADIO_ON_NORMAL("radio_on_normal.png"),
		RADIO_ON_PRESS("radio_on_press.png"),
		RADIO_ON_DISABLE("radio_on_disable.png"),
		RADIO_OFF_NORMAL("radio_off_normal.png"),
		RADIO_OFF_PRESS("radio_off_press.png"),
		RADIO_OFF_DISABLE("radio_off_disable.png"),
		
		SWITCH_ON_NORMAL("switch_on_normal.png"),
		SWITCH_ON_PRESS("switch_on_press.png"),
		SWITCH_ON_DISABLE("switch_on_disable.png"),
		SWITCH_OFF_NORMAL("switch_off_normal.png"),
		SWITCH_OFF_PRESS("switch_off_press.png"),
		SWITCH_OFF_DISABLE("switch_off_disable.png"),		
		
		
		DIALOG_BACKGROUND("dialog_background.png"),
		SETTING_CATEGORY_BACKGROUND("settings_category_background.png"),
		
		/**
		 * List row backgrounds come in the same normal/press/disable set as the buttons.
		 */
		LIST_BACKGROUND_NORMAL("list_background_normal.png"),
		LIST_BACKGROUND_PRESS("list_background_press.png"),
		LIST_BACKGROUND_DISABLED("list_background_disable.png"),
		
		
		
		
		;
		
		private final String	mPath;
		
		/**
		 * The stored path has no folder. getImage adds the density prefix on each call, so the
		 * same constant can resolve to different files over time.
		 */
		private IMAGE(final String path){
			mPath = path;
		}
		
		/**
		 * Returns the shared Image for this file under the current density. It loads and caches
		 * the image on a miss, or when the cached one has been disposed. Callers share one object
		 * per key, so disposing a returned image affects every holder until it is reloaded.
		 */
		public Image getImage(){
			//prefetch for shared
			if(ResourceManager.getInstance().mSharedImage.size() == 0){
				// The placeholder makes the map non-empty, so the getImage calls in the loop below
				// skip this branch instead of each starting another full prefetch.
				ResourceManager.getInstance().mSharedImage.put("dummy", null);
				// Loads, caches and prefetches every constant, this one included. The lookup that
				// follows therefore finds its own entry already cached.
				for (IMAGE value : IMAGE.values()) {
					value.getImage().prefetch();
				}
				// Removing the placeholder before returning keeps null values out of the map that
				// clearImage iterates and disposes.
				ResourceManager.getInstance().mSharedImage.remove("dummy");
			}
			//end for prefetch
			
			final String key = ResourceManager.getInstance().mDpi.getDpi() + "/" + mPath;
			// Example: with XHDPI and LOADING, the key built above is
			// "drawable-xhdpi/loading.png", which is also the URI used on a miss.
			Image tmp = ResourceManager.getInstance().mSharedImage.get(key);
			if(tmp != null){
				// A disposed entry, for example one disposed by another caller, is treated as a
				// miss and is replaced under the same key.
				if(tmp.isDisposed()){
					tmp = null;
				}
			}
			if(tmp == null){
				// The key doubles as a relative URI. The scale passed is always the main screen's,
				// whichever density folder was picked.
				tmp = new Image(URI.create(key), Screen.getMainScreen().getScale());
				// Only the ALWAYS_ORIGINAL variant is cached and returned, so every caller draws
				// the image as-is rather than as a template.
				tmp = tmp.imageWithRenderingMode(ImageRenderingMode.ALWAYS_ORIGINAL);
				ResourceManager.getInstance().mSharedImage.put(key, tmp);
			}
			return tmp;
			
		}
		
		/**
		 * Wraps the shared image as a stretchable one, with a unit rect of zero size at the centre
		 * (0.5, 0.5) as the stretch region. A new wrapper is built on every call and never stored,
		 * so clearImage does not dispose it.
		 */
		public Image getResizableImage(){
			Image tmp = getImage();
			tmp = tmp.resizableImageWithCenterUnitRect(0.5f, 0.5f, 0f, 0f);
			// The rendering mode is applied again to the derived image before returning it.
			tmp = tmp.imageWithRenderingMode(ImageRenderingMode.ALWAYS_ORIGINAL);
			return tmp;
		}
		
		
	}
	
	/**
	 * Fixed display text. getString returns each constant's text unchanged.
	 */
	public enum STRING{
		
		BLANK(""),
		DIALOG_BUTTON_OK("OK"),
		DIALOG_BUTTON_CANCEL("キャンセル"),
		DIALOG_BUTTON_YES("はい"),
		DIALOG_BUTTON_NO("いいえ"),
		DIALOG_BUTTON_CONNECT("接続"),
		HEADER_BUTTON_BACK("戻る"),
		HEADER_BUTTON_DEMO("デモ"),
		HEADER_BUTTON_PLAYBACK("記録再生"),
		HEADER_BUTTON_HELP("ヘルプ"),
		HEADER_BUTTON_SETTINGS("設定"),
		HEADER_BUTTON_FFSETTINGS("魚探設定"),
		
		INITIAL_CONNECT_MESSAGE("親機接続中"),
		INITIAL_CONNECT_SUCCESS_MESSAGE("親機に接続しました。"),
		
		SETTINGS_COUNTER_CLEAR_MESSAGE("匹数カウンタをクリアしてもよろしいですか？"),
		SETTINGS_PLAYBACK_DELETE_MESSAGE("記録データを削除しますか？"),
		
		FISHFINDER_NETWORK_ERROR_MESSAGE("通信していません。"),
		FISHFINDER_UNIT_ERROR_MESSAGE("親機の水深単位をメートルにしてください。"),
		FISHFINDER_IMAGE_SAVE_MESSAGE("画面保存しました。"),
		FISHFINDER_IMAGE_SAVE_FAIL_MESSAGE("画面保存に失敗しました。"),
		FISHFINDER_RECORD_SUCCESS_MESSAGE("記録しました。"),
		FISHFINDER_RECORD_FAIL_MESSAGE("記録保存に失敗しました。"),
		FISHFINDER_PLAY_END_MESSAGE("再生が終了しました。"),
		
		FISHFINDER_SEDIMENT_MUD("泥"),
		FISHFINDER_SEDIMENT_SAND("砂"),
		FISHFINDER_SEDIMENT_ROCK("岩"),
		
		FISHFINDER_MODE_DEMO("Demo"),
		FISHFINDER_MODE_PLAY("Play"),
		FISHFINDER_MODE_RECORD("REC"),
		
		FISHFINDER_RECORD_START("記録開始"),
		FISHFINDER_RECORD_END("記録終了"),
		FISHFINDER_IMAGE_SAVE("画像保存"),
		FISHFINDER_CAMERA("カメラ"),
		FISHFINDER_COUNTER_UP("匹"),
		FISHFINDER_TEMPERATURE_UNIT("℃"),
		/**
		 * Dash placeholders shown in place of a temperature, depth or tide time value.
		 */
		FISHFINDER_TEMPERATURE_UNKNOWN("---.-"),
		
		FISHFINDER_DEPTH_UNKNOWN("---"),
		
		FISHFINDER_TIDE_GRAPH_OOSHIO("大潮"),
		FISHFINDER_TIDE_GRAPH_NAKASHIO("中潮"),
		FISHFINDER_TIDE_GRAPH_KOSHIO("小潮"),
		FISHFINDER_TIDE_GRAPH_NAGASHIO("長潮"),
		FISHFINDER_TIDE_GRAPH_WAKASHIO("若潮"),
		FISHFINDER_TIDE_GRAPH_TIDE_TITLE("潮汐 cm"),
		FISHFINDER_TIDE_GRAPH_TIME_TITLE("時間"),
		FISHFINDER_TIDE_GRAPH_HIGH_TIDE("満潮"),
		FISHFINDER_TIDE_GRAPH_LOW_TIDE("干潮"),
		FISHFINDER_TIDE_GRAPH_TIME_UNKNOWN("--:--"),
		
		
		DEMO_TITLE("MARINEX"),
		
		HELP_SECTION_01_TITLE("ディスプレー"),
		HELP_SECTION_02_TITLE("アキュフィッシュ"),
		HELP_SECTION_03_TITLE("魚群通知"),
		HELP_SECTION_04_TITLE("記録"),
		HELP_SECTION_05_TITLE("魚探設定"),
		HELP_SECTION_06_TITLE("親機接続"),
		HELP_SECTION_07_TITLE("FishFinder接続"),
		HELP_SECTION_08_TITLE("その他"),
		HELP_SECTION_XX_TITLE("アプリ情報"),
		
		/**
		 * Several fish-mark titles reuse FISHMARK_TEXT. Item 15 appends a full-width space and the
		 * word for none.
		 */
		HELP_ITEM_FISHMARK_TITLE(FISHMARK_TEXT),
		HELP_ITEM_01_TITLE("画像送り"),
		HELP_ITEM_02_TITLE("ボトムライン"),
		HELP_ITEM_03_TITLE("背景色"),
		HELP_ITEM_04_TITLE("画面輝度"),
		HELP_ITEM_05_TITLE("省エネモード"),
		HELP_ITEM_06_TITLE("底質"),
		HELP_ITEM_065_TITLE("タイドグラフ"),
		HELP_ITEM_07_TITLE("アキュフィッシュ"),
		HELP_ITEM_08_TITLE("感度　強"),
		HELP_ITEM_09_TITLE("感度　中"),
		HELP_ITEM_10_TITLE("感度　弱"),
		HELP_ITEM_11_TITLE("魚マーク"),
		HELP_ITEM_12_TITLE(FISHMARK_TEXT),
		HELP_ITEM_13_TITLE(FISHMARK_TEXT),
		HELP_ITEM_14_TITLE(FISHMARK_TEXT),
		HELP_ITEM_15_TITLE(FISHMARK_TEXT + "　なし"),
		HELP_ITEM_16_TITLE("アラーム"),
		HELP_ITEM_17_TITLE("バイブ"),
		HELP_ITEM_18_TITLE("おさかなマーク"),
		HELP_ITEM_19_TITLE("感度"),
		HELP_ITEM_20_TITLE("記録"),
		HELP_ITEM_21_TITLE("画面保存"),
		HELP_ITEM_22_TITLE("カメラ"),
		HELP_ITEM_23_TITLE("匹数カウンタ"),
		HELP_ITEM_24_TITLE("シフト"),
		HELP_ITEM_25_TITLE("レンジ"),
		HELP_ITEM_26_TITLE("振動子出力"),
		HELP_ITEM_27_TITLE("感度"),
		HELP_ITEM_28_TITLE("発射回数"),
		HELP_ITEM_29_TITLE("干渉除去"),
		HELP_ITEM_29_1_TITLE("エコー公開設定"),
		HELP_ITEM_30_TITLE("接続方法"),
		HELP_ITEM_31_TITLE("接続方法"),
		HELP_ITEM_32_TITLE("所有者接続"),
		HELP_ITEM_33_TITLE("利用者接続"),
		HELP_ITEM_34_TITLE("所有者キー"),
		HELP_ITEM_37_TITLE("接続できない場合"),
		HELP_ITEM_38_TITLE("デモ"),
		HELP_ITEM_VERSION_TITLE("バージョン"),
		
		HELP_ITEM_01_TEXT("魚探画面のスクロールスピードの切り替えができます。"),
		/**
		 * Long texts are split across source lines with + only. The pieces join with no separator,
		 * so any spacing must be inside the literals.
		 */
		HELP_ITEM_02_TEXT("魚探画面で底と思われる部分にラインを引きます。親機の設定によりシフト操作を実行した場合、ボトムライン" +
							"ON設定であっても、ボトムラインを表示しない場合があります。その場合、ボトムラインの設定変更" +
							"は、できない状態になります。"),
		HELP_ITEM_03_TEXT("魚探画面の背景色が選べます。"),
		HELP_ITEM_04_TEXT("画面の明るさを調整できます。"),
		HELP_ITEM_05_TEXT("指定時間通知が無く、操作も行われなかった時に画面を暗くします。"),
		HELP_ITEM_06_TEXT("底質を表示します（FishFinderのみ）。"),
		HELP_ITEM_065_TEXT("『地域』で選択された地域のタイドグラフがご覧いただけます。"),
		HELP_ITEM_07_TEXT("魚体長の表示をします。"),
		HELP_ITEM_08_TEXT("すべてのフィッシュマークを表示します。"),
		HELP_ITEM_09_TEXT("重なったフィッシュマークを１／２の数で表示します。"),
		HELP_ITEM_10_TEXT("重なったフィッシュマークを１／３の数で表示します。"),
		HELP_ITEM_11_TEXT("100cm～199cmの魚を表示します。"),
		HELP_ITEM_12_TEXT("50cm～99cmの魚を表示します。"),
		HELP_ITEM_13_TEXT("10cm～49cmの魚を表示します。"),
		HELP_ITEM_14_TEXT("フィッシュマークを白抜きの絵で表示します。魚体長はフィッシュマークの前に表示します。"),
		HELP_ITEM_15_TEXT("フィッシュマークは表示しません。魚体長はフィッシュマークの位置に表示します。"),
		HELP_ITEM_16_TEXT("魚群通知時にアラーム音を鳴らします。"),
		HELP_ITEM_17_TEXT("魚群通知時にバイブレータを振動させます。"),
		HELP_ITEM_18_TEXT("魚群通知時にマークを表示します。"),
		HELP_ITEM_19_TEXT("魚群通知の感度を設定できます。"),
		HELP_ITEM_20_TEXT("エコーデータを記録し、後で再生表示できます。"),
		HELP_ITEM_21_TEXT("魚探画面を保存できます。保存した画面は写真アプリ等で確認できます。"),
		/**
		 * Unlike the other texts, this one has a half-width space at the start of its second
		 * piece.
		 */
		HELP_ITEM_22_TEXT("カメラを起動します。ボタンを長押しすると動画撮影モードになります。"
							+ " 撮影した画像および動画は写真アプリ等で確認できます。"),
		HELP_ITEM_23_TEXT("魚をカウントする事ができます。ボタンを長押しすると、カウントをクリアできます。"),
		HELP_ITEM_24_TEXT("FishFinderのシフト設定を変更できます。"),
		HELP_ITEM_25_TEXT("FishFinderのレンジ設定を変更できます。"),
		HELP_ITEM_26_TEXT("FishFinderの振動子出力設定を変更できます。"),
		HELP_ITEM_27_TEXT("FishFinderの感度設定を変更できます。"),
		HELP_ITEM_28_TEXT("FishFinderの発射回数設定を変更できます。"),
		HELP_ITEM_29_TEXT("FishFinderの干渉除去設定を変更できます。"),
		HELP_ITEM_29_1_TEXT("知人様にも利用していただくかどうかを設定できます。設定がONの場合は、知人様は利用者接続して利用可能ですが、設定がOFFの場合は、知人様は利用者接続していても魚探画面は更新されません。"),
		HELP_ITEM_30_TEXT("親機の船名（アクセスポイント）に接続します。船名（アクセスポイント）への接続方法はMARINEXのホームページより「探見丸SMART」アプリのマニュアルを参照してください。"),
		HELP_ITEM_31_TEXT("FishFinderのアドレスID（アクセスポイント）に接続します。アドレスID（アクセスポイント）への接続方法はFishFinderのマニュアルを参照してください。"),
		HELP_ITEM_32_TEXT("FishFinderの所有者が接続するときのモードです。このモードで接続すると魚探設定を行うことができます。また、FishFinderをお持ちでない知人様もFishFinderに接続して魚探画面を共有することができます（共有するには所有者が公開設定を行っている必要があります）。"),
		HELP_ITEM_33_TEXT("FishFinderを所有者から借りて接続し、魚探画面を共有するモードです。魚探設定はできません。"),
		HELP_ITEM_34_TEXT("所有者接続をするときに使用するキーワードです。設定画面から表示できます。"),
		/**
		 * In this text block 38 is declared before 37, while the titles list 37 first. Code that
		 * walks values() meets the two groups in different orders.
		 */
		HELP_ITEM_38_TEXT("魚探のデモ画面が表示されます。"),
		/**
		 * Separate tips are divided by \n escapes, so the receiving view must show multi-line
		 * text.
		 */
		HELP_ITEM_37_TEXT("親機またはFishFinderへの接続台数を確認してください。親機は24台（船名に1番と2番があり各12台受信可能）、FishFinderは3台まで受信が可能です。\n" +
							"親機のアンテナまたはFishFinderに近づいてみてください。\n" +
							"FishFinderの電池が消耗している可能性があるので交換してみてください。\n" +
							"上記で改善しない場合は、スマートフォンのWi-FiをOFFにし、ONに戻して親機またはFishFinderに再接続してみてください。\n" +
							"スマートフォンの電源をOFFにし、再度ONにして接続しなおしてみてください。\n" +
							"それでも改善しない場合は、「探見丸SMART」アプリを削除し、ダウンロードしなおしてみてください。"),
		HELP_VERSION_LABEL("Version : "),
		/**
		 * Read from PlatformResourceManager once, when STRING is initialized. The first use of
		 * STRING therefore also initializes that enum, and the value stays fixed for the process.
		 */
		HELP_VERSION_NUMBER(PlatformResourceManager.STRING.VERSION.getString()),
		HELP_BUTTON_LICENSE("ライセンス"),
		HELP_HEADER_LICENSE("ライセンス"),
		
		SETTING_CATEGORY_OTHER("その他"),
		SETTING_CATEGORY_REC("記録"),
		SETTING_CATEGORY_FISHALARM("魚群通知"),
		SETTING_CATEGORY_DISPLAY("ディスプレー"),
		SETTING_CATEGORY_TIDEGRAPH("タイドグラフ"),
		
		SETTING_FF_SW_LBL_MANUAL("手動"),
		SETTING_FF_SW_LBL_AUTO("Auto"),
		SETTING_FF_IFCANCEL("干渉除去"),
		SETTING_FF_SHOTFREQ("発射回数"),
		SETTING_FF_SENITIVITY("感度"),
		SETTING_FF_OUTVOLTAGE("振動子出力"),
		SETTING_FF_AUTOSETTING("オート設定"),
		SETTING_FF_RANGE("レンジ"),
		SETTING_FF_SHIFT("シフト"),
		SETTING_FF_PUBLISH("エコー公開設定"),
		
		OTHER_USER_CONNECTED_DIALOG_TITLE("接続情報"),
		OTHER_USER_CONNECTED_DIALOG_MESSAGE("他のユーザーが所有者接続済みのため魚探設定はできません。"),
		
		
		SETTING_ITEM_PLAYBACK("記録再生"),
		SETTING_ITEM_KEYDISPLAY("所有者キー表示"),
		SETTING_ITEM_SWITCH_USER("所有者／利用者切替"),
		SETTING_ITEM_DEMO("デモ"),
		SETTING_ITEM_HELP("ヘルプ"),
		SETTING_ITEM_COUNTER_CLEAR("匹数カウンタクリア"),
		SETTING_ITEM_FFSETTING("魚探設定"),
		SETTING_ITEM_BOTTOMTYPE("底質表示"),
		SETTING_ITEM_FISHALARM("魚群アラーム/バイブ"),
		SETTING_ITEM_ACCUFISH("アキュフィッシュ"),
		SETTING_ITEM_ECO("省エネモード"),
		SETTING_ITEM_BRIGHTNESS("画面輝度"),
		SETTING_ITEM_BGCOLOR("背景色"),
		SETTING_ITEM_BOTTOMLINE("ボトムライン"),
		SETTING_ITEM_SCROLL_SPD("画像送り"),
		SETTING_TITLE_BASE("基本設定"),
		SETTING_ITEM_TIDEGRAPH("グラフ表示"),
		SETTING_ITEM_TIDEGRAPH_AREA("地域"),
		SETTING_TITLE_SCROLL_SPD("画像送り設定"),
		SETTING_TITLE_BGCOLOR("背景色設定"),
		SETTING_TITLE_ECO("省エネモード設定"),
		SETTING_TITLE_ACCUFISH("アキュフィッシュ設定"),
		SETTING_TITLE_TIDEGRAPH_AREA("地域設定"),
		SETTING_TITLE_FISHALARM("魚群アラーム/バイブ設定"),
		
		SETTING_STRING_OFF("OFF"),
		/**
		 * Speed labels are declared from fastest to slowest.
		 */
		SETTING_SCROLL_SPEED_LBL_4("4倍速"),
		SETTING_SCROLL_SPEED_LBL_2("2倍速"),
		SETTING_SCROLL_SPEED_LBL_1("標準"),
		SETTING_SCROLL_SPEED_LBL_1_2("1/2倍速"),
		
		SETTING_BGCOLOR_LBL_WHITE("白色"),
		SETTING_BGCOLOR_LBL_BLUE("青色"),
		SETTING_BGCOLOR_LBL_BLACK("黒色"),
		
		/**
		 * Brightness labels run from bright to dark, and the eco timeouts below from shortest to
		 * longest.
		 */
		SETTING_BRIGHTNESS_LBL_0("明るい"),
		SETTING_BRIGHTNESS_LBL_1("普通"),
		SETTING_BRIGHTNESS_LBL_2("暗い"),
		
		SETTING_ECO_LBL_0("1分"),
		SETTING_ECO_LBL_1("3分"),
		SETTING_ECO_LBL_2("10分"),
		
		SETTING_ITEM_TIDEGRAPH_SELECTED_AREA("選択中地域"),
		
		SETTING_ACCUFISH_SENSITIVITY("感度"),
		SETTING_ACCUFISH_MARK("フィッシュマーク"),
		
		SETTING_ACCUFISH_MARK_LBL_0("絵"),
		SETTING_ACCUFISH_MARK_LBL_1("白抜き"),
		SETTING_ACCUFISH_MARK_LBL_2("無し"),
		
		/**
		 * These sensitivity labels run weak, medium, strong, the reverse of the help items 08 to
		 * 10 above.
		 */
		SETTING_ACCUFISH_SENSITIVITY_LBL_0("弱"),
		SETTING_ACCUFISH_SENSITIVITY_LBL_1("中"),
		SETTING_ACCUFISH_SENSITIVITY_LBL_2("強"),
		
		SETTING_ITEM_FISHALARM2("魚群アラーム"),
		SETTING_ITEM_FISHVIBE("バイブ"),
		SETTING_ITEM_OSAKANA_MARK("おさかなマーク"),
		SETTING_ITEM_KANDO("感度"),
		
		/**
		 * Same three labels as the AccuFish sensitivity set, kept as separate constants.
		 */
		SETTING_FishAlarm_LBL_0("弱"),
		SETTING_FishAlarm_LBL_1("中"),
		SETTING_FishAlarm_LBL_2("強"),
		
		SETTING_CONNECT_OWNER("所有者"),
		SETTING_CONNECT_USER("利用者"),
		
		COUNTERCLEAR_DIALOG_TITLE("匹数カウンタクリア"),
		COUNTERCLEAR_DIALOG_MESSAGE("匹数カウンタをクリアしますか？"), 
	
		KEY_DISPLAY_DIALOG_MESSAGE("所有者キー："),
		KEY_DISPLAY_DIALOG_TITLE("所有者接続キー表示"),
		
		DELETEFILE_DIALOG_TITLE("記録データ削除確認"),
		DELETEFILE_DIALOG_MESSAGE("記録データを削除しますか？"), 
		
		FILEOPE_DIALOG_TITLE("記録データ操作"),
		
		FILEOPE_DIALOG_ITEM_RENAME("ファイル名変更"),
		FILEOPE_DIALOG_ITEM_DELETE("データ削除"),
	
		RENAME_DIALOG_TITLE("ファイル名変更"),
		RENAME_DIALOG_MESSAGE("新しいファイル名を入力してください。"), 
		
		RENAME_ERROR_MESSAGE_OTHER("ファイル名を変更できませんでした。"),
		RENAME_ERROR_TITLE_OTHER("エラー"),
		RENAME_ERROR_MESSAGE_DUPLICATE("同一のファイル名が存在するため、ファイル名を変更できませんでした。"),
		RENAME_ERROR_TITLE_DUPLICATE("ファイル名重複"),
		
		CHANGE_NETWORK_DIALOG_TITLE("ネットワーク変更"),
		CHANGE_NETWORK_DIALOG_MESSAGE("接続しているネットワークが変更されました。\nアプリケーションを再起動します。"), 
		
		CAMERA_INABLE_TITLE("カメラ起動"),
		CAMERA_INABLE_PHOTO("ご使用の端末では写真撮影機能は利用できません。"),
		CAMERA_INABLE_VIDEO("ご使用の端末では動画撮影機能は利用できません。"),
		
		CONNECT_SCAN_MESSAGE("スキャン中..."),
		NO_WIFICONNECTION_DIALOG_TITLE("情報"),
		NO_WIFICONNECTION_DIALOG_MESSAGE("接続できませんでした。\nスマートフォン本体の設定をWi-Fi接続可能状態にしてください。\n \n※本アプリからはWi-Fi接続を設定する事はできません。\n" +
				"スマートフォンのWi-Fi接続設定画面で【船名】もしくは【アドレスID（アクセスポイント）】を設定してください。"),
		CONNECTED_DIALOG_TITLE("接続完了"),
		/**
		 * Patterns containing %s expect the caller to substitute a name, for example through
		 * String.format, before display.
		 */
		BASE_UNIT_CONNECTED_DIALOG_MESSAGE("%sに接続しました。"),
		
		FF_CONNECTED_DIALOG_PAIRING_MESSAGE("%sに所有者接続しました。\n魚探設定が可能です。"),
		FF_CONNECTED_DIALOG_LINK_MESSAGE("%sに利用者接続しました。"),
		FF_CONNECTED_DIALOG_OTHER_USER_CONNECTED_MESSAGE("%sに利用者接続しました。他のユーザーが所有者接続済みのため魚探設定はできません。"),
		FF_CONNECTED_DIALOG_PAIRING_WITH_SWITCH_USER_MESSAGE("所有者接続しました。\n魚探設定が可能です。"),
		
		KEY_INPUT_DIALOG_TITLE1("接続設定"),
		/**
		 * The message embeds line breaks and full-width spaces that lay out the yes/no choices
		 * inside the dialog text.
		 */
		KEY_INPUT_DIALOG_MESSAGE1("同時に3台まで接続が可能です。所有者接続を行いますと魚探設定が可能になります。所有者接続ができるのは、1台のみです。\nあなたはこのFishFinderの所有者ですか？\n "
							+ "\n[はい]\n　所有者の場合\n "
							+ "\n[いいえ]\n　知人様のFishFinderに利用者接続する場合"),
		PAIRINGKEY_INPUT_DIALOG_TITLE("接続設定"),
		PAIRINGKEY_INPUT_DIALOG_MESSAGE("所有者キーを入力してください。\n※所有者キーはFishFinder本体に記載しています。ご確認ください。"), 
		
		LINK_KEY_INPUT_DIALOG_TITLE("入力"),
		LINK_KEY_INPUT_DIALOG_MESSAGE("利用者キーを入力してください。"), 
		
		ACCESS_DENIAL_DIALOG_TITLE("エラー"),
		ACCESS_DENIAL_DIALOG_MESSAGE("接続が拒否されました。\n接続先とキーをご確認の上、再度お試しください。"), 
		
		PAIRING_REGIST_DIALOG_TITLE("確認"),
		PAIRING_REGIST_DIALOG_MESSAGE("FishFinderにこのスマートフォンをペア設定しますか？"), 
		
		ERROR_DIALOG_TITLE("エラー"),
		ERROR_DIALOG_MESSAGE("接続失敗しました。\nFishFinderと接続できませんでした。"), 
		
		TOUCH_CONNECT_MESSAGE("タッチすると再度接続します"),
		
		CONNECT_FAIL_DIALOG_MESSAGE("接続に失敗しました。\n親機またはFishFinderのアドレスID（アクセスポイント）に接続していることを確認してください。"), 
		CONNECT_FAIL_DIALOG_TITLE("エラー"), 
		
		/**
		 * The suffixes run from 1 to 47. A suffix is not the constant's ordinal, which counts from
		 * the first constant of STRING.
		 */
		PREFECTURE_1("北海道"),
		PREFECTURE_2("青森県"),
		PREFECTURE_3("岩手県"),
		PREFECTURE_4("宮城県"),
		PREFECTURE_5("秋田県"),
		PREFECTURE_6("山形県"),
		PREFECTURE_7("福島県"),
		PREFECTURE_8("茨城県"),
		PREFECTURE_9("栃木県"),
		PREFECTURE_10("群馬県"),
		PREFECTURE_11("埼玉県"),
		PREFECTURE_12("千葉県"),
		PREFECTURE_13("東京都"),
		PREFECTURE_14("神奈川県"),
		PREFECTURE_15("新潟県"),
		PREFECTURE_16("富山県"),
		PREFECTURE_17("石川県"),
		PREFECTURE_18("福井県"),
		PREFECTURE_19("山梨県"),
		PREFECTURE_20("長野県"),
		PREFECTURE_21("岐阜県"),
		PREFECTURE_22("静岡県"),
		PREFECTURE_23("愛知県"),
		PREFECTURE_24("三重県"),
		PREFECTURE_25("滋賀県"),
		PREFECTURE_26("京都府"),
		PREFECTURE_27("大阪府"),
		PREFECTURE_28("兵庫県"),
		PREFECTURE_29("奈良県"),
		PREFECTURE_30("和歌山県"),
		PREFECTURE_31("鳥取県"),
		PREFECTURE_32("島根県"),
		PREFECTURE_33("岡山県"),
		PREFECTURE_34("広島県"),
		PREFECTURE_35("山口県"),
		PREFECTURE_36("徳島県"),
		PREFECTURE_37("香川県"),
		PREFECTURE_38("愛媛県"),
		PREFECTURE_39("高知県"),
		PREFECTURE_40("福岡県"),
		PREFECTURE_41("佐賀県"),
		PREFECTURE_42("長崎県"),
		PREFECTURE_43("熊本県"),
		PREFECTURE_44("大分県"),
		PREFECTURE_45("宮崎県"),
		PREFECTURE_46("鹿児島県"),
		PREFECTURE_47("沖縄県"),
		
		/**
		 * The suffixes run from 0 to 90, unlike the prefectures above, which start at 1.
		 */
		FISHINGPORT_0("稚内"),
		FISHINGPORT_1("紋別"),
		FISHINGPORT_2("網走"),
		FISHINGPORT_3("浦河"),
		FISHINGPORT_4("根室"),
		FISHINGPORT_5("釧路"),
		FISHINGPORT_6("小樽"),
		FISHINGPORT_7("室蘭"),
		FISHINGPORT_8("函館"),
		FISHINGPORT_9("松前"),
		FISHINGPORT_10("下北"),
		FISHINGPORT_11("八戸"),
		FISHINGPORT_12("龍飛"),
		FISHINGPORT_13("深浦"),
		FISHINGPORT_14("宮古"),
		FISHINGPORT_15("釜石"),
		FISHINGPORT_16("大船渡"),
		FISHINGPORT_17("石巻"),
		FISHINGPORT_18("小名浜"),
		FISHINGPORT_19("東京"),
		FISHINGPORT_20("大島"),
		FISHINGPORT_21("神津島"),
		FISHINGPORT_22("三宅島"),
		FISHINGPORT_23("八丈島"),
		FISHINGPORT_24("父島"),
		FISHINGPORT_25("南鳥島"),
		FISHINGPORT_26("横須賀"),
		FISHINGPORT_27("千葉"),
		FISHINGPORT_28("銚子"),
		FISHINGPORT_29("館山"),
		FISHINGPORT_30("名古屋"),
		FISHINGPORT_31("赤羽根"),
		FISHINGPORT_32("沼津"),
		FISHINGPORT_33("南伊豆"),
		FISHINGPORT_34("清水"),
		FISHINGPORT_35("御前崎"),
		FISHINGPORT_36("浜松"),
		FISHINGPORT_37("粟島"),
		FISHINGPORT_38("佐渡"),
		FISHINGPORT_39("富山"),
		FISHINGPORT_40("能登"),
		FISHINGPORT_41("大阪"),
		FISHINGPORT_42("岬"),
		FISHINGPORT_43("舞鶴"),
		FISHINGPORT_44("神戸"),
		FISHINGPORT_45("洲本"),
		FISHINGPORT_46("和歌山"),
		FISHINGPORT_47("御坊"),
		FISHINGPORT_48("白浜"),
		FISHINGPORT_49("串本"),
		FISHINGPORT_50("那智勝浦"),
		FISHINGPORT_51("鳥羽"),
		FISHINGPORT_52("尾鷲"),
		FISHINGPORT_53("熊野"),
		FISHINGPORT_54("宇野"),
		FISHINGPORT_55("呉"),
		FISHINGPORT_56("広島"),
		FISHINGPORT_57("境"),
		FISHINGPORT_58("隠岐"),
		FISHINGPORT_59("浜田"),
		FISHINGPORT_60("徳山"),
		FISHINGPORT_61("下関"),
		FISHINGPORT_62("高松"),
		FISHINGPORT_63("小松島"),
		FISHINGPORT_64("由岐"),
		FISHINGPORT_65("松山"),
		FISHINGPORT_66("宇和島"),
		FISHINGPORT_67("室戸"),
		FISHINGPORT_68("高知"),
		FISHINGPORT_69("土佐清水"),
		FISHINGPORT_70("門司"),
		FISHINGPORT_71("博多"),
		FISHINGPORT_72("太良"),
		FISHINGPORT_73("大分"),
		FISHINGPORT_74("佐世保"),
		FISHINGPORT_75("長崎"),
		FISHINGPORT_76("口之津"),
		FISHINGPORT_77("五島"),
		FISHINGPORT_78("対馬"),
		FISHINGPORT_79("日南"),
		FISHINGPORT_80("三角"),
		FISHINGPORT_81("鹿児島"),
		FISHINGPORT_82("枕崎"),
		FISHINGPORT_83("大泊"),
		FISHINGPORT_84("種子島"),
		FISHINGPORT_85("中之島"),
		FISHINGPORT_86("奄美"),
		FISHINGPORT_87("那覇"),
		FISHINGPORT_88("石垣"),
		FISHINGPORT_89("南大東"),
		FISHINGPORT_90("与那国"),
				
		
		;
		
		private final String	mStr;
		
		/**
		 * The text is stored as given. Constants built from FISHMARK_TEXT or
		 * PlatformResourceManager are resolved once, when the enum is initialized.
		 */
		private STRING(final String str){
			mStr = str;
		}
		
		public String getString(){
			return mStr;
		}
		
	}
	
}
