package jp.co.dradelor.gweb.common.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import jp.co.dradelor.gweb.apps.activity.InfoActivity;
import jp.co.dradelor.gweb.apps.activity.PictureActivity;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * 写真撮影画面・撮影設定画面: 写真一覧で未撮影の写真を押してカメラを起動し、撮影・設定・キャンセルを行う
 * (カメラはカメラの代替 ShadowJpegCamera)
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class CameraActivityTest {

	/**
	 * Name shown on the camera overlay; tests compare the on-screen label to it.
	 */
	private static final String PROJECT_NM = "市道改良工事";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	private DataSystem mDataSystem;
	private DataInfo mDataInfo;
	/**
	 * Picture list that started the camera; handBack delivers the camera result to it.
	 */
	private PictureActivity mPicture;
	/**
	 * Intent the picture list used to start the camera; it carries the save path and routes the
	 * result back.
	 */
	private Intent mCameraIntent;
	/**
	 * One fake holder reused for every create and destroy, so the camera sees the same holder
	 * across pause and resume.
	 */
	private SurfaceHolder mHolder;
	/**
	 * Set by start only when it builds a CameraActivity; settings tests use it to pause, stop,
	 * start and resume the camera.
	 */
	private ActivityController<CameraActivity> mCameraController;

	@Before
	public void setUp() throws Exception {
		File serverData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(serverData);
		AppStart.behindLicence(serverData);
		// A plain activity only serves as the Context for loading settings and creating the
		// project folder.
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		mDataSystem = DataSystemAccess.loadSystemSettings(plain);
		DataInfo info = new DataInfo();
		info.setPROJECT_NO("K-300");
		info.setPROJECT_NM(PROJECT_NM);
		// The returned info supplies the data path that every file check below builds on.
		mDataInfo = new DataEdit().makeBukkenDir(mDataSystem, info, plain);
		// A result other than 1 stops the test here, before any screen is opened.
		assertEquals(1, new DataEdit().updateInfoData(mDataSystem, mDataInfo, 0, true));
		// One Shift_JIS row in the picture-set file, giving the grid a single untaken picture at
		// position 0.
		Files.write(new File(mDataInfo.getDATA_PATH() + mDataSystem.getJIMAGESETFILE()).toPath(),
				Arrays.asList("U001,IS01,1,1,G01,全景,P01,着工前全景,0,0,1,0,1"), Charset.forName("Shift_JIS"));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** メイン一覧 → 物件情報 → 写真一覧 と進み、未撮影の写真を押して写真一覧が起動したカメラ画面を開く */
	private CameraActivity openCamera() throws Exception {
		AppStart.launch();
		GWebApplication app = (GWebApplication) RuntimeEnvironment.getApplication();
		// The info screen takes its DATA_PATH from the application's delivery data, so it must be
		// set before the activity is built.
		app.setDeliveryData(InfoActivity.class.getName(), "DATA_PATH", mDataInfo.getDATA_PATH());
		Activity info = Robolectric.buildActivity(InfoActivity.class, new Intent(app, InfoActivity.class)).setup().get();
		// Lets the screen's startup work finish before its button is pressed.
		AppStart.settle(10000);
		info.findViewById(R.id.InfoBtnPicture).performClick();
		// The picture list is built from the intent the info button started, so it gets the extras
		// the app really sends.
		mPicture = (PictureActivity) Robolectric.buildActivity(PictureActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		AppStart.settle(10000);
		AdapterView<?> grid = (AdapterView<?>) mPicture.findViewById(R.id.gridview_pictures);
		// Clicks the only cell, the untaken picture written in setUp.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The camera is started for result, so its intent sits in the for-result queue.
		ShadowActivity.IntentForResult started = shadowOf(mPicture).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
		mCameraIntent = started.intent;
		return start(CameraActivity.class, mCameraIntent, mPicture);
	}

	/** 結果待ちで起動された画面を作り、起動処理を待つ。カメラ画面ではプレビューの面ができる (端末と同じ) */
	private <T extends Activity> T start(Class<T> pClass, Intent pIntent, Activity pCaller) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(pClass, pIntent);
		// Set before setup, so the caller is already present while the screen is created.
		shadowOf(controller.get()).setCallingActivity(new ComponentName(pCaller, pCaller.getClass()));
		T activity = controller.setup().get();
		AppStart.settle(10000);
		if (activity instanceof CameraActivity) {
			@SuppressWarnings("unchecked")
			ActivityController<CameraActivity> cameraController = (ActivityController<CameraActivity>) controller;
			mCameraController = cameraController;
			// Robolectric reports no surface by itself, so the preview surface is announced by
			// hand, as the system would when the view is shown.
			surface((CameraActivity) activity, true);
		}
		return activity;
	}

	/** プレビューの面ができた・消えた (端末では画面が表示された・隠れた時) */
	private void surface(CameraActivity pCamera, boolean pCreated) {
		if (mHolder == null) {
			// Overrides getSurface so the camera receives a real Surface, the same instance every
			// time.
			mHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
				private final Surface mSurface = new Surface();

				@Override
				public Surface getSurface() {
					return mSurface;
				}
			};
		}
		if (pCreated) {
			// Reports a 640x480 opaque surface, which the camera treats as its preview surface
			// being ready.
			pCamera.surfaceChanged(mHolder, PixelFormat.OPAQUE, 640, 480);
		} else {
			pCamera.surfaceDestroyed(mHolder);
		}
		// Runs main-looper work posted by the callbacks before the test inspects the camera.
		ShadowLooper.idleMainLooper();
	}

	private static Camera device(CameraActivity pCamera) {
		// Reads the private camera field by reflection, so tests check the parameters actually
		// applied to the device.
		return org.robolectric.util.ReflectionHelpers.getField(pCamera, "mCameraDevice");
	}

	/** 撮影結果を写真一覧に返す */
	private Intent handBack(CameraActivity pCamera) throws Exception {
		// Only a finishing camera has a final result to hand back.
		assertTrue(pCamera.isFinishing());
		Intent result = shadowOf(pCamera).getResultIntent();
		// Delivers the code and intent under the original camera intent, as the framework would
		// for a for-result start.
		shadowOf(mPicture).receiveResult(mCameraIntent, shadowOf(pCamera).getResultCode(), result);
		// Gives the picture list time to handle the result before files are checked.
		AppStart.settle(15000);
		return result;
	}

	@Test
	public void takePicture_shutterGivesWorkJpegWithExifToPictureList() throws Exception {
		CameraActivity camera = openCamera();
		// プレビュー中: 工事名を表示、黒板なしの写真なので黒板枠は出ない
		TextView name = (TextView) camera.findViewById(R.id.cameraBukkenNm1);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(PROJECT_NM, name.getText().toString());
		assertEquals(View.GONE, camera.findViewById(R.id.blackboard_rectangle).getVisibility());

		// シャッター: 半押しでフォーカス、押して撮影
		CameraShutterButton shutter = (CameraShutterButton) camera.findViewById(R.id.shutter_button);
		// Pressed, clicked, then released: the half-press for focus followed by the full press
		// that shoots.
		shutter.setPressed(true);
		shutter.performClick();
		shutter.setPressed(false);
		// Runs the queued capture and save before the result is read.
		ShadowLooper.idleMainLooper();

		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// The camera saves to the path the picture list gave, and the result data is that file's
		// URI.
		String path = mCameraIntent.getStringExtra("IMAGE_SAVE_FULL_PATH");
		Intent result = shadowOf(camera).getResultIntent();
		assertEquals(Uri.fromFile(new File(path)), result.getData());
		assertTrue(result.getLongExtra("IMAGE_TAKEN_TIME", 0) > 0);
		// No leftover "_EXIF" work file may remain beside the saved picture.
		assertFalse(new File(path.replace("work.jpg", "work_EXIF.jpg")).exists());
		// カメラの写真サイズ (カメラが対応する最初の設定サイズ 800x600) のまま、カメラの EXIF 付き
		assertEquals("800x600", camera.getSharedPreferences(camera.getPackageName(), 0).getString("camera_pref_picturesize", null));
		JpegImageMetadata exif = (JpegImageMetadata) Imaging.getMetadata(new File(path));
		assertEquals(800, Imaging.getImageSize(new File(path)).width);
		assertEquals(android.os.Build.MODEL, exif.findEXIFValue(TiffTagConstants.TIFF_TAG_MODEL).getStringValue());
		assertEquals(600, exif.findEXIFValue(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_LENGTH).getIntValue());

		// 写真一覧がその写真を取り込む
		handBack(camera);
		assertTrue(new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH(), "K-300_1_1_1.jpg").exists());
	}

	@Test
	public void cameraKeyWithSelfTimer_shootsAfterCountdown_withChosenFlashAndZoom() throws Exception {
		CameraActivity camera = openCamera();
		// フラッシュモード: オート → オン
		camera.findViewById(R.id.btn_flashmode).performClick();
		assertEquals("on", camera.getSharedPreferences(camera.getPackageName(), 0).getString("camera_pref_flashmode", null));
		assertEquals("on", device(camera).getParameters().getFlashMode());
		// ズーム
		SeekBar zoom = (SeekBar) camera.findViewById(R.id.zoomSeekBar1);
		// The zoom bar's max equals the camera's max zoom (4), and progress maps straight to zoom:
		// 2 becomes 2.
		assertEquals(4, zoom.getMax());
		zoom.setProgress(2);
		assertEquals(2, device(camera).getParameters().getZoom());

		// セルフタイマー (既定 10 秒) を入れ、フォーカスキーの後カメラキー
		camera.findViewById(R.id.btn_selftimer).performClick();
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS));
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		// After 5 seconds the 10-second countdown is still running, so the camera has not
		// finished.
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(camera.isFinishing());
		// A further 6 seconds (11 in all) passes the countdown and the shot completes.
		ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);

		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
	}

	@Test
	public void cancel_returnsNothingToPictureList() throws Exception {
		CameraActivity camera = openCamera();
		// Cancel finishes the camera without taking a picture.
		camera.findViewById(R.id.btn_cancel).performClick();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
		// The cancelled result has no data URI, and neither the work file nor the project picture
		// is written.
		assertNull(handBack(camera).getData());
		assertFalse(new File(mCameraIntent.getStringExtra("IMAGE_SAVE_FULL_PATH")).exists());
		assertFalse(new File(mDataInfo.getDATA_PATH() + mDataSystem.getIMAGEPATH(), "K-300_1_1_1.jpg").exists());
	}

	@Test
	public void notEnoughStorage_cameraRefusesWithItsMessage() throws Exception {
		// 空きは写真1枚分に足りない
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 100, 100);
		CameraActivity camera = openCamera();
		// The refusal appears as a toast as soon as the camera opens.
		assertEquals(camera.getString(R.string.camera_not_enough_space), ShadowToast.getTextOfLatestToast());

		CameraShutterButton shutter = (CameraShutterButton) camera.findViewById(R.id.shutter_button);
		shutter.setPressed(true);
		shutter.performClick();
		shutter.setPressed(false);
		ShadowLooper.idleMainLooper();
		// The shutter is ignored: the screen stays open and no file is written.
		assertFalse(camera.isFinishing());
		assertFalse(new File(mCameraIntent.getStringExtra("IMAGE_SAVE_FULL_PATH")).exists());
	}

	@Test
	public void pictureSizeTheCameraLacks_isScaledToTheSetting() throws Exception {
		// Stored before the camera opens; this camera offers only 800x600 and 640x480, so the shot
		// must be scaled to 1600x1200.
		RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
				.edit().putString("camera_pref_picturesize", "1600x1200").commit();
		CameraActivity camera = openCamera();
		CameraShutterButton shutter = (CameraShutterButton) camera.findViewById(R.id.shutter_button);
		shutter.setPressed(true);
		shutter.performClick();
		shutter.setPressed(false);
		ShadowLooper.idleMainLooper();

		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		File work = new File(mCameraIntent.getStringExtra("IMAGE_SAVE_FULL_PATH"));
		assertEquals(1600, Imaging.getImageSize(work).width);
		assertEquals(1200, Imaging.getImageSize(work).height);
		JpegImageMetadata exif = (JpegImageMetadata) Imaging.getMetadata(work);
		// The EXIF width is rewritten to match the scaled image, not the camera's size.
		assertEquals(1600, exif.findEXIFValue(ExifTagConstants.EXIF_TAG_EXIF_IMAGE_WIDTH).getIntValue());
	}

	@Test
	public void orientationOfTheMainSettings_reachesTheCamera() throws Exception {
		// メイン設定で縦撮影、カメラのプリファレンスには以前の横撮影が残っている
		Activity app = Robolectric.buildActivity(Activity.class).get();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.mainlist_setting_picturesend_default_orientation_key), true).commit();
		// The camera's own preference still says "0" from an earlier landscape setting.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putString("camera_pref_orientation", "0").commit();

		CameraActivity camera = openCamera();

		// The picture list passes the main-settings orientation, and it beats the older camera
		// preference: the rotated label shows and the normal one is hidden.
		assertTrue(mCameraIntent.getBooleanExtra("CAMERA_ORIENTATION", false));
		assertEquals(View.VISIBLE, camera.findViewById(R.id.cameraBukkenNm1Rotation).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.cameraBukkenNm1).getVisibility());
	}

	@Test
	public void settings_saveWritesAndCameraAppliesThem_backDropsThem() throws Exception {
		CameraActivity camera = openCamera();
		SharedPreferences prefs = camera.getSharedPreferences(camera.getPackageName(), 0);
		camera.findViewById(R.id.btn_setting).performClick();
		ShadowActivity.IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(CameraSettingActivity.class.getName(), started.intent.getComponent().getClassName());
		// 設定画面が上に出る: カメラ画面は止まり、プレビューの面が消える
		mCameraController.pause().stop();
		surface(camera, false);

		// 戻る: 変更は捨てられる
		CameraSettingActivity settings = start(CameraSettingActivity.class, started.intent, camera);
		RadioGroup size = (RadioGroup) settings.findViewById(R.id.picturesize_radiogroup);
		// Radio ids equal positions here, so id 0 is the first size, 800x600, and check(1) picks
		// 640x480.
		assertEquals(2, size.getChildCount()); // カメラが撮れる 800x600, 640x480
		assertEquals(0, size.getCheckedRadioButtonId());
		// The focus mode row is hidden because the camera offers only auto.
		assertEquals(View.GONE, settings.findViewById(R.id.ll_focusmode).getVisibility()); // オートのみ
		size.check(1);
		// Back after changing the size returns RESULT_CANCELED and leaves the stored size
		// untouched.
		settings.findViewById(R.id.btnCameraSettingBack).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		assertEquals("800x600", prefs.getString("camera_pref_picturesize", null));

		// 保存: 写真サイズ 640x480、画質 標準、セルフタイマー 5秒、撮影方向 縦
		settings = start(CameraSettingActivity.class, started.intent, camera);
		((RadioGroup) settings.findViewById(R.id.picturesize_radiogroup)).check(1);
		((RadioGroup) settings.findViewById(R.id.jpegquality_radiogroup)).check(2);
		((RadioGroup) settings.findViewById(R.id.selftimer_radiogroup)).check(0);
		((RadioGroup) settings.findViewById(R.id.orientation_radiogroup)).check(1);
		// Saving maps the checked positions to stored strings: quality 2 becomes "normal", timer 0
		// "5", orientation 1 "1".
		settings.findViewById(R.id.btnCameraSettingSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals("640x480", prefs.getString("camera_pref_picturesize", null));
		assertEquals("normal", prefs.getString("camera_pref_jpegquality", null));
		assertEquals("5", prefs.getString("camera_pref_selftimer", null));
		assertEquals("1", prefs.getString("camera_pref_orientation", null));
		// Saving portrait also writes the main-settings orientation key.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(camera)
				.getBoolean(camera.getString(R.string.mainlist_setting_picturesend_default_orientation_key), false));

		// カメラ画面に戻る: 新しい設定でプレビューする
		shadowOf(camera).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		mCameraController.start().resume();
		surface(camera, true);
		Camera.Parameters parameters = device(camera).getParameters();
		assertEquals(640, parameters.getPictureSize().width);
		// "normal" quality is applied to the device as JPEG quality 75.
		assertEquals(75, parameters.getJpegQuality());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.cameraBukkenNm1Rotation).getVisibility());
		assertEquals(PROJECT_NM, ((TextView) camera.findViewById(R.id.cameraBukkenNm1Rotation)).getText().toString());
	}

	@Test
	public void settings_storedSizeUnsupported_orNoCameraList_saveKeepsStoredValues() throws Exception {
		// 以前のカメラで保存した写真サイズ 1024x768 (このカメラは 800x600, 640x480 のみ)
		Activity app = Robolectric.buildActivity(Activity.class).get();
		SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
		// A size saved from an earlier camera, missing from this camera's list.
		prefs.edit().putString("camera_pref_picturesize", "1024x768").commit();
		CameraActivity camera = openCamera();
		camera.findViewById(R.id.btn_setting).performClick();
		ShadowActivity.IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
		mCameraController.pause().stop();
		surface(camera, false);

		// どの写真サイズもチェックされていないまま保存
		CameraSettingActivity settings = start(CameraSettingActivity.class, started.intent, camera);
		// -1 means no size radio is checked, since the stored value matches none.
		assertEquals(-1, ((RadioGroup) settings.findViewById(R.id.picturesize_radiogroup)).getCheckedRadioButtonId());
		settings.findViewById(R.id.btnCameraSettingSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// Saving with nothing checked keeps the stored size instead of clearing it.
		assertEquals("1024x768", prefs.getString("camera_pref_picturesize", null));

		// カメラ設定一覧が渡されないまま保存
		((GWebApplication) RuntimeEnvironment.getApplication()).setDeliveryData(
				CameraSettingActivity.class.getName(), CameraSettingActivity.DELI_KEY_PREFERENCE_LIST, null);
		settings = start(CameraSettingActivity.class, started.intent, camera);
		settings.findViewById(R.id.btnCameraSettingSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals("1024x768", prefs.getString("camera_pref_picturesize", null));
	}

	@Test
	public void mutedAlarm_staysMutedAfterTheSettingsScreen() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The alarm stream is muted before the camera opens.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		CameraActivity camera = openCamera();
		// 設定画面を開いて戻り、カメラ画面を離れる
		camera.findViewById(R.id.btn_setting).performClick();
		ShadowActivity.IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
		mCameraController.pause().stop();
		// Leaves settings with cancel and no data, then resumes and pauses the camera to leave it.
		shadowOf(camera).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		mCameraController.start().resume();
		mCameraController.pause();

		// The alarm volume is still 0 after leaving; the camera must not restore a higher level.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}
}
