/*
 * Starts the app's launcher activity under Robolectric as a device start would, and provides the
 * helpers that the other start tests reuse. prepareDevice must run first: it fakes mounted
 * storage, a phone number, GPS and permissions, starts StandInServer, and writes GWebModeP with
 * that server's URL and credentials. behindLicence can then add a licence file and the server's
 * setting lists. launch, follow and open build activities from intents and call settle, which runs
 * posted work until progress dialogs are gone. describe and screenshot then read the resulting
 * screen and its dialogs.
 */
package jp.co.dradelor.gweb.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import stubs.server.StandInServer;

/**
 * The start: runs the app as Android starts it, under Robolectric.
 * It starts the stand-in server on loopback, gives the device its state (storage mounted with free space,
 * a line-1 phone number, GPS on), points the app at the server with GWebModeP, launches the activity that
 * the manifest names MAIN/LAUNCHER, lets its start-up finish, prints what the screen shows and saves a
 * screenshot to target/start-screen.png. It writes no licence file.
 *
 * <pre>mvn -B test -Dtest=AppStart</pre>
 *
 * The static helpers are shared with the tests, which begin behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppStart {

	/**
	 * Line-1 number that prepareDevice gives to the TelephonyManager shadow.
	 */
	public static final String PHONE_NUMBER = "09012345678";

	/**
	 * Kept in a field so stopServer can stop the server after start, even when start throws after
	 * the server was running.
	 */
	private StandInServer mServer;

	@Test
	public void start() throws Exception {
		// This is a fixed folder under target, not a TemporaryFolder. Nothing here deletes it, so
		// files from earlier runs are still there.
		mServer = prepareDevice(new File("target/start-server"));
		Activity activity = launch();
		System.out.println(describe(activity));
		File png = new File("target/start-screen.png");
		screenshot(activity, png);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	@After
	public void stopServer() {
		// Stays null when prepareDevice threw before returning a server.
		if (mServer != null) {
			mServer.stop();
		}
	}

	/** 端末の状態を整え、代替サーバーを起動して GWebModeP でアプリをそのサーバーに向ける */
	public static StandInServer prepareDevice(File pServerData) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File ext = Environment.getExternalStorageDirectory();
		// Each path is registered with 4000000 blocks, 2000000 free and 2000000 available.
		// Free-space queries on external storage and on the data directory therefore get nonzero
		// answers.
		ShadowStatFs.registerStats(ext, 4000000, 2000000, 2000000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4000000, 2000000, 2000000);
		// Granted before launch, so the app's checks for phone state and fine location pass.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE_NUMBER);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		pServerData.mkdirs();
		StandInServer server = StandInServer.start(pServerData);
		// GWebModeP is four Shift_JIS lines. They are the base folder under external storage, then
		// the server URL, then the user, then the password. The URL uses getPort(), because
		// start(File) binds port 0 and the system picks a free port; a fixed port written here
		// would not match.
		Files.write(new File(ext, "GWebModeP").toPath(),
				Arrays.asList("GWEB/PICTURE", "http://127.0.0.1:" + server.getPort() + "/photorv/android.aspx",
						StandInServer.DEFAULT_USER, StandInServer.DEFAULT_PASSWORD), Charset.forName("Shift_JIS"));
		return server;
	}

	/**
	 * ライセンスの確認の先から始めるための準備: 端末にライセンスファイルを置き、
	 * 代替サーバーに設定一覧（所属・写真設定・黒板・チェックリスト）を置く（起動時に dsettings で取得される）
	 */
	public static void behindLicence(File pServerData) throws Exception {
		Charset sjis = Charset.forName("Shift_JIS");
		File base = new File(Environment.getExternalStorageDirectory(), "GWEB/PICTURE");
		base.mkdirs();
		// The licence file goes into GWEB/PICTURE, the same folder that prepareDevice writes on
		// GWebModeP's first line. Its fields are user ID, user name, section code, section name
		// and client, the order LicenceDataAccessTest checks.
		Files.write(new File(base, "GWLicenseP.id").toPath(), Arrays.asList("U001,山田太郎,S01,第一工事部,テスト建設"), sjis);
		File settings = new File(pServerData, "settings");
		new File(settings, "ImageSet").mkdirs();
		new File(settings, "BlackBoard").mkdirs();
		new File(settings, "CheckList").mkdirs();
		// The codes S01, U001 and BB01 recur across these list lines and the licence line above,
		// so an ID changed in one place must be changed in the others.
		Files.write(new File(settings, "SYOZOKU.LIST").toPath(), Arrays.asList("S01,第一工事部"), sjis);
		Files.write(new File(settings, "IMAGESET.LIST").toPath(), Arrays.asList("U001,山田太郎,IS01,標準写真,1,BB01"), sjis);
		Files.write(new File(settings, "BLACKBOARD.LIST").toPath(), Arrays.asList("BB01,標準黒板,BB01.xml,,,"), sjis);
		Files.write(new File(settings, "CHECKLIST.LIST").toPath(), Arrays.asList("U001,山田太郎,CL01,配筋検査,配筋検査,"), sjis);
	}

	/** マニフェストの MAIN/LAUNCHER の画面を起動し、起動処理が終わるまで待つ */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the activity that the manifest marks MAIN/LAUNCHER,
		// so the test follows the manifest rather than a fixed class. Start-up may take up to
		// 20000 ms here, while follow allows 10000.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(intent, 20000);
	}

	/** 画面が nextActivity / previousActivity で開いた次の画面を起こし、起動処理が終わるまで待つ */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity pFrom) throws Exception {
		// getNextStartedActivity takes the intent off the shadow's queue. A second follow from the
		// same screen therefore gets the next started intent, or fails the assertion when none is
		// left.
		Intent next = shadowOf(pFrom).getNextStartedActivity();
		assertNotNull("no next screen from " + pFrom.getClass().getSimpleName(), next);
		// The cast is unchecked, so a wrong T only fails where the caller uses the result. The
		// two-argument follow checks the class first.
		return (T) open(next, 10000);
	}

	/** follow と同じく、開いた画面が pClass であることも確かめる */
	public static <T extends Activity> T follow(Activity pFrom, Class<T> pClass) throws Exception {
		Intent next = shadowOf(pFrom).getNextStartedActivity();
		assertNotNull("no screen after " + pFrom.getClass().getSimpleName(), next);
		// The class names are compared before the activity is built, so a wrong screen fails with
		// both names rather than with a ClassCastException.
		assertEquals(pClass.getName(), next.getComponent().getClassName());
		return pClass.cast(open(next, 10000));
	}

	/** インテントの画面を起こし、起動処理が終わるまで（最長 pSettleMs）待つ */
	public static Activity open(Intent pIntent, long pSettleMs) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(pIntent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible. Work those steps post to the
		// main looper only runs in settle.
		Activity activity = Robolectric.buildActivity(cls, pIntent).setup().get();
		settle(pSettleMs);
		return activity;
	}

	/** 裏のスレッドが UI スレッドへ投げた処理を、進行中ダイアログが消えて落ち着くまで流す */
	public static void settle(long pTimeoutMs) throws InterruptedException {
		// Each round runs queued main-looper tasks, then sleeps 50 ms so background threads can
		// post more. Five quiet rounds in a row, or the deadline, end the loop, so settle takes at
		// least about 250 ms. Example: a progress dialog is seen in round 3 and gone from round 4;
		// rounds 4 to 8 are quiet and the loop ends after round 8.
		long end = System.currentTimeMillis() + pTimeoutMs;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 5) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
			quiet = busy() ? 0 : quiet + 1;
		}
		// One last idle runs whatever was posted during the final sleep, also when the loop
		// stopped on the deadline.
		ShadowLooper.idleMainLooper();
	}

	private static boolean busy() {
		// Only a ProgressDialog counts as busy. An AlertDialog left open still lets settle finish,
		// which is how a test can read an alert after launch.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** 画面に見えているもの（タイトル、文字、一覧の行、ダイアログ）を文字にする */
	public static String describe(Activity pActivity) {
		StringBuilder sb = new StringBuilder();
		sb.append("screen: ").append(pActivity.getClass().getSimpleName()).append(" \"").append(pActivity.getTitle()).append("\"\n");
		// A finishing activity's views are not walked; only its name and title are printed.
		if (!pActivity.isFinishing()) {
			describeView(pActivity.getWindow().getDecorView(), sb, "  ");
		} else {
			sb.append("  (finishing)\n");
		}
		for (Dialog d : visibleDialogs()) {
			sb.append("dialog:\n");
			// For an AlertDialog the title and message are read from the shadow and its view tree
			// is walked as well, so the same text may appear twice.
			if (d instanceof AlertDialog) {
				ShadowAlertDialog s = shadowOf((AlertDialog) d);
				sb.append("  title: ").append(s.getTitle()).append('\n');
				sb.append("  message: ").append(s.getMessage()).append('\n');
			}
			describeView(d.getWindow().getDecorView(), sb, "  ");
		}
		return sb.toString();
	}

	/** 表示中のダイアログ */
	public static List<Dialog> visibleDialogs() {
		List<Dialog> list = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				list.add(d);
			}
		}
		return list;
	}

	private static void describeView(View pView, StringBuilder pSb, String pIndent) {
		// An invisible or gone view skips its whole subtree.
		if (pView.getVisibility() != View.VISIBLE) {
			return;
		}
		// An AdapterView is described through its adapter, one line per item, and its own child
		// views are not visited. A null adapter prints 0 rows. Each row is built by getView with
		// no recycled view, so items off screen are listed too.
		if (pView instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) pView).getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			pSb.append(pIndent).append("list (").append(count).append(" rows)\n");
			for (int i = 0; i < count; i++) {
				StringBuilder row = new StringBuilder();
				collectTexts(adapter.getView(i, null, (ViewGroup) pView), row);
				pSb.append(pIndent).append("  row ").append(i).append(": ").append(row.toString().trim()).append('\n');
			}
			return;
		}
		if (pView instanceof TextView) {
			CharSequence text = ((TextView) pView).getText();
			if (text != null && text.length() > 0) {
				pSb.append(pIndent).append(pView.getClass().getSimpleName()).append(": ").append(text).append('\n');
			}
		}
		if (pView instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) pView;
			for (int i = 0; i < g.getChildCount(); i++) {
				describeView(g.getChildAt(i), pSb, pIndent);
			}
		}
	}

	private static void collectTexts(View pView, StringBuilder pSb) {
		// Row texts are joined with " | ", and describeView trims the result. Texts K-100 and
		// 市道改良工事 therefore give "K-100 | 市道改良工事 |".
		if (pView instanceof TextView && pView.getVisibility() == View.VISIBLE) {
			pSb.append(((TextView) pView).getText()).append(" | ");
		}
		if (pView instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) pView;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), pSb);
			}
		}
	}

	/** 画面と、その上に表示中のダイアログを PNG に描く */
	public static void screenshot(Activity pActivity, File pPng) throws Exception {
		View decor = pActivity.getWindow().getDecorView();
		// A decor that was never laid out has width or height 0. Math.max keeps the bitmap at
		// least 1x1, because createBitmap rejects zero sizes.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Filling with white first makes transparent parts of the window come out white in the
		// PNG.
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		for (Dialog d : visibleDialogs()) {
			View v = d.getWindow().getDecorView();
			// Each dialog first darkens everything drawn so far with translucent black, then is
			// drawn centred on the bitmap. With two dialogs, the first one is darkened again by
			// the second's overlay.
			canvas.drawColor(0x99000000);
			canvas.save();
			canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		// Parent folders are made first, because FileOutputStream does not create them.
		pPng.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(pPng)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
