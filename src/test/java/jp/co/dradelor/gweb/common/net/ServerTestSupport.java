package jp.co.dradelor.gweb.common.net;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.shadows.ShadowEnvironment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import stubs.server.StandInServer;

/**
 * テスト用: 代替サーバーを起動し、端末（電話番号・GWebModeP）をそのサーバーに向ける
 */
public class ServerTestSupport {

	/**
	 * Line number reported by the shadow TelephonyManager.
	 */
	public static final String PHONE_NUMBER = "09000000001";

	/** 代替サーバーを起動して GWebModeP（基準フォルダ GWEB/PICTURE）を書く */
	public static StandInServer start(Activity pActivity, File pDataDir) throws Exception {
		// Storage must be mounted before the settings file is written under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Granted so the line number can be read.
		shadowOf((Application) pActivity.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) pActivity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE_NUMBER);
		// Started before the file is written, because the URL needs its port.
		StandInServer server = StandInServer.start(pDataDir);
		Files.write(new File(Environment.getExternalStorageDirectory(), "GWebModeP").toPath(),
				Arrays.asList("GWEB/PICTURE", "http://127.0.0.1:" + server.getPort() + "/photorv/android.aspx",
						StandInServer.DEFAULT_USER, StandInServer.DEFAULT_PASSWORD), Charset.forName("Shift_JIS"));
		return server;
	}

	/** ファイルを書く（フォルダも作る） */
	public static File write(File pFile, String pText) throws Exception {
		// Parents are created first, so paths such as the send work folder need not exist yet.
		pFile.getParentFile().mkdirs();
		Files.write(pFile.toPath(), pText.getBytes(Charset.forName("Shift_JIS")));
		return pFile;
	}
}
