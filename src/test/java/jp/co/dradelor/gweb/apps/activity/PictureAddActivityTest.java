/*
 * Drives the add-photo flow end to end under Robolectric: it opens the photo list through
 * PictureTestSupport, presses Add, picks a kind on the screen that the list starts, and shoots
 * with the camera. It then reads the image data back through DataEdit to check the new slot and
 * its file.
 */
package jp.co.dradelor.gweb.apps.activity;

import jp.co.dradelor.gweb.start.AppStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.widget.ListView;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.picture.R;

/**
 * 写真追加: 一覧の「追加」から種類を選んで撮影すると、新しい枠が撮影済みで加わる
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class PictureAddActivityTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private PictureTestSupport mSupport;

	@After
	public void tearDown() {
		mSupport.stop();
	}

	@Test
	public void addPhoto_choosesKindAndShoots() throws Exception {
		mSupport = PictureTestSupport.open(mTemp.newFolder());
		PictureActivity list = mSupport.startList();
		list.findViewById(R.id.PictureBtnAdd).performClick();
		Activity add = AppStart.follow(list);
		ListView kinds = (ListView) add.findViewById(R.id.picture_add_data_list);
		assertTrue(kinds.getAdapter().getCount() > 0);

		// Picks the last kind row; the assert above only guarantees the list is non-empty, which
		// is enough for this index.
		PictureTestSupport.clickRow(kinds, kinds.getAdapter().getCount() - 1);
		add.findViewById(R.id.PictureAddBtnCamera).performClick();
		PictureTestSupport.shoot(add);

		List<DataImage> saved = new DataEdit().getImageData(mSupport.mDataSystem, mSupport.mDataInfo, mSupport.mDataInfo.getDATA_PATH());
		// The added slot is expected to be appended, so it is read as the last stored entry.
		DataImage added = saved.get(saved.size() - 1);
		assertEquals(1, added.getSTATUS());
		// The shot file lives under imagePath, named by the slot's DATA_FILE.
		assertTrue(new File(mSupport.imagePath() + added.getDATA_FILE()).exists());
	}
}
