/*
 * These tests check that InfoPatternActivity, opened from project info, hands the chosen photo
 * settings back to InfoActivity through the application's current DataInfo. They also check that
 * this still works when the project's saved image-set id is missing from the list. The single test
 * builds its own server, licence and project, saves an unknown IMAGESET_ID, and walks from the
 * main list to info to settings. It then changes two spinners and a text field and follows the
 * screens back.
 */
package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.start.AppStart.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * 写真設定 (InfoPatternActivity): 工事情報から開き、選んだ値を持って工事情報へ戻る
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPatternActivityTest {

	@org.junit.Rule
	public org.junit.rules.TemporaryFolder mTemp = new org.junit.rules.TemporaryFolder();

	/**
	 * Set inside the test and stopped in tearDown.
	 */
	private StandInServer mServer;

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void settings_goBackToInfoWithThem_evenWhenStoredImageSetIsGone() throws Exception {
		File serverData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(serverData);
		AppStart.behindLicence(serverData);
		DataSystem ds = CoreScreens.dataSystem();
		DataInfo made = CoreScreens.project(ds, "K-1", "県道工事");
		// 保存されている写真設定は一覧にもう無い
		made.setIMAGESET_ID("IS99");
		new DataEdit().updateInfoData(ds, made, 0, true);
		Activity main = AppStart.launch();
		main.findViewById(R.id.MainListBtnDisp).performClick();
		InfoActivity info = follow(main);
		info.findViewById(R.id.InfoBtnSeting).performClick();
		InfoPatternActivity pattern = follow(info);

		((Spinner) pattern.findViewById(R.id.spinnerInfoPatternBoardType)).setSelection(1);
		((Spinner) pattern.findViewById(R.id.spinnerInfoPatternBoardPosition)).setSelection(2);
		((EditText) pattern.findViewById(R.id.etInfoPatternContractorProjectNo)).setText("C-77");
		// The setting button returns to InfoActivity with the chosen values.
		pattern.findViewById(R.id.btnInfoPatternSetting).performClick();
		InfoActivity back = follow(pattern);

		// The values are read from the application's current DataInfo, not from disk.
		DataInfo edited = ((GWebApplication) back.getApplication()).getDataInfo();
		// The unknown IS99 is replaced by IS01, an existing set.
		assertEquals("IS01", edited.getIMAGESET_ID());
		assertEquals("BB01", edited.getBLACKBOARD_ID());
		// Position index 2 is stored as 3, one more than the spinner index.
		assertEquals(3, edited.getBLACKBOARD_POSITION());
		assertEquals("C-77", edited.getCONTRACTOR_PROJECT_NO());
		assertTrue(AppStart.describe(back).contains("県道工事"));
	}
}
