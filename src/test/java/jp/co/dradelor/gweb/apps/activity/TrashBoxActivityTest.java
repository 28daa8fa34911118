package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.start.AppStart.follow;
import static jp.co.dradelor.gweb.apps.activity.CoreScreens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * ゴミ箱 (TrashBoxActivity, TrashBoxSettingActivity): 一覧のゴミ箱ボタンから開く
 */
@RunWith(RobolectricTestRunner.class)
public class TrashBoxActivityTest {

	/**
	 * TemporaryFolder gives each test its own server data directory and removes it after the test.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	private DataSystem mDs;
	private DataInfo mTrashed;

	@Before
	public void setUp() throws Exception {
		File serverData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(serverData);
		AppStart.behindLicence(serverData);
		mDs = CoreScreens.dataSystem();
		mTrashed = CoreScreens.project(mDs, "K-9", "捨てた工事");
		// Renaming the project's data folder into the trash path is what puts it in the trash. If
		// the rename fails, the assertion stops the test in setup instead of letting later checks
		// fail for an unclear reason.
		assertTrue(new File(mTrashed.getDATA_PATH()).renameTo(new File(mDs.getTRASHPATH(), CoreScreens.folder(mTrashed))));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Launches the main list, presses its trash button and returns the screen that click started,
	 * as found by follow.
	 */
	private TrashBoxActivity open() throws Exception {
		Activity main = AppStart.launch();
		main.findViewById(R.id.MainListBtnDelete).performClick();
		return follow(main);
	}

	@Test
	public void release_putsSelectedProjectBackIntoTheList() throws Exception {
		TrashBoxActivity trash = open();
		assertTrue(AppStart.describe(trash).contains("K-9"));
		// Pressing the two selection buttons in a row leaves nothing selected, as the existence
		// check below shows, so Release must keep the folder in the trash.
		trash.findViewById(R.id.TrashboxBtnAllSelected).performClick();
		trash.findViewById(R.id.TrashboxBtnAllOnSelected).performClick();
		trash.findViewById(R.id.TrashboxBtnRelease).performClick();
		// 何も選んでいなければ戻さない
		assertTrue(new File(mDs.getTRASHPATH(), CoreScreens.folder(mTrashed)).exists());

		// Selects all once more and confirms the release dialog with the positive button.
		// Afterwards the project must be back at its data path with INFO.DAT, and it must be the
		// single row of the main list.
		trash.findViewById(R.id.TrashboxBtnAllSelected).performClick();
		trash.findViewById(R.id.TrashboxBtnRelease).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		trash.findViewById(R.id.TrashboxBtnBack).performClick();
		Activity main = follow(trash);

		assertTrue(new File(mTrashed.getDATA_PATH(), "INFO.DAT").exists());
		assertEquals(1, ((ListView) main.findViewById(R.id.MainListBukkenList)).getAdapter().getCount());
	}

	@Test
	public void delete_removesSelectedProject() throws Exception {
		TrashBoxActivity trash = open();
		ListView list = (ListView) trash.findViewById(R.id.trashboxList);
		// Clicking position 0 selects the only trashed project, so Delete has something to act on.
		list.performItemClick(null, 0, 0);
		trash.findViewById(R.id.TrashboxBtnDelete).performClick();
		press(DialogInterface.BUTTON_POSITIVE);

		assertFalse(new File(mDs.getTRASHPATH(), CoreScreens.folder(mTrashed)).exists());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void settings_savedToTheSettingFileAndRefusedWhenEmpty() throws Exception {
		TrashBoxActivity trash = open();
		trash.findViewById(R.id.TrashboxBtnSetting).performClick();
		TrashBoxSettingActivity setting = follow(trash);
		EditText max = (EditText) setting.findViewById(R.id.editMax);

		// An empty maximum must be refused with the input prompt message. Then 10 is accepted, the
		// screen moves on, and a fresh load of the system settings reads back 10.
		max.setText("");
		setting.findViewById(R.id.btnTrashboxSettinSetingsave).performClick();
		assertEquals(setting.getString(R.string.trashbox_setting_input_massage_max), CoreScreens.message());
		max.setText("10");
		setting.findViewById(R.id.btnTrashboxSettinSetingsave).performClick();
		follow(setting);

		assertEquals(10, CoreScreens.dataSystem().getTRASH_MAX());
	}
}
