/*
 * Shows one information dialog as soon as the activity is created, and when the user taps its
 * button, starts installing an APK. The APK path comes from the launching intent under
 * UpdateAppService.INTENT_EXTRA_KEY_FILE_NAME and is passed unchanged to
 * UpdateCommon.startInstallation.
 */
package jp.co.dradelor.gweb.apps.service;

import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.picture.R;

public class InstallStartMessageActivity extends GWebBaseActivity {

	@Override
	protected void initialize_begin() {
		// Cleared in the first initialization hook, so the base class sees it as false for this
		// dialog-only screen.
		mIsAutoSendAvailable = false;
	}

	@Override
	protected void initialize_end() {

	}

	@Override
	protected void dispDataRefresh() {

	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		// Runs on every creation, so a recreated activity shows the dialog again.
		showConfirmMsg();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showConfirmMsg() {

		MessageDialog.showInformationDialog(this,
				getText(R.string.common_alert_title_information),
				getText(R.string.update_notification_update_install_start), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						startInstal();
					}
				});
	}

	private void startInstal() {

		// A missing path or a failed installation start is only logged, and the activity gets no
		// further message.
		try {
			String strDownloadedFilePath = getIntent().getStringExtra(UpdateAppService.INTENT_EXTRA_KEY_FILE_NAME);
			UpdateCommon.startInstallation(this, strDownloadedFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
