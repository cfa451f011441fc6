/*
 * Shows an About screen under a custom title bar, with a label holding the app's version name as
 * read from the package manager when the screen is created.
 */
package com.example.jit_llh.jitandroidapp.SettingActivity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import com.example.jit_llh.jitandroidapp.R;

public class SettingAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title has to be requested before setContentView, as the framework requires,
        // and its layout can only be set after the content view.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting_about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);
        TextView title = findViewById(R.id.head_text_title);
        title.setText("关于");
        TextView versionText = findViewById(R.id.setting_about_ben);
        versionText.setText("当前版本:V"+getVersion());
    }

    /**
     * Looks up this app's own package with no extra flags and returns its versionName; any
     * exception is printed and replaced by a fixed failure text, so a failed lookup does not stop
     * the screen from opening.
     */
    public String getVersion() {
        String version = "";
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(), 0);
            version =  pinfo .versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "获取失败";
        }
        return  version;
    }
}
