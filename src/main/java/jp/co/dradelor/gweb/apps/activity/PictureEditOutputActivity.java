/*
 * Lets the user choose which photos are marked for output, then saves that choice. It takes the
 * image records handed over from PictureActivity and lists those with a non-zero status. Each list
 * row has a check flag, a status label and a thumbnail. The check flags start from each record's
 * OUTPUT value and are changed by the select-all and release-all buttons, the menu entries and
 * taps on single rows. Nothing is stored until Save is confirmed. A worker thread then writes
 * OUTPUT and status back through DataEdit, and a Handler on the UI thread either shows an error or
 * returns to PictureActivity. mListDetailItems is shared by the adapter, the click listeners and
 * the save routine, so initialize_begin must fill it before initialize_end binds the adapter.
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
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.LogItem;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * Overrides the base activity's initialize_begin and initialize_end hooks. mHasUpdated picks the
 * result code used when leaving: dispDataRefresh and a finished save both set it.
 */
public class PictureEditOutputActivity extends GWebBaseActivity {

	/** 暗号化クラス */
	protected static ComCrypt mCrypt = null;

	/** 閉じるメニューID */
	private final int MENU_ID_RETURN = 1;
	/** 保存メニューID */
	private final int MENU_ID_SAVE = 2;
	/** 全選択メニューID */
	private final int MENU_ID_SELECTALL = 3;
	/** 全解除メニューID */
	private final int MENU_ID_RELEASEALL = 4;

	/** システムデータ */
	private DataSystem mDataSystem;

	/** DataInfo */
	private DataInfo mDataInfo;

	/**リスト	 */
	private ListView mListView;

	/**リスト子項目	 */
	private List<ListDetailItem> mListDetailItems = new ArrayList<ListDetailItem>();

	/**画像データリスト */
	private List<DataImage> mDataImageList;

	/** ログ用アイテム */
	private LogItem mLogItem;
	/** ログ用アイテムリスト */
	private List<LogItem> mLogItemList;

	/** 写真一覧画面再表示後フラグ */
	private boolean mHasUpdated = false;

	/** プログレスダイアログ */
	private ProgressDialog mProgressDlg;

