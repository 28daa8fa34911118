/*
 * Handles the server calls for app updates and reports, and passes a downloaded APK to the system
 * installer. Each server call builds a HashMap of request parameters whose "mode" entry selects
 * the operation, then sends it through an InternetAccess built from a DataSystem. The APK getters
 * are layered: an outer overload builds the InternetAccess and stops on its failure, a middle one
 * reads the target package's installed version from the PackageManager, and getDownloadApk sends
 * the package name and version. Activity and IntentService overloads repeat the same steps,
 * differing only in which component supplies the PackageManager or starts the installer. The
 * version and report calls rethrow errors, while the APK getters print them and return null.
 */
package jp.co.dradelor.gweb.apps.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * All members are static and the class keeps no state, so each call builds its own InternetAccess
 * unless one is passed in.
 */
public class UpdateCommon {

    public static final String UPDATE_APK_FILENAME = "GWebPicture.apk";
    public static final String UPDATE_WORK_FOLDER = "Update";

    // AP更新の有無
    public static final String CHECK_RESULT_HAVE_NO_UPDATE0 = "0";
    /**
     * checkIfExistUpdate passes the server's "1" and "2" through unchanged and turns every other
     * reply into "0", so these three constants cover every value it returns.
     */
    public static final String CHECK_RESULT_HAVE_UPDATE1 = "1";
    public static final String CHECK_RESULT_HAVE_UPDATE2 = "2";

    /**
     * インストール開始
     *
     * @param pActivity
     * @param pApkPath
     * @throws Exception
     */
    public static void startInstallation(Activity pActivity, String pApkPath) throws Exception {

        // インストール開始
        Intent intentInstall = new Intent();
        // ACTION_VIEW on a file URI typed as an Android package archive is what opens the system
        // package installer for that file.
        intentInstall.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a context that is not already inside a task, which
        // the IntentService overload below relies on.
        intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null path means no APK was obtained; the intent is then dropped and the method returns
        // without launching anything.
        if (pApkPath != null) {

            intentInstall.setDataAndType(
                    Uri.fromFile(new File(pApkPath)),
                    "application/vnd.android.package-archive");
            pActivity.startActivity(intentInstall);
        }
    }

    /**
     * インストール開始
     *
     * @param pService
     * @param pApkPath
     * @throws Exception
     */
    public static void startInstallation(IntentService pService,
            String pApkPath) throws Exception {

        // インストール開始
        Intent intentInstall = new Intent();
        intentInstall.setAction(Intent.ACTION_VIEW);
        // A Service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same null guard as the Activity overload: nothing is launched without a path.
        if (pApkPath != null) {
            intentInstall.setDataAndType(
                    Uri.fromFile(new File(pApkPath)),
                    "application/vnd.android.package-archive");
            pService.startActivity(intentInstall);
        }
    }

    /**
     * 更新が有るかないか判定
     *
     * @param pDataSystem
     * @param pPkgName
     * @param pApkFileHash
     * @return
     */
    public static String checkIfExistUpdate(DataSystem pDataSystem,
            String pPkgName, String pApkFileHash) throws Exception {

        InternetAccess internetAccess = null;
        // Starts at the no-update code so that any reply other than the two update codes ends as
        // "0".
        String return_data = "0";

        try {
            // Built with DataSystem alone, unlike the report and APK calls further down, which
            // also pass true.
            internetAccess = new InternetAccess(pDataSystem);

            // パラメータ
            HashMap<String, String> paraMap = new HashMap<String, String>();
            // The request carries the package name, the assembly version from DataSystem and the
            // caller's APK hash; the mode value selects this version check.
            paraMap.put("mode", "dpgvercheck");
            paraMap.put("pkg", pPkgName);
            paraMap.put("pver", pDataSystem.getAssemblyVersion());
            paraMap.put("phash", pApkFileHash);

            // ダウンロード
            return_data = internetAccess.downloadData(null, paraMap);

            // The constant is on the left of equals, so a null reply does not throw; null, "", "0"
            // and any other text all fall to the else branch. For example, a reply of "2" is
            // returned as is and a reply of "3" comes back as "0".
            if ("1".equals(return_data)) {
                return return_data;
            } else if ("2".equals(return_data)) {
                return return_data;
            } else {
                return_data = "0";
            }

        } catch (Exception e) {
            // Errors are rethrown unchanged, so a network failure reaches the caller instead of
            // reading as "no update".
            throw e;
        }
        return return_data;
    }

