/*
 * Tests the photo-group screen opened from the third grid cell of the photo list. It covers adding
 * a member through the add screen and the camera, drawing a shot member whose file is gone, and
 * reordering the members. savedGroup filters the stored image list down to the group, so each
 * check reads only its members, in stored order.
 */
package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import jp.co.dradelor.gweb.apps.ctrl.TouchListView;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.picture.R;
import jp.co.dradelor.gweb.start.AppStart;

/**
 * 写真群の画面: 群の中への写真追加と、群の中の並び替え
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class PictureGroupActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private PictureTestSupport mSupport;

	@After
	public void tearDown() {
		mSupport.stop();
	}

	/** 写真一覧から写真群 (配筋: 配筋状況・配筋完了) を開く */
	private Activity openGroup() throws Exception {
		mSupport = PictureTestSupport.open(mTemp.newFolder());
		PictureActivity list = mSupport.startList();
		PictureTestSupport.clickRow((GridView) list.findViewById(R.id.gridview_pictures), 2);
		return AppStart.follow(list);
	}

	/** IMAGE.DAT の写真群 (SEQ 3) の写真 */
	private List<DataImage> savedGroup() {
		List<DataImage> group = new ArrayList<DataImage>();
		for (DataImage di : new DataEdit().getImageData(mSupport.mDataSystem, mSupport.mDataInfo, mSupport.mDataInfo.getDATA_PATH())) {
			// Every member of the group, including one added later, carries this SEQ_NO, and
			// GSEQ_NO tells them apart.
			if (di.getSEQ_NO() == 3) {
				group.add(di);
			}
		}
		return group;
	}

	@Test
	public void groupAdd_choosesKindAndShootsNewMember() throws Exception {
		Activity group = openGroup();
		group.findViewById(R.id.PictureGroupBtnAdd).performClick();
		Activity add = AppStart.follow(group);
		ListView kinds = (ListView) add.findViewById(R.id.picture_add_data_list);
		assertTrue(AppStart.describe(add), kinds.getAdapter().getCount() > 0);

		// Picks the first kind; the assert above shows the list is not empty.
		PictureTestSupport.clickRow(kinds, 0);
		add.findViewById(R.id.PictureAddBtnCamera).performClick();
		PictureTestSupport.shoot(add);

		List<DataImage> saved = savedGroup();
		// The group holds its two existing members plus the new one.
		assertEquals(3, saved.size());
		DataImage added = saved.get(2);
		// The new member takes the next group number after the existing 1 and 2.
		assertEquals(3, added.getGSEQ_NO());
		assertEquals(1, added.getSTATUS());
	}

	@Test
	public void groupGrid_shotMemberWithoutDisplayFile_drawsRowWithoutThumbnail() throws Exception {
		Activity group = openGroup();
		GridView grid = (GridView) group.findViewById(R.id.picture_group_gridview_pictures);
		// Shooting member 1 gives it a data file, which the test then deletes to reach the
		// missing-file path.
		PictureTestSupport.clickRow(grid, 1);
		PictureTestSupport.shoot(group);
		assertTrue(new File(mSupport.imagePath() + savedGroup().get(1).getDATA_FILE()).delete());
		View row = grid.getAdapter().getView(1, null, grid);
		// Unlike the output list, the group row leaves the drawable itself null.
		assertEquals(null, ((ImageView) row.findViewById(R.id.icon_image_group)).getDrawable());
	}

	@Test
	public void groupReorder_dragAndSave_writesOrderInsideTheGroup() throws Exception {
		Activity group = openGroup();
		group.findViewById(R.id.PictureGroupBtnOrder).performClick();
		Activity order = AppStart.follow(group);
		TouchListView tlv = (TouchListView) order.findViewById(R.id.lstPictureEditOrderList);
		assertEquals(2, tlv.getAdapter().getCount());

		// Drags the second member above the first.
		PictureTestSupport.drag(tlv, 1, 0);
		order.findViewById(R.id.btnPictureEditOrderSave).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle(10000);

		for (DataImage di : savedGroup()) {
			// The dragged member, GSEQ_NO 2, takes order 3 and the other takes 4; the picture name
			// labels whichever member fails.
			assertEquals(di.getPICTURE_NM(), di.getGSEQ_NO() == 2 ? "3" : "4", di.getDISP_ORDER());
		}
	}
}