	/** ハンドラメッセージ種別：エラー終了 */
	private final int HANDLER_MESSAGE_TYPE_FAILED = 1;
	/** ハンドラメッセージ種別：正常終了 */
	private final int HANDLER_MESSAGE_TYPE_RETURN = 2;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		// 画面の設定
		setContentView(R.layout.picture_output);
		super.onCreate(pSavedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * リスト子項目クラス
	 */
	class ListDetailItem {

		/**
		 * This is the same DataImage object held in mDataImageList. Toggling the check flag leaves
		 * it untouched, and only saveImageData copies the flag into its OUTPUT.
		 */
		private DataImage mDataImage;

		/**
		 * The on-screen selection state, kept apart from the record so it can be abandoned by
		 * leaving without saving.
		 */
		private boolean _isChecked = false;

		/**
		 * コンストラクタ
		 */
		public ListDetailItem(DataImage pDataImage) {
			mDataImage = pDataImage;
		}

		/**
		 * 表示項目の設定
		 */
		public String toString() {
			// ArrayAdapter's default row binding puts this string into PictureOutputDtlLoadDate.
			// getView later overwrites that text with a trimmed form.
			return mDataImage.getLOADDATE();
		}

		/**
		 * チェックステータスの取得
		 * @return チェックステータス
		 */
		protected boolean isChecked(){
			return _isChecked;
		}

		/**
		 * チェックステータスの設定
		 * @param pIsChecked チェックステータス
		 */
		protected void setChecked(boolean pIsChecked) {
			_isChecked = pIsChecked;
		}

		/**
		 * データイメージ
		 * @return データイメージ
		 */
		protected DataImage getDataImage() {
			return mDataImage;
		}

		/**
		 * 読込日時の取得
		 * @return 読込日時
		 */
		public String LOADDATE() {
			return mDataImage.getLOADDATE();
		}

		/**
		 * 出力対象の取得
		 * @return 出力対象
		 */
		public int OUTPUT() {
			// A value of 1 means the record was already marked for output; initialize_begin uses
			// this to pre-check the row.
			return mDataImage.getOUTPUT();
		}

		/**
		 * 写真名の取得
		 * @return 写真名
		 */
		public String PICTURE_NM() {
			return mDataImage.getPICTURE_NM();
		}

		/**
		 * グループ名の取得
		 * @return グループ名
		 */
		public String GROUP_NM() {
			return mDataImage.getGROUP_NM();
		}

		/**
		 * グループID区分の取得
		 * @return グループID区分
		 */
		public String GROUP_KBN() {
			return mDataImage.getGROUP_KBN();
		}

		/**
		 * 送信状況の取得
		 * @return 送信状況
		 */
		public int STATUS() {
			return mDataImage.getSTATUS();
		}

		/**
		 * データファイル名の取得
		 * @return データファイル名
		 */
		public String DATA_FILE() {
			return mDataImage.getDATA_FILE();
		}

		/**
		 * タグ文字列の取得
		 * @return タグ文字列
		 */
		public String TAGSTRING() {
			// 管理番号(工程NO、管理NO、枝番、写真名、読込日時を結合）を作成
			return String.valueOf(mDataImage.getSEQ_NO()) + String.valueOf(mDataImage.getGROUP_NO())
							+ String.valueOf(mDataImage.getGSEQ_NO()) + mDataImage.getPICTURE_NM() + mDataImage.getLOADDATE();
		}

	}

	@Override
	protected void initialize_begin() {
		// 自動送信対象
		mIsAutoSendAvailable = true;
		// システムデータを取得
		mDataSystem = this.getDataSystem();
		// 工事情報取得
		mDataInfo = this.getDataInfo();

		// ログ出力
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_begin", "写真出力編集画面 表示", null, "0", mDataInfo, mDataSystem);

        // [戻る]ボタンにリスナーを登録
        ((Button)findViewById(R.id.PictureOutputBtnBack)).setOnClickListener(OnBtnBackClick);

        // [保存]ボタンにリスナーを登録
        ((Button)findViewById(R.id.PictureOutputBtnSave)).setOnClickListener(OnBtnSaveClick);

        // [全選択]ボタンにリスナーを登録
        ((Button)findViewById(R.id.PictureOutputBtnSelectAll)).setOnClickListener(OnBtnSelectAlleClick);

        // [全解除]ボタンにリスナーを登録
        ((Button)findViewById(R.id.PictureOutputBtnReleaseAll)).setOnClickListener(OnBtnReleaseAllClick);

        // 写真情報リスト
        mDataImageList = (List<DataImage>) this.getDeliveryData( PictureActivity.class, "DATA_IMAGE_LIST" );

        // If no list was delivered, mListDetailItems stays empty and the screen shows an empty
        // list.
        if (mDataImageList != null){
        	// リスト表示項目を設定
        	for (int i = 0; i < mDataImageList.size(); i++) {
        		// 未使用データ以外を設定
        		ListDetailItem dataImage = new ListDetailItem(mDataImageList.get(i));
        		// Records with STATUS 0 are skipped, so list positions do not line up with
        		// mDataImageList indices. For example, with statuses [0,1,2], list item 0 is
        		// record 1. This is why saveImageData matches records by their keys rather than by
        		// index.
        		if(mDataImageList.get(i).getSTATUS() != 0){
        			if(dataImage.OUTPUT() == 1){
        				dataImage.setChecked(true);
        			} else {
        				dataImage.setChecked(false);
        			}
        			mListDetailItems.add(dataImage);
        		}
        	}
        }
	}

	@Override
	protected void initialize_end() {

		// リストを取得
		mListView = (ListView) findViewById(R.id.PictureListViewMain);

        // 一覧アダプター初期設定
        mListView.setAdapter(new ListViewAdapter(PictureEditOutputActivity.this));
        ((ListViewAdapter)mListView.getAdapter()).notifyDataSetInvalidated();

	}

	@Override
	protected void onPreviosKeyPush(){
		// バックキー クリック
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onPreviosKeyPush", "端末側戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
		((Button)findViewById(R.id.PictureOutputBtnBack)).performClick();
	}

	/**
	 * [戻る]ボタン：クリック
	 */
	private View.OnClickListener OnBtnBackClick = new View.OnClickListener() {

		public void onClick(View pView) {
			// 「戻る」ボタン押下
		    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnBackClick", "戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
			// 前画面へ戻る
			Intent intent = new Intent(PictureEditOutputActivity.this, PictureActivity.class);
			// The result code is 4 after a refresh or save has happened on this screen
			// (mHasUpdated), otherwise 5. Leaving this way discards unsaved check changes.
			previousActivity(intent, mHasUpdated ? 4 : 5);
		}
	};

	/**
	 * [保存]ボタン：クリック
	 */
	private View.OnClickListener OnBtnSaveClick = new View.OnClickListener() {

		public void onClick(View pView) {
			// 「保存」ボタン押下
		    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnSaveClick", "保存ボタン 押下", null, "0", mDataInfo, mDataSystem);
		    // Saving starts only after the user confirms the dialog.
		    ConfirmSaveImageData();

		}
	};

	/**
	 * [全選択]ボタン：クリック
	 */
	private View.OnClickListener OnBtnSelectAlleClick = new View.OnClickListener() {

		public void onClick(View pView) {
			// 「全選択」ボタン押下
		    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnSelectAlleClick", "全選択ボタン 押下", null, "0", mDataInfo, mDataSystem);
		    // Only the in-memory flags change here; the invalidate redraws every row from them.
		    for(int i = 0; i< mListDetailItems.size(); i++){
		    	mListDetailItems.get(i).setChecked(true);
		    }
			((ListViewAdapter)mListView.getAdapter()).notifyDataSetInvalidated();
		}
	};

	/**
	 * [全選択解除]ボタン：クリック
	 */
	private View.OnClickListener OnBtnReleaseAllClick = new View.OnClickListener() {

		public void onClick(View pView) {
			// 「全解除」ボタン押下
		    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "OnBtnReleaseAllClick", "全解除ボタン 押下", null, "0", mDataInfo, mDataSystem);
		    for(int i = 0; i< mListDetailItems.size(); i++){
		    	mListDetailItems.get(i).setChecked(false);
		    }
			((ListViewAdapter)mListView.getAdapter()).notifyDataSetInvalidated();
		}
	};

