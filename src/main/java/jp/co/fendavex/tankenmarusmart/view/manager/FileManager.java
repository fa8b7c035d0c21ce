/*
 * Writes echo records to a file in the application data directory, reads them back one at a time
 * for replay, and saves screen snapshots as JPEG images. A record on disk is a 4-byte length
 * written by DataOutputStream followed by that many body bytes; createEchoInfo, insertEchoInfo and
 * finishEchoInfo must be called in that order. Reading keeps a byte offset and uses two ranged
 * resource requests per record, one for the length and one for the body, and reports each record,
 * the end of the file or an error through an EchoInfoReadDelegate. Snapshots go to the DCIM folder
 * on Android and to the saved photos album elsewhere.
 */
package jp.co.fendavex.tankenmarusmart.view.manager;

import appfront.application.Application;
import appfront.application.ApplicationMain;
import appfront.device.Device;
import appfront.device.SystemType;
import appfront.executor.Done;
import appfront.executor.Future;
import appfront.executor.Then;
import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.io.ResourceRequest;
import appfront.io.ResourceResponse;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fendavex.tankenmarusmart.TankenmaruDelegate;
import jp.co.fendavex.tankenmarusmart.manager.NativeManagerImpl;
import jp.co.fendavex.tankenmarusmart.util.LOG;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;

public class FileManager {
	private static FileManager sInstance;

	private DataOutputStream mDos;
	private File mFile;
	private FileOutputStream mFos;

	private URI mReadFilePath;
	/**
	 * Byte offset of the next record's length field in the file being read, reset to 0 by
	 * openReadFile.
	 */
	private int mReadIndex;

