/*
 * Background thread, started on a crash, that takes the owner's send lock, builds one report from
 * the stored crash records and sends it as a one-element batch. It acts as its own result callback
 * and deletes the crash file only when the result code is 0. The lock is released as soon as the
 * send call returns, independent of when the callback runs.
 */
package cn.jiguang.applist.store;

import cn.jiguang.cache.ReportCache;
import cn.jiguang.cache.ResultCallback;
import cn.jiguang.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

final class UploadThread extends Thread implements ResultCallback {
	/**
	 * Its context is the one stored by register, enable or disable.
	 */
	final CrashHandler owner;
	private static final java.lang.String[] strings;

	UploadThread(CrashHandler owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onResult(int code) {
		Logger.warn(strings[1], (new StringBuilder())
				.append(strings[3]).append(code).toString());
		if (code == 0) {
			CrashHandler.deleteCrashFile(owner.context);
		}
	}

	@Override
	public final void run() {
		if (owner.context == null) {
			Logger.warn(strings[1], strings[2]);
		} else if (owner.tryAcquireLock(owner.context)) {
			JSONObject report = CrashHandler.buildReport(owner.context);
			if (report != null) {
				ReportCache.sendBatchWithCallback(owner.context, (new JSONArray())
						.put(report), this);
			}
			owner.releaseLock();
		} else {
			Logger.debug(strings[1], strings[0]);
		}
	}

	// Each character is XOR-ed with a key that repeats every five characters
	private static java.lang.String decode(java.lang.String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 44;
				break;
			case 1:
				mask = 45;
				break;
			case 2:
				mask = 22;
				break;
			case 3:
				mask = 78;
				break;
			default:
				mask = 70;
				break;
			}
			chars[index] = (char) (mask ^ chars[index]);
			++index;
		} while (index < chars.length);
		return new java.lang.String(chars).intern();
	}

	static {
		java.lang.String as[] = new java.lang.String[] { "", "", "", "" };
		for (int i = 0; i < as.length; i++) {
			as[i] = decode(as[i]);
		}
		strings = as;
	}
}
