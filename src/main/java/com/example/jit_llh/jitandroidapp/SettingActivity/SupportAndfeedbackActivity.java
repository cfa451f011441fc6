/*
 * Builds the support and feedback menu under a custom title bar: onCreate looks up five rows and
 * gives each a click listener that starts another screen. One row opens the in-app suggestion form
 * through an explicit intent. The other four hand a fixed tel, mailto or web address to whatever
 * installed app handles it, through an implicit intent. The mail row catches
 * ActivityNotFoundException so that a device with no mail app shows a short toast instead.
 */
package com.example.jit_llh.jitandroidapp.SettingActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jit_llh.jitandroidapp.R;

public class SupportAndfeedbackActivity extends AppCompatActivity {

    /**
     * Row views found in onCreate; each one is used only to attach its click listener.
     */
    private RelativeLayout layout_say,layout_call,layout_email,layout_web,layout_tai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_support_andfeedback);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);

        TextView title = findViewById(R.id.head_text_title);
        title.setText("支持与反馈");

        layout_say = findViewById(R.id.support_say);
        layout_call = findViewById(R.id.support_call);
        layout_email = findViewById(R.id.support_email);
        layout_web = findViewById(R.id.support_web);
        layout_tai = findViewById(R.id.support_tai);
        layout_say.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explicit intent to the feedback form in this same package, so no other app is
                // involved.
                Intent intent = new Intent(SupportAndfeedbackActivity.this, UserSuggestionsActivity.class);
                SupportAndfeedbackActivity.this.startActivity(intent);
            }
        });
        layout_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in but does
                // not place the call, so no call permission is needed.
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("tel:000-00000000");
                intent.setData(content_url);
                SupportAndfeedbackActivity.this.startActivity(intent);
            }
        });
        layout_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI limits the handlers to mail apps; the subject
                // and body extras pre-fill the draft.
                Intent data=new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:support@company.example"));
                data.putExtra(Intent.EXTRA_SUBJECT,"这是标题");
                data.putExtra(Intent.EXTRA_TEXT,"这是内容");
                try {
                    SupportAndfeedbackActivity.this.startActivity(data);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SupportAndfeedbackActivity.this, "未找到邮件应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        layout_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_VIEW on an http URI opens it in the browser or in an app that claims that
                // link.
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://link.company.example/app");
                intent.setData(content_url);
                SupportAndfeedbackActivity.this.startActivity(intent);
            }
        });
        layout_tai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://www.company.example/");
                intent.setData(content_url);
                SupportAndfeedbackActivity.this.startActivity(intent);
            }
        });


    }
}
