/*
 * Shows a Help screen under the shared custom title bar and loads the page whose URL is kept as a
 * string resource into a WebView.
 */
package com.example.jit_llh.jitandroidapp.SettingActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.jit_llh.jitandroidapp.R;

public class SettingHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the custom title must come before setContentView, and the title layout is set
        // only after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_setting_help);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);
        TextView title = findViewById(R.id.head_text_title);
        title.setText("帮助");

        WebView webView = findViewById(R.id.Setting_help_webView);
        String url = getBaseContext().getString(R.string.home_page_url);
        webView.loadUrl(url);


    }


}
