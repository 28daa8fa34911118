package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.common.camera.CameraActivity;
import jp.co.dradelor.gweb.common.camera.CameraShutterButton;
import jp.co.dradelor.gweb.apps.ctrl.TouchListView;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * 写真画面のテストの準備: ライセンスの先で工事を一件作り、撮影セット (PIMAGES.LIST) を置き、
 * メイン一覧 → 物件情報 → 写真一覧 とアプリの画面を通って写真一覧を開く。
 */
final class PictureTestSupport {

	/** 撮影セット: 単写真2枚 (P02 は GPS 必須)、写真群 G02 (2枚)、追加専用の P05 */
	static final String[] IMAGE_SET = {
		"U001,IS01,1,1,G01,全景,P01,着工前全景,0,0,1,0,1",
		"U001,IS01,1,2,G03,位置,P02,位置写真,0,0,2,1,1",
		"U001,IS01,1,3,G02,配筋,P03,配筋状況,2,1,3,0,1",
		"U001,IS01,1,4,G02,配筋,P04,配筋完了,2,1,4,0,1",
		"U001,IS01,1,5,G04,追加,P05,追加写真,1,0,5,0,1",
	};

	/**
	 * Set by open; stop shuts it down.
	 */
	StandInServer mServer;
	DataSystem mDataSystem;
	/**
	 * The project record returned by makeBukkenDir; blackBoard updates it in place and saves it
	 * again.
	 */
	DataInfo mDataInfo;

	/**
	 * Instances come only from open.
	 */
	private PictureTestSupport() {
	}

	/** 工事と撮影セットを用意し、写真一覧画面まで進む */
	static PictureTestSupport open(File pServerData) throws Exception {
		PictureTestSupport s = new PictureTestSupport();
		s.mServer = AppStart.prepareDevice(pServerData);
		AppStart.behindLicence(pServerData);
		// A bare Activity serves as the Context for loading settings and creating the project
		// folder.
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		s.mDataSystem = DataSystemAccess.loadSystemSettings(plain);
		DataInfo info = new DataInfo();
		info.setPROJECT_NO("K-200");
		info.setPROJECT_NM("橋梁補修工事");
		// makeBukkenDir returns the project record with its folder filled in, so its result
		// replaces info.
		info = new DataEdit().makeBukkenDir(s.mDataSystem, info, plain);
		// The update must report 1, so a failed save stops setup here rather than in a later
		// screen.
		assertEquals(1, new DataEdit().updateInfoData(s.mDataSystem, info, 0, true));
		s.mDataInfo = info;
		// The image set is written in Shift_JIS under the project folder, using the set file name
		// from system settings; blackBoard later rewrites the same file.
		Files.write(new File(info.getDATA_PATH() + s.mDataSystem.getJIMAGESETFILE()).toPath(), Arrays.asList(IMAGE_SET),
				Charset.forName("Shift_JIS"));
		return s;
	}

	/** メイン一覧を起動し、メイン一覧の「表示」と同じ受け渡しで物件情報を開き、撮影ボタンで写真一覧へ */
	PictureActivity startList() throws Exception {
		AppStart.launch();
		GWebApplication app = (GWebApplication) RuntimeEnvironment.getApplication();
		// The project folder is handed to InfoActivity through the application's delivery data,
		// keyed by its class name, before the screen is built.
		app.setDeliveryData(InfoActivity.class.getName(), "DATA_PATH", mDataInfo.getDATA_PATH());
		Activity info = Robolectric.buildActivity(InfoActivity.class, new Intent(app, InfoActivity.class)).setup().get();
		// Lets the project screen finish loading before its picture button is pressed.
		AppStart.settle(10000);
		info.findViewById(R.id.InfoBtnPicture).performClick();
		return (PictureActivity) AppStart.follow(info);
	}

	/**
	 * 工事に黒板を設定する: 代替サーバーの設定に黒板 BB01 (定義 XML と赤一色の 160x120 の黒板画像) を置き、
	 * 工事の黒板表示を右上 (位置 3) で有効にし、撮影セットの全行を黒板表示 (16列目 1) にする。startList の前に呼ぶ
	 */
	void blackBoard(File pServerData) throws Exception {
		blackBoard(pServerData, 1);
	}

