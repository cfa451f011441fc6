/*
 * Lets a user reset a forgotten password with a phone number, an SMS code and a new password.
 * onCreate binds the fields and fills in the phone from the "text" extra. The send-code button
 * checks the number, starts a 60-second TimeCount that locks the button, and posts a code request.
 * The confirm button checks all three fields, ends any countdown, zeroes the cached
 * login-violation record for that phone and posts the password change. Both requests go through
 * the shared Volley queue to the user_api URL, and a JSON reply counts as success only when its
 * "code" is "100"; a successful change closes the activity when its dialog is dismissed.
 */
package com.example.jit_llh.jitandroidapp.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.jit_llh.jitandroidapp.Cache.Caching;
import com.example.jit_llh.jitandroidapp.Cache.KeyList;
import com.example.jit_llh.jitandroidapp.R;
import com.example.jit_llh.jitandroidapp.VolleyQueue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends AppCompatActivity {

    EditText   textName;
    EditText   textPassword;
    EditText   textCode;
    Button     buttonSendCode;
    Button     buttonSure;
    private Caching caching =  null; //缓存

    //--------------------------------------------------------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the title layout
        // can only be set afterwards, so these three calls must keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_forget_pwd);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);

        TextView title = findViewById(R.id.head_text_title);
        title.setText("忘记密码");

        //缓存
        caching = Caching.getCaching(this);

        //绑定控件
        //定义点击事件
        textName = findViewById(R.id.forget_username_text);
        textPassword = findViewById(R.id.forget_password_text);
        textCode     = findViewById(R.id.forget_code_text);
        buttonSendCode = findViewById(R.id.forget_send_code);
        buttonSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSendCodeClick(textName.getText().toString()); //发送验证码
            }
        });
        buttonSure = findViewById(R.id.forget_buttonSure);
        buttonSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSureClick(textName.getText().toString(), textPassword.getText().toString(),textCode.getText().toString());
            }
        });

        //获取传过来的数据
        Bundle bundle = getIntent().getExtras();
        // The phone number passed by the launching screen is filled in unless it is empty or the
        // literal text "null".
        String tel = bundle.getString("text");
        if (tel.length() >= 0 && !tel.equals("null") && !tel.isEmpty()){
            textName.setText(tel);
        }
    }


    //------------------------------------------------------------------------------------------//
    //点击 确定逻辑
    public void buttonSureClick(final String name, final String password,final String code){

        //如果数据不完整,则不进行接下来的逻辑
        if (name.length() <= 0 || password.length() <= 0 || code.length() <= 0){
            showAlertDialog("信息不完整");
            return;
        }
        //输入的手机号不正确 ,则提示手机号不正确
        if (!isMobileNO(name)){
            showAlertDialog("请输入正确的手机号码");
            return;
        }
        //如果有计时器, 先把计时器结束
        if (time != null){time.onFinish();}

        //无论成功与否 . 把缓存中该用户名下的违规时间设置为0, 把登录次数设置为0
        if (!caching.Exist(KeyList.key_user_violence_login + name)){
            JSONObject jsonObject = new JSONObject();
            try{jsonObject.put("time","0");} catch (JSONException e) { e.printStackTrace();}
            try{jsonObject.put("number","0");} catch (JSONException e) { e.printStackTrace();}
            caching.setJSONObjectValue(KeyList.key_user_violence_login + name,jsonObject);
        }else{
            JSONObject jsonObject = caching.getJSONObjectValue(KeyList.key_user_violence_login + name);
            try{jsonObject.put("time","0");} catch (JSONException e) { e.printStackTrace();}
            try{jsonObject.put("number","0");} catch (JSONException e) { e.printStackTrace();}
            caching.setJSONObjectValue(KeyList.key_user_violence_login + name,jsonObject);
        }

        //发送到网络
        String url = getResources().getString(R.string.user_api);
        RequestQueue mQueue = VolleyQueue.getQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not JSON or lacks "code" throws JSONException, and the
                    // failure dialog appears.
                    sureToNet(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialog("修改失败,请稍后重试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showAlertDialog("请求失败,请稍后重试.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The timestamp is whole seconds since the epoch; for example, 1700000123456 ms
                // becomes "1700000123".
                map.put("timestamp", String.valueOf(System.currentTimeMillis()/1000l));
                map.put("method","pf.user.edit.pwd");
                // Only the password is quoted and escaped through JSONObject.quote, while phone
                // and code go in bare. For example, phone 13812345678, password ab"c and code 1234
                // give {phone:13812345678,password:"ab\"c",code:1234}.
                map.put("args","{phone:"+name+",password:"+JSONObject.quote(password)+",code:"+code+"}");
                map.put("token", getResources().getString(R.string.token_tourists));
                return map;
            }
        };
        mQueue.add(stringRequest);

    }
    /**
     * Reads "code" through toString, so a numeric 100 and a string "100" both count as success;
     * any other value shows the failure dialog and keeps the screen open.
     */
    public void sureToNet(String string) throws JSONException {
        Log.v("string",string);

        JSONObject object = new JSONObject(string);
        String code = object.get("code").toString();
        if (code.equals("100")){
            showAlertDialogSuccess("修改成功");
        }
        else{
            showAlertDialog("修改失败,请稍后重试");
        }
    }

    //------------------------------------------------------------------------------------------//

    //点击 发送验证码 逻辑
    public void buttonSendCodeClick(String name){

        //请输入正确的手机号
        if (!isMobileNO(name) || name.length() <= 0){
            showAlertDialog("请输入正确的手机号码");
            return;
        }
        //计数器还没有创建, 则创建一个
        if (time == null){
            time = new TimeCount(60000, 1000);
        }

        //告诉计数器开始计时
        time.start();
        //调用对网络的操作
        sendCodetoNet(name);
    }
    //弹框框
    public void showAlertDialog(String message){
        // The negative button only dismisses the dialog; its listener does nothing else.
        new AlertDialog(this).builder().setMsg(message)
                .setNegativeButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }
    /**
     * Same dialog as showAlertDialog, but dismissing it finishes this activity.
     */
    public void showAlertDialogSuccess(String message){
        new AlertDialog(this).builder().setMsg(message)
                .setNegativeButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdActivity.this.finish();
            }
        }).show();
    }
    /**
     * 计时器
     * 创建新的计时器
     */
    private TimeCount time;

    /**
     * Countdown bound to buttonSendCode: each tick disables the button and shows the whole seconds
     * left, and the end restores the label and enables the button again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        //计时完毕时触发
        @Override
        public void onFinish() {
            buttonSendCode.setText("发送验证码");
            buttonSendCode.setClickable(true);
            // Cancels the outer timer, which is this instance once created; this matters when
            // buttonSureClick calls onFinish directly while the countdown still runs.
            time.cancel();
        }
        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            buttonSendCode.setClickable(false);
            // Integer division drops the fraction; for example, 59999 ms left shows "重新发送(59s)".
            buttonSendCode.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
        }
    }

    //判断手机号是不是正确
    public boolean isMobileNO(String mobiles) {
        // Requires exactly 11 digits: 13 or 18 followed by any digit, or 15 followed by any digit
        // but 4, then 8 more digits. For example, 13812345678 matches, while 15412345678 and
        // 1381234567 do not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    //请求验证码 发送到网络
    public void sendCodetoNet(final String name){
        String url = getResources().getString(R.string.user_api);
        RequestQueue mQueue = VolleyQueue.getQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    sendCodetoNetSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showAlertDialog("发送失败,请稍后重试.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", getResources().getString(R.string.token_tourists));
                //关键信息为手机号码
                map.put("timestamp", String.valueOf(System.currentTimeMillis()/1000l));
                map.put("method","pf.user.login.ic.phone");
                map.put("args","{phone:"+name+"}");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
    //请求验证码 发送到网络返回的数据
    public void sendCodetoNetSuccess(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        String code = object.get("code").toString();
        if (code.equals("100")){
            showAlertDialog("验证码已发送");
        }
        else{
            showAlertDialog("验证码发送失败");
        }
    }
}