	/**
	 * オプションメニューの生成
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);
		// Each menu entry mirrors one button, ordered 0–3; onOptionsItemSelected clicks the
		// matching button.
		pMenu.add(Menu.NONE, MENU_ID_RETURN, 0, getString(R.string.common_btn_back)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		pMenu.add(Menu.NONE, MENU_ID_SAVE, 1, getString(R.string.common_btn_save)).setIcon(android.R.drawable.ic_menu_save);
		pMenu.add(Menu.NONE, MENU_ID_SELECTALL, 2, getString(R.string.picture_edit_output_btn_select_all)).setIcon(android.R.drawable.ic_menu_agenda);
		pMenu.add(Menu.NONE, MENU_ID_RELEASEALL, 3, getString(R.string.picture_edit_output_btn_release_all)).setIcon(android.R.drawable.ic_menu_agenda);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);

		// Returning true keeps the menu displayable.
		return true;
	}

	/**
	 * メニューアイテム選択時の処理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {

		// Every known menu id logs and then performs a click on the matching button, so the menu
		// and the buttons run the same listener. Unknown ids go to the base class.
		switch (pItem.getItemId()) {
		case MENU_ID_RETURN:
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 戻るボタン 押下", null, "0", mDataInfo, mDataSystem);
			((Button) findViewById(R.id.PictureOutputBtnBack)).performClick();
			return true;
		case MENU_ID_SAVE:
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 保存ボタン 押下", null, "0", mDataInfo, mDataSystem);
			((Button) findViewById(R.id.PictureOutputBtnSave)).performClick();
			return true;
		case MENU_ID_SELECTALL:
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 全選択ボタン 押下", null, "0", mDataInfo, mDataSystem);
			((Button) findViewById(R.id.PictureOutputBtnSelectAll)).performClick();
			return true;
		case MENU_ID_RELEASEALL:
			LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 全解除ボタン 押下", null, "0", mDataInfo, mDataSystem);
			((Button) findViewById(R.id.PictureOutputBtnReleaseAll)).performClick();
			return true;
		default:
			return super.onOptionsItemSelected(pItem);
		}

	}

	/**
	 * 画面の再表示処理を行う
	 */
	@Override
	protected void dispDataRefresh() {

		// 表示データの更新が行われたフラグを立てる
		mHasUpdated = true;

		// ログ出力
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "再表示処理 開始", null, "0", mDataInfo, mDataSystem);
	}

	/**
	 * 展開リストアダプター　クラス
	 */
	private class ListViewAdapter extends ArrayAdapter<ListDetailItem>{

		/**
		 * コンストラクタ
		 *
		 * @param pContext
		 *            コンテキスト
		 */
		public ListViewAdapter(Context pContext) {
			// Row layout picture_output_dtl with PictureOutputDtlLoadDate as the text view that
			// ArrayAdapter fills from toString, backed by the shared mListDetailItems.
			super( pContext
						,R.layout.picture_output_dtl
						,R.id.PictureOutputDtlLoadDate
						,mListDetailItems);
		}

		/**
		 * ビューの取得
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused as is; only a new row is inflated through ArrayAdapter.
			// Every field below is set again on each call, so no stale values carry over from the
			// row's earlier item.
			if (view == null) {
				// 空のときだけインフレートする。
				view = super.getView( position, convertView, parent );
			}

			ListDetailItem dataImage = mListDetailItems.get( position );

			// 項目ごとのタグを設定
			String tag = dataImage.TAGSTRING();
			// The row tag joins SEQ_NO, GROUP_NO, GSEQ_NO, picture name and load date as one
			// string.
			view.setTag( tag );

			CheckedTextView ckOutput = (CheckedTextView) view.findViewById( R.id.PictureOutputDtlCheck );
			TextView tvDate      = (TextView) view.findViewById( R.id.PictureOutputDtlLoadDate );
			TextView tvPicName   = (TextView) view.findViewById( R.id.PictureOutputDtlPictureNm );
			TextView tvStatus = (TextView) view.findViewById( R.id.PictureOutputDtlStatus );
			TextView tvGroup     = (TextView) view.findViewById( R.id.PictureOutputDtlGroup );
			ImageView ivImage = (ImageView) view.findViewById( R.id.PictureOutputDtlImage );

			// チェックボックスにタグを設定
			ckOutput.setChecked( dataImage.isChecked() );
			// The position is stored on the view, and the listener reads it at click time, so a
			// recycled row acts on the item it currently shows.
			ckOutput.setTag(position);
			ckOutput.setOnClickListener( new View.OnClickListener() {
				public void onClick( View pView ) {
					// The tag holds an Integer, so toString followed by parseInt gives the
					// position back.
					int position = Integer.parseInt( pView.getTag().toString() );
					CheckedTextView chk = (CheckedTextView)pView;
					ListDetailItem ldi = mListDetailItems.get( position );
					// 変更前
					mLogItemList = new ArrayList<LogItem>();
					// Logs a before/after pair keyed by image name, so each toggle records both
					// states.
					mLogItem = new LogItem(ldi.getDataImage().getIMAGE_NM() + " 変更前");
					String checkState;
					if(ldi.isChecked()){
						checkState = "チェックあり";
					} else {
						checkState = "チェックなし";
					}
					mLogItem.setItemVal(checkState);
					mLogItemList.add(mLogItem);

					// The model flag is flipped first, then the view is set from it, so the two
					// cannot disagree.
					ldi.setChecked( !ldi.isChecked() );
					chk.setChecked( ldi.isChecked() );

					// 変更後
					mLogItem = new LogItem(ldi.getDataImage().getIMAGE_NM() + " 変更後");
					if(ldi.isChecked()){
						checkState = "チェックあり";
					} else {
						checkState = "チェックなし";
					}
					mLogItem.setItemVal(checkState);
					mLogItemList.add(mLogItem);
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "ListViewAdapter onClick", "リスト項目 選択", mLogItemList, "0", mDataInfo, mDataSystem);
				}
			} );

			// toString returns the load date.
			String strDispDate = dataImage.toString();
			// 読込日時を表示日時形式に変換
			if(strDispDate.equals("")){
				tvDate.setText("");
			} else {
				// A non-empty load date must have at least 19 characters; only the first 19 are
				// shown. For example, a 23-character value loses its last 4.
				tvDate.setText( strDispDate.substring(0,19) );
			}
			tvPicName.setText(dataImage.PICTURE_NM());
			// The group name appears in brackets only when GROUP_KBN is "1".
			if(dataImage.GROUP_KBN().equals("1")){
				tvGroup.setText("[" + dataImage.GROUP_NM() + "]");
			} else {
				tvGroup.setText("");
			}
			// Status 2 shows the sent label, 1 the taken label, and any other value the none
			// label.
			if(2 == dataImage.STATUS()){
				tvStatus.setText(getText(R.string.picture_disp_text_picture_send).toString());
			} else if(1 == dataImage.STATUS()){
				tvStatus.setText(getText(R.string.picture_disp_text_picture_taken).toString());
			} else {
				tvStatus.setText(getText(R.string.picture_disp_text_picture_none).toString());
			}

			// A status 0 row gets no thumbnail and a cyan background instead.
			if(dataImage.STATUS() == 0){
				ivImage.setImageBitmap( null );
				ivImage.setBackgroundColor(Color.CYAN);
			} else {
				// リスト詳細の写真サムネイルを設定
		        // ***************************
		        // 画像フォルダをセットする
		        StringBuilder imageFilePath = new StringBuilder();
		        // Path = data path + image folder + separator + data file name. The thumbnail
		        // click listener builds the same path.
		        imageFilePath.append(mDataInfo.getDATA_PATH()).append(mDataSystem.getIMAGEPATH()).append(File.separator).append(dataImage.DATA_FILE());
				File imageFile = new File(imageFilePath.toString());
				// サンプルサイズを10に設定して読み込み、
				// その後、取得したサイズから再指定で縮小
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// The first decode at sample size 10 is used only to measure orientation and
				// width; the thumbnail comes from the second decode.
				bitmapOptions.inSampleSize = 10;
				Bitmap dispBmp = BitmapFactory.decodeFile(imageFile.getPath(),bitmapOptions);
				if(dispBmp == null){
					// The file could not be read; the sample size stays at 10.
				} else if(dispBmp.getWidth()>dispBmp.getHeight()){
					// Landscape case: the thresholds apply to the width of the already subsampled
					// first decode. A measured width of 100 falls in the ≤128 band and gives
					// sample size 12.
					if(dispBmp.getWidth() <= 80){
						bitmapOptions.inSampleSize = 8;
					} else if(dispBmp.getWidth() <= 128){
						bitmapOptions.inSampleSize = 12;
					} else {
						bitmapOptions.inSampleSize = 14;
					}
				} else {
					// Portrait or square images use lower width bands (60 and 96), since their
					// width is the shorter side. A measured width of 70 gives sample size 12.
					if(dispBmp.getWidth() <= 60){
						bitmapOptions.inSampleSize = 8;
					} else if(dispBmp.getWidth() <= 96){
						bitmapOptions.inSampleSize = 12;
					} else {
						bitmapOptions.inSampleSize = 14;
					}
				}
				// The thumbnail is the second, smaller decode. The measuring bitmap is recycled
				// only after that decode, and only if it was read.
				ivImage.setBackgroundColor(Color.BLACK);
				ivImage.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath(),bitmapOptions));
				// Same position-tag scheme as the checkbox, so the tap opens the item the row now
				// shows.
				ivImage.setTag( position );
				if(dispBmp != null){
					dispBmp.recycle();
				}

				ivImage.setOnClickListener( new View.OnClickListener() {
					public void onClick( View pView ) {

					// Rebuilds the file path from the item at tap time instead of capturing it
					// when the row was bound.
					int position = Integer.parseInt( pView.getTag().toString() );
					ListDetailItem ldi = mListDetailItems.get( position );
					StringBuilder imagePath = new StringBuilder();
					imagePath.append(mDataInfo.getDATA_PATH()).append(mDataSystem.getIMAGEPATH()).append(File.separator);
					imagePath.append(ldi.DATA_FILE());

					mLogItemList = new ArrayList<LogItem>();
					mLogItem = new LogItem("写真名");
					mLogItem.setItemVal(ldi.getDataImage().getIMAGE_NM());
					mLogItemList.add(mLogItem);
					mLogItem = new LogItem("ファイル名");
					mLogItem.setItemVal(ldi.DATA_FILE());
					mLogItemList.add(mLogItem);

					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "ListViewAdapter onClick", "リスト写真 拡大表示", mLogItemList, "0", mDataInfo, mDataSystem);

					// Logs the image and file names, then opens the viewer on the full-size file.
					pictureView(imagePath.toString());
					}
				} );
			}

			return view;
		}


	}

	/**
	 * 写真拡大表示
	 * @param pCurrentDispImagePath
	 */
	private void pictureView(String pCurrentDispImagePath){

		// The path is stored under the key "IMAGEFILE" for PictureViewActivity before that
		// activity starts, so it is in place when the viewer reads it.
		Intent viewIntent = new Intent(PictureEditOutputActivity.this, PictureViewActivity.class);

		setDeliveryData(PictureViewActivity.class, "IMAGEFILE", pCurrentDispImagePath);

		startActivity(viewIntent);

	}

	/**
	 * 保存処理確認ダイアログ表示
	 */
	private void ConfirmSaveImageData() {

		// Yes starts the threaded save. No only logs, leaving the check flags unsaved but still on
		// screen.
		MessageDialog.showConfirmYesDialog(
				PictureEditOutputActivity.this,
				getText(R.string.common_alert_title_question),
				getText(R.string.picture_edit_output_message_return_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "ConfirmSaveImageData", "保存処理確認ダイアログ YESボタン押下", null, "0", mDataInfo, mDataSystem);

						// Runs on the UI thread, which the progress dialog creation in
						// processSaveImageWithThread needs.
						processSaveImageWithThread();
					}

				},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "ConfirmSaveImageData", "保存処理確認ダイアログ NOボタン押下", null, "0", mDataInfo, mDataSystem);

					}

				});
	}

	/**
	 * 写真データ保存処理(スレッド)
	 */
	private void processSaveImageWithThread(){
		// An indeterminate, non-cancelable dialog blocks input until the handler dismisses it, so
		// the list cannot change during the save.
		mProgressDlg = ProgressDialog.show(
				PictureEditOutputActivity.this, "",
				getText( R.string.message_saveing ), true,
				false);
		mProgressDlg.setCancelable(false);
		// Database work runs off the UI thread. Its result is passed back as a message, because
		// dismissing dialogs and changing screens must happen on the UI thread.
		Thread newThread = new Thread( new Runnable() {
			public void run() {
				try {
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processSaveImageWithThread", "保存処理 開始", null, "0", mDataInfo, mDataSystem);
					saveImageData();
					// 終了したことを伝えるメッセージを投げる
					progressbarHandler.sendEmptyMessage( HANDLER_MESSAGE_TYPE_RETURN );
				} catch( Exception e ) {
					e.printStackTrace();
					// エラーが発生したことをログ出力
					LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processSaveImageWithThread", "保存処理 エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
					progressbarHandler.sendEmptyMessage( HANDLER_MESSAGE_TYPE_FAILED );
				}
			}
		} );
		// スレッドを開始する
		newThread.start();
	}

	/**
	 * progressbarHandler
	 */
	Handler progressbarHandler = new Handler() {
		// The Handler is created with the activity on the main thread, so handleMessage runs
		// there.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_TYPE_FAILED:
				// ダイアログを閉じる
				if( mProgressDlg != null && mProgressDlg.isShowing() ) {
					mProgressDlg.dismiss();
				}
				// ログ出力
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "progressbarHandler", "保存処理 エラー発生により終了", null, "0", mDataInfo, mDataSystem);
				// On failure the screen stays open with its check flags intact, so the user can
				// save again.
				showAlertDialog();
				break;
			case HANDLER_MESSAGE_TYPE_RETURN:
				// ダイアログを閉じる
				if( mProgressDlg != null && mProgressDlg.isShowing() ) {
					mProgressDlg.dismiss();
				}
				// ログ出力*******
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "progressbarHandler", "保存処理 正常終了", null, "0", mDataInfo, mDataSystem);
				// "写真一覧画面"へ遷移
				LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "progressbarHandler", "画面遷移:写真一覧画面", null, "0", mDataInfo, mDataSystem);
				// ****************
				Intent intent = new Intent(PictureEditOutputActivity.this, PictureActivity.class);
				// saveImageData sets mHasUpdated before this message is sent, so a successful save
				// always returns with code 4.
				previousActivity(intent, mHasUpdated ? 4 : 5);
				break;
			}

		}
	};

	/**
	 * メッセージ（エラー）表示
	 */
	private void showAlertDialog() {
		MessageDialog.showAlertDialog(
				PictureEditOutputActivity.this,
				getText(R.string.common_alert_title_error),
				getText(R.string.picture_edit_order_message_save_failure));

	}

	/**
	 * データテーブルに保存
	 */
	private void saveImageData(){
		// For each listed item, every record with the same SEQ_NO, GROUP_NO and GSEQ_NO gets
		// OUTPUT 1 if checked, else 0. Each match is written once with updateImageOneData. The
		// whole list is then written with updateImageData. Records with status 0 were never listed
		// and pass through unchanged. For example, a checked, sent item with keys (3,1,2) ends
		// with OUTPUT 1 and STATUS 5.
		DataEdit de = new DataEdit();
		DataImage dataimageEdit;
		DataImage dataimageSave;
		// 全データをループ
		for(int i=0;i<mListDetailItems.size(); i++){
			dataimageSave = mListDetailItems.get(i).getDataImage();
			// 同じデータの物を探す
			for(int j=0;j<mDataImageList.size(); j++){
				dataimageEdit = mDataImageList.get(j);
				// 同じデータの物を抽出
				if(dataimageEdit.getSEQ_NO() == dataimageSave.getSEQ_NO()
						&& dataimageEdit.getGROUP_NO() == dataimageSave.getGROUP_NO()
						&& dataimageEdit.getGSEQ_NO() == dataimageSave.getGSEQ_NO()){
					// チェック状態を確認
					if(mListDetailItems.get(i).isChecked()){
						// チェックあり
						dataimageSave.setOUTPUT(1);
					} else {
						// チェックなし
						dataimageSave.setOUTPUT(0);
					}
					// A record already sent (2) is moved to status 5 when saved; other statuses
					// are kept.
					if(dataimageSave.getSTATUS() == 2){
						// 「送信済み」の場合はステータスを5に変更
						dataimageSave.setSTATUS(5);
					}
					// 現在データを更新
					de.updateImageOneData(mDataSystem, mDataInfo, dataimageSave);
					// 今回保存データに上書き
					mDataImageList.set(j,dataimageSave);
				}
			}

		}
		// 修正データを登録
		de.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);
		// Makes the return to PictureActivity use result code 4.
		mHasUpdated = true;
	}


}
