package com.zallabex.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallabex.phone.Base.Default;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Stores each JPush message through Default.SetPushMessage: its id and text, and the "url" and
 * "contentid" fields its sender added. Declared in the manifest with Manifest.permission.JPUSH_MESSAGE.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Object extras = Default.GetJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRAS));
		JSONObject fields = extras instanceof JSONObject ? (JSONObject) extras : new JSONObject();
		Default.SetPushMessage(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE_ID),
				intent.getStringExtra(JPushInterface.EXTRA_CONTENT), fields.optString("url"), fields.optString("contentid"));
	}
}
