/*
 * Sends UI tasks to the appfront UI executor, worker tasks to a thread pool, and background tasks
 * to a single-thread scheduler. Times come from the wall clock in milliseconds.
 */
package jp.co.fendavex.tankenmarusmart.util;

import appfront.executor.Executor;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * {@link PlatformExecutor}の実装クラスです。
 *
 */
public class PlatformExecutorImpl extends PlatformExecutor {

	
	/**
	 * The hand-off queue holds nothing, so each task goes straight to an idle thread or a new one,
	 * up to 30. With all 30 busy, execute rejects the task and throws. Threads above the first
	 * five are released after sitting idle for 60 seconds.
	 */
	private  ThreadPoolExecutor threadPool = new ThreadPoolExecutor(5 /* バッファスレッド数 */,
            															30 /* 最大スレッド数 */,
            															60 /* 設定時間が経過したらスレッドを開放する */,
            															TimeUnit.SECONDS/* その時間の単位 */,
            															new SynchronousQueue<Runnable>()/* スレッドで実行する処理を格納するキュー */);
	/**
	 * Runs one task at a time, in submission order.
	 */
	private  ScheduledExecutorService bgExecuter = Executors.newSingleThreadScheduledExecutor();
	
	@Override
	public boolean executeUiTask(Runnable task) {
		
		Executor uiExecutor = Executor.uiExecutor();
		
		boolean ret = false;
		
		// With no UI executor, the task is dropped and false is returned.
		if (uiExecutor == null) {
			LOG.w("Executor is null.");
			ret = false;
		}
		else {
			// On the UI thread the task runs at once, and its exceptions are logged and swallowed.
			// Otherwise it is queued, and true is returned either way.
			if (uiExecutor.getThread() == Thread.currentThread()) 
			{
				// UIスレッド上であればその場で実行します
				try {
					task.run();
				} catch (Exception e) {
					LOG.w("exception",e);
					//例外は握りつぶす
				}
			}
			else
			{
				uiExecutor.execute(task);
			}
			ret = true;
		}
		
		return ret;
	}

	@Override
	public void executeWorkerTask(Runnable task) {
		threadPool.execute(task);	
	}

	@Override
	public boolean scheduleUiTask(Runnable task, double delay) {
		
		Executor uiExecutor = Executor.uiExecutor();
		
		boolean ret = false;
		
		if (uiExecutor == null) {
			LOG.w("Executor is null.");
			ret = false;
		}
		else {
			// The delay is passed through unchanged, in the seconds that the base class documents.
			uiExecutor.execute(task, delay);
			ret = true;
		}
		
		return ret;
	}

	@Override
	public boolean unscheduleUiTask(Runnable task) {
		boolean ret = false;
		
		Executor uiExecutor = Executor.uiExecutor();
		
		if (uiExecutor == null) {
			LOG.w("Executor is null.");
			ret = false;
		}
		else {
			// A pending task is matched by its Runnable instance, so callers must pass the same
			// object they scheduled.
			uiExecutor.cancelExecution(task, false);
			ret = true;
		}
		return ret;
	}

	@Override
	public void executeBackgroundTask(Runnable command) {
		bgExecuter.execute(command);
	}

	@Override
	public ScheduledFuture<?> scheduleBackgroundTask(Runnable command, long timeSec) {
		return bgExecuter.schedule(command, timeSec, TimeUnit.SECONDS);
	}

	@Override
	public long getCurrentTime() {
		// Milliseconds since the epoch, from the system clock.
		return Calendar.getInstance().getTimeInMillis();
	}
}
