/*
 * Records each uncaught exception as a timestamped block in a crash file on external storage, then
 * passes the exception on to the handler that was the default before any instance of this class.
 * The constructor captures that earlier handler and looks through an existing instance of this
 * class, so installing a new handler on every screen does not chain instances. uncaughtException
 * writes the file first and then delegates, leaving the end of the process to the delegate.
 */
package jp.co.dradelor.gweb.apps.base;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.pm.PackageInfo;

import jp.co.dradelor.gweb.common.util.ExternalStorage;

/**
 * 未処理例外ハンドラ
 *
 * 未処理例外のスタックトレースを外部ストレージの GWebCrush.txt に追記し、
 * 元の（GWeb 以外の）既定ハンドラに処理を渡す。プロセスの終了は元のハンドラに任せる。
 * 画面の onCreate ごとに設定し直されるため、元のハンドラは GWeb のハンドラを辿って取得する。
 */
public class GWebUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/** 出力ファイル名 */
	public static final String CRASH_FILE_NAME = "GWebCrush.txt";

	/** コンテキスト */
	private final Context mContext;

	/** 元の既定ハンドラ */
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * コンストラクタ
	 * @param pContext コンテキスト
	 */
	public GWebUncaughtExceptionHandler(Context pContext) {
		mContext = pContext;
		// The constructor only reads the current default here and does not install itself.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof GWebUncaughtExceptionHandler) {
			// 設定し直しの場合は、前のハンドラが持っている元のハンドラを引き継ぐ
			mDefaultHandler = ((GWebUncaughtExceptionHandler) current).mDefaultHandler;
		} else {
			// If no default was set, mDefaultHandler is null and uncaughtException only writes the
			// file.
			mDefaultHandler = current;
		}
	}

	/**
	 * 未処理例外の処理
	 */
	@Override
	public void uncaughtException(Thread pThread, Throwable pThrowable) {
		// Catching Throwable means any failure while writing, such as missing storage or an I/O
		// error, still reaches the delegation below.
		try {
			writeCrashFile(pThread, pThrowable);
		} catch (Throwable t) {
			// 出力できなくても元のハンドラに渡す
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(pThread, pThrowable);
		}
	}

	/**
	 * スタックトレースをファイルに追記する
	 * @param pThread スレッド
	 * @param pThrowable 例外
	 * @throws Exception 出力エラー
	 */
	private void writeCrashFile(Thread pThread, Throwable pThrowable) throws Exception {
		// The file name is appended to the directory string with no separator added here.
		String path = ExternalStorage.getExternalStorageDirectory() + CRASH_FILE_NAME;
		// Append mode makes each crash add a block after earlier ones, written as UTF-8.
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8"));
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
			pw.println("----- " + sdf.format(new Date()) + " -----");
			pw.println("アプリ:" + getVersionText());
			pw.println("スレッド:" + (pThread != null ? pThread.getName() : ""));
			pThrowable.printStackTrace(pw);
			pw.flush();
		} finally {
			// Closing in finally releases the file even when printing throws; that exception then
			// reaches the catch in uncaughtException.
			pw.close();
		}
	}

	/**
	 * パッケージ名とバージョンの文字列を取得する
	 * @return パッケージ名 バージョン名
	 */
	private String getVersionText() {
		if (mContext == null) {
			return "";
		}
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			return mContext.getPackageName() + " " + info.versionName;
		} catch (Exception e) {
			// When the package lookup fails, the line shows only the package name without a
			// version.
			return mContext.getPackageName();
		}
	}
}
