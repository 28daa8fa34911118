/*
 * An activity that packages a chosen upload file with an encrypted description of the current
 * DataInfo, zips them under a random work folder and uploads the archive with GPS values and an
 * MD5 hash. initialize_end reads the delivered inputs, shows a cancelable progress dialog and
 * starts sendMain on a worker thread. The worker reports progress and its final outcome through
 * progressbarHandler, whose case 2 sets the activity result or an error delivery value and
 * finishes. The cancel dialog and the worker share the volatile mCancel flag, which the send and
 * zip loops poll. A folder variant builds a timestamped zip of a whole directory through
 * zipFolder, deflate, entryFile and entry before packaging it the same way.
 */
package jp.co.dradelor.gweb.data.access;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import jp.co.dradelor.gweb.apps.activity.KuiNaviOutputIFActivity;
import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.common.zip.ZipUtil2;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;


public class KuiDataSendFile extends GWebBaseActivity {

	/**
	 * Keys under which the caller delivers this activity's inputs; initialize_end reads each one
	 * with getDeliveryData.
	 */
	public static final String DELI_KEY_UPLOADFILE_KUI = "UPLOADFILE_KUI";
	public static final String DELI_KEY_DOC_UPLOADFILE_KUI = "DOCUPLOADFILE_KUI";
	public static final String DELI_KEY_CALLAPP_KUI = "CALLAPP_KUI";
	public static final String DELI_KEY_GPS_LATITUDE_KUI = "KEY_GPS_LATITUDE_KUI";
	public static final String DELI_KEY_GPS_LONGITUDE_KUI = "KEY_GPS_LONGITUDE_KUI";
	public static final String DELI_KEY_GPS_DATETIME_KUI = "KEY_GPS_DATETIME_KUI";
	public static final String DELI_KEY_GPS_SATELLITECNT_KUI = "KEY_GPS_SATELLITECNT_KUI";
	
	/**
	 * Chunk size in bytes used by entry when copying a file into the archive.
	 */
	private static final int BUF_SIZE = 1024;
	/**
	 * Character set passed to the Ant ZipOutputStream for encoding entry names.
	 */
	private static final String ZIPDEFAULT_CHARSET = "MS932";
	/**
	 * entryFile counts the root folder as depth 0 and throws once a nested entry reaches depth
	 * 256.
	 */
	private static final int MAX_DEPTH = 255;
	
	/**
	 * 1024*1024*100 = 104,857,600 bytes; entryFile stops zipping when the base path has less free
	 * space than this.
	 */
	private static final long MIN_FREE_DISKSIZE = (1024*1024*100);
	
	private String mStrMsg;
	/**
	 * Set by any failing step; a non-empty value makes handler case 2 report the generic failure
	 * message.
	 */
	private String mStrResultErrorMsg;
	/**
	 * Set only by entryFile's depth and free-space checks; handler case 2 tests it first and
	 * appends its text to the failure message.
	 */
	private String mStrResultErrorMsg2;
	private DocumentFile mDocumentFile;
	private String mCallApp;
	
	private String mUploadFile;
	private int mErrorCnt = 0;
	private int mSendCnt = 0;

	/**
	 * Volatile because the cancel dialog's buttons write it on the UI thread while the worker
	 * thread and the zip loop read it.
	 */
	private volatile boolean mCancel = false;
	/**
	 * True while the stop confirmation is open; either button clears it.
	 */
	private boolean mCancelAlert = false;
	
	/**
	 * Number of files added by entryFile so far, shown in the progress text.
	 */
	private int mZipFileCnt;
	
	private ProgressDialog mProgressDlg;
	private DataSystem mDataSystem = null;
    private DataInfo mDataInfo = null;
	private String mGPS_LATITUDE;
	private String mGPS_LONGITUDE;
	private String mGPS_DATETIME;
	private int mGPS_SATELLITECNT;

