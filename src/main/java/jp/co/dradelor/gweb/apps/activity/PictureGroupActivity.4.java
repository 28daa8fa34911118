package jp.co.dradelor.gweb.apps.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;
import java.io.File;
import java.io.FileFilter;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

/**
 * 写真グループ選択画面
 */
public class PictureGroupActivity extends GWebBaseActivity {

	private List<DataImage> mDataImageDispList;
	private List<DataImage> mDataImageList;
	private DataInfo mDataInfo;
	private DataSystem mDataSystem;
	private int mSelectPosition;
	private boolean mRestoreCrashData;
	private boolean mHasUpdated;

	private static FileFilter getInfoFileFilter()
	{
		return new FileFilter()
		{
			public boolean accept( File file )
			{
				// Accepts any name containing ".info" after the first character, so "a.info.bak"
				// matches, but a file named just ".info" does not.
				return ( file.getName().lastIndexOf(".info") > 0 );
			}
		};
	};

	/**
	 * 画像情報復元処理をメインで実行する
	 */
	protected void restoreListDataMain( String pDataPath )
	{
		try {
			LogAccess.outputLogThread(
					LogAccess.convertClassNm( this.getClass().getName() ),
					"restoreListDataMain",
					"データ修復処理開始",
					null,
					"0",
					mDataInfo,
					mDataSystem);
			// 画像情報復元
			File fileImage = new File(
					pDataPath +
					mDataSystem.getIMAGEPATH() +
					File.separator);
			// listFiles returns null when the image folder is missing or unreadable; the length
			// check then throws, and the outer catch logs it as a restore error.
			File[] files = fileImage.listFiles(getInfoFileFilter());
			DataEdit de = new DataEdit();
			boolean bSetFlg = false;
			if( files.length > 0 )	{
				for ( int i=0; i<files.length; i++ ) {
					// 写真情報(infoファイル)を読む
					DataImage dataImageWork = null;
					// A read failure only skips this file; the remaining info files are still
					// merged.
					try {
						dataImageWork = de.getImageDataInfo( mDataSystem, mDataInfo, files[i].toString() );
					} catch( Exception e ) {
						LogAccess.outputLogThread(
								LogAccess.convertClassNm( this.getClass().getName() ),
								"restoreListDataMain",
								"写真情報ファイル(infoファイル) 読み込みエラー:" + e.getMessage(),
								null,
								"1",
								mDataInfo,
								mDataSystem);
					}
					if( dataImageWork != null )	{

						// 読み込み情報と合わせて
						boolean bCheck = false;
						// An entry matches only when SEQ_NO, GROUP_NO and GSEQ_NO are all equal.
						for ( int i2=0; i2<=mDataImageList.size()-1; i2++ ) {
							DataImage diw = mDataImageList.get(i2);
							// グループと枝番が一致するか
							if ( (diw.getSEQ_NO() == dataImageWork.getSEQ_NO())
								& (diw.getGROUP_NO() == dataImageWork.getGROUP_NO())
								& (diw.getGSEQ_NO() == dataImageWork.getGSEQ_NO()) )
							{
								// 新規に登録されている情報で書き換える
								diw.setSEQ_NO( dataImageWork.getSEQ_NO() );
								diw.setGROUP_NO( dataImageWork.getGROUP_NO() );
								diw.setGSEQ_NO( dataImageWork.getGSEQ_NO() );
								diw.setSTATUS( dataImageWork.getSTATUS() );
								diw.setDATA_FILE( dataImageWork.getDATA_FILE() );
								diw.setLOADDATE( dataImageWork.getLOADDATE() );
								diw.setHASHCODE( dataImageWork.getHASHCODE() );
								diw.setGROUP_ID( dataImageWork.getGROUP_ID() );
								diw.setGROUP_NM( dataImageWork.getGROUP_NM() );
								diw.setPICTURE_ID( dataImageWork.getPICTURE_ID() );
								diw.setPICTURE_NM( dataImageWork.getPICTURE_NM() );
								diw.setGROUP_KBN( dataImageWork.getGROUP_KBN() );
								diw.setGPS_LATITUDE( dataImageWork.getGPS_LATITUDE() );
								diw.setGPS_LONGITUDE( dataImageWork.getGPS_LONGITUDE() );
								diw.setGPS_SATELLITECNT( dataImageWork.getGPS_SATELLITECNT() );
								diw.setAngle( dataImageWork.getAngle() );
								diw.setGPS_KBN( dataImageWork.getGPS_KBN() );
								diw.setOUTPUT( dataImageWork.getOUTPUT() );
								diw.setDISP_TYPE( dataImageWork.getDISP_TYPE() );
								diw.setIMAGE_NM( dataImageWork.getIMAGE_NM() );
								diw.setDISP_ORDER( dataImageWork.getDISP_ORDER() );
								diw.setDATA_KBN( dataImageWork.getDATA_KBN() );
								diw.setCOMMENT( dataImageWork.getCOMMENT() );
								diw.setGPS_ADD_FLG( dataImageWork.getGPS_ADD_FLG() );
								diw.setBLACKBOARD_DISP_FLG( dataImageWork.getBLACKBOARD_DISP_FLG() );
								diw.setBLACKBOARD_ID( dataImageWork.getBLACKBOARD_ID() );
								diw.setBLACKBOARD_POSITION( dataImageWork.getBLACKBOARD_POSITION() );
								diw.setBLACKBOARD_SIZE( dataImageWork.getBLACKBOARD_SIZE() );
								diw.setBLACKBOARD_XMLFILE( dataImageWork.getBLACKBOARD_XMLFILE() );
								diw.setBLACKBOARD_COLOR( dataImageWork.getBLACKBOARD_COLOR() );
								diw.setBLACKBOARD_TEXTSIZE( dataImageWork.getBLACKBOARD_TEXTSIZE() );
								mDataImageList.set( i2, diw );
								bCheck = true;
								bSetFlg = true;
								break;
							}
						}
						// An info file that matches no entry is appended. A later info file with
						// the same three keys then matches that appended entry and overwrites it,
						// so duplicates leave one entry.
						if ( bCheck == false ) {
							mDataImageList.add( dataImageWork );
							bSetFlg = true;
						}
					}
				}

				// ファイルに書き込み
				if ( bSetFlg ) {
					// The list is written only if at least one info file was read.
					// mRestoreCrashData then makes restoreListDataEnd reload the grid and show the
					// toast, and mHasUpdated is passed on as IMAGE_UPDATED.
					de.updateImageData( mDataSystem, mDataInfo, mDataImageList, false );
					mRestoreCrashData = true;
					mHasUpdated = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogAccess.outputLogThread(
					LogAccess.convertClassNm( this.getClass().getName() ),
					"restoreListDataMain",
					"データ修復エラー:" + e.getMessage(),
					null,
					"1",
					mDataInfo,
					mDataSystem);
		} finally {
			// Sent in every case (files restored, none found, or an exception) so the progress
			// handler always receives message 3.
			mSuperProgressbarHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * 画像情報復元終了時の処理を実行する
	 */
	protected void restoreListDataEnd() {
		// データの再読み込み
		if ( mRestoreCrashData ) {
			// データの再読み込み
			dispDataRefresh();
			// Toastにて復元処理完了を知らせる
			Toast.makeText(this, R.string.picture_message_restore_complete, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * GridViewアイテムクリック処理
	 * @param pPosition GridViewのポジション
	 */
	private void gridviewItemClick( int pPosition ) {
		LogAccess.outputLogThread(
				LogAccess.convertClassNm( this.getClass().getName() ),
				"gridviewItemClick",
				"写真選択 処理開始",
				null,
				"0",
				mDataInfo,
				mDataSystem);
		mSelectPosition = pPosition;
		// pPosition indexes the display list. The full mDataImageList is what is handed to the
		// detail screen.
		DataImage dataImage = mDataImageDispList.get( pPosition );
		LogAccess.outputLogThread(
				LogAccess.convertClassNm( this.getClass().getName() ),
				"gridviewItemClick",
				"選択された写真情報:",
				dataImage.getImageLog(),
				"0",
				mDataInfo,
				mDataSystem);

		// 未撮影の場合
		if ( dataImage.getSTATUS() == 0 ) {

			LogAccess.outputLogThread(
					LogAccess.convertClassNm( this.getClass().getName() ),
					"gridviewItemClick",
					"未撮影写真:" + dataImage.getIMAGE_NM(),
					null,
					"0",
					mDataInfo,
					mDataSystem);

			// データ復元処理
			if ( !mDataInfo.getDATA_PATH().equals("") ) {
				// ファイル情報整備
				// 画像ファイル名設定
				StringBuilder imageSdPath_Filename = new StringBuilder();
				// The path has the same layout as the restore folder: DATA_PATH plus IMAGEPATH
				// with no separator between them. For example, project "P1" with SEQ 3, GROUP 2
				// and GSEQ 1 gives .../P1_3_2_1.jpg.
				imageSdPath_Filename.append( mDataInfo.getDATA_PATH());
				imageSdPath_Filename.append(mDataSystem.getIMAGEPATH()).append(File.separator);
				imageSdPath_Filename.append(mDataInfo.getPROJECT_NO()).append("_");
				imageSdPath_Filename.append(dataImage.getSEQ_NO()).append("_");
				imageSdPath_Filename.append(dataImage.getGROUP_NO()).append("_");
				imageSdPath_Filename.append(dataImage.getGSEQ_NO());
				// 画像ファイルパス設定
				String destDispFilePath = imageSdPath_Filename.toString() + ".jpg";
				File checkFile = new File( destDispFilePath );

				LogAccess.outputLogThread(
						LogAccess.convertClassNm( this.getClass().getName() ),
						"gridviewItemClick",
						"DATA_PATH情報有り:" + checkFile.getAbsolutePath(),
						null,
						"0",
						mDataInfo,
						mDataSystem);

				// 画像ファイルが既に存在する場合
				if ( checkFile.exists() ) {

					LogAccess.outputLogThread(
							LogAccess.convertClassNm( this.getClass().getName() ),
							"gridviewItemClick",
							"DATA_PATH情報有り:ファイルが存在するため確認ダイアログ表示",
							null,
							"0",
							mDataInfo,
							mDataSystem);

					// 選択リスト(アラートダイアログ)を表示
					MessageDialog.showConfirmYesDialog(
							this,
							getText(R.string.common_alert_title_attention),
							getText(R.string.picture_toast_already_takepicture),
							new DialogInterface.OnClickListener() {
								// OKボタンイベント
								public void onClick(DialogInterface dialog, int which) {
									// Inside the listener, this is the anonymous class, so its
									// name is what gets logged here.
									LogAccess.outputLogThread(
											LogAccess.convertClassNm( this.getClass().getName() ),
											"gridviewItemClick",
											"DATA_PATH情報有り:データ修復処理実行",
											null,
											"0",
											mDataInfo,
											mDataSystem);
									startRestoreListDataThread(); // 修復処理開始
								}
							},
							new DialogInterface.OnClickListener() {
								// キャンセルボタンイベント
								public void onClick(DialogInterface dialog, int which) {
									LogAccess.outputLogThread(
											LogAccess.convertClassNm( this.getClass().getName() ),
											"gridviewItemClick",
											"DATA_PATH情報有り:通常通り撮影処理を実行",
											null,
											"0",
											mDataInfo,
											mDataSystem);
									startCamera(); // 通常通りの撮影処理開始
								}
							});

				} else {
					LogAccess.outputLogThread(
							LogAccess.convertClassNm( this.getClass().getName() ),
							"gridviewItemClick",
							"DATA_PATH情報有り:ファイルが存在しないため通常通り撮影処理を実行",
							null,
							"0",
							mDataInfo,
							mDataSystem);
					startCamera(); // 通常通りの撮影処理開始
				}

			} else {

				// カメラ起動処理を開始する
				startCamera();

			}

		}
		// 撮影済みの場合
		else {

			LogAccess.outputLogThread(
					LogAccess.convertClassNm( this.getClass().getName() ),
					"gridviewItemClick",
					"撮影済写真:"
						+ dataImage.getIMAGE_NM()
						+ " ファイル名:"
						+ dataImage.getDATA_FILE(),
					null,
					"0",
					mDataInfo,
					mDataSystem);
			final Intent intentDisp = new Intent( this, PictureDispActivity.class );
			intentDisp.setAction(Intent.ACTION_VIEW);

				// SEQ_NO
				setDeliveryData(
						PictureActivity.class,
						"CLICKED_SEQ_NO",
						Integer.valueOf(dataImage.getSEQ_NO()) );
				// GROUP_NO
				setDeliveryData(
						PictureActivity.class,
						"CLICKED_GROUP_NO",
						Integer.valueOf(dataImage.getGROUP_NO()) );
				// GSEQ_NO
				setDeliveryData(
						PictureActivity.class,
						"CLICKED_GSEQ_NO",
						Integer.valueOf(dataImage.getGSEQ_NO()) );
				// 画像リスト
				setDeliveryData( "DATA_IMAGE_LIST", mDataImageList );
				// 写真更新区分
				setDeliveryData( PictureActivity.class, "IMAGE_UPDATED",  Boolean.valueOf(mHasUpdated) );
				// クリック位置
				setDeliveryData( "CLICK_POSITION", Integer.valueOf(pPosition) );

			LogAccess.outputLogThread(
					LogAccess.convertClassNm( this.getClass().getName() ),
					"gridviewItemClick",
					"画面遷移:写真詳細画面",
					null,
					"0",
					mDataInfo,
					mDataSystem);
			// 写真詳細画面へ遷移する
			nextActivity( intentDisp, 1 );
		}
	}
}
