/*
 * Supplies the echo records that fish-finder screens draw, from one of two sources: live echo
 * commands received over UDP through RemoteConnection (FISH_FINDER and RECORD modes), or a
 * recorded file replayed through FileManager (DEMO and PLAY modes). Each source fills its own
 * bounded history list, computes each new record's depth from the two records before it, and
 * passes the record to every registered EchoMessageReceiveCallback. Replay runs as a chain:
 * FileManager reads one record, the read delegate schedules LocalSendEchoTask on the executor with
 * the recorded time gap, and the task plays the record and then asks for the next read. pause()
 * and resume() hold this chain before the next record is added.
 */
package jp.co.fendavex.tankenmarusmart.view.manager;

import appfront.executor.Executor;
import appfront.ui.Screen;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.fendavex.tankenmarusmart.command.data.EchoNotifyCommand;
import jp.co.fendavex.tankenmarusmart.command.manager.CommandReceiveListenerBase;
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection;
import jp.co.fendavex.tankenmarusmart.util.LOG;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController.MODE;
import jp.co.fendavex.tankenmarusmart.view.util.ShiftUtil;

public class DataManager {
	private static DataManager sInstance;
	private float mScrollSpeed;
	private boolean mLocal;
	private boolean mConnected;
	private double mNextTime;
	private double mLocalLastTime;
	private long mLastCommandReciveTime;
	/**
	 * Starts true, so isFinishLocalFile() reports finished until a replay begins in
	 * loadEchoInfoLocal, and turns true again at end of file, including on each lap of a repeating
	 * demo.
	 */
	private boolean mIsFinished = true;
	private boolean mIsPause;
	/**
	 * Lock and wait/notify monitor for mIsPause, shared by pause(), resume() and
	 * LocalSendEchoTask.
	 */
	private final Object mPauseObject = new Object();
	/**
	 * Registered with mConnection only between connect and disconnect in a live mode, and it also
	 * drops commands while a local replay is active.
	 */
	private final CommandReceiveListenerBase mCommandListener = new CommandReceiveListenerBase() {
		@Override
		public void onReceiveEchoNotifyCommand(EchoNotifyCommand echo) {
			if (!mLocal) {
				// product type 4 is ignored while connected via FF link
				if (mConnection.getConnectStatus() != RemoteConnection.ConnectStatus.FF_LINK_CONNECT
						|| echo.getProductType() != 4) {
					// Trims before adding, so the list levels off at mHistorySize + 1 entries:
					// with mHistorySize 640 and 641 entries, one is removed and one added, leaving
					// 641.
					if (mHistorySize < mEchoInfoList.size()) {
						mEchoInfoList.remove(0);
					}

					ScreenEchoMessageInfo info = new ScreenEchoMessageInfo(System.currentTimeMillis(), mScrollSpeed,
							echo);
					mEchoInfoList.add(info);

					// The depth calculation gets the previous and the one-before-previous records,
					// and gets null for those not yet received (the first two records).
					ScreenEchoMessageInfo lastInfo = null;
					if (mEchoInfoList.size() - 2 >= 0) {
						lastInfo = mEchoInfoList.get(mEchoInfoList.size() - 2);
					}

					ScreenEchoMessageInfo llInfo = null;
					if (mEchoInfoList.size() - 3 >= 0) {
						llInfo = mEchoInfoList.get(mEchoInfoList.size() - 3);
					}

					info.setCalcDepth(lastInfo, llInfo);

					// CALL CALLBACK
					for (EchoMessageReceiveCallback target : mEchoMessageReceiveCallback) {
						target.onReceive(info);
					}
				}
			}
		}
	};

	/**
	 * Only one delegate and one task exist, so replay holds at most one record waiting to play.
	 */
	private final LocalEchoInfoReadDelegate mEchoInfoReadDelegate = new LocalEchoInfoReadDelegate();
	private final LocalSendEchoTask mLocalSendEchoTask = new LocalSendEchoTask();

