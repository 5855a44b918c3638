package com.zallabex.phone.utils;

import android.content.Context;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Unit conversions, the screen width and the query of a link.
 */
public class DensityUtil {

	public static int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * fontScale + 0.5f);
	}

	// 屏幕宽度（像素）
	public static int getWindowsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The query of a link as a map, keys and values URL-decoded (UTF-8), so
	 * "a?search%5Bname%5D=%E9%9E%8B" gives search[name] -> 鞋. Returns null when the link has no
	 * query.
	 */
	public static Map<String, String> getParameters(String url) {
		if (url == null || url.indexOf("?") < 0) {
			return null;
		}
		Map<String, String> map = new HashMap<>();
		String query = url.substring(url.indexOf("?") + 1);
		for (String item : query.split("&")) {
			if ("".equals(item)) {
				continue;
			}
			int index = item.indexOf("=");
			String key = index < 0 ? item : item.substring(0, index);
			String value = index < 0 ? "" : item.substring(index + 1);
			try {
				key = URLDecoder.decode(key, "UTF-8");
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			map.put(key, value);
		}
		return map;
	}
}
