package jp.co.dradelor.gweb.apps.activity;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

public class PictureActivity extends GWebBaseActivity {
	/** This variable stores the picture information database object. */
	private DataInfo mDataInfo = null;
	/** This variable stores the system information database object. */
	private DataSystem mDataSystem = null;
	/**
	 * Field
	 * This variable stores the image group data list.
	 */
	private List<DataImage> mDataImageList = null;
	/**
	 * Field
	 * This variable stores a list of image group data to display.
	 */
	private List<DataImage> mDataImageDispList = null;
	/**
	 * Field
	 * This variable stores a list of additional image group data.
	 */
	private List<DataImage> mDataImageListAdd = null;
	/**
	 * Field
	 * This variable stores a list of additional image group data.
	 */
	private List<DataImage> mDataImageListAddAll = null;
	/**
	 * Field
	 * This variable stores the contents of the filter settings.
	 */
	private String mDispCondition = null;
	/**
	 * Field
	 * This variable stores the input string of the search word.
	 */
	private String mInputEditTextWords = null;
	/**
	 * Method
	 * This method reads the image set file for each group.
	 */
	private void readImageSetFile(boolean pFlgReadAll){
		FileInputStream fileIn = null;
		// The job's own copy of the image set file is used first. The per-user file in the setting
		// folder is read only when that copy is missing.
		File fImageSetFile = new File(mDataInfo.getDATA_PATH()
															+ mDataSystem.getJIMAGESETFILE());
		if(fImageSetFile.exists() == false){
			fImageSetFile = new File(mDataSystem.getIMAGESETPATH()
											+ mDataSystem.getIMAGESETFILE_TOP()
											+ mDataInfo.getIMAGESET_USERID()
											+ mDataInfo.getIMAGESET_ID()
											+ mDataSystem.getIMAGESETFILE_LAST());
			
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"readImageSetFile",
					"撮影セット情報をSettingから読み込み:"+fImageSetFile.getName(),
					null, "0", mDataInfo, mDataSystem);
		}else{
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"readImageSetFile",
					"撮影セット情報を予定取得情報"+"から読み込み:"+fImageSetFile.getName(),
					null, "0", mDataInfo, mDataSystem);
		}
		try {
			fileIn = new FileInputStream(fImageSetFile);
			// BufferedReader object that specifies encoding sjis
			BufferedReader br = new BufferedReader(new InputStreamReader(fileIn, "shift-jis"));
			String stLine;
			String aryValue[];
			int iDispCnt = 0;
			int iAll = 0;
			String backGROUP_ID = "";
			int iSEQ_NO = 0;
			int iGSEQ_NO = 0;
			DataImage dImage = null;
			DataImage dImageDisp = null;
			DataImage dImageAdd = null;
			boolean addflg = false;
			// With pFlgReadAll false, only the two additional lists are rebuilt. The main and
			// display lists keep their earlier contents.
			if(pFlgReadAll == true){
				mDataImageList = new ArrayList<DataImage>();
				mDataImageDispList = new ArrayList<DataImage>();
			}
			mDataImageListAdd = new ArrayList<DataImage>();
			mDataImageListAddAll = new ArrayList<DataImage>();
			// 1 If the data is read to the end of the line of the file, the string of one line is set to stLine.
			while ((stLine = br.readLine()) != null) {
				if(stLine.length() == 0){
					// is blank line ?
					continue;
				}
				// The -1 limit keeps trailing empty fields, so the optional columns 12 to 16 keep
				// their positions. Columns 4 to 11 are required. A shorter line throws, which ends
				// the whole read in the catch below and leaves the lists partly filled.
				aryValue = stLine.split(",", -1); 
				String strGROUP_ID = aryValue[4];
				String strGROUP_NM = aryValue[5];
				String strPICTURE_ID = aryValue[6];
				String strPICTURE_NM = aryValue[7];
				String strDISP_TYPE = aryValue[8];
				String strGROUP_KBN = aryValue[9];
				String strDISP_ORDER = aryValue[10];
				String strGPS_KBN = aryValue[11];
				// Rows of type 0, 1 or 2 get an additional entry. Types 0 and 2 also get main and
				// display entries further down.
				if(strDISP_TYPE.equals("0") || strDISP_TYPE.equals("1") || strDISP_TYPE.equals("2")){
						dImageAdd = new DataImage();
						// ステータス 0:初期 1:撮影済
						dImageAdd.setSTATUS(0);
						// データファイル
						dImageAdd.setDATA_FILE("");
						// ロード日時
						dImageAdd.setLOADDATE("");
						// IDとロード日時でコードを生成しハッシュ化する
						dImageAdd.setHASHCODE("");
						// グループID
						dImageAdd.setGROUP_ID(strGROUP_ID);
						// グループ名
						dImageAdd.setGROUP_NM(strGROUP_NM);
						// 写真ID
						dImageAdd.setPICTURE_ID(strPICTURE_ID);
						// 写真名
						dImageAdd.setPICTURE_NM(strPICTURE_NM);
						// 写真イメージ名
						dImageAdd.setIMAGE_NM(strPICTURE_NM);
						// 表示タイプ
						dImageAdd.setDISP_TYPE(strDISP_TYPE);
						// グループ区分
						dImageAdd.setGROUP_KBN(strGROUP_KBN);
						// 表示順
						dImageAdd.setDISP_ORDER(strDISP_ORDER);
						// GPS区分
						dImageAdd.setGPS_KBN(strGPS_KBN);
						// GPS緯度
						dImageAdd.setGPS_LATITUDE("");
						// GPS経度
						dImageAdd.setGPS_LONGITUDE("");
						// GPS捕足衛星数
						dImageAdd.setGPS_SATELLITECNT(0);
						// 角度
						dImageAdd.setAngle(0);
						// An empty or missing column 12 means OUTPUT 1. A non-numeric value throws
						// NumberFormatException and stops the read.
						if(aryValue.length > 12){
							if(aryValue[12].equals("")) {
								// 写真オプション出力設定
								dImageAdd.setOUTPUT(1);
							} else {
								// 写真オプション出力設定
								dImageAdd.setOUTPUT(Integer.parseInt(aryValue[12]));
							}
						} else {
							// 写真オプション出力設定
							dImageAdd.setOUTPUT(1);
						}
						if(aryValue.length > 13){
							// "--#--" stands for a line break, because a record cannot span lines.
							dImageAdd.setINFO_COMMENT(aryValue[13].replace("--#--", "\n"));
						} else {
							dImageAdd.setINFO_COMMENT("");
						}
						if(aryValue.length > 14){
							dImageAdd.setBLACKBOARD_COMMENT(aryValue[14].replace("--#--", "\n"));
						} else {
							dImageAdd.setBLACKBOARD_COMMENT("");
						}
						if(aryValue.length > 15){
							dImageAdd.setSYNCHRONIZE(aryValue[15]);
						} else {
							dImageAdd.setSYNCHRONIZE("0");
						}
						// The per-picture flag is taken only when the job-level flag is "1" and
						// column 16 is present. Otherwise the setter is not called.
						if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
							if(aryValue.length > 16){
								dImageAdd.setBLACKBOARD_DISP_FLG(aryValue[16]);
							}
						}
						// コメント
						dImageAdd.setCOMMENT("");
						dImageAdd.setGPS_ADD_FLG("0");
				}
				if(pFlgReadAll == true){
					if(strDISP_TYPE.equals("0") || strDISP_TYPE.equals("2")){
						dImage = new DataImage();
						// ステータス 0:初期 1:撮影済
						dImage.setSTATUS(0);
						// データファイル
						dImage.setDATA_FILE("");
						// ロード日時
						dImage.setLOADDATE("");
						// IDとロード日時でコードを生成しハッシュ化する
						dImage.setHASHCODE("");
						// グループID
						dImage.setGROUP_ID(strGROUP_ID);
						// グループ名
						dImage.setGROUP_NM(strGROUP_NM);
						// 写真ID
						dImage.setPICTURE_ID(strPICTURE_ID);
						// 写真名
						dImage.setPICTURE_NM(strPICTURE_NM);
						// 写真イメージ名
						dImage.setIMAGE_NM(strPICTURE_NM);
						// 表示タイプ
						dImage.setDISP_TYPE(strDISP_TYPE);
						// グループ区分
						dImage.setGROUP_KBN(strGROUP_KBN);
						// 表示順
						dImage.setDISP_ORDER(strDISP_ORDER);
						// GPS区分
						dImage.setGPS_KBN(strGPS_KBN);
						// GPS緯度
						dImage.setGPS_LATITUDE("");
						// GPS経度
						dImage.setGPS_LONGITUDE("");
						// GPS捕足衛星数
						dImage.setGPS_SATELLITECNT(0);
						// 角度
						dImage.setAngle(0);
						if(aryValue.length > 12){
							if(aryValue[12].equals("")) {
								// 写真オプション出力設定
								dImage.setOUTPUT(1);
							} else {
								// 写真オプション出力設定
								dImage.setOUTPUT(Integer.parseInt(aryValue[12]));
							}
						} else {
							// 写真オプション出力設定
							dImage.setOUTPUT(1);
						}
						if(aryValue.length > 13){
							dImage.setINFO_COMMENT(aryValue[13].replace("--#--", "\n"));
						} else {
							dImage.setINFO_COMMENT("");
						}
						if(aryValue.length > 14){
							dImage.setBLACKBOARD_COMMENT(aryValue[14].replace("--#--", "\n"));
						} else {
							dImage.setBLACKBOARD_COMMENT("");
						}
						if(aryValue.length > 15){
							dImage.setSYNCHRONIZE(aryValue[15]);
						} else {
							dImage.setSYNCHRONIZE("0");
						}
						if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
							if(aryValue.length > 16){
								dImage.setBLACKBOARD_DISP_FLG(aryValue[16]);
							}
						}
						// コメント
						dImage.setCOMMENT("");
						dImage.setGPS_ADD_FLG("0");
						
						dImageDisp = new DataImage();
						// ステータス 0:初期 1:撮影済
						dImageDisp.setSTATUS(0);
						// データファイル
						dImageDisp.setDATA_FILE("");
						// ロード日時
						dImageDisp.setLOADDATE("");
						// IDとロード日時でコードを生成しハッシュ化する
						dImageDisp.setHASHCODE("");
						// グループID
						dImageDisp.setGROUP_ID(strGROUP_ID);
						// グループ名
						dImageDisp.setGROUP_NM(strGROUP_NM);
						// 写真ID
						dImageDisp.setPICTURE_ID(strPICTURE_ID);
						// 写真名
						dImageDisp.setPICTURE_NM(strPICTURE_NM);
						// 写真イメージ名
						dImageDisp.setIMAGE_NM(strPICTURE_NM);
						// 表示タイプ
						dImageDisp.setDISP_TYPE(strDISP_TYPE);
						// グループ区分
						dImageDisp.setGROUP_KBN(strGROUP_KBN);
						// 表示順
						dImageDisp.setDISP_ORDER(strDISP_ORDER);
						// GPS区分
						dImageDisp.setGPS_KBN(strGPS_KBN);
						// GPS緯度
						dImageDisp.setGPS_LATITUDE("");
						// GPS経度
						dImageDisp.setGPS_LONGITUDE("");
						// GPS捕足衛星数
						dImageDisp.setGPS_SATELLITECNT(0);
						// 角度
						dImageDisp.setAngle(0);
						if(aryValue.length > 12){
							if(aryValue[12].equals("")) {
								// 写真オプション出力設定
								dImageDisp.setOUTPUT(1);
							} else {
								// 写真オプション出力設定
								dImageDisp.setOUTPUT(Integer.parseInt(aryValue[12]));
							}
						} else {
							// 写真オプション出力設定
							dImageDisp.setOUTPUT(1);
						}
						if(aryValue.length > 13){
							dImageDisp.setINFO_COMMENT(aryValue[13].replace("--#--", "\n"));
						} else {
							dImageDisp.setINFO_COMMENT("");
						}
						if(aryValue.length > 14){
							dImageDisp.setBLACKBOARD_COMMENT(aryValue[14].replace("--#--", "\n"));
						} else {
							dImageDisp.setBLACKBOARD_COMMENT("");
						}
						if(aryValue.length > 15){
							dImageDisp.setSYNCHRONIZE(aryValue[15]);
						} else {
							dImageDisp.setSYNCHRONIZE("0");
						}
						if(mDataInfo.getBLACKBOARD_DISP_FLG().equals("1")){
							if(aryValue.length > 16){
								dImageDisp.setBLACKBOARD_DISP_FLG(aryValue[16]);
							}
						}
						// コメント
						dImageDisp.setCOMMENT("");
						dImageDisp.setGPS_ADD_FLG("0");
					}
				}

				// Rows of one group must be consecutive. A new GROUP_ID bumps SEQ_NO and restarts
				// GSEQ_NO at 1. For example, groups A, A, B give SEQ_NO 1, 1, 2 and GSEQ_NO 1, 2,
				// 1. If the same group appears again later, it becomes a new group.
				if(strGROUP_ID.equals(backGROUP_ID) == false){
					iSEQ_NO = iSEQ_NO + 1;
					iGSEQ_NO = 1;
					// addflg records whether this group's first row went into the additional list.
					// Later rows of the group join mDataImageListAddAll only if it did.
					addflg = false;
					if(strDISP_TYPE.equals("1") || strDISP_TYPE.equals("2")){
						dImageAdd.setSEQ_NO(iSEQ_NO);
						dImageAdd.setGROUP_NO(1);
						dImageAdd.setGSEQ_NO(iGSEQ_NO);
						mDataImageListAdd.add(dImageAdd);
						mDataImageListAddAll.add(dImageAdd);
						addflg = true;
					}
					// iAll counts the type 0 and 2 pictures of the current group. It is written
					// back into GROUP_PIC_ALL of the group's display entry.
					iAll = 0;
					if(pFlgReadAll == true){
						if(strDISP_TYPE.equals("0") || strDISP_TYPE.equals("2")){
							// Filter: "1" keeps entries with STATUS 0, "2" keeps groups whose name
							// contains the search word, and any other value keeps all. Only a
							// group's first row becomes a display entry.
							if(mDispCondition.equals("1")){
								if(dImageDisp.getSTATUS() == 0){
									dImageDisp.setSEQ_NO(iSEQ_NO);
									dImageDisp.setGROUP_NO(1);
									dImageDisp.setGSEQ_NO(iGSEQ_NO);
									dImageDisp.setGROUP_PIC_ALL(0);
									dImageDisp.setGROUP_PIC_CNT(0);
									mDataImageDispList.add(dImageDisp);
									iDispCnt = mDataImageDispList.size();
									iAll = iAll + 1;
								}
							} else if (mDispCondition.equals("2")){
						    	if(dImageDisp.getGROUP_NM().contains(mInputEditTextWords)){
									dImageDisp.setSEQ_NO(iSEQ_NO);
									dImageDisp.setGROUP_NO(1);
									dImageDisp.setGSEQ_NO(iGSEQ_NO);
									dImageDisp.setGROUP_PIC_ALL(0);
									dImageDisp.setGROUP_PIC_CNT(0);
									mDataImageDispList.add(dImageDisp);
									iDispCnt = mDataImageDispList.size();
									iAll = iAll + 1;
						    	}
							}else{
								dImageDisp.setSEQ_NO(iSEQ_NO);
								dImageDisp.setGROUP_NO(1);
								dImageDisp.setGSEQ_NO(iGSEQ_NO);
								dImageDisp.setGROUP_PIC_ALL(0);
								dImageDisp.setGROUP_PIC_CNT(0);
								mDataImageDispList.add(dImageDisp);
								iDispCnt = mDataImageDispList.size();
								iAll = iAll + 1;
							}
							dImage.setSEQ_NO(iSEQ_NO);
							dImage.setGROUP_NO(1);
							dImage.setGSEQ_NO(iGSEQ_NO);
							mDataImageList.add(dImage);
						}
					}
				}else{
					iGSEQ_NO = iGSEQ_NO + 1;
					// In a GROUP_KBN "1" group, later rows of type 0, 1 or 2 are added when the
					// group started the additional list. In other groups, only later rows of type
					// 1 or 2 are added, without checking addflg.
					if(strGROUP_KBN.equals("1")){
						if(addflg == true && (strDISP_TYPE.equals("0") || strDISP_TYPE.equals("1") || strDISP_TYPE.equals("2"))){
							dImageAdd.setSEQ_NO(iSEQ_NO);
							dImageAdd.setGROUP_NO(1);
							dImageAdd.setGSEQ_NO(iGSEQ_NO);
							mDataImageListAddAll.add(dImageAdd);
						}
						if(pFlgReadAll == true){
							if(strDISP_TYPE.equals("0") || strDISP_TYPE.equals("2")){
								iAll = iAll + 1;
							}
							if(mDispCondition.equals("2")){
								if(dImageDisp.getGROUP_NM().contains(mInputEditTextWords)){
									// iDispCnt - 1 is the display entry of the current group.
									// Under filter "2" it is updated only when this group passed
									// the name check, so a filtered-out group does not touch the
									// previous group's entry.
									mDataImageDispList.get(iDispCnt - 1).setGROUP_PIC_ALL(iAll);
								}
							}else{
								mDataImageDispList.get(iDispCnt - 1).setGROUP_PIC_ALL(iAll);
							}
						}
					} else {
						if(strDISP_TYPE.equals("1") || strDISP_TYPE.equals("2")){
							dImageAdd.setSEQ_NO(iSEQ_NO);
							dImageAdd.setGROUP_NO(1);
							dImageAdd.setGSEQ_NO(iGSEQ_NO);
							mDataImageListAddAll.add(dImageAdd);
						} 
					}
					if(pFlgReadAll == true){
						if(strDISP_TYPE.equals("0") || strDISP_TYPE.equals("2")){
							dImage.setSEQ_NO(iSEQ_NO);
							dImage.setGROUP_NO(1);
							dImage.setGSEQ_NO(iGSEQ_NO);
							mDataImageList.add(dImage);
						}
					}
				}
				backGROUP_ID = strGROUP_ID;
			}				
			
			// When no group gave an additional entry, a placeholder group "9999" is appended. Its
			// name comes from resources and its type is 1, so after a successful read the
			// additional list is never empty.
			if(mDataImageListAdd == null || mDataImageListAdd.size() == 0){
				iSEQ_NO = iSEQ_NO + 1;
				iGSEQ_NO = 1;
				
				Resources res = getResources();
				String str = res.getString(R.string.picture_add_default_name);

				DataImage dImageAddDumy = null;
				dImageAddDumy = new DataImage();
				// ステータス 0:初期 1:撮影済
				dImageAddDumy.setSTATUS(0);
				// データファイル
				dImageAddDumy.setDATA_FILE("");
				// ロード日時
				dImageAddDumy.setLOADDATE("");
				// IDとロード日時でコードを生成しハッシュ化する
				dImageAddDumy.setHASHCODE("");
				// グループID
				dImageAddDumy.setGROUP_ID("9999");
				// グループ名
				dImageAddDumy.setGROUP_NM(str);
				// 写真ID
				dImageAddDumy.setPICTURE_ID("9999");
				// 写真名
				dImageAddDumy.setPICTURE_NM(str);
				// 写真イメージ名
				dImageAddDumy.setIMAGE_NM(str);
				// 表示タイプ
				dImageAddDumy.setDISP_TYPE("1");
				// グループ区分
				dImageAddDumy.setGROUP_KBN("0");
				// 表示順
				dImageAddDumy.setDISP_ORDER("999");
				// GPS区分
				dImageAddDumy.setGPS_KBN("0");
				// GPS緯度
				dImageAddDumy.setGPS_LATITUDE("");
				// GPS経度
				dImageAddDumy.setGPS_LONGITUDE("");
				// GPS捕足衛星数
				dImageAddDumy.setGPS_SATELLITECNT(0);
				// 角度
				dImageAddDumy.setAngle(0);
				// 写真オプション出力設定
				dImageAddDumy.setOUTPUT(1);
				// '写真設定コメント'
				dImageAddDumy.setCOMMENT("");

				dImageAddDumy.setSEQ_NO(iSEQ_NO);
				dImageAddDumy.setGROUP_NO(1);
				dImageAddDumy.setGSEQ_NO(iGSEQ_NO);
				mDataImageListAdd.add(dImageAddDumy);
				mDataImageListAddAll.add(dImageAddDumy);
			}
		} catch(Exception e) {
			// Any failure is logged with level "1" and not rethrown. The lists keep whatever had
			// been built before the failure.
			e.printStackTrace();
			LogAccess.outputLogThread(
					LogAccess.convertClassNm(getClass().getName()),
					"readImageSetFile",
					"撮影セット読み込みエラー:" + e.getMessage(),
					null, "1", mDataInfo, mDataSystem);
		} finally {
			// Closing fileIn releases the file. The reader wrapped around it holds no other
			// resource.
			if(fileIn != null){
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Method
	 * This method copies the image set file of the setting folder when the image set file is not.
	 */
	private void copyImageSetFile(){
			// The setting-folder file is copied only when the job has no copy yet, so an existing
			// job copy is never overwritten. Copy failures are logged, not thrown.
			File fImageSetFile = new File(mDataInfo.getDATA_PATH()
					+ mDataSystem.getJIMAGESETFILE());
			if(fImageSetFile.exists() == false){
				// When the file does not exist
				File fImageOrgSetFile = new File(mDataSystem.getIMAGESETPATH()
						+ mDataSystem.getIMAGESETFILE_TOP()
						+ mDataInfo.getIMAGESET_USERID()
						+ mDataInfo.getIMAGESET_ID()
						+ mDataSystem.getIMAGESETFILE_LAST());
				try {
					FileAccess.copyFile(fImageOrgSetFile, fImageSetFile);
				} catch (Exception e) {
					e.printStackTrace();
					LogAccess.outputLogThread(
							LogAccess.convertClassNm(getClass().getName()),
							"copyImageSetFile",
							"撮影セットコピー エラー:" + e.getMessage(),
							null, "1", mDataInfo, mDataSystem);
				}
			}
	}
	/**
	 * Method
	 * This method sets the action of the mobile terminal Command key.
	 */
	@Override
	protected void onPreviosKeyPush(){
		String callClassNm = LogAccess.convertClassNm(this.getClass().getName());
		LogAccess.outputLogThread(
				callClassNm,
				"onPreviosKeyPush",
				"端末側戻るボタン 押下",
				null, "0", mDataInfo, mDataSystem);
		// The hardware back key is routed through the on-screen back button's click, so both take
		// the same path.
		Button btnBack = (Button)findViewById(R.id.PictureBtnBack);
		btnBack.performClick();
	}

	/**
	 * Method
	 * This method generates a menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem mi;
		// add the menu item
		mi = menu.add(0, 1, 0,
				getString(R.string.common_btn_back));
		mi.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		// add the menu item
		mi = menu.add(0, 2, 1,
				getString(R.string.picture_btn_add));
		mi.setIcon(android.R.drawable.ic_menu_camera);
		// add the menu item
		mi = menu.add(0, 3, 2,
				getString(R.string.picture_btn_order));
		mi.setIcon(android.R.drawable.ic_menu_rotate);
		// add the menu item
		mi = menu.add(0, 4, 3,
				getString(R.string.picture_btn_output));
		mi.setIcon(android.R.drawable.ic_menu_agenda);
		// add the menu item
		mi = menu.add(0, 5, 4,
				getString(R.string.picture_btn_dispcondition));
		// add the menu item
		mi = menu.add(0, 6, 5,
				getString(R.string.picture_btn_output_type));
		// add the menu item
		mi = menu.add(0, 7, 6,
				getString(R.string.picture_btn_restore));
		mi.setIcon(android.R.drawable.ic_menu_revert);

		return true;
	}

	/**
	 * Method
	 * This method enables the menu.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	    // Returning true keeps the menu displayable.
	    return true;
	}

}