    /**
     * 報告書作成オーダー指示
     *
     * @param pDataSystem
     * @param pUniqueId
     * @param pUserId
     * @param pTantoId
     * @param pUniqueId_J
     * @return
     */
    public static String makeReportIndicate(DataSystem pDataSystem,
            String pUniqueId, String pUserId, String pTantoId,
            String pUniqueId_J) throws Exception {

        InternetAccess internetAccess = null;
        String return_data = "";

        try {
            // Built with DataSystem alone, and sent below with orderServer rather than
            // downloadData.
            internetAccess = new InternetAccess(pDataSystem);

            // パラメータ
            HashMap<String, String> paraMap = new HashMap<String, String>();
            // The ids are placed in the map exactly as given; a null id goes in as a null value,
            // which HashMap accepts.
            paraMap.put("mode", "omakereport");
            paraMap.put("unid", pUniqueId);
            paraMap.put("uid", pUserId);
            paraMap.put("tid", pTantoId);
            paraMap.put("junid", pUniqueId_J);

            // 発送
            return_data = internetAccess.orderServer(paraMap);

            // 返信が「0」またはブランクの場合は処理なし
            if (return_data.equals("0") || return_data.equals("")) {
                // A reply of "0" and a blank reply both end as an empty string, so callers check
                // for "" rather than "0"; any other reply is returned unchanged.
                return_data = "";
            } else {
                // 保存
                return return_data;
            }

        } catch (Exception e) {
            // Rethrown, so the caller sees the failure instead of the empty-string "nothing to do"
            // result.
            throw e;
        }
        return return_data;
    }

    /**
     * 報告書閲覧指示
     *
     * @param pDataSystem
     * @param pUniqueId
     * @param pUserId
     * @param pUniqueId_J
     * @param pReportNo
     * @return
     */
    public static String dispReportIndicate(DataSystem pDataSystem,
            String pUniqueId, String pUserId, String pUniqueId_J,
            String pReportNo) throws Exception {

        InternetAccess internetAccess = null;
        String return_data = "";

        try {
            // Uses the two-argument constructor with true and fetches with downloadData2; its
            // result is returned with no filtering, so "0" or "" reach the caller unchanged.
            internetAccess = new InternetAccess(pDataSystem, true);

            // パラメータ
            HashMap<String, String> paraMap = new HashMap<String, String>();
            paraMap.put("mode", "dreport");
            paraMap.put("unid", pUniqueId);
            paraMap.put("uid", pUserId);
            paraMap.put("repono", pReportNo);
            paraMap.put("junid", pUniqueId_J);

            // ダウンロード
            return_data = internetAccess.downloadData2("", paraMap);

        } catch (Exception e) {
            // Errors propagate to the caller, as in the other two report and version calls.
            throw e;
        }
        return return_data;
    }

