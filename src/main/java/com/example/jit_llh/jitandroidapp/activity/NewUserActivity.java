/*
 * Registers a new account by phone number: the send-code button asks the user API for a
 * verification code and starts a 60-second countdown that locks the button, and the confirm button
 * posts phone, password and code to the same API. Both requests go through the shared Volley queue
 * with a token resource and a seconds timestamp, and their JSON replies are handled by
 * sendCodetoNetSuccess and sureToNet. A successful sign-up stores the returned token and pwd in
 * the Caching store under the phone number, then shows a dialog whose button closes this screen.
 * The countdown field time is shared by both click handlers and by TimeCount itself.
 */
package com.example.jit_llh.jitandroidapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.example.jit_llh.jitandroidapp.R;
import com.example.jit_llh.jitandroidapp.VolleyQueue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//注册
public class NewUserActivity extends AppCompatActivity {
    TextView textViewagreement;//协议
    Button buttonSendCode;//发送验证码
    Button buttonSure;//确认
    EditText textName;//帐号
    EditText textPassword;//密码输入
    EditText textCode;//验证码
    /**
     * Obtained in onCreate; sureToNet reads and writes the per-phone user record through it.
     */
    private Caching caching=null;

//初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView, and its layout can only be set
        // after it; Android rejects a feature request once content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//载入本地xml布局资源
        setContentView(R.layout.activity_new_user);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mycustomtitle);
        ((TextView) findViewById(R.id.head_text_title)).setText("注册");
        textViewagreement = findViewById(R.id.newUser_agreement);
        //设置协议文字颜色
        SpannableString ss = new SpannableString("注册即表示已经阅读并同意<<示例通App用户协议>>");
        ForegroundColorSpan colorSpanBlue = new ForegroundColorSpan(Color.BLUE);
        // The span starts 14 characters from the end, which is the length of the bracketed title
        // <<示例通App用户协议>> (2+3+3+4+2), so only that title turns blue; changing the text means
        // changing this offset.
        ss.setSpan(colorSpanBlue, ss.length()-14, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewagreement.setText(ss);
        // The whole line, not just the blue part, opens the agreement screen.
        textViewagreement.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(NewUserActivity.this, UserAgreementActivity.class);
                startActivity(intent);
            }
        });
        caching=Caching.getCaching(this);
//按钮文本框
        textName=findViewById(R.id.newUser_username_text);
        textPassword=findViewById(R.id.newUser_password_text);
        textCode=findViewById(R.id.newUser_code_text);
        buttonSendCode=findViewById(R.id.newUser_send_code);
        buttonSendCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Field values are read at click time, so the latest typed text is sent.
                buttonSendCodeClick(textName.getText().toString());
            }
        });
        buttonSure=findViewById(R.id.newUser_make);
        buttonSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSureClick(textName.getText().toString(),
                        textPassword.getText().toString(),
                        textCode.getText().toString());
            }
        });
    }
