/*
 * Runs a still-camera screen that opens the camera on a worker thread during onCreate. It shows a
 * preview with an optional board overlay and a name label, saves one JPEG to the path passed in
 * the extras, and returns its Uri to the caller. The shutter button, hardware keys and an optional
 * countdown all lead to takePhoto and doSnap, which wait for autofocus when the focus mode needs
 * it. ImageCapture then calls Camera.takePicture, and the JPEG bytes reach doFinish, which writes
 * the file, copies EXIF and finishes with RESULT_OK. The flags mPausing, mPreviewing, mStatus,
 * mFocusState and mCapturing are shared by the lifecycle, surface and camera callbacks and decide
 * which step may run. SharedPreferences drive the camera parameters; changes are reapplied through
 * setCameraParametersWhenIdle, which retries through a handler message while the camera is busy.
 */
package jp.co.dradelor.gweb.common.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IHardwareService;
import android.os.Message;
import android.os.ServiceManager;
import android.preference.ListPreference;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.co.dradelor.gweb.apps.activity.PictureActivity;
import jp.co.dradelor.gweb.apps.activity.PictureAddActivity;
import jp.co.dradelor.gweb.apps.activity.PictureDispActivity;
import jp.co.dradelor.gweb.apps.activity.PictureGroupActivity;
import jp.co.dradelor.gweb.apps.activity.PictureGroupAddActivity;
import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.crypt.EmbedInfo;
import jp.co.dradelor.gweb.common.util.LogAccess;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.picture.R;

@SuppressWarnings("deprecation")
public class CameraActivity extends GWebBaseActivity implements View.OnClickListener, CameraShutterButton.OnShutterButtonListener, SurfaceHolder.Callback {
    /**
     * ToneGenerator volume on a 0 to 100 scale; both tones play on the alarm stream, whose level
     * onResume may raise.
     */
    private static final int SELFTIMER_BEEP_VOLUME = 80;
    private static final int FOCUS_BEEP_VOLUME = 80;
    /**
     * Window brightness on the 0.0 to 1.0 scale of WindowManager.LayoutParams.screenBrightness,
     * set once in initializeScreenBrightness.
     */
    private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7F;
    /**
     * A MainHandler message code (3), not a duration; the delay before it is handled is
     * SCREEN_DELAY.
     */
    private static final int CLEAR_SCREEN_DELAY = 3;
    /**
     * Bit flags tested with & in setCameraParameters: 1 selects the initialize group and 4 the
     * preference group.
     */
    private static final int UPDATE_PARAM_INITIALIZE = 1;
    private static final int UPDATE_PARAM_PREFERENCE = 1 << 2;
    /**
     * -1 has every bit set, so 1 & -1 and 4 & -1 are both non-zero and both parameter groups run.
     */
    private static final int UPDATE_PARAM_ALL = -1;
    /**
     * Values of mFocusState; that field can also hold SNAPSHOT_IN_PROGRESS (2), which means a
     * picture waits for the autofocus result.
     */
    private static final int FOCUSING = 1;
    private static final int FOCUS_SUCCESS = 3;
    private static final int FOCUS_FAIL = 4;
    private static final int FOCUS_NOT_STARTED = 0;
    /**
     * Message codes for MainHandler; together with FIRST_TIME_INIT, CLEAR_SCREEN_DELAY and
     * TAKE_PICTURE the five codes are all different.
     */
    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 4;
    private static final int RESTART_PREVIEW = 2;

    private static final int FIRST_TIME_INIT = 1;

    /**
     * Two minutes in milliseconds that the screen is kept on after the last user interaction.
     */
    private static final int SCREEN_DELAY = 2 * 60 * 1000;

    /**
     * Values of mStatus; IDLE is restored only by startPreview, and SNAPSHOT_IN_PROGRESS is set by
     * ImageCapture.onSnap.
     */
    private static final int IDLE = 1;
    private static final int SNAPSHOT_IN_PROGRESS = 2;
    /**
     * Message code that makes MainHandler focus and then snap at the end of the self-timer
     * countdown.
     */
    private static final int TAKE_PICTURE = 5;

    /** picture taken time */
    public static final String PARA_KEY_IMAGE_TAKEN_TIME = "IMAGE_TAKEN_TIME";

    /** image save full path */
    public static final String PARA_KEY_IMAGE_SAVE_FULL_PATH = "IMAGE_SAVE_FULL_PATH";

    /** camera display direction mode */
    public static final String PARA_KEY_CAMERA_DISPLAY_DIRECTION = "CAMERA_DISPLAY_DIRECTION";

    /**
     * Copied into the "camera_pref_orientation" preference as "1" or "0" in onCreate, and also
     * selects which label view startPreview shows.
     */
    public static final String PARA_KEY_CAMERA_ORIENTATION = "CAMERA_ORIENTATION";

    /** black board display flg */
    public static final String PARA_KEY_BLACK_BOARD_DISP_FLG = "BLACK_BOARD_DISP_FLG";

    /**
     * Float scale passed unchanged to the overlay; it defaults to 1 when the extra is absent.
     */
    public static final String PARA_KEY_BLACK_BOARD_SIZE = "BLACK_BOARD_SIZE";

    /**
     * Integer position passed unchanged to the overlay; it defaults to 7 when the extra is absent.
     */
    public static final String PARA_KEY_BLACK_BOARD_POSITION = "BLACK_BOARD_POSITION";

    public static final String PARA_KEY_BLACK_BOARD_IMG = "BLACK_BOARD_IMG";

    public static final String PARA_KEY_BLACK_BOARD_VERSION = "BLACK_BOARD_VERSION";

    /** cals mode */
    public static final String PARA_KEY_CALS_MODE = "CALS_MODE";

    /** para name of pre edit mode */
    public static final String PARA_KEY_PREEDIT_MODE = "PREEDIT_MODE";

    /** para name of bukken name */
    public static final String PARA_KEY_BUKKEN_NM = "BUKKEN_NM";

    /**
     * Request code for the settings screen; onActivityResult reapplies preferences only for this
     * code with RESULT_OK.
     */
    private final int REQUEST_ID_CAMERA_SETTING = 1;

    /**
     * Makes initializeFirstTime run at most once per activity instance; later resumes use
     * initializeSecondTime.
     */
    private boolean mFirstTimeInitialized;
    /**
     * Bits of parameter groups waiting to be applied; they are ORed in while the camera is busy
     * and cleared once applied or once the camera is closed.
     */
    private int mUpdateSet;
    /**
     * Blocks a second takePhoto while one is being started; the shutter and camera-key handlers
     * clear it right after takePhoto returns.
     */
    private boolean mCapturing;
    /**
     * True between onPause and onResume; camera callbacks, shutter events and doFinish return
     * early while it is set.
     */
    private boolean mPausing;
    /**
     * IDLE or SNAPSHOT_IN_PROGRESS; onSnap starts a capture only while it is not
     * SNAPSHOT_IN_PROGRESS, so one press gives at most one capture.
     */
    private int mStatus = IDLE;
    /**
     * Result of CameraUtil.calculatePicturesRemaining: -1 and -2 are storage errors, and
     * canTakePicture needs a value above 0.
     */
    private int mPicturesRemaining;
    /**
     * Wall-clock time in milliseconds when the JPEG arrived; 0 means none yet. It is returned to
     * the caller as PARA_KEY_IMAGE_TAKEN_TIME.
     */
    private long mJpegPictureCallbackTime;

    /**
     * True from a successful startPreview until stopPreview, capture or closeCamera.
     */
    private boolean mPreviewing;
    /**
     * Written by the worker thread in onCreate and read after join; while it is true, onResume
     * does not try to restart the preview.
     */
    private boolean mStartPreviewFail = false;

    /**
     * Set in surfaceChanged and cleared in surfaceDestroyed; onResume runs the initialize steps
     * only while it is non-null.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private ImageView mbtnFlashmode;
    private ImageView mbtnLightSwitch;
    private ImageView mbtnSelfTimer;

    // The parameters
    private Camera.Parameters mParameters;

    private String mSceneMode;

    private CameraSettings mCameraSettings;
    /**
     * Seconds left in the self-timer countdown; timerAlermTone decrements it once per second.
     */
    private int mSelfTimerGap;
    /**
     * Self-timer on/off state from the toolbar button; it starts off, and takePhoto forces a zero
     * gap while it is off.
     */
    private boolean mUseSelftimer;

    /**
     * Created fresh in each onResume and dropped in onPause, so a capture started before a pause
     * cannot deliver data afterwards.
     */
    private ImageCapture mImageCapture = null;

