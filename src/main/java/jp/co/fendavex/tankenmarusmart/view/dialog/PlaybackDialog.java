/*
 * Shows the files in the "echo" folder under the application data directory as a one-section table
 * of file names, sorted with the comparator from FileUtil. A short tap dismisses this dialog and
 * the base page's modal, then pushes a PlayBackViewController for the tapped file's name. Holding
 * a row until a scheduled task fires opens a FileOperationDialog; when that dialog finishes
 * without cancelling, the list is rebuilt and the table reloaded. The table callbacks share the
 * fields files, longTapped, mFileOpeDialog and mListWidth. viewDidLoad fills files before
 * viewWillAppear builds the table, and mListWidth must be set before any cell is created. On
 * Android, tapping the title twenty times copies .dat files from the download directory into the
 * folder.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.application.Application;
import appfront.device.Device;
import appfront.device.SystemType;
import appfront.event.Event;
import appfront.layer.Gravity;
import appfront.layer.TextTruncationMode;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.IndexPath;
import appfront.ui.Label;
import appfront.ui.NavigationController;
import appfront.ui.TableView;
import appfront.ui.TableViewCell;
import appfront.ui.TableViewCellStyle;
import appfront.ui.TableViewDataSource;
import appfront.ui.TableViewDelegate;
import appfront.ui.View;
import appfront.ui.ViewController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.fendavex.tankenmarusmart.util.FileUtil;
import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.util.ViewUtil;
import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.manager.FileManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.part.CommonHeaderPanelView;
import jp.co.fendavex.tankenmarusmart.view.screen.PlayBackViewController;

/**
 * The Class PlaybackDialog.
 */
public class PlaybackDialog extends SettingsPageBase {
	
	/** The Constant BUTTON_WIDTH. */
	protected static final float BUTTON_WIDTH = 80;
	
	/** The Constant BUTTON_HEIGHT. */
	protected static final float BUTTON_HEIGHT = 40;
	
	/** The Constant LINE_MARGIN. */
	protected static final float LINE_MARGIN = 10;
	
	/** The Constant AREA_MARGIN. */
	protected static final float AREA_MARGIN = 20;
	
	/** The Constant HEADER_AREA_HEIGHT. */
	private static final float HEADER_AREA_HEIGHT = 60;
	
	/** The m label font height. */
	static float mLabelFontHeight;
	
	/** The files. */
	List<File> files;
	
	/**  the table view. */
	private TableView mTableView;
	
	/** The long tapped. */
	private IndexPath longTapped;
	
	/** The m file ope dialog. */
	FileOperationDialog mFileOpeDialog;

	/** The m navi con. */
	NavigationController mNaviCon;