    /**
     * アプリケーションバージョン取得
     *
     * @param pActivity
     * @param pDataSystem
     * @return
     */
    public static String getLastestApk(Activity pActivity,
            DataSystem pDataSystem) {

        InternetAccess internetAccess = null;

        try {
            try {
                // If building InternetAccess throws, null is returned at once. The outer catch
                // covers anything else the delegated overload throws, although that overload
                // already catches its own errors.
                internetAccess = new InternetAccess(pDataSystem, true);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // The chain ends in getDownloadApk, so the result is whatever downloadData returns for
            // mode "dprogram", or null on any failure along the way.
            return getLastestApk(pActivity, internetAccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * アプリケーションバージョン取得
     *
     * @param pService
     * @param pDataSystem
     * @return
     */
    public static String getLastestApk(IntentService pService,
            DataSystem pDataSystem) {

        InternetAccess internetAccess = null;

        try {
            try {
                // Same construction and early null return as the Activity overload.
                internetAccess = new InternetAccess(pDataSystem, true);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return getLastestApk(pService, internetAccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * アプリケーションバージョン取得
     *
     * @param pActivity
     * @param pInternetAccess
     * @return
     */
    public static String getLastestApk(Activity pActivity,
            InternetAccess pInternetAccess) {

        String outfile = null;
        try {

            // The app's own installed versionName is sent with the request. If getPackageInfo
            // throws, no download is attempted and null is returned.
            PackageInfo packageInfo;
            // バージョン情報の取得
            packageInfo = pActivity.getPackageManager().getPackageInfo(
                    pActivity.getPackageName(), PackageManager.GET_META_DATA);
            // アプリケーションバージョン取得ダウンロード
            outfile = getDownloadApk(pActivity.getPackageName(),
                    packageInfo.versionName, pInternetAccess);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outfile;
    }

    /**
     * アプリケーションバージョン取得
     *
     * @param pService
     * @param pInternetAccess
     * @return
     */
    public static String getLastestApk(IntentService pService,
            InternetAccess pInternetAccess) {

        String outfile = null;
        try {

            // Same lookup as the Activity overload, using the service's PackageManager and package
            // name.
            PackageInfo packageInfo;
            // バージョン情報の取得
            packageInfo = pService.getPackageManager().getPackageInfo(
                    pService.getPackageName(), PackageManager.GET_META_DATA);
            // アプリケーションバージョン取得ダウンロード
            outfile = getDownloadApk(pService.getPackageName(),
                    packageInfo.versionName, pInternetAccess);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outfile;
    }

    /**
     * アプリケーションバージョン取得
     *
     * @param pPackageName
     * @param pVersionName
     * @param pInternetAccess
     * @return
     */
    public static String getDownloadApk(String pPackageName,
            String pVersionName, InternetAccess pInternetAccess) {

        String outfile = null;
        try {

            // パラメータ
            HashMap<String, String> paraMap = new HashMap<String, String>();
            // "dprogram" is the mode shared by every APK getter here. Only the package name and
            // version change, whether for the app itself, the map package, the FLASHAIR package or
            // the three packages chosen by getCrosscApk.
            paraMap.put("mode", "dprogram");
            paraMap.put("pkg", pPackageName);
            paraMap.put("pver", pVersionName);

            // ダウンロード
            outfile = pInternetAccess.downloadData("", paraMap);
        } catch (Exception e) {
            // Any failure is printed and null is returned instead of throwing, which the wrapper
            // overloads pass straight through.
            e.printStackTrace();
        }

        return outfile;
    }

    /**
     * 地図アプリApk取得
     *
     * @param pActivity
     * @param pDataSystem
     * @return
     */
    public static String getMapApk(Activity pActivity, DataSystem pDataSystem) {

        InternetAccess internetAccess = null;
        try {
            String mapPackgeName;
            try {
                // The map package name is read before the connection is built; if either step
                // throws, null is returned.
                mapPackgeName = pDataSystem.getMAP_PACKGE();
                internetAccess = new InternetAccess(pDataSystem, true);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return getMapApk(pActivity, mapPackgeName, internetAccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 地図アプリApk取得
     *
     * @param pActivity
     * @param pMapPackgeName
     * @param pInternetAccess
     * @return
     */
    public static String getMapApk(Activity pActivity, String pMapPackgeName,
            InternetAccess pInternetAccess) {

        String outfile = null;
        try {

            // 地図アプリインストール判定
            boolean isMapApk = isApkInstalled(pActivity, pMapPackgeName);
            // Only a map package already on the device is downloaded. When it is missing, the
            // method returns null without contacting the server, since there is no installed
            // version to send.
            if (isMapApk) {
                PackageInfo packageInfo;
                // バージョン情報の取得
                packageInfo = pActivity.getPackageManager()
                        .getPackageInfo(pMapPackgeName,
                                PackageManager.GET_META_DATA);
                // 地図アプリApkダウンロード
                outfile = getDownloadApk(pMapPackgeName,
                        packageInfo.versionName, pInternetAccess);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outfile;
    }

    /**
     * 地図アプリApk取得
     *
     * @param pService
     * @param pDataSystem
     * @return
     */
    public static String getMapApk(IntentService pService,
            DataSystem pDataSystem) {

        InternetAccess internetAccess = null;
        try {
            String mapPackgeName;
            try {
                // Same order as the Activity overload: read the package name, then build the
                // connection, and return null if either fails.
                mapPackgeName = pDataSystem.getMAP_PACKGE();
                internetAccess = new InternetAccess(pDataSystem, true);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return getMapApk(pService, mapPackgeName, internetAccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 地図アプリApk取得
     *
     * @param pService
     * @param pMapPackgeName
     * @param pInternetAccess
     * @return
     */
    public static String getMapApk(IntentService pService,
            String pMapPackgeName, InternetAccess pInternetAccess) {

        String outfile = null;
        try {

            // 地図アプリインストール判定
            boolean isMapApk = isApkInstalled(pService, pMapPackgeName);
            // Same installed-only rule as the Activity overload: a missing package yields null
            // with no request made.
            if (isMapApk) {
                PackageInfo packageInfo;
                // バージョン情報の取得
                packageInfo = pService.getPackageManager().getPackageInfo(
                        pMapPackgeName, PackageManager.GET_META_DATA);
                // 地図アプリApkダウンロード
                outfile = getDownloadApk(pMapPackgeName,
                        packageInfo.versionName, pInternetAccess);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outfile;
    }
    
    
    
    /**
     * flashAirApApk取得
     *
     * @param pActivity
     * @param pDataSystem
     * @return
     */
    public static String getFlashAirApk(Activity pActivity, DataSystem pDataSystem) {

        InternetAccess internetAccess = null;
        try {
            try {
                // Construction failure returns null; otherwise the work goes to the three-argument
                // overload.
                internetAccess = new InternetAccess(pDataSystem, true);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return getFlashAirApk(pActivity, pDataSystem, internetAccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 検査アプリApk取得
     *
     * @param pActivity
     * @param pDataSystem
     * @return
     */
    public static String getCrosscApk(Activity pActivity, DataSystem pDataSystem, int pKbn) {

        InternetAccess internetAccess = null;
        try {
            try {
                // pKbn is passed through unchanged and decides which package is requested.
                internetAccess = new InternetAccess(pDataSystem, true);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return getCrosscApk(pActivity, pDataSystem, internetAccess, pKbn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * flashAirApApk取得
     *
     * @param pActivity
     * @param pDataSystem
     * @param pInternetAccess
     * @return
     */
    public static String getFlashAirApk(Activity pActivity, DataSystem pDataSystem,
            InternetAccess pInternetAccess) {

        String outfile = null;

        PackageInfo packageInfo;
        
        // When the package is not installed, getPackageInfo throws and the empty catch keeps this
        // "0". The download still runs with version "0", so unlike getMapApk a missing package is
        // fetched rather than skipped.
        String vername = "0";
        // バージョン情報の取得
        try {
            packageInfo = pActivity.getPackageManager().getPackageInfo(
                    pDataSystem.getFLASHAIR_PACKGE(), PackageManager.GET_META_DATA);
            vername = packageInfo.versionName;
        } catch (Exception e) {
        }

        try {
            // flashAirApApkダウンロード
            outfile = getDownloadApk(pDataSystem.getFLASHAIR_PACKGE(),
                    vername, pInternetAccess);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outfile;
    }
    
    
    /**
     * 検査アプリApk取得
     *
     * @param pActivity
     * @param pDataSystem
     * @param pInternetAccess
     * @param pKbn
     * @return
     */
    public static String getCrosscApk(Activity pActivity, DataSystem pDataSystem,
            InternetAccess pInternetAccess, int pKbn) {

        PackageInfo packageInfo = null;

        // Same "0" default as getFlashAirApk, kept whenever the version lookup fails.
        String vername = "0";
        // バージョン情報の取得
        try {
            // pKbn 1, 2 and 3 pick the PHOTOPLUS, REINFORCEMENT_AGM and REINFORCEMENT_YBM package
            // names from DataSystem; any other value leaves packageInfo null.
            switch (pKbn) {
            case 1:
                packageInfo = pActivity.getPackageManager().getPackageInfo(
                        pDataSystem.getPHOTOPLUS_PACKGE(), PackageManager.GET_META_DATA);
                break;

            case 2:
                packageInfo = pActivity.getPackageManager().getPackageInfo(
                        pDataSystem.getREINFORCEMENT_AGM_PACKGE(), PackageManager.GET_META_DATA);
                break;

            case 3:
                packageInfo = pActivity.getPackageManager().getPackageInfo(
                        pDataSystem.getREINFORCEMENT_YBM_PACKGE(), PackageManager.GET_META_DATA);
                break;

            default:
                break;
            }
            // For an unknown pKbn this dereference throws, and for a package that is not installed
            // the lookup throws; in both cases the empty catch keeps vername at "0".
            vername = packageInfo.versionName;
        } catch (Exception e) {
        }

        // Starts as "" rather than null, so the result tells the cases apart. For example, pKbn 4
        // matches no case and returns "", while pKbn 2 with a failed download inside
        // getDownloadApk returns null.
        String outfile = "";
        try {
            // Uses the same pKbn mapping as the lookup above, so the version sent and the package
            // requested always refer to the same package.
            switch (pKbn) {
            case 1:
                outfile = getDownloadApk(pDataSystem.getPHOTOPLUS_PACKGE(), vername, pInternetAccess);
                break;

            case 2:
                outfile = getDownloadApk(pDataSystem.getREINFORCEMENT_AGM_PACKGE(), vername, pInternetAccess);
                break;

            case 3:
                outfile = getDownloadApk(pDataSystem.getREINFORCEMENT_YBM_PACKGE(), vername, pInternetAccess);
                break;

            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Set to null only when a DataSystem getter here throws; download failures already
            // come back as null from getDownloadApk.
            outfile = null;
        }

        return outfile;
    }

    /**
     * flashAirApApk取得
     *
     * @param pService
     * @param pMapPackgeName
     * @param pInternetAccess
     * @return
     */
    public static String getFlashAirApk(IntentService pService,
            String pMapPackgeName, InternetAccess pInternetAccess) {

        String outfile = null;
        try {

            // アプリインストール判定
            boolean isMapApk = isApkInstalled(pService, pMapPackgeName);
            // This overload takes the package name from its caller and downloads only when that
            // package is installed. That matches getMapApk but differs from the Activity overload
            // of getFlashAirApk, which downloads regardless.
            if (isMapApk) {
                PackageInfo packageInfo;
                // バージョン情報の取得
                packageInfo = pService.getPackageManager().getPackageInfo(
                        pMapPackgeName, PackageManager.GET_META_DATA);
                // Apkダウンロード
                outfile = getDownloadApk(pMapPackgeName,
                        packageInfo.versionName, pInternetAccess);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outfile;
    }
    
    /**
     * 地図アプリインストール判定
     *
     * @param pActivity
     * @param pMapPackgeName
     * @return
     */
    public static boolean isApkInstalled(Activity pActivity, String pMapPackgeName) {
        boolean returnBool = false;
        PackageManager mPm = pActivity.getPackageManager();
        try {
            // getApplicationInfo throws when the package is absent, so reaching the next line
            // means it is installed; any exception leaves the result false.
            mPm.getApplicationInfo(pMapPackgeName, 0);
            returnBool = true;
        } catch (Exception e) {
        }
        return returnBool;
    }

    /**
     * 地図アプリインストール判定
     *
     * @param pService
     * @param pMapPackgeName
     * @return
     */
    public static boolean isApkInstalled(IntentService pService, String pMapPackgeName) {
        boolean returnBool = false;
        PackageManager mPm = pService.getPackageManager();
        try {
            // Same check as the Activity overload, using the service's PackageManager.
            mPm.getApplicationInfo(pMapPackgeName, 0);
            returnBool = true;
        } catch (Exception e) {
        }
        return returnBool;
    }
    
}
