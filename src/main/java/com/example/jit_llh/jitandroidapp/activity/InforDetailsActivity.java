/*
 * Shows a detail page under the custom title bar. It reads "news_id" from the launching Intent's
 * extras and loads, in a WebView, the url_Info_detail string resource with that id appended.
 */
package com.example.jit_llh.jitandroidapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.jit_llh.jitandroidapp.R;

public class InforDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_infor_details);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);

        TextView title = findViewById(R.id.head_text_title);
        title.setText("详情");

        WebView webView = findViewById(R.id.details_web);
        Bundle bundle = getIntent().getExtras();
        String news_id = bundle.getString("news_id");
        // The id is appended as is, with no encoding; if the extra were null, string concatenation
        // would append the text "null".
        webView.loadUrl(getBaseContext().getString(R.string.url_Info_detail)+news_id);


    }
}
