package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.start.AppStart.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;
import stubs.server.StandInServer;

/**
 * スケジュール検索と取込: メイン一覧 → 検索条件 → 一覧 → 取込 → メイン一覧
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleCondActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private StandInServer mServer;
	private File mServerData;

	@Before
	public void setUp() throws Exception {
		mServerData = mTemp.newFolder();
		mServer = AppStart.prepareDevice(mServerData);
		AppStart.behindLicence(mServerData);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** サーバーのスケジュールを一件置く */
	static File schedule(File pServerData, String pDir, String pNo, String pName) throws Exception {
		File dir = new File(pServerData, "schedule/" + pDir);
		dir.mkdirs();
		// The properties file is written as UTF-8, and PROJECT_NO and both ids are derived from
		// pNo, so each schedule is distinct.
		Files.write(new File(dir, "schedule.properties").toPath(), ("UNIQUE_ID=J" + pNo + "\nLINK_UNIQUE_ID=L" + pNo
				+ "\nLINK_USERID=U001\nPROJECT_NO=" + pNo + "\nPROJECT_NM=" + pName + "\nPROJECT_ADDRESS=東京都\nDATE_SCHEDULE=2030/01/10 09:00:00\n")
				.getBytes(StandardCharsets.UTF_8));
		// Returning the folder lets a test add extra files or overwrite the properties.
		return dir;
	}

	private ScheduleCondActivity openCond() throws Exception {
		Activity main = AppStart.launch();
		main.findViewById(R.id.MainListBtnSchedule).performClick();
		return follow(main, ScheduleCondActivity.class);
	}

	private static void search(Activity pCond, int pRadio, String pName) throws Exception {
		((RadioGroup) pCond.findViewById(R.id.schedule_cond_radiogroup_date)).check(pRadio);
		((EditText) pCond.findViewById(R.id.schedule_cond_edittext_project_nm)).setText(pName);
		pCond.findViewById(R.id.ScheduleCondBtnGet).performClick();
		// Lets the search request finish before the test looks at its result.
		AppStart.settle(10000);
	}

	@Test
	public void search_selectAll_importsSchedulesIntoMainList() throws Exception {
		File s1 = schedule(mServerData, "S1", "K-201", "市道改良工事");
		// Extra files in the first schedule's folder are imported along with it.
		Files.write(new File(s1, "site.jpeg").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(s1, "memo.txt").toPath(), "メモ".getBytes(StandardCharsets.UTF_8));
		schedule(mServerData, "S2", "K-202", "市道舗装工事");
		schedule(mServerData, "S3", "K-203", "県道補修工事");
		ScheduleCondActivity cond = openCond();

		// With no date condition and the name 市道, two of the three schedules match.
		search(cond, R.id.schedule_cond_radio_date_no, "市道");

		ScheduleSelectActivity select = follow(cond, ScheduleSelectActivity.class);
		String screen = AppStart.describe(select);
		// describe renders the screen as text, which also serves as the failure message.
		assertTrue(screen, screen.contains("list (2 rows)") && screen.contains("市道舗装工事") && !screen.contains("県道"));
		select.findViewById(R.id.ScheduleListBtnAllSelect).performClick();
		select.findViewById(R.id.ScheduleListBtnGet).performClick();
		AppStart.settle(10000);

		Activity main = follow(select, MainListActivity.class);
		screen = AppStart.describe(main);
		// Both matched schedules become projects in the main list.
		assertEquals(screen, 2, ((ListView) main.findViewById(R.id.MainListBukkenList)).getAdapter().getCount());
		assertTrue(screen, screen.contains("K-201") && screen.contains("K-202"));
		// 写真は観測フォルダへ、その他は工事フォルダへ
		File base = new File(Environment.getExternalStorageDirectory(), "GWEB/PICTURE");
		// Files.walk searches the whole PICTURE tree, so only the ending of each path is checked.
		assertTrue(Files.walk(base.toPath()).anyMatch(p -> p.endsWith("Observe/site.jpeg")));
		assertTrue(Files.walk(base.toPath()).anyMatch(p -> p.endsWith("memo.txt") && !p.toString().contains("/Work/")));
	}

	@Test
	public void badConditions_areRefusedWithoutRequest() throws Exception {
		ScheduleCondActivity cond = openCond();

		((RadioGroup) cond.findViewById(R.id.schedule_cond_radiogroup_date)).check(R.id.schedule_cond_radio_date_select);
		((EditText) cond.findViewById(R.id.schedule_cond_edittext_date_start)).setText("2030/02/01");
		((EditText) cond.findViewById(R.id.schedule_cond_edittext_date_end)).setText("2030/01/31");
		cond.findViewById(R.id.ScheduleCondBtnGet).performClick();
		assertEquals(cond.getString(R.string.schedule_cond_message_input_error_date_end2),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// No date condition together with an empty name is refused as well.
		search(cond, R.id.schedule_cond_radio_date_no, "");
		assertEquals(cond.getString(R.string.schedule_cond_message_input_error_date_no1),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither refusal started another screen.
		assertNull(shadowOf(cond).getNextStartedActivity());
	}

	@Test
	public void noMatch_showsNoData_serverError_showsHttpError() throws Exception {
		schedule(mServerData, "S1", "K-201", "市道改良工事");
		ScheduleCondActivity cond = openCond();

		search(cond, R.id.schedule_cond_radio_date_no, "該当なし");
		// A name that matches no schedule gives the no-data toast.
		assertEquals(cond.getString(R.string.schedule_cond_toast_download_nodata), ShadowToast.getTextOfLatestToast());

		// 壊れたスケジュールでサーバーが 500 を返す: 「データなし」ではなくサーバーエラー
		Files.write(new File(schedule(mServerData, "S0", "K-200", "x"), "schedule.properties").toPath(),
				"PROJECT_NM=\\uZZZZ\n".getBytes(StandardCharsets.UTF_8));
		// The S0 schedule now holds an invalid properties escape, a backslash followed by uZZZZ,
		// so even a search for 市道 that would match is expected to end with the HTTP error toast.
		search(cond, R.id.schedule_cond_radio_date_no, "市道");
		assertEquals(cond.getString(R.string.schedule_cond_toast_download_httperror), ShadowToast.getTextOfLatestToast());
		// Neither the empty search nor the failed one opens the select screen.
		assertNull(shadowOf(cond).getNextStartedActivity());
	}
}
