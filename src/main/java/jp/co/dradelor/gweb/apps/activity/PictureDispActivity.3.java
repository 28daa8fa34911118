package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * Detail screen for one picture from the picture list. It lets the user page through pictures,
 * edit info and the blackboard, and shoot or reshoot. The save after shooting runs on a worker
 * thread and reports through progressbarHandler.
 */
public class PictureDispActivity extends GWebBaseActivity {
	
	/**
	 * 写真表示種別
	 */
	private static enum DispType {
		First, 
		Previous,
		Next,
		Last,
		Current
	}
	
	private boolean bDialogDisp;

	private ImageView viewPic;
	private Button mBtnFirst;
	private Button mBtnPrev;
	private Button mBtnNext;
	private Button mBtnLast;
	
	private DataSystem mDataSystem;
	private DataInfo mDataInfo;
	
	private TextView mTextViewStatus;
	
	/**
	 * 現在表示対象のデータIndex
	 */
	private int mCurrentDispIndex;

	/**
	 * シーケンスNo
	 */
	private int mCurrentSeqNo;
	
	/**
	 * グループNo
	 */
	private int mCurrentGroupNo;
	
	/**
	 * グループシーケンスNo
	 */
	private int mCurrentGroupSeqNo;
	
	/**
	 * 写真画像データリスト
	 */
	private List<DataImage> mDataImageList;
	
    /**
     * 写真のタイムスタンプ
     */
    private long mPictureTime;
	
	private View.OnClickListener OnBtnInfoEditClick;
	private View.OnClickListener OnBtnRotateClick;
	private View.OnClickListener OnBtnPreviewClick;
	private View.OnClickListener OnBtnCameraClick;
	private View.OnClickListener OnBtnBackClick;
	private View.OnClickListener OnBtnPicFirstClick;
	private View.OnClickListener OnBtnPicPrevClick;
	private View.OnClickListener OnBtnPicNextClick;
	private View.OnClickListener OnBtnPicLastClick;
	private View.OnClickListener OnBtnBlackBoardEditClick;
	private View.OnClickListener OnBtnBlackBoardCommentEditClick;
	private View.OnClickListener OnBtnBlackBoardPositionClick;
	
	private ProgressDialog mProgressDlg;

	Handler progressbarHandler;

	private Context mContext;
	
	private boolean mHasUpdated;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
        // initialize_begin finds every view by id, so the layout must already be set before the
        // base onCreate runs.
        setContentView(R.layout.picture_disp);
		super.onCreate(pSavedInstanceState);
		
