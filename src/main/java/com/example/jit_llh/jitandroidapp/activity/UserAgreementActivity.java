/*
 * Shows the user agreement layout under the shared custom title bar, titled 用户协议; NewUserActivity
 * opens it when its agreement line is tapped.
 */
package com.example.jit_llh.jitandroidapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import com.example.jit_llh.jitandroidapp.R;

public class UserAgreementActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//载入本地xml布局资源
        setContentView(R.layout.activity_user_agreement);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);
        ((TextView) findViewById(R.id.head_text_title)).setText("用户协议");
    }
}
