/*
 * Shows the user the chosen range of files for a bundle upload, packs them into one zip on a
 * worker thread, and then passes the zip path and a GPS fix to the DataSendFile screen. The file
 * lists, the folder and the inclusive start and end indices come from the select screen's delivery
 * data in initialize_begin. initialize_end then copies only the entries in that range into the
 * display lists and binds a list adapter. On API 20 and below everything works on File objects; on
 * 21 and above it works on DocumentFile objects read through the content resolver. Each worker
 * sends progress through progressbarHandler, and the volatile mCancel flag, set from the cancel
 * dialogs on the UI thread, stops the worker and returns to the select screen.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.provider.DocumentFile;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Deflater;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.camera.CameraUtil;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.access.DataSendFile;
import jp.co.dradelor.gweb.data.common.DataDocumentFileList;
import jp.co.dradelor.gweb.data.common.DataFileList;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class FileKanriBundleUploadConfirmActivity extends GWebBaseActivity {

	/**
	 * Key under which the handler stores mResult in the delivery data just before it starts
	 * DataSendFile.
	 */
	public static final String DELI_KEY_RESULT = "RESULT";
	/**
	 * Charset name passed to setEncoding, so both zip paths write entry names in this encoding.
	 */
	public static final String ZIPDEFAULT_CHARSET = "MS932";

	private DataSystem mDataSystem = null;
	private DataInfo mDataInfo = null;
	/**
	 * Becomes true only in the handler's finish cases, right before it is delivered and the next
	 * screen starts.
	 */
	private boolean mResult = false;

	/**
	 * Time and GPS values start empty or zero and are refilled in the handler from mGpsLocations
	 * when zipping finishes.
	 */
	private long mPictureTime;
	private String mGPS_LATITUDE;
	private String mGPS_LONGITUDE;
	private String mGPS_DATETIME;
	private int mGPS_SATELLITECNT;

	private final int MENU_BACK = 2;
	private final int MENU_NEXT = 3;

	private int mSelectFlg = 0;
	/**
	 * Inclusive positions into the source lists; an entry at index i is used when mStartIndex <= i
	 * <= mEndIndex.
	 */
	private int mStartIndex = 0;
	private int mEndIndex = 0;

	/**
	 * Path of the finished zip; stays "" until a worker gets past zipping without a cancel, and is
	 * then delivered as UPLOADFILE.
	 */
	private String mSendFile = "";

	private ProgressDialog mProgressDlg;

	/**
	 * Latest progress text; the worker writes it and handler case 0 shows it, and it is shown
	 * again when the user declines to stop.
	 */
	private String mStrMsg;

	/**
	 * Size of the copy buffer used when streaming each DocumentFile into its zip entry.
	 */
	private final static int BUF_SIZE = 1024;

	/**
	 * The source lists are replaced by the delivered lists in initialize_begin; the display lists
	 * hold only the in-range entries and back the adapters.
	 */
	ArrayList<DataFileList> mArrFileList = new ArrayList<DataFileList>();
	ArrayList<DataFileList> mArrDispFileList = new ArrayList<DataFileList>();
    ArrayList<DataDocumentFileList> mArrDocumentFileList = new ArrayList<DataDocumentFileList>();
    ArrayList<DataDocumentFileList> mArrDispDocumentFileList = new ArrayList<DataDocumentFileList>();

	private TextView mTvMessage;

	private TextView mTvFileName;

	private ListView mList_local;
	private FileListAdapter mList_adapter_local;
	private FileListAdapter21 mList_adapter_local21;

	/**
	 * Written on the UI thread by the stop dialog and polled by the worker thread, so it must stay
	 * volatile for the worker to see the change.
	 */
	private volatile boolean mCancel = false;
	/**
	 * Stored in a field so each replacement progress dialog reuses the same listener, and the stop
	 * prompt keeps working after the dialog is shown again.
	 */
	private DialogInterface.OnCancelListener mCancelListener;

    /**
     * Folder the DocumentFiles were picked from; its URI path is removed from each file's path to
     * build the zip entry names.
     */
    private DocumentFile mTargetFolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.file_kanri_bundle_upload_confirm);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initialize_begin() {
		mDataSystem = (DataSystem) getDataSystem();
		mDataInfo = (DataInfo) getDataInfo();

		// Auto-send is turned off while this screen is open.
		mIsAutoSendAvailable = false;

		// Both lists are delivered, but only the one for the running API level is filtered and
		// zipped.
		mArrFileList = (ArrayList<DataFileList>) getDeliveryData(
                FileKanriBundleUploadFileSelectActivity.class, "FILE_LIST");
        mArrDocumentFileList = (ArrayList<DataDocumentFileList>) getDeliveryData(
                FileKanriBundleUploadFileSelectActivity.class, "DOCUMENT_FILE_LIST");
        mTargetFolder = (DocumentFile) getDeliveryData(
                FileKanriBundleUploadFileSelectActivity.class, "DOCUMENT_FILE_DIR");

		// These are unboxed to int, so a missing START_INDEX or END_INDEX delivery would throw a
		// NullPointerException here.
		mStartIndex = (Integer) getDeliveryData(FileKanriBundleUploadFileSelectActivity.class, "START_INDEX");
		mEndIndex = (Integer) getDeliveryData(FileKanriBundleUploadFileSelectActivity.class, "END_INDEX");


		mGPS_LATITUDE = "";
		mGPS_LONGITUDE = "";
		mGPS_DATETIME = "";
		mGPS_SATELLITECNT = 0;
	}

	@Override
	protected void initialize_end() {
		// GPS locating is switched on here so that mGpsLocations has fixes to look up when the
		// handler later asks for the fix at send time.
		mToUseGpsLocating = true;
		mGpsCheckType = mDataSystem.getGPSCatchEventType();
		mGpsIndicator = (TextView) findViewById(R.id.FileKanriBundleUploadConfirmTextViewGpsIndicator);
		mBeginLocating = true;
		mGpsLocations = new GpsLocations();

        Button button = (Button) findViewById(R.id.FileKanriBundleUploadConfirmBtnBack);
        button.setOnClickListener(OnBtnBackClick);

        Button button1 = (Button) findViewById(R.id.FileKanriBundleUploadConfirmBtnNext);
        button1.setOnClickListener(OnBtnNextClick);

        // The two checks, 20 and below or 21 and above, cover every API level, so exactly one
        // branch runs.
        if (Build.VERSION.SDK_INT <= 20) {

            int i = 0;
            int ii = 0;
            // For example, with six entries, mStartIndex 2 and mEndIndex 4, the entries at 2, 3
            // and 4 are copied and ii ends at 3.
            for (DataFileList Data : mArrFileList) {
                if (mStartIndex <= i && mEndIndex >= i) {
                    mArrDispFileList.add(Data);
                    ii++;
                }
                i++;
            }

            TextView tv = (TextView) findViewById(R.id.FileKanriBundleUploadConfirmTvMessage);
            // The heading shows how many files are in range, which is ii from the loop above.
            tv.setText(MessageFormat
                    .format(getString(R.string.file_kanri_bundle_upload_confirm_title_message1),
                            ii));

            try {
                mList_local = (ListView) findViewById(R.id.FileKanriBundleUploadConfirmFileList);
                // The adapter reads mArrDispFileList, so the list is filled before the adapter is
                // built.
                mList_adapter_local = new FileListAdapter(this);
                mList_local.setAdapter(mList_adapter_local);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(Build.VERSION.SDK_INT >= 21){

            int i = 0;
            int ii = 0;
            // Same inclusive range filter as above, applied to the DocumentFile list.
            for (DataDocumentFileList Data : mArrDocumentFileList) {
                if (mStartIndex <= i && mEndIndex >= i) {
                    mArrDispDocumentFileList.add(Data);
                    ii++;
                }
                i++;
            }

            TextView tv = (TextView) findViewById(R.id.FileKanriBundleUploadConfirmTvMessage);
            tv.setText(MessageFormat
                    .format(getString(R.string.file_kanri_bundle_upload_confirm_title_message1),
                            ii));

            try {
                mList_local = (ListView) findViewById(R.id.FileKanriBundleUploadConfirmFileList);
                mList_adapter_local21 = new FileListAdapter21(this);
                mList_local.setAdapter(mList_adapter_local21);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

	}

	@Override
	protected void dispDataRefresh(){

	}

	@Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop(){
    	super.onStop();
    }

    @Override
    public void onRestart(){
    	super.onRestart();
    }

    @Override
    public void onDestroy(){
    	super.onDestroy();
    }

	/**
	 * Back goes straight to the select screen without asking.
	 */
	private android.view.View.OnClickListener OnBtnBackClick = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			returnForward();
		}
	};

	/**
	 * Next only asks for confirmation; the zipping starts from that dialog's positive button.
	 */
	private android.view.View.OnClickListener OnBtnNextClick = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			SendDataConfirm();
		}
	};

	/**
	 * Shows a yes dialog whose positive button starts the worker for the running API level; the
	 * return value is always true and does not reflect the outcome.
	 */
	private boolean SendDataConfirm(){

		 MessageDialog.showConfirmYesDialog(
				 this,
				 getText(R.string.common_alert_title_question),
				 getText(R.string.file_kanri_upload_message_send_confirm_file_send),
				 new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						 if (Build.VERSION.SDK_INT <= 20) {
							 SendData();
						 } else if (Build.VERSION.SDK_INT >= 21) {
							 SendData21();
						 }

					 }
				 }
		 );
		return true;
	}

	/**
	 * Shows a cancellable progress dialog and starts SendDataMain on a new thread, after resetting
	 * mCancel so a stop from an earlier run does not end this one.
	 */
	private boolean SendData() {

		final String title = getString(R.string.file_kanri_bundle_upload_confirm_proc_message_title);
		final String message = getString(R.string.file_kanri_bundle_upload_confirm_proc_message1);

		mCancel = false;

		mStrMsg = message;
		// Pressing back on the progress dialog cancels it and comes here; while no stop has been
		// confirmed, the user is asked whether to stop.
		mCancelListener =
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(!mCancel){
							MessageDialog.showConfirmYesDialog(
									FileKanriBundleUploadConfirmActivity.this,
									getText(R.string.common_alert_title_question),
									getText(R.string.file_kanri_upload_message_send_stop_confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Confirming the stop sets the flag the worker polls,
											// then replaces the progress dialog with a stop
											// message that can still be cancelled.
											mCancel = true;
											mProgressDlg.dismiss();
											mProgressDlg = ProgressDialog.show(
													FileKanriBundleUploadConfirmActivity.this,
													title,
													getString(R.string.file_kanri_message_send_stop_message),
													false,
													true,
													mCancelListener
											);
										}
									},
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Declining puts back a progress dialog showing the
											// latest mStrMsg, because the cancel already closed
											// the old one.
											mCancel = false;
											mProgressDlg.dismiss();
											mProgressDlg = ProgressDialog.show(
													FileKanriBundleUploadConfirmActivity.this,
													title,
													mStrMsg,
													false,
													true,
													mCancelListener
											);
										}
									}
							);
						}
					}
				};

		// The arguments make the dialog not indeterminate and cancelable, so back reaches
		// mCancelListener.
		mProgressDlg = ProgressDialog.show(
				this,
				title,
				message,
				false,
				true,
				mCancelListener
		);

		// Zipping runs off the UI thread; the results come back through progressbarHandler.
		new Thread(SendDataMain).start();

		return true;
	}

    /**
     * Same dialog and cancel handling as SendData, but it starts the DocumentFile worker, which
     * finishes with handler message 2.
     */
    private boolean SendData21() {

		final String title = getString(R.string.file_kanri_bundle_upload_confirm_proc_message_title);
		final String message = getString(R.string.file_kanri_bundle_upload_confirm_proc_message1);

		mCancel = false;

		mStrMsg = message;
		mCancelListener =
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(!mCancel){
							MessageDialog.showConfirmYesDialog(
									FileKanriBundleUploadConfirmActivity.this,
									getText(R.string.common_alert_title_question),
									getText(R.string.file_kanri_upload_message_send_stop_confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											mCancel = true;
											mProgressDlg.dismiss();
											mProgressDlg = ProgressDialog.show(
													FileKanriBundleUploadConfirmActivity.this,
													title,
													getString(R.string.file_kanri_message_send_stop_message),
													false,
													true,
													mCancelListener
											);
										}
									},
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											mCancel = false;
											mProgressDlg.dismiss();
											mProgressDlg = ProgressDialog.show(
													FileKanriBundleUploadConfirmActivity.this,
													title,
													mStrMsg,
													false,
													true,
													mCancelListener
											);
										}
									}
							);
						}
					}
				};

		mProgressDlg = ProgressDialog.show(
				this,
				title,
				message,
				false,
				true,
				mCancelListener
		);

		new Thread(SendData21Main).start();

		return true;
	}

	/**
	 * Both the back button and a confirmed stop go back to the select screen through this call.
	 */
	private void returnForward() {

		Intent intent = new Intent(this, FileKanriBundleUploadFileSelectActivity.class);
		previousActivity(intent, 5);

	}

	/**
	 * Copies the list into an array and checks mCancel after each element, returning null if a
	 * stop was confirmed, before zipping everything into zipFilename.
	 */
	private File zipArrayList(String zipFilename, ArrayList<File> targetFiles, String encoding) throws FileNotFoundException, IOException {
		int n = targetFiles.size();
		File[] files = new File[n];
		for(int i=0; i< n; i++) {
			files[i] = targetFiles.get(i);
			if(mCancel){
				return null;
			}
		}
		return zip(new File(zipFilename), files,encoding);
	}

	/**
	 * Writes each target into zipFile through ZipUtil.zip, checks mCancel after each one and posts
	 * progress; if a stop is confirmed, the stream is closed and the file, with the entries
	 * written so far, is returned.
	 */
	private File zip(File zipFile, File[] targetFiles, String encoding) throws FileNotFoundException, IOException {

		ZipOutputStream out = new ZipOutputStream((new FileOutputStream(zipFile)));

		out.setEncoding(encoding);

		final String message = getString(R.string.file_kanri_bundle_upload_confirm_proc_message1);
		long lngAllCnt = targetFiles.length;

		try {
		for(int j=0; j<targetFiles.length; j++){
			// Offset where the file name starts within its path; for "/a/b/c.jpg" this is 10 - 5 =
			// 5.
			int top = targetFiles[j].getPath().length() - targetFiles[j].getName().length();
			ZipUtil.zip( out , targetFiles[j], top);
			if(mCancel){
				out.close();
				return zipFile;
			}
			// For the third of ten files the text becomes the base message followed by "(3/10)".
			mStrMsg = message + "(" + String.valueOf(j + 1) + "/" + String.valueOf(lngAllCnt) + ")";
			progressbarHandler.sendEmptyMessage(0);
		}
		} catch (IOException e) {
			// On an I/O failure the stream is closed quietly and the original exception is
			// rethrown to the worker's catch.
			CameraUtil.closeSilently(out);
			throw e;
		}
		out.close();

		return zipFile;
	}

    /**
     * Writes every DocumentFile into one zip at the local path zipFile, opening each one with the
     * content resolver; entry names are relative to mTargetFolder.
     */
    private void zipUSBFileArray(String zipFile, ArrayList<DocumentFile> targetFiles)
            throws IOException
    {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        // DEFAULT_COMPRESSION lets Deflater choose its standard level.
        out.setLevel(Deflater.DEFAULT_COMPRESSION);
        out.setEncoding(ZIPDEFAULT_CHARSET);

		final String targetFolder = mTargetFolder.getUri().getPath();
		final String message = getString(R.string.file_kanri_bundle_upload_confirm_proc_message1);
		long lngAllCnt = targetFiles.size();

        try {
        for ( int i = 0; i < targetFiles.size(); ++i ) {
			DocumentFile targetFile = targetFiles.get(i);
			Uri fileUri = targetFile.getUri();
			String targetFilePath = fileUri.getPath();
			String targetFileName = targetFile.getName();
			// Opens the content behind the URI; for a content URI it cannot open, this throws
			// FileNotFoundException, which is an IOException and leaves through the outer catch.
			InputStream fromInputStream = getContentResolver().openInputStream(fileUri);

			try {
				entryUSB(out, getFilePathUSB(targetFileName, targetFilePath, targetFolder), fromInputStream);
			} catch (IOException e) {
				// If writing the entry fails, its input stream is closed here, since entryUSB only
				// closes the stream when the copy finishes.
				CameraUtil.closeSilently(fromInputStream);
				throw e;
			}
			// Cancellation is checked only between files, so the file being copied is always
			// finished first.
			if(mCancel){
				out.close();
				return;
			}
			// Progress text counts finished files, for example "(1/4)" after the first of four.
			mStrMsg = message + "(" + String.valueOf(i + 1) + "/" + String.valueOf(lngAllCnt) + ")" ;
			progressbarHandler.sendEmptyMessage(0);
        }
        } catch (IOException e) {
            CameraUtil.closeSilently(out);
            throw e;
        }
        out.close();
    }

    /**
     * Starts an entry named name, copies entryIs into it in BUF_SIZE chunks while computing a
     * CRC32, then sets the entry's CRC and size and closes it; a null stream gives an empty entry
     * with size 0 and no CRC set.
     */
    private void entryUSB(ZipOutputStream out, String name, InputStream entryIs)
            throws IOException
    {
		ZipEntry entry = new ZipEntry(name);
		out.putNextEntry(entry);

		int totalSize = 0;

		if (entryIs != null) {

	        byte[] buf = new byte[BUF_SIZE];
	        int size = 0;
	        // The CheckedInputStream updates the CRC32 with every byte read, so the checksum
	        // matches exactly the bytes written into the entry.
	        CheckedInputStream in = new CheckedInputStream( new BufferedInputStream(entryIs), new CRC32());
			while ((size = in.read(buf, 0, buf.length)) != -1) {
				totalSize += size;
	            out.write(buf, 0, size);
			}
	        // Closing the wrapper also closes entryIs, and the checksum is read only after all the
	        // data has passed through it.
	        in.close();
	        entry.setCrc(in.getChecksum().getValue());
		}
        entry.setSize(totalSize);
        entry.setCompressedSize(totalSize);
        out.closeEntry();
    }

	// Entry name relative to the selected folder, without a leading slash
	private static String getFilePathUSB( String fileName, String entryPath, String rootPath ) {
		// For example, root "/t/x" and path "/t/x/sub/a.jpg" give "/sub/a.jpg" after the replace
		// and "sub/a.jpg" after the slash is stripped; if the path equals the root, the bare file
		// name is used.
		String retPath;
		if ( rootPath.equals(entryPath) ) {
			retPath = fileName;
		} else {
			retPath = entryPath.replace(rootPath, "");
			// The regex "\\\\" matches a single backslash, so Windows-style separators become
			// forward slashes.
			retPath = retPath.replaceAll( "\\\\", "/" );
		}
		if ( retPath.charAt(0) == '/' ) {
			retPath = retPath.substring(1);
		}
		return retPath;
	}

	/**
	 * Worker for API 20 and below: it collects the in-range File objects, zips them into a file in
	 * the send work folder named with a yyyyMMddHHmmss timestamp, and records the path in
	 * mSendFile.
	 */
	private Runnable SendDataMain = new Runnable() {
		public void run() {

			ArrayList<File> fileArray = new ArrayList<File>();

			// The timestamp is taken to the second, so two runs within the same second would give
			// the same file name.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());

			try {
				int i = 0;

				for (DataFileList Data : mArrFileList) {

					if(mStartIndex <= i && mEndIndex >= i){
						fileArray.add(Data.FileObj);
					}

					i++;

					// The returns inside the try still run the finally block, which sends the user
					// back to the select screen when mCancel is set.
					if(mCancel){
						return;
					}
				}

				if(mCancel){
					return;
				}

				// The work path is joined to the file name as it is, so getSendWorkPath must
				// already end with a separator.
				String strSendZip = mDataSystem.getSendWorkPath() + sdf.format(date) + ".zip";
				zipArrayList(strSendZip, fileArray, ZIPDEFAULT_CHARSET);

				if(mCancel){
					return;
				}

				// Set only after zipping finishes without a cancel; if an exception is caught,
				// mSendFile keeps its earlier value.
				mSendFile = strSendZip;

			} catch (Exception e) {
				e.printStackTrace();

			} finally {

				// Without a cancel, message 1 starts the send screen; with a cancel, the dialog is
				// closed and the screen is left on the UI thread by the posted Runnable.
				if(!mCancel){
					progressbarHandler.sendEmptyMessage(1);
				}else{
					// post runs the Runnable on the handler's thread, because dialogs and screen
					// changes must not be touched from this worker thread.
					progressbarHandler.post(new Runnable() {
						public void run() {
							mProgressDlg.dismiss();
							returnForward();
						}
					});
				}
			}
		}
	};

    /**
     * Worker for API 21 and above; it works like SendDataMain but zips DocumentFiles through
     * zipUSBFileArray and checks the cancel flag only after collecting them.
     */
    private Runnable SendData21Main = new Runnable() {
		public void run() {

			ArrayList<DocumentFile> fileArray = new ArrayList<DocumentFile>();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());

			try {
				int i = 0;

				for (DataDocumentFileList Data : mArrDocumentFileList) {

					if(mStartIndex <= i && mEndIndex >= i){
						fileArray.add(Data.FileObj);
					}

					i++;
				}

				if(mCancel){
					return;
				}

				String strSendZip = mDataSystem.getSendWorkPath() + sdf.format(date) + ".zip";
				// Cancellation inside this call stops after the current file, and the mCancel
				// check below then skips setting mSendFile.
				zipUSBFileArray(strSendZip, fileArray);

				if(mCancel){
					return;
				}

				mSendFile = strSendZip;

			} catch (Exception e) {
				e.printStackTrace();

			} finally {

				if(!mCancel){
					// Message 2 leads to the same handoff as message 1.
					progressbarHandler.sendEmptyMessage(2);
				}else{
					progressbarHandler.post(new Runnable() {
						public void run() {
							mProgressDlg.dismiss();
							returnForward();
						}
					});
				}
			}
		}
	};

	/**
	 * Created with the activity, so handleMessage and posted Runnables run on the UI thread; what
	 * 0 updates the progress text and what 1 and 2 finish the upload handoff.
	 */
	Handler progressbarHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// The text is updated only while a dialog is showing, so progress that arrives
				// during the stop prompt is not shown until the dialog is shown again.
				if ((mProgressDlg != null) && (mProgressDlg.isShowing() == true)) {
					mProgressDlg.setMessage(mStrMsg);
				}

				break;
			// Closes the dialog, takes the GPS fix for the current time, and starts DataSendFile
			// with the zip path.
			case 1:
				if(mProgressDlg != null){
					mProgressDlg.dismiss();
				}

				mPictureTime = System.currentTimeMillis();

				mGPS_LATITUDE = "";
				mGPS_LONGITUDE = "";
				mGPS_DATETIME = "";
				mGPS_SATELLITECNT = 0;
				// The GPS fields stay empty and zero unless getLocationInfo returns true for
				// mPictureTime.
				if (mGpsLocations.getLocationInfo(mPictureTime)) {
					mGPS_LATITUDE = mGpsLocations.getGPS_LATITUDE();
					mGPS_LONGITUDE = mGpsLocations.getGPS_LONGITUDE();
					mGPS_DATETIME = mGpsLocations.getLOADDATE();
					mGPS_SATELLITECNT = mGpsLocations.getGPS_SATELLITECNT();
				}

				mResult = true;

				Intent intent = new Intent(FileKanriBundleUploadConfirmActivity.this, DataSendFile.class);

				setDataInfo(mDataInfo);

				setDeliveryData(DELI_KEY_RESULT, mResult);

				// Everything DataSendFile needs is stored in the delivery data before nextActivity
				// starts it.
				setDeliveryData(DataSendFile.class, "CALLAPP", "1");
				setDeliveryData(DataSendFile.class, "UPLOADFILE", mSendFile);

				setDeliveryData(DataSendFile.class, "KEY_GPS_LATITUDE", mGPS_LATITUDE);
				setDeliveryData(DataSendFile.class, "KEY_GPS_LONGITUDE", mGPS_LONGITUDE);
				setDeliveryData(DataSendFile.class, "KEY_GPS_DATETIME", mGPS_DATETIME);
				setDeliveryData(DataSendFile.class, "KEY_GPS_SATELLITECNT", mGPS_SATELLITECNT);

				nextActivity(intent, -1);

				break;
			// Same handoff as case 1, used by the DocumentFile worker.
			case 2:
				if(mProgressDlg != null){
					mProgressDlg.dismiss();
				}

				mPictureTime = System.currentTimeMillis();

				mGPS_LATITUDE = "";
				mGPS_LONGITUDE = "";
				mGPS_DATETIME = "";
				mGPS_SATELLITECNT = 0;
				if (mGpsLocations.getLocationInfo(mPictureTime)) {
					mGPS_LATITUDE = mGpsLocations.getGPS_LATITUDE();
					mGPS_LONGITUDE = mGpsLocations.getGPS_LONGITUDE();
					mGPS_DATETIME = mGpsLocations.getLOADDATE();
					mGPS_SATELLITECNT = mGpsLocations.getGPS_SATELLITECNT();
				}

				mResult = true;

				Intent intent1 = new Intent(FileKanriBundleUploadConfirmActivity.this, DataSendFile.class);

				setDataInfo(mDataInfo);

				setDeliveryData(DELI_KEY_RESULT, mResult);

				setDeliveryData(DataSendFile.class, "CALLAPP", "1");
				setDeliveryData(DataSendFile.class, "UPLOADFILE", mSendFile);

				setDeliveryData(DataSendFile.class, "KEY_GPS_LATITUDE", mGPS_LATITUDE);
				setDeliveryData(DataSendFile.class, "KEY_GPS_LONGITUDE", mGPS_LONGITUDE);
				setDeliveryData(DataSendFile.class, "KEY_GPS_DATETIME", mGPS_DATETIME);
				setDeliveryData(DataSendFile.class, "KEY_GPS_SATELLITECNT", mGPS_SATELLITECNT);

				nextActivity(intent1, -1);

				break;
			}
		};
	};

	@Override
	protected void onPreviosKeyPush() {

		returnForward();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		// The menu items only click the matching on-screen buttons, so both share one path.
		pMenu.add(0, MENU_BACK, 0, getString(R.string.common_btn_back))
		.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		pMenu.add(1, MENU_NEXT, 1, getString(R.string.file_kanri_bundle_upload_btn_next))
		.setIcon(android.R.drawable.ic_menu_upload);


		return super.onCreateOptionsMenu(pMenu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu) {

		super.onPrepareOptionsMenu(pMenu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		switch (pItem.getItemId()) {

		// performClick runs the same listener as a tap on the Back button.
		case MENU_BACK:
			final Button buttonBack = (Button)findViewById(R.id.FileKanriBundleUploadConfirmBtnBack);
			buttonBack.performClick();
			return true;

		case MENU_NEXT:
			final Button buttonForward = (Button)findViewById(R.id.FileKanriBundleUploadConfirmBtnNext);
			buttonForward.performClick();
			return true;

		default:
			return super.onOptionsItemSelected(pItem);
		}
	}

	@Override
	public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {

	}

	public class FileListAdapter extends ArrayAdapter<DataFileList> {

        Context mContext;

        /**
         * The adapter is bound to mArrDispFileList, so rows always match the in-range entries.
         */
        public FileListAdapter(Context context) {
            super(context, R.layout.file_kanri_bundle_upload_confirm_dtl, R.id.FileKanriBundleUploadConfirmFileName, mArrDispFileList);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                View rowView = convertView;

                // A recycled row is reused as it is; a new row is inflated from the detail layout
                // only when convertView is null.
                if (convertView == null) {
                    rowView = super.getView(position, convertView, parent);
                }

                DataFileList objDisp = mArrDispFileList.get(position);
                String strFileName = objDisp.FileName;
                String strTime = objDisp.TimeStamp;

                // The row tag joins the file name and the timestamp, for example "a.jpg" plus its
                // time text.
                String strTag = strFileName + strTime;
                rowView.setTag(strTag);

                TextView FileName = (TextView) rowView.findViewById(R.id.FileKanriBundleUploadConfirmFileName);
                FileName.setText(strFileName);

                TextView Date = (TextView) rowView.findViewById(R.id.FileKanriBundleUploadConfirmDate);
                Date.setText(strTime);

                return rowView;
        }
	}

    public class FileListAdapter21 extends ArrayAdapter<DataDocumentFileList> {

        Context mContext;

        /**
         * Same as FileListAdapter, but it reads the DocumentFile display list for API 21 and
         * above.
         */
        public FileListAdapter21(Context context) {
            super(context, R.layout.file_kanri_bundle_upload_confirm_dtl, R.id.FileKanriBundleUploadConfirmFileName, mArrDispDocumentFileList);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            if (convertView == null) {
                rowView = super.getView(position, convertView, parent);
            }

            DataDocumentFileList objDisp = mArrDispDocumentFileList.get(position);
            String strFileName = objDisp.FileName;
            String strTime = objDisp.TimeStamp;

            String strTag = strFileName + strTime;
            rowView.setTag(strTag);

            TextView FileName = (TextView) rowView.findViewById(R.id.FileKanriBundleUploadConfirmFileName);
            FileName.setText(strFileName);

            TextView Date = (TextView) rowView.findViewById(R.id.FileKanriBundleUploadConfirmDate);
            Date.setText(strTime);

            return rowView;
        }
    }

}
