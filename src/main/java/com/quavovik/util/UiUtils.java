/*
 * Shows toasts and modal AlertDialogs: choice lists from resources or arrays, and one- or
 * two-button messages. Only the toast helpers return what they show; the dialog helpers build and
 * show at once.
 */
package com.quavovik.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

public class UiUtils {

	public static Toast showToast(Context context, Object msg) {
		return showToastWithOptions(context, msg, false, true);
	}
	
	/**
	 * When atTop is set, the toast sits at the top, 70dp down, instead of at the default position.
	 * msg is shown through its toString().
	 */
	public static Toast showToastWithOptions(Context context, Object msg, boolean longToast, boolean atTop) {
		Toast toast = Toast.makeText(context, msg.toString(), longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if(atTop) {
			// 70dp is converted to pixels for this device's density, so the offset keeps its size
			// across screens.
			toast.setGravity(Gravity.TOP, 0, DeviceUtils.dpToPx(context, 70));
		}
		
		toast.show();
		return toast;
	}
	
	/**
	 * title and items are resource ids, resolved to a string and a string array before the list is
	 * built.
	 */
	public static void showChoiceDialog(Context context, int title, int items, final DialogInterface.OnClickListener handler) {
		CharSequence titleStr = context.getText(title);
		CharSequence[] itemsArray = context.getResources().getTextArray(items);
		showListDialog(context, titleStr, itemsArray, handler);
	}
	
	public static void showListDialog(Context context, CharSequence title, CharSequence[] items, final DialogInterface.OnClickListener handler) {
		// handler receives the index of the tapped entry in items.
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setItems(items, handler)
		.show();
	}
	
	public static void showConfirmDialog(Context context, final String message, final DialogInterface.OnClickListener handler) {
		// A single-button dialog with the default button label.
		showOkDialog(context, message, handler, null);
	}
	
	public static void showTwoButtonDialog(Context context, final String message, final DialogInterface.OnClickListener posHandler, final DialogInterface.OnClickListener negHandler, String posText, String negText) {
		// A null label falls back to a fixed default text.
		posText = (posText == null ? "확인" : posText);
		negText = (negText == null ? "취소" : negText);
		
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		
		b.setMessage(message);
		b.setPositiveButton(posText, posHandler);
		b.setNegativeButton(negText, negHandler);
		// Not cancelable, so the back key or a tap outside does not close it and a button must be
		// pressed.
		b.setCancelable(false);
		b.show();
	}
	
	public static void showOkDialog(Context context, final String message, final DialogInterface.OnClickListener handler, String buttonText) {
		buttonText = (buttonText == null ? "확인" : buttonText);
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		
		b.setMessage(message);
		b.setPositiveButton(buttonText, handler);
		b.setCancelable(false);
		b.show();
	}
	
}
