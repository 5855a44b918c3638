/*
 * Static helpers for alert dialogs, toasts and debug logging.
 */
package com.zallabex.phone.Base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

public class MessageBox {
	public static void Show(String mess,Context context){
		// Uses Default.AppName as the dialog title.
		Show(Default.AppName,mess,context);
	}
	public static void Show(String title,String mess,Context context){
		// A null context shows nothing; the dialog has one "确定" button, which only closes it.
		if(context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(mess);
			builder.setTitle(title);
			builder.setPositiveButton("确定", null);
			builder.create().show();
		}
	}

	public interface MessBtnBack{
		void Back(int type);
	}
	/**
	 * button needs at least one label: the first calls back with 0 and the second with 1, and
	 * labels after the second are ignored.
	 */
	public static void Show(String title,String mess,String[] button,Context context,MessBtnBack back){
		if(context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(mess);
			builder.setTitle(title);
			builder.setPositiveButton(button[0], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					back.Back(0);
				}
			});
			if(button.length > 1) {
				builder.setNegativeButton(button[1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						back.Back(1);
					}
				});
			}
			builder.create().show();
		}
	}

	public static void Log(String mess){
		Log.d("debug", mess);
	}
	public static void Toast(String mess,Context context){
		// Unlike the dialogs, this has no null check on context.
		Toast.makeText(context, mess, Toast.LENGTH_SHORT).show();
	}
}