	/**
	 * Shared file-name timestamp format, always rendered in the Asia/Tokyo time zone whatever the
	 * device zone.
	 */
	public final static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPANESE);
	static {
		final TimeZone timezone = TimeZone.getTimeZone("Asia/Tokyo");
		FORMAT.setTimeZone(timezone);
	}

	public interface SnapshotSaveDelegate {
		void onFinish(boolean success);
	}

	public interface EchoInfoSaveDelegate {
		void finished(Exception e);
	}

	public interface EchoInfoReadDelegate {
		void onRead(ScreenEchoMessageInfo echo);

		void onError(Throwable e);

		void onFinish();
	}

	public static FileManager getInstance() {
		if (sInstance == null) {
			sInstance = new FileManager();
		}
		return sInstance;
	}

	private FileManager() {
		super();
	}

	/**
	 * Throws if a recording is already open; the file stays named with a .port suffix until
	 * finishEchoInfo renames it.
	 */
	public void createEchoInfo(long time) throws IOException {
		if (mDos != null || mFos != null) {
			throw new IOException("file already open error ...");
		}

		final File dir = new File(Application.getSharedApplication().getApplicationDataDirectory());
		long now = time;
		Date date;

		// Steps the timestamp one second at a time until no finished .dat file of that name
		// exists, so a second recording started within the same second gets the next second's
		// name.
		do {
			date = new Date(now);
			mFile = new File(dir, "echo" + File.separatorChar + FORMAT.format(date) + ".dat");
			now += 1000; // 1000msec increment
		} while (mFile.exists());

		mFile = new File(dir, "echo" + File.separatorChar + FORMAT.format(date) + ".dat.port");
		mFile.getParentFile().mkdirs();

		mFos = new FileOutputStream(mFile);
		mDos = new DataOutputStream(mFos);
	}

	public void insertEchoInfo(ScreenEchoMessageInfo ffInfo) throws IOException {
		if (mDos == null) {
			throw new IOException("file output error ...");
		}

		byte[] body = ffInfo.toByteArray();
		mDos.writeInt(body.length);
		mDos.write(body);
		// Flushing after each record writes it to the file at once instead of leaving it in the
		// stream's buffer.
		mDos.flush();
	}

	public void openReadFile(URI path) {
		mReadFilePath = path;
		mReadIndex = 0;
	}

	public void reOpenReadFile() {
		openReadFile(mReadFilePath);
	}

	/**
	 * Requires openReadFile first; the header and body requests run one after the other, and the
	 * delegate gets exactly one of onRead, onFinish or onError for each call.
	 */
	public void readRecordEchoInfo(final EchoInfoReadDelegate delegate) {
		final ResourceRequest request = new ResourceRequest(mReadFilePath);
		// Range ends are inclusive, so offset 0 requests bytes 0 to 3, the four bytes of the
		// length.
		request.header("range", "bytes=" + mReadIndex + "-" + (mReadIndex + 3));
		final ResourceResponse<ByteBuffer> response = request.executeAsBuffer();

		response.then(new Then<ByteBuffer, Void>() {
			@Override
			public Future<Void> didSuccess(ByteBuffer result) {
				// Moves the offset past the header, asks for the body, then moves it past the
				// body: a 100-byte record at 0 reads its body from bytes 4 to 103 and leaves
				// mReadIndex at 104.
				mReadIndex += result.array().length;
				int len = result.getInt();
				readRecordEchoInfoBody(delegate, mReadIndex, len);
				mReadIndex += len;
				return Future.valueOf(null);
			}

			@Override
			public Future<Void> didFail(Throwable e) {
				// An IOException from the header request is taken as the end of the file, not as
				// an error.
				if (e instanceof IOException) {
					delegate.onFinish();
				} else {
					delegate.onError(e);
				}
				return Future.valueOf(null);
			}
		}).done(new Done<Void>() {
			@Override
			public void didSuccess(Void result) {
			}

			@Override
			public void didFail(Throwable e) {
				delegate.onError(e);
			}
		});
	}

	/**
	 * Closes the writer streams, drops the .port suffix so the recording becomes visible under its
	 * .dat name, and reports null, or the IOException if closing fails.
	 */
	public void finishEchoInfo(EchoInfoSaveDelegate delegate) {
		try {
			if (mDos != null) {
				mDos.close();
				mDos = null;
			}
			if (mFos != null) {
				mFos.close();
				mFos = null;
			}
			if (mFile != null) {
				String name = mFile.getName();
				if (name != null && name.endsWith(".port")) {
					final String POSTFIX = ".port";
					int pos = name.lastIndexOf(POSTFIX);
					String to = name.substring(0, pos);
					File dir = mFile.getParentFile();
					File toFile = new File(dir, to);
					mFile.renameTo(toFile);
					LOG.d("save echo data:" + toFile);
				}
			}
			if (delegate != null) {
				delegate.finished(null);
			}
		} catch (IOException e) {
			LOG.w("file close error ...", e);
			if (delegate != null) {
				delegate.finished(e);
			}
		}
	}

	/**
	 * android ようのリフレクション
	 */
	public static File getExternalStoragePublicDirectory(String type) throws Exception {
		Class<?> clazz = Class.forName("android.os.Environment");

		Method method = clazz.getMethod("getExternalStoragePublicDirectory", new Class[] { String.class });
		Field field = clazz.getField(type);

		File path = (File) method.invoke(null, new Object[] { (String) field.get(null) });
		return path;
	}

	public void createSnapshotFile(Image image, long time, final SnapshotSaveDelegate ssDelegate) {
		Context2D context = image.getContext2D();

		if (Device.currentDevice().getSystemType() == SystemType.ANDROID) {
			Future<ByteBuffer> future = image.getContext2D().toJPEGRepresentation(1f);
			future.done(new Done<ByteBuffer>() {
				@Override
				public void didSuccess(final ByteBuffer buffer) {
					Application application = Application.getSharedApplication();
					TankenmaruDelegate delegate = (TankenmaruDelegate) application.getDelegate();
					ApplicationMain context = delegate.getApplicationMain();
					final NativeManagerImpl nativeManager = new NativeManagerImpl(context);

					String root = null;

					try {
						root = getExternalStoragePublicDirectory("DIRECTORY_DCIM").getAbsolutePath();
					} catch (Exception e) {
						/* do nothing */
					}

					// Used when the reflective lookup failed: falls back to the DCIM folder on the
					// path from the native manager.
					if (root == null) {
						root = nativeManager.getSDCardPath() + File.separator + "DCIM";
					}

					long now = time;
					Date date;
					File file;

					// Picks the first unused name, stepping one second at a time, so snapshots
					// taken in the same second do not overwrite each other.
					do {
						date = new Date(now);
						file = new File(root + File.separatorChar + "TankenmaruSMART" + File.separatorChar
								+ FORMAT.format(date) + ".jpg");
						now += 1000; // 1000msec increment
					} while (file.exists());

					final URI uri = URI.create(file.getAbsolutePath());
					new ResourceRequest(uri).method("PUT").upload(buffer).executeAsBuffer()
							.done(new Done<ByteBuffer>() {
						@Override
						public void didSuccess(ByteBuffer result) {
							LOG.d("create snapshot : " + uri);
							String path[] = new String[] { uri.getPath() };
							String[] mime = new String[] { "image/jpeg" };
							// Asks the native side to scan the new JPEG, then reports success.
							nativeManager.callMediaScan(path, mime);
							ssDelegate.onFinish(true);
						}

						@Override
						public void didFail(Throwable e) {
							LOG.e("create snapshot error ...", e);
							ssDelegate.onFinish(false);
						}
					});
				}

				@Override
				public void didFail(Throwable e) {
					ssDelegate.onFinish(false);
				}
			});
		} else {
			// Off Android the image is written straight to the saved photos album, and only
			// success or failure is reported.
			context.writeJPEGRepresentationToSavedPhotosAlbum(1f).done(new Done<URI>() {
				@Override
				public void didSuccess(URI result) {
					ssDelegate.onFinish(true);
				}

				@Override
				public void didFail(Throwable e) {
					LOG.e("create snapshot error ...", e);
					ssDelegate.onFinish(false);
				}
			});
		}
	}

	private void readRecordEchoInfoBody(final EchoInfoReadDelegate delegate, int index, int len) {
		final ResourceRequest request = new ResourceRequest(mReadFilePath);
		// Requests the len bytes that follow the header: index 4 with len 100 asks for bytes 4 to
		// 103.
		request.header("range", "bytes=" + index + "-" + (len - 1 + index));
		final ResourceResponse<ByteBuffer> response = request.executeAsBuffer();

		response.then(new Then<ByteBuffer, Void>() {
			@Override
			public Future<Void> didSuccess(ByteBuffer result) {
				ScreenEchoMessageInfo echo = new ScreenEchoMessageInfo(result.array());
				delegate.onRead(echo);
				return Future.valueOf(null);
			}

			@Override
			public Future<Void> didFail(Throwable e) {
				// Here only an EOFException ends the read; any other failure goes to onError.
				if (e instanceof EOFException) {
					delegate.onFinish();
				} else {
					delegate.onError(e);
				}
				return Future.valueOf(null);
			}
		}).done(new Done<Void>() {
			@Override
			public void didSuccess(Void result) {
			}

			@Override
			public void didFail(Throwable e) {
				delegate.onError(e);
			}
		});
	}
}
