/*
 * Static helpers that build and immediately show modal AlertDialogs from a Context, a title and a
 * message, using the app's shared OK, Yes, No and Cancel string resources. Overloads without a
 * listener pass null, and every confirm variant funnels into one private builder that picks its
 * button labels from a boolean. Every dialog is non-cancelable, so back or an outside touch does
 * not close it and only a button does.
 */
package jp.co.dradelor.gweb.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.dradelor.gweb.picture.R;

public class MessageDialog {
	/**
	 * Passing a null listener still gives a working OK button, because AlertDialog closes the
	 * dialog after a button click whether or not a listener is set.
	 */
	public static void showAlertDialog(final Context pContext, final CharSequence pTitle, final CharSequence pMessage){
		showAlertDialog(pContext, pTitle, pMessage, null);
	}
	public static void showAlertDialog(final Context pContext, final CharSequence pTitle, final CharSequence pMessage,final DialogInterface.OnClickListener pPositive){
		new AlertDialog.Builder(pContext)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(pTitle)
		.setMessage(pMessage)
		.setNeutralButton(R.string.common_alert_btn_ok, pPositive)
		.show();
	}
	public static void showInformationDialog(final Context pContext, final CharSequence pTitle, final CharSequence pMessage){
		showInformationDialog(pContext, pTitle, pMessage, null);
	}
	/**
	 * Same layout as the alert dialog, but with the info icon in place of the alert icon.
	 */
	public static void showInformationDialog(final Context pContext, final CharSequence pTitle, final CharSequence pMessage,final DialogInterface.OnClickListener pPositive){
		new AlertDialog.Builder(pContext)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(pTitle)
		.setMessage(pMessage)
		.setNeutralButton(R.string.common_alert_btn_ok, pPositive)
		.show();
	}
	/**
	 * Yes/No form with a null negative listener, so No only closes the dialog.
	 */
	public static void showConfirmYesDialog(final Context pContext, final CharSequence pTitle, final CharSequence pMessage,final DialogInterface.OnClickListener pPositive){
		showConfirmDialog(pContext, true, pTitle, pMessage, pPositive, null);
	}
	public static void showConfirmYesDialog(final Context pContext, final CharSequence pTitle, final CharSequence pMessage,final DialogInterface.OnClickListener pPositive,final DialogInterface.OnClickListener pNegative){
		showConfirmDialog(pContext, true, pTitle, pMessage, pPositive, pNegative);
	}
	public static void showConfirmOkDialog(final Context pContext, final CharSequence pTitle, final CharSequence pMessage,final DialogInterface.OnClickListener pPositive){
		showConfirmDialog(pContext, false, pTitle, pMessage, pPositive, null);
	}
	public static void showConfirmOkDialog(final Context pContext, final CharSequence pTitle, final CharSequence pMessage,final DialogInterface.OnClickListener pPositive,final DialogInterface.OnClickListener pNegative){
		showConfirmDialog(pContext, false, pTitle, pMessage, pPositive, pNegative);
	}
	/**
	 * pIsYesnoDialog sets both labels together: true shows Yes and No, false shows OK and Cancel,
	 * and pPositive and pNegative stay on the positive and negative buttons either way.
	 */
	private static void showConfirmDialog(final Context pContext, boolean pIsYesnoDialog, final CharSequence pTitle, final CharSequence pMessage,final DialogInterface.OnClickListener pPositive,final DialogInterface.OnClickListener pNegative){
		new AlertDialog.Builder(pContext)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(pTitle)
		.setMessage(pMessage)
		.setPositiveButton(pIsYesnoDialog ? R.string.common_alert_btn_yes : R.string.common_alert_btn_ok, pPositive)
		.setNegativeButton(pIsYesnoDialog ? R.string.common_alert_btn_no : R.string.common_alert_btn_cancel, pNegative)
		.show();
	}

	/**
	 * Delegates to showInformationDialog, so this form shows the info icon, while the
	 * four-argument form below sets no icon.
	 */
	public static void showMessageDialog(final Context pContext, final CharSequence pTitle, final CharSequence pMessage) {
		showInformationDialog(pContext, pTitle, pMessage, null);
	}
	public static void showMessageDialog(final Context pContext, final CharSequence pTitle, final CharSequence pMessage,final DialogInterface.OnClickListener pPositive) {
		new AlertDialog.Builder(pContext)
		.setCancelable(false)
		.setTitle(pTitle)
		.setMessage(pMessage)
		.setNeutralButton(R.string.common_alert_btn_ok, pPositive)
		.show();
	}
}