	private final List<ScreenEchoMessageInfo> mEchoInfoList = Collections
			.synchronizedList(new ArrayList<ScreenEchoMessageInfo>());
	private final List<ScreenEchoMessageInfo> mEchoInfoListLocal = Collections
			.synchronizedList(new ArrayList<ScreenEchoMessageInfo>());

	/**
	 * Copy-on-write lets a callback add or remove callbacks while the loops here iterate over the
	 * list.
	 */
	private final List<EchoMessageReceiveCallback> mEchoMessageReceiveCallback = new CopyOnWriteArrayList<EchoMessageReceiveCallback>();
	private final RemoteConnection mConnection = new RemoteConnection();

	/**
	 * Twice the application frame width, read once when the singleton is built: a width of 320
	 * keeps about 640 records.
	 */
	private int mHistorySize = (int) Screen.getMainScreen().getApplicationFrame().width() * 2;

	/**
	 * Executes the replay task at once or after a delay given in seconds, and cancels it on
	 * disconnect or reload.
	 */
	private final Executor mExecutor = Executor.newThreadExecutor(getClass().getName() + System.currentTimeMillis());

	private DataManager() {
	}

	public static DataManager getInstance() {
		if (sInstance == null) {
			sInstance = new DataManager();
		}
		return sInstance;
	}

	// ----------------------------------------
	// データ取得 / 件数
	// ----------------------------------------
	public void connect(MODE mode, URI file) {
		LOG.i("connect : " + mode);
		// 保存プリファレンスの読み込み
		setPreferences();

		// The flags make connect idempotent per source, so calling it twice does not register the
		// listener twice or restart UDP reception.
		if (mode == MODE.FISH_FINDER || mode == MODE.RECORD) {
			if (!mConnected) {
				// 接続
				mConnected = true;
				mConnection.addCommandListener(mCommandListener);
				mConnection.startUdpReceive();
			}
		} else if (mode == MODE.DEMO || mode == MODE.PLAY) {
			if (!mLocal) {
				// 読み込み
				mLocal = true;
				loadEchoInfoLocal(mode, file);
			}
		}
	}

	public void disconnect(MODE mode) {
		disconnect(mode, null);
	}