    /**
     * One of FOCUS_NOT_STARTED, FOCUSING, FOCUS_SUCCESS, FOCUS_FAIL or SNAPSHOT_IN_PROGRESS; it
     * drives the focus rectangle and the decision in doSnap.
     */
    private int mFocusState = FOCUS_NOT_STARTED;
    /**
     * Records whether mReceiver is registered, so onPause and installIntentFilter unregister it
     * only when it is.
     */
    private boolean mDidRegister = false;
    private CameraShutterButton mShutterButton;
    private FocusRectangle mFocusRectangle;

    /**
     * Kept as single instances and passed to every takePicture call; a new JpegPictureCallback is
     * made for each capture instead.
     */
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();
    private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    /**
     * Created while the activity is constructed, so it runs on the main thread's looper; it
     * handles the five message codes above.
     */
    private final Handler mMainHandler = new MainHandler();
    /**
     * Separate handler used only for the countdown runnable, so removeCallbacks on it does not
     * touch MainHandler messages.
     */
    private final Handler mTimerHandler = new Handler();

    /**
     * Obtained through the CameraHolder singleton; null whenever the camera is closed.
     */
    private Camera mCameraDevice;
    private SurfaceView mSurfaceView;
    private SharedPreferences mPreferences;
    private BlackBoardRectangle mBlackBoardRectangle;
    /**
     * Destination file of the saved picture, taken from the intent extras; doFinish writes here
     * and returns its Uri.
     */
    private String mParaSaveFilePath;
    /**
     * True while the settings screen is on top; onPause then keeps the camera and receivers, and
     * onResume reads and clears it.
     */
    private boolean mSettingOpened = false;
    private DataInfo mDataInfo = null;
    private DataSystem mDataSystem = null;
    /**
     * Flashlight state flipped by switchLight; onDestroy turns the light off if it is still on.
     */
    private boolean mIsLightOn = false;
    private boolean mDirection = false;
    /**
     * Starts from the intent extra but is overwritten from the orientation preference each time
     * preference parameters are applied.
     */
    private boolean mOrientation = false;
    /**
     * Overlay defaults used when the activity is started without extras.
     */
    private String mBlackBoardDisp = "0";
    private int mBlackBoardPosition = 7;
    private float mBlackBoardSize = (float) 1;
    private String mBlackBoardImg = null;
    private String mBlackBoardVer = null;
    private boolean mCalsModeFlg = false;
    private boolean mPreEditModeFlg = false;
    private String mBukkenNm = "";
    /**
     * Null when creation failed or after onPause released them; every tone call checks for null
     * first.
     */
    private ToneGenerator mFocusToneGenerator;
    private ToneGenerator mSelfTimerToneGenerator;
    /**
     * Focus mode chosen in updateCameraParametersPreference; doFocus and doSnap skip autofocus
     * when it is infinity or fixed.
     */
    private String mFocusMode;
    /**
     * Readable name of the calling screen, set in initialize_begin and used only in log lines.
     */
    private String mCallingActivityNm = "";
    private TextView txtbukkenNm;
    /**
     * Alarm-stream volume saved in onResume and put back in onPause, because onResume may raise it
     * so that the tones can be heard.
     */
    private int mSystemAlermVolume;

    /**
     * Static map from preference key to ListPreference, rebuilt in onCreate; the flash and
     * self-timer button handlers read it.
     */
    private static HashMap<String, ListPreference> mCameraPreferences = null;

    /**
     * Runs from the FIRST_TIME_INIT message once a surface and camera exist. It binds the shutter
     * button of the layout in use and the focus and overlay views, sets screen brightness,
     * registers the media receiver and creates the tone generators.
     */
    private void initializeFirstTime() {
        if (mFirstTimeInitialized)
            return;

        // Counts the remaining pictures before the shutter is bound, so canTakePicture has a value
        // on the first press.
        checkStorage();

        if (!mDirection) {
            mShutterButton = (CameraShutterButton)findViewById(R.id.shutter_button);
            mShutterButton.setOnShutterButtonListener(this);
        } else {
            mShutterButton = (CameraShutterButton)findViewById(R.id.shutter_button2);
            mShutterButton.setOnShutterButtonListener(this);
        }
        mFocusRectangle = (FocusRectangle)findViewById(R.id.focus_rectangle);
        mBlackBoardRectangle = (BlackBoardRectangle)findViewById(R.id.blackboard_rectangle);

        // The focus rectangle has just been looked up; until then updateFocusIndicator skips
        // drawing because the field is null.
        updateFocusIndicator();

        initializeScreenBrightness();
        installIntentFilter();
        initializeToneGenerator();

        mFirstTimeInitialized = true;
    }