	/**
	 * The table data source.
	 */
	private final TableViewDataSource mDataSource = new TableViewDataSource() {

		@Override
		public int numberOfSectionsInTableView(TableView tableView) {
			return 1;
		}

		@Override
		public int tableViewNumberOfRowsInSection(TableView table, int section) {
			// Row count comes straight from files, so createFileList must already have run, which
			// viewDidLoad ensures.
			return files.size();
		}

		@Override
		public TableViewCell tableViewCellForRowAtIndexPath(TableView tableView, IndexPath indexPath) {
			// Cells are reused under the "list" identifier; a reused cell is only rebound to the
			// new row instead of being rebuilt.
			ListItem cell = (ListItem) tableView.dequeueReusableCellWithIdentifier("list");
			if (cell == null) {
				cell = new ListItem(tableView, "list", indexPath);

			} else {
				cell.updateListItem(indexPath);
			}

			return cell;
		}
		
		/**
		 * The Class ListItem.
		 */
		class ListItem extends TableViewCell {
			private Label labelForText;
			private Label labelForBackground;
			private IndexPath indexPath;
			private Color defaultBackgroundColor;
			
			/**
			 * Instantiates a new list item.
			 *
			 * @param parent the parent
			 * @param reuseIdentifier the reuse identifier
			 */
			public ListItem(final TableView parent, String reuseIdentifier, final IndexPath index) {
				super(TableViewCellStyle.DEFAULT, reuseIdentifier);

				// The font height is static, so it is measured once and shared by every cell and
				// every dialog; zero means not yet measured.
				if (mLabelFontHeight == 0.0f) {
					Label temp = ViewUtil.newLabel(Rect.create(0, 0, mListWidth, 50.0F), "");
					mLabelFontHeight = temp.getFontSize();
				}
				
				View contentView = getContentView();
				contentView.setAutoresizingMask(2);
				contentView.setContentMode(Gravity.RIGHT);

				ViewUtil.addSeparator(contentView, 0, 50, mListWidth);
				labelForBackground = ViewUtil.newLabel(Rect.create(0, 0, mListWidth, 50.0F));
				contentView.addSubview(labelForBackground);

				// Centres the text vertically in the 50-unit row: with a font height of 20 the
				// label starts at (50 - 20) / 2 - 1 = 14.
				labelForText = ViewUtil.newLabel(Rect.create(AREA_MARGIN, (50.0F - mLabelFontHeight) / 2.0F - 1.0F, mListWidth - AREA_MARGIN,
						50.0F));
				contentView.addSubview(labelForText);
				labelForText.setHighlightedColor(UIConstants.COLOR_WHITE);
				labelForText.setTextTruncation(TextTruncationMode.END);
				// A full-row button on top of the labels receives every pointer event, so taps and
				// long taps are handled here rather than by the table's own selection.
				Button button = new Button(Rect.create(0, 0, mListWidth,
						50.0F));

				// Captured before any highlight is applied, so onFinish can restore the original
				// colour.
				defaultBackgroundColor = labelForBackground.getBackgroundColor();

				contentView.addSubview(button);

				button.addTarget(new ControlTarget() {
						private final Runnable longTapScheduleRunnable = new Runnable() {
							@Override
							public void run() {
								// Fires only if no release, drag-out or cancel has cleared
								// longTapped since the press on this cell's constructor index; it
								// then clears it, highlights the row and opens the file dialog.
								if (longTapped == index) {
									longTapped = null;
									labelForBackground.setBackgroundColor(UIConstants.COLOR_TABLE_SELECTED);
									longTap(getIndexPath(), labelForBackground);
								}
							}
						};

					@Override
					public void action(Control sender, ControlEvent event, Event cause) {

						switch (event) {
						case POINTER_DOWN:
							// Clearing the dialog reference on press lets the tap check below
							// proceed; if the long tap opens a dialog before release, the
							// reference is set and the release is not treated as a tap.
							mFileOpeDialog = null;
							longTapped = index;
							// The long-tap task runs after a delay of 1.0 unless a later pointer
							// event unschedules it first.
							PlatformExecutor.getInstance().scheduleUiTask(longTapScheduleRunnable, 1.0);
							break;

						case POINTER_DRAG_OUTSIDE:
						case POINTER_UP_INSIDE:
						case POINTER_UP_OUTSIDE:
						case POINTER_CANCEL:
							longTapped = null;
							PlatformExecutor.getInstance().unscheduleUiTask(longTapScheduleRunnable);
							break;
						default:
							break;
						}

						// A plain tap reuses the delegate's click handler, passing null for the
						// table and event because that handler only reads the index path; the
						// field indexPath follows the row the cell is currently bound to.
						if (event == ControlEvent.POINTER_UP_INSIDE && mFileOpeDialog == null) {
							labelForBackground.setBackgroundColor(UIConstants.COLOR_TABLE_SELECTED);
							mTableViewDelegate.tableViewDidClickRowAtIndexPathWithEvent(null, indexPath, null);
						}
					}
				}, ControlEvent.ALL_POINTER_EVENTS);
				updateListItem(index);
			}

			/**
			 * Update list item.
			 *
			 * @param index the index
			 */
			public void updateListItem(IndexPath index) {
				// Stores the current row so a later tap or long tap acts on the file this cell now
				// shows.
				indexPath = index;
				String filename = files.get(index.row()).getName();
				labelForText.setText(filename);
			}

			/**
			 * ロングタップされたらファイル操作ダイアログを表示する
			 *
			 * @param indexPath the index path
			 * @param label the label
			 */
			private void longTap(IndexPath indexPath, final Label label) {
				mFileOpeDialog = new FileOperationDialog(files.get(indexPath.row()), PlaybackDialog.this);
				mFileOpeDialog.setOperationListener(new OperationListener() {
					@Override
					public void onFinish(boolean isCanceled) {
						// The highlight is removed in every case, but the list is only rebuilt
						// when the operation was not cancelled, since only then may the files have
						// changed.
						label.setBackgroundColor(defaultBackgroundColor);
						if (!isCanceled) {
							createFileList();
							mTableView.reloadData();
						}
					}
				});
				// Any modal already shown is dismissed first, so the file dialog is presented on
				// its own.
				dissmissPresentedModal();
				presentModalViewController(mFileOpeDialog, true);
			}

		}
		
	};

	/**
	 * The table view delegate.
	 */
	private final TableViewDelegate mTableViewDelegate = new TableViewDelegate() {

		@Override
		public float tableViewHeightForRowInSection(TableView tableView, int row, int section) {
			// Fixed at 50 to match the 50-unit labels, button and separator built in each cell.
			return 50.0F;
		}

		@Override
		public void tableViewDidClickRowAtIndexPathWithEvent(TableView tableView, IndexPath indexPath, Event event) {
			// Ignores clicks while a file dialog is set or the page is disappearing, which keeps
			// one press from both opening the dialog and navigating.
			if (mFileOpeDialog != null || isViewDisappear()) {
				return;
			}
			dismiss();
			if(mSettingBasePage!=null)
				mSettingBasePage.dismissModalViewController(true);
			// Only the file name, not the full path, is handed to the playback screen.
			PlayBackViewController vc = new PlayBackViewController(files.get(indexPath.row()).getName());
			mNaviCon.pushViewController(vc, true);
		}

	};

	/**
	 * The list width.
	 */
	int mListWidth;

