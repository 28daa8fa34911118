/*
 * Two preference screens: MainListSettingActivity always loads mainlist_setting, while
 * MainListSettingSubActivity loads whichever XML resource is named by the intent extra
 * Preference_res_name.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import jp.co.dradelor.gweb.picture.R;

public class MainListSettingActivity extends PreferenceActivity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferenceファイル（アプリの設定）を読み込む
        this.addPreferencesFromResource(R.xml.mainlist_setting);
    }

    public static class MainListSettingSubActivity extends PreferenceActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            String restName = getIntent().getStringExtra("Preference_res_name");
            // getIdentifier returns 0 when no xml resource with that name exists, so the extra
            // must name an existing file.
            int restId = this.getResources().getIdentifier(restName, "xml", this.getPackageName());

            // Preferenceファイル（アプリの設定）を読み込む
            this.addPreferencesFromResource(restId);
        }
    }
}