        mContext = this;
	}

	@Override
	protected void onDestroy() {
		// 撮影写真の作業画像を削除
		File workPicfile = new File(mDataSystem.getPictureWorkPath() + "work.jpg");
		if (workPicfile.exists()) {
			workPicfile.delete();
		}
		super.onDestroy();
	}

	@Override
	protected void initialize_begin() {
		// 自動送信制御の値を予めセット
		mIsAutoSendAvailable = true;
	
        mDataSystem = getDataSystem();
        mDataInfo = getDataInfo();
        
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_begin", "写真詳細画面 表示",
                null, "0", mDataInfo, mDataSystem);
        
		bDialogDisp = false;
				
        /* 情報編集ボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnInfoEdit)).setOnClickListener(OnBtnInfoEditClick);
        
        /* 戻るボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnBack)).setOnClickListener(OnBtnBackClick);
        
        /* カメラボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnCamera)).setOnClickListener(OnBtnCameraClick);

        /* プレビューボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnPreview)).setOnClickListener(OnBtnPreviewClick);
        
        /* 回転ボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnRotate)).setOnClickListener(OnBtnRotateClick);
        
        /* 黒板編集ボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnBlackBoardEdit)).setOnClickListener(OnBtnBlackBoardEditClick);
        
        /* 黒板位置変更ボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnBlackBoardPosition)).setOnClickListener(OnBtnBlackBoardPositionClick);
        
        /* コメント（黒板編集）ボタン */
        ((ImageView) findViewById(R.id.PictureDispBtnBlackBoardCommentEdit)).setOnClickListener(OnBtnBlackBoardCommentEditClick);
        
        /* 最初ボタン */
        mBtnFirst =  (Button) findViewById(R.id.btnPicFirst);
        mBtnFirst.setOnClickListener(OnBtnPicFirstClick);
        
        /* 前(戻る)ボタン */
        mBtnPrev =  (Button) findViewById(R.id.btnPicPrev);
        mBtnPrev.setOnClickListener(OnBtnPicPrevClick);
        
        /* 次(進む)ボタン */
        mBtnNext =  (Button) findViewById(R.id.btnPicNext);
        mBtnNext.setOnClickListener(OnBtnPicNextClick);
        
        /* 最後ボタン */
        mBtnLast =  (Button) findViewById(R.id.btnPicLast);
        mBtnLast.setOnClickListener(OnBtnPicLastClick);
        
        /* 送信状態表示 */
        mTextViewStatus = (TextView)findViewById(R.id.PictureDispSendStatus);
        
        /** 写真表示ImageView */
        viewPic = (ImageView) findViewById(R.id.PictureDispImageDisp);
             
        // 写真一覧画面から受け取ったデータ退避 
        mCurrentSeqNo = (Integer) getDeliveryData(PictureActivity.class, "CLICKED_SEQ_NO");
        mCurrentGroupNo = (Integer) getDeliveryData(PictureActivity.class, "CLICKED_GROUP_NO");
        mCurrentGroupSeqNo = (Integer) getDeliveryData(PictureActivity.class, "CLICKED_GSEQ_NO");
        // The same list object is shared with the picture list screen, so changes made here show
        // up there.
        mDataImageList = (List<DataImage>) getDeliveryData(PictureActivity.class, "DATA_IMAGE_LIST");  // 写真一覧表示と共有する
                
        // 指定写真をリストから調べる
        for(int i=0; i<=mDataImageList.size()-1; i++){
        	DataImage di = mDataImageList.get(i);
        	
        	// 指定写真発見
        	if(di.getSEQ_NO() == mCurrentSeqNo
        			&& di.getGROUP_NO() == mCurrentGroupNo
        			&& di.getGSEQ_NO() == mCurrentGroupSeqNo){
        		mCurrentDispIndex = i;
        		break;
        	}
        }
        
	}
	
	@Override
	protected void initialize_end() {
		// GPS位置取得の設定
		mToUseGpsLocating = true;
		
		// GPS位置取得のチェック
		mGpsCheckType = mDataSystem.getGPSCatchEventType();
	
        // GPS位置取得のインジケータ設定
        mGpsIndicator = (TextView) findViewById(R.id.PictureDispGpsIndicator);
        
        // 写真表示
        dispImage(DispType.Current);
	}

	@Override
	protected void dispDataRefresh() {
		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "dispDataRefresh", "再表示処理 開始",
				null, "0", mDataInfo, mDataSystem);

        // データ再取得
		DataEdit de = new DataEdit();
		// Replaces the list and publishes the new one so the list screen stops using the old
		// object.
		mDataImageList = de.getImageData(mDataSystem, mDataInfo, mDataInfo.getDATA_PATH());
		setDeliveryData(PictureActivity.class, "DATA_IMAGE_LIST", mDataImageList); // 写真一覧表示と共有する

        // データから今の表示位置を再検索
        for(int i=0; i<=mDataImageList.size()-1; i++){
        	DataImage di = mDataImageList.get(i);
        	if(di.getSEQ_NO() == mCurrentSeqNo
        			&& di.getGROUP_NO() == mCurrentGroupNo
        			&& di.getGSEQ_NO() == mCurrentGroupSeqNo){
        		mCurrentDispIndex = i;
        		break;
        	}
        }
        
        // 再表示
        dispImage(DispType.Current);
        
        // Records that the data changed on this screen.
        mHasUpdated = true;
	}

	/**
	 * オプションメニュー作成
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		super.onCreateOptionsMenu(pMenu);

        // 戻る
		pMenu.add(Menu.NONE, Menu.FIRST + 0, Menu.NONE, getString(R.string.common_btn_back))
			.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		// 再撮影ボタン
		DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
		// The shoot/reshoot item is added only when CALS_FLG is not "1".
		if(!dataimage.getCALS_FLG().equals("1")){
			pMenu.add(Menu.NONE, Menu.FIRST + 2, 2, getString(R.string.picture_disp_btn_reshoot))
				.setIcon(android.R.drawable.ic_menu_camera);
		}
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);
		
		// 未撮影の場合は撮影、撮影済みの場合は再撮影
		if(mDataImageList.get(mCurrentDispIndex).getSTATUS() == 0){
			pMenu.findItem(Menu.FIRST + 2).setTitle(R.string.picture_disp_btn_shoot);
		}
		else{
			DataImage dataimage = mDataImageList.get(mCurrentDispIndex);
			// Checked again because the item exists only when CALS_FLG is not "1".
			if(!dataimage.getCALS_FLG().equals("1")){
				pMenu.findItem(Menu.FIRST + 2).setTitle(R.string.picture_disp_btn_reshoot);
			}
		}
		
		return true;
	}

	/**
	 * オプションメニュー押下
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean result = false;

		switch(pItem.getItemId()) {
		case Menu.FIRST + 0:
			// 戻るボタン
        	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー 戻るボタン 押下",
        			null, "0", mDataInfo, mDataSystem);
			((ImageView)findViewById(R.id.PictureDispBtnBack)).performClick();
			result = true;
			break;
		case Menu.FIRST + 2:
			// 再撮影ボタン
        	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onOptionsItemSelected", "オプションメニュー カメラボタン 押下",
        			null, "0", mDataInfo, mDataSystem);
			((ImageView)findViewById(R.id.PictureDispBtnCamera)).performClick();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(pItem);
			break;
		}

		return result;
	}

	/**
	 * 端末の戻るボタン押下処理
	 */
	@Override
	protected void onPreviosKeyPush() {
    	LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onPreviosKeyPush", "端末側戻るボタン 押下",
    			null, "0", mDataInfo, mDataSystem);
		((ImageView)findViewById(R.id.PictureDispBtnBack)).performClick();
	}
	
    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
    	super.onActivityResult(pRequestCode, pResultCode, pData);

    	// 写真撮影からの呼び出し
    	if (1 == pRequestCode) {
			mDataSystem = getDataSystem();
        	mBeginLocating = false;
        	
            if (pResultCode == RESULT_OK && pData != null) {
        		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onActivityResult", "写真撮影 成功",
    					null, "0", mDataInfo, mDataSystem);

            	// 写真撮影時刻の保存
                mPictureTime = pData.getLongExtra("IMAGE_TAKEN_TIME", System.currentTimeMillis());
                
                // 撮影写真の作業画像の存在確認
                StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
        		workFilePath.append("work.jpg");
                File workPicfile = new File(workFilePath.toString());
                // Returns before auto-send is re-enabled and the receiver restarted below.
                if(!workPicfile.exists()){
                	Toast.makeText(this, R.string.picture_toast_pic_process_error,  Toast.LENGTH_SHORT).show();
                    return;
                }

                // 写真処理（保存）を別スレッドで行う
                processCameraPictureWithThread();
                
            }
            else {
        		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "onActivityResult", "写真撮影 失敗(キャンセル)",
    					null, "0", mDataInfo, mDataSystem);
            			
                //BB処理が中止された場合にはtempファイルを削除
                
                //Work画像ファイル名
        		String strBBWorkFile = new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath()))
        		.append(File.separator)
        		.append("bb_work.jpg")
        		.toString()
        		;
        		//一時ファイル名
        		String strBBTempFile = new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath()))
        		.append(File.separator)
        		.append("temp.bbx")
        		.toString()
        		;
        		//Workオリジナル画像ファイル名
        		String strBBWorkOrgFile = new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath()))
        		.append(File.separator)
        		.append("bb_workOrg.jpg")
        		.toString()
        		;
        		
        		File bbFile;
        		
        		//bb_work.jpg
        		bbFile = new File(strBBWorkFile);
        		if (bbFile.exists()) {
        			bbFile.delete();
        		}
        		
        		//temp.bbx
        		bbFile = new File(strBBTempFile);
        		if (bbFile.exists()) {
        			bbFile.delete();
        		}
        		//bb_workOrg.jpg
        		bbFile = new File(strBBWorkOrgFile);
        		if (bbFile.exists()) {
        			bbFile.delete();
        		}
        		
            	releaseDeliveryData("CALS_DATA_IMAGE");
            }
            
			// Auto-send is re-enabled and the receiver restarted after both success and cancel.
			mIsAutoSendAvailable = true;
			super.startReceiver();
        }
    }

	/**
	 * カメラ撮影後の処理
	 * <p>
	 * スレッドで保存処理を行う
	 * </p>
	 */
	private void processCameraPictureWithThread(){
    	// The dialog cannot be cancelled, so the user stays on this screen until the save thread
    	// reports back.
    	mProgressDlg = ProgressDialog.show(this, "", getText(R.string.message_processing), true, false);
    	mProgressDlg.setCancelable(false);
    
        // スレッドで処理
		Thread newThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
		    		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 開始",
                            null, "0", mDataInfo, mDataSystem);
					// The new record replaces the list entry in place, so the shared list the list
					// screen holds sees it too. This happens before message 2 so the screen
					// redraws with the new picture.
					DataImage di = processCameraPicture(mPictureTime);

					// リストの再構築
					mDataImageList.set(mCurrentDispIndex, di);

					// 画面に通知
					progressbarHandler.sendEmptyMessage(2);

					// データ更新(１件のみ）
					DataEdit de = new DataEdit();
					// The single row is written first, then the whole list with the same entry.
					de.updateImageOneData(mDataSystem, mDataInfo, di);
					
					// データ更新(リスト全体）
					de.updateImageData(mDataSystem, mDataInfo, mDataImageList, true);
					
		        	mHasUpdated = true;
		        	
				} catch (Exception e) {
					e.printStackTrace();
		    		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理エラー:"+ e.getMessage(),
                            null, "1", mDataInfo, mDataSystem);
         
					// 写真保存に失敗
					progressbarHandler.sendEmptyMessage(1);
					
				} finally {
					// 写真処理完了を画面に通知.
					progressbarHandler.sendEmptyMessage(3);
                    
					// 撮影写真の作業画像を削除
					StringBuilder workFilePath = new StringBuilder(mDataSystem.getPictureWorkPath());
					workFilePath.append("work.jpg");
	        		File workPicfile = new File(workFilePath.toString());
	        		if (workPicfile.exists()) {
	        			workPicfile.delete();
	        		}
	        		
					StringBuilder strBBWorkFile = new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath()))
					.append(File.separator)
					.append("bb_work.jpg")
					;

					StringBuilder strBBTempFile = new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath()))
					.append(File.separator)
					.append("temp.bbx")
					;

					StringBuilder strBBWorkOrgFile = new StringBuilder(String.valueOf(mDataSystem.getPictureWorkPath()))
					.append(File.separator)
					.append("bb_workOrg.jpg")
					;

					File bbFile;

					//bb_work.jpg
					bbFile = new File(strBBWorkFile.toString());
					if (bbFile.exists()) {
						bbFile.delete();
					}

					//temp.bbx
					bbFile = new File(strBBTempFile.toString());
					if (bbFile.exists()) {
						bbFile.delete();
					}

					//bb_workOrg.jpg
					bbFile = new File(strBBWorkOrgFile.toString());
					if (bbFile.exists()) {
						bbFile.delete();
					}
					
		    		LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "processCameraPictureWithThread", "撮影写真 保存処理 終了",
                            null, "0", mDataInfo, mDataSystem);
				}
			}
		});
		newThread.start();
	}

}
