/*
 * Builds a modal help screen with three parts: a header with a back button, a table of help topics
 * grouped under section rows, and a panel below the table. The panel shows either the chosen
 * topic's text in a scrolling view or, for the entry without text, a version label and a license
 * button. The constructor fixes the topic list and queues a UI task that pre-builds one cell per
 * topic into a pool, which the data source uses after the table's own reuse queue. Every
 * viewWillAppear rebuilds the view tree. The selected row is kept on the dialog so that recycled
 * cells can restore their selection.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.event.KeyEvent;
import appfront.graphics.Context2D;
import appfront.graphics.Font;
import appfront.layer.TextAlignmentMode;
import appfront.math.Color;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.property.PropertyChange;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlImagePosition;
import appfront.ui.ControlState;
import appfront.ui.ControlTarget;
import appfront.ui.ImageView;
import appfront.ui.IndexPath;
import appfront.ui.Label;
import appfront.ui.TableView;
import appfront.ui.TableViewCell;
import appfront.ui.TableViewCellStyle;
import appfront.ui.TableViewDataSource;
import appfront.ui.TableViewDelegate;
import appfront.ui.View;
import appfront.ui.ViewController;
import appfront.ui.ViewTransition;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.component.HelpScrollTextView;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.part.CommonHeaderPanelView;

public class HelpDialog extends SettingsPageBase {
	/**
	 * Reuse identifier shared by every help cell, whether it comes from the pool or is dequeued by
	 * the table.
	 */
	private final String id = "list";
	/**
	 * Pool of cells pre-built by the constructor's UI task, one per topic. The data source pops
	 * from it only when the table has no reusable cell, so it drains as rows first come into view.
	 */
	private Stack<HelpListItem> stack = new Stack<HelpListItem>();

	/**
	 * Gap between the dialog edges and the list and panel areas. It is applied on both sides
	 * horizontally, and above and below the content vertically.
	 */
	protected static final float AREA_MARGIN = 20f;
	protected static final float BUTTON_HEIGHT = 40f;
	protected static final float BUTTON_WIDTH = 80f;
	/**
	 * Vertical gap between the bottom of the list and the text or version panel.
	 */
	protected static final float LINE_MARGIN = 10.f;
	/**
	 * Height of the header. The list starts AREA_MARGIN below it.
	 */
	private static final float HEADER_AREA_HEIGHT = 60f;

	/**
	 * Created in viewWillAppear, so it is null until the dialog first appears.
	 */
	private ListView mHelpListView;
	private HelpScrollTextView mHelpScrollView;
	/**
	 * Shares its frame with mHelpScrollView. The click listener shows one and hides the other.
	 */
	private View mVersionAreaView;

	/**
	 * Button that shows the license title and passes pointer-up-inside events to the given
	 * listener, with itself as the sender.
	 */
	static class LicenseButton extends Button {

		OnClickListener mListener;

		public LicenseButton(Rect frame, OnClickListener listener) {
			super(frame);

			mListener = listener;

			setTitleForState(ResourceManager.STRING.HELP_BUTTON_LICENSE
					.getString(), ControlState.NORMAL);

			setBackgroundImageForState(
					ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_NORMAL
							.getResizableImage(), ControlState.NORMAL);
			setBackgroundImageForState(
					ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_PRESS
							.getResizableImage(), ControlState.HIGHLIGHTED);
			setBackgroundImageForState(
					ResourceManager.IMAGE.HEADER_BUTTON_BACKGROUND_DISABLE
							.getResizableImage(), ControlState.DISABLED);

			setTitleColorForState(UIConstants.FONT_COLOR_BUTTON,
					ControlState.NORMAL);

			setImageEdgeInsets(EdgeInsets.create(0, 0, 0, 4));
			setImagePosition(ControlImagePosition.LEFT);

			setAutoresizingMask(4);
			addTarget(new ControlTarget() {

				@Override
				public void action(Control target, ControlEvent event,
						Event cause) {
					// The listener is called without a null check, so one must be supplied at
					// construction.
					mListener.onClick(LicenseButton.this);

				}
			}, ControlEvent.POINTER_UP_INSIDE);

			setBackgroundImageForState(ResourceManager.IMAGE.BUTTON_BACKGROUND_NORMAL.getResizableImage(),
					ControlState.NORMAL);
			setBackgroundImageForState(ResourceManager.IMAGE.BUTTON_BACKGROUND_PRESS.getResizableImage(),
					ControlState.HIGHLIGHTED);
			setBackgroundImageForState(ResourceManager.IMAGE.BUTTON_BACKGROUND_DISABLE.getResizableImage(),
					ControlState.DISABLED);
			setTitleColorForState(UIConstants.FONT_COLOR_BUTTON, ControlState.NORMAL);
		}

		/**
		 * Lets the button take first responder status, as the dialog itself does.
		 */
		@Override
		public boolean canBecomeFirstResponder() {
			return true;
		}
	}

	/**
	 * Row height used by the table delegate, by each cell's base view and label, and to centre the
	 * fish icons. It is static, so getItemHeight can return it while the cell's superclass
	 * constructor is still running.
	 */
	private static float ITEM_HEIGHT = 50f;

	/**
	 * One help topic: a title, its text (null for sections and for the version entry), and a
	 * catch-mark code.
	 */
	private static class HelpInfo {
		private final String mTitle;
		private final String mText;
		/**
		 * Catch-mark code read by HelpListItem.updateListItem. A value of -1 shows no icon, 0 the
		 * line fish, 1 the small fish, 2 the middle fish and 3 the big fish; any other value also
		 * shows none.
		 */
		private int mFishmark = -1;

		public HelpInfo(String title, String text) {
			mTitle = title;
			mText = text;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getText() {
			return mText;
		}

		public boolean isSection() {
			return false;
		}

		/**
		 * Returns this so a mark can be chained onto a constructor inside the topic array.
		 */
		public HelpInfo setFishMark(int fishmark) {
			mFishmark = fishmark;

			return this;
		}

		public int getFishMark() {
			return mFishmark;
		}
	}

	/**
	 * A heading row: drawn with the coloured base view and no indent, and ignored by clicks.
	 */
	private static class HelpSection extends HelpInfo {
		public HelpSection(String title) {
			this(title, null);
		}

		public HelpSection(String title, String text) {
			super(title, text);
		}

		@Override
		public boolean isSection() {

			return true;
		}
	}

	/**
	 * Fixed-size list from Arrays.asList. Its order is the row order, and the row index looks up
	 * entries directly in the data source, the cells and the click listener.
	 */
	private List<HelpInfo> mHelpInfoList;
	/**
	 * Supplies a single section whose rows map one-to-one onto mHelpInfoList.
	 */
	private final TableViewDataSource mHelpListDataSource = new TableViewDataSource() {

		@Override
		public int numberOfSectionsInTableView(TableView tableView) {
			return 1;
		}

		@Override
		public int tableViewNumberOfRowsInSection(TableView tableView,
				int section) {
			return mHelpInfoList.size();
		}

		@Override
		public TableViewCell tableViewCellForRowAtIndexPath(
				TableView tableView, IndexPath indexPath) {
			// The cast requires every cell registered under this identifier to be a HelpListItem.
			HelpListItem cell = (HelpListItem) tableView
					.dequeueReusableCellWithIdentifier(id);

			// When the table has nothing to reuse, a pre-built cell from the pool is taken before
			// a new one is constructed.
			if (cell == null && stack.size() > 0) {
				cell = stack.pop();
			}

			// New cells bind their row inside the ListItem constructor. Reused or pooled cells are
			// rebound through updateListItem, since a pooled cell was built for row 0.
			if (cell == null) {
				cell = new HelpListItem(tableView, id, indexPath);
			} else {
				cell.updateListItem(indexPath);
			}

			return cell;
		}

		@Override
		public View tableViewHeaderViewForSection(TableView tableView,
				int section) {
			// No header view is supplied; section rows are ordinary rows styled by HelpListItem.
			return null;
		}
	};

	/**
	 * Callback used by LicenseButton clicks.
	 */
	public interface OnClickListener {
		public void onClick(View sender);
	}

	/**
	 * Table with a fixed row height that reports row clicks, together with the cell at that index
	 * path, to an optional listener.
	 */
	static class ListView extends TableView {

		/**
		 * List item click listener
		 */
		public interface OnItemClickListener {
			/**
			 * List item was clicked.
			 *
			 * @param listView
			 *            List view which contains item
			 * @param item
			 *            Target item
			 * @param indexPath
			 *            Target item index path
			 */
			void onItemClick(TableView listView, TableViewCell item,
					IndexPath indexPath);
		}

		/**
		 * Returned for every row regardless of section.
		 */
		final float mItemHeight;

		protected OnItemClickListener mOnItemClickListener;

		private final TableViewDelegate mTableViewDelegate = new TableViewDelegate() {

			@Override
			public float tableViewHeightForRowInSection(TableView tableView,
					int row, int section) {
				return mItemHeight;
			}

			@Override
			public void tableViewDidClickRowAtIndexPathWithEvent(
					TableView tableView, IndexPath indexPath, Event event) {
				// Without a listener a click is ignored. Otherwise the clicked cell is looked up
				// and passed on.
				if (mOnItemClickListener != null) {
					TableViewCell cell = tableView.cellForRowAtIndexPath(indexPath);
					mOnItemClickListener.onItemClick(tableView, cell, indexPath);
				}
			}

			@Override
			public void tableViewDidChangeVisibleCells(TableView tableView) {
			}
		};

		/**
		 * Constructor
		 *
		 * @param frame
		 *            List view frame
		 * @param itemHeight
		 *            List item height
		 */
		public ListView(Rect frame, float itemHeight) {
			super(frame);

			mItemHeight = itemHeight;

			// Clipping keeps scrolled cells from drawing outside the list's frame.
			setClipsToBounds(true);

			setDelegate(mTableViewDelegate);
		}

		/**
		 * Set list item click listener
		 *
		 * @param onItemClickListener
		 *            OnItemClickListener
		 */
		public void setOnItemClickListener(
				OnItemClickListener onItemClickListener) {
			mOnItemClickListener = onItemClickListener;
		}
	}

	/**
	 * Base cell that lays out, inside its content view, a hidden coloured background, a caption
	 * label, a white-lined overlay and four catch-mark icons stacked at one position. Subclasses
	 * choose what each row shows through updateListItem.
	 */
	static public abstract class ListItem extends TableViewCell {

		/** 項目内マージン */
		public static final float LIST_ITEM_MARGIN = 5f;

		protected View mBaseView;
		protected Label mCaptionLabelView;

		protected View mLineView;
		protected ImageView mSmallFishImageView;
		protected ImageView mMiddleFishImageView;
		protected ImageView mBigFishImageView;
		protected ImageView mLineFishImageView;

		protected Size mFishmarkLabelTextSize;

		/**
		 * Constructor
		 *
		 * @param parent
		 *            List view which contains item
		 * @param reuseIdentifier
		 * @param indexPath
		 *            List view item index path
		 */
		public ListItem(TableView parent, String reuseIdentifier,
				IndexPath indexPath) {
			// The abstract getItemHeight and updateListItem are called from this constructor.
			// Overrides therefore run before the subclass's field initializers and constructor
			// body, and must rely only on static or outer state. The parent argument is not read
			// here.
			super(TableViewCellStyle.DEFAULT, reuseIdentifier);

			View contentView = getContentView();
			contentView.setAutoresizingMask(2);

			// Measures the caption of a catch-mark row (full-width space plus title) at the large
			// font, bounded by the content view's size. Its width sets where the icons start.
			mFishmarkLabelTextSize = new Font().sizeOfTextWithWidth(
					"　"
							+ ResourceManager.STRING.HELP_ITEM_FISHMARK_TITLE
									.getString(),
					UIConstants.FONT_SIZE_LARGE, contentView.getSize()
							.height(), contentView.getSize().width());

			// 枠
			{
				// Coloured background for section rows. It starts hidden and is shown by
				// updateListItem.
				Rect rect = Rect.create(0, 0,
						contentView.getFrame().width(), ITEM_HEIGHT);
				mBaseView = new View(rect);
				mBaseView.setAutoresizingMask(18);
				mBaseView.setBackgroundColor(Color.create(0.19f, 0.38f, 0.67f, 1));
				mBaseView.setHidden(true);
				contentView.addSubview(mBaseView);
			}

			// Label
			{
				// Caption starts 12 down and LIST_ITEM_MARGIN in from the left, with a font size
				// of FONT_SIZE_LARGE minus one.
				Rect rect = Rect.create(LIST_ITEM_MARGIN, 12,
						contentView.getFrame().width(), ITEM_HEIGHT);
				mCaptionLabelView = new Label(rect, "");
				mCaptionLabelView
						.setTextColor(UIConstants.FONT_COLOR_SETTING);
				mCaptionLabelView.setTextAlignment(TextAlignmentMode.LEFT);
				mCaptionLabelView.setAutoresizingMask(2);
				mCaptionLabelView
						.setHighlightedColor(UIConstants.FONT_COLOR_SETTING);
				mCaptionLabelView.setFontSize(UIConstants.FONT_SIZE_LARGE - 1);
				contentView.addSubview(mCaptionLabelView);
			}

			// ライン
			{
				Rect rect = Rect.create(0, 0,
						contentView.getFrame().width(), getItemHeight());
				// Overlay that draws a one-unit white line at its top edge and another at y equal
				// to its own height, which comes from getItemHeight.
				mLineView = new View(rect) {

					@Override
					public void drawView(Context2D google) {
						// Clears first so that redraws do not paint over old content.
						google.clearRect(0, 0, getFrame().width(),
								getFrame().height());

						google.setFillStyle(Color.create(1, 1, 1));

						google.fillRect(0, 0, getFrame().width(), 1);

						google.fillRect(0, getFrame().height(),
								getFrame().width(), 1);
					}

					// Returning true asks the framework to call drawView for this view.
					@Override
					protected boolean wantsDrawView() {
						return true;
					}
				};
				mLineView.setAutoresizingMask(2);

				contentView.addSubview(mLineView);
			}

			// Icons begin four margins (20) to the right of the measured caption width. For
			// example, a caption 100 wide puts them at x 120.
			float fishImageOffset = mFishmarkLabelTextSize.width()
					+ LIST_ITEM_MARGIN * 4;
			{
				// Each icon is centred vertically in the 50-high row: this 30-high one sits at y
				// (50 - 30) / 2 = 10.
				float width = 50.f;
				float height = 30.f;
				Rect rect = Rect.create(fishImageOffset,
						(ITEM_HEIGHT - height) / 2, width, height);

				mLineFishImageView = new ImageView(rect,
						ResourceManager.IMAGE.ICON_FISH_MIDDLE_LINE.getImage());
				contentView.addSubview(mLineFishImageView);
			}
			{
				// Small icon, 20 high: y = (50 - 20) / 2 = 15.
				float width = 30.f;
				float height = 20.f;
				Rect rect = Rect.create(fishImageOffset,
						(ITEM_HEIGHT - height) / 2, width, height);

				mSmallFishImageView = new ImageView(rect,
						ResourceManager.IMAGE.ICON_FISH_SMALL.getImage());
				contentView.addSubview(mSmallFishImageView);
			}

			{
				float width = 50.f;
				float height = 30.f;
				Rect rect = Rect.create(fishImageOffset,
						(ITEM_HEIGHT - height) / 2, width, height);

				mMiddleFishImageView = new ImageView(rect,
						ResourceManager.IMAGE.ICON_FISH_MIDDLE.getImage());
				contentView.addSubview(mMiddleFishImageView);
			}
			{
				// Big icon, 40 high: y = 5. All four icons share one x, and updateListItem shows
				// at most one of them.
				float width = 70.f;
				float height = 40.f;
				Rect rect = Rect.create(fishImageOffset,
						(ITEM_HEIGHT - height) / 2, width, height);

				mBigFishImageView = new ImageView(rect,
						ResourceManager.IMAGE.ICON_FISH_BIG.getImage());
				contentView.addSubview(mBigFishImageView);
			}
			// Binds the row only after every subview it touches has been created.
			updateListItem(indexPath);
		}

		/**
		 * Update list item
		 *
		 * @param indexPath
		 *            List view item index path
		 */
		abstract public void updateListItem(IndexPath indexPath);

		/**
		 * Get list item height
		 *
		 * @return List item height
		 */
		abstract public float getItemHeight();

		/**
		 * Calls onPress before passing the change to the superclass, giving subclasses a hook for
		 * press feedback. The default hook does nothing.
		 */
		@Override
		public PropertyChange setHighlighted(boolean highlighted) {

			onPress(highlighted);

			return super.setHighlighted(highlighted);
		}

		/**
		 * おしたときの挙動を指定します
		 *
		 * @param highlighted
		 */
		public void onPress(boolean highlighted) {
		}
	}

	/**
	 * Cell that binds a HelpInfo row: section styling, indented caption, selection taken from
	 * mSelectedIndexRow, and at most one catch-mark icon.
	 */
	private class HelpListItem extends ListItem {
		/**
		 * Set by updateListItem during the superclass constructor. An initializer on this field
		 * would run afterwards and overwrite that value.
		 */
		private boolean mIsSection;

		public HelpListItem(TableView parent, String reuseIdentifier,
				IndexPath indexPath) {
			super(parent, reuseIdentifier, indexPath);

			// Fully transparent highlight, so pressing a row shows no highlight colour. Selection
			// uses the table selection colour.
			setHighlightColor(Color.createWhite(0, 0));
			setSelectionColor(UIConstants.COLOR_TABLE_SELECTED);
		}

		@Override
		public void updateListItem(IndexPath indexPath) {

			// Cells are recycled across rows, so selection is recomputed from the row index stored
			// by the click listener rather than kept on the cell.
			if (mSelectedIndexRow == indexPath.row()) {
				setSelected(true);
			} else {
				setSelected(false);
			}

			HelpInfo info = mHelpInfoList.get(indexPath.row());

			// Topic rows get a full-width space prefix so they appear indented under their section
			// title.
			mIsSection = info.isSection();

			// 区切り線有無
			if (info.isSection()) {
				mBaseView.setHidden(false);
			} else {
				mBaseView.setHidden(true);
			}

			// テキスト設定
			mCaptionLabelView.setText((mIsSection ? "" : "　")
					+ info.getTitle());

			boolean hideSmallFish = true;
			boolean hideMiddleFish = true;
			boolean hideBigFish = true;
			boolean hideLineFish = true;

			// For example, an entry marked 2 clears only hideMiddleFish, so just the middle icon
			// shows, while -1 leaves all four hidden.
			int fishmark = info.getFishMark();

			if (fishmark >= 0) {
				if (fishmark == 1) {
					hideSmallFish = false;
				} else if (fishmark == 2) {
					hideMiddleFish = false;
				} else if (fishmark == 3) {
					hideBigFish = false;
				} else if (fishmark == 0) {
					hideLineFish = false;
				}
			}

			// 釣果マーク
			mSmallFishImageView.setHidden(hideSmallFish);
			mMiddleFishImageView.setHidden(hideMiddleFish);
			mBigFishImageView.setHidden(hideBigFish);
			mLineFishImageView.setHidden(hideLineFish);
		}

		@Override
		public float getItemHeight() {
			return ITEM_HEIGHT;
		}

		/**
		 * Section rows refuse focus and input, so only topic rows can be selected.
		 */
		@Override
		public boolean canBecomeFirstResponder() {
			return !mIsSection;
		}

		@Override
		public boolean isUserInteractionEnabled() {
			return !mIsSection;
		}
	}

	/**
	 * 選択位置
	 */
	int mSelectedIndexRow = -1;

	/**
	 * Shows the clicked topic's text, or the version panel for a topic without text, and moves the
	 * selection mark to the clicked cell.
	 */
	private ListView.OnItemClickListener mListItemClickListener = new ListView.OnItemClickListener() {

		// Last cell marked selected through this listener. It is cleared before the next cell is
		// marked.
		TableViewCell mSelectedCell = null;

		@Override
		public void onItemClick(TableView listView, TableViewCell item,
				IndexPath indexPath) {

			HelpInfo info = mHelpInfoList.get(indexPath.row());

			// Clicks on section rows change nothing, leaving the panel and selection as they were.
			if (!info.isSection()) {

				// Among topic rows only the version entry has null text, so only that entry swaps
				// the text view for the version label and license button.
				if (info.getText() != null) {
					String text = info.getText();
					mHelpScrollView.setText(text);

					mHelpScrollView.setHidden(false);
					mVersionAreaView.setHidden(true);

				} else {
					mHelpScrollView.setHidden(true);
					mVersionAreaView.setHidden(false);
				}

				// Deselects the previous cell first so only one row appears selected. The row
				// index is stored for cells that are rebound later.
				if (mSelectedCell != null) {
					mSelectedCell.setSelected(false);
				}
				item.setSelected(true);
				mSelectedCell = item;
				mSelectedIndexRow = indexPath.row();
			}
		}
	};

	public HelpDialog(ViewController parent) {
		super(parent);

		// Row order: each HelpSection heads the topics after it. Entries 11 to 14 carry the big,
		// middle, small and line marks, and the final section holds the version entry, whose null
		// text selects the version panel.
		mHelpInfoList = Arrays.asList(new HelpInfo[] {

		new HelpSection(ResourceManager.STRING.HELP_SECTION_01_TITLE
				.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_01_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_01_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_02_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_02_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_03_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_03_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_04_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_04_TEXT.getString()),

		new HelpInfo(ResourceManager.STRING.HELP_ITEM_05_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_05_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_06_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_06_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_065_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_065_TEXT.getString()),

		new HelpSection(ResourceManager.STRING.HELP_SECTION_02_TITLE
				.getString()),

		new HelpInfo(ResourceManager.STRING.HELP_ITEM_07_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_07_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_08_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_08_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_09_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_09_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_10_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_10_TEXT.getString()),

		new HelpInfo(ResourceManager.STRING.HELP_ITEM_11_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_11_TEXT.getString())
				.setFishMark(3),

		new HelpInfo(ResourceManager.STRING.HELP_ITEM_12_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_12_TEXT.getString())
				.setFishMark(2),

		new HelpInfo(ResourceManager.STRING.HELP_ITEM_13_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_13_TEXT.getString())
				.setFishMark(1),

		new HelpInfo(ResourceManager.STRING.HELP_ITEM_14_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_14_TEXT.getString())
				.setFishMark(0),

		new HelpInfo(ResourceManager.STRING.HELP_ITEM_15_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_15_TEXT.getString()),

		new HelpSection(ResourceManager.STRING.HELP_SECTION_03_TITLE
				.getString()),

		new HelpInfo(ResourceManager.STRING.HELP_ITEM_16_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_16_TEXT.getString()),

		new HelpInfo(ResourceManager.STRING.HELP_ITEM_17_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_17_TEXT.getString()),

		new HelpInfo(ResourceManager.STRING.HELP_ITEM_18_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_18_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_19_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_19_TEXT.getString()),

		new HelpSection(ResourceManager.STRING.HELP_SECTION_04_TITLE
				.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_20_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_20_TEXT.getString()),

		new HelpInfo(ResourceManager.STRING.HELP_ITEM_21_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_21_TEXT.getString()),

		new HelpInfo(ResourceManager.STRING.HELP_ITEM_22_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_22_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_23_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_23_TEXT.getString()),

		new HelpSection(ResourceManager.STRING.HELP_SECTION_05_TITLE
				.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_24_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_24_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_25_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_25_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_26_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_26_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_27_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_27_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_28_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_28_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_29_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_29_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_29_1_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_29_1_TEXT.getString()),

		new HelpSection(ResourceManager.STRING.HELP_SECTION_06_TITLE
				.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_30_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_30_TEXT.getString()),

		new HelpSection(ResourceManager.STRING.HELP_SECTION_07_TITLE
				.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_31_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_31_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_32_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_32_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_33_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_33_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_34_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_34_TEXT.getString()),

		new HelpSection(ResourceManager.STRING.HELP_SECTION_08_TITLE
				.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_38_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_38_TEXT.getString()),
		new HelpInfo(ResourceManager.STRING.HELP_ITEM_37_TITLE.getString(),
				ResourceManager.STRING.HELP_ITEM_37_TEXT.getString()),
		// バージョン
		new HelpSection(ResourceManager.STRING.HELP_SECTION_XX_TITLE
				.getString()),
				new HelpInfo(ResourceManager.STRING.HELP_ITEM_VERSION_TITLE
						.getString(), null) });

		// リストアイテムを事前に作っておく
		PlatformExecutor.getInstance().executeUiTask(new Runnable() {

			@Override
			public void run() {
				// Every pooled cell is built for row 0 and keeps that binding until the data
				// source rebinds it. Building one cell per topic means a first full display needs
				// no new cell construction.
				final IndexPath indexPath = IndexPath.forRowInSection(0, 0);
				for (int index = 0; index < mHelpInfoList.size(); index++) {
					stack.add(new HelpListItem(mHelpListView, id, indexPath));
				}
			}
		});
	}

	@Override
	public boolean canBecomeFirstResponder() {
		return true;
	}

	/**
	 * Each appearance pushes the dialog as modal and takes first responder so keyUp receives the
	 * back key. It then discards all subviews and rebuilds the header, list, text panel and
	 * version panel.
	 */
	@Override
	public void viewWillAppear(boolean animated) {
		super.viewWillAppear(animated);

		pushModal();

		becomeFirstResponder();

		View view = getView();

		// Clearing first keeps repeated appearances from stacking duplicate views.
		getView().removeAllSubviews();
		getView().setBackgroundColor(UIConstants.COLOR_DIALOG_BACKGROUND);

		// Header
		Rect headerFrame = Rect.create(0, 0, getView().getSize().width(),
				HEADER_AREA_HEIGHT);

		CommonHeaderPanelView headerView = new CommonHeaderPanelView(
				headerFrame);

		headerView.setAutoresizingMask(2);

		headerView.setTitle(ResourceManager.STRING.HEADER_BUTTON_HELP
				.getString());
		getView().addSubview(headerView);

		headerView.setBackButton(mBackButtonClickListener);

		// ListView
		Rect helpListViewFrame = Rect.create(AREA_MARGIN,
				HEADER_AREA_HEIGHT + AREA_MARGIN, view
						.getFrame().width()
						- AREA_MARGIN * 2, (view.getFrame().height()
						- HEADER_AREA_HEIGHT - AREA_MARGIN * 2) * 2f / 3f);
		// The list takes two thirds of the height left after the header and two margins. For an
		// 800x600 view that height is 500, so the list sits at (20, 80), 760 wide and about 333
		// high, ending near y 413.
		mHelpListView = new ListView(helpListViewFrame, ITEM_HEIGHT);

		mHelpListView.setDataSource(mHelpListDataSource);

		mHelpListView.setAutoresizingMask(18);

		view.addSubview(mHelpListView);

		// Scroll
		Rect helpScrollViewFrame = Rect.create(AREA_MARGIN,
				helpListViewFrame.maxY() + LINE_MARGIN, view.getFrame().width()
						- AREA_MARGIN * 2, (view.getFrame().height()
						- HEADER_AREA_HEIGHT - AREA_MARGIN * 2) / 3f
						- LINE_MARGIN);
		// The text panel starts LINE_MARGIN below the list and takes the remaining third minus
		// that gap: 500 / 3 - 10 ≈ 156.7 high, ending at y 580, one margin above the bottom.
		mHelpScrollView = new HelpScrollTextView(helpScrollViewFrame,
				UIConstants.FONT_SIZE_LARGE);

		mHelpScrollView.setAutoresizingMask(18);

		mHelpScrollView.setClipsToBounds(true);

		view.addSubview(mHelpScrollView);

		// Version area
		final Rect versionFrame = Rect.create(AREA_MARGIN,
				helpListViewFrame.maxY() + LINE_MARGIN, view.getFrame().width()
						- AREA_MARGIN * 2, (view.getFrame().height()
						- HEADER_AREA_HEIGHT - AREA_MARGIN * 2) / 3f
						- LINE_MARGIN);
		// Same frame as the text panel; only one of the two is visible once a topic row has been
		// clicked.
		mVersionAreaView = new View(versionFrame);
		mVersionAreaView.setAutoresizingMask(18);
		view.addSubview(mVersionAreaView);

		// version
		{
			final String labelVersion = ResourceManager.STRING.HELP_VERSION_LABEL
					.getString();
			final String numVersion = ResourceManager.STRING.HELP_VERSION_NUMBER
					.getString();

			// The version label fills the top half of the panel.
			Rect rect = Rect.create(0, 0,
					versionFrame.width(),
					versionFrame.height() / 2);

			Label label = new Label(rect, labelVersion + numVersion);
			label.setAutoresizingMask(18);
			label.setTextColor(UIConstants.FONT_COLOR_BUTTON);
			label.setFontSize(UIConstants.FONT_SIZE_LARGE);

			mVersionAreaView.addSubview(label);

			// Hidden until a topic without text is clicked; until then the text panel shows.
			mVersionAreaView.setHidden(true);

			// License button is half the panel width, centred horizontally, 40 high and centred in
			// the lower half. For a panel 156.7 high: y = 78.3 + (78.3 - 40) / 2 ≈ 97.5.
			Rect licenseFrame = Rect.create(
					versionFrame.width() / 4f,
					versionFrame.height() / 2
							+ (((versionFrame.height() / 2) - 40f) / 2),
					versionFrame.width() / 2, 40f);

			LicenseButton button = new LicenseButton(licenseFrame,
					new OnClickListener() {

						@Override
						public void onClick(View sender) {
							// Opens the license dialog as a modal pushed on top of this one.
							LicenseDialog dlg = new LicenseDialog(
									HelpDialog.this);

							presentModalViewController(dlg,
									ViewTransition.NAVIGATION_PUSH);
						}
					});

			mVersionAreaView.addSubview(button);
		}

		// Attached last because the listener writes to mHelpScrollView and mVersionAreaView, which
		// exist only from this point.
		mHelpListView.setOnItemClickListener(mListItemClickListener);
	}

	/**
	 * The back key pops the modal state pushed in viewWillAppear before dismissing the dialog.
	 * Other keys go to the superclass.
	 */
	@Override
	public void keyUp(KeyEvent event) {

		switch (event.getCode()) {
		case BROWSER_BACK:
			popModal();

			dismiss();

			break;

		default:
			super.keyUp(event);
			break;
		}
	}

}
