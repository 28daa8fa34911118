/*
 * These shared steps serve the file-management and send tests. They create a project through
 * DataEdit, can add a saved checklist or an unsent photo, and then walk the screens the way a user
 * would. Screen changes are followed by reading the next started Intent from the Robolectric
 * shadow and opening it with AppStart.open. sInfo and sServer are static state written by the
 * setup methods and read by the tests afterwards, so a setup method must run first. A caller that
 * uses infoWithPhoto or infoWithCheckList must stop sServer itself.
 */
package jp.co.dradelor.gweb.apps.activity;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;

/**
 * ファイル管理・送信のテストの道のり: ライセンスの先で工事を一件作り、メイン一覧から工事情報画面を開く。
 * 画面の受け渡し（startActivity + finish）をたどる。
 */
public class FilesFlow {

	/** 作った工事 */
	public static DataInfo sInfo;

	/** 工事を一件作り、起動してメイン一覧の「表示」で工事情報画面まで進む */
	public static Activity openInfo(File pServerData) throws Exception {
		// The project has to exist before launch so that the main list shows it for the Disp
		// button.
		makeProject(pServerData);
		Activity main = AppStart.launch();
		return click(main, R.id.MainListBtnDisp);
	}

	/** ライセンスの先で工事 K-200 を一件作る。返すのはデータ層に渡す画面 */
	private static Activity makeProject(File pServerData) throws Exception {
		AppStart.behindLicence(pServerData);
		// A bare Activity serves only as the Context the data layer needs; no app screen is
		// started here.
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		DataSystem ds = DataSystemAccess.loadSystemSettings(plain);
		DataInfo info = new DataInfo();
		info.setPROJECT_NO("K-200");
		info.setPROJECT_NM("河川護岸工事");
		// The returned DataInfo, not info, is kept, because later code reads DATA_PATH and
		// UNIQUE_ID from sInfo.
		sInfo = new DataEdit().makeBukkenDir(ds, info, plain);
		// Saves the project so that the main list finds it.
		new DataEdit().updateInfoData(ds, sInfo, 0, true);
		return plain;
	}

	/** 代替サーバーを起動し、チェックリストを保存した工事を作って、メイン一覧の「表示」で工事情報画面を開く */
	public static Activity infoWithCheckList(File pServerData, int pStatus, String pValue) throws Exception {
		// Kept in sServer so that the calling test can stop it, for example in a finally block.
		sServer = AppStart.prepareDevice(pServerData);
		// The screen returned by makeProject is reused as the Context for the checklist files.
		saveCheckList(makeProject(pServerData), pStatus, pValue);
		return click(AppStart.launch(), R.id.MainListBtnDisp);
	}

	/**
	 * 工事 sInfo にチェックリスト CL01 を保存済みにする（チェックリスト画面の保存と同じ形）: .OBS（入力項目「寸法」の値 pValue）、
	 * 署名画像 S01.jpeg とその原本 S01_original.jpeg、ステータス pStatus の点検情報
	 */
	public static void saveCheckList(Activity pContext, int pStatus, String pValue) throws Exception {
		DataSystem ds = DataSystemAccess.loadSystemSettings(pContext);
		// Reloads the project from disk, so CHECKLIST_ID is set on the saved copy and not on a
		// stale one.
		DataInfo info = new DataEdit().getInfoData(ds, sInfo.getDATA_PATH());
		info.setCHECKLIST_ID("CL01");
		// DATA_PATH and OBSERVEPATH are joined directly, so DATA_PATH is expected to end with a
		// separator.
		File dir = new File(info.getDATA_PATH() + ds.getOBSERVEPATH());
		dir.mkdirs();
		// pValue becomes the DataValue of item A01 in the observation file.
		Files.write(new File(dir, "K-200.OBS").toPath(), ("<?xml version=\"1.0\" standalone=\"yes\"?>\n<LocationCheck><CheckList><ItemNo>1</ItemNo>"
				+ "<DispName>寸法</DispName><Type>Text</Type><DataNo>A01</DataNo><DataValue>" + pValue + "</DataValue></CheckList></LocationCheck>\n")
				.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "S01.jpeg").toPath(), new byte[] { 1 });
		Files.write(new File(dir, "S01_original.jpeg").toPath(), new byte[] { 2 });
		DataObserve observe = new DataObserve();
		observe.setDATA_FILE("K-200.OBS");
		observe.setSTATUS(pStatus);
		// Records K-200.OBS with the status pStatus in the project's observation data.
		new DataEdit().updateObserveData(ds, info, observe, true);
		// sInfo now carries CHECKLIST_ID for callers.
		sInfo = info;
	}

	/**
	 * 撮影セットのある工事を作り（代替サーバーも起動）、写真一覧で 1 枚撮って未送信の写真を作り、
	 * メイン一覧の「表示」と同じ受け渡しで工事情報画面を開く
	 */
	public static Activity infoWithPhoto(File pServerData) throws Exception {
		PictureTestSupport support = PictureTestSupport.open(pServerData);
		// The server and project created by PictureTestSupport are copied into the statics so that
		// callers see them as they would after openInfo.
		sServer = support.mServer;
		sInfo = support.mDataInfo;
		PictureActivity list = support.startList();
		// Selecting the first grid row comes before shoot, which then takes one photo that stays
		// unsent.
		PictureTestSupport.clickRow((android.widget.GridView) list.findViewById(R.id.gridview_pictures), 0);
		PictureTestSupport.shoot(list);
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		((jp.co.dradelor.gweb.apps.base.GWebApplication) app).setDeliveryData(InfoActivity.class.getName(), "DATA_PATH", sInfo.getDATA_PATH());
		Activity info = Robolectric.buildActivity(InfoActivity.class, new Intent(app, InfoActivity.class)).setup().get();
		AppStart.settle(10000);
		return info;
	}

	/** infoWithPhoto・infoWithCheckList が起動した代替サーバー */
	public static stubs.server.StandInServer sServer;

	/** ボタンを押し、次の画面が開いていればそこへ進む */
	public static Activity click(Activity pActivity, int pId) throws Exception {
		// Settles after the click so that any screen change or background work is finished before
		// follow reads the queue.
		pActivity.findViewById(pId).performClick();
		AppStart.settle(20000);
		return follow(pActivity);
	}

	/** 開かれた次の画面を起動する（無ければ今の画面） */
	public static Activity follow(Activity pActivity) throws Exception {
		Intent next = shadowOf(pActivity).getNextStartedActivity();
		// No Intent, or an implicit one without a component such as a map view, keeps the test on
		// the current screen.
		if (next == null || next.getComponent() == null) {
			return pActivity;
		}
		return AppStart.open(next, 20000);
	}

	/** 最後に出た確認ダイアログのボタンを押す */
	public static void answer(int pWhich) throws Exception {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// pWhich must name a button the dialog has, since getButton returns null for one it lacks.
		alert.getButton(pWhich).performClick();
		AppStart.settle(20000);
	}

	/** 最後に出たお知らせ・警告ダイアログを OK で閉じる（OK は中立か肯定のボタン） */
	public static void ok() throws Exception {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.Button neutral = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
		// An information dialog with a visible neutral button is closed with that button;
		// otherwise the positive button counts as OK.
		answer(neutral != null && neutral.getVisibility() == android.view.View.VISIBLE ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE);
	}

	/** 最後に出た確認ダイアログで「はい」 */
	public static void yes() throws Exception {
		answer(DialogInterface.BUTTON_POSITIVE);
	}
}
