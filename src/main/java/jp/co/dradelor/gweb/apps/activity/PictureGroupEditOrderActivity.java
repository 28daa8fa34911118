/*
 * Lets the user reorder the pictures of one group by drag and drop and writes the new order back.
 * initialize_begin copies the group's images, those matching the SEQ_NO and GROUP_NO delivered by
 * PictureGroupActivity, into an edit list. initialize_end binds that list to a TouchListView
 * through ListAdapter, and drops move items within it. Save asks for confirmation, then runs
 * saveImageData on a worker thread behind a progress dialog; saveImageData renumbers DISP_ORDER
 * over the whole image list and reports to progressbarHandler on the UI thread. Both back and a
 * finished save return to PictureGroupActivity, passing 4 once a save has succeeded and 5
 * otherwise.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.ctrl.TouchListView;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * グループ内写真並び順編集画面
 */
public class PictureGroupEditOrderActivity extends GWebBaseActivity {
	
	/**
	 * Full image list received from PictureGroupActivity; saveImageData walks it in its stored
	 * order and renumbers every entry.
	 */
	private List<DataImage> mDataImageList;
	/**
	 * Clones of the group's images only; it backs ListAdapter, so drag and drop reorder this list,
	 * and saveImageData writes it in its current order.
	 */
	private List<DataImage> mDataImageListEdit;
	private List<DataImage> mDataImageDispList;
	private ProgressDialog mProgressDlg;
	
	private int mSEQ_NO;
	private int mGROUP_NO;
	
	private final int MENU_ID1 = Menu.FIRST;
	private final int MENU_ID2 = Menu.FIRST + 1;
	
	private DataSystem mDataSystem = null;
	private DataInfo mDataInfo = null;
	
	private LogItem mLogItem;
	private List<LogItem> mLogItemList;
	
	private final int HANDLER_MESSAGE_TYPE_FAILED = 1;
	private final int HANDLER_MESSAGE_TYPE_RETURN = 2;
	
