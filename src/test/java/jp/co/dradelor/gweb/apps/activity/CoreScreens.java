/*
 * Static helpers shared by the core screen tests. They load device settings, create and store a
 * project through the data layer, press buttons in and read the latest alert dialog, build
 * context-menu items bound to a list position, and return a project's folder name.
 */
package jp.co.dradelor.gweb.apps.activity;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.start.AppStart;

/**
 * 基本画面のテストの共通手順: 工事をデータ層で作り、画面の受け渡しを追い、ダイアログのボタンを押す
 */
final class CoreScreens {

	private CoreScreens() {
	}

	/** 端末の設定を読む（ライセンスの先） */
	static DataSystem dataSystem() {
		// A throwaway activity supplies the context the settings loader needs.
		return DataSystemAccess.loadSystemSettings(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** 工事を一件作る */
	static DataInfo project(DataSystem pDs, String pNo, String pNm) {
		DataInfo info = new DataInfo();
		info.setPROJECT_NO(pNo);
		info.setPROJECT_NM(pNm);
		// makeBukkenDir's result replaces info; the following update's return value is not
		// checked.
		info = new DataEdit().makeBukkenDir(pDs, info, Robolectric.buildActivity(Activity.class).setup().get());
		new DataEdit().updateInfoData(pDs, info, 0, true);
		return info;
	}

	/** 最後に出た確認・警告ダイアログのボタンを押す */
	static void press(int pWhich) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(pWhich).performClick();
		// Settling after the click lets work started by the button finish before the test goes on.
		AppStart.settle(10000);
	}

	/** 最後に出たダイアログの本文 */
	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when no alert dialog has been shown; a null message becomes the
		// text "null".
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/** 一覧の行に対するコンテキストメニューの項目 */
	static MenuItem contextItem(int pId, final int pPosition) {
		return new RoboMenuItem(pId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The menu info has a null target view and id 0, so only the position carries
				// meaning.
				return new AdapterView.AdapterContextMenuInfo(null, pPosition, 0);
			}
		};
	}

	/** 工事フォルダ名 */
	static String folder(DataInfo pInfo) {
		return new File(pInfo.getDATA_PATH()).getName();
	}
}
