/*
 * Launch screen that starts an update check and then routes the user: if the cache already holds
 * the guide key, MainActivity opens after 1.5 seconds; otherwise the key is written and the guide
 * pages open at once. Writing the key before leaving is what makes later launches skip the guide.
 */
package com.example.jit_llh.jitandroidapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.example.jit_llh.jitandroidapp.Cache.Caching;
import com.example.jit_llh.jitandroidapp.Cache.KeyList;
import com.example.jit_llh.jitandroidapp.MainActivity;
import com.example.jit_llh.jitandroidapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private Caching caching=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //更新应用
        BDAutoUpdateSDK.uiUpdateAction(this, new SplashActivity.MyUICheckUpdateCallback());// check update

        if(caching==null) {
            caching = Caching.getCaching(getApplicationContext());
        }
        if(caching.Exist(KeyList.Key_guide)){
            // Finishing right after starting MainActivity removes the splash from the back stack.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    Intent intent = new Intent(SplashActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            } , 1500);
        }else{//只取一次inf
            JSONObject key=new JSONObject();
            try {
                // Exist tests only for the key, so this stored value is never read back here.
                key.put("key","yes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            caching.setJSONObjectValue(KeyList.Key_guide,key);
            Intent intent = new Intent(this,
                    GuidePageActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     *更新应用
     */
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

        @Override
        public void onCheckComplete() {
        }
    }

}