    private InternetAccess mInternetAccess = null;
    /**
     * While empty, entryFile adds every file; sendFolderData sets it to the work folder id so the
     * archive being written can be recognized and skipped.
     */
    private String mZipUniqueId = "";
    private String mZipFileName = "";
    
    private DialogInterface.OnCancelListener mCancelListener;
	
	@Override
	protected void onCreate( Bundle bundle ) 
	{
		setContentView( R.layout.datasend );
		super.onCreate( bundle );
	}	

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The InternetAccess work folder is deleted on destroy only when its path is non-null and
		// non-empty.
		if ( ( mInternetAccess != null ) && ( mInternetAccess.getWorkFolder() != null ) && (!mInternetAccess.getWorkFolder().equals("")) ) {
			FileAccess.deleteFile( new File( mInternetAccess.getWorkFolder() ) );
			mInternetAccess = null;
		}
	}
	
	/**
	 * Deletes depth first, so each directory's children go before the directory itself, since
	 * File.delete does not remove a non-empty directory.
	 */
	private static void deleteDir(File f) {
		if (f.exists()) {
			if (f.isFile()) {
				f.delete();
			} else if (f.isDirectory()) {
				File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteDir(files[i]);
				}
				f.delete();
			}
		}
	}

    private ComCrypt mCrypt;
	/**
	 * Resets the per-send state before initialize_end runs; a failure to build ComCrypt is only
	 * printed, leaving mCrypt null so a later DataInfoToXml call fails into its catch block and
	 * returns -1.
	 */
	@Override
	protected void initialize_begin() 
	{
		mUploadFile = "";
		mDocumentFile = null;
		mDataSystem = getDataSystem();
        mDataInfo = getDataInfo();
		mErrorCnt = 0;
		mSendCnt = 0;
		mCancel = false;
		mIsAutoSendAvailable = false;
		mGPS_LATITUDE = "";
		mGPS_LONGITUDE = "";
		mGPS_DATETIME = "";
		mGPS_SATELLITECNT = 0;
		try{
			mCrypt = new ComCrypt("GWEB");
		} catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void initialize_end() 
	{
		mUploadFile = (String)getDeliveryData( KuiDataSendFile.class, KuiDataSendFile.DELI_KEY_UPLOADFILE_KUI );
		mDocumentFile = (DocumentFile)getDeliveryData( KuiDataSendFile.class, KuiDataSendFile.DELI_KEY_DOC_UPLOADFILE_KUI );
		mCallApp = (String)getDeliveryData( KuiDataSendFile.class, KuiDataSendFile.DELI_KEY_CALLAPP_KUI );
		mGPS_LATITUDE = (String)getDeliveryData( KuiDataSendFile.class, KuiDataSendFile.DELI_KEY_GPS_LATITUDE_KUI );
		mGPS_LONGITUDE = (String)getDeliveryData( KuiDataSendFile.class, KuiDataSendFile.DELI_KEY_GPS_LONGITUDE_KUI );
		mGPS_DATETIME = (String)getDeliveryData( KuiDataSendFile.class, KuiDataSendFile.DELI_KEY_GPS_DATETIME_KUI );
		// The satellite count must be delivered as an Integer; a missing value cannot be unboxed
		// into the int field.
		mGPS_SATELLITECNT = (Integer)getDeliveryData( KuiDataSendFile.class, KuiDataSendFile.DELI_KEY_GPS_SATELLITECNT_KUI );

    	mStrResultErrorMsg = "";
    	mStrResultErrorMsg2 = "";

		final String title = KuiDataSendFile.this.getString( R.string.file_kanri_message_send_message1 );
    	final String message = KuiDataSendFile.this.getString( R.string.file_kanri_message_send_message2 );
    	mStrMsg = message;
    	// Cancelling the progress dialog opens a yes/no confirmation unless a stop is already
    	// requested. Yes sets mCancel and shows a stop message, and no restores the latest
    	// progress text. Both replace mProgressDlg with a new dialog that carries this same
    	// listener, so it can be cancelled again.
    	mCancelListener = new DialogInterface.OnCancelListener() {
        	public void onCancel( DialogInterface dialog ) {
                if ( !mCancel ) {
                	MessageDialog.showConfirmYesDialog( KuiDataSendFile.this, 
                						getText( R.string.common_alert_title_question ),
                						getText( R.string.file_kanri_upload_message_send_stop_confirm ),
                	    				new DialogInterface.OnClickListener(){
                							@Override
                							public void onClick( DialogInterface dialog, int which ) {
                								mCancel = true;
                    							mCancelAlert = false;
                            					mProgressDlg.dismiss();
                								mProgressDlg = ProgressDialog.show( KuiDataSendFile.this, title, KuiDataSendFile.this.getString( R.string.file_kanri_message_send_stop_message ), false, true, mCancelListener );
                							}
                	                	}, new DialogInterface.OnClickListener(){
                                            public void onClick( DialogInterface dialog, int whichButton ){
                                            	mCancel = false;
                        						mCancelAlert = false;
                            					mProgressDlg.dismiss();
                            					mProgressDlg = ProgressDialog.show( KuiDataSendFile.this, title, mStrMsg, false, true, mCancelListener );
                                            }
                        	            } );
                	mCancelAlert = true;
                }
            }
    	};
    	// Created before the worker starts so sendFileData can upload through it and onDestroy can
    	// remove its work folder.
    	mInternetAccess = new InternetAccess( mDataSystem, true );
		// Shown before the worker starts because changeAlertMessage only posts updates while a
		// dialog is showing.
		mProgressDlg = ProgressDialog.show( this, title, message, false, true, mCancelListener );
		// The worker thread runs sendMain on every API level.
		if( Build.VERSION.SDK_INT <= 20 ){
			new Thread( sendMain ).start();
		} else if( Build.VERSION.SDK_INT >= 21 ){
			new Thread( sendMain ).start();
		}
	}
	
	@Override
	protected void dispDataRefresh()
    {
	}

	@Override
	protected void onPreviosKeyPush() 
	{
		finish();
	}

	/**
	 * Only call-app value "0" sends anything; a non-zero result from sendFileData becomes
	 * mErrorCnt 1. In the finally block an uncancelled run posts message 2 so the outcome is
	 * handled by progressbarHandler, while a cancelled run finishes without setting a result.
	 */
	private Runnable sendMain = new Runnable() {
		public void run() {
			try {
				if( mCallApp.equals("0") ){
					if (sendFileData() > 0) {
						mErrorCnt = 1;
					} else {
						mErrorCnt = 0;
					}
				}
			} catch( Exception ex ) {
				ex.printStackTrace();
				mStrResultErrorMsg = ex.getMessage();
			} finally {
				mProgressDlg.dismiss();
				if (!mCancel) {
					progressbarHandler.sendEmptyMessage( 2 );
				} else {
					mProgressDlg.dismiss();
					finish();
				}
			}
		}
	};
	
	/**
	 * Message 0 dismisses the dialog, 1 shows the text stored in mStrMsg by changeAlertMessage,
	 * and 2 turns the worker's outcome into an activity result.
	 */
	Handler progressbarHandler = new Handler() {
		public void handleMessage( Message msg ) {
			switch ( msg.what ) {
			case 0:
				if ( mProgressDlg != null ) mProgressDlg.dismiss();				
				break;
			case 1:
				if ( mProgressDlg != null && mProgressDlg.isShowing() ) {
					mProgressDlg.setMessage( mStrMsg );
				}
				break;
			case 2:
				// The depth or disk-space error takes precedence over any other error and its
				// detail is appended to the message delivered under SEND_ERROR_MSG.
				if (!"".equals(mStrResultErrorMsg2)) {
					String strMsg = getString( R.string.file_kanri_message_send_result_failure2);
					strMsg +=  mStrResultErrorMsg2;
					setDeliveryData(KuiDataSendFile.class.getName(), "SEND_ERROR_MSG", strMsg);
					finish();
				} else if( !"".equals(mStrResultErrorMsg) ){
					// Other failures deliver only the generic failure text, without the exception
					// message.
					String strMsg = getString( R.string.file_kanri_message_send_result_failure);
					
					setDeliveryData(KuiDataSendFile.class.getName(), "SEND_ERROR_MSG", strMsg);
					finish();
				} else {
					if (Build.VERSION.SDK_INT <= 20) {
						File ufile = new File(mUploadFile);
						ufile.getName();
					} else if (Build.VERSION.SDK_INT >= 21) {
						if( mCallApp.equals("0") ){
							File ufile = new File( mUploadFile );
							ufile.getName();
						}
					}
					// RESULT_OK is set only when no error was counted; otherwise the activity
					// finishes with its default result.
					if (mErrorCnt == 0) {
						setResult( RESULT_OK );
						finish();
					} else {
						finish();
					}
				}
				break;
			default:
				break;
			}
	    }
	};
		
    /**
     * With work path W and a random id X, this creates folder W/X/ and writes the encrypted info
     * file and a copy of the upload file into it. It then zips the folder to W/X.zip, deletes the
     * folder and uploads the zip with mode "ufilekui", its MD5 and the GPS values. It returns 0
     * only when uploadFile returns "0", and 1 on any other reply or exception.
     */
    private int sendFileData() {
    	int result;
    	File filepath = null;
		try {
			File ufile = new File(mUploadFile);
			changeAlertMessage( MessageFormat.format( getString( R.string.file_kanri_message_send_message3 ), ufile.getName() ) );
	        UUID uniqueid = UUID.randomUUID();

			String strSendFilePath = "";
			// The path without a trailing separator is used to create the folder; the one rebuilt
			// below ends with a separator so file names can be appended.
			strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid.toString();
			filepath = new File( strSendFilePath ); 
			if( !filepath.exists() ){
				filepath.mkdir();
			}
			strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;

			// DataInfoToXml has already stored its error in mStrResultErrorMsg; rethrowing sends
			// control to the catch block, which cleans up the work folder.
			if( DataInfoToXml( mDataInfo, strSendFilePath + mDataSystem.getINFODATFILE() ) < 0 ){
				throw new IOException( mStrResultErrorMsg );
			}
			FileAccess.copyFile( mUploadFile, strSendFilePath + ufile.getName() );
			ZipUtil2.zipFolder(mDataSystem.getSendWorkPath() + uniqueid + ".zip", strSendFilePath);
			FileAccess.deleteFile( new File( strSendFilePath ) );
			
			String hashValue = ComputeHash.ComputeFileHashMD5( mDataSystem.getSendWorkPath() + uniqueid + ".zip" );
			
			HashMap<String, String> paraMapFile = new HashMap<String, String>();
			paraMapFile.put( "mode", "ufilekui" );
			paraMapFile.put( "hash", hashValue );
			paraMapFile.put( "dkey", mDataInfo.getSHARE_KEY() );
			paraMapFile.put( "upfilenm", ufile.getName() );
			paraMapFile.put( "gpslan", mGPS_LATITUDE );
			paraMapFile.put( "gpslon", mGPS_LONGITUDE );
			paraMapFile.put( "gpsdate", mGPS_DATETIME );
			paraMapFile.put( "gpscnt", String.valueOf( mGPS_SATELLITECNT ) );
			if( "0".equals( mInternetAccess.uploadFile( mDataSystem.getSendWorkPath() + uniqueid + ".zip", paraMapFile, true ) ) ){
				result = 0;
			} else {
				result = 1;
			}	
			FileAccess.deleteFile( filepath );
		} catch( Exception e ){
			e.printStackTrace();
			mStrResultErrorMsg = e.getMessage();
			result = 1;
        	if( filepath != null ){
				FileAccess.deleteFile( filepath ); 
        	} 
		}
        return result;
    }	
	
    /**
     * Folder variant: the directory at mUploadFile is zipped into a timestamped archive inside the
     * work folder next to the encrypted info file, then the work folder is zipped again and
     * uploaded with mode "ufile". A cancel during zipping returns 1 without uploading.
     */
    private int sendFolderData() {
    	int result;
    	File filepath = null;
		try {
			File ufile = new File(mUploadFile);
			changeAlertMessage( MessageFormat.format( getString( R.string.file_kanri_message_send_message3 ), ufile.getName() ) );
	        UUID uniqueid = UUID.randomUUID();

	        // Kept in a field so entryFile can recognize paths inside this work folder.
	        mZipUniqueId = uniqueid.toString();

			String strSendFilePath = "";
			strSendFilePath = mDataSystem.getSendWorkPath() + mZipUniqueId;
			filepath = new File( strSendFilePath ); 
			if( !filepath.exists() ){
				filepath.mkdir();
			}
			strSendFilePath = mDataSystem.getSendWorkPath() + uniqueid + File.separator;

			DataInfoToXml( mDataInfo, strSendFilePath + mDataSystem.getINFODATFILE() );
			
			// The archive is named with the 14-digit yyyyMMddHHmmss form of the current time plus
			// ".zip".
			SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
			java.util.Date date = new java.util.Date (System.currentTimeMillis());
			
			// The file counter starts at 0 in the progress text; entryFile updates it as files are
			// added.
			changeAlertMessage( getString( R.string.file_kanri_message_send_message4 ) + "0" + ")" );

			mZipFileCnt = 0;
			mZipFileName = sdf.format(date) + ".zip";
			String strZipFile = strSendFilePath + mZipFileName; 
			zipFolder( strZipFile, mUploadFile );
			
			if (mCancel) {
				result = 1;
			} else {
				changeAlertMessage( MessageFormat.format( getString( R.string.file_kanri_message_send_message3 ), ufile.getName() ) );
				
				ZipUtil2.zipFolder(mDataSystem.getSendWorkPath() + uniqueid + ".zip", strSendFilePath);
				
				String hashValue = ComputeHash.ComputeFileHashMD5( mDataSystem.getSendWorkPath() + uniqueid + ".zip" );
				
				HashMap<String, String> paraMapFile = new HashMap<String, String>();
				paraMapFile.put( "mode", "ufile" );
				paraMapFile.put( "hash", hashValue );
				paraMapFile.put( "dkey", mDataInfo.getSHARE_KEY() );
				paraMapFile.put( "upfilenm", new File(strZipFile).getName() );
				paraMapFile.put( "gpslan", mGPS_LATITUDE );
				paraMapFile.put( "gpslon", mGPS_LONGITUDE );
				paraMapFile.put( "gpsdate", mGPS_DATETIME );
				paraMapFile.put( "gpscnt", String.valueOf( mGPS_SATELLITECNT ) );
				if( "0".equals( mInternetAccess.uploadFile( mDataSystem.getSendWorkPath() + uniqueid + ".zip", paraMapFile, true ) ) ){
					result = 0;
				} else {
					result = 1;
				}	
				FileAccess.deleteFile( filepath );
			}
		} catch( Exception e ){
			e.printStackTrace();
			mStrResultErrorMsg = e.getMessage();
			result = 1;
        	if( filepath != null ){
				FileAccess.deleteFile( filepath ); 
        	} 
		}
        return result;
    }
	
	/**
	 * For call-app "0", returns to KuiNaviOutputIFActivity with code 4 after storing mDataInfo
	 * when mSendCnt is non-zero, and with code 5 otherwise.
	 */
	private void activityClose() {
	    if( mCallApp.equals("0") ){
	    	Intent intent = new Intent(this, KuiNaviOutputIFActivity.class);
	        if (mSendCnt != 0) {
	        	setDataInfo( mDataInfo );
	        	previousActivity( intent, 4 );
	        } else {
	        	previousActivity( intent, 5 );
	        }
	    }
	    return;
	}

	/**
	 * Writes the DataInfo XML, wrapped in a GWEBDATA root, as UTF-8 to pStrDataFile plus ".org",
	 * then encrypts that into pStrDataFile. The plain .org file is removed in the finally block on
	 * success and on failure. Returns 1 on success or -1 after storing the exception message in
	 * mStrResultErrorMsg.
	 */
	public int DataInfoToXml( DataInfo pDataInfo, String pStrDataFile )
	{
		int rtnResult=-1;
		OutputStreamWriter fw = null;
		String orgFile = null;
		
		try
		{
			orgFile = pStrDataFile + ".org";
			FileOutputStream fos = new FileOutputStream( orgFile, false );
			fw = new OutputStreamWriter( fos, "UTF-8" );

			fw.write( "<?xml version=\"1.0\" standalone=\"yes\"?>\n" );
			fw.write( "<GWEBDATA>\n" );
			fw.write( pDataInfo.toXmlString() );
			fw.write( "</GWEBDATA>\n" );

			fw.flush();
			fw.close();
		
		    // The share key must be set on mCrypt before EncryptFile; any existing target file is
		    // deleted before encrypting.
		    mCrypt.setShareKey( pDataInfo.getSHARE_KEY() );			
			File file = new File( pStrDataFile );
			if( file.exists() ){
				file.delete();
			}
		    mCrypt.EncryptFile( orgFile, pStrDataFile );
				
			rtnResult=1;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			mStrResultErrorMsg = ex.getMessage();
			rtnResult=-1;
		} finally {
			if( fw != null ){
				try { fw.close(); } catch( IOException e ){ }
			}
			File orgFileObj = new File( orgFile );
			if( orgFileObj.delete() != true ){
			} 
		}
		return rtnResult;
	}	
	
    /**
     * Called from the worker thread: it only stores the text and posts message 1, so the dialog
     * itself is updated on the handler's thread; updates are dropped when no dialog is showing.
     */
    protected void changeAlertMessage( String pMsg ) {
    	if( mProgressDlg != null && mProgressDlg.isShowing() ){
    		mStrMsg = pMsg;
    		progressbarHandler.sendEmptyMessage( 1 );
    	}
    }    
	
	/**
	 * The FileOutputStream is closed through zipOut.close in deflate.
	 */
	private void zipFolder(String zipFile, String targetFolder) throws IOException {
		deflate(new FileOutputStream(zipFile), targetFolder);
	}
	
	private void deflate(OutputStream os, String targetFolder) throws IOException {
		// Level -1 selects the deflater's default compression.
		deflate(os, targetFolder, -1);
	}
	
	private void deflate(OutputStream os, String targetFolder, int level) throws IOException {
		ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(os));
		
		zipOut.setLevel(level);
		zipOut.setEncoding( ZIPDEFAULT_CHARSET );
		
		File file = new File(targetFolder);
		try {
			// The root is passed as both the starting file and the base for relative entry names.
			entryFile(zipOut, file, 0, new File(targetFolder));
		} finally {
			zipOut.close();
		}
	}
	
	/**
	 * Walks the tree recursively. Depth and free space are checked on every call, for files and
	 * directories alike, so low disk stops the archive partway. An empty directory becomes a name
	 * ending in "/" with no data. A cancel stops the loop after the current child returns.
	 */
	private void entryFile(ZipOutputStream zipOut, File targetFile, int depth, File targetFolder)			throws IOException {
		if (depth > MAX_DEPTH) {
			mStrResultErrorMsg2 = "格納しようとしているディレクトリの構造が深すぎます。";
			throw new IOException( "格納しようとしているディレクトリの構造が深すぎます。" );
		}
		File baseFile = new File(mDataSystem.getBASEPATH());
		if (baseFile.getFreeSpace() < MIN_FREE_DISKSIZE) {
			mStrResultErrorMsg2 = "空き容量が少ない為、処理を続行出来ません。";
			throw new IOException( "空き容量が少ない為、処理を続行出来ません。" );
		}
		if (targetFile.isDirectory()) {
			File[] targetFiles = targetFile.listFiles();
			if (targetFiles.length == 0) {
				entry(zipOut, getFilePath(targetFile, targetFolder) + "/", null);
			} else {
				for (int i = 0; i < targetFiles.length; i++) {
					entryFile(zipOut, targetFiles[i], depth + 1, targetFolder);
					if (mCancel) {
						break;
					}
				}
			}
		} else {
			// When an id is set, a file whose path contains both the work folder id and the
			// archive name is the zip being written and is skipped.
			if( mZipUniqueId.equals("") ){
				entry(zipOut, getFilePath(targetFile, targetFolder), new FileInputStream(targetFile));
				if (!mCancel) {
					mZipFileCnt += 1;
					changeAlertMessage( getString( R.string.file_kanri_message_send_message4 ) + String.valueOf( mZipFileCnt ) + ")" );
				}
			} else {
				String targetfile = targetFile.toString();
				// skip the archive that is currently being written
				if( (targetfile.indexOf(mZipUniqueId) >= 0) && (targetfile.indexOf(mZipFileName) >= 0) ){
					if (mCancel) {
						return;
					}
				} else {
					entry(zipOut, getFilePath(targetFile, targetFolder), new FileInputStream(targetFile));
					if (!mCancel) {
						mZipFileCnt += 1;
						changeAlertMessage( getString( R.string.file_kanri_message_send_message4 ) + String.valueOf( mZipFileCnt ) + ")" );
					}
				}
			}
		}
	}

	/**
	 * Starts a new entry and copies the stream into it in 1024-byte chunks while a CRC32 is
	 * computed over the bytes read. The stream is closed in the finally block. A null stream
	 * produces an empty entry of size 0, used for directories.
	 */
	private void entry(ZipOutputStream zipOut, String name,	InputStream entryIs) throws IOException {

		ZipEntry entry = new org.apache.tools.zip.ZipEntry(name);

		zipOut.putNextEntry(entry);

		int readSize = 0;
		int totalSize = 0;

		if (entryIs != null) {
			byte buf[] = new byte[BUF_SIZE];
			CheckedInputStream in = new CheckedInputStream(new BufferedInputStream(entryIs), new CRC32());
	
			try {
				while ((readSize = in.read(buf, 0, BUF_SIZE)) != -1) {
					totalSize += readSize;
					zipOut.write(buf, 0, readSize);
				}
			} finally {
				in.close();
			}
			entry.setCrc(in.getChecksum().getValue());
		}

		// Both sizes are set to the uncompressed byte count after the data is written.
		entry.setSize(totalSize);
		entry.setCompressedSize(totalSize);

		zipOut.closeEntry();
	}
	
	/**
	 * Builds an entry name relative to root, for example root /a/b and file /a/b/c/d.txt give
	 * "/c/d.txt" and then "c/d.txt"; the root itself gives its own name, "b". Backslashes become
	 * forward slashes.
	 */
	private String getFilePath(File file, File root) {

		String rootPath = root.getAbsolutePath();
		String entryPath = file.getAbsolutePath();
		String retPath;

		if (rootPath.equals(entryPath)) {
			retPath = file.getName();
		}
		else {
			retPath = entryPath.replace(rootPath, "").replaceAll("\\\\", "/");
		}

		// Removing the root prefix leaves a leading slash, which is stripped here.
		if (retPath.charAt(0) == '/') {
			retPath = retPath.substring(1);
		}

		return retPath;
	}
}