	/**
	 * Instantiates a new playback dialog.
	 *
	 * @param basePage the base page
	 * @param naviCon the navi con
	 */
	public PlaybackDialog(ViewController basePage, NavigationController naviCon) {
		super(basePage);
		mNaviCon = naviCon;
	}
	
	@Override
	protected void viewDidLoad() {
		super.viewDidLoad();
		// The list is loaded once here and rebuilt afterwards only by a finished file operation or
		// the Android import.
		createFileList();
	}

	/**
	 * Creates the file list.
	 */
	private void createFileList() {
		File dir = new File(new File(Application.getSharedApplication().getApplicationDataDirectory()), "echo");
		// listFiles returns null when the folder is missing or not a directory, which leaves an
		// empty list; otherwise files becomes a fixed-size list view over the sorted array.
		File[] fileArray = dir.listFiles();
		Date date = new Date();
		if (fileArray != null) {

			Arrays.sort(fileArray, FileUtil.getLastModifyFileComparator());
			for (int i = 0; i < fileArray.length; i++) {
				File file = fileArray[i];
				date.setTime(file.lastModified());
			}
			files = Arrays.asList(fileArray);
		} else {
			files = new ArrayList<File>();
		}
	}

	@Override
	protected void viewWillAppear(boolean animated) {
		super.viewWillAppear(animated);
		
		// The whole view is rebuilt on every appearance, so a fresh header, table and title button
		// replace the previous ones.
		getView().removeAllSubviews();

        getView().setBackgroundColor(UIConstants.COLOR_DIALOG_BACKGROUND);
		
		Rect headerPanelRect = Rect.create(0, 0, getView().getSize().width(), HEADER_AREA_HEIGHT);
		CommonHeaderPanelView headerPanelView = new CommonHeaderPanelView(headerPanelRect); 
		headerPanelView.setAutoresizingMask(2);
		getView().addSubview(headerPanelView);
		
		// List width is the view width minus 20 on each side, e.g. 400 becomes 360; cells created
		// later read this value.
		this.mListWidth = (int) getView().getSize().width() - (int) AREA_MARGIN * 2;
		
		headerPanelView.setBackButton(mBackButtonClickListener);
		
		headerPanelView.setTitle(ResourceManager.STRING.SETTING_ITEM_PLAYBACK.getString());
		
		// The table starts below the 60-unit header and fills the rest of the view's height.
		Rect basicListRect = Rect.create(AREA_MARGIN, HEADER_AREA_HEIGHT, mListWidth, getView().getFrame().height() - HEADER_AREA_HEIGHT );
		
		mTableView = new TableView(basicListRect);
		mTableView.setDataSource(mDataSource);
		mTableView.setStretchEnabled(true);
		mTableView.setClipsToBounds(true);
		mTableView.setAutoresizingMask(18);
		mTableView.setDelegate(mTableViewDelegate);
		getView().addSubview(mTableView);

		if (Device.currentDevice().getSystemType() == SystemType.ANDROID) {
			Label title = headerPanelView.getTitleLabelView();
			// Tapping the title 20 times imports .dat files from the download directory
			Button button = new Button(title.getBounds());
			button.addTarget(new ControlTarget() {
				private int count;

				@Override
				public void action(Control sender, ControlEvent event, Event cause) {
					// The counter is never reset, so the import runs only on exactly the 20th tap;
					// a new button, and so a new count, is made on each appearance.
					count++;
					if (count == 20) {
						loadFromExternal();
						createFileList();
						mTableView.reloadData();
					}
				}

				private void loadFromExternal() {
					File dir = new File(new File(Application.getSharedApplication().getApplicationDataDirectory()), "echo");
					// The destination folder is created first because it may not exist yet.
					dir.mkdirs();

					File downloadDir = null;
					try {
						// Any failure to find the download directory is treated the same as having
						// none, and the import stops.
						downloadDir = FileManager.getExternalStoragePublicDirectory("DIRECTORY_DOWNLOADS");
					} catch (Exception e) {
						//Download directory might not be existing.
					}
					if (downloadDir == null) {
						return;
					}
					File[] files = downloadDir.listFiles(FileUtil.getFileExtensionFilter(".dat"));
					if (files == null) {
						return;
					}
					for (File file : files) {
						File destFile = new File(dir, file.getName());
						// A file whose name already exists in the destination is skipped and never
						// overwritten.
						if (!destFile.exists()) {
							FileChannel src = null;
							FileChannel dst = null;
							try {
								src = new FileInputStream(file).getChannel();
								dst = new FileOutputStream(destFile).getChannel();

								src.transferTo(0L, src.size(), dst);
							} catch (IOException e) {
								e.printStackTrace();
								// A failed copy deletes the partly written file so it does not
								// show up in the list.
								destFile.delete();
							} finally {
								// Each channel is closed in its own try block, so a failure
								// closing one still lets the other close.
								if (src != null) {
									try {
										src.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (dst != null) {
									try {
										dst.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}, ControlEvent.POINTER_UP_INSIDE);
			title.addSubview(button);
		}
	}
}
