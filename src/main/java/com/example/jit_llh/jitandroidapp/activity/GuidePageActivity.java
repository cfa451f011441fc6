package com.example.jit_llh.jitandroidapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.example.jit_llh.jitandroidapp.MainActivity;
import com.example.jit_llh.jitandroidapp.R;

/**
 * First-run guide, opened by SplashActivity on the first launch only. Its button leads into the
 * main screen.
 */
public class GuidePageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        Button start = findViewById(R.id.guide_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuidePageActivity.this, MainActivity.class);
                startActivity(intent);
                // Finished so that Back does not return to the guide.
                GuidePageActivity.this.finish();
            }
        });
    }
}
