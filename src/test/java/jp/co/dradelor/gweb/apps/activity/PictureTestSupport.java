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

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.AdapterView;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.common.camera.CameraActivity;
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

	StandInServer mServer;
	DataSystem mDataSystem;
	DataInfo mDataInfo;

	private PictureTestSupport() {
	}

	/** 工事と撮影セットを用意し、写真一覧画面まで進む */
	static PictureTestSupport open(File pServerData) throws Exception {
		PictureTestSupport s = new PictureTestSupport();
		s.mServer = AppStart.prepareDevice(pServerData);
		AppStart.behindLicence(pServerData);
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		s.mDataSystem = DataSystemAccess.loadSystemSettings(plain);
		DataInfo info = new DataInfo();
		info.setPROJECT_NO("K-200");
		info.setPROJECT_NM("橋梁補修工事");
		info = new DataEdit().makeBukkenDir(s.mDataSystem, info, plain);
		assertEquals(1, new DataEdit().updateInfoData(s.mDataSystem, info, 0, true));
		s.mDataInfo = info;
		Files.write(new File(info.getDATA_PATH() + s.mDataSystem.getJIMAGESETFILE()).toPath(), Arrays.asList(IMAGE_SET),
				Charset.forName("Shift_JIS"));
		return s;
	}

	/** メイン一覧を起動し、メイン一覧の「表示」と同じ受け渡しで物件情報を開き、撮影ボタンで写真一覧へ */
	PictureActivity startList() throws Exception {
		AppStart.launch();
		GWebApplication app = (GWebApplication) RuntimeEnvironment.getApplication();
		app.setDeliveryData(InfoActivity.class.getName(), "DATA_PATH", mDataInfo.getDATA_PATH());
		Activity info = Robolectric.buildActivity(InfoActivity.class, new Intent(app, InfoActivity.class)).setup().get();
		AppStart.settle(10000);
		info.findViewById(R.id.InfoBtnPicture).performClick();
		return (PictureActivity) follow(info);
	}

	/** 画面が nextActivity/previousActivity で起動した次の画面を作り、起動処理を待つ */
	static Activity follow(Activity pFrom) throws Exception {
		Intent next = shadowOf(pFrom).getNextStartedActivity();
		assertTrue("no next screen from " + pFrom.getClass().getSimpleName(), next != null);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, next).setup().get();
		AppStart.settle(10000);
		return a;
	}

	/** グリッド・一覧の行を押す */
	static void clickRow(AdapterView<?> pView, int pPosition) {
		pView.performItemClick(pView.getAdapter().getView(pPosition, null, pView), pPosition, pPosition);
	}

	/**
	 * 撮影: 画面がカメラ画面を結果待ちで起動したことを確かめ、CameraActivity が返すとおりに
	 * 作業ファイル (IMAGE_SAVE_FULL_PATH) に JPEG を置いて RESULT_OK と撮影時刻を返す
	 */
	static Intent shoot(Activity pFrom) throws Exception {
		Intent camera = shadowOf(pFrom).getNextStartedActivityForResult().intent;
		shadowOf(pFrom).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		File work = new File(camera.getStringExtra("IMAGE_SAVE_FULL_PATH"));
		work.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(40, 120, 200));
		try (FileOutputStream out = new FileOutputStream(work)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent result = new Intent();
		result.putExtra(CameraActivity.PARA_KEY_IMAGE_TAKEN_TIME, System.currentTimeMillis());
		shadowOf(pFrom).receiveResult(camera, Activity.RESULT_OK, result);
		AppStart.settle(15000);
		return camera;
	}

	/** カメラ画面は起動されていない */
	static void assertNoCamera(Activity pFrom) {
		Intent next;
		while ((next = shadowOf(pFrom).getNextStartedActivity()) != null) {
			assertTrue(next.toString(), next.getComponent() == null
					|| !CameraActivity.class.getName().equals(next.getComponent().getClassName()));
		}
	}

	String imagePath() {
		return mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH() + File.separator;
	}

	void stop() {
		if (mServer != null) {
			mServer.stop();
		}
	}
}