	/**
	 * Set only when saveImageData reaches its end; it picks 4 instead of 5 for previousActivity on
	 * both return paths.
	 */
	private boolean mHasUpdated = false;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		
		// The layout is set before super.onCreate because the initialize hooks look up buttons and
		// the list with findViewById, which needs the content view in place.
		setContentView(R.layout.picture_edit_order);
		super.onCreate(pSavedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void initialize_begin() {
		
		mIsAutoSendAvailable = true;
		
		mDataSystem = getDataSystem();
		mDataInfo = getDataInfo();
		
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_begin" , "グループ内写真並び順編集画面 表示", null, "0", mDataInfo, mDataSystem);
		
		((Button) findViewById(R.id.btnPictureEditOrderBack)).setOnClickListener(OnBtnPictureEditOrderBackClick);
		((Button) findViewById(R.id.btnPictureEditOrderSave)).setOnClickListener(OnBtnPictureEditOrderClick);
		((Button) findViewById(R.id.btnPictureEditOrderReBuild)).setVisibility(View.GONE);
		
		//受渡情報を取得
		mSEQ_NO = (Integer) getDeliveryData(PictureGroupActivity.class, "DISP_SEQ_NO");
		// The casts assume PictureGroupActivity stored an Integer under each key and a List of
		// DataImage under DATA_IMAGE_LIST.
		mGROUP_NO = (Integer) getDeliveryData(PictureGroupActivity.class, "DISP_GROUP_NO");
		mDataImageList = (List<DataImage>) getDeliveryData(PictureGroupActivity.class, "DATA_IMAGE_LIST");
		mDataImageListEdit = new ArrayList<DataImage>();
		
		DataImage dataImage;
		DataImage editImage;
		
		int i;
		
		//SEQ_NO、GROUP_NO毎に絞込み
		mLogItemList = new ArrayList<LogItem>();
		
		// Keeps only the images whose SEQ_NO and GROUP_NO both match the delivered values,
		// preserving their order in the full list.
		for (i=0; i<mDataImageList.size(); i++) {
			
			dataImage = mDataImageList.get(i);
			
			if (dataImage.getSEQ_NO() == mSEQ_NO && dataImage.getGROUP_NO() == mGROUP_NO) {
				
				// The clone is edited instead of the original, so the entries of mDataImageList
				// for this group keep their old values.
				editImage = (DataImage)dataImage.clone();
				
				mDataImageListEdit.add(editImage);

				// The label uses the index in the full list, not the position in the group; group
				// items at full-list indexes 2 and 4 are logged as 3番目 and 5番目.
				mLogItem= new LogItem((i + 1) + "番目");
				mLogItem.setItemVal(editImage.getIMAGE_NM());
				mLogItemList.add(mLogItem);
			}
		}
		
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_begin" , "初期並び順:", mLogItemList, "0", mDataInfo, mDataSystem);
	
	}
	
	@Override
	protected void dispDataRefresh(){
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh" , "再表示処理 開始", null, "0", mDataInfo, mDataSystem);
	}

	@Override
	protected void initialize_end() {
		
		//グループ内一覧
		TouchListView tlv = (TouchListView) findViewById(R.id.lstPictureEditOrderList);
		
		//リストアダプタ
		mListAdapter = new ListAdapter(this);
       
        // The adapter wraps mDataImageListEdit directly, so the list view shows and edits that
        // same list.
        tlv.setAdapter(mListAdapter);
        // Only the drop listener changes order; the remove listener below does nothing.
        tlv.setDropListener(onDrop);
        tlv.setRemoveListener(onRemove);        

	}

	@Override
	protected void onPreviosKeyPush() {
		
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onPreviosKeyPush" , "端末側戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
		
		//戻るボタン押下
		 ((Button) findViewById(R.id.btnPictureEditOrderBack)).performClick();
		
	}
	
	/**
	 * オプションメニュー初期処理イベント
	 * 
	 * @param pMenu
	 * @return true – このメニューを表示する、それ以外の場合は false。
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);
		// The two menu entries do not act on their own; onOptionsItemSelected forwards them to the
		// back and save buttons.
		pMenu.add(0, MENU_ID1, 0, getString(R.string.common_btn_back)).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(0, MENU_ID2, 1, getString(R.string.common_btn_save)).setIcon(
				android.R.drawable.ic_menu_save);

		return true;
	}

	/**
	 * オプションメニュー表示前処理
	 * 
	 * @param pMenu
	 * @return true：表示する　false：表示しない
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);
		return true;
	}

	/**
	 * オプションメニュー選択イベント
	 * 
	 * @param pItem
	 * @return true：処理済み　それ以外：親クラスの処理結果
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		
		boolean ret = false;

		switch (pItem.getItemId()) {
		case MENU_ID1:
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected" , "オプションメニュー 戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
			((Button) findViewById(R.id.btnPictureEditOrderBack)).performClick();
			ret = true;
			break;
		case MENU_ID2:
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected" , "オプションメニュー 保存ボタン 押下", null, "0", mDataInfo, mDataSystem);
			((Button) findViewById(R.id.btnPictureEditOrderSave)).performClick();
			ret = true;
			
			break;

		default:
			ret = super.onOptionsItemSelected(pItem);
		}
		
		return ret;
	}
	
	/**
	 * 戻るボタンイベント
	 */
	private View.OnClickListener OnBtnPictureEditOrderBackClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPictureEditOrderBackClick" , "戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
			
			Intent intent = new Intent(PictureGroupEditOrderActivity.this,  PictureGroupActivity.class);
			// Returns with 4 if a save already succeeded in this screen and 5 otherwise; unsaved
			// drag-and-drop changes are not written.
			previousActivity(intent, mHasUpdated ? 4 : 5);
			
		}
	};
	
	/**
	 * 保存ボタンイベント
	 */
	private View.OnClickListener OnBtnPictureEditOrderClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnPictureEditOrderClick" , "保存ボタン 押下", null, "0", mDataInfo, mDataSystem);
			
			ConfirmSaveImageData();
		
		}
	};
	
	/**
	 * リストアイテム用アダプター
	 */
	public class ListAdapter extends ArrayAdapter<DataImage> {

		public ListAdapter(Context context) {
			// ArrayAdapter keeps this list as its data, so the remove and insert calls in onDrop
			// act on mDataImageListEdit.
			super(context, R.layout.picture_edit_order_row2, R.id.label, mDataImageListEdit);
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
				
			View v = null;
			DataImage dataImage = mDataImageListEdit.get(pPosition);
			// Row key joins SEQ_NO, GSEQ_NO and LOADDATE as text without separators; SEQ_NO 3,
			// GSEQ_NO 12 and LOADDATE x give 312x.
			StringBuilder id = new StringBuilder(String.valueOf(dataImage.getSEQ_NO()));
			
			id.append(String.valueOf(dataImage.getGSEQ_NO()));
			id.append(dataImage.getLOADDATE());
		
			// A recycled row is reused only if its tag holds this item's key; otherwise a new row
			// is inflated and its thumbnail is decoded again.
			if (pConvertView == null || !pConvertView.getTag().equals(id.toString())) {

				v = getLayoutInflater().inflate(R.layout.picture_edit_order_row2, null);
				
				TextView tv = (TextView) v.findViewById(R.id.label);
						
				String label = dataImage.getIMAGE_NM();
				
				// An empty IMAGE_NM falls back to PICTURE_NM as the row label.
				if (label.equals("")){
					label = dataImage.getPICTURE_NM();
				}
				
				tv.setText(label);
				
				TextView tvout = (TextView) v.findViewById(R.id.output_kbn);
				
				RelativeLayout rlRow = (RelativeLayout) v.findViewById(R.id.rlOrderRow);
				
				// OUTPUT equal to 1 shows the output marker on a black row; any other value shows
				// no marker on a dark gray row.
				if (dataImage.getOUTPUT() ==  1){
					tv.setTextColor(Color.WHITE);
					tvout.setText(getString(R.string.picture_edit_order_output));
					rlRow.setBackgroundColor(Color.BLACK);
				} else {
					tv.setTextColor(Color.WHITE);
					tvout.setText("");
					rlRow.setBackgroundColor(Color.DKGRAY);
				}

				ImageView iv = (ImageView) v.findViewById(R.id.icon_image);
				
				// An empty DATA_FILE skips decoding and shows only a cyan background.
				if (dataImage.getDATA_FILE().length() == 0){
					//データファイルが無い場合は背景色のみ表示
					iv.setBackgroundColor(Color.CYAN);
				} else {
				
					// Path is DATA_PATH followed directly by IMAGEPATH, then a separator and the
					// file name; no separator is added between the first two parts.
					StringBuilder path = new StringBuilder(mDataInfo.getDATA_PATH());
					path.append(mDataSystem.getIMAGEPATH());
					path.append(File.separator);
					path.append(dataImage.getDATA_FILE());
				
					File file = new File(path.toString());
				
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 10 makes the decoder return a reduced bitmap for the
					// thumbnail instead of the full-size image.
					options.inSampleSize = 10;
				
					Bitmap bmp = BitmapFactory.decodeFile(file.getPath(),options);
					iv.setImageBitmap(bmp);
				}
				
				// The key is stored as the tag so that the check above can decide whether this row
				// may be reused for the same item.
				v.setTag(id.toString());
				
			} else {
				v = pConvertView;
			}
			
			return v;
		}
	}
	
	/**
	 * OrderArrayコンパレータ
	 */
	public class OrderArrayLayerComparator implements Comparator<DataImage> {

		public int compare(DataImage o1, DataImage o2) {
			// Ascending by DISP_ORDER read as an integer; a value that is not numeric makes
			// Integer.parseInt throw NumberFormatException.
			return Integer.parseInt(o1.getDISP_ORDER()) - Integer.parseInt(o2.getDISP_ORDER());
		}
	}
	
	//保存処理結果ハンドラ
	Handler progressbarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler was created with the activity on the UI thread, so these branches run
			// there even though the save thread sends the messages.
			switch (msg.what) {

			case HANDLER_MESSAGE_TYPE_FAILED:
				if (mProgressDlg != null) {
					if (mProgressDlg.isShowing()) {
						mProgressDlg.dismiss();
					}

				}
				
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()) , "progressbarHandler", "保存処理 エラー発生により終了", null, "0", mDataInfo, mDataSystem);
				
				// On failure the screen stays open with the edit list as it was, so the user can
				// try saving again.
				showAlertDialog();
				break;

			case HANDLER_MESSAGE_TYPE_RETURN:
				if (mProgressDlg != null) {
					if (mProgressDlg.isShowing()) {
						mProgressDlg.dismiss();
					}

				}
				
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()) , "progressbarHandler", "保存処理 正常終了", null, "0", mDataInfo, mDataSystem);
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()) , "progressbarHandler", "画面遷移:グループ内写真一覧画面", null, "0", mDataInfo, mDataSystem);
				
				Intent intent = new Intent(PictureGroupEditOrderActivity.this,  PictureGroupActivity.class);
				// mHasUpdated was set at the end of saveImageData before this message was sent, so
				// this path passes 4.
				previousActivity(intent, mHasUpdated ? 4 : 5);
				
				break;

			}
		}

		
	};
		
	/**
	 * 保存確認ダイアログ
	 */
	private void ConfirmSaveImageData() {
		
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "ConfirmSaveImageData" , "保存確認ダイアログ表示", null, "0", mDataInfo, mDataSystem);
		
		MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question), 
				getText(R.string.picture_edit_order_message_return_confirm), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
						
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "ConfirmSaveImageData" , "保存確認ダイアログ YESボタン 押下", null, "0", mDataInfo, mDataSystem);
						
						// Only the YES button starts the save; the NO button just logs and leaves
						// the edit list unchanged.
						processSaveImageWithThread();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "ConfirmSaveImageData" , "保存確認ダイアログ NOボタン 押下", null, "0", mDataInfo, mDataSystem);
						
					}
				});
	}
	
	/**
	 * 保存処理スレッド
	 */
	private void processSaveImageWithThread() {
		
		// The progress dialog cannot be cancelled, which keeps the user from acting until the
		// handler dismisses it.
		mProgressDlg = ProgressDialog.show(PictureGroupEditOrderActivity.this, "", getText(R.string.message_saveing), true, false);
		mProgressDlg.setCancelable(false);
		
			// The database writes in saveImageData run off the UI thread; the result reaches the
			// UI only through progressbarHandler.
			Thread newThread = new Thread(new Runnable() {
				public void run() {
					try {
						
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processSaveImageWithThread" , "保存処理 開始", null, "0", mDataInfo, mDataSystem);
						
						saveImageData();
						// Sent only if saveImageData returned normally; any exception it throws
						// skips this line and sends the failure message instead.
						progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_RETURN);
			
					} catch (Exception e) {
						e.printStackTrace();
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processSaveImageWithThread" , "保存処理 エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
						progressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_FAILED);
					}
				}
			});

			newThread.start();
	}

	/**
	 * エラーダイアログ
	 */
	private void showAlertDialog() {
		
		MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_error), 
				getText(R.string.picture_edit_order_message_save_failure));
		return;
	}
	
	private void saveImageData(){
		
		DataEdit de = new DataEdit();
		
		int i;
		int j;
		int iOrder = 0;
		
		DataImage dataimage;
		DataImage editImage;
		
		List<DataImage> ｌDataImageListSave = new ArrayList<DataImage>();
		
		mLogItemList = new ArrayList<LogItem>();
		
		// Rebuilds the full order. Other groups keep their place, and this group's edited copies
		// are inserted where its member with GSEQ_NO 1 stood. Example: full list A, B(group, GSEQ
		// 1), C(group, GSEQ 2), D and edit order C', B' give A=1, C'=2, B'=3, D=4.
		for (i=0; i<mDataImageList.size(); i++) {
			
			dataimage = mDataImageList.get(i);
			
			if (dataimage.getSEQ_NO() == mSEQ_NO && dataimage.getGROUP_NO() == mGROUP_NO) {
				
				// Group members with any other GSEQ_NO add nothing here, and if no member has
				// GSEQ_NO 1, none of the edited copies are written.
				if (dataimage.getGSEQ_NO() == 1) {
					
					for (j=0; j<mDataImageListEdit.size(); j++) {
					
						//データを順番に取り出してリストに格納する
						iOrder ++;
						editImage = mDataImageListEdit.get(j);
						// iOrder runs across the whole list, so group items receive overall
						// positions rather than positions within the group.
						editImage.setDISP_ORDER(String.valueOf(iOrder));
						
						//ステータスが2の場合は5に変更
						if (editImage.getSTATUS() == 2) {
							// A STATUS of 2 becomes 5 when a group item is saved; other status
							// values are kept as they are.
							editImage.setSTATUS(5);
						}
						
						ｌDataImageListSave.add(editImage);
						de.updateImageOneData(mDataSystem, mDataInfo, editImage);
						
						mLogItem= new LogItem(iOrder + "番目");
						mLogItem.setItemVal(editImage.getIMAGE_NM());
						mLogItemList.add(mLogItem);
					}
				}
				
			} else {
				
				//対象グループ以外はそのまま格納リストに格納
				iOrder ++;
				// Images outside the group are renumbered on the original objects in
				// mDataImageList, not on copies.
				dataimage.setDISP_ORDER(String.valueOf(iOrder));
				
				ｌDataImageListSave.add(dataimage);
				de.updateImageOneData(mDataSystem, mDataInfo, dataimage);
	
				mLogItem= new LogItem(iOrder + "番目");
				mLogItem.setItemVal(dataimage.getIMAGE_NM());
				mLogItemList.add(mLogItem);
			
			}
			
		}
		
		// After each image has been written on its own, the complete renumbered list is passed to
		// updateImageData with true.
		de.updateImageData(mDataSystem, mDataInfo, ｌDataImageListSave, true);
		
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()) , "saveImageData", "変更後並び順:", mLogItemList, "0", mDataInfo, mDataSystem);
		
		//処理完了したら変更フラグをON
		mHasUpdated = true;
		
	}
	
private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
				
			// Removing and then inserting at the target index moves the item; moving from 0 to 2
			// in A, B, C gives B, C, A.
			DataImage item = mListAdapter.getItem(from);
			mListAdapter.remove(item);
			mListAdapter.insert(item, to);
		}
	};

	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
		
		@Override
		public void remove(int which) {
				
		}
	};

	private ListAdapter mListAdapter = null;
}
