package com.zallabex.phone.Base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user's stored strings and the files in the app's private document directory.
 */
public class FileInfo {
	private static final String UserFileName = "userinfo";

	// <editor-fold desc="方法#用户数据">
	public static String GetUserString(String key, Context context) {
		// A key never set gives "", which callers read as "not stored yet".
		SharedPreferences sp = context.getSharedPreferences(UserFileName, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void SetUserString(String key, String value, Context context) {
		SharedPreferences sp = context.getSharedPreferences(UserFileName, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).apply();
	}
	// </editor-fold>

	// <editor-fold desc="方法#文件">
	// name may hold a subfolder, e.g. "cache/a.png".
	public static String GetPathOnDocument(String name, Context context) {
		return new File(context.getFilesDir(), name).getAbsolutePath();
	}

	// True for files and directories.
	public static boolean FileIsExists(String path) {
		return new File(path).exists();
	}

	// Missing parents are created as well.
	public static void CreateDirectory(String path) {
		new File(path).mkdirs();
	}

	public static void SetFile(byte[] data, String path) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns null when the file cannot be read.
	private static byte[] GetFile(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String GetFileString(String path) {
		byte[] data = GetFile(path);
		if (data == null) {
			return "";
		}
		try {
			return new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void SetFileString(String content, String path) {
		try {
			SetFile(content.getBytes("UTF-8"), path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// </editor-fold>

	// <editor-fold desc="方法#图片">
	/**
	 * Decodes a local image, halving its size while it stays at least minwidth × minheight. For
	 * example, 2000×1600 asked at 500×500 is decoded at 1/2 (1000×800); 1/4 would be under 500.
	 * Returns null when the file is missing or is not an image.
	 */
	public static Bitmap GetFileImage(String path, int minwidth, int minheight) {
		if (path == null || !FileIsExists(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int samplesize = 1;
		if (minwidth > 0 && minheight > 0) {
			while (options.outWidth / (samplesize * 2) >= minwidth && options.outHeight / (samplesize * 2) >= minheight) {
				samplesize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = samplesize;
		return BitmapFactory.decodeFile(path, options);
	}

	// JPEG in Base64 without line breaks; "" for null.
	public static String BitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
	// </editor-fold>
}
