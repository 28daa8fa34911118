/*
 * Static helpers for the camera screen: an estimate of how many pictures fit on external storage,
 * an error dialog that closes the activity, and a close that ignores errors.
 */
package jp.co.dradelor.gweb.common.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;

import java.io.Closeable;
import java.io.IOException;

/**
 * カメラ画面の共通処理
 */
public class CameraUtil {

	/** 写真1枚あたりの見込みバイト数 */
	private static final long PICTURE_BYTES = 1500000L;

	/** 外部ストレージが無い (マウントされていない) */
	private static final int NO_STORAGE = -1;
	/** 外部ストレージの空きが取得できない */
	private static final int CANNOT_STAT = -2;

	private CameraUtil() {
	}

	/**
	 * 外部ストレージに保存できる残り枚数の見込みを返す。
	 * @return 残り枚数。マウントされていない場合 -1、空きが取得できない場合 -2
	 */
	public static int calculatePicturesRemaining() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return NO_STORAGE;
		}
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Available bytes divided by the assumed 1,500,000 bytes per picture. For example,
			// 3,000,000,000 free bytes gives 2000 pictures.
			long remaining = stat.getAvailableBytes() / PICTURE_BYTES;
			// Clamped to Integer.MAX_VALUE so a very large count does not wrap when narrowed to
			// int.
			return (int) Math.min(remaining, Integer.MAX_VALUE);
		} catch (Exception e) {
			// Any failure while reading the statistics returns -2, kept distinct from -1 for
			// unmounted storage.
			return CANNOT_STAT;
		}
	}

	/**
	 * エラーを表示し、OKで画面を閉じる。
	 * @param pActivity 閉じる画面
	 * @param pTitle タイトル
	 * @param pMessage メッセージ
	 */
	public static void showFatalErrorAndFinish(final Activity pActivity, String pTitle, String pMessage) {
		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pActivity.finish();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
		builder.setTitle(pTitle);
		builder.setMessage(pMessage);
		// OK以外では閉じない
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, buttonListener);
		builder.show();
	}

	/**
	 * ストリームを閉じる (null可、例外は無視する)。
	 * @param pCloseable 閉じるもの
	 */
	public static void closeSilently(Closeable pCloseable) {
		if (pCloseable == null) {
			return;
		}
		try {
			// Only IOException is swallowed; runtime exceptions from close still propagate.
			pCloseable.close();
		} catch (IOException e) {
			// 無視
		}
	}
}
