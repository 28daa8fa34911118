package jp.co.dradelor.gweb.apps.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DamagedFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class PictureActivity extends GWebBaseActivity {
	// 暗号化用
	static protected ComCrypt mCrypt = null;

	private GridView mgrid_main;		// GridViewインスタンス
	private ImageAdapter mgrid_adapter;	// GridViewのアダプタ

	private int mClickedIndex;

	private List<DataImage> mDataImageList;
	private List<DataImage> mDataImageDispList;

	private DataInfo mDataInfo = null;
	private DataSystem mDataSystem = null;

	// 表示条件("0":すべて、"1":未撮影のみ、"2":写真名検索)
	private String mDispCondition;
	// 検索ワード
	private String mInputEditTextWords;
	// 表示方法(1:写真名のみ表示)
	private int mThumbnailFlg;

	private boolean mHasCrashed = false;

	private int mDefaultCols;

	@Override
	@SuppressLint("NewApi")
	protected void initialize_end() {
		// On damaged data only the alert is shown. The grid, condition text and buttons are left
		// unset, and pressing OK closes the activity.
		if(mHasCrashed==true){
			// 破損判定ファイルを出力する
			DamagedFileAccess.writeDamagedFile(mDataInfo.getDATA_PATH());

			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,"破損判定ファイルを出力 破損通知ダイアログ表示" ,null ,"0" ,mDataInfo ,mDataSystem);

			MessageDialog.showAlertDialog(this ,getString(R.string.common_alert_title_data_error) ,getString(R.string.picture_message_crash_data) ,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog ,int which) {
					PictureActivity.this.finish();
				}
			});
		}else{

			mToUseGpsLocating = true;
			mGpsCheckType = mDataSystem.getGPSCatchEventType();
			mGpsIndicator = (TextView)findViewById(R.id.PictureTextViewGpsIndicator);

			// GridViewの設置
			mgrid_adapter = new ImageAdapter(this);
			mgrid_main.setAdapter(mgrid_adapter);
			// The layout's column count is read before any change, so choosing the normal view
			// sets it back to that value.
			mDefaultCols = mgrid_main.getNumColumns();
			if(mThumbnailFlg==1){
				mgrid_main.setNumColumns(1);
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,"表示方法設定:写真名のみ表示" ,null ,"0" ,mDataInfo ,mDataSystem);
			}else{
				mgrid_main.setNumColumns(mDefaultCols);
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,"表示方法設定:写真と写真名を表示" ,null ,"0" ,mDataInfo ,mDataSystem);
			}
			mgrid_adapter.notifyDataSetChanged();
			if (mClickedIndex >= 0) {	// クリック時に再表示が必要ならば、クリックした箇所へスクローラを移動
				mgrid_main.setSelection(mClickedIndex);
			}
			// 表示条件
			TextView tvCondition = (TextView)findViewById(R.id.PictureSearchConditionsText);
			// A value other than "0", "1" or "2" leaves the condition text as the layout set it.
			if(mDispCondition.equals("0")){
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,"検索条件:すべて表示" ,null ,"0" ,mDataInfo ,mDataSystem);
				tvCondition.setText(R.string.picture_disp_condition_dlg_radio_all);
			}else{
				if(mDispCondition.equals("1")){
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,"検索条件:未撮影のみ表示" ,null ,"0" ,mDataInfo ,mDataSystem);
					tvCondition.setText(R.string.picture_disp_condition_dlg_radio_notshot);
				}else{
					if(mDispCondition.equals("2")){
						LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,new StringBuilder("検索条件:写真名検索「").append(mInputEditTextWords).append("」").toString() ,null ,"0" ,mDataInfo ,mDataSystem);
						tvCondition.setText(new StringBuilder(String.valueOf(getString(R.string.picture_disp_condition_dlg_radio_search))).append("「").append(mInputEditTextWords).append("」").toString());
					}
				}
			}

			// 暗号化キーの設定
			try {
				// mCrypt is static. If this throws, it keeps the value set by an earlier instance,
				// or null if none was set.
				mCrypt = new ComCrypt(mDataInfo.getSHARE_KEY());
			} catch (Exception e1) {
				e1.printStackTrace();
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_end" ,"撮影写真 保存処理 暗号化キー セットエラー" ,null ,"1" ,mDataInfo ,mDataSystem);
			}

			/**
			 * 以下の条件をともに満たす場合は並び替え/保存ボタンを使用不可にする。<br>
			 * （１）画像セット実績情報ファイルが無い<br>
			 * （２）写真枚数が０<br>
			 */
			File fileImageDat = new File(new StringBuilder(String.valueOf(this.mDataInfo.getDATA_PATH())).append(mDataSystem.getIMAGEDATFILE()).toString());
			// 写真の存在チェック
			if(fileImageDat.exists()==false && this.mDataInfo.getSTATUS_PICTURE_CNT() == 0){
				((Button)findViewById(R.id.PictureBtnOrder)).setEnabled(false);
				((Button)findViewById(R.id.PictureBtnOutput)).setEnabled(false);
			}else{
				((Button)findViewById(R.id.PictureBtnOrder)).setEnabled(true);
				((Button)findViewById(R.id.PictureBtnOutput)).setEnabled(true);
			}
		}
	}

	/**
	 * 初回表示用に画像情報を読み込み、表示条件に合う画像情報をmDataImageDispListに格納する。
	 */
	private void initialize_firstTime() {
		// 画像セット実績情報ファイルが無く写真枚数も0の場合は、画像セットファイルを読み込む
		File fileImageDat = new File(new StringBuilder(String.valueOf(this.mDataInfo.getDATA_PATH())).append(mDataSystem.getIMAGEDATFILE()).toString());
		// Uses the same test that initialize_end uses to disable the order and output buttons, so
		// both stay in step.
		if(fileImageDat.exists()==false && this.mDataInfo.getSTATUS_PICTURE_CNT() == 0){
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_firstTime" ,"撮影セット実績情報 無し" ,null ,"0" ,mDataInfo ,mDataSystem);
			readImageSetFile(true);
		}else{
			LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_firstTime" ,"撮影セット実績情報 有り" ,null ,"0" ,mDataInfo ,mDataSystem);
			DataEdit de = new DataEdit();
			try {
				// 写真・画像セットのデータを取得
				mDataImageList = de.getImageData(mDataSystem ,mDataInfo ,mDataInfo.getDATA_PATH());
				// An image record file that holds no records is treated as damaged data.
				// initialize_end then writes the damage file and closes the screen.
				if(mDataImageList.size() == 0){
					LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_firstTime" ,"撮影セット実績情報 写真件数0" ,null ,"0" ,mDataInfo ,mDataSystem);
					mHasCrashed = true;
				}else{
					mDataImageDispList = new ArrayList<DataImage>();
					for(int i=0; i<=mDataImageList.size()-1;i++){
						DataImage di = mDataImageList.get(i);
						// GSEQ_NOが0または1の写真のみ一覧に表示
						if(di.getGSEQ_NO()==1 || di.getGSEQ_NO()==0){
							// Status and counts are written to this copy. The inner loop reads
							// STATUS from the entries in mDataImageList, so writing to di itself
							// would change what later groups count.
							DataImage dataDispImage = (DataImage)di.clone();

							// 写真集計カウント（写真群）
							if(di.getGROUP_KBN().equals("1")){
								int iPic = 0;					// 写真群内の撮影済写真件数
								int iNon = 0;					// 写真群内の未撮影写真件数
								int iNotSend = 0;				// 写真群内の未送信（送信失敗、撮影済）写真件数
								int iSended = 0;				// 写真群内の送信済写真件数
								int iAll = 0;					// 写真群内レコード総件数
								int iStatus = 0;

								// Counts every record in the full list with the same GROUP_ID and
								// GROUP_NO, whatever its GSEQ_NO, so the group totals include
								// members that are not shown on their own. This is a full scan for
								// each group row shown.
								for(int h=0; h<=mDataImageList.size()-1;h++){
									DataImage di2 = mDataImageList.get(h);
									if((di.getGROUP_ID().equals(di2.getGROUP_ID())) &&
									   (di.getGROUP_NO() == di2.getGROUP_NO())){
										// 枚数カウント
										iAll++;
										if(di2.getSTATUS() == 0){
											iNon++;
										}else if(di2.getSTATUS() == 1 || di2.getSTATUS() == 5){
											iNotSend++;
											iPic++;
										}else if(di2.getSTATUS() == 2){
											iSended++;
											iPic++;
										}
									}
								}

								// 撮影済枚数が0の場合
								if(iPic == 0){
									iStatus = 0;

								// 総件数=送信済枚数の場合
								}else if(iAll == iSended){
									iStatus = 3;

								// 撮影済枚数=送信済枚数の場合
								}else if(iPic == iSended){
									iStatus = 1;
								}else if(iNotSend > 0){
									iStatus = 1;
								} else if(iAll == iSended + iNotSend){
									iStatus = 4;
								} else {
									iStatus = 0;
								}

								// ステータス
								dataDispImage.setSTATUS(iStatus);
								// 対象枚数
								dataDispImage.setGROUP_PIC_ALL(iAll);
								// 撮影枚数
								dataDispImage.setGROUP_PIC_CNT(iSended + iNotSend);
							}
							// 表示条件が「未撮影のみ」の場合
							if(mDispCondition.equals("1")){
								// For groups, any gap between total and shot count keeps the row,
								// even if the derived status is 1 or 3.
								if(dataDispImage.getGROUP_KBN().equals("1")){
									// ステータスにかかわらず未撮影枚数があればリストに追加
									if(dataDispImage.getGROUP_PIC_ALL() != dataDispImage.getGROUP_PIC_CNT()){
										mDataImageDispList.add(dataDispImage);
									}
								} else {
									if(dataDispImage.getSTATUS() == 0){
										mDataImageDispList.add(dataDispImage);
									}
								}
							}else if(mDispCondition.equals("2")){
								// 表示条件が検索の場合
								// 画像セットの場合はグループ名を検索
								if(dataDispImage.getGROUP_KBN().equals("1") ){
									// An empty search word always matches, since indexOf("")
									// returns 0.
									if(dataDispImage.getGROUP_NM().indexOf(mInputEditTextWords) != -1){
										mDataImageDispList.add(dataDispImage);
									}
								}else{
									// それ以外の場合は写真名を検索
									if(dataDispImage.getIMAGE_NM().indexOf(mInputEditTextWords) != -1){
										mDataImageDispList.add(dataDispImage);
									}
								}
							}else{
								// すべて表示の場合
								mDataImageDispList.add(dataDispImage);
							}
						}
					}
				}
			} catch (Exception e) {
				LogAccess.outputLogThread(LogAccess.convertClassNm(this.getClass().getName()) ,"initialize_firstTime" ,"撮影セット実績情報 読み込みエラー:" + e.getMessage() ,null ,"1" ,mDataInfo ,mDataSystem);
				// Any read or filter error takes the same damaged-data path as an empty list.
				mHasCrashed = true;
			}
		}
	}

}
