package jp.co.dradelor.gweb.apps.activity;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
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
		AppStart.behindLicence(pServerData);
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		DataSystem ds = DataSystemAccess.loadSystemSettings(plain);
		DataInfo info = new DataInfo();
		info.setPROJECT_NO("K-200");
		info.setPROJECT_NM("河川護岸工事");
		sInfo = new DataEdit().makeBukkenDir(ds, info, plain);
		new DataEdit().updateInfoData(ds, sInfo, 0, true);
		Activity main = AppStart.launch();
		return click(main, R.id.MainListBtnDisp);
	}

	/**
	 * 撮影セットのある工事を作り（代替サーバーも起動）、写真一覧で 1 枚撮って未送信の写真を作り、
	 * メイン一覧の「表示」と同じ受け渡しで工事情報画面を開く
	 */
	public static Activity infoWithPhoto(File pServerData) throws Exception {
		PictureTestSupport support = PictureTestSupport.open(pServerData);
		sServer = support.mServer;
		sInfo = support.mDataInfo;
		PictureActivity list = support.startList();
		PictureTestSupport.clickRow((android.widget.GridView) list.findViewById(R.id.gridview_pictures), 0);
		PictureTestSupport.shoot(list);
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		((jp.co.dradelor.gweb.apps.base.GWebApplication) app).setDeliveryData(InfoActivity.class.getName(), "DATA_PATH", sInfo.getDATA_PATH());
		Activity info = Robolectric.buildActivity(InfoActivity.class, new Intent(app, InfoActivity.class)).setup().get();
		AppStart.settle(10000);
		return info;
	}

	/** infoWithPhoto が起動した代替サーバー */
	public static stubs.server.StandInServer sServer;

	/** ボタンを押し、次の画面が開いていればそこへ進む */
	public static Activity click(Activity pActivity, int pId) throws Exception {
		pActivity.findViewById(pId).performClick();
		AppStart.settle(20000);
		return follow(pActivity);
	}

	/** 開かれた次の画面を起動する（無ければ今の画面） */
	public static Activity follow(Activity pActivity) throws Exception {
		Intent next = shadowOf(pActivity).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return pActivity;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, next).setup().get();
		AppStart.settle(20000);
		return activity;
	}

	/** 最後に出た確認ダイアログのボタンを押す */
	public static void answer(int pWhich) throws Exception {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(pWhich).performClick();
		AppStart.settle(20000);
	}

	/** 最後に出たお知らせ・警告ダイアログを OK で閉じる（OK は中立か肯定のボタン） */
	public static void ok() throws Exception {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.Button neutral = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
		answer(neutral != null && neutral.getVisibility() == android.view.View.VISIBLE ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE);
	}

	/** 最後に出た確認ダイアログで「はい」 */
	public static void yes() throws Exception {
		answer(DialogInterface.BUTTON_POSITIVE);
	}
}
