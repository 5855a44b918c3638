package com.zallabex.phone.Base;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

/**
 * Asks the server for the current app version and offers the update when it is newer than the
 * installed one. The reply is {"response":1,"result":{"version":"1.2","url":"...","content":"..."}}.
 * When nothing is newer, or anything fails, nothing is shown.
 */
public class UpdateApp {

	public static void CheckUpdate(final String url, final BaseActivity activity) {
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ShowUpdate(activity, (JSONObject) msg.obj);
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					String strjson = ServerInfo.GetString(url);
					Object obj = Default.CheckServerStatusNoMessageBox(strjson);
					if (obj instanceof JSONObject) {
						JSONObject result = (JSONObject) obj;
						String nowversion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
						if (CompareVersion(result.getString("version"), nowversion) > 0) {
							Message message = new Message();
							message.obj = result;
							handler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static void ShowUpdate(final BaseActivity activity, JSONObject result) {
		if (activity.isFinishing()) {
			return;
		}
		String version = result.optString("version");
		String downurl = result.optString("url");
		if (!downurl.startsWith("http")) {
			downurl = Default.MainURL + downurl;
		}
		// Stored: the version last offered and how many times it has been offered.
		int count = 0;
		if (version.equals(FileInfo.GetUserString(Default.UpdateVersionKey, activity))) {
			try {
				count = Integer.parseInt(FileInfo.GetUserString(Default.UpdateCountKey, activity));
			} catch (Exception e) {
				count = 0;
			}
		}
		FileInfo.SetUserString(Default.UpdateVersionKey, version, activity);
		FileInfo.SetUserString(Default.UpdateCountKey, String.valueOf(count + 1), activity);

		final String finalDownUrl = downurl;
		MessageBox.Show("发现新版本 " + version, result.optString("content"), new String[]{"立即更新", "以后再说"}, activity, new MessageBox.MessBtnBack() {
			@Override
			public void Back(int type) {
				// The download opens in the browser.
				if (type == 0) {
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalDownUrl)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Compares dotted numbers part by part, a missing part counting as 0: "1.10" is newer than
	 * "1.9", and "1.0" equals "1". A part that is not a number throws.
	 */
	private static int CompareVersion(String version1, String version2) {
		String[] arr1 = version1.split("\\.");
		String[] arr2 = version2.split("\\.");
		for (int i = 0; i < Math.max(arr1.length, arr2.length); i++) {
			int v1 = i < arr1.length ? Integer.parseInt(arr1[i].trim()) : 0;
			int v2 = i < arr2.length ? Integer.parseInt(arr2[i].trim()) : 0;
			if (v1 != v2) {
				return v1 > v2 ? 1 : -1;
			}
		}
		return 0;
	}
}
