/*
 * Builds the settings screen under a custom title bar and wires each of its three rows to start
 * its own page. The rows share one helper, so each row differs only by the view id and the
 * activity class passed in.
 */
package com.example.jit_llh.jitandroidapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.jit_llh.jitandroidapp.R;
import com.example.jit_llh.jitandroidapp.SettingActivity.SettingAboutActivity;
import com.example.jit_llh.jitandroidapp.SettingActivity.SettingHelpActivity;
import com.example.jit_llh.jitandroidapp.SettingActivity.SupportAndfeedbackActivity;

/**
 * Settings, opened from the header button of 我的 for a logged-in user: rows leading to about,
 * help, and support and feedback.
 */
public class SettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView, or Android throws; the title layout
        // is installed by setFeatureInt only after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);
        TextView title = findViewById(R.id.head_text_title);
        title.setText("设置");

        openOnClick(R.id.setting_about, SettingAboutActivity.class);
        openOnClick(R.id.setting_help, SettingHelpActivity.class);
        openOnClick(R.id.setting_support, SupportAndfeedbackActivity.class);
    }

    //点击行打开对应页面
    private void openOnClick(int rowId, final Class<?> activity) {
        // The row id must exist in activity_setting, or findViewById returns null and this call
        // throws; the class is final so the listener can capture it, and each tap starts a fresh
        // instance.
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, activity));
            }
        });
    }
}