    /**
     * Redoes what onPause undid (receiver, tone generators) and refreshes the storage count; the
     * views bound on the first run stay valid.
     */
    private void initializeSecondTime() {
        installIntentFilter();
        initializeToneGenerator();
        checkStorage();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* パラメータ取得 */
        Bundle myExtras = getIntent().getExtras();
        // Extras are read only when a bundle exists; otherwise the field defaults above stay in
        // force.
        if (myExtras != null) {
            mParaSaveFilePath = getIntent().getStringExtra(PARA_KEY_IMAGE_SAVE_FULL_PATH);
            mDirection = getIntent().getBooleanExtra(PARA_KEY_CAMERA_DISPLAY_DIRECTION, false);
            mOrientation = getIntent().getBooleanExtra(PARA_KEY_CAMERA_ORIENTATION, false);
            mBlackBoardDisp = getIntent().getStringExtra(PARA_KEY_BLACK_BOARD_DISP_FLG);
            mBlackBoardPosition = getIntent().getIntExtra(PARA_KEY_BLACK_BOARD_POSITION, 7);
            mBlackBoardSize = getIntent().getFloatExtra(PARA_KEY_BLACK_BOARD_SIZE, 1);
            mBlackBoardImg = getIntent().getStringExtra(PARA_KEY_BLACK_BOARD_IMG);
            mBlackBoardVer = getIntent().getStringExtra(PARA_KEY_BLACK_BOARD_VERSION);
            mCalsModeFlg = getIntent().getBooleanExtra(PARA_KEY_CALS_MODE, false);
            mPreEditModeFlg = getIntent().getBooleanExtra(PARA_KEY_PREEDIT_MODE, false);
            mBukkenNm = getIntent().getStringExtra(PARA_KEY_BUKKEN_NM);
        }

        // The layout must be set before any findViewById below; the direction flag picks one of
        // two layouts with different view ids.
        if (!mDirection) {
            setContentView(R.layout.camera);
        } else {
            setContentView(R.layout.camera2);
        }

        mSurfaceView = (SurfaceView)findViewById(R.id.camera_preview);

        // main preferences
        mPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        mCameraSettings = new CameraSettings(this);
        mCameraSettings.upgradePreferences(mPreferences);
        // 撮影方向は呼び出し元の設定 (CAMERA_ORIENTATION) をカメラのプリファレンスに揃える
        mPreferences.edit().putString("camera_pref_orientation", mOrientation ? "1" : "0").commit();

        // Sets the stored exposure value back to "0" on each start, so an earlier adjustment is
        // not carried into this session.
        resetExposureCompensation();

        // Make sure camera device is opened.
        // カメラオープンを別スレッドで行う
        Thread startPreviewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mStartPreviewFail = false;
                    startPreview();
                } catch (Exception e) {
                    // UI使えないのでログだけ書く
                    e.printStackTrace();
                    LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                            "onCreate", "プレビュー開始 エラー:" + e.getMessage(), null, "1",
                            mDataInfo, mDataSystem);
                    mStartPreviewFail = true;
                }
            }
        });
        startPreviewThread.start();

        // CreateSurface
        SurfaceHolder holder = mSurfaceView.getHolder();
        // Registers this activity for surface events; surfaceChanged later stores the holder and
        // restarts or attaches the preview.
        holder.addCallback(this);
        // Push-buffer surfaces are what the deprecated Camera API needs for preview on older
        // platform versions.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // ユーザーインターフェース構築
        ViewGroup rl;

        if (!mDirection) {
            rl = (ViewGroup)findViewById(R.id.camera);
        } else {
            rl = (ViewGroup)findViewById(R.id.camera2);
        }

        // control panel
        if (!mDirection) {
            // In the normal layout the control bar is inflated into the root view group; the
            // second layout already contains its own buttons.
            View controlBar = getLayoutInflater().inflate(R.layout.camera_control, rl);
            View v;
            v = controlBar.findViewById(R.id.btn_cancel);
            v.setOnClickListener(this);
            mbtnFlashmode = (ImageView)controlBar.findViewById(R.id.btn_flashmode);
            mbtnFlashmode.setOnClickListener(this);
            mbtnLightSwitch = (ImageView)controlBar.findViewById(R.id.btn_lightswitch);
            mbtnLightSwitch.setOnClickListener(this);
            mbtnSelfTimer = (ImageView)controlBar.findViewById(R.id.btn_selftimer);
            mbtnSelfTimer.setOnClickListener(this);
            v = controlBar.findViewById(R.id.btn_setting);
            v.setOnClickListener(this);
        } else {
            // control panel2
            View vc2;

            vc2 = this.findViewById(R.id.btn_cancel2);
            vc2.setOnClickListener(this);
            mbtnFlashmode = (ImageView)findViewById(R.id.btn_flashmode2);
            mbtnFlashmode.setOnClickListener(this);
            mbtnLightSwitch = (ImageView)findViewById(R.id.btn_lightswitch2);
            mbtnLightSwitch.setOnClickListener(this);
            mbtnSelfTimer = (ImageView)findViewById(R.id.btn_selftimer2);
            mbtnSelfTimer.setOnClickListener(this);
            vc2 = this.findViewById(R.id.btn_setting2);
            vc2.setOnClickListener(this);
        }

        // 事前にプレビュースレッドをjoinしておく
        try {
            // Waits for the worker thread, so mCameraDevice and mParameters are ready before
            // preferences are built from them; on failure an error is shown and onCreate ends
            // early.
            startPreviewThread.join();

            if (mStartPreviewFail) {
                // 撮影エラーが発生した場合の処理
                showCameraErrorAndFinish();
                return;
            }
        } catch (InterruptedException ex) {
            // No action
        }
        // Builds the preference lists from the parameters the camera reported, for the current
        // direction and orientation.
        mCameraPreferences = mCameraSettings.getPreferences(mParameters, mDirection, mOrientation);
        try {
            // With no flash icons the flash button is hidden; any exception while matching the
            // stored value also hides it.
            if (mCameraSettings.mFlashmodeIcons == null
                    || mCameraSettings.mFlashmodeIcons.size() == 0) {
                mbtnFlashmode.setVisibility(View.GONE);
            } else {
                mbtnFlashmode.setVisibility(View.VISIBLE);
                // Finds the index of the stored flash value among the entry values; an unknown or
                // empty value falls back to index 0. For example, a stored value at entry 2 shows
                // icon 2.
                final ListPreference flashModePref = (ListPreference)mCameraPreferences
                        .get("camera_pref_flashmode");
                String flashmodeValue = mPreferences.getString("camera_pref_flashmode", "");
                int selectidx = -1;
                for (int idx = 0; idx < flashModePref.getEntries().length; idx++) {
                    if (flashmodeValue.equals(flashModePref.getEntryValues()[idx])) {
                        selectidx = idx;
                        break;
                    }
                }
                if (selectidx == -1) {
                    selectidx = 0;
                }
                mbtnFlashmode.setImageDrawable(mCameraSettings.mFlashmodeIcons.get(selectidx));
            }

        } catch (Exception ex) {
            mbtnFlashmode.setVisibility(View.GONE);
        }
        String lightSwitchDispList;
        lightSwitchDispList = getString(R.string.camera_pref_light_switch_disp_modellist);

        // Matched as a substring of one string resource, so the light button appears only on
        // models whose Build.MODEL text occurs in that list.
        if (lightSwitchDispList.indexOf(Build.MODEL) >= 0) {
            mbtnLightSwitch.setVisibility(View.VISIBLE);
        } else {
            mbtnLightSwitch.setVisibility(View.GONE);
        }
        // セルフタイマー：off
        mUseSelftimer = false;
        // The last self-timer icon stands for the off state, matching mUseSelftimer = false just
        // above.
        mbtnSelfTimer.setImageDrawable(mCameraSettings.mSelftimerIcons.get(mCameraSettings.mSelftimerIcons.size() - 1));
    }

    /**
     * Called by the base activity. It fetches the shared data objects and maps the caller's class
     * name to a label for the log; it relies on getCallingActivity being non-null, which holds
     * when the screen is started for a result.
     */
    @Override
    protected void initialize_begin() {
        mIsAutoSendAvailable = false;
        mDataInfo = getDataInfo();
        mDataSystem = getDataSystem();

        /* 呼び出し元チェック */
        String clsNm = getCallingActivity().getClassName();

        // Matched with contains on the full class name; a caller matching none of these leaves the
        // label empty.
        if (clsNm.contains(PictureActivity.class.getName())) {
            mCallingActivityNm = "写真一覧画面";
        } else if (clsNm.contains(PictureAddActivity.class.getName())) {
            mCallingActivityNm = "写真追加画面";
        } else if (clsNm.contains(PictureGroupActivity.class.getName())) {
            mCallingActivityNm = "グループ内写真一覧画面";
        } else if (clsNm.contains(PictureGroupAddActivity.class.getName())) {
            mCallingActivityNm = "グループ内写真追加画面";
        } else if (clsNm.contains(PictureDispActivity.class.getName())) {
            mCallingActivityNm = "写真詳細画面";
        }

        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "initialize_begin",
                "写真撮影画面  表示", null, "0", mDataInfo, mDataSystem);

    }

    @Override
    protected void initialize_end() {
        // Hides the zoom buttons and drives the camera zoom from a seek bar ranging from 0 to
        // getMaxZoom.
        ZoomControls zoomCtr1;
        if (!mDirection) {
            zoomCtr1 = (ZoomControls)findViewById(R.id.zoomControls1);
        } else {
            zoomCtr1 = (ZoomControls)findViewById(R.id.zoomControls2);
        }
        zoomCtr1.setVisibility(View.GONE);
        try {
            final SeekBar zoomCtr;
            if (!mDirection) {
                zoomCtr = (SeekBar)findViewById(R.id.zoomSeekBar1);
            } else {
                zoomCtr = (SeekBar)findViewById(R.id.zoomSeekBar2);
            }
            Camera.Parameters prm1 = mCameraDevice.getParameters();
            int mxzoom = prm1.getMaxZoom();
            zoomCtr.setMax(mxzoom);
            final SeekBar bar = zoomCtr;
            // Each zoom change is written to the device and then mParameters is re-read. Without
            // the re-read, capture would push a stale mParameters and undo the zoom.
            zoomCtr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Camera.Parameters prm = mCameraDevice.getParameters();
                    prm.setZoom(bar.getProgress());
                    mCameraDevice.setParameters(prm);
                    mParameters = mCameraDevice.getParameters();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    Camera.Parameters prm = mCameraDevice.getParameters();
                    prm.setZoom(bar.getProgress());
                    mCameraDevice.setParameters(prm);
                    mParameters = mCameraDevice.getParameters();
                }
            });

        } catch (Exception ex) {
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "initialize_end", "シークバーセット エラー:" + ex.getMessage(), null, "1",
                    mDataInfo, mDataSystem);

            // 例外が発生した場合には、シークバーを非表示とする
            final SeekBar zoomCtr;
            if (!mDirection) {
                zoomCtr = (SeekBar)findViewById(R.id.zoomSeekBar1);
            } else {
                zoomCtr = (SeekBar)findViewById(R.id.zoomSeekBar2);
            }
            zoomCtr.setVisibility(View.GONE);
        }

    }

    @Override
    protected void dispDataRefresh() {
        // Refresh hook from the base activity; here it only writes a log line.
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                "dispDataRefresh", "再表示処理 開始", null, "0", mDataInfo, mDataSystem);
    }

    @Override
    protected void onPause() {
        // Full teardown happens only when the settings screen was not opened; while settings is on
        // top, the camera, receiver and tones stay as they are.
        super.onPause();

        mPausing = true;

        if (!mSettingOpened) {
            stopPreview();
            closeCamera();
            // Drops the pending screen-off message and clears keep-screen-on at once, since the
            // activity is leaving the foreground.
            mMainHandler.removeMessages(CLEAR_SCREEN_DELAY);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mDidRegister) {
                unregisterReceiver(mReceiver);
                mDidRegister = false;
            }
            if (mFocusToneGenerator != null) {
                mFocusToneGenerator.release();
                mFocusToneGenerator = null;
            }

            if (mSelfTimerToneGenerator != null) {
                mSelfTimerToneGenerator.release();
                mSelfTimerToneGenerator = null;
            }
            // Drops any captured bytes; onResume makes a new ImageCapture.
            mImageCapture.clearLastData();
            mImageCapture = null;
            // Removes queued restart and first-init messages so they do not run against the closed
            // camera.
            mMainHandler.removeMessages(RESTART_PREVIEW);
            mMainHandler.removeMessages(FIRST_TIME_INIT);

            AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

            // Puts back the alarm volume saved in onResume, but only when it differs from the
            // current level.
            if (mSystemAlermVolume != audioManager.getStreamVolume(AudioManager.STREAM_ALARM)) {
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, mSystemAlermVolume,
                        AudioManager.FLAG_VIBRATE);
            }
        }
    }

    @Override
    protected void onResume() {
        // settingReturned records whether this resume comes back from the settings screen before
        // the flag is cleared.
        super.onResume();

        mPausing = false;
        boolean settingReturned = mSettingOpened;
        mSettingOpened = false;
        // Resets per-visit capture state: no capture time, a new ImageCapture and no press in
        // progress.
        mJpegPictureCallbackTime = 0;
        mImageCapture = new ImageCapture();
        mCapturing = false;

        // Reopens and restarts the preview after a pause unless the first open failed; a failed
        // restart has already shown the error dialog, so the method returns.
        if (!mPreviewing && !mStartPreviewFail) {
            resetExposureCompensation();
            if (restartPreview() == false) {
                return;
            }
        }

        // Initialization is posted as a message instead of being run here, so it happens after the
        // current resume work on the main looper.
        if (mSurfaceHolder != null) {
            // If first time initialization is not finished, put it in the
            // message queue.
            if (!mFirstTimeInitialized) {
                mMainHandler.sendEmptyMessage(FIRST_TIME_INIT);
            } else {
                // 2回目以降のinitialize処理
                initializeSecondTime();
            }

        }

        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        // When returning from settings the saved volume is kept, because the current level may be
        // the maximum set by the previous resume and would overwrite the user's own value.
        if (!settingReturned) {
            mSystemAlermVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        }
        // A muted alarm stream is raised to its maximum so the focus and timer tones are heard.
        // For example, a saved level of 0 becomes the stream maximum now, and onPause sets it back
        // to 0.
        if (mSystemAlermVolume == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                    AudioManager.FLAG_VIBRATE);
        }

        // Starts the two-minute keep-screen-on window; onUserInteraction restarts it.
        keepScreenOnAwhile();
    }

    @Override
    public boolean onSearchRequested() {
        // Returns false so the search key does nothing on this screen.
        return false;
    }

    @Override
    protected void onPreviosKeyPush() {
        // Back cancels only when no snapshot is pending and no focus is running, so a capture in
        // flight is not abandoned halfway.
        super.onPreviosKeyPush();

        if (isCameraIdle()) {
            doCancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware keys are handled only after first-time init, and only on the first event of a
        // press (repeat count 0); these keys are consumed even before init.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    doFocus(true);
                    if (mShutterButton.isInTouchMode()) {
                        mShutterButton.requestFocusFromTouch();
                    } else {
                        mShutterButton.requestFocus();
                    }
                    mShutterButton.setPressed(true);
                }
                return true;
            case KeyEvent.KEYCODE_CAMERA:
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    // For one device model named in a string resource, autofocus is requested
                    // first; doSnap then sees FOCUSING and waits for the focus callback to take
                    // the picture.
                    if (mDataSystem.getModel().equals(getString(R.string.model_name_duraforce))) {
                        doFocus(true);
                    }
                    takePhoto();
                    // Clears the double-press guard right after the call; a pending capture is
                    // still limited by mStatus and mFocusState.
                    mCapturing = false;
                }
                return true;

            case KeyEvent.KEYCODE_FOCUS:
                if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
                    doFocus(true);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the focus key cancels autofocus unless a snapshot is waiting for it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
                if (mFirstTimeInitialized) {
                    doFocus(false);
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 設定画面から戻った時の処理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the settings screen reapplies preferences; a cancel leaves the
        // camera parameters as they were.
        if (requestCode == REQUEST_ID_CAMERA_SETTING && resultCode == RESULT_OK) {
            applyChangedPreference();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key restarts the two-minute keep-screen-on timer.
        keepScreenOnAwhile();
    }

    @Override
    public void onClick(View v) {
        // Each button id from the two layouts shares one case with its twin, so both layouts
        // behave the same.
        switch (v.getId()) {
            case R.id.btn_cancel2:
            case R.id.btn_cancel:
                doCancel();
                break;

            case R.id.btn_setting2:
            case R.id.btn_setting:
                Intent settingIntent = new Intent(this, CameraSettingActivity.class);
                // The preference list is handed to the settings screen through the base class's
                // setDeliveryData before it starts.
                setDeliveryData(CameraSettingActivity.class, "PreferenceList",
                        mCameraSettings.getPreferences(mParameters, mDirection, mOrientation));

                // mSettingOpened is set before launching, so the onPause that follows keeps the
                // camera open.
                txtbukkenNm.setVisibility(View.GONE);
                mSettingOpened = true;
                startActivityForResult(settingIntent, REQUEST_ID_CAMERA_SETTING);
                break;

            case R.id.btn_flashmode2:
            case R.id.btn_flashmode:
                // Cycles the flash mode. It finds the current index, moves to the next, and wraps
                // to 0 after the last; with three entries, 0→1→2→0, and an unmatched value (-1)
                // becomes 0. The new value is stored and applied.
                final ListPreference flashModePref = (ListPreference)mCameraPreferences
                        .get("camera_pref_flashmode");
                String flashmodeValue = mPreferences.getString("camera_pref_flashmode", "");
                int selectidx = -1;
                for (int idx = 0; idx < flashModePref.getEntryValues().length; idx++) {
                    if (flashmodeValue.equals(flashModePref.getEntryValues()[idx])) {
                        selectidx = idx;
                        break;
                    }
                }
                if (selectidx < flashModePref.getEntryValues().length - 1) {
                    // 次のモードへ
                    selectidx++;
                } else {
                    selectidx = 0;
                }
                mbtnFlashmode.setImageDrawable(mCameraSettings.mFlashmodeIcons.get(selectidx));
                // プリファレンス設定
                mPreferences.edit().putString("camera_pref_flashmode",
                        flashModePref.getEntryValues()[selectidx].toString()).commit();
                // パラメータに反映
                applyChangedPreference();
                break;

            case R.id.btn_selftimer2:
            case R.id.btn_selftimer:
                // Toggles the self-timer. When it is turned on, the icon for the stored delay
                // value is shown; if the value matches no entry, the icon is left unchanged.
                if (mUseSelftimer) {
                    // 未使用
                    mUseSelftimer = false;
                    mbtnSelfTimer
                            .setImageDrawable(mCameraSettings.mSelftimerIcons.get(mCameraSettings.mSelftimerIcons
                                    .size() - 1));
                } else {
                    // 使用
                    mUseSelftimer = true;
                    final ListPreference selfTimerPref = (ListPreference)mCameraPreferences
                            .get("camera_pref_selftimer");
                    String selfTimerValue = mPreferences.getString("camera_pref_selftimer", "");
                    for (int idx = 0; idx < selfTimerPref.getEntryValues().length; idx++) {
                        if (selfTimerValue.equals(selfTimerPref.getEntryValues()[idx])) {
                            mbtnSelfTimer.setImageDrawable(mCameraSettings.mSelftimerIcons.get(idx));
                            break;
                        }
                    }
                }
                break;

            case R.id.btn_lightswitch2:
            case R.id.btn_lightswitch:
                // The flashlight is flipped first, and the icon follows the new mIsLightOn value.
                switchLight();
                if (mIsLightOn) {
                    mbtnLightSwitch.setImageDrawable(getResources().getDrawable(
                            R.drawable.camera_icon_flash_on));
                } else {
                    mbtnLightSwitch.setImageDrawable(getResources().getDrawable(
                            R.drawable.camera_icon_flash_off));
                }
                break;
        }
    }

    /**
     * Toggles the torch through the system hardware service, separately from the camera's own
     * flash mode setting.
     */
    private void switchLight() {
        IHardwareService hardwareService = IHardwareService.Stub.asInterface(ServiceManager
                .getService("hardware"));
        mIsLightOn = !mIsLightOn;
        hardwareService.setFlashlightEnabled(mIsLightOn);
    }

    @Override
    protected void onDestroy() {
        // Leaves the torch off when the screen is destroyed while it is on.
        super.onDestroy();

        if (mIsLightOn) {
            switchLight();
        }
    }

    @Override
    public void onShutterButtonFocus(CameraShutterButton b, boolean pressed) {
        // Half-press events are ignored while paused; both shutter button ids start or cancel
        // focus the same way.
        if (mPausing) {
            return;
        }

        switch (b.getId()) {
            case R.id.shutter_button2:
                doFocus(pressed);
                break;
            case R.id.shutter_button:
                doFocus(pressed);
                break;
        }
    }

    @Override
    public void onShutterButtonClick(CameraShutterButton b) {
        // A shutter click while paused is ignored; otherwise it takes a photo and clears the
        // double-press guard right away.
        if (mPausing) {
            return;
        }

        switch (b.getId()) {
            case R.id.shutter_button2:
                takePhoto();
                mCapturing = false;
                break;
            case R.id.shutter_button:
                takePhoto();
                mCapturing = false;
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // do nothing, but empty inteface impl.

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A surface-less callback is ignored. The holder is stored even when the camera is not
        // ready, so a later startPreview can attach it.
        if (holder.getSurface() == null) {
            // Do nothing.
            return;
        }

        mSurfaceHolder = holder;

        if (mCameraDevice == null || mPausing || isFinishing()) {
            return;
        }

        // If the preview is already running and the surface is just being created, it is only
        // attached; in every other case the preview is restarted with the new surface.
        if (mPreviewing && holder.isCreating()) {
            // Set preview display if the surface is being created. Preview
            // was already started.
            setPreviewDisplay(holder);
        } else {
            restartPreview();
        }

        if (!mFirstTimeInitialized) {
            mMainHandler.sendEmptyMessage(FIRST_TIME_INIT);
        } else {
            // 2回目以降のinitialize処理
            initializeSecondTime();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview must stop before the surface goes away; the holder is cleared so onResume
        // skips the initialize steps until a new surface arrives.
        stopPreview();
        mSurfaceHolder = null;
    }

    private void checkStorage() {
        // Refreshes the count used by canTakePicture and shows a toast if storage is missing or
        // full.
        mPicturesRemaining = CameraUtil.calculatePicturesRemaining();
        updateStorageHint(mPicturesRemaining);
    }

    /**
     * 露出補正のプリファレンスを0に戻す
     */
    private void resetExposureCompensation() {
        // Writes only when the value is not already "0", to avoid a needless commit.
        String value = mPreferences.getString("camera_pref_exposure", "0");
        if (!"0".equals(value)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("camera_pref_exposure", "0");
            editor.commit();
        }
    }

    /**
     * -1 means no storage (with a separate message while media is being checked), -2 means access
     * failed, and 0 or less means no space. A positive count shows nothing.
     */
    private void updateStorageHint(int remaining) {
        String noStorageText = null;
        if (remaining == -1) {
            if (Environment.MEDIA_CHECKING.equals(Environment.getExternalStorageState())) {
                noStorageText = getString(R.string.camera_preparing_sd);
            } else {
                noStorageText = getString(R.string.camera_no_storage);
            }
        } else if (remaining == -2) {
            noStorageText = getString(R.string.camera_access_sd_fail);
        } else if (remaining < 1) {
            noStorageText = getString(R.string.camera_not_enough_space);
        }
        if (noStorageText != null) {
            Toast.makeText(this, noStorageText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * At the moment of capture the focus state is reset to FOCUS_NOT_STARTED, which clears the
     * focus rectangle.
     */
    private final class ShutterCallback

    implements Camera.ShutterCallback
    {
        @Override
        public void onShutter() {
            clearFocusState();
        }
    }

    /**
     * Passed to takePicture for the postview and raw stages; their data is not used.
     */
    private final class PostViewPictureCallback

    implements Camera.PictureCallback
    {
        @Override
        public void onPictureTaken(
                byte[] data,
                Camera camera) {
        }
    }

    private final class RawPictureCallback

    implements Camera.PictureCallback
    {
        @Override
        public void onPictureTaken(
                byte[] rawData,
                Camera camera) {
        }
    }

    /**
     * If a snapshot is waiting, the focus result is recorded and the capture starts whether or not
     * focus succeeded. If the focus key is half-pressed, a beep plays and the result is recorded.
     * In any other state only the indicator is refreshed.
     */
    private final class AutoFocusCallback

    implements Camera.AutoFocusCallback
    {
        @Override
        public void onAutoFocus(
                boolean focused,
                Camera camera) {
            if (mFocusState == SNAPSHOT_IN_PROGRESS) {
                // take the picture
                if (focused) {
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    mFocusState = FOCUS_FAIL;
                }
                mImageCapture.onSnap();
            } else if (mFocusState == FOCUSING) {
                // User is half-pressing the focus key. Play the focus tone.
                // Do not take the picture now.
                ToneGenerator tg = mFocusToneGenerator;
                if (tg != null) {
                    tg.startTone(ToneGenerator.TONE_PROP_BEEP2);
                }
                if (focused) {
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    mFocusState = FOCUS_FAIL;
                }
            }
            updateFocusIndicator();
        }
    }

    /**
     * JPEGデータ受信時の処理
     */
    private final class JpegPictureCallback

    implements Camera.PictureCallback
    {
        public JpegPictureCallback() {
        }

        /**
         * Ignored while paused. Otherwise the arrival time is stamped and the bytes go to
         * ImageCapture, which saves them and finishes the screen.
         */
        @Override
        public void onPictureTaken(
                byte[] jpegData,
                Camera camera) {
            if (mPausing) {
                return;
            }
            mJpegPictureCallbackTime = System.currentTimeMillis();
            mImageCapture.storeImage(jpegData, camera);
            if (mPicturesRemaining < 1) {
                updateStorageHint(mPicturesRemaining);
            }
        }
    }

    /**
     * Holds the last JPEG bytes between the picture callback and doFinish, which reads them
     * through getLastCaptureData.
     */
    private class ImageCapture {
        private byte[] mCaptureOnlyData;

        public void storeImage(
                byte[] data,
                Camera camera) {
            mCaptureOnlyData = data;

            doFinish();
        }

        /**
         * Initiate the capture of an image.
         */
        public void initiate() {
            if (mCameraDevice == null) {
                return;
            }
            capture();
        }

        /**
         * mStatus stays SNAPSHOT_IN_PROGRESS until startPreview sets IDLE again, so repeated snaps
         * before then start no second capture.
         */
        public void onSnap() {
            if (mPausing) {
                return;
            }

            if (mStatus != SNAPSHOT_IN_PROGRESS) {
                mStatus = SNAPSHOT_IN_PROGRESS;
                mImageCapture.initiate();
            }
        }

        /**
         * mParameters is pushed first, so zoom, flash and size changes reach the device.
         * takePicture stops the preview, hence mPreviewing becomes false.
         */
        private void capture() {
            mCaptureOnlyData = null;

            // capture
            mCameraDevice.setParameters(mParameters);

            mCameraDevice.takePicture(mShutterCallback, mRawPictureCallback,
                    mPostViewPictureCallback, new JpegPictureCallback());
            mPreviewing = false;
        }

        public byte[] getLastCaptureData() {
            return mCaptureOnlyData;
        }

        private void clearLastData() {
            mCaptureOnlyData = null;
        }
    }

    /**
     * Any media mount, unmount, check or scan-finished broadcast triggers a new storage count and
     * hint.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(
                Context context,
                Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_CHECKING)
                    || action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                checkStorage();
            }
        }
    };

    private void installIntentFilter() {
        // install an intent filter to receive SD card related events.
        try {
            // The "file" data scheme is needed because these media broadcasts carry file Uris;
            // without it the filter would not match them.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
            intentFilter.addDataScheme("file");
            registerReceiver(mReceiver, intentFilter);
            mDidRegister = true;
        } catch (Throwable ex) {
            if (mDidRegister) {
                unregisterReceiver(mReceiver);
                mDidRegister = false;
            }
        }
    }

    private void initializeToneGenerator() {
        // Initialize focus tone generator.
        try {
            // Old generators are released before new ones are made, so the repeated calls from
            // initializeSecondTime do not leak them. If creation fails, both fields are null and
            // the tone calls are skipped.
            if (mFocusToneGenerator != null) {
                mFocusToneGenerator.release();
            }
            if (mSelfTimerToneGenerator != null) {
                mSelfTimerToneGenerator.release();
            }
            mFocusToneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, FOCUS_BEEP_VOLUME);
            mSelfTimerToneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM,
                    SELFTIMER_BEEP_VOLUME);
        } catch (Throwable ex) {
            mFocusToneGenerator = null;
            mSelfTimerToneGenerator = null;
        }
    }

    private void initializeScreenBrightness() {
        try {
            // カメラ用の画面輝度を設定
            Window win = getWindow();
            // Brightness is applied through the window attributes, so it affects only this screen;
            // failures are ignored.
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.screenBrightness = DEFAULT_CAMERA_BRIGHTNESS;
            win.setAttributes(winParams);
        } catch (Throwable ex) {
            // 無視
        }
    }

    // 撮影
    private void takePhoto() {
        // シャッターを二回押さないように
        if (!mCapturing) {
            // The guard is set before any work, so a second press during this synchronous call is
            // ignored.
            mCapturing = true;

            // Reads the delay in seconds from the preference ("0" if unset); when the self-timer
            // is off, the delay is forced to 0.
            mSelfTimerGap = Integer.parseInt(mPreferences.getString("camera_pref_selftimer", "0"));

            if (!mUseSelftimer) {
                mSelfTimerGap = 0;
            }

            if (mSelfTimerGap == 0) {
                // セルフタイマーが起動されていない場合には即刻撮影
                doSnap();
            } else {
                // A non-zero delay starts the countdown 100 ms from now. For example, a delay of
                // 10 beeps at 4, 3, 2, 1 and 0 seconds left, and the picture is requested about
                // 10.1 s after the press.
                mTimerHandler.postDelayed(timerAlermTone, 100);
            }
        }
    }

    /**
     * Writes the captured JPEG to mParaSaveFilePath. The raw bytes go first to a temporary file,
     * the final file is written either unchanged or scaled and rotated, the EXIF is copied across,
     * and the screen finishes with the Uri. Any exception shows a fatal error instead.
     */
    private void doFinish() {
        if (mPausing) {
            return;
        }

        byte[] imageByteData = mImageCapture.getLastCaptureData();

        OutputStream out = null;
        try {
            // 保存ファイル名取得
            File workfile = new File(mParaSaveFilePath);
            // EXIF付きファイル名取得
            int idx = mParaSaveFilePath.lastIndexOf(".");

            // The temporary name is the save path up to its last '.', plus "_EXIF.jpg"; for
            // example, "/dir/img.jpg" becomes "/dir/img_EXIF.jpg".
            String exifFilePath = mParaSaveFilePath.substring(0, idx) + "_EXIF.jpg";
            File exifWorkfile = new File(exifFilePath);
            // ディレクトリ作成
            File parentFile = new File(workfile.getParent());
            // Missing parent directories are created so both files can be opened.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // 画像保存先
            Uri uriRtn = Uri.fromFile(workfile);
            // パラメータの取得
            Camera.Size cameraPicSize = mParameters.getPictureSize();

            // プリファレンス取得
            String prefPicSize = mPreferences.getString("camera_pref_picturesize", null);

            // プリファレンス情報から写真サイズを取り出す
            int index = prefPicSize.indexOf('x');
            // The saved size comes from the picture-size preference in "WIDTHxHEIGHT" form;
            // "1600x1200" gives width 1600 and height 1200.
            int width = Integer.parseInt(prefPicSize.substring(0, index));
            int height = Integer.parseInt(prefPicSize.substring(index + 1));

            // 回転角度の作成
            int degrees = 0;
            // The second layout gets a 180-degree turn on save; the normal layout gets none.
            if (!mDirection) {
                degrees = 0;
            } else {
                degrees = 180;
            }

            // EXIF付き写真ファイル保存
            FileOutputStream fosExif = null;
            // The unmodified camera bytes, with their EXIF, are written to the temporary file;
            // write errors here are only printed, and saving continues.
            try {
                // 一旦EXIF付き写真ファイルを保存
                fosExif = new FileOutputStream(exifWorkfile);
                fosExif.write(imageByteData);
                fosExif.flush();
                fosExif.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CameraUtil.closeSilently(fosExif);
            }

            // 特定機種の場合、Scale指定と回転を行う
            if (mDataSystem.getModel().equals(getString(R.string.model_name_digno_bx2))
                    || mDataSystem.getModel().equals(getString(R.string.model_name_digno_sx2))) {
                // For two device models named in string resources, the image is always decoded,
                // scaled to the preference size and then turned: 180 degrees for the normal
                // layout, a full 360 (no visible change) for the second layout.
                Matrix matrix = new Matrix();

                Float fwWidth = new Float(width);
                Float fwHeight = new Float(height);
                Float fwCameraWidth = new Float(cameraPicSize.width);
                Float fwCameraHeight = new Float(cameraPicSize.height);

                // Scale factors are the preference size over the camera size; for example,
                // 1600x1200 from a 3200x2400 capture gives 0.5 on both axes.
                matrix.setScale(fwWidth.floatValue() / fwCameraWidth.floatValue(), fwHeight
                        .floatValue() / fwCameraHeight.floatValue(),
                        (fwCameraWidth.floatValue() / (float)2),
                        (fwCameraHeight.floatValue() / (float)2));
                Bitmap newBitmap = BitmapFactory.decodeByteArray(imageByteData, 0,
                        imageByteData.length);
                newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, cameraPicSize.width,
                        cameraPicSize.height, matrix, false);
                if (degrees == 0) {
                    matrix.setRotate(180);
                } else {
                    matrix.setRotate(360);
                }
                newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(),
                        newBitmap.getHeight(), matrix, false);
                out = getContentResolver().openOutputStream(uriRtn);
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                out.close();
                newBitmap.recycle();

            } else {
                // When the sizes match and no turn is needed, the camera bytes are written
                // unchanged; write errors are rethrown to the outer catch and its error dialog.
                if (width == cameraPicSize.width && height == cameraPicSize.height
                        && degrees == 0) {
                    // 撮影サイズ、保存サイズ、回転角度が同じの場合
                    // バイト配列のまま保存

                    try {
                        // 写真ファイルを保存
                        out = new FileOutputStream(workfile);
                        out.write(imageByteData);
                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        throw e1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                } else if (width == cameraPicSize.width && height == cameraPicSize.height
                        && degrees != 0) {
                    // 撮影サイズ、保存サイズが同じで、回転角度があるの場合
                    // バイト配列→Bitmap→回転→Bitmapを保存

                    Matrix matrix = new Matrix();
                    // Same size but turned: the bytes are decoded, rotated with filtering and
                    // re-encoded as JPEG at quality 80.
                    matrix.setRotate(degrees);

                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteData, 0,
                            imageByteData.length);

                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    out = getContentResolver().openOutputStream(uriRtn);
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

                    out.close();
                    newBitmap.recycle();

                } else {
                    // 撮影サイズ、保存サイズが違う場合
                    // バイト配列→BitmapにScale指定
                    // （回転角度有る無しは関係無し）

                    // Matrixを作成する
                    Matrix matrix = new Matrix();

                    // Different sizes: the image is decoded, scaled by the preference-to-camera
                    // ratio, rotated when degrees is non-zero, and encoded at quality 100.
                    Float fwWidth = new Float(width);
                    Float fwHeight = new Float(height);
                    Float fwCameraWidth = new Float(cameraPicSize.width);
                    Float fwCameraHeight = new Float(cameraPicSize.height);

                    matrix.setScale(fwWidth.floatValue() / fwCameraWidth.floatValue(), fwHeight
                            .floatValue() / fwCameraHeight.floatValue(),
                            (fwCameraWidth.floatValue() / (float)2),
                            (fwCameraHeight.floatValue() / (float)2));

                    Bitmap newBitmap = BitmapFactory.decodeByteArray(imageByteData, 0,
                            imageByteData.length);
                    newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, cameraPicSize.width,
                            cameraPicSize.height, matrix, false);
                    // Scale指定された場合には、Bitmap⇒変換⇒Bitmap

                    Bitmap newBitmap2 = null;

                    if (degrees != 0) {
                        matrix.setRotate(degrees);
                        newBitmap2 = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(),
                                newBitmap.getHeight(), matrix, false);
                        // After rotation newBitmap points at the rotated copy, and both references
                        // are recycled below.
                        newBitmap = newBitmap2;
                    }

                    out = getContentResolver().openOutputStream(uriRtn);
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    out.close();
                    newBitmap.recycle();
                    if (newBitmap2 != null) {
                        newBitmap2.recycle();
                    }

                }
            }

            // EXIFコピー処理
            EmbedInfo.copyExif(exifFilePath, mParaSaveFilePath, width, height);

            // EXIF付きのファイルを消す
            if (exifWorkfile.exists()) {
                // The temporary file is removed once its EXIF has been copied into the final file
                // with the new width and height.
                exifWorkfile.delete();
            }

            // 正常終了
            Intent rtnIntent = new Intent();
            // The result carries the saved file's Uri and the JPEG arrival time in milliseconds.
            rtnIntent.setData(uriRtn);
            rtnIntent.putExtra(PARA_KEY_IMAGE_TAKEN_TIME, mJpegPictureCallbackTime);
            setResult(RESULT_OK, rtnIntent);

            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "doFinish",
                    "カメラ写真撮影処理 正常終了", null, "0", mDataInfo, mDataSystem);

            finish();
        } catch (Exception e) {
            e.printStackTrace();
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "doFinish",
                    "撮影エラー:" + e.getMessage(), null, "1", mDataInfo, mDataSystem);
            Resources ress = getResources();
            CameraUtil.showFatalErrorAndFinish(this, ress.getString(R.string.camera_error_title),
                    ress.getString(R.string.camera_cannot_take_picture));
        } finally {
            // The output stream is closed and the transition logged whether saving succeeded or
            // failed.
            CameraUtil.closeSilently(out);
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "doFinish",
                    "画面遷移:" + mCallingActivityNm, null, "0", mDataInfo, mDataSystem);
        }
    }

    /**
     * Dispatches the message codes on the main thread: deferred first init, preview restart, the
     * end of keep-screen-on, deferred parameter updates and the self-timer shot.
     */
    private final class MainHandler
    extends Handler
    {
        @Override
        public void handleMessage(
                Message msg) {
            switch (msg.what) {
                case FIRST_TIME_INIT: {
                    initializeFirstTime();
                    break;
                }

                case RESTART_PREVIEW: {
                    restartPreview();
                    // A restarted preview clears the earlier capture time.
                    mJpegPictureCallbackTime = 0;
                    break;
                }

                case CLEAR_SCREEN_DELAY: {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }

                case SET_CAMERA_PARAMETERS_WHEN_IDLE: {
                    // Passes 0, so only the bits already collected in mUpdateSet are applied.
                    setCameraParametersWhenIdle(0);
                    break;
                }
                case TAKE_PICTURE: {
                    // Focus is requested first, so in an autofocus mode doSnap finds FOCUSING and
                    // waits for the focus callback to take the picture.
                    doFocus(true);
                    doSnap();
                    break;
                }
            }
        }
    }

    /**
     * Logs the cancel and returns RESULT_CANCELED with an empty intent, so the caller gets no
     * image.
     */
    private void doCancel() {
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "doCancel",
                "撮影キャンセル", null, "0", mDataInfo, mDataSystem);
        LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()), "doCancel",
                "画面遷移:" + mCallingActivityNm, null, "0", mDataInfo, mDataSystem);
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private boolean canTakePicture() {
        // A picture may be started only when idle (no snapshot, no focus running), with a live
        // preview and at least one picture of space left.
        return isCameraIdle() && mPreviewing && (mPicturesRemaining > 0);
    }

    /**
     * Autofocus starts only when canTakePicture allows it; the result arrives later in
     * AutoFocusCallback.
     */
    private void autoFocus() {
        if (canTakePicture()) {
            mFocusState = FOCUSING;
            updateFocusIndicator();
            mCameraDevice.autoFocus(mAutoFocusCallback);
        }
    }

    /**
     * The device focus is cancelled only while focus is active and no snapshot is running. The
     * focus state is kept when a snapshot is waiting, so the focus callback still takes the
     * picture after the key is released.
     */
    private void cancelAutoFocus() {
        // User releases half-pressed focus key.
        if (mStatus != SNAPSHOT_IN_PROGRESS
                && (mFocusState == FOCUSING || mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL)) {
            mCameraDevice.cancelAutoFocus();
        }
        if (mFocusState != SNAPSHOT_IN_PROGRESS) {
            clearFocusState();
        }
    }

    private void clearFocusState() {
        mFocusState = FOCUS_NOT_STARTED;
        updateFocusIndicator();
    }

    /**
     * Maps the focus state to the rectangle display; before first-time init the rectangle is null
     * and nothing is drawn.
     */
    private void updateFocusIndicator() {
        if (mFocusRectangle != null) {
            if (mFocusState == FOCUSING || mFocusState == SNAPSHOT_IN_PROGRESS) {
                mFocusRectangle.showStart();
            } else if (mFocusState == FOCUS_SUCCESS) {
                mFocusRectangle.showSuccess();
            } else if (mFocusState == FOCUS_FAIL) {
                mFocusRectangle.showFail();
            } else {
                mFocusRectangle.clear();
            }
        }
    }

    /**
     * Captures at once when focus is not needed or has finished. If focus is running, it marks the
     * snapshot as pending for AutoFocusCallback. With FOCUS_NOT_STARTED in an autofocus mode,
     * neither branch runs and no picture is taken.
     */
    private void doSnap() {
        // If the user has half-pressed the shutter and focus is completed, we
        // can take the photo right away. If the focus mode is infinity, we can
        // also take the photo.
        if (mFocusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                || mFocusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
                || (mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL)) {
            mImageCapture.onSnap();
            mCapturing = false;
        } else if (mFocusState == FOCUSING) {
            // Half pressing the shutter (i.e. the focus button event) will
            // already have requested AF for us, so just request capture on
            // focus here.
            mFocusState = SNAPSHOT_IN_PROGRESS;
        }

    }

    /**
     * In infinity and fixed modes there is nothing to focus, so both press and release are
     * ignored.
     */
    private void doFocus(boolean pressed) {
        // Do the focus if the mode is not infinity.
        if (!mFocusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                && !mFocusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)) {
            if (pressed) { // Focus key down.
                autoFocus();
            } else { // Focus key up.
                cancelAutoFocus();
            }
        }

    }

    private void closeCamera() {
        if (mCameraDevice != null) {
            // The camera is released through the CameraHolder singleton and the preview flag is
            // cleared, since a released camera has no preview.
            CameraHolder.instance().release();
            mCameraDevice = null;
            mPreviewing = false;
        }
    }

    /**
     * Opens the camera only once per open/close cycle; an open failure is logged and rethrown to
     * startPreview's caller.
     */
    private void ensureCameraDevice() throws Exception {
        if (mCameraDevice == null) {
            try {
                mCameraDevice = CameraHolder.instance().open();
            } catch (Exception e) {
                LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                        "ensureCameraDevice", "CameraHolder.instance().open() 失敗:" + e.getMessage(),
                        null, "1", mDataInfo, mDataSystem);
                throw e;
            }
        }
    }

    /**
     * Shows the camera-connection error through CameraUtil, which also ends the screen.
     */
    private void showCameraErrorAndFinish() {
        Resources ress = getResources();
        CameraUtil.showFatalErrorAndFinish(this, ress.getString(R.string.camera_error_title),
                ress.getString(R.string.camera_cannot_connect_camera));
    }

    /**
     * Returns false after showing the error dialog, so onResume can stop its remaining steps.
     */
    private boolean restartPreview() {
        boolean success = true;
        try {
            startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            showCameraErrorAndFinish();
            success = false;
        }
        return success;
    }

    /**
     * Any failure to attach the surface closes the camera and is rethrown unchecked, so
     * startPreview's callers see it as an Exception.
     */
    private void setPreviewDisplay(
            SurfaceHolder holder) {
        try {
            mCameraDevice.setPreviewDisplay(holder);
        } catch (Throwable ex) {
            closeCamera();
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }

    /**
     * Runs on the onCreate worker thread and later on the main thread. The order is: open, stop an
     * old preview, attach the surface, apply all parameter groups, start. A start failure closes
     * the camera and is rethrown. Afterwards the overlay and the label are set up.
     */
    private void startPreview() throws Exception {
        if (mPausing || isFinishing()) {
            return;
        }

        // カメラオープン
        ensureCameraDevice();

        if (mPreviewing) {
            stopPreview();
        }

        setPreviewDisplay(mSurfaceHolder);
        setCameraParameters(UPDATE_PARAM_ALL);

        try {
            mCameraDevice.startPreview();
        } catch (Throwable ex) {
            ex.printStackTrace();
            LogAccess.outputLogThread(LogAccess.convertClassNm(getClass().getName()),
                    "startPreview", "プレビュー表示開始 エラー:" + ex.getMessage(), null, "1",
                    mDataInfo, mDataSystem);
            closeCamera();
            throw new RuntimeException("startPreview failed", ex);
        }

        // プリファレンス取得
        String prefPicSize = mPreferences.getString("camera_pref_picturesize", null);
        // プリファレンス情報から写真サイズを取り出す
        int index = prefPicSize.indexOf('x');
        // The picture-size preference is parsed here as in doFinish; the overlay is sized from
        // this width and height.
        int width = Integer.parseInt(prefPicSize.substring(0, index));
        int height = Integer.parseInt(prefPicSize.substring(index + 1));

        // 黒板の枠設定
        mBlackBoardRectangle = (BlackBoardRectangle)findViewById(R.id.blackboard_rectangle);
        // Only the flag value "1" shows the overlay; any other value hides it.
        if (mBlackBoardDisp.equals("1")) {
            mBlackBoardRectangle.setVisibility(View.VISIBLE);
            mBlackBoardRectangle.setDrawBBframe(width, height, mDirection, mOrientation,
                    mBlackBoardPosition, mBlackBoardSize, mBlackBoardImg, mBlackBoardVer,
                    mCalsModeFlg, mPreEditModeFlg);
        } else {
            mBlackBoardRectangle.setVisibility(View.GONE);
        }

        // One of four label views is chosen by direction and orientation; the settings button
        // hides it and the next startPreview shows it again.
        if (!mDirection) {
            if (!mOrientation) {
                txtbukkenNm = (TextView)findViewById(R.id.cameraBukkenNm1);
            } else {
                txtbukkenNm = (TextView)findViewById(R.id.cameraBukkenNm1Rotation);
            }
        } else {
            if (!mOrientation) {
                txtbukkenNm = (TextView)findViewById(R.id.cameraBukkenNm2);
            } else {
                txtbukkenNm = (TextView)findViewById(R.id.cameraBukkenNm2Rotation);
            }
        }
        txtbukkenNm.setVisibility(View.VISIBLE);
        txtbukkenNm.setText(mBukkenNm);

        mPreviewing = true;
        // IDLE lets onSnap start the next capture once a new preview runs.
        mStatus = IDLE;

    }

    private void stopPreview() {
        if (mCameraDevice != null && mPreviewing) {
            mCameraDevice.stopPreview();
        }
        // The preview flag and focus state are cleared even when the camera is already gone.
        mPreviewing = false;
        // If auto focus was in progress, it would have been canceled.
        clearFocusState();
    }

    /**
     * Returns null for a null list. Otherwise, among sizes within 0.05 of targetRatio, it picks
     * the height closest to the display's short side; if none fit, it takes the closest height of
     * any ratio. Ties keep the earlier entry.
     */
    private Camera.Size getOptimalPreviewSize(
            List<Camera.Size> sizes,
            double targetRatio) {
        // Use a very small tolerance because we want an exact match.
        final double ASPECT_TOLERANCE = 0.05;
        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // 画面の短辺を目標の高さとする
        Display display = getWindowManager().getDefaultDisplay();
        // For example, a 1280x720 display gives a target of 720; with a 4:3 target, 960x720 is
        // chosen over 640x480 (diff 240), and 1280x720 is skipped by ratio.
        int targetHeight = Math.min(display.getHeight(), display.getWidth());
        // Falls back to the window manager's display height when the short side reads 0 or less.
        if (targetHeight <= 0) {
            WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            targetHeight = windowManager.getDefaultDisplay().getHeight();
        }

        // まずは所望のアスペクト比に合ったものを選ぶ
        for (Camera.Size size : sizes) {
            // A ratio of 4/3 ≈ 1.333 passes for sizes between about 1.283 and 1.383.
            double ratio = (double)size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // 次善の策：所望の高さに一番近いもの
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    private static boolean isSupported(String value, List<String> supported) {
        // Returns false for a null list, which the Camera API gives when a feature is not
        // supported.
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    private void updateCameraParametersInitialize() {
        // Reset preview frame rate to the maximum because it may be lowered by
        // video camera application.
        List<Integer> frameRates = mParameters.getSupportedPreviewFrameRates();
        // Picks the highest supported preview frame rate; with no list the rate is left as it is.
        if (frameRates != null) {
            Integer max = Collections.max(frameRates);
            mParameters.setPreviewFrameRate(max);
        }
    }

    /**
     * Applies the preference group. Scene mode is set only when the device reports one, and is
     * pushed and re-read so later settings start from the device's values. Picture size, a 4:3
     * preview size, JPEG quality, flash, focus mode and the orientation flag follow.
     */
    private void updateCameraParametersPreference() {
        // hardcoded.
        if (isSupported(Camera.Parameters.SCENE_MODE_AUTO, mParameters.getSupportedSceneModes())) {
            mSceneMode = Camera.Parameters.SCENE_MODE_AUTO;
        } else {
            mSceneMode = "off";
        }

        if (!mSceneMode.equals(mParameters.getSceneMode())) {
            if (mParameters.getSceneMode() != null) {
                mParameters.setSceneMode(mSceneMode);
                mCameraDevice.setParameters(mParameters);
                mParameters = mCameraDevice.getParameters();
            }
        }

        // Set picture size.
        // プリファレンス取得
        String prefPicSize = mPreferences.getString("camera_pref_picturesize", null);
        // CameraSettings turns the stored picture-size string into a supported size on
        // mParameters.
        mCameraSettings.ensureCameraPictureSize(this, mParameters, prefPicSize);

        List<Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
        // 0.05の許容差で4:3のものを選ぶ
        Camera.Size optimalSize = getOptimalPreviewSize(sizes, (double)4 / 3);
        // The preview size is changed only when it differs, and it is pushed and re-read at once.
        if (optimalSize != null) {
            Camera.Size original = mParameters.getPreviewSize();
            if (!original.equals(optimalSize)) {
                mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
                mCameraDevice.setParameters(mParameters);
                mParameters = mCameraDevice.getParameters();
            }
        }

        // Set the JPEG quality.
        String jpegQuality = mPreferences.getString("camera_pref_jpegquality",
                getString(R.string.camera_pref_jpegquality_default));
        // The stored quality name is mapped to a JPEG quality number by
        // JpegEncodingQualityMappings.
        mParameters.setJpegQuality(JpegEncodingQualityMappings.getQualityNumber(jpegQuality));

        // フラッシュオンオフ
        // Set flash mode.
        String flashMode = mPreferences.getString("camera_pref_flashmode",
                getString(R.string.camera_pref_flashmode_default));
        List<String> supportedFlash = mParameters.getSupportedFlashModes();
        // An unsupported or stored-but-unknown flash value leaves the camera's current flash mode
        // unchanged.
        if (isSupported(flashMode, supportedFlash)) {
            mParameters.setFlashMode(flashMode);
        } else {
            if (mParameters.getFlashMode() == null) {
                getString(R.string.camera_pref_flashmode_no_flash);
            }
        }

        // Set focus mode.
        mFocusMode = mPreferences.getString("camera_pref_focusmode",
                getString(R.string.camera_pref_focusmode_default));

        // An unsupported focus preference falls back to the camera's current mode, and to auto
        // when the camera reports none, so mFocusMode is never left null here.
        if (isSupported(mFocusMode, mParameters.getSupportedFocusModes())) {
            mParameters.setFocusMode(mFocusMode);
        } else {
            mFocusMode = mParameters.getFocusMode();
            if (mFocusMode == null) {
                mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            }
        }

        // 縦横設定
        String orientationValue = mPreferences.getString("camera_pref_orientation",
                getString(R.string.camera_pref_orientation_default));

        // The orientation preference starts as the CAMERA_ORIENTATION extra (onCreate) and is
        // changed by the settings screen: "0" gives false, and any other value gives true.
        if (orientationValue.equals("0")) {
            mOrientation = false;
        } else {
            mOrientation = true;
        }
    }

    // PreferenceとPicture Sizeを元にパラメータを設定
    private void setCameraParameters(
            int updateSet) {
        // Starts from the device's current values, applies the chosen groups and pushes them back
        // once.
        mParameters = mCameraDevice.getParameters();

        if ((updateSet & UPDATE_PARAM_INITIALIZE) != 0) {
            updateCameraParametersInitialize();
        }

        if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
            updateCameraParametersPreference();
        }

        mCameraDevice.setParameters(mParameters);
    }

    // If the Camera is idle, update the parameters immediately, otherwise
    // accumulate them in mUpdateSet and update later.
    private void setCameraParametersWhenIdle(
            int additionalUpdateSet) {
        // Bits are ORed into the pending set. A closed camera drops them, since startPreview
        // applies every group on open. When idle they are applied now; otherwise one retry message
        // runs after 1000 ms and repeats while the camera stays busy.
        mUpdateSet |= additionalUpdateSet;
        if (mCameraDevice == null) {
            // We will update all the parameters when we open the device, so
            // we don't need to do
            // anything now.
            mUpdateSet = 0;
            return;
        } else if (isCameraIdle()) {
            setCameraParameters(mUpdateSet);
            mUpdateSet = 0;
        } else {
            if (!mMainHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mMainHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    // 撮影中でもフォーカス中でもなければアイドル
    private boolean isCameraIdle() {
        // Idle means no snapshot running and the focus state back at FOCUS_NOT_STARTED.
        return (mStatus == IDLE) && (mFocusState == FOCUS_NOT_STARTED);
    }

    // プリファレンス更新時にパラメータへ反映
    private void applyChangedPreference() {
        // Nothing is applied while paused; startPreview on resume reapplies all groups anyway.
        if (!mPausing) {
            setCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
        }
    }

    private void keepScreenOnAwhile() {
        // The pending screen-off message is replaced, so the two minutes count from the latest
        // call.
        mMainHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMainHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
    }

    private Runnable timerAlermTone = new Runnable() {
        public void run() {
            // Removes its own pending posts first, so only one countdown chain runs at a time.
            mTimerHandler.removeCallbacks(timerAlermTone);
            if (mSelfTimerGap > 0) {
                mSelfTimerGap--;

                // Beeps only in the last five steps; for a 10-second delay, the runs that leave 4,
                // 3, 2, 1 and 0 seconds sound a tone.
                if (mSelfTimerGap < 5) {
                    ToneGenerator tg = mSelfTimerToneGenerator;
                    if (tg != null) {
                        tg.startTone(ToneGenerator.TONE_PROP_BEEP);
                    }
                }

                mTimerHandler.postDelayed(timerAlermTone, 1000);
            } else {
                // When the count reaches 0, the shot goes to MainHandler, which focuses and snaps.
                mMainHandler.sendEmptyMessageDelayed(TAKE_PICTURE, 0);
            }

        }
    };
}