	/**
	 * The callback runs only when a DEMO or PLAY replay was active and has been stopped; in live
	 * modes and for an idle replay it is never called.
	 */
	public void disconnect(MODE mode, Runnable callback) {
		LOG.i("disconnect : " + mode);
		if (mode == MODE.FISH_FINDER || mode == MODE.RECORD) {
			if (mConnected) {
				// 切断
				mConnected = false;
				mConnection.stopUdpReceive();
				mConnection.removeCommandListener(mCommandListener);
			}
		} else if (mode == MODE.DEMO || mode == MODE.PLAY) {
			if (mLocal) {
				// 読み込み停止
				mLocal = false;
				// Cancels a record that is scheduled or waiting on pause; once mLocal is false, a
				// task already running skips its work and does not read the next record.
				mExecutor.cancelExecution(mLocalSendEchoTask, true);
				if (callback != null) {
					callback.run();
				}
			}
		}
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isLocal() {
		return mLocal;
	}

	public RemoteConnection getConnection() {
		return mConnection;
	}

	public String getAuthSSID() {
		return mConnection != null ? mConnection.getConnectedSSID() : null;
	}

	/**
	 * A callback already present is not added again, so each one is notified once per record.
	 */
	public void addEchoMessageReceiveCallback(EchoMessageReceiveCallback obj) {
		if (!mEchoMessageReceiveCallback.contains(obj)) {
			mEchoMessageReceiveCallback.add(obj);
		}
	}

	public void removeEchoMessageReceiveCallback(EchoMessageReceiveCallback obj) {
		if (mEchoMessageReceiveCallback.contains(obj)) {
			mEchoMessageReceiveCallback.remove(obj);
		}
	}

	/**
	 * Returns the shared synchronized list itself, not a copy, so callers that iterate it must
	 * synchronize on it; returns null for a mode outside the four handled here.
	 */
	public List<ScreenEchoMessageInfo> getAllEchoMessage(MODE mode) {
		List<ScreenEchoMessageInfo> list = null;

		if (mode == MODE.FISH_FINDER || mode == MODE.RECORD) {
			// 全リスト
			list = mEchoInfoList;
		} else if (mode == MODE.DEMO || mode == MODE.PLAY) {
			// 全リスト
			list = mEchoInfoListLocal;
		}
		return list;
	}

	/**
	 * Copies the newest num records, oldest first: with 5 records and num 3, i runs 4, 3, 2 and
	 * inserting each at index 0 gives records 2, 3, 4. An empty list, or num of zero or less,
	 * gives an empty list.
	 */
	public List<ScreenEchoMessageInfo> getEchoMessage(MODE mode, int num) {
		List<ScreenEchoMessageInfo> list = null;

		if (mode == MODE.FISH_FINDER || mode == MODE.RECORD) {
			list = new ArrayList<ScreenEchoMessageInfo>();
			// Holding the list's own lock keeps size and get consistent while the receive thread
			// adds and removes entries.
			synchronized (mEchoInfoList) {
				for (int i = mEchoInfoList.size() - 1; i >= Math.max(mEchoInfoList.size() - num, 0); i--) {
					list.add(0, mEchoInfoList.get(i));
				}
			}
		} else if (mode == MODE.DEMO || mode == MODE.PLAY) {
			list = new ArrayList<ScreenEchoMessageInfo>();
			synchronized (mEchoInfoListLocal) {
				for (int i = mEchoInfoListLocal.size() - 1; i >= Math.max(mEchoInfoListLocal.size() - num, 0); i--) {
					list.add(0, mEchoInfoListLocal.get(i));
				}
			}
		}
		return list;
	}

	/**
	 * Returns the newest record, or null when the list is empty or the mode is not handled.
	 */
	public ScreenEchoMessageInfo getNewEchoMessage(MODE mode) {
		ScreenEchoMessageInfo info = null;

		if (mode == MODE.FISH_FINDER || mode == MODE.RECORD) {
			synchronized (mEchoInfoList) {
				if (mEchoInfoList.size() - 1 >= 0) {
					info = mEchoInfoList.get(mEchoInfoList.size() - 1);
				}
			}
		} else if (mode == MODE.DEMO || mode == MODE.PLAY) {
			synchronized (mEchoInfoListLocal) {
				if (mEchoInfoListLocal.size() - 1 >= 0) {
					info = mEchoInfoListLocal.get(mEchoInfoListLocal.size() - 1);
				}
			}
		}
		return info;
	}

	public boolean isFinishLocalFile() {
		return mIsFinished;
	}

	// ----------------------------------------
	// プリファレンス読み込み
	// ----------------------------------------
	public void setPreferences() {
		PreferencesManager mngr = PreferencesManager.getInstance();
		mScrollSpeed = mngr.getScrollSpeed();
	}

	// ----------------------------------------
	// クリア
	// ----------------------------------------
	public void clear(MODE mode) {
		if (mode == MODE.FISH_FINDER || mode == MODE.RECORD) {
			mEchoInfoList.clear();
		} else if (mode == MODE.DEMO || mode == MODE.PLAY) {
			// 再生済みリスト
			mEchoInfoListLocal.clear();
		}
	}

	/**
	 * Takes effect at the next record the task plays; a record whose callbacks are already running
	 * finishes first.
	 */
	public void pause() {
		synchronized (mPauseObject) {
			mIsPause = true;
		}
	}

	public void resume() {
		synchronized (mPauseObject) {
			mIsPause = false;
			mPauseObject.notifyAll();
		}
	}

	public boolean isPaused() {
		return mIsPause;
	}

	/**
	 * Requires mLocal to be set first, as connect does; the mode is stored before cancelling so
	 * the next task run uses it for the shift check.
	 */
	private void loadEchoInfoLocal(MODE mode, URI file) {
		mLocalSendEchoTask.setMode(mode);
		mExecutor.cancelExecution(mLocalSendEchoTask, true);
		if (mLocal) {
			FileManager.getInstance().openReadFile(file);
			mEchoInfoListLocal.clear();

			mIsFinished = false;
			// Zero marks the next record as the first, so it plays at once and sets the timing
			// base.
			mLocalLastTime = 0;
			// set repeat
			boolean repeat = mode == MODE.DEMO ? true : false;
			mEchoInfoReadDelegate.setRepeat(repeat);
			FileManager.getInstance().readRecordEchoInfo(mEchoInfoReadDelegate);
		}
	}

	// ----------------------------------------
	// CLASS
	// ----------------------------------------
	public interface EchoMessageReceiveCallback {
		void onReceive(ScreenEchoMessageInfo echo);

		void onFinished();
	}

	private class LocalEchoInfoReadDelegate implements FileManager.EchoInfoReadDelegate {
		private boolean repeat;

		private void setRepeat(boolean repeat) {
			this.repeat = repeat;
		}

		@Override
		public void onRead(ScreenEchoMessageInfo echo) {
			if (mLocal) {
				mLocalSendEchoTask.setScreenEchoMessageInfo(echo);
				// The first record runs at once. Later records run after mNextTime seconds, the
				// gap from the record played before.
				if (mLocalLastTime == 0) {
					mLocalLastTime = echo.getTime();
					mExecutor.execute(mLocalSendEchoTask);
				} else {
					// The gap is in seconds: a record stamped 5250 ms after one played at 5000 ms
					// runs 0.25 s later, and a negative gap is clamped so the record plays at
					// once.
					mNextTime = Math.max((echo.getTime() - mLocalLastTime) / 1000.0, 0.0);
					mExecutor.execute(mLocalSendEchoTask, mNextTime);
				}
			}
		}

		@Override
		public void onError(Throwable e) {
			if (!mLocal) {
			}
		}

		@Override
		public void onFinish() {
			mIsFinished = true;
			if (mLocal) {
				if (repeat) {
					FileManager.getInstance().reOpenReadFile();
					FileManager.getInstance().readRecordEchoInfo(this);
				} else {
					for (EchoMessageReceiveCallback target : mEchoMessageReceiveCallback) {
						target.onFinished();
					}
				}
			}
		}
	}

	private class LocalSendEchoTask implements Runnable {
		private ScreenEchoMessageInfo info;
		private MODE mode = MODE.DEMO;

		private void setMode(MODE mode) {
			this.mode = mode;
		}

		private void setScreenEchoMessageInfo(ScreenEchoMessageInfo ffInfo) {
			info = ffInfo;
		}

		@Override
		public void run() {
			// Skips all work if the replay stopped after this run was scheduled, which also ends
			// the read chain.
			if (mLocal) {
				// wait(pause)
				synchronized (mPauseObject) {
					// Waits in a loop so a wakeup without resume() goes back to waiting.
					// An interrupt from cancelling ends the task without playing the record.
					while (mIsPause) {
						try {
							mPauseObject.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (mHistorySize < mEchoInfoListLocal.size()) {
					mEchoInfoListLocal.remove(0);
				}
				mEchoInfoListLocal.add(info);

				ScreenEchoMessageInfo lastInfo = null;
				if (mEchoInfoListLocal.size() - 2 >= 0) {
					lastInfo = mEchoInfoListLocal.get(mEchoInfoListLocal.size() - 2);
				}

				ScreenEchoMessageInfo llInfo = null;
				if (mEchoInfoListLocal.size() - 3 >= 0) {
					llInfo = mEchoInfoListLocal.get(mEchoInfoListLocal.size() - 3);
				}

				info.setCalcDepth(lastInfo, llInfo);

				// Only records of product type 1 go through the shift check for the current mode.
				if (info.getEcho().getProductType() == 1) {
					ShiftUtil.getInstance().checkShift(mode, info);
				}

				// CALL CALLBACK
				for (EchoMessageReceiveCallback target : mEchoMessageReceiveCallback) {
					target.onReceive(info);
				}

				// NEXT
				mLocalLastTime = info.getTime();
				info = null;
				// Reading the next record only after this one has played keeps records in file
				// order and one at a time.
				FileManager.getInstance().readRecordEchoInfo(mEchoInfoReadDelegate);
			}
		}
	}
}
