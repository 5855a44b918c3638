/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it merges the
 * throwable's stack trace into a JSON array of crash records kept in a private app file, then
 * starts an UploadThread to send them. Records with an identical stack trace are merged by raising
 * a counter and moving the record to the end. Every report build and send, from handleCommand or
 * the upload thread, is bracketed by tryAcquireLock and releaseLock, so only one sender works at a
 * time.
 */
package cn.jiguang.applist.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.cache.ReportCache;
import cn.jiguang.core.prefs.DeviceInfo;
import cn.jiguang.core.prefs.SignatureUtils;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringUtils;
import cn.jiguang.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Created eagerly in the static block, so getInstance returns it once the class is loaded.
	 */
	private static CrashHandler instance;
	private static final String[] strings;
	Context context;
	/**
	 * Starts from the persisted crash-log setting; enable and disable keep this field and the
	 * persisted flag in step, and uncaughtException checks it.
	 */
	public boolean enabled = true;
	/**
	 * Set by tryAcquireLock; closing its channel in releaseLock also releases the file lock.
	 */
	private FileLock fileLock;
	/**
	 * Captured only on the first register call, so a repeated call cannot store this instance as
	 * the handler to delegate to.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	/**
	 * Needed alongside the file lock because FileChannel.tryLock throws
	 * OverlappingFileLockException, rather than returning null, when this process already holds an
	 * overlapping lock.
	 */
	private Lock mutex = new ReentrantLock();

	private CrashHandler() {
		super();
		this.enabled = DeviceInfo.isCrashLogEnabled();
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Returns the last piece of the control string plus throwable text that ends with either of
	 * two table strings; if none matches or splitting throws, the whole combined text is returned.
	 */
	private static String extractErrorLine(Throwable throwable,
			String controlString) {
		String text = controlString + throwable.toString();
		try {
			String parts[];
			parts = text.split("");
			if (parts.length > 1) {
				int index = parts.length - 1;
				while (true) {
					if (index < 0)
						break;
					if (!parts[index].endsWith(strings[16])
							&& !parts[index].endsWith(strings[15])) {
						--index;
						continue;
					}
					return parts[index];
				}
			}
		} catch (NullPointerException e) {
		} catch (PatternSyntaxException pse) {
		}
		return text;
	}

	/**
	 * The full printed stack trace is the key that identifies a record. On a JSONException or
	 * NameNotFoundException the array comes back without a new entry, though a matched record may
	 * already have been updated in place.
	 */
	private JSONArray appendCrashRecord(Context context, JSONArray records,
			Throwable t, String controlString) {
		StringWriter w = new StringWriter();
		PrintWriter pw = new PrintWriter(w);
		t.printStackTrace(pw);
		String stackTrace = w.toString();
		if (records == null) {
			records = new JSONArray();
		}
		long offset;
		int i;
		JSONObject record;
		// Look for an existing record with the same stack trace
		try {
			// Stored times add this offset so they follow server time rather than the device
			// clock.
			offset = SignatureUtils.getServerTimeOffset();
			record = null;
			i = 0;
			while (i < records.length()) {
				record = records.optJSONObject(i);
				if (record != null && stackTrace.equals(record.getString(strings[9]))) {
					record.put(strings[8], record.getInt(strings[8]) + 1);
					record.put(strings[13], System.currentTimeMillis() + offset);
					break;
				}
				record = null;
				++i;
			}
			// Move the updated record to the end of the list
			if (record != null) {
				// Removing and re-adding keeps the array ordered by latest occurrence: with [A, B,
				// C] and a repeat of A whose count was 1, the result is [B, C, A] with A's count
				// 2.
				records = removeRecord(records, i);
				records.put(record);
				return records;
			}
			record = new JSONObject();
			record.put(strings[13], offset + System.currentTimeMillis());
			record.put(strings[9], stackTrace);
			record.put(strings[14], extractErrorLine(t, controlString));
			record.put(strings[8], 1);
			if (this.context != null || context != null) {
				record.put(strings[10],
						DeviceUtils.getDeviceInfo(context));
			}

			if (this.context != null) {
				PackageInfo info = this.context.getPackageManager()
						.getPackageInfo(this.context.getPackageName(),
								PackageManager.GET_ACTIVITIES);
				if (info != null) {
					// A table string stands in when the package has no version name; the version
					// code is stored as a string.
					String versionName = info.versionName == null ? strings[7]
							: info.versionName;
					String versionCode = "" + info.versionCode;
					record.put(strings[12], versionName);
					record.put(strings[11], versionCode);
				}
			}
			records.put(record);
		} catch (JSONException JSONex) {
		} catch (PackageManager.NameNotFoundException NameNotFoundex) {
		}
		return records;
	}

	/**
	 * Builds a new array with every element except the one at index; an out-of-range index copies
	 * all, and null input returns null.
	 */
	private static JSONArray removeRecord(JSONArray records, int index) {
		JSONArray copy = null;
		if (records != null) {
			copy = new JSONArray();
			int i = 0;
			while (i < records.length()) {
				if (i != index) {
					try {
						copy.put(records.get(i));
					} catch (JSONException e) {
					}
				}
				++i;
			}
		}
		return copy;
	}

	/**
	 * Only the command equal to table entry 1 does work: with a context and reporting enabled, it
	 * sends the stored records as one report and deletes the crash file while holding the send
	 * lock. A busy lock, a null context or any other command only logs.
	 */
	public static void handleCommand(Context context, String command,
			String arg) {
		Logger.debug(strings[23], new StringBuilder()
				.append(strings[21]).append(command).append(strings[22])
				.append(arg).toString());
		CrashHandler handler;
		if (StringUtils.isEmpty(command))
			Logger.debug(strings[23], strings[19]);
		else if (command.equals(strings[1])) {
			handler = getInstance();
			if (context == null) {
				Logger.warn(strings[23], strings[20]);
			} else if (DeviceInfo.isReportEnabled()) {
				if (!handler.tryAcquireLock(context))
					Logger.debug(strings[23], strings[18]);
				else {
					JSONObject report = buildReport(context);
					if (report != null) {
						ReportCache.sendObject(context, report);
						deleteCrashFile(context);
					}
					handler.releaseLock();
				}
			}
		} else
			Logger.warn(strings[23], strings[17]);
	}

	/**
	 * Replaces the crash file with the whole array as text, since MODE_PRIVATE without append
	 * truncates; a null context writes nothing and I/O errors are ignored.
	 */
	private static void saveRecords(Context context, JSONArray records) {
		String event;
		boolean flag;
		FileOutputStream fos;
		event = records.toString();
		if (event != null) {
			flag = event.length() > 0;
			if (flag) {
				if (context != null) {
					try {
						fos = context.openFileOutput(strings[0],
								Context.MODE_PRIVATE);
						fos.write(event.getBytes());
						fos.flush();
						fos.close();
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Call only after a successful tryAcquireLock on the same thread; ReentrantLock.unlock throws
	 * IllegalMonitorStateException when the caller does not hold it.
	 */
	final void releaseLock() {
		if (fileLock != null) {
			try {
				fileLock.channel().close();
			} catch (IOException e) {
			}
		}
		mutex.unlock();
	}

	public static void deleteCrashFile(Context context) {
		if (context != null) {
			File crashFile = new File(context.getFilesDir(), strings[0]);
			if (crashFile.exists()) {
				crashFile.delete();
			}
		} else
			Logger.warn(strings[23], strings[24]);
	}

	/**
	 * Returns null when no crash file exists or it is empty. Otherwise it wraps the records with
	 * the uid, table entry 1, device info and any non-empty CustomInfo map. An exception stops
	 * filling and the partly built object is returned.
	 */
	public static JSONObject buildReport(Context context) {
		JSONArray records;
		JSONObject report;
		Map<String, String> customInfo;
		JSONObject customInfoJson;

		records = loadRecords(context);
		report = null;
		if (records != null) {
			report = new JSONObject();
			try {
				report.put(strings[5], records);
				report.put(strings[2],
						SignatureUtils.getUid());
				report.put(strings[3], strings[1]);
				report.put(strings[4],
						DeviceUtils.getDeviceInfo(context));
				customInfo = CustomInfo.collect(context);
				customInfoJson = new JSONObject(customInfo);
				if (customInfoJson.length() > 0) {
					report.put(strings[6], customInfoJson);
				}
			} catch (JSONException jSONException) {
			} catch (Exception exception) {
			}
		}
		return report;
	}

	private static JSONArray loadRecords(Context context) {

		JSONArray result = null;
		// A missing file gives null, not an empty array, which buildReport treats as nothing to
		// send.
		File f = new File(context.getFilesDir(), strings[0]);
		if (!f.exists()) {
			return result;
		}
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(strings[0]);
			byte[] buf = new byte[1024];
			StringBuffer sb = new StringBuffer();
			do {

				int numread = fis.read(buf);
				if (numread == -1) {
					break;
				}
				sb.append(new String(buf, 0, numread));
			} while (true);
			if (sb.toString().length() > 0) {
				result = new JSONArray(sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Takes the in-process mutex first, then an exclusive lock on a separate private lock file. It
	 * returns true only when both are held. Neither step blocks. On failure the mutex is released
	 * and the stream closed, so the caller must not call releaseLock.
	 */
	final boolean tryAcquireLock(Context context) {
		boolean acquired;
		acquired = false;
		if (context == null) {
			Logger.warn(strings[23], strings[26]);
		} else {
			if (!mutex.tryLock())
				return acquired;
			FileOutputStream lockStream = null;
			try {
				lockStream = context.openFileOutput(strings[25], Context.MODE_PRIVATE);
				fileLock = lockStream.getChannel().tryLock();
				if (fileLock != null)
					acquired = true;
			} catch (IOException ex) {
			}
			if (!acquired) {
				ReportCache.closeQuietly(lockStream);
				mutex.unlock();
			}
		}
		return acquired;
	}

	/**
	 * Stores the context used by later crashes and the upload thread before taking over as default
	 * handler.
	 */
	public final void register(Context context) {
		this.context = context;
		if (defaultHandler == null)
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Both enable and disable also replace the stored context.
	 */
	public final void enable(Context context) {
		this.context = context;
		if (!enabled) {
			enabled = true;
			DeviceInfo.setCrashLogEnabled(true);
		}
	}

	public final void disable(Context context) {
		this.context = context;
		if (enabled) {
			enabled = false;
			DeviceInfo.setCrashLogEnabled(false);
		}
	}

	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		if (enabled) {
			Logger.debug(strings[23], strings[28]);
			UploadThread uploader;
			Context context = this.context;
			JSONArray records = appendCrashRecord(context, loadRecords(context),
					e, "");
			// The old file is removed before the merged array, which already contains its records,
			// is written back.
			deleteCrashFile(this.context);
			saveRecords(this.context, records);
			uploader = new UploadThread(this);
			uploader.start();
			try {
				// A bounded wait keeps a slow send from holding the crashing thread; if the
				// process ends first, the file stays for a later handleCommand send.
				uploader.join(2000L);
			} catch (InterruptedException ie) {
			}
		} else {
			Logger.debug(strings[23], strings[27]);
		}
		if (defaultHandler != this) {
			defaultHandler.uncaughtException(t, e);
		}
		throw new RuntimeException(e);
	}

	// Each character is XOR-ed with a key that repeats every five characters
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 60;
				break;
			case 1:
				mask = 122;
				break;
			case 2:
				mask = 60;
				break;
			case 3:
				mask = 77;
				break;
			default:
				mask = 106;
				break;
			}
			chars[index] = (char) (mask ^ chars[index]);
			++index;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	static {
		// Decoded once at class load, before instance is created; entries are only ever read by
		// index.
		String as[] = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "" };
		for (int i = 0; i < as.length; i++) {
			as[i] = decode(as[i]);
		}
		strings = as;
		instance = new CrashHandler();
	}
}