//确定注册点击
    public void buttonSureClick(final String name,final String password,final String code){
        // All three fields must be non-empty before the phone format is checked; otherwise only
        // the incomplete-information dialog appears and nothing is sent.
        if(name.length()>0&&password.length()>0&&code.length()>0){
            if(!isMobileNO(name)){
                showAlertDialog("请输入正确的手机号码");
            }else{
                // Calling onFinish directly restores the send-code label, makes the button
                // clickable and cancels the timer; the null check covers the case where no code
                // was ever requested.
                if(time!=null)
                time.onFinish();
                String url=getResources().getString(R.string.user_api);//切换api换url
                RequestQueue mQueue =VolleyQueue.getQueue(this);
                StringRequest stringRequest =new StringRequest(Request.Method.POST, url,new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {//全部成功时
                        try {

                            // A reply missing code, data, token or pwd throws JSONException, which
                            // is only printed, so the user sees no dialog in that case.
                            sureToNet(response, name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },new Response.ErrorListener(){
                    public void onErrorResponse(VolleyError error) {//当出现一个误差
                        showAlertDialog("请求失败,请稍后重试.");
                    }
                }){
                    //给它传一些数据
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map=new HashMap<String, String>();
                        // Whole seconds, e.g. 12345678 ms becomes 12345.
                        map.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
                        // The method value selects sign-up on the shared URL; sendCodetoNet posts
                        // to the same URL with a different method.
                        map.put("method","pf.user.sign.up");
                        // The password is quoted, so any character in it arrives as typed, e.g.
                        // {phone:13800000000,password:"a,b",code:1234}.
                        map.put("args","{phone:"+name+",password:"+JSONObject.quote(password)+",code:"+code+"}");
                        // The same token resource is sent by sendCodetoNet.
                        map.put("token",getResources().getString(R.string.token_tourists));
                        return map;
                    }
                };
                mQueue.add(stringRequest);
            }
        }else{
            showAlertDialog("信息不完整");
        }

    }
//确定到网络上
    public void sureToNet(final String response,final String name)throws JSONException{
        JSONObject dataBig;
        dataBig=new JSONObject(response);
        // The code is compared as text, so a numeric 100 and a string "100" both match after
        // toString.
        String code=dataBig.get("code").toString();
        // "100" means success, "500" an existing account, and anything else a generic failure.
        if(code.equals("100")){
            JSONObject data=dataBig.getJSONObject("data");
            String token=data.get("token").toString();
            String pwd=data.get("pwd").toString();
            // An existing cached record for this number keeps its other fields; only token and pwd
            // are replaced. The key is the phone that the request sent.
            if(caching.Exist(name)){
                JSONObject user=caching.getJSONObjectValue(name);
                user.put("token",token);
                user.put("pwd",pwd);
                caching.setJSONObjectValue(name,user);
            }else {
                JSONObject user=new JSONObject();
                user.put("token",token);
                user.put("pwd",pwd);
                caching.setJSONObjectValue(name,user);
            }
            // The dialog's button finishes this activity.
            showAlertDialogToMainTabbar("注册成功");
        }else if(code.equals("500")){
            showAlertDialog("账户已存在");
        }else{
            showAlertDialog("注册失败,请稍后重试");
        }

    }
//像网络发送验证码
    public void buttonSendCodeClick(String name){
        // The format is checked first; an invalid number shows a dialog and neither starts the
        // timer nor sends a request.
        if(isMobileNO(name)){
            if(name.length()>0){
                // Only one TimeCount is ever created; later requests reuse it.
                if(time==null){
                    time= new TimeCount(60000,1000);//到0后才能重新得到验证码
                }
                // The timer starts before the request goes out, so the button locks even if
                // sending fails.
                time.start();
                sendCodetoNet(name);
            }
        }else{
            showAlertDialog("请输入正确的手机号码");
        }
    }
//当出错后显示
    public void showAlertDialog(String news){
        // The button's listener is empty, so unlike showAlertDialogToMainTabbar this leaves the
        // activity open.
        new AlertDialog(this).builder().setMsg(
                news)
                .setNegativeButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }
    /***
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        // Eleven digits starting 13x, 18x, or 15x where x is any digit except 4; e.g. 13800000000
        // matches, 15400000000 and 1380000000 (ten digits) do not.
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
//发送验证码到网路上
    public void sendCodetoNet(final String name){
        String url=getResources().getString(R.string.user_api);//切换api换url

        RequestQueue mQueue =VolleyQueue.getQueue(this);
        StringRequest stringRequest =new StringRequest(Request.Method.POST, url,new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {//全部成功时
                try {
                    sendCodetoNetSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        },new Response.ErrorListener(){
            public void onErrorResponse(VolleyError error) {//当出现一个误差
                showAlertDialog("发送失败,请稍后重试.");
            }
        }){
            //给它传一些数据
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<String, String>();
                map.put("token",getResources().getString(R.string.token_tourists));
                map.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
                map.put("method","pf.user.login.ic.phone");
                // Only the phone goes into args, e.g. {phone:13800000000}.
                map.put("args","{phone:"+name+"}");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
//发送验证码到网络上成功
    public void sendCodetoNetSuccess(final String Codestring) throws JSONException{
        JSONObject jsonobj=new JSONObject(Codestring);
        String code = jsonobj.get("code").toString();
        // Any other code reports a failed send; the countdown already started keeps running.
        if(code.equals("100")) {
            showAlertDialog("验证码已发送");
        }else{
            showAlertDialog("验证码发送失败");
        }

    }
//提示跳转
    public void showAlertDialogToMainTabbar(String news){
        new AlertDialog(this).builder().setMsg(news)
                .setNegativeButton("返回登录界面", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewUserActivity.this.finish();
                    }
                }).show();
    }
    /**
     * Shared by both click handlers and TimeCount.onFinish; null until a code is first requested.
     */
    private TimeCount time;
    /* 定义一个倒计时的内部类 */
class TimeCount extends CountDownTimer {

    public TimeCount(long millisInFuture, long countDownInterval) {
        // buttonSendCodeClick builds it with 60000 ms total and 1000 ms steps.
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
    }

    @Override
    public void onFinish() {//计时完毕时触发
        // Also called directly from buttonSureClick, where the cancel on the outer time field
        // stops further ticks.
        buttonSendCode.setText("发送验证码");
        buttonSendCode.setClickable(true);
        time.cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        // Integer division shows whole seconds left, e.g. 42700 ms gives 重新发送(42s); the button
        // stays unclickable throughout.
        buttonSendCode.setClickable(false);
        buttonSendCode.setText("重新发送("+millisUntilFinished /1000+"s)");
    }
}
}