	/** blackBoard と同じく、工事の黒板サイズを pBoardSize にする */
	void blackBoard(File pServerData, float pBoardSize) throws Exception {
		File dir = new File(pServerData, "settings/BlackBoard");
		// A solid red 160x120 PNG lets isBoard recognise board pixels in the saved photo.
		Bitmap board = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		board.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "BB01.png"))) {
			board.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Files.write(new File(dir, "BB01.xml").toPath(), Arrays.asList("<?xml version=\"1.0\" standalone=\"yes\"?>",
				"<BlackBoardSetting><BlackBoardVersion><Version>1</Version></BlackBoardVersion>",
				boardText(1, "工事名", "##PROJECT_NM", 30), boardText(2, "その他", "##PICTURE_NM", 80), "</BlackBoardSetting>"),
				Charset.forName("UTF-8"));
		Files.write(new File(pServerData, "settings/BLACKBOARD.LIST").toPath(), Arrays.asList("BB01,標準黒板,BB01.xml,BB01.png,,"),
				Charset.forName("Shift_JIS"));
		mDataInfo.setBLACKBOARD_DISP_FLG("1");
		mDataInfo.setBLACKBOARD_ID("BB01");
		mDataInfo.setBLACKBOARD_POSITION(3);
		mDataInfo.setBLACKBOARD_SIZE(pBoardSize);
		// The project record is saved again with the board settings, and the call must report 1.
		assertEquals(1, new DataEdit().updateInfoData(mDataSystem, mDataInfo, 1, true));
		String[] rows = new String[IMAGE_SET.length];
		for (int i = 0; i < rows.length; i++) {
			// Appends five extra fields to every image-set row; the loop's result then replaces
			// the file that open wrote.
			rows[i] = IMAGE_SET[i] + ",,,0,1";
		}
		Files.write(new File(mDataInfo.getDATA_PATH() + mDataSystem.getJIMAGESETFILE()).toPath(), Arrays.asList(rows),
				Charset.forName("Shift_JIS"));
	}

	/** 黒板 (赤) の色か */
	static boolean isBoard(int pColor) {
		// Uses thresholds rather than exact red, because JPEG compression shifts the stored
		// colour.
		return Color.red(pColor) > 200 && Color.green(pColor) < 70 && Color.blue(pColor) < 70;
	}

	private static String boardText(int pNo, String pTitle, String pDefault, int pY) {
		// Builds one text element of the board definition; only the number, title, default value
		// and y position vary.
		return "<OutputText><TextNo>" + pNo + "</TextNo><InputTitle>" + pTitle + "</InputTitle><LineMaxLength>20</LineMaxLength>"
				+ "<LineMaxWidth>140</LineMaxWidth><LineMaxCnt>1</LineMaxCnt><CharType>2</CharType><TextAlign>1</TextAlign>"
				+ "<OutPositionX>8</OutPositionX><OutPositionY>" + pY + "</OutPositionY><FontSize>16</FontSize><FontSizeMin>10</FontSizeMin>"
				+ "<DataValue></DataValue><DataValueDefault>" + pDefault + "</DataValueDefault><OutputFlg>1</OutputFlg></OutputText>";
	}

	/** グリッド・一覧の行を押す */
	static void clickRow(AdapterView<?> pView, int pPosition) {
		// getView with a null convertView builds a fresh row, so this works without the grid being
		// laid out; the position also serves as the row id.
		pView.performItemClick(pView.getAdapter().getView(pPosition, null, pView), pPosition, pPosition);
	}

	/**
	 * 撮影: 画面がカメラ画面を結果待ちで起動したことを確かめ、カメラ画面を開いてプレビューの面を作り
	 * (端末と同じ)、シャッターで撮影し (カメラは代替 ShadowJpegCamera)、その結果を画面に返す
	 */
	static Intent shoot(Activity pFrom) throws Exception {
		// Pops the camera start; if nothing was started for a result the call returns null and
		// reading intent throws.
		Intent camera = shadowOf(pFrom).getNextStartedActivityForResult().intent;
		// The same start is also queued as a plain started activity, and discarding it keeps later
		// getNextStartedActivity checks from seeing the camera.
		shadowOf(pFrom).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, camera);
		// The calling activity is set before setup, so the camera's result is addressed to pFrom.
		shadowOf(controller.get()).setCallingActivity(new ComponentName(pFrom, pFrom.getClass()));
		CameraActivity cam = controller.setup().get();
		AppStart.settle(10000);
		// A fake holder that returns a real Surface at 640x480 lets the camera start its preview.
		cam.surfaceChanged(new ShadowSurfaceView.FakeSurfaceHolder() {
			private final Surface mSurface = new Surface();

			@Override
			public Surface getSurface() {
				return mSurface;
			}
		}, PixelFormat.OPAQUE, 640, 480);
		ShadowLooper.idleMainLooper();
		CameraShutterButton shutter = (CameraShutterButton) cam.findViewById(R.id.shutter_button);
		// The pressed state is set around the click, as a real tap would set it.
		shutter.setPressed(true);
		shutter.performClick();
		shutter.setPressed(false);
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		// Hands the camera's result intent back to pFrom together with the original request
		// intent, then settles so the save can finish.
		shadowOf(pFrom).receiveResult(camera, Activity.RESULT_OK, shadowOf(cam).getResultIntent());
		AppStart.settle(15000);
		return camera;
	}

	/**
	 * 並び替え一覧で、行 pFrom の掴み (行の左端のつまみ) を指で押さえて行 pTo の上まで動かして離す
	 */
	static void drag(TouchListView pList, int pFrom, int pTo) {
		// Children are indexed from the first visible row, so positions are shifted by it.
		View from = pList.getChildAt(pFrom - pList.getFirstVisiblePosition());
		View grabber = from.findViewById(R.id.icon);
		// Coordinates come from layout, and a zero-width grabber means the list was never
		// measured.
		assertTrue("not laid out", grabber.getWidth() > 0);
		// Touch x is the centre of the grabber and y the centre of the source row; the target y is
		// the centre of the destination row.
		float x = from.getLeft() + grabber.getLeft() + grabber.getWidth() / 2f;
		float y = from.getTop() + from.getHeight() / 2f;
		View to = pList.getChildAt(pTo - pList.getFirstVisiblePosition());
		float toY = to.getTop() + to.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down at the source, a move halfway, a move onto the target and up there, sent 100 ms
		// apart with the same down time.
		float[] ys = { y, (y + toY) / 2, toY, toY };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 100, actions[i], x, ys[i], 0);
			pList.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** カメラ画面は起動されていない */
	static void assertNoCamera(Activity pFrom) {
		Intent next;
		// Drains every started activity; each must have no component or name a class other than
		// CameraActivity.
		while ((next = shadowOf(pFrom).getNextStartedActivity()) != null) {
			assertTrue(next.toString(), next.getComponent() == null
					|| !CameraActivity.class.getName().equals(next.getComponent().getClassName()));
		}
	}

	String imagePath() {
		// Photo file names from DATA_FILE are appended to this path.
		return mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator;
	}

	void stop() {
		// Does nothing when no server was set.
		if (mServer != null) {
			mServer.stop();
		}
	}
}
